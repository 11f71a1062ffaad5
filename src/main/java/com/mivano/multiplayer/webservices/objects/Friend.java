/*
 * Public fields for a friend's user name, profile image and country code.
 */
package com.mivano.multiplayer.webservices.objects;

public class Friend
{
	public String user_name;	
	public String profile_image;
	public String countryISOCODE;
}
