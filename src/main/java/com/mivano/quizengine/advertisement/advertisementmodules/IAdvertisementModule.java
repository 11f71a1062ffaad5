/*
 * Contract for an ad module: read its settings from JSON and preferences, build an ad view for an
 * activity, then destroy or clean it.
 */
package com.mivano.quizengine.advertisement.advertisementmodules;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.mivano.quizengine.utils.JSONHandler;

import org.json.JSONException;
import org.json.JSONObject;

public interface IAdvertisementModule
{

	/**
	 * This can fail with either JSON error type, so callers must handle both.
	 */
	void parse(SharedPreferences preferences, JSONObject json) throws JSONException, JSONHandler.JSONHandlerException;

	View renderAd(Activity activity);

	void destroy();

	void clean();

}
