/*
 * Shows a seconds value as a "00:SS" label through setSeconds.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;

public class QuizEngineMultiplayerTimer extends RelativeLayout {

    private static final String TAG = "QuizEngineMultiplayerTimer";
    CustomFontTextView mTimer;
    private int mSeconds = 0;

    private Context mContext;

    public QuizEngineMultiplayerTimer(Context context) {
        super(context);
        mContext = context;
        // Unlike the other widgets here, it inflates even in the layout editor.
        initView(context);
    }

    public QuizEngineMultiplayerTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public QuizEngineMultiplayerTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multi_timer, this, true);
        mTimer = (CustomFontTextView) findViewById(R.id.multi_timer_textview);
    }

    public void setSeconds(int temporizadorCounter) {
        mSeconds = temporizadorCounter;
        String texto = String.valueOf(temporizadorCounter);
        // Only one-digit values are padded, so 42 shows "00:42" and 100 shows "00:100", since
        // minutes are never computed.
        if (texto.length() == 1) {
            // Esta block se usa da dibujan los segundos menores a 10.
            // 9 --> 09
            texto = "0" + texto;
        }
        mTimer.setText("00:" + texto);
        mTimer.invalidate();
    }

}
