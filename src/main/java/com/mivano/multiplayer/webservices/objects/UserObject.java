/*
 * Stamps each instance with the user name and token read from UserManagementHelper when it is
 * constructed.
 */
package com.mivano.multiplayer.webservices.objects;

import com.mivano.multiplayer.usermanagement.UserManagementHelper;

public class UserObject extends WebServiceObject
{
	protected String user_name;
	protected String token;
	
	public UserObject()
	{
		super();
		user_name = UserManagementHelper.getUserName();
		token = UserManagementHelper.getToken();
	}
}
