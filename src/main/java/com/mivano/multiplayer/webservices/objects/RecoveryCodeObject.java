/*
 * Pairs a user name with a recovery code. Unlike UserObject subclasses, it carries no token.
 */
package com.mivano.multiplayer.webservices.objects;

public class RecoveryCodeObject extends WebServiceObject
{
	protected String user_name;
	protected String recovery_code;
	
	public RecoveryCodeObject(String aUserName, String aRecoveryCode)
	{
		super();
		this.user_name = aUserName;
		this.recovery_code = aRecoveryCode;
	}

}
