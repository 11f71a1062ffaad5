// Stand-in for Amazon GameCircle: the callback AmazonGamesClient.initialize answers.
package com.amazon.ags.api;

public interface AmazonGamesCallback {

	void onServiceNotReady(AmazonGamesStatus status);

	void onServiceReady(AmazonGamesClient client);
}
