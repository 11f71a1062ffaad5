package com.mivano.quizengine.twitter;

import android.content.Context;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter calls made with the session kept by TwitterSessionStore. The calls block: run them off
 * the UI thread. Failures come as TwitterException.
 */
public class TwitterUtils {

	/**
	 * A session is stored with the profile name, as TwitterAccessActivity stores it.
	 */
	public static boolean isAuthenticated(Context context) {
		return isSessionValid(context) && TwitterSessionStore.read(context)[2].length() > 0;
	}

	/**
	 * A token and its secret are stored.
	 */
	public static boolean isSessionValid(Context context) {
		String[] session = TwitterSessionStore.read(context);
		return session[0].length() > 0 && session[1].length() > 0;
	}

	public static void sendTweet(String text, Context context) throws TwitterException {
		getTwitter(context).updateStatus(text);
	}

	public static void sendTweet(String text, File image, Context context) throws TwitterException {
		getTwitter(context).updateStatus(new StatusUpdate(text).media(image));
	}

	/**
	 * Follows the account with this screen name.
	 */
	public static void followTW(String screenName, Context context) throws TwitterException {
		getTwitter(context).createFriendship(screenName);
	}

	/**
	 * The app's keys and the API address from Constants.
	 */
	static Configuration getConfiguration() {
		return new ConfigurationBuilder()
				.setOAuthConsumerKey(Constants.getCONSUMER_KEY())
				.setOAuthConsumerSecret(Constants.getCONSUMER_SECRET())
				.setRestBaseURL(Constants.TWITTER_API_URL + "1.1/")
				.setOAuthAccessTokenURL(Constants.TWITTER_API_URL + "oauth/access_token")
				.build();
	}

	private static Twitter getTwitter(Context context) {
		String[] session = TwitterSessionStore.read(context);
		return new TwitterFactory(getConfiguration()).getInstance(new AccessToken(session[0], session[1]));
	}
}
