/*
 * Adds a search user name to the inherited user name and token.
 */
package com.mivano.multiplayer.webservices.objects;

public class SearchFriend extends UserObject
{
	public String user_name_search;

	public SearchFriend(String aUserNameSearch)
	{
        super();
        this.user_name_search = aUserNameSearch;
    }
}
