/*
 * Adds a device id, country code, app version and a flag asking for server info to the user name
 * and token that UserObject reads from UserManagementHelper.
 */
package com.mivano.multiplayer.webservices.objects;

public class CheckCredentialsObject extends UserObject
{
	protected boolean need_server_info;
	protected String device_id;
	protected String countryISOCODE;
	protected String app_version;
	
	
	public CheckCredentialsObject(boolean needServerInfo, String aDeviceId, String aCountryISOCODE, String appVersion)
	{
		super();
		this.need_server_info = needServerInfo;
		this.device_id = aDeviceId;
		this.countryISOCODE = aCountryISOCODE;
		this.app_version = appVersion;
	}
	
}
