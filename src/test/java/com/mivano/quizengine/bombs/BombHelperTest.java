/*
 * Checks that BombHelper keeps bombed question ids both in the shared preference under BOMB_TAG
 * and in the static questions_bombed cache. Setting the cache to null forces the next look-up to
 * read the preference again. A stored value it cannot read is replaced by an empty list.
 */
package com.mivano.quizengine.bombs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.mivano.quizengine.QuizEngineApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BombHelperTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = QuizEngineApplication.getInstance().getSharedPrefrences();
		// Both the stored value and the static cache are cleared, so each test starts with nothing
		// bombed. commit writes the removal before the test body runs.
		prefs.edit().remove(BombHelper.BOMB_TAG).commit();
		BombHelper.questions_bombed = null;
	}

	@Test
	public void bombedQuestionsSurviveSaveAndLoad() {
		BombHelper.setQuestionBombed("adidas");

		// Forget the in-memory list, so the next look-up reads the preference back.
		BombHelper.questions_bombed = null;

		assertTrue(BombHelper.isQuestionBombed("adidas"));
		assertFalse(BombHelper.isQuestionBombed("audi"));
	}

	@Test
	public void unreadableStoredListStartsEmptyAgain() {
		// A string that is not in the form BombHelper saves, so loading it fails.
		prefs.edit().putString(BombHelper.BOMB_TAG, "not a bomb container").commit();

		assertFalse(BombHelper.isQuestionBombed("adidas"));

		// The broken value was replaced by an empty list that loads again.
		BombHelper.questions_bombed = null;
		assertFalse(BombHelper.isQuestionBombed("adidas"));
		// The look-up above left a non-null cache holding an empty list.
		assertTrue(BombHelper.questions_bombed.bombedquestions.isEmpty());
	}
}
