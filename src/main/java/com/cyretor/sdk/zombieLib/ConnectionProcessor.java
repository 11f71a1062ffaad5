package com.cyretor.sdk.zombieLib;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the store's queued requests to the server, oldest first, as GET serverURL/i?data. A request
 * leaves the store once the server has answered it with 200; on any failure the rest wait for the
 * next run.
 */
public class ConnectionProcessor implements Runnable {
	private static final String TAG = "ConnectionProcessor";
	private static final int TIMEOUT_MS = 10000;

	private final String serverURL_;
	private final ZombieLibStore store_;
	private final DeviceId deviceId_;

	ConnectionProcessor(String serverURL, ZombieLibStore store, DeviceId deviceId) {
		serverURL_ = serverURL;
		store_ = store;
		deviceId_ = deviceId;
	}

	@Override
	public void run() {
		while (true) {
			String[] connections = store_.connections();
			if (connections.length == 0) {
				break;
			}
			String data = connections[0];
			// Session requests carry the device id already; user data and events do not.
			if (!data.contains("&device_id=")) {
				data += "&device_id=" + deviceId_.getId();
			}
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(serverURL_ + "/i?" + data).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				int code = connection.getResponseCode();
				connection.disconnect();
				if (code != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, "Server answered " + code);
					break;
				}
				store_.removeConnection(connections[0]);
			} catch (IOException e) {
				Log.w(TAG, serverURL_ + ": " + e);
				break;
			}
		}
	}
}
