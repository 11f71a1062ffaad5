// Stand-in for Amazon GameCircle (not served by any registry; the service is closed). initialize
// answers onServiceReady on the main thread with a client; what the app sends (achievement
// progress, scores, overlays shown) is kept in memory in RECORDED, in order, so a test can see
// the calls reached it: "updateProgress <id> <percent>", "submitScore <id> <score>",
// "showAchievementsOverlay", "showLeaderboardOverlay <id>".
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AmazonGamesClient {

	public static final List<String> RECORDED = new ArrayList<String>();

	private static AmazonGamesClient instance;

	private final AchievementsClient achievementsClient = new AchievementsClient();
	private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
	private PopUpLocation popUpLocation;

	private AmazonGamesClient() {
	}

	public static void initialize(Activity activity, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (instance == null)
					instance = new AmazonGamesClient();
				callback.onServiceReady(instance);
			}
		});
	}

	public static void release() {
		instance = null;
	}

	public void setPopUpLocation(PopUpLocation location) {
		popUpLocation = location;
	}

	public AchievementsClient getAchievementsClient() {
		return achievementsClient;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return leaderboardsClient;
	}
}
