/*
 * Displays one hint at a time from an array of already used hints and lets the player cycle
 * through them with an image button whose drawable shows how many hints exist and which one is on
 * screen. setUsedHints must run first: it stores the array, shows its last entry and chooses the
 * button image. nextHint then advances a wrapping index over that same array. Both methods reapply
 * the maximum text size, read from a string resource, after changing the text.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;

public class QuizEngineHintPanel extends RelativeLayout {

    Context mContext;
    private AutoResizeTextViewCustomFont hint_text;
    private QuizEngineImageButton change_hint_button;
    /**
     * Index of the hint on screen; -1 means setUsedHints has not run yet, and nextHint only logs
     * that case before carrying on.
     */
    private int current_hint = -1;
    /**
     * Length of the array given to setUsedHints; only 2 and 3 get a visible change button and
     * cycling.
     */
    private int hints_used = 0;
    String[] hints;


    public QuizEngineHintPanel(Context context) {
        super(context);
        // initView is skipped in the layout editor, so the child views stay null there.
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineHintPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineHintPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.question_activity_hint_panel, this, true);
        hint_text = (AutoResizeTextViewCustomFont)findViewById(R.id.hint_panel_text);
        // The string resource is parsed as an integer; a non-numeric value throws
        // NumberFormatException.
        hint_text.setMaxTextSize(Integer.valueOf(context.getResources().getString(R.string.hint_max_font_size)));
        change_hint_button = (QuizEngineImageButton)findViewById(R.id.hint_panel_change_hint);
        mContext = context;
    }

    public void setUsedHints(String[] hints) {
        if (hints == null) {
            Log.e("Error", "setUsedHints(String[] hints) hints is null");
        } else {
            // Starts on the last hint: with three hints, index 2 and hints[2] are shown. An empty
            // array gives -1 and leaves the text as it was.
            current_hint = hints.length - 1;
            if (current_hint >= 0) hint_text.setText(hints[current_hint]);
            hint_text.setMaxTextSize(Integer.valueOf(mContext.getResources().getString(R.string.hint_max_font_size)));
            this.hints = hints;
            hints_used = hints.length;
            // Only two or three hints show the change button, with the first-of-N image; one, zero
            // or more than three hide it.
            switch (hints_used) {
                case 1:
                    change_hint_button.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    change_hint_button.setVisibility(View.VISIBLE);
                    change_hint_button.setImageResource(R.drawable.hint_panel_button_2used1hint);
                    break;
                case 3:
                    change_hint_button.setVisibility(View.VISIBLE);
                    change_hint_button.setImageResource(R.drawable.hint_panel_button_3used1hint);
                    break;
                default:
                    change_hint_button.setVisibility(View.INVISIBLE);
            }

        }
    }

    public void nextHint() {
        if (current_hint == -1 ) {
            Log.e("nextHint", "QuizEnginePanel no inicializado");
        }
        // Wraps to 0 past the last hint: with three hints, 2 becomes 3 and resets to 0, so the
        // first call after setUsedHints shows hints[0].
        current_hint++;
        if (current_hint >= hints_used) current_hint = 0;
        // Counts other than 2 and 3 have no case, so the index still moves but the text and image
        // stay unchanged.
        switch (hints_used) {

            case 2:
                if (current_hint == 0) {
                    hint_text.setText(hints[0]);
                    change_hint_button.setImageResource(R.drawable.hint_panel_button_2used1hint);
                } else if (current_hint == 1) {
                    hint_text.setText(hints[1]);
                    change_hint_button.setImageResource(R.drawable.hint_panel_button_2used2hint);
                }
                break;
            case 3:
                if (current_hint == 0) {
                    hint_text.setText(hints[0]);
                    change_hint_button.setImageResource(R.drawable.hint_panel_button_3used1hint);
                } else if (current_hint == 1) {
                    hint_text.setText(hints[1]);
                    change_hint_button.setImageResource(R.drawable.hint_panel_button_3used2hint);
                } else if (current_hint == 2) {
                    hint_text.setText(hints[2]);
                    change_hint_button.setImageResource(R.drawable.hint_panel_button_3used3hint);
                }
                break;
        }
        hint_text.setMaxTextSize(Integer.valueOf(mContext.getResources().getString(R.string.hint_max_font_size)));
    }
}
