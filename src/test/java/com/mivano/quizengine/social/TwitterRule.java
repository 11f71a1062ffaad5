package com.mivano.quizengine.social;

import com.mivano.quizengine.twitter.Constants;
import com.mivano.twitterstandin.TwitterStandIn;

import org.junit.rules.ExternalResource;

/**
 * Starts the Twitter stand-in on this machine for each test and points the app's Twitter address
 * (twitter.Constants.TWITTER_API_URL) at it. The test class needs the JDK's TLS:
 * {@code @ConscryptMode(ConscryptMode.Mode.OFF)}.
 */
final class TwitterRule extends ExternalResource {

    private final String configured = Constants.TWITTER_API_URL;
    private TwitterStandIn twitter;

    @Override
    protected void before() throws Throwable {
        twitter = TwitterStandIn.start(0);
        Constants.TWITTER_API_URL = "https://127.0.0.1:" + twitter.getPort() + "/";
    }

    @Override
    protected void after() {
        twitter.stop();
        Constants.TWITTER_API_URL = configured;
    }

    TwitterStandIn get() {
        return twitter;
    }
}
