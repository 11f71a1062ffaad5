// Stand-in for Amazon GameCircle: the features the app asks for.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
	Achievements, Leaderboards
}
