/*
 * Multiplayer variant of the quiz keyboard that reports answer results to a PlayActivity and adds
 * two attacks: a thunder that bombs every key for ten seconds and a disorder that shuffles the
 * letter keys. initKeyBoardMultiplayer must be called first, since check and the check button's
 * listener use mPlayActivity. setThunder, setDisorder and resetKeyboard all work on the inherited
 * letras map of key buttons. resetKeyboard undoes both attacks and is also what the thunder timer
 * calls when it ends.
 */
package com.mivano.quizengine.widget;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivano.multiplayer.ui.PlayActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProgressHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QuizEngineKeyboardMultiPlayer extends QuizEngineKeyboard {

	private static String TAG = "QuizEngineMultiPlayerKeyboard";

	public ImageView correct;
	public PlayActivity mPlayActivity;
	View thunder_panel;
	CustomFontTextView timeout_thunder;
	/**
	 * Seconds left in the thunder countdown, shown in the thunder panel and reset to 10 on each
	 * setThunder.
	 */
	int thunderTimer  = 10;
	CountDownTimer mTimer;
	/**
	 * True while the thunder panel is shown; it blocks a second setThunder until resetKeyboard
	 * clears it.
	 */
	boolean mThunderMostrado = false;
	boolean mBombered = false;

	public QuizEngineKeyboardMultiPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuizEngineKeyboardMultiPlayer(Context context) {
		super(context);
	}

	public QuizEngineKeyboardMultiPlayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initKeyBoardMultiplayer(PlayActivity play) {
		mPlayActivity = play;
		// The base keyboard is set up first so checkButton exists when the replacement listener is
		// attached.
		initKeyBoard();

		//Para funcionar con el PlayActivity
		checkButton.setOnClickListener(new CheckListener());

		hideExtraElements();
	}

	private void hideExtraElements(){
		findViewById(R.id.logo_play_correct_close_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.logo_play_perfect_close_button).setVisibility(View.INVISIBLE);
	}

	@Override
	public int check(Activity actividad, String correct_answer) {
		// Always returns -1; the outcome goes to mPlayActivity.answerLogo instead: 0 exact, 1
		// almost, 2 wrong, and -1 when the input is empty after whitespace clearing.
		final String toCheck = input.getText().toString();
		String copia = ProgressHelper.ClearWhiteSpaces(toCheck);
		//Evitamos que marque correcta la opción en blanco
		if (!copia.equals("")) {
			// correct_answer is a comma-separated list of accepted answers. compareTo is 0 only
			// for equal strings, so the minimum is 0 exactly when the input matches one entry:
			// input "b" against "a,b" gives distances 1 and 0.
			String [] respuesta_correcta = correct_answer.split(",");
			int mindistance = Integer.MAX_VALUE;
			for (int i=0;i<respuesta_correcta.length;i++) {
				int compare = Math.abs(copia.compareTo(respuesta_correcta[i]));
				if (compare< mindistance) mindistance=compare;
			}

			if (mindistance == 0) {
				mPlayActivity.answerLogo(0);
				showPanel(PanelType.Correct_panel);
				return -1;
			}

			// Only reached with no exact match; the first entry that ProgressHelper.isAlmost
			// accepts ends the search.
			for (int i=0;i<respuesta_correcta.length;i++) {
				if (ProgressHelper.isAlmost (copia, respuesta_correcta[i])==true) {
					almost.setVisibility(View.VISIBLE);
					mPlayActivity.answerLogo(1);
					return -1;
				}
			}
			error.setVisibility(View.VISIBLE);
			mPlayActivity.answerLogo(2);
			return -1;
		} else {
			mPlayActivity.answerLogo(-1);
			return -1;
		}
	}

	public void setThunder() {
		if (!mThunderMostrado) {
			//Bombeamos todas
			Map hashBottons = letras;
			String CharToSet="";
			Iterator<Map.Entry<String, QuizEngineButton>> it = hashBottons.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, QuizEngineButton> pairs = (Map.Entry) it.next();
				CharToSet = pairs.getKey();
				QuizEngineButtonKeyboard button = ((QuizEngineButtonKeyboard) pairs.getValue());
				button.setBombed();

			}
			// Besides the letters, the delete, space and check buttons are also bombed and the
			// delete image is disabled.
			this.deleteButton.setBombed();
			this.imagendelete.setEnabled(false);
			this.spaceButton.setBombed();
			this.checkButton.setBombed();

			//Mostramos el panel
			RelativeLayout logos_keyboard_container = (RelativeLayout) findViewById(R.id.logos_keyboard_container);
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without attaching, then given layout params that place it below the
			// question panel before being added.
			thunder_panel = layoutInflater.inflate(
					R.layout.question_activity_thunder_panel,
					logos_keyboard_container, false);

			/*Rule for alignment*/
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			question_panel =(QuizEngineQuestioPanel) findViewById( R.id.keyboard_questionpanel );

			lp.addRule(RelativeLayout.BELOW, question_panel.getId());

			/*Align the thunder panel below the question panel */
			thunder_panel.setLayoutParams( lp );
			logos_keyboard_container.addView(thunder_panel);

			timeout_thunder = (CustomFontTextView) logos_keyboard_container.findViewById(R.id.timeout_thunder);
			thunderTimer=10;
			timeout_thunder.setText(String.valueOf(thunderTimer));

			// 10 × 1000 = 10000 ms in total, with a tick every 1000 ms; each tick lowers the
			// displayed count, and onFinish restores the keyboard through resetKeyboard.
			mTimer = new CountDownTimer(thunderTimer*1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					thunderTimer--;
					timeout_thunder.setText(String.valueOf(thunderTimer));
				}
				@Override
				public void onFinish() {
					resetKeyboard();
				}
			}.start();

			mThunderMostrado =true;
		}

	}

	public void setDisorder() {
		// Bomb state is recorded per letter tag before shuffling, so a bombed letter stays bombed
		// after it moves to another button.
		HashMap<String,Boolean> bombeadas = new HashMap<String,Boolean>();
		Map hashBottons = letras;
		String CharToSet="";
		Iterator<Map.Entry<String, QuizEngineButton>> it = hashBottons.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, QuizEngineButton> pairs = (Map.Entry) it.next();
			CharToSet = pairs.getKey();
			QuizEngineButtonKeyboard button = ((QuizEngineButtonKeyboard) pairs.getValue());
			bombeadas.put(String.valueOf(button.getTag()),button.isBombed());
		}

		// Both passes iterate the same unmodified map, so they visit the buttons in the same order
		// and the i-th button receives the i-th shuffled character. Tags must be lowercase letters
		// from the shuffled set, since bombeadas is looked up with the lowercased new letter.
		char[] letras_desordenadas = this.getRandomKeyboardOrder();

		it = hashBottons.entrySet()
				.iterator();
		int i=0;
		while (it.hasNext()) {
			Map.Entry<String, QuizEngineButton> pairs = (Map.Entry) it.next();
			CharToSet = pairs.getKey();
			QuizEngineButtonKeyboard button = ((QuizEngineButtonKeyboard) pairs.getValue());
			if (!bombeadas.get(String.valueOf(letras_desordenadas[i]).toLowerCase())) {
				button.resetBomb();
			} else {
				button.setBombed();
			}
			button.setTag(String.valueOf(letras_desordenadas[i]).toLowerCase());
			button.setButtonText(String.valueOf(letras_desordenadas[i]));
			i++;
		}
	}

	/**
	 * Builds a random permutation of 27 key labels: each step picks a random index among the
	 * remaining entries (Math.random() × size, truncated, so 0..size-1) and removes it, so every
	 * label appears exactly once.
	 */
	private char[] getRandomKeyboardOrder() {
		String st;
		ArrayList<String> letras_teclado = new ArrayList<String>(Arrays.asList("Q", "W", "E", "R", "T", "Y", "U", "I",
				"O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "&",
				"Z", "X", "C", "V", "B", "N", "M"));
		int random;
		char[] devolver = new char[letras_teclado.size()];
		int i=0;
		while (letras_teclado.size()>0) {
			random = (int) (Math.random()*letras_teclado.size());
			st = letras_teclado.get(random);
			letras_teclado.remove(random);
			devolver[i] = st.charAt(0);
			i++;
		}

		return devolver;

	}

	public void resetKeyboard() {
		Log.i (TAG, "Reset keyboard");

		Iterator<Map.Entry<String, QuizEngineButton>> it = letras.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, QuizEngineButton> m = it.next();
			QuizEngineButtonKeyboard letraboton = (QuizEngineButtonKeyboard) m
					.getValue();
			// Each button's tag and text come back from its map key, which undoes any setDisorder
			// shuffle.
			String key = m.getKey();
			letraboton.setTag(key.toLowerCase());
			letraboton.setButtonText(key);
			letraboton.resetBomb();

		}
		this.deleteButton.resetBomb();
		this.imagendelete.setEnabled(true);
		this.spaceButton.resetBomb();
		this.checkButton.resetBomb();
		mChoicePanel.reset();
		// mTimer is null until the first setThunder.
		if (mTimer!=null) mTimer.cancel();
		// Looked up by id, so a reset without an active thunder finds nothing and skips the
		// removal.
		RelativeLayout thunder  = (RelativeLayout) findViewById(R.id.thunder_panel);
		if (thunder!=null) {
			ViewGroup parentView = (ViewGroup) thunder.getParent();
			parentView.removeView(thunder);
		}
		// Re-arms setThunder.
		mThunderMostrado = false;


	}
	private final class CheckListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The result of check is ignored; feedback arrives through answerLogo.
			check(mPlayActivity,mCorrect_answer);
		}
	}
}
