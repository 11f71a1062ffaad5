/*
 * Checks that TwitterSessionStore and TwitterUtils agree on what a stored session means. A session
 * written with a token pair and a profile name counts as authenticated, and the name reads back at
 * index 2. After clear, neither check holds and the token slot reads as an empty string. A session
 * with an empty profile name is valid but not authenticated.
 */
package com.mivano.quizengine.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterSessionTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sessionIsKeptWithTheProfileNameUntilCleared() {
		TwitterSessionStore.write(new String[] { "token-1", "secret-1" }, "Ana", context);

		assertTrue(TwitterUtils.isAuthenticated(context));
		assertEquals("Ana", TwitterSessionStore.read(context)[2]);
		assertEquals("Ana", TwitterSessionStore.getProfileName(context));

		TwitterSessionStore.clear(context);

		assertFalse(TwitterUtils.isAuthenticated(context));
		assertFalse(TwitterUtils.isSessionValid(context));
		// After clear, the token slot holds an empty string, not null.
		assertEquals("", TwitterSessionStore.read(context)[0]);
	}

	/**
	 * The Twitter buttons send the player back to the login screen for such a session.
	 */
	@Test
	public void sessionWithoutProfileNameIsNotAuthenticated() {
		// Same token pair, but an empty profile name.
		TwitterSessionStore.write(new String[] { "token-1", "secret-1" }, "", context);

		assertTrue(TwitterUtils.isSessionValid(context));
		assertFalse(TwitterUtils.isAuthenticated(context));
	}
}
