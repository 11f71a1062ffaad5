/*
 * Drives QuizEngineCursorAdapter with an in-memory cursor of three questions and a profile
 * dictionary that marks one question correct and one almost. Each grid cell is then checked for
 * its tag, its status icons and its logo alpha. The profile nests "Level 1", then "questions",
 * then the question id, then "status". A question with no entry there shows as unanswered. A fresh
 * adapter is built before each test, so cells from one test never reach the other.
 */
package com.mivano.quizengine.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dd.plist.NSDictionary;
import com.mivano.quizengine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizEngineCursorAdapterTest {

	private Context context;
	private QuizEngineCursorAdapter adapter;
	private GridView grid;

	/**
	 * Builds the per-question entry the profile holds, carrying only a status string.
	 */
	private static NSDictionary question(String status) {
		NSDictionary q = new NSDictionary();
		q.put("status", status);
		return q;
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// CursorAdapter needs the "_id" column. ZQ_ID holds the id that becomes the cell's tag and
		// the key into the profile's questions.
		MatrixCursor cursor = new MatrixCursor(
				new String[] { "_id", "ZIMAGE", "ZCORRECT_ANSWER", "ZLEVEL", "ZQ_ID" });
		cursor.addRow(new Object[] { 1, null, "adidas", 1, "adidas" });
		cursor.addRow(new Object[] { 2, null, "audi", 1, "audi" });
		// The "bmw" row has no entry in the profile, which gives the unanswered case.
		cursor.addRow(new Object[] { 3, null, "bmw", 1, "bmw" });

		NSDictionary questions = new NSDictionary();
		questions.put("adidas", question("correct"));
		questions.put("audi", question("almost"));
		NSDictionary level = new NSDictionary();
		level.put("questions", questions);
		NSDictionary profile = new NSDictionary();
		profile.put("Level 1", level);

		// The grid serves only as the parent passed to getView; no adapter is set on it.
		grid = new GridView(context);
		adapter = new QuizEngineCursorAdapter(context, cursor, 1, profile, new DisplayMetrics(), 500);
	}

	/**
	 * Returns the visibility of the child with that id. A cell without such a child throws a
	 * NullPointerException instead of failing an assertion.
	 */
	private int visibility(View cell, int id) {
		return cell.findViewById(id).getVisibility();
	}

	@Test
	public void cellsAreTaggedWithTheQuestionIdAndShowItsStatus() {
		// A null convertView makes the adapter inflate each of the three cells fresh.
		View correct = adapter.getView(0, null, grid);
		View almost = adapter.getView(1, null, grid);
		View unanswered = adapter.getView(2, null, grid);

		// LevelActivity.changeLogoStatus finds the cell by this tag.
		assertEquals("adidas", correct.getTag());
		assertEquals("bmw", unanswered.getTag());

		assertEquals(View.VISIBLE, visibility(correct, R.id.image_complete));
		assertEquals(View.GONE, visibility(correct, R.id.image_almost));
		assertEquals(View.GONE, visibility(correct, R.id.image_error));
		// A solved logo is greyed.
		assertEquals(0x52, ((ImageView) correct.findViewById(R.id.image_logo)).getDrawable().getAlpha());

		// The "almost" status shows only its own mark, and its logo keeps an alpha other than the
		// solved 0x52.
		assertEquals(View.VISIBLE, visibility(almost, R.id.image_almost));
		assertEquals(View.GONE, visibility(almost, R.id.image_complete));
		assertNotEquals(0x52, ((ImageView) almost.findViewById(R.id.image_logo)).getDrawable().getAlpha());

		// With no profile entry, none of the three marks shows.
		assertEquals(View.GONE, visibility(unanswered, R.id.image_complete));
		assertEquals(View.GONE, visibility(unanswered, R.id.image_almost));
		assertEquals(View.GONE, visibility(unanswered, R.id.image_error));
	}

	@Test
	public void aRecycledCellTakesTheNewQuestionsMarks() {
		View cell = adapter.getView(0, null, grid);
		// The "adidas" cell, which carries the solved mark and alpha, is handed back as
		// convertView for "bmw". The adapter must reset the tag, the complete mark and the alpha,
		// not keep them from position 0.
		View reused = adapter.getView(2, cell, grid);

		assertEquals("bmw", reused.getTag());
		assertEquals(View.GONE, visibility(reused, R.id.image_complete));
		assertNotEquals(0x52, ((ImageView) reused.findViewById(R.id.image_logo)).getDrawable().getAlpha());
	}
}
