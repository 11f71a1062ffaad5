/*
 * Adds a server URL to the inherited user name and token.
 */
package com.mivano.multiplayer.webservices.objects;

public class RandomMatchObject extends UserObject
{
	protected String serverURL;
	
	public RandomMatchObject(String aServerURL)
	{
		super();
		this.serverURL = aServerURL;
	}
	
}
