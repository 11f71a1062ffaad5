/*
 * Checks that the search adapter's filter keeps only the logos whose title starts with the typed
 * text. The single capital "A" is expected to keep both lowercase titles that begin with "a", so
 * the match ignores case.
 */
package com.mivano.quizengine.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsQuizEngineSearchAdapterTest {

	@Test
	public void typedTextKeepsTheLogosWhoseTitleStartsWithIt() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		HashMap<String, String> hints = new HashMap<String, String>();
		SearchLogo[] logos = {
				new SearchLogo(context, "adidas", "adidas", 80, new String[0], hints),
				new SearchLogo(context, "audi", "audi", 100, new String[0], hints),
				new SearchLogo(context, "bmw", "bmw", 60, new String[0], hints) };
		// The adapter starts with all three logos. The wait loop below relies on this, reading a
		// count of 3 as "not filtered yet".
		OptionsQuizEngineSearchAdapter adapter = new OptionsQuizEngineSearchAdapter(context, logos);

		adapter.getFilter().filter("A");
		// The filter works on a background thread and hands its result to the main looper.
		for (int i = 0; i < 200 && adapter.getCount() == 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The loop gives up after 200 rounds of 10 ms, about two seconds. A filter that never
		// publishes then fails here with a count of 3 instead of hanging the test.
		assertEquals(2, adapter.getCount());
		assertEquals("adidas", adapter.getItem(0).getTitle());
		assertEquals("audi", adapter.getItem(1).getTitle());
	}
}
