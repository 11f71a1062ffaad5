/*
 * Builds a modal dialog from the not-enough-coins layout, shows the given title and subtitle, and
 * leaves only the accept button visible. By default that button just dismisses the dialog. The
 * setters return the same helper so calls can be chained, with show() called last to display the
 * already configured dialog.
 */
package com.mivano.quizengine.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.mivano.quizengine.R;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;

public class DialogHelper {


    Dialog dialog;

    public DialogHelper(Context context, String title, String subtitle)
    {
        dialog = new Dialog(context, R.style.BlackDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.level_activity_not_enough_coins_layout);

        CustomFontTextView resolve_title = (CustomFontTextView)dialog.findViewById(R.id.resolve_title);
        resolve_title.setText(title);
        CustomFontTextView subtitleTextView = (CustomFontTextView)dialog.findViewById(R.id.resolve_subtitle);
        subtitleTextView.setText(subtitle);

        QuizEngineButton button_cancel = (QuizEngineButton)dialog.findViewById(R.id.resolve_cancel_button);
        // The layout has a cancel button, but this dialog hides it so accept is the only way to
        // act.
        button_cancel.setVisibility(View.GONE);

        QuizEngineButton deleteButton = (QuizEngineButton)dialog.findViewById(R.id.resolve_accept_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
    public DialogHelper setCancelable(boolean value)
    {
        dialog.setCancelable(value);
        return this;
    }

    /**
     * A view keeps one click listener, so this replaces the default dismiss listener, and the new
     * listener must dismiss the dialog itself if it should close.
     */
    public DialogHelper SetOnClickListener(View.OnClickListener listener)
    {
        QuizEngineButton deleteButton = (QuizEngineButton)dialog.findViewById(R.id.resolve_accept_button);
        deleteButton.setOnClickListener(listener);
        return this;

    }
    public void show()
    {
        dialog.show();
    }
}
