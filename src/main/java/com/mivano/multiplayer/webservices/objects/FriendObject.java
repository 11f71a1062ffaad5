/*
 * Adds a friend's user name to the inherited user name and token.
 */
package com.mivano.multiplayer.webservices.objects;

public class FriendObject extends UserObject
{
	String user_name_of_friend;
	
	public FriendObject(String aUserNameFriend)
	{
		super();
		this.user_name_of_friend = aUserNameFriend;
	}
	
}
