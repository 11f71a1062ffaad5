/*
 * Checks that CustomFontTextView, CustomFontEditText and CustomFontCheckedTextView take their
 * typeface from the customFont attribute through Typefaces.get. They keep the default typeface
 * when the attribute is missing, and are still built when the font has no asset.
 */
package com.mivano.quizengine.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import com.mivano.quizengine.R;
import com.mivano.quizengine.utils.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomFontTextViewTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds attributes holding only customFont, set to the given name.
	 */
	private AttributeSet font(String name) {
		return Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, name).build();
	}

	@Test
	public void customFontAttributeSetsTheSharedAssetTypeface() {
		CustomFontTextView text = new CustomFontTextView(context, font("centurygothic"));
		CustomFontEditText edit = new CustomFontEditText(context, font("centurygothic"));

		assertNotNull(text.getTypeface());
		assertSame(Typefaces.get(context, "centurygothic"), text.getTypeface());
		// assertSame, not equals: both views and Typefaces.get hold one Typeface object for the
		// same name.
		assertSame(text.getTypeface(), edit.getTypeface());
	}

	@Test
	public void withoutTheAttributeTheDefaultTypefaceStays() {
		CustomFontTextView text = new CustomFontTextView(context,
				Robolectric.buildAttributeSet().build());

		assertNotSame(Typefaces.get(context, "centurygothic"), text.getTypeface());
	}

	@Test
	public void aFontWithNoAssetGivesNoTypeface() {
		// Typefaces.get gives null for a name with no asset.
		assertNull(Typefaces.get(context, "no_such_font"));
		// The view is still built, with the default typeface.
		CustomFontCheckedTextView checked = new CustomFontCheckedTextView(context, font("no_such_font"));
		assertNotSame(Typefaces.get(context, "centurygothic"), checked.getTypeface());
	}
}
