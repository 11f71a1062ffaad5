/*
 * Public fields for a user name and a profile image.
 */
package com.mivano.multiplayer.webservices.objects;

public class UpdateFriendInfo
{
	public String user_name;	
	public String profile_image;

}
