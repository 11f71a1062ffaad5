/*
 * Holds only a user name, with no token, and extends WebServiceObject directly.
 */
package com.mivano.multiplayer.webservices.objects;

public class SendRecoveryCodeObject extends WebServiceObject
{
	protected String user_name;
	
	public SendRecoveryCodeObject(String aUserName)
	{
		super();
		this.user_name = aUserName;
	}

}
