/*
 * Checks that AutoResizeTextViewCustomFont picks a text size no greater than its maximum and no
 * lower than MIN_TEXT_SIZE, shrinking long text to fit the laid-out box without splitting words.
 * Each test sets text, lays the view out at a fixed size and reads back getTextSize. Fit is judged
 * with a StaticLayout built apart from the view.
 */
package com.mivano.quizengine.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewCustomFontTest {

	private AutoResizeTextViewCustomFont view;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		view = new AutoResizeTextViewCustomFont(context, Robolectric.buildAttributeSet().build());
		// Created larger than the maximum it is then given.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 150);
		view.setMaxTextSize(100);
	}

	private void layout(int width, int height) {
		// Both specs are EXACTLY, so the box the text must fit is exactly width by height.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private StaticLayout laidOut(float size, int width) {
		// Copies the view's paint so setting a size here leaves the view's own paint unchanged.
		TextPaint paint = new TextPaint(view.getPaint());
		paint.setTextSize(size);
		// Line spacing 1.0 with nothing added, and font padding included; its height and line
		// count are what the fit is checked against.
		return new StaticLayout(view.getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
	}

	@Test
	public void longTextShrinksUntilItFitsTheView() {
		view.setText("Congratulations, you found every logo");
		layout(200, 60);

		float size = view.getTextSize();
		assertTrue("shrunk below the maximum: " + size, size < 100);
		assertTrue("not below the minimum: " + size, size >= AutoResizeTextViewCustomFont.MIN_TEXT_SIZE);
		assertTrue(laidOut(size, 200).getHeight() <= 60);
	}

	@Test
	public void textThatFitsTakesTheMaximumAndNeverMore() {
		view.setText("OK");
		layout(400, 300);
		assertEquals(100f, view.getTextSize(), 0f);

		// Lowering the maximum below the current size applies at once, without another layout.
		view.setMaxTextSize(30);
		assertEquals(30f, view.getTextSize(), 0f);
	}

	@Test
	public void aWordIsNotSplitAcrossLines() {
		view.setText("Supercalifragilistic");
		layout(120, 300);

		// Tall enough for several lines, but the word must stay on one.
		assertEquals(1, laidOut(view.getTextSize(), 120).getLineCount());
	}

	@Test
	public void newTextIsFittedAgain() {
		view.setText("OK");
		layout(200, 60);
		float shortSize = view.getTextSize();

		view.setText("Congratulations, you found every logo");

		// Only setText runs here, with no new layout, and the size still drops.
		assertTrue(view.getTextSize() < shortSize);
	}
}
