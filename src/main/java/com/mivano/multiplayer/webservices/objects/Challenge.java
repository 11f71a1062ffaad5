/*
 * Holds a challenge's server and opponent, on top of the inherited user name and token.
 */
package com.mivano.multiplayer.webservices.objects;

public class Challenge extends UserObject
{
	protected String server;
	protected String facebook_id_oponente;
	protected String user_name_oponente;


	public Challenge()
	{
		super();
	}

	public Challenge(String aServer, String aOponent)
	{
		super();
		server = aServer;
		facebook_id_oponente = aOponent;
	}
	
	/**
	 * Sets user_name_oponente and leaves facebook_id_oponente null, the reverse of the
	 * two-argument constructor.
	 */
	public static Challenge createLocalFriendChallenge(String aServer, String aOponent)
	{
		Challenge ch = new Challenge();
		ch.server = aServer;
		ch.user_name_oponente = aOponent;
		return ch;
	}

}
