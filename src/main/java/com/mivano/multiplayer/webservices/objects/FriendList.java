/*
 * Holds a list of Friend entries in one public field.
 */
package com.mivano.multiplayer.webservices.objects;

import java.util.List;

public class FriendList
{
	public List<Friend> friends;
}
