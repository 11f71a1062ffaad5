// Stand-in for Amazon GameCircle: records submitted scores and the overlay in
// AmazonGamesClient.RECORDED and answers each submission without error.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

public class LeaderboardsClient {

	public void showLeaderboardOverlay(String leaderboardId) {
		AmazonGamesClient.RECORDED.add("showLeaderboardOverlay " + leaderboardId);
	}

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		AmazonGamesClient.RECORDED.add("submitScore " + leaderboardId + " " + score);
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
	}
}
