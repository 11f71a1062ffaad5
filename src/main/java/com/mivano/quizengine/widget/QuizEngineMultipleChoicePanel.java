/*
 * Shows three answer buttons for a multiple-choice hint. setAnswers takes text of the form prefix
 * + "__MCH__" + three comma-separated options and fills the buttons. It also sets a created flag,
 * which isCreated reports and reset clears. The static esPistaMCH holds the format check.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;

public class QuizEngineMultipleChoicePanel extends RelativeLayout {

    private static final String TAG = "QuizEngineMultipleChoicePanel";
    public static String PATRON_MCH = "__MCH__";
    private QuizEngineButton mOpcion1;
    private QuizEngineButton mOpcion2;
    private QuizEngineButton mOpcion3;
    /**
     * Alpha 153 of 255 makes the buttons about 60% opaque.
     */
    private int CHOICE_BUTTON_COLOR = Color.argb(153, 0, 152, 255);
    private boolean mCreado = false;

    public QuizEngineMultipleChoicePanel(Context context) {
        super(context);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineMultipleChoicePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineMultipleChoicePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.question_activity_multiple_choice, this, true);
        mOpcion1 = (QuizEngineButton) findViewById(R.id.mutliplechoice_opcion_1);
        mOpcion2 = (QuizEngineButton) findViewById(R.id.mutliplechoice_opcion_2);
        mOpcion3 = (QuizEngineButton) findViewById(R.id.mutliplechoice_opcion_3);
        mOpcion1.setColor(CHOICE_BUTTON_COLOR);
        mOpcion2.setColor(CHOICE_BUTTON_COLOR);
        mOpcion3.setColor(CHOICE_BUTTON_COLOR);
    }

    public void setAnswers(String texto) {
        String[] opciones;
        // Bad input is only logged, and the buttons and created flag keep their previous state.
        if (!esPistaMCH(texto)) {
            Log.e("setAnswers", "No se encontr\u00f3 el empiece esperado");
        } else {
            // The marker has no regex metacharacters, so split treats it literally. For example,
            // "q__MCH__Paris,Rome,Oslo" yields "Paris", "Rome" and "Oslo".
            String[] primer_split = texto.split(PATRON_MCH);
            opciones = primer_split[1].split(",");
            // An option containing a comma, or a missing option, changes the count and rejects the
            // whole hint.
            if (opciones.length != 3) {
                Log.e("setAnswers", "La pista no contiene las 3 opciones");
            } else {
                mOpcion1.setButtonText(opciones[0]);
                mOpcion2.setButtonText(opciones[1]);
                mOpcion3.setButtonText(opciones[2]);
                mCreado = true;
            }
        }
    }

    public boolean isCreated() {
        return mCreado;
    }

    /**
     * Only clears the flag; the button texts stay until the next successful setAnswers.
     */
    public void reset() {
        mCreado = false;
    }

    /**
     * Requires exactly one marker with text after it. "q__MCH__a" splits in two, but "q__MCH__"
     * gives one part because split drops trailing empty strings, while a marker at the very start
     * still counts. A null texto throws.
     */
    public static boolean esPistaMCH(String texto) {
        boolean exito = false;
        String[] primer_split = texto.split(PATRON_MCH);
        if (primer_split.length == 2) {
            exito = true;
        }
        return exito;
    }

}
