/*
 * Collects the fields for registering a user: name, Facebook flag and id, app version, country
 * code, profile image and device id. It extends WebServiceObject directly, so no token is added.
 */
package com.mivano.multiplayer.webservices.objects;

public class RegisterInfo extends WebServiceObject
{
	protected String user_name;
	protected boolean facebook_registered;
	protected String facebook_id;
	protected String app_version;
	protected String countryISOCODE;
	protected String profile_image;
	protected String device_id;
	
	public RegisterInfo(String aUsername, boolean aFacebookRegistered, String aFacebookId, String anAppVersion, String aCountry, String aProfileImage, String deviceId)
	{
		super();
		user_name = aUsername;
		facebook_registered = aFacebookRegistered;
		facebook_id=aFacebookId;
		app_version = anAppVersion;
		countryISOCODE = aCountry;
		profile_image = aProfileImage;
		device_id = deviceId;
	}

}
