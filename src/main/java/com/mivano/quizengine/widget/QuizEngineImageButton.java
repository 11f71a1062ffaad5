/*
 * Image button that dims itself with a grey colour filter while disabled or pressed, plays a sound
 * on touch-down and can rescale its bitmap to a fraction of the screen. It is its own touch
 * listener and never consumes events, so normal click handling still runs afterwards.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.mivano.quizengine.utils.SoundEffects;

public class QuizEngineImageButton extends ImageButton implements View.OnTouchListener {

    Context context;

    public QuizEngineImageButton(Context context) {
        super(context);
        this.context=context;
        this.setOnTouchListener(this);
        // Platform click sounds are turned off, so only the sound played from onTouch is heard.
        this.setSoundEffectsEnabled(false);

    }


    public QuizEngineImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        this.setOnTouchListener(this);
        this.setSoundEffectsEnabled(false);
    }


    public QuizEngineImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        this.setOnTouchListener(this);
        this.setSoundEffectsEnabled(false);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        //deshabilitado
        if (!clickable) {
            // Alpha 150 lays a semi-transparent grey over the image; alpha 0 makes the same filter
            // invisible.
            this.setColorFilter(Color.argb(150, 155, 155, 155));
        } else {
            this.setColorFilter(Color.argb(0, 155, 155, 155));
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // Non-clickable buttons keep the disabled tint set by setClickable and make no sound.
        if (this.isClickable()) {
            if (me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_MOVE) {
                this.setColorFilter(Color.argb(150, 155, 155, 155));
                // The sound plays only on ACTION_DOWN, so dragging a finger with ACTION_MOVE does
                // not repeat it.
                if (me.getAction() == MotionEvent.ACTION_DOWN)
                	SoundEffects.getInstance().playSound(1, context);
            } else if (me.getAction() == MotionEvent.ACTION_UP) {
                this.setColorFilter(Color.argb(0, 155, 155, 155));
            } else {
                this.setColorFilter(Color.argb(0, 155, 155, 155));
            }
        }
        // Returning false lets the event reach ImageButton's own handling, so click listeners
        // still fire.
        return false;
    }

    public void setSize(float porcentaje_of_width, float porcentaje_of_height) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The cast requires the current drawable to be a BitmapDrawable; other drawable types
        // throw ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
        // Target size is a fraction of the display in pixels: 0.25 of a 1080-pixel-wide display
        // gives 270.
        int new_width = (int) (display.getWidth() * porcentaje_of_width);
        int new_height = (int) (display.getHeight() * porcentaje_of_height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
        this.setImageBitmap(scaled);
    }


}
