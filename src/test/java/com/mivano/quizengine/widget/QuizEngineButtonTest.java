/*
 * Checks that the label QuizEngineButton draws, held in its paintText field, follows both setText
 * and setButtonText, and that setButtonText also changes getText.
 */
package com.mivano.quizengine.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizEngineButtonTest {

    @Test
    public void theDrawnLabelFollowsSetTextAsWellAsSetButtonText() {
        QuizEngineButton button = new QuizEngineButton(RuntimeEnvironment.getApplication());

        button.setText("Ok");
        assertEquals("Ok", button.paintText.getText());

        button.setButtonText("Cancel");
        assertEquals("Cancel", button.paintText.getText());
        assertEquals("Cancel", button.getText().toString());
    }
}
