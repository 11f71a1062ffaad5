package com.cyretor.sdk.zombieLib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The one-time check, with the library's server, of whether this install belongs to a player who
 * had left the game (a "zombie"). Until the server has answered, nothing queued is sent. The
 * answer is kept in the private preferences file "ZombieLibIsZombie".
 */
public class ZombieLibIsZombie {
	private static final String PREFERENCES = "ZombieLibIsZombie";
	private static final String CHECKED = "checked";
	private static final String IS_ZOMBIE = "is_zombie";

	private final Context context_;
	private final String appKey_;

	public ZombieLibIsZombie(Context context, String appKey) {
		context_ = context;
		appKey_ = appKey;
	}

	public boolean isChecked() {
		return preferences().getBoolean(CHECKED, false);
	}

	/**
	 * Asks the server in the background (GET ZOMBIE_SERVER_URL/zombie?app_key=..&device_id=..);
	 * a reply {"data":{"zombie":true|false}} marks the check done.
	 */
	public void checkIfIsZombie() {
		String url = ZombieLib.ZOMBIE_SERVER_URL + "/zombie?app_key=" + appKey_ + "&device_id=" + OpenUDIDAdapter.getOpenUDID();
		new JSONAsyncTask(url) {
			@Override
			protected void onPostExecute(JSONObject result) {
				JSONObject data = (result == null) ? null : result.optJSONObject("data");
				if (data != null) {
					preferences().edit().putBoolean(CHECKED, true).putBoolean(IS_ZOMBIE, data.optBoolean("zombie")).commit();
				}
			}
		}.execute(url);
	}

	private SharedPreferences preferences() {
		return context_.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
