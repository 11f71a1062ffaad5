/*
 * Checks that AspectRatioImageView sets its height from the drawable's width-to-height ratio at
 * the width it is given.
 */
package com.mivano.quizengine.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

	@Test
	public void heightFollowsTheDrawablesShapeAtTheGivenWidth() {
		Context context = RuntimeEnvironment.getApplication();
		AspectRatioImageView view = new AspectRatioImageView(context, Robolectric.buildAttributeSet().build());
		ShapeDrawable logo = new ShapeDrawable();
		logo.setIntrinsicWidth(200);
		logo.setIntrinsicHeight(100);
		view.setImageDrawable(logo);

		// The drawable is 200 by 100, so at an exact width of 300 the height is 300 × 100 / 200 =
		// 150, well inside the 1000 limit.
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));

		assertEquals(300, view.getMeasuredWidth());
		assertEquals(150, view.getMeasuredHeight());
	}
}
