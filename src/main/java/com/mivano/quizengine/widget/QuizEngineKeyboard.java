/*
 * A custom on-screen keyboard view that inflates its own layout and wires letter keys, space,
 * delete and a clear icon to an answer field. Key presses flow through addLetter and delete, which
 * rebuild the field's text around the current cursor or selection. It also switches between
 * several overlaid panels kept in one map, so that only one is visible at a time, and scores the
 * typed answer against a comma-separated list of accepted answers. The host must call setListener
 * before any panel is shown, because showPanel calls back into that listener every time.
 */
package com.mivano.quizengine.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.utils.SoundEffects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Views come from the inflated layout, so every findViewById result depends on the two- and
 * three-argument constructors having run initKeyBoard.
 */
public class QuizEngineKeyboard extends RelativeLayout {

    private static final String TAG = "QuizEngineKeyboard";
    /**
     * Alpha 153 of 255 draws the letter keys at about 60% opacity; the check key below uses the
     * same alpha with a green tint.
     */
    protected int KEY_BUTTON_COLOR = Color.argb(153, 0, 0, 255);//Blue
    protected int CHECK_BUTTON_COLOR = Color.argb(153, 0, 255, 0);//Green
    protected static final int GREY_BUTTON_COLOR_TRANSPARENT = Color.argb(53, 100, 100, 100);
    protected static final int BACKGROUND_BUTTON_COLOR_TRANSPARENT = Color.argb(53, 255, 255, 255);

    QuizEngineButtonKeyboard   buttonA,buttonB,buttonC,buttonD, buttonE,buttonF,buttonG,buttonH,buttonI,buttonJ, buttonK,buttonL,
            buttonM,buttonN,buttonO,buttonP,buttonQ,buttonR,buttonS, buttonT,buttonU,
            buttonV,buttonW,buttonX,buttonY,buttonZ,buttonAND,deleteButton;

    QuizEngineButtonKeyboard spaceButton;
    QuizEngineButtonKeyboard checkButton;

    ImageView imagendelete;

    public ImageView correct;
    public ImageView error;
    public ImageView almost;
    public ImageView clean;

    Map<PanelType,RelativeLayout> layouts;
    /**
     * Keyed by the upper-case letter, plus "&", never by the lower-case tag a button types; space,
     * delete and check are left out, so bomb logic never touches them.
     */
    protected Map<String, QuizEngineButton> letras;
    QuizEngineKeyBoardInterface mListener;
    RelativeLayout secondrow;
    RelativeLayout firstrow;
    RelativeLayout thirdrow;

    QuizEngineHintPanel hint_panel_layout;

    QuizEngineKeyboardEditText input;

    QuizEngineQuestioPanel question_panel;

    RelativeLayout correctAnswerLayout;
    RelativeLayout IncorrectAnswerLayout;
    RelativeLayout perfectAnswerLayout;
    RelativeLayout keyboard_buttons_panel;

    QuizEngineMultipleChoicePanel mChoicePanel;

    Context mContext;

    String mCorrect_answer;

    public enum PanelType {
        Correct_panel("Correct_panel"),
        Perfect_panel("Perfect_panel"),
        Keyboard_panel("Keyboard_panel"),
        Hint_panel("Hint_panel"),
        Multiplechoice_panel("Multiplechoice_panel"),
        Ask_socialnetwork_panel("Ask_socialnetwork_panel"),
        None_panel("None_panel"),
        Incorrect_panel("Incorect_panel");

        private String value;
        private PanelType(String value){
            this.value = value;
        }
    }

    /**
     * Only stores the context: it neither inflates the layout nor runs initKeyBoard, so every view
     * field stays null when this constructor is used.
     */
    public QuizEngineKeyboard(Context context) {
        super(context);
        mContext = context;
    }

    public QuizEngineKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.question_activity_logos_keyboard, this);
        initKeyBoard();
    }

    public QuizEngineKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.question_activity_logos_keyboard, this);
        initKeyBoard();
    }

    /**
     * Looks up every child view, colours the keys, attaches listeners and tags, and finally
     * registers the panels; it must run after inflation or each lookup returns null.
     */
    public void initKeyBoard(){

        question_panel = (QuizEngineQuestioPanel)findViewById(R.id.keyboard_questionpanel);

        input = (QuizEngineKeyboardEditText) findViewById(R.id.keyboard_input);

        firstrow = (RelativeLayout) findViewById(R.id.first_row_container);
        secondrow = (RelativeLayout) findViewById(R.id.second_row_container);
        thirdrow = (RelativeLayout) findViewById(R.id.third_row_container);

        letras = new HashMap<String, QuizEngineButton>();

        buttonQ = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_q);
        letras.put("Q" ,buttonQ);
        buttonW = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_w);
        letras.put("W" ,buttonW);
        buttonE = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_e);
        letras.put("E" ,buttonE);
        buttonR = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_r);
        letras.put("R" ,buttonR);
        buttonT = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_t);
        letras.put("T" ,buttonT);
        buttonY = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_y);
        letras.put("Y" ,buttonY);
        buttonU = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_u);
        letras.put("U" ,buttonU);
        buttonI = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_i);
        letras.put("I" ,buttonI);
        buttonO = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_o);
        letras.put("O" ,buttonO);
        buttonP = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_p);
        letras.put("P" ,buttonP);
        buttonA = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_a);
        letras.put("A" ,buttonA);
        buttonS = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_s);
        letras.put("S" ,buttonS);
        buttonD = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_d);
        letras.put("D" ,buttonD);
        buttonF = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_f);
        letras.put("F" ,buttonF);
        buttonG = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_g);
        letras.put("G" ,buttonG);
        buttonH = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_h);
        letras.put("H" ,buttonH);
        buttonJ = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_j);
        letras.put("J" ,buttonJ);
        buttonK = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_k);
        letras.put("K" ,buttonK);
        buttonL = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_l);
        letras.put("L" ,buttonL);
        buttonAND = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_AND);
        letras.put("&" ,buttonAND);
        buttonZ = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_z);
        letras.put("Z" ,buttonZ);
        buttonX = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_x);
        letras.put("X" ,buttonX);
        buttonC = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_c);
        letras.put("C" ,buttonC);
        buttonV = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_v);
        letras.put("V" ,buttonV);
        buttonB = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_b);
        letras.put("B" ,buttonB);
        buttonN = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_n);
        letras.put("N" ,buttonN);
        buttonM = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_m);
        letras.put("M" ,buttonM);

        deleteButton = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_delete);
        imagendelete = (ImageView) findViewById(R.id.imagendelete);

        spaceButton = (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_space);

        checkButton =  (QuizEngineButtonKeyboard) findViewById(R.id.keyboard_check);

        //Change color of buttons
        buttonQ.setColor(KEY_BUTTON_COLOR);
        buttonW.setColor(KEY_BUTTON_COLOR);
        buttonE.setColor(KEY_BUTTON_COLOR);
        buttonR.setColor(KEY_BUTTON_COLOR);
        buttonT.setColor(KEY_BUTTON_COLOR);
        buttonY.setColor(KEY_BUTTON_COLOR);
        buttonU.setColor(KEY_BUTTON_COLOR);
        buttonI.setColor(KEY_BUTTON_COLOR);
        buttonO.setColor(KEY_BUTTON_COLOR);
        buttonP.setColor(KEY_BUTTON_COLOR);
        buttonA.setColor(KEY_BUTTON_COLOR);
        buttonS.setColor(KEY_BUTTON_COLOR);
        buttonD.setColor(KEY_BUTTON_COLOR);
        buttonF.setColor(KEY_BUTTON_COLOR);
        buttonG.setColor(KEY_BUTTON_COLOR);
        buttonH.setColor(KEY_BUTTON_COLOR);
        buttonJ.setColor(KEY_BUTTON_COLOR);
        buttonK.setColor(KEY_BUTTON_COLOR);
        buttonL.setColor(KEY_BUTTON_COLOR);
        buttonAND.setColor(KEY_BUTTON_COLOR);
        buttonZ.setColor(KEY_BUTTON_COLOR);
        buttonX.setColor(KEY_BUTTON_COLOR);
        buttonC.setColor(KEY_BUTTON_COLOR);
        buttonV.setColor(KEY_BUTTON_COLOR);
        buttonB.setColor(KEY_BUTTON_COLOR);
        buttonN.setColor(KEY_BUTTON_COLOR);
        buttonM.setColor(KEY_BUTTON_COLOR);
        deleteButton.setColor(KEY_BUTTON_COLOR);
        spaceButton.setColor(KEY_BUTTON_COLOR);
        checkButton.setColor(CHECK_BUTTON_COLOR);

        correct = (ImageView) findViewById(R.id.keyboard_correct);
        error = (ImageView) findViewById(R.id.keyboard_error);
        almost = (ImageView) findViewById(R.id.keyboard_almost);
        clean = (ImageView) findViewById(R.id.keyboard_clean);

        // Keeps the clear icon visible exactly while the field holds text, re-evaluated on every
        // edit, including the programmatic setText calls made by addLetter and delete.
        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s.length()==0){
                    clean.setVisibility(View.GONE);
                }else{
                    clean.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        input.addTextChangedListener(mTextEditorWatcher);

        // Each letter key shares one click listener that types the key's tag, so the tags set
        // below are the exact strings inserted and are lower case.
        KeyPressedListener listener = new KeyPressedListener();
        KeyPressedListenerNSpecial listenerSpecialN = new KeyPressedListenerNSpecial();

        buttonQ.setOnClickListener(listener);
        buttonQ.setTag("q");
        buttonW.setOnClickListener(listener);
        buttonW.setTag("w");
        buttonE.setOnClickListener(listener);
        buttonE.setTag("e");
        buttonR.setOnClickListener(listener);
        buttonR.setTag("r");
        buttonT.setOnClickListener(listener);
        buttonT.setTag("t");
        buttonY.setOnClickListener(listener);
        buttonY.setTag("y");
        buttonU.setOnClickListener(listener);
        buttonU.setTag("u");
        buttonI.setOnClickListener(listener);
        buttonI.setTag("i");
        buttonO.setOnClickListener(listener);
        buttonO.setTag("o");
        buttonP.setOnClickListener(listener);
        buttonP.setTag("p");
        buttonA.setOnClickListener(listener);
        buttonA.setTag("a");
        buttonS.setOnClickListener(listener);
        buttonS.setTag("s");
        buttonD.setOnClickListener(listener);
        buttonD.setTag("d");
        buttonF.setOnClickListener(listener);
        buttonF.setTag("f");
        buttonG.setOnClickListener(listener);
        buttonG.setTag("g");
        buttonH.setOnClickListener(listener);
        buttonH.setTag("h");
        buttonJ.setOnClickListener(listener);
        buttonJ.setTag("j");
        buttonK.setOnClickListener(listener);
        buttonK.setTag("k");
        buttonL.setOnClickListener(listener);
        buttonL.setTag("l");
        buttonAND.setOnClickListener(listener);
        buttonAND.setTag("&");
        buttonZ.setOnClickListener(listener);
        buttonZ.setTag("z");
        buttonX.setOnClickListener(listener);
        buttonX.setTag("x");
        buttonC.setOnClickListener(listener);
        buttonC.setTag("c");
        buttonV.setOnClickListener(listener);
        buttonV.setTag("v");
        buttonB.setOnClickListener(listener);
        buttonB.setTag("b");
        // N gets a touch listener instead of a click listener, so it can measure how long the key
        // is held.
        buttonN.setOnTouchListener(listenerSpecialN);
        buttonN.setTag("n");
        buttonM.setOnClickListener(listener);
        buttonM.setTag("m");

        deleteButton.setOnClickListener(new DeleteListener());

        spaceButton.setOnClickListener(listener);
        spaceButton.setTag(" ");

        clean.setOnClickListener(new CleanListener());

        loadPanels();

    }

    public QuizEngineQuestioPanel getQuestionPanel(){
        return question_panel;
    }

    public void setListener(QuizEngineKeyBoardInterface listener){
        mListener = listener;
    }

    /**
     * Registers each panel under its type; only panels in this map are hidden or shown by
     * showPanel and scanned by getActivePanel.
     */
    public void loadPanels(){

        layouts = new HashMap<PanelType,RelativeLayout>();

        layouts = new HashMap<PanelType,RelativeLayout>();

        correctAnswerLayout = (RelativeLayout) findViewById(R.id.logo_play_correct);
        layouts.put(PanelType.Correct_panel, correctAnswerLayout);

        IncorrectAnswerLayout = (RelativeLayout) findViewById(R.id.logo_play_incorrect);
        layouts.put(PanelType.Incorrect_panel, IncorrectAnswerLayout);

        perfectAnswerLayout = (RelativeLayout) findViewById(R.id.logo_play_perfect);
        layouts.put(PanelType.Perfect_panel, perfectAnswerLayout);

        hint_panel_layout =  (QuizEngineHintPanel) findViewById(R.id.hint_panel);
        layouts.put(PanelType.Hint_panel, hint_panel_layout );

        keyboard_buttons_panel = (RelativeLayout) findViewById(R.id.keyboard_buttons_panel);
        layouts.put(PanelType.Keyboard_panel, keyboard_buttons_panel);

        mChoicePanel = (QuizEngineMultipleChoicePanel) findViewById(R.id.question_activity_multiple_choice);

        layouts.put(PanelType.Multiplechoice_panel, mChoicePanel);

    }

    /**
     * Adds or replaces a panel under the given type, after which showPanel toggles it together
     * with the built-in ones.
     */
    public void loadPanel(RelativeLayout v, PanelType name){
        layouts.put(name, v);
    }

    public QuizEngineHintPanel getHintPanel(){
        return hint_panel_layout;
    }

    public QuizEngineMultipleChoicePanel getMChoicePanel(){
        return  mChoicePanel;
    }


    /**
     * Makes the named panel VISIBLE and every other registered one INVISIBLE. A type with no
     * entry, such as None_panel, leaves all of them hidden. mListener must already be set, or the
     * callback below throws a NullPointerException.
     */
    public void showPanel(PanelType nombre_panel){
        Set<Map.Entry<PanelType,RelativeLayout>> s = layouts.entrySet();
        Iterator<Map.Entry<PanelType,RelativeLayout>> it = s.iterator();

        while(it.hasNext()){
            Map.Entry<PanelType,RelativeLayout> m = it.next();
            RelativeLayout layout = m.getValue(); PanelType key = m.getKey();
            if (!key.equals(nombre_panel)){
                layout.setVisibility(View.INVISIBLE);
            }else{
                layout.setVisibility(View.VISIBLE);
            }
        }

        if(nombre_panel == PanelType.Multiplechoice_panel){
            mListener.hideHintsButton();
        }else{
            mListener.checkIfHintToogleButtonIsVisible();
        }

    }

    /**
     * Returns the first VISIBLE panel met while iterating the HashMap, whose order is unspecified,
     * or null when none is visible.
     */
    public PanelType getActivePanel(){
        Set<Map.Entry<PanelType,RelativeLayout>> s = layouts.entrySet();
        Iterator<Map.Entry<PanelType,RelativeLayout>> it = s.iterator();
        PanelType key = null;
        while(it.hasNext()){
            Map.Entry<PanelType,RelativeLayout> m = it.next();
            RelativeLayout layout = m.getValue();
            key = m.getKey();
            if (layout.getVisibility() == View.VISIBLE){
                return key;
            }
        }

        return null;
    }

    public void setCorrectAnswer(String correct_answer){
        this.mCorrect_answer = correct_answer;
    }

    /**
     * Inserts the letter at the cursor, or replaces the selection with it, and leaves the cursor
     * just after the new letter. Every block below reads the positions and text captured before
     * any setText, so when several blocks match, the last one wins. Example: "abc" with the cursor
     * at 1 and letter "x" gives part2 "a" and part1 "bc", so the text becomes "axbc" with the
     * cursor at 2.
     */
    public void addLetter(String letter){

        if (! input.getText().toString().equals("")){

            final int cursorStartPosition = input.getSelectionStart();
            final int cursorFinishPosition = input.getSelectionEnd();
            CharSequence enteredText = input.getText().toString();

            if (cursorFinishPosition== cursorStartPosition){
                CharSequence part1 = enteredText.subSequence(cursorStartPosition, enteredText.length());
                CharSequence part2 = enteredText.subSequence(0, cursorStartPosition);
                String text =  part2+letter+part1;
                input.setText(text);
                input.setSelection((part2.toString().length())+1);
            }

            // A selection is replaced: the text before its start, then the letter, then the text
            // after its end. With "abcd" selected 1..3, the result is "axd" with the cursor at 2.
            if (cursorFinishPosition!= cursorStartPosition ){
                CharSequence part1 = enteredText.subSequence(cursorFinishPosition, enteredText.length());
                CharSequence part2 = enteredText.subSequence(0, cursorStartPosition);
                String text =  part2+letter+part1;
                input.setText(text);
                input.setSelection((part2.toString().length())+1);
            }

            if (cursorFinishPosition!= cursorStartPosition && enteredText.length() == cursorFinishPosition){
                CharSequence part2 = enteredText.subSequence(0, cursorStartPosition);
                String text =  part2+letter;
                input.setText(text);
                input.setSelection((part2.toString().length())+1);
            }

            // A selection covering the whole text leaves just the letter.
            if (cursorFinishPosition!= cursorStartPosition && enteredText.length() == cursorFinishPosition && cursorStartPosition == 0){
                input.setText(letter);
                input.setSelection(1);
            }

            if (cursorFinishPosition!= cursorStartPosition && cursorStartPosition == 0){
                CharSequence part1 = enteredText.subSequence(cursorFinishPosition, enteredText.length());
                String text =  letter + part1.toString();
                input.setText(text);
                input.setSelection(1);
            }

        }else{
            input.setText(letter);
            input.setSelection(1);
        }


    }

    public void clean(){
        input.setText("");
    }

    /**
     * Clickability, visibility and enabled state change together. Passing true shows the icon even
     * on empty text, until the next edit lets the text watcher hide it again.
     */
    public void setCleanable(boolean cleanable){
        clean.setClickable(cleanable);
        if (cleanable == false){
            clean.setVisibility(View.GONE);
            clean.setEnabled(false);
        }else{
            clean.setVisibility(View.VISIBLE);
            clean.setEnabled(true);
        }
    }

    /**
     * Acts only on non-empty text. With no selection and the cursor at 0, nothing matches and the
     * text is unchanged. The conditions test both orderings of start and end, so a selection made
     * in either direction is handled. Several blocks can match and run in turn, each working from
     * the original text.
     */
    public void delete(){

        if (! input.getText().toString().equals("")){
            final int cursorStartPosition = input.getSelectionStart();
            final int cursorFinishPosition = input.getSelectionEnd();
            CharSequence enteredText = input.getText().toString();

            //No selection: remove the character before the cursor
            if (cursorFinishPosition== cursorStartPosition && cursorStartPosition>0){
                CharSequence part1 = enteredText.subSequence(cursorFinishPosition, enteredText.length());
                CharSequence part2 = enteredText.subSequence(0, cursorStartPosition);
                String text =  part2.toString().substring(0,(part2.length()-1)) + part1;
                input.setText(text);
                input.setSelection((part2.toString().length())-1);
            }

            //Selection reaching the end of the text
            if (cursorFinishPosition!= cursorStartPosition && ((enteredText.length() == cursorFinishPosition && cursorStartPosition>0) || (enteredText.length() == cursorStartPosition && cursorFinishPosition>0))){
                CharSequence part2 = enteredText.subSequence(0, Math.min(cursorStartPosition, cursorFinishPosition));
                String text =  part2.toString();
                input.setText(text);
                input.setSelection(part2.toString().length());
            }

            //Selection starting at 0: remove the selected part
            if (cursorFinishPosition!= cursorStartPosition && cursorStartPosition == 0){
                CharSequence part1 = enteredText.subSequence(cursorFinishPosition, enteredText.length());
                String text =  part1.toString();
                input.setText(text);
                input.setSelection(0);
            }

            //Whole text selected: clear it
            if (cursorFinishPosition!= cursorStartPosition && ((enteredText.length() == cursorFinishPosition && cursorStartPosition<=0) || (enteredText.length() == cursorStartPosition && cursorFinishPosition<=0))){
                input.setText("");
            }

        }
    }

    /**
     * Restores typing mode: shows the keyboard panel, clears both feedback icons, re-shows the key
     * rows and special keys, and re-enables the clear icon.
     */
    public void showKeyboard(){
        showPanel(PanelType.Keyboard_panel);
        error.setVisibility(View.GONE);
        almost.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        spaceButton.setVisibility(View.VISIBLE);
        checkButton.setVisibility(View.VISIBLE);
        firstrow.setVisibility(View.VISIBLE);
        secondrow.setVisibility(View.VISIBLE);
        thirdrow.setVisibility(View.VISIBLE);
        setCleanable(true);
    }

    /**
     * Hides the keys with INVISIBLE rather than GONE, so they still take up layout space; the
     * feedback icons are removed with GONE.
     */
    public void hideKeyboard(){
        error.setVisibility(View.GONE);
        almost.setVisibility(View.GONE);
        deleteButton.setVisibility(View.INVISIBLE);
        spaceButton.setVisibility(View.INVISIBLE);
        checkButton.setVisibility(View.INVISIBLE);
        firstrow.setVisibility(View.INVISIBLE);
        secondrow.setVisibility(View.INVISIBLE);
        thirdrow.setVisibility(View.INVISIBLE);
    }

    /**
     * After hiding the keys, showing a type with no map entry makes every registered panel
     * invisible.
     */
    public void hideAll() {
        hideKeyboard();
        showPanel(PanelType.None_panel);
    }

    /**
     * Returns 0 for an exact match, 1 for a near miss, 2 for a wrong answer and -1 when the
     * cleaned input is empty. The activity argument must be a QuizEngineActivity or the cast
     * throws. The comparison uses the correct_answer argument, not the stored mCorrect_answer.
     */
    public int check(Activity activity, String correct_answer){

        QuizEngineActivity actividad = (QuizEngineActivity) activity;

        String toCheck = input.getText().toString();
        toCheck = ProgressHelper.ClearWhiteSpaces(toCheck);

        if (!toCheck.equals("")){
            // Starts at Integer.MAX_VALUE so the first alternative always lowers it.
            int compareInt_min = 2147483647;

            // Commas separate the accepted answers. The absolute compareTo value is 0 only for an
            // exact, case-sensitive match, so the minimum is 0 exactly when one alternative equals
            // the input. Example: "cat" against "dog,cat" reaches 0 at the second entry.
            String correct_answers[] = correct_answer.split(",");
            for (int i=0;i<correct_answers.length;i++){
                int d = Math.abs(toCheck.compareTo(correct_answers[i]));

                if (d<compareInt_min){
                    compareInt_min = d;
                }

            }
            if(compareInt_min == 0){
                hideKeyboard();
                // Only on an exact match whose text begins with this prefix does it trigger the
                // helper's logo-check action before returning 0.
                if (toCheck.startsWith("anic")){
                    GameCircleHelper.doGameCircleAction(actividad,null,GameCircleHelper.ANIC_LOGO_CHECK,null);
                }
                return 0;
            }else{
                // Without an exact match, the first alternative judged close by
                // ProgressHelper.isAlmost yields 1; otherwise the error icon is shown and 2 is
                // returned. Both paths bring the keyboard back first.
                for (int i=0;i<correct_answers.length;i++){
                    boolean is_almost = ProgressHelper.isAlmost(toCheck, correct_answers[i]);
                    if(is_almost){
                        showKeyboard();
                        almost.setVisibility(View.VISIBLE);
                        return 1;
                    }
                }
                showKeyboard();
                error.setVisibility(View.VISIBLE);
                return 2;
            }
        }
        return -1;
    }

    /**
     * Marks each letter key whose tag is absent from the answer, comparing both in upper case
     * since the tags are lower case. The "&" key is bombed unless the answer contains "&".
     */
    public void setBomb(String correct_cleaned_answer){

        String correct_answer = correct_cleaned_answer.toUpperCase();

        Set<Map.Entry<String,QuizEngineButton>> s = letras.entrySet();
        Iterator<Map.Entry<String,QuizEngineButton>> it = s.iterator();

        while(it.hasNext()){
            Map.Entry<String,QuizEngineButton> m = it.next();
            QuizEngineButtonKeyboard letraboton = (QuizEngineButtonKeyboard) m.getValue();
            if (!correct_answer.contains(String.valueOf(letraboton.getTag()).toUpperCase())){
                letraboton.setBombed();
            }
        }

    }

    /**
     * Counts the map keys, which are 26 letters plus "&", that do not occur in the upper-cased
     * answer. Example: "cat" becomes "CAT", which contains three keys, so the price is 27 - 3 =
     * 24. Repeated letters in the answer do not change the count.
     */
    public int getBombPrice(String answer){

        String correct_answer = answer.toUpperCase();

        Set<Map.Entry<String,QuizEngineButton>> s = letras.entrySet();
        Iterator<Map.Entry<String,QuizEngineButton>> it = s.iterator();

        int letrasEliminadas = 0;

        while(it.hasNext()){
            Map.Entry<String,QuizEngineButton> m = it.next();
            QuizEngineButtonKeyboard letraboton = (QuizEngineButtonKeyboard) m.getValue();
            String letra = m.getKey();

            if (!correct_answer.contains(letra)){
                letrasEliminadas++;
            }
        }

        int resultadoFinal = letrasEliminadas;
        return resultadoFinal;
    }

    public String getText(){
        return input.getText().toString();
    }

    public void setText(String text){
        input.setText(text);
    }

    public QuizEngineKeyboardEditText getInput(){
        return input;
    }

    /**
     * Relies on every attached button carrying a String tag; a missing or non-String tag would
     * make the cast fail.
     */
    private final class KeyPressedListener implements OnClickListener {
        public KeyPressedListener() {}

        public void onClick(View arg0) {
            QuizEngineButton sender = (QuizEngineButton) arg0;
            String letter = (String) sender.getTag();
            addLetter(letter);
        }
    }

    // A long press on N types ñ instead
    private final class KeyPressedListenerNSpecial implements OnTouchListener {
        public KeyPressedListenerNSpecial() {}

        /**
         * Set on ACTION_DOWN and read on the matching ACTION_UP; any other action leaves it
         * untouched.
         */
        long currenttime;
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currenttime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long timepressed = System.currentTimeMillis();
                    // A hold longer than 1200 ms types the alternate letter. Example: down at 1000
                    // and up at 2500 gives 1500 ms, so "ñ" is added. Returning false leaves the
                    // event unconsumed, so the button's own touch handling still runs.
                    if ((timepressed - currenttime) > 1200 ){
                        addLetter("ñ");
                    }else {
                        addLetter("n");
                    }
                    break;
            }
            return false;
        }
    }

    private final class CleanListener implements OnClickListener {
        public void onClick(View arg0) {
            // Plays sound index 1 before clearing; the text watcher then hides the clear icon
            // because the text is empty.
            SoundEffects.getInstance().playSound(1,mContext);
            clean();
        }
    }

    /**
     * Unlike the letter keys, delete does not depend on a tag; it edits the field directly through
     * delete().
     */
    private final class DeleteListener implements OnClickListener {
        public void onClick(View arg0) {
            delete();
        }
    }

}
