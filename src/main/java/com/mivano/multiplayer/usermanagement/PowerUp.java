/*
 * Holds a power-up's icon drawable resource id and its description text.
 */
package com.mivano.multiplayer.usermanagement;

public class PowerUp {
	public int IconDrawable;
	public String Descripcion;
	public PowerUp(int iconDrawable, String descr){
		this.IconDrawable = iconDrawable;
		this.Descripcion = descr;
	}
	public int getIconDrawable(){
		return IconDrawable;
	}
}
