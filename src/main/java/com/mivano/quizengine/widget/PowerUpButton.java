/*
 * An ImageView that shows the icon for a given power-up type. All three constructors keep the
 * context so that setPowerUpType can look up the drawable resource that the type holds.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivano.multiplayer.usermanagement.PowerUpHelper;

public class PowerUpButton extends ImageView {

	boolean mActivo;

	Context mContext;
	
	public PowerUpButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public PowerUpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PowerUpButton(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Sets the resource id image depending on the power up type
	 */
	public void setPowerUpType(PowerUpHelper.PowerUpType tipo)
	{
		Drawable draw = mContext.getResources().getDrawable(tipo.resourceId );
		// The type's resource must be a bitmap drawable; other drawable kinds would fail this cast
		// with ClassCastException.
		Bitmap bitmap = ((BitmapDrawable)draw).getBitmap();		
		setImageBitmap(bitmap);		
		
	}

}
