/*
 * Labelled toggle that records whether the question screen is in hint-panel mode or alternative
 * mode, and whether the question is solved, then redraws its text from those flags.
 * setHintsAction, setAlternativeAction and setSolvedStatus each change state and then call
 * dibujarEstado, which picks one of four string resources. reset returns the flags to unsolved
 * hint mode and hides the view without redrawing.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivano.quizengine.R;

public class QuizEngineHintsToggleButton extends RelativeLayout {

    private TextView texto_toogle;
    QuizEngineImageButton showhints_button;


    /**
     * Status codes compared only inside this class; status starts as unanswered and
     * setSolvedStatus replaces it with correct or perfect.
     */
    private int CORRECT_STATUS=0;
    private int PERFECT_STATUS=1;
    private int UNANSWERED_STATUS=2;
    private boolean muestrapanelpistas=true;
    private boolean resuelta=false;
    private int status=UNANSWERED_STATUS;
    Context context;

    public QuizEngineHintsToggleButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            initView(context);
        }
        // The field is assigned after initView, which uses its parameter instead; dibujarEstado
        // reads the field, so it works once construction ends.
        this.context=context;
    }

    public QuizEngineHintsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
        this.context=context;
    }

    public QuizEngineHintsToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initView(context);
        }
        this.context=context;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quizenginehintstooglebutton_layout, this, true);
        texto_toogle = (TextView)findViewById(R.id.texto_toogle);
        showhints_button = (QuizEngineImageButton) findViewById(R.id.showhints_button);

        setTexto(context.getString(R.string.hints_toogle));

    }



    public void setTexto(String texto) {
        texto_toogle.setText(texto);
    }

    public void setHintsAction() {
        muestrapanelpistas = true;
        dibujarEstado();
    }

    public void setAlternativeAction() {
        muestrapanelpistas = false;
        dibujarEstado();
    }

    /**
     * perfect selects PERFECT_STATUS, otherwise CORRECT_STATUS; either one marks the question
     * solved.
     */
    public void setSolvedStatus(boolean perfect) {
        if (perfect) status = PERFECT_STATUS;
        else status = CORRECT_STATUS;
        resuelta = true;
        dibujarEstado();
    }

    public void dibujarEstado() {
        // Hint mode shows the hints label whether solved or not; only alternative mode differs,
        // with the keyboard label while unsolved and then correct or perfect after solving.
        if (!resuelta) {
            //El problema no se ha resuelto
            if (muestrapanelpistas) {
                setTexto(context.getString(R.string.hints_toogle));
            } else {
                setTexto(context.getString(R.string.teclado_toogle));
            }
        } else {
            if (muestrapanelpistas) {
                setTexto(context.getString(R.string.hints_toogle));
            } else {
                if (status  == CORRECT_STATUS) {
                    setTexto(context.getString(R.string.correct));
                }
                else if (status == PERFECT_STATUS) {
                    setTexto(context.getString(R.string.perfect));
                }
            }
        }

    }
    public boolean getmuestrapanelpistas() {
        return muestrapanelpistas;
    }

    public boolean isSolved() {
        return resuelta;
    }

    /**
     * True only after setSolvedStatus(true) and until reset.
     */
    public boolean isPerfect(){
        return (status == PERFECT_STATUS);
    }

    public void setSize(float porcentaje_of_width, float porcentaje_of_height) {
        showhints_button.setSize(porcentaje_of_width,porcentaje_of_height);
    }

    /**
     * The label is not redrawn here, so the old text remains until one of the set methods calls
     * dibujarEstado.
     */
    public void reset() {
        this.resuelta = false;
        this.muestrapanelpistas=true;
        this.status = UNANSWERED_STATUS;
        this.setVisibility(View.INVISIBLE);
    }
}
