package com.mivano.quizengine.twitter;

/**
 * The app's Twitter keys, and where the Twitter API is. TWITTER_API_URL is a setting: it points at
 * a stand-in on this machine and may be changed (e.g. by tests) before the first Twitter call. It
 * is https because twitter4j's xAuth login always sends the access-token request over https.
 */
public class Constants {

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/** Base address of the API; the REST calls go to TWITTER_API_URL + "1.1/". */
	public static String TWITTER_API_URL = "https://127.0.0.1:8443/";

	public static String getCONSUMER_KEY() {
		return CONSUMER_KEY;
	}

	public static String getCONSUMER_SECRET() {
		return CONSUMER_SECRET;
	}
}
