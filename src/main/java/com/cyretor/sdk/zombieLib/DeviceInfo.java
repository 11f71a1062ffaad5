package com.cyretor.sdk.zombieLib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts sent with session requests, each URL-encoded for a query string.
 */
public class DeviceInfo {

	/** e.g. "en_US" */
	static String getLocale() {
		Locale locale = Locale.getDefault();
		return encode(locale.getLanguage() + "_" + locale.getCountry());
	}

	/** e.g. "Europe/Madrid" */
	static String getTimeZone() {
		return encode(TimeZone.getDefault().getID());
	}

	/**
	 * JSON with the OS, its version, the device model, the screen resolution and the app version.
	 */
	static String getMetrics(Context context) {
		JSONObject metrics = new JSONObject();
		try {
			DisplayMetrics display = context.getResources().getDisplayMetrics();
			metrics.put("os", "Android");
			metrics.put("os_version", Build.VERSION.RELEASE);
			metrics.put("device", Build.MODEL);
			metrics.put("resolution", display.widthPixels + "x" + display.heightPixels);
			metrics.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (JSONException e) {
			// put refuses only non-finite numbers; none are put here.
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
		}
		return encode(metrics.toString());
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
