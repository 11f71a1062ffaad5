/*
 * Base for ad modules: it stores a layout id at construction and holds the view inflated from a
 * layout.
 */
package com.mivano.quizengine.advertisement.advertisementmodules;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

abstract public class AdvertisementModule implements IAdvertisementModule
{

	protected View view;
	protected int layout;
	
	
	public AdvertisementModule(int layout)
	{
		this.layout = layout;
	}

	/**
	 * The layout is inflated with a null parent, so the view is not attached to anything until a
	 * caller adds it.
	 */
	protected void createLayout(Activity activity, int layout)
	{
		this.view = LayoutInflater.from(activity).inflate(layout, null);
		
	}
}
