/*
 * Holds a Usuario and a server string. servidor defaults to empty, and toString requires usuario
 * to be non-null.
 */
package com.mivano.multiplayer.webservices.objects;

public class CheckCredentialsResponse 
{
	private Usuario usuario;
	private String  servidor="";

	@Override
	public String toString()
	{
		return usuario.toString() + " [servidor:" + servidor + "]";
	}

	public Usuario getUsuario() 
	{
		return usuario;
	}

	public String getServidor()
	{
		return servidor;
	}


}
