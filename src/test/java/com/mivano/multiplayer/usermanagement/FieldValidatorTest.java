/*
 * Exercises FieldValidator on real EditText widgets. onFocusChange with hasFocus false runs the
 * check and sets any error on the field, while validate returns the result directly. Each case
 * builds a fresh field with the application context, so no error carries over.
 */
package com.mivano.multiplayer.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks Landing's user name field and the e-mail fields rest on, run as the field loses focus. */
@RunWith(RobolectricTestRunner.class)
public class FieldValidatorTest {

    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    /** Losing focus checks the text: the error names the field and the rule broken. */
    private static String errorAfterLeaving(FieldValidator validator, EditText field) {
        validator.onFocusChange(field, false);
        // A null error means the text passed the check.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void userNameNeedsTextOfTheMinimumLength() {
        // The 4 is the minimum length, which also shows up in the message.
        FieldValidator userName = new FieldValidator(FieldValidator.ValidateType.ValidateText, "Username", 4);

        assertEquals("Username must be not empty", errorAfterLeaving(userName, field("")));
        // Three characters fail and four pass, so the minimum length itself is allowed.
        assertEquals("Username must be 4 length", errorAfterLeaving(userName, field("abc")));
        assertNull(errorAfterLeaving(userName, field("abcd")));

        EditText corrected = field("ab");
        assertFalse(userName.validate(corrected));
        corrected.setText("abcde");
        // validate also clears the earlier error once the text passes.
        assertTrue("a corrected name clears the error", userName.validate(corrected));
        assertNull(corrected.getError());
    }

    @Test
    public void emailMustBeAnAddress() {
        // For e-mail the length is given as 0.
        FieldValidator email = new FieldValidator(FieldValidator.ValidateType.ValidateEmail, "Email", 0);

        assertEquals("Email must be not empty", errorAfterLeaving(email, field("")));
        // An address with nothing after the @ is refused.
        assertEquals("Not valid email", errorAfterLeaving(email, field("alice@")));
        assertNull(errorAfterLeaving(email, field("alice@example.com")));
    }

    @Test
    public void gainingFocusChecksNothing() {
        FieldValidator userName = new FieldValidator(FieldValidator.ValidateType.ValidateText, "Username", 4);
        EditText field = field("ab");

        // Gaining focus runs no check, so a short name gets no error while it is still being
        // typed.
        userName.onFocusChange(field, true);

        assertNull(field.getError());
    }
}
