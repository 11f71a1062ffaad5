/*
 * Pairs a server and the challenger's user name with the inherited user name and token.
 */
package com.mivano.multiplayer.webservices.objects;

public class CreateChallenge extends UserObject
{
	String user_name_challenger;
	String server;
	
	public CreateChallenge(String aServer, String aUserNameChallenger)
	{
		super();
		this.user_name_challenger = aUserNameChallenger;
		this.server = aServer;
	}
		

}
