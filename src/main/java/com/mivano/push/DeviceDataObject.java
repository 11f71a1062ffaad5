/*
 * Snapshot of device and install details, gathered once in the constructor. Game name and app
 * version come from string resources, and device id and country code from UserManagementHelper.
 * The constructor also stores the given push id and reads account, model and OS data from the
 * platform.
 */
package com.mivano.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.util.Patterns;

import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;

import java.util.regex.Pattern;

public class DeviceDataObject {

	
	String push_id;
	
	String device_name = "";
	String game_name;
	String device = "android";
	String os_version;
	String device_model;
	String language;
	String app_version;
	String device_id;
	
	public DeviceDataObject(String pid)
	{
		game_name = QuizEngineApplication.getInstance().getResources().getString(R.string.app_name);
		device_id = UserManagementHelper.getDeviceId();
		push_id = pid;
		device_name = getDeviceName();
        device_model = getDeviceModel();
        os_version = getOsVersion();
        language = UserManagementHelper.getCountryISOCODE();
        app_version = QuizEngineApplication.getInstance().getResources().getString(R.string.app_version);
        
	}
	
	
	/**
	 * Returns the first account name that matches the platform email pattern, or an empty string
	 * when none matches.
	 */
	public String getDeviceName() {
		  Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		  Account[] accounts = AccountManager.get(QuizEngineApplication.getInstance().getApplicationContext()).getAccounts();
		  for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		      String possibleEmail = account.name;
		      return possibleEmail;
		    }
		  }
		  return "";
	}
	
	
	public String getDeviceModel() {
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		    // A case-sensitive prefix test avoids repeating the maker: manufacturer "M" with model
		    // "M 5" yields "M 5", while model "X5" yields "M X5".
		    if (model.startsWith(manufacturer)) {
		            return model;
		    } else {
		            return manufacturer + " " + model;
		    }
	}
	
	public String getOsVersion()
	{
		String os_version = android.os.Build.VERSION.RELEASE;
		return os_version;
	}

}
