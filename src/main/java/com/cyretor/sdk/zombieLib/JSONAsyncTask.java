package com.cyretor.sdk.zombieLib;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs the URL given to the constructor in the background and parses the reply as a JSON object;
 * the result is null when the server cannot be reached, answers with an error or sends no JSON
 * object.
 */
public class JSONAsyncTask extends AsyncTask<String, Void, JSONObject> {
	private static final String TAG = "JSONAsyncTask";
	private static final int TIMEOUT_MS = 10000;

	private final String url_;

	public JSONAsyncTask(String url) {
		url_ = url;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url_).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				in.close();
				return new JSONObject(body.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w(TAG, url_ + ": " + e);
			return null;
		} catch (JSONException e) {
			Log.w(TAG, url_ + ": " + e);
			return null;
		}
	}
}
