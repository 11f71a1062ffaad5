// Stand-in for Amazon GameCircle: records achievement progress and the overlay in
// AmazonGamesClient.RECORDED and answers each update without error.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

public class AchievementsClient {

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		AmazonGamesClient.RECORDED.add("updateProgress " + achievementId + " " + percentComplete);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
	}

	public void showAchievementsOverlay() {
		AmazonGamesClient.RECORDED.add("showAchievementsOverlay");
	}
}
