// Stand-in for Amazon GameCircle: the answer to a score submission (never an error here).
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse {

	public boolean isError() {
		return false;
	}
}
