/*
 * Runs the screen for answering one quiz question: it shows the question's drawable, takes a typed
 * or multiple-choice answer on the custom keyboard, scores it, and keeps the result in the profile
 * dictionary held in profileData. The screen reads one row from the static cursor in onCreate,
 * after initViews has loaded the profile and views, and it can be started again only once a new
 * row is positioned there. Pressing check runs CheckListener, which writes the attempt through
 * ProgressHelper.updateQuestion and saves it; correct answers then go through checkNewState for
 * level unlocks, backups and rewards. Hints, the bomb, the full answer and the multiple-choice
 * panel are bought with coins through gastarCoins. close saves the question, sends the Flurry
 * event and returns the final status to the caller.
 */
package com.mivano.quizengine.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.languagehelper.LanguageConversor;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.quizengine.QuizEngineActivityWithoutAds;
import com.mivano.quizengine.R;
import com.mivano.quizengine.billing.CatalogEntry;
import com.mivano.quizengine.bombs.BombHelper;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.progress.PurchaseHelper;
import com.mivano.quizengine.provider.HintProviderHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.mivano.quizengine.starsflakes.FlakeView;
import com.mivano.quizengine.utils.QuestionHelper;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.widget.AspectRatioImageView;
import com.mivano.quizengine.widget.AutoResizeTextViewCustomFont;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineAskSocialNetwork;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.mivano.quizengine.widget.QuizEngineHintsToggleButton;
import com.mivano.quizengine.widget.QuizEngineKeyBoardInterface;
import com.mivano.quizengine.widget.QuizEngineKeyboard;
import com.mivano.quizengine.widget.QuizEngineMultipleChoicePanel;
import com.mivano.quizengine.widget.QuizEngineQuestioPanel;
import com.dd.plist.NSDictionary;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes itself to the keyboard widget as its listener in initViews, so the keyboard's buttons
 * reach the handlers below. Most state lives in instance fields that the handlers read and write
 * in turn, with profileData re-saved after each change.
 */
public class QuestionActivity extends QuizEngineActivityWithoutAds implements
		QuizEngineKeyBoardInterface {

	private final String TAG = "QuestionActivity";

	/**
	 * Set again for every question in initCursorData from the hint provider; each count of hints
	 * left is this value minus the hints already used.
	 */
	private static int NUMERO_HINTS;
	/**
	 * Price of each bought hint, charged by getHintInPanel.
	 */
	private static int COINS_TO_HINT = 15;
	/**
	 * Price of the full answer, shown in the resolve dialog and charged only when the player
	 * accepts it.
	 */
	private static int COINS_TO_RESOLVE = 150;
	/**
	 * Starting value only: initViews replaces profile_available_coins with the coins stored in the
	 * profile.
	 */
	private static int PROFILE_AVAILABLE_COINS_TEMP = 1000;
	/**
	 * Charged each time the hidden multiple-choice panel is opened by onMultipleChoiceClick.
	 */
	private static int COINS_TO_MCH = 50;
	/**
	 * Multiplied by the keyboard's bomb price for the answer, so a price of 3 costs 15 coins.
	 */
	private static int COINS_TO_BOMB = 5;

	/**
	 * Coins given for a correct check, and also for a bought answer in onResolveClick.
	 */
	private static final int PREMIO_COINS_ACIERTO = 5;
	/**
	 * Added to the correct reward for a score of 100, so a perfect answer gives 5 + 2 = 7 coins.
	 */
	private static final int PREMIO_COINS_PERFECT_BONUS = 2;

	// variables de tiempo para Flurry Analytics
	float question_elapsed_time;
	/**
	 * Reset to the finish time after an almost or a wrong answer, so each new attempt is timed
	 * from the last check.
	 */
	long question_start_time;
	long question_finish_time;
	int question_attempts;
	int question_almosts;
	int question_used_hints;
	int question_score;
	/**
	 * -1 until the question has a status; afterwards 0 correct, 1 almost or 2 error, loaded from
	 * the profile or set by a check, and returned to the caller by close.
	 */
	int question_status = -1;
	String question_player_answer;
	HashMap<String, String> question_user_data;
	/**
	 * Collects the text of every checked answer in order; sendFlurryAnalyticsForQuestion joins
	 * them with commas for the event.
	 */
	ArrayList<String> user_trys;

	int level;
	int imageId;
	int hints_available;
	int level_number;
	/**
	 * Entry i holds the total hits that unlock level i + 1; it is filled by initHitsToUnlock and
	 * read by checkLevelUnlock.
	 */
	int[] hits_needed_to_unlock;
	/**
	 * Cached coin count; gastarCoins and onResolveClick read it again from the profile before they
	 * use it.
	 */
	int profile_available_coins = PROFILE_AVAILABLE_COINS_TEMP;

	public NSDictionary profileData;

	AspectRatioImageView logo;
	QuizEngineQuestioPanel question_panel;
	RelativeLayout logo_play_first_row;
	FlakeView flakeView;
	ImageView logo_play_close_area;
	ImageView logo_play_close;
	QuizEngineButton logo_play_perfect_close_button;
	QuizEngineButton logo_play_correct_close_button;
	QuizEngineButton logo_play_resolve, logo_play_hints;
	QuizEngineHintsToggleButton logo_play_hints_button;
	QuizEngineKeyboard logo_play_keyboard;
	QuizEngineAskSocialNetwork ask_socialnetwork_panel;
	CustomFontTextView scoreTextView;
	CustomFontTextView scorePerfectTextView;
	AutoResizeTextViewCustomFont correct_title;
	AutoResizeTextViewCustomFont perfect_title;

	Button check;

	/**
	 * The image view itself is loaded from the resource id, so these references are only used to
	 * hold and drop the decoded bitmaps.
	 */
	WeakReference<Bitmap> logoBitmap, logoBitmapFull;
	boolean solucionado_ahora = false;
	String correct_answer = null;
	String questionId = null;

	/**
	 * True while the "_complete" drawable is shown; toggleFullLogo chooses which image to load
	 * from it and then flips it.
	 */
	boolean full_logo = false;

	/**
	 * Shared between launches: the caller must position this cursor on the question row before
	 * starting the screen. initCursorData reads it once and then sets it to null, so each launch
	 * uses up one row. A launch that finds it null finishes at once.
	 */
	static Cursor cursor;

	/**
	 * Called when the activity is first created. Responsible for initializing
	 * the UI.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The transition is set before super.onCreate so it applies to this screen's entry
		// animation.
		overridePendingTransition(R.anim.transition_from_right_in,
				R.anim.transition_from_left_out);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.question_activity);

		user_trys = new ArrayList<String>();
		question_user_data = new HashMap<String, String>();

		// Requires a "level" extra; a launch with no extras at all throws here, because getExtras
		// returns null.
		level = this.getIntent().getExtras().getInt("level");

		FlurryAgent.onStartSession(getApplicationContext(),
				"YOUR_FLURRY_API_KEY");
		String userID = UserManagementHelper.getDeviceId();
		FlurryAgent.setUserId(userID);

		// Order matters: initViews loads profileData and finds the views that initCursorData then
		// fills; initHitsToUnlock only reads the levels provider.
		initViews();
		initCursorData();
		initHitsToUnlock();
	}

	/**
	 * Get the data from the cursor and apply the values to the UI
	 */
	private void initCursorData() {

		// No positioned row means there is no question to show, so the screen closes at once.
		if (cursor == null) {
			finish();
		} else {

			correct_answer = cursor.getString(cursor
					.getColumnIndex("ZCORRECT_ANSWER"));
			questionId = cursor.getString(cursor.getColumnIndex("ZQ_ID"));
			// Also stored in the static field of LevelActivity, so that screen knows which
			// question was opened last.
			LevelActivity.questionId = questionId;

			NUMERO_HINTS = HintProviderHelper.getQuestionNumberOfHints(
					getContentResolver(), questionId);

			// On the first visit an empty entry for the question is added and saved, so the
			// getters below always find one.
			if (!ProgressHelper.isQuestionCreated(profileData, level,
					questionId)) {
				profileData = ProgressHelper.createQuestion(profileData, level,
						questionId);
				ProgressHelper.saveProfile(getApplicationContext(), profileData);
			}

			checkIfHintToogleButtonIsVisible();

			question_used_hints = ProgressHelper.getQuestionUsedHints(
					profileData, level, questionId);
			question_score = ProgressHelper.getQuestionScore(profileData,
					level, questionId);
			question_status = ProgressHelper.getQuestionStatus(profileData,
					level, questionId);
			question_player_answer = ProgressHelper.getQuestionPlayerAnswer(
					profileData, level, questionId);

			// For example, a question with 4 hints of which 1 is used shows 3 hints left.
			hints_available = NUMERO_HINTS - question_used_hints;

			// The drawable is looked up by the question id with spaces turned into underscores, so
			// "red car" looks for a drawable named "red_car".
			imageId = getApplicationContext()
					.getResources()
					.getIdentifier(
							questionId.replace(" ", "_"),
							"drawable",
							getPackageName());

			initMultipleChoicePanel();

			ask_socialnetwork_panel.initTwitterButton(this, imageId);
			ask_socialnetwork_panel.initFBButton(this, imageId);

			// Decoding options that keep the bitmap low on memory, with a 32 KB scratch buffer.
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inDither = false;
			bmpFactoryOptions.inPurgeable = true;
			bmpFactoryOptions.inInputShareable = true;
			bmpFactoryOptions.inTempStorage = new byte[32 * 1024];
			// If decoding throws, onBackPressed runs close, which saves the question and finishes,
			// and the rest of the setup is skipped.
			try {
				logoBitmap = new WeakReference<Bitmap>(
						BitmapFactory.decodeResource(getResources(), imageId,
								bmpFactoryOptions));
			} catch (Exception e) {
				this.onBackPressed();
				return;
			}

			logo.setImageResource(imageId);
			logo.setSoundEffectsEnabled(false);

			check.setOnClickListener(new CheckListener());

			// Restores the answer the player typed on the last visit.
			logo_play_keyboard.setText(question_player_answer);

			/************* PROFILE *****************/

			scoreTextView.setText(getApplicationContext().getResources()
					.getString(R.string.score)
					+ " " + String.valueOf(question_score));

			// 0: correct, 1: almost, 2: error
			switch (question_status) {
			// Solved question: the keyboard is replaced by the result panel, the perfect panel for
			// a score of 100 and the correct panel otherwise, and the hints button learns which
			// one to go back to.
			case 0:

				// full_logo is forced to false so toggleFullLogo loads the complete image instead
				// of the plain one.
				if (showFullLogo(profileData)) {
					full_logo = false;
					toggleFullLogo();
				}

				if (question_score == 100) {

					logo_play_keyboard.hideKeyboard();
					logo_play_keyboard.clean.setClickable(false);
					logo_play_keyboard.clean.setEnabled(false);
					logo_play_keyboard
							.showPanel(QuizEngineKeyboard.PanelType.Perfect_panel);
					logo_play_hints_button.setSolvedStatus(true);

				} else {

					logo_play_keyboard.hideKeyboard();
					logo_play_keyboard.clean.setClickable(false);
					logo_play_keyboard.clean.setEnabled(false);
					logo_play_keyboard
							.showPanel(QuizEngineKeyboard.PanelType.Correct_panel);
					logo_play_hints_button.setSolvedStatus(false);

				}

				// A solved question can be neither solved again nor bombed, and its text cannot be
				// cleared.
				question_panel.setSolveable(false);
				question_panel.setBombEnabled(false);
				logo_play_keyboard.setCleanable(false);
				break;

			// Almost: the keyboard stays open with the almost marker shown, and a bomb bought on
			// an earlier visit is applied again for free.
			case 1:
				logo_play_keyboard.clean.setClickable(true);
				logo_play_keyboard.clean.setEnabled(true);
				logo_play_keyboard.showKeyboard();
				logo_play_keyboard
						.showPanel(QuizEngineKeyboard.PanelType.Keyboard_panel);

				logo_play_keyboard.almost.setVisibility(View.VISIBLE);
				question_panel.setSolveable(true);
				question_panel.setBombEnabled(true);

				if (BombHelper.isQuestionBombed(questionId)) {
					Bomb(false);
				}
				break;

			// Wrong answer: like almost, but with the error marker shown.
			case 2:
				logo_play_keyboard
						.showPanel(QuizEngineKeyboard.PanelType.Keyboard_panel);
				logo_play_keyboard.clean.setClickable(true);
				logo_play_keyboard.clean.setEnabled(true);
				logo_play_keyboard.showKeyboard();

				logo_play_keyboard.error.setVisibility(View.VISIBLE);
				question_panel.setSolveable(true);
				question_panel.setBombEnabled(true);

				if (BombHelper.isQuestionBombed(questionId)) {
					Bomb(false);
				}
				break;

			// No status yet: a fresh question with the keyboard open and every action allowed.
			default:
				question_panel.setSolveable(true);
				question_panel.setBombEnabled(true);
				logo_play_keyboard.clean.setClickable(true);
				logo_play_keyboard.clean.setEnabled(true);
				logo_play_keyboard.showKeyboard();

				if (BombHelper.isQuestionBombed(questionId)) {
					Bomb(false);
				}
				break;
			}

			// Shows the hints left as computed from the profile above.
			question_panel.setHints(hints_available);
			// Reloads the active profile from storage, replacing the in-memory copy used during
			// setup.
			profileData = ProgressHelper
					.getActiveProfileDict(getApplicationContext());
			question_start_time = System.currentTimeMillis();
			// Uses up the shared row, so a later launch without a new row finishes at once.
			cursor = null;

		}

	}

	/**
	 * Initialize the views and listeners for the UI
	 */
	private void initViews() {

		// Loads the profile only when none is held yet, for example on the first creation of the
		// screen.
		if (profileData == null) {
			profileData = ProgressHelper
					.getActiveProfileDict(getApplicationContext());
		}

		logo_play_close_area = (ImageView) findViewById(R.id.logo_play_close_area);
		logo_play_close = (ImageView) findViewById(R.id.logo_play_close);

		logo_play_close_area.setSoundEffectsEnabled(false);
		logo_play_close.setSoundEffectsEnabled(false);

		logo = (AspectRatioImageView) findViewById(R.id.logo_play_logo);
		logo.setSoundEffectsEnabled(false);

		logo_play_first_row = (RelativeLayout) findViewById(R.id.logo_play_first_row_container);

		logo_play_keyboard = (QuizEngineKeyboard) findViewById(R.id.logo_play_keyboard);

		check = (Button) findViewById(R.id.keyboard_check);
		scoreTextView = (CustomFontTextView) findViewById(R.id.logo_play_correct_text_score);
		scorePerfectTextView = (CustomFontTextView) findViewById(R.id.logo_play_perfect_text_score);
		// The perfect panel always starts with a score of 100; showPerfect rewrites it with the
		// actual score.
		scorePerfectTextView.setText(getResources()
				.getString(R.string.score)
				+ " 100");
		logo_play_perfect_close_button = (QuizEngineButton) findViewById(R.id.logo_play_perfect_close_button);
		logo_play_correct_close_button = (QuizEngineButton) findViewById(R.id.logo_play_correct_close_button);

		/***************** PROFILE *******************/

		profile_available_coins = ProgressHelper
				.getProfileCoinsAvailable(profileData);

		logo_play_perfect_close_button.setColors(Color.argb(0, 0, 0, 0),
				Color.argb(128, 255, 255, 255));
		logo_play_correct_close_button.setColors(Color.argb(0, 0, 0, 0),
				Color.argb(128, 255, 255, 255));

		question_panel = (QuizEngineQuestioPanel) findViewById(R.id.keyboard_questionpanel);

		logo_play_hints_button = (QuizEngineHintsToggleButton) findViewById(R.id.logo_play_hints_button);

		ask_socialnetwork_panel = (QuizEngineAskSocialNetwork) findViewById(R.id.logo_play_ask_socialnetwork);
		// Registers the social-network panel with the keyboard as one of the panels it switches
		// between.
		logo_play_keyboard.loadPanel(ask_socialnetwork_panel,
				QuizEngineKeyboard.PanelType.Ask_socialnetwork_panel);

		correct_title = (AutoResizeTextViewCustomFont) findViewById(R.id.logo_play_perfect_text_title);
		perfect_title = (AutoResizeTextViewCustomFont) findViewById(R.id.logo_play_correct_text_title);
		correct_title.setMaxTextSize(100);
		perfect_title.setMaxTextSize(100);

		// Keeps the system keyboard hidden, since answers are typed on the app's own keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preventEditTextFromShowingSoftKeyboard();

		// From here the keyboard widget calls back into this activity for hints, bombs, answers
		// and asks.
		logo_play_keyboard.setListener(this);

	}

	/**
	 * Hide the native keyboard. The object logo_play_keyboard contains the new
	 * keyboard managed by the app
	 */
	public void preventEditTextFromShowingSoftKeyboard() {
		InputMethodManager inputmethodmgr;
		inputmethodmgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the keyboard's input field to hide any system keyboard that is
		// already open.
		inputmethodmgr.hideSoftInputFromWindow(logo_play_keyboard.getInput()
				.getWindowToken(), 0);
	}

	/**
	 * Save and close activity
	 */
	public void close() {

		/***************** PROFILE *******************/

		// Calcula el tiempo empleado en responder
		question_finish_time = System.currentTimeMillis();
		// Milliseconds are turned into seconds, so 12,500 ms gives 12.5.
		question_elapsed_time = (float) (question_finish_time - question_start_time) / 1000;

		// Unlike the check paths, this passes -1 for the score and status and 0 coins, in the same
		// places where those paths pass question_score, question_status and the coin reward.
		profileData = ProgressHelper.updateQuestion(profileData, level,
				questionId, true, question_elapsed_time, logo_play_keyboard
						.getText().toString(), -1, -1, 0);
		ProgressHelper.saveProfile(getApplicationContext(), profileData);

		// The analytics read their counts from the updated profileData, so they are sent after the
		// update above.
		sendFlurryAnalyticsForQuestion();

		Intent returnIntent = new Intent();
		// The caller receives the last status, -1 if the player never checked an answer.
		returnIntent.putExtra("status", question_status);
		setResult(RESULT_OK, returnIntent);
		// The exit transition has to be set right after finish to replace the default animation.
		finish();
		overridePendingTransition(R.anim.transition_from_right_in,
				R.anim.transition_from_right_out);
	}

	/**
	 * Save and close
	 * 
	 * @param v
	 *            view thar calls the close
	 */
	public void close(View v) {
		// View form of close, for handlers that pass the clicked view.
		close();
	}

	public void showCorrect() {
		// Switches the keyboard to the correct panel and shows the current score on it.
		logo_play_keyboard.showPanel(QuizEngineKeyboard.PanelType.Correct_panel);
		scoreTextView.setText(getResources().getString(R.string.score) + " "
				+ String.valueOf(question_score));
	}

	public void showPerfect() {
		// Switches to the perfect panel and rewrites its score text, which initViews set to 100.
		logo_play_keyboard
				.showPanel(QuizEngineKeyboard.PanelType.Perfect_panel);
		scorePerfectTextView.setText(getResources().getString(R.string.score)
				+ " " + String.valueOf(question_score));
	}

	public void hideKeyboardButtons() {
		// Shows the hints panel in place of the keyboard buttons.
		showHintsPanel();
	}

	/****************** HINTS *********************/

	/**
	 * Show the hints panel after reading the used hints from the profile
	 * dictionary
	 */
	public void showHintsPanel() {
		ProgressHelper.getQuestionHints(profileData, level, questionId,
				getApplicationContext());
		logo_play_keyboard.showPanel(QuizEngineKeyboard.PanelType.Hint_panel);

	}

	/**
	 * Show the keyboard panel again
	 */
	public void resetHintsPanel() {
		logo_play_keyboard
				.showPanel(QuizEngineKeyboard.PanelType.Keyboard_panel);
	}

	public void calculateScore(String questionId) {
	}

	/**
	 * Handles the check button, and the multiple-choice options through
	 * onMultipleChoiceOptionClick: it sets the status, times the attempt, updates and saves the
	 * profile, and for a correct answer runs the rewards and level checks.
	 */
	private final class CheckListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {

			// The keyboard compares its text with the correct answer and returns 0, 1 or 2; any
			// other value falls to the default case and changes nothing.
			question_status = logo_play_keyboard.check(QuestionActivity.this,
					correct_answer);

			// Calcula el tiempo empleado en responder
			question_finish_time = System.currentTimeMillis();
			question_elapsed_time = (float) (question_finish_time - question_start_time) / 1000;

			// Stays 0 for almost and wrong answers, so only a correct answer earns coins.
			int premio_coins = 0;
			// 0: correct, 1: almost, 2: error
			switch (question_status) {
			case 0:

				SoundEffects.getInstance().playSound(3,
						getApplicationContext());

				// The score is worked out from the profile, the time taken and the answer text;
				// 100 counts as perfect.
				question_score = ProgressHelper.calculateScore(profileData,
						level, questionId, question_elapsed_time,
						logo_play_keyboard.getText().toString());

				// The two branches below exclude each other: a score below or above 100 gets the
				// correct panel and 5 coins, and exactly 100 gets the perfect panel and 7 coins.
				if (question_score != 100) {
					premio_coins = PREMIO_COINS_ACIERTO;

					showCorrect();

					logo_play_hints_button.setSolvedStatus(false);

					question_panel.setSolveable(false);
					logo_play_keyboard.setCleanable(false);

					profileData = ProgressHelper.updateQuestion(profileData,
							level, questionId, false, question_elapsed_time,
							logo_play_keyboard.getText().toString(),
							question_score, question_status, premio_coins);

					/************ PROFILE & PERFECTS IN A ROW ************/
					ProfileHelper.getXPerfectsInARow(false);

					// Reports a correct but not perfect answer to GameCircleHelper with the
					// updated profile.
					GameCircleHelper.doGameCircleAction(
							QuestionActivity.this, profileData, GameCircleHelper.CORRECT_ANSWER, null);

				}

				if (question_score == 100) {
					premio_coins = PREMIO_COINS_ACIERTO
							+ PREMIO_COINS_PERFECT_BONUS;

					showPerfect();

					logo_play_hints_button.setSolvedStatus(true);

					question_panel.setSolveable(false);
					logo_play_keyboard.setCleanable(false);

					profileData = ProgressHelper.updateQuestion(profileData,
							level, questionId, false, question_elapsed_time,
							logo_play_keyboard.getText().toString(),
							question_score, question_status, premio_coins);

					/************ PROFILE & PERFECTS IN A ROW ************/
					int perfectsinarow = ProfileHelper.getXPerfectsInARow(true);
					// A value of -1 sends nothing; any other value is put into the
					// perfects-in-a-row message.
					if (perfectsinarow > -1) {
						sendKiipMoment(String.format(
								getString(R.string.KP_AC_PERFECTS_IN_A_ROW_LOGOS),
								perfectsinarow));
					}

					GameCircleHelper.doGameCircleAction(
							QuestionActivity.this,
							profileData,
							GameCircleHelper.PERFECT_ANSWER,
							null);
				}

				// Once the profile allows the complete image, it is shown as soon as the question
				// is solved.
				if (showFullLogo(profileData)) {
					full_logo = false;
					toggleFullLogo();
				}

				// A single save after either branch stores both the question update and the coin
				// reward.
				ProgressHelper.saveProfile(getApplicationContext(), profileData);

				// Runs after the save because it reads the total hits that now include this
				// answer.
				checkNewState();
				checkSpecialRewardsKiip();

				user_trys.add(logo_play_keyboard.getText().toString());

				loadCoinsWithAnimation();

				solucionado_ahora = true;
				break;

			case 1:

				SoundEffects.getInstance().playSound(2,
						getApplicationContext());

				// An almost saves a score of 0 and no coins, but it is still written so the
				// attempt counts.
				profileData = ProgressHelper.updateQuestion(profileData, level,
						questionId, false, question_elapsed_time,
						logo_play_keyboard.getText().toString(), 0,
						question_status, premio_coins);

				ProgressHelper.saveProfile(getApplicationContext(), profileData);

				// Starts the timer for the next attempt from this check.
				question_start_time = question_finish_time;
				question_score = 0;

				// Recorded before the perfect-in-a-row count is broken by the call below.
				user_trys.add(logo_play_keyboard.getText().toString());

				/************ PROFILE & PERFECTS IN A ROW ************/

				ProfileHelper.getXPerfectsInARow(false);
				break;

			case 2:

				// A wrong answer is stored like an almost, with its own status and score 0.
				profileData = ProgressHelper.updateQuestion(profileData, level,
						questionId, false, question_elapsed_time,
						logo_play_keyboard.getText().toString(), 0,
						question_status, premio_coins);

				ProgressHelper.saveProfile(getApplicationContext(), profileData);

				question_start_time = question_finish_time;

				SoundEffects.getInstance().playSound(4,
						getApplicationContext());

				question_score = 0;

				user_trys.add(logo_play_keyboard.getText().toString());

				/************ PROFILE & PERFECTS IN A ROW ************/
				ProfileHelper.getXPerfectsInARow(false);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onGetHint(View v) {
		// Closes the social-network panel first so it does not cover the hints panel.
		ask_socialnetwork_panel.closePanel();
		getHintInPanel();
	}

	@Override
	public void checkIfHintToogleButtonIsVisible() {
		// Reads the used hints again from the profile, since buying a hint changes the count.
		question_used_hints = ProgressHelper.getQuestionUsedHints(profileData,
				level, questionId);
		// The toggle appears only once at least one hint was bought; while the hints panel is open
		// it offers the other action, otherwise the hints action.
		if (question_used_hints > 0) {
			logo_play_hints_button.setVisibility(Button.VISIBLE);
			QuizEngineKeyboard.PanelType active_panel = logo_play_keyboard
					.getActivePanel();
			if (active_panel.equals(QuizEngineKeyboard.PanelType.Hint_panel)) {
				logo_play_hints_button.setAlternativeAction();
			} else {
				logo_play_hints_button.setHintsAction();
			}
		} else {
			logo_play_hints_button.setVisibility(Button.INVISIBLE);
		}
	}

	public void onShowHintsButton(View v) {
		Log.i(TAG, "onShowHintsButton");
		// The toggle's own flag decides between opening the hints panel and going back; a solved
		// question goes back to its perfect or correct panel, not to the keyboard.
		if (logo_play_hints_button.getmuestrapanelpistas()) {
			initHintViewsPanel();
			logo_play_keyboard
					.showPanel(QuizEngineKeyboard.PanelType.Hint_panel);
		} else {
			if (!logo_play_hints_button.isSolved()) {
				logo_play_keyboard
						.showPanel(QuizEngineKeyboard.PanelType.Keyboard_panel);
			} else {
				if (logo_play_hints_button.isPerfect()) {
					showPerfect();
				} else {
					showCorrect();
				}
			}
		}
		// Refreshes the toggle's action for the panel just shown.
		checkIfHintToogleButtonIsVisible();
	}

	public void nextHint(View v) {
		// Moves the hints panel on to the next hint.
		logo_play_keyboard.getHintPanel().nextHint();
	}

	/**
	 * Buy the next hint with coins, or open the store if there are not enough
	 * coins. Does nothing when all hints are already used.
	 */
	public void getHintInPanel() {
		// Uses the used hints stored in the profile; once they reach NUMERO_HINTS nothing is
		// charged or shown, so with 3 hints and 3 used the method returns without any change.
		question_used_hints = ProgressHelper.getQuestionUsedHints(profileData,
				level, questionId);
		if (question_used_hints != NUMERO_HINTS) {

			int coins_to_hint = COINS_TO_HINT;

			// Coins are taken before the hint is given; if the player cannot pay, the store dialog
			// is shown and the profile is not changed.
			if (!gastarCoins(coins_to_hint)) {
				ShowStoreWithConfirmDialog();
			} else {

				logo_play_keyboard
						.showPanel(QuizEngineKeyboard.PanelType.Hint_panel);
				// The hint number is the number of hints used so far, so the first bought hint is
				// key "_1".
				String[] hint = getHintKey(question_used_hints);

				if (hint.length != 0) {

					// Records the hint with its price and saves it, then rebuilds the hints panel
					// from the profile.
					profileData = ProgressHelper.updateQuestionHintUsed(
							profileData, level, questionId, hint[0], false,
							coins_to_hint);
					ProgressHelper.saveProfile(getApplicationContext(),
							profileData);

					initHintViewsPanel();

					question_used_hints = ProgressHelper.getQuestionUsedHints(
							profileData, level, questionId);

				}
				// Updates the hints-left counter with the new used count.
				question_panel.setHints(NUMERO_HINTS - question_used_hints);
				checkIfHintToogleButtonIsVisible();
			}
		}
	}

	public String getMultipleChoiceHint() {
		// Asks the hint provider for the question's multiple-choice hint; initMultipleChoicePanel
		// checks its format.
		return HintProviderHelper.getQuestionHintMCH(getContentResolver(),
				questionId);
	}

	/**
	 * Return the hint key to add to the hint panel
	 * 
	 * @param question_used_hints
	 *            : number of used hints in purchase order
	 * @return an array whose first element is the hint key, or an empty string
	 *         if there is no next hint
	 */
	public String[] getHintKey(int question_used_hints) {

		// Only the first element is filled; the second stays null.
		String[] hint = new String[2];

		// Maps the used count to the next hint key: for question "cat" with 2 used hints the key
		// is "cat_3", and from 4 used hints on the key is empty.
		switch (question_used_hints) {
		case 0:
			String hint_number = "1";
			String hintKey = questionId + "_" + hint_number;
			hint[0] = hintKey;
			break;
		case 1:
			hint_number = "2";
			hintKey = questionId + "_" + hint_number;
			hint[0] = hintKey;
			break;
		case 2:
			hint_number = "3";
			hintKey = questionId + "_" + hint_number;
			hint[0] = hintKey;
			break;
		case 3:
			hint_number = "4";
			hintKey = questionId + "_" + hint_number;
			hint[0] = hintKey;
			break;
		default:
			hint[0] = "";
			break;
		}

		return hint;
	}

	public String[] getCorrectAnswers() {
		// The stored answer can hold several accepted answers separated by commas, so "nyc,new
		// york" gives two entries.
		return correct_answer.split(",");
	}

	/******************* RESOLVE *************************/

	/**
	 * Shows a dialog to confirm the answer purchase if the user has enough
	 * coins
	 */
	@Override
	public void onResolveClick(View v) {
		// Refreshes the coin count from the profile before it is shown.
		ask_socialnetwork_panel.closePanel();
		profile_available_coins = profile_available_coins = ProgressHelper
				.getProfileCoinsAvailable(profileData);
		final Dialog dialog = new Dialog(this, R.style.BlackDialog);

		// Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
		dialog.requestWindowFeature(1);

		dialog.setContentView(R.layout.question_activity_resolve_dialog);

		CustomFontTextView dialogTitle = (CustomFontTextView) dialog
				.findViewById(R.id.resolve_subtitle);

		final int coins_to_resolve = COINS_TO_RESOLVE;

		// The dialog text shows the total the player can spend, profile coins plus purchased
		// coins, next to the price.
		String dialog_title_string = String.format(
				getResources().getString(R.string.question_iresolve_text),
				(profile_available_coins
						+ ProfileHelper.getCoinsPurchasedFromSharedPreferences()),
				coins_to_resolve);
		dialogTitle.setText(dialog_title_string);

		QuizEngineButton cancelButton = (QuizEngineButton) dialog
				.findViewById(R.id.resolve_cancel_button);

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		QuizEngineButton deleteButton = (QuizEngineButton) dialog
				.findViewById(R.id.resolve_accept_button);
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// checks if has enough coins to make the purchase
				if (!gastarCoins(coins_to_resolve)) {
					dialog.dismiss();
					ShowStoreWithConfirmDialog();
				} else {
					dialog.dismiss();

					// calculates the time used in answering
					question_finish_time = System.currentTimeMillis();
					question_elapsed_time = (float) (question_finish_time - question_start_time) / 1000;

					SoundEffects.getInstance().playSound(3,
							getApplicationContext());

					// A bought answer counts as correct with a fixed score of 5.
					question_score = 5;
					question_status = 0;
					int extraCoins = PREMIO_COINS_ACIERTO;

					// Fills the keyboard with the cleaned correct answer, which is stored in the
					// profile as the player's answer.
					logo_play_keyboard
							.setText(QuestionHelper
									.getCorrectAnswerCleaned(
											getApplicationContext(),
											correct_answer));

					showCorrect();

					logo_play_hints_button.setSolvedStatus(false);
					question_panel.setSolveable(false);
					logo_play_keyboard.setCleanable(false);

					// Counts the bought answer in the profile before the question update below.
					profileData = ProgressHelper
							.updateProfileIResolved(profileData);

					profileData = ProgressHelper.updateQuestion(profileData,
							level, questionId, false, question_elapsed_time,
							logo_play_keyboard.getText().toString(),
							question_score, question_status, extraCoins);

					// checkNewState runs the unlock and reward checks for this correct answer and
					// saves the profile.
					checkNewState();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Apply the bomb to the keyboard
	 * 
	 * @param gastar_dinero
	 *            : if true, the bomb is paid with coins and the store is shown
	 *            when there are not enough
	 */
	public void Bomb(boolean gastar_dinero) {
		// The bomb works on the cleaned correct answer, and its price is worked out from the same
		// text.
		String respuesta = QuestionHelper.getCorrectAnswerCleaned(
				getApplicationContext(), correct_answer);

		int costeBomba = logo_play_keyboard.getBombPrice(respuesta)
				* COINS_TO_BOMB;

		// With gastar_dinero false the condition is false, so nothing is charged and the bomb is
		// applied directly.
		if (gastar_dinero && !gastarCoins(costeBomba)) {
			ShowStoreWithConfirmDialog();
		} else {
			logo_play_keyboard
					.showPanel(QuizEngineKeyboard.PanelType.Keyboard_panel);
			logo_play_keyboard.setBomb(respuesta);

			// Only a bought bomb counts and is recorded: marking the question as bombed makes the
			// next opening apply the bomb again for free.
			if (gastar_dinero) {
				profileData = ProgressHelper.updateProfileBombsUsed(profileData);
				ProgressHelper.saveProfile(this, profileData);
				BombHelper.setQuestionBombed(questionId);
			}
			// The bomb button is then disabled so it cannot be bought twice.

			question_panel.setBombEnabled(false);
		}
	}

	/**
	 * Calls Bomb(true)
	 */
	@Override
	public void onBomb(View v) {
		// Closes the social-network panel, then buys a bomb with coins.
		ask_socialnetwork_panel.closePanel();
		Bomb(true);
	}

	/**** PROFILE COINS *****/

	/**
	 * Waste the coins and load the result in the animation
	 * 
	 * @param coins_to_waste
	 *            : number of coins to be used
	 * @return true if could pay with coins
	 */
	private boolean gastarCoins(int coins_to_waste) {
		// Profile coins are spent first and purchased coins cover the rest. With 10 profile coins,
		// 20 purchased coins and a cost of 15, the profile drops to 0 and 5 purchased coins are
		// used. With 0 profile coins all 15 come from the purchased coins.
		boolean coins_used = true;

		profile_available_coins = ProgressHelper
				.getProfileCoinsAvailable(profileData);
		int coins_Prefs = ProfileHelper
				.getCoinsPurchasedFromSharedPreferences();
		Log.i("gastarCoins", "coins_to_waste" + coins_to_waste
				+ "profile_available_coins" + profile_available_coins
				+ "coins_Prefs" + coins_Prefs);
		// Pays only when both stores together cover the cost; otherwise nothing is taken and false
		// is returned.
		if ((profile_available_coins + ProfileHelper
				.getCoinsPurchasedFromSharedPreferences()) >= coins_to_waste) {

			if (profile_available_coins < coins_to_waste) {
				// The profile covers part of the cost: all of its coins are taken and the rest
				// comes from the purchased coins.
				if (profile_available_coins > 0) {
					int left_coins = coins_to_waste - profile_available_coins;

					profileData = ProgressHelper
							.updateProfileCoinsAvailable(profileData,
									-profile_available_coins);
					ProgressHelper.saveProfile(getApplicationContext(),
							profileData);

					ProfileHelper.useCoinsPurchasedToSharedPreferences(left_coins);
					profile_available_coins = ProgressHelper
							.getProfileCoinsAvailable(profileData);
				} else {
					ProfileHelper.useCoinsPurchasedToSharedPreferences(coins_to_waste);
				}

			} else {

				// The profile covers the whole cost, so purchased coins stay as they are.
				if (profile_available_coins >= coins_to_waste) {
					profileData = ProgressHelper
							.updateProfileCoinsAvailable(profileData,
									-coins_to_waste);
					ProgressHelper.saveProfile(getApplicationContext(),
							profileData);

					profile_available_coins = ProgressHelper
							.getProfileCoinsAvailable(profileData);
				}

			}

			// Shows the new coin total after any payment.
			loadCoinsWithAnimation();

		} else {
			coins_used = false;
		}

		return coins_used;
	}

	/****************** ADS *********************************/

	/**
	 * Check the total hits from the profile dator to know if the logo have to
	 * be showed complete or not
	 * 
	 * @param profileData
	 *            : profile dictionary
	 * @return true if the profile has less than 15 hits or ads were removed
	 */
	public boolean showFullLogo(NSDictionary profileData) {
		// The complete image is allowed while the profile has fewer than 15 total hits, or at any
		// time once the remove-ads item is bought.
		if (ProgressHelper.getProfileTotalHits(profileData) < 15
				|| PurchaseHelper.isPurchasedRemoveAds())
			return true;
		else {
			return false;
		}
	}

	/**
	 * Loads the drawable named after the question with "_complete" added when full_logo is false,
	 * otherwise the plain drawable, and then flips the flag.
	 */
	public void toggleFullLogo() {
		if (full_logo == false) {
			if (logoBitmap != null) {
				logoBitmap = null;
			}
			imageId = getApplicationContext().getResources().getIdentifier(
					questionId.replace(" ", "_") + "_complete",
					"drawable",
					getPackageName());
			logoBitmapFull = new WeakReference<Bitmap>(
					BitmapFactory.decodeResource(getResources(), imageId));
			logo.setImageResource(imageId);
		} else {
			if (logoBitmapFull != null) {
				try {
					// Frees the complete bitmap before the plain one is loaded; any failure here
					// is ignored.
					logoBitmapFull.get().recycle();
					logoBitmapFull = null;
				} catch (Exception e) {
				}

			}
			imageId = getApplicationContext()
					.getResources()
					.getIdentifier(questionId.replace(" ", "_"),
							"drawable",
							getPackageName());
			logoBitmap = new WeakReference<Bitmap>(
					BitmapFactory.decodeResource(getResources(), imageId));
			logo.setImageResource(imageId);
		}

		// Flipped last so that the next call loads the other image.
		full_logo = !full_logo;
	}

	public void showFullLogoDialog() {

		// Offers the remove-ads purchase when the complete image cannot be shown; the accept
		// button starts that purchase.
		final Dialog errorDialog = new Dialog(this, R.style.BlackDialog);
		errorDialog.requestWindowFeature(1);
		errorDialog.setContentView(R.layout.full_logo_dialog);

		QuizEngineButton cancelErrorButton = (QuizEngineButton) errorDialog
				.findViewById(R.id.full_logo_cancel_button);
		cancelErrorButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});

		CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.full_logo_title);
		CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.full_logo_subtitle);

		errorTitle.setText(getString(R.string.question_get_pro_to_see_logo_title));
		errorSubTitle.setText(getString(R.string.question_get_pro_to_see_logo_text));

		errorDialog.show();

		QuizEngineButton acceptButton = (QuizEngineButton) errorDialog
				.findViewById(R.id.full_logo_accept_button);
		acceptButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				errorDialog.dismiss();

				// The product id comes from the catalog entry, and comprarItem starts the
				// purchase.
				String mSku = CatalogEntry.getInstance(getApplicationContext()).REMOVE_ADDS_PRODUCT;
				comprarItem(mSku);
			}
		});

		errorDialog.show();

	}

	public void showLogoNotCompleteDialog() {
		
		// Shown when the complete image is allowed but the question is not solved yet.
		final Dialog errorDialog = new Dialog(this, R.style.BlackDialog);
		errorDialog.requestWindowFeature(1);
		errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		
		Button cancelErrorButton = (Button) errorDialog.findViewById(R.id.error_profile_cancel_button);
		cancelErrorButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});
		
		String error_string;
		String error_title_string;
		
		CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_subtitle);
		CustomFontTextView errorTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_title);
		
		error_string = getResources().getString(R.string.question_show_logo_not_correct_text);
		errorSubTitle.setText(error_string);
		
		error_title_string = getResources().getString(R.string.question_show_logo_not_correct_title);
		errorTitle.setText(error_title_string);
		
		errorDialog.show();
	}

	/****************** FLURRY & ANALYTICS *************************/

	public void sendFlurryAnalyticsForQuestion() {

		// Every count is read from profileData, so the profile has to be updated before this runs,
		// as close does.
		question_elapsed_time = ProgressHelper.retrieveElapsedTime(profileData,
				level, questionId);
		question_attempts = ProgressHelper.retrieveAttempts(profileData, level,
				questionId);
		question_almosts = ProgressHelper.retrieveAlmosts(profileData, level,
				questionId);
		question_used_hints = ProgressHelper.retrieveUsedHints(profileData,
				level, questionId);
		String activeProfile = ProfileHelper
				.getActiveProfileFromSharedPreferences();

		// Joins every tried answer with commas, for example "cat,dog".
		String question_data = parseArrayListToString(user_trys);

		Log.d("question_data", question_data);

		String question_id = questionId;
		String almosts = String.valueOf(question_almosts);
		String attempts = String.valueOf(question_attempts);
		String used_hints = String.valueOf(question_used_hints);
		String score = String.valueOf(question_score);
		String elapsed_time = String.valueOf(question_elapsed_time);

		question_user_data.clear();

		question_user_data.put("question_ID", question_id);
		question_user_data.put("ACTIVE_PROFILE", activeProfile);
		question_user_data.put("question_USER_TRYS", question_data);
		question_user_data.put("question_ALMOSTS", almosts);
		question_user_data.put("question_ATTEMPTS", attempts);
		question_user_data.put("question_USED_HINTS", used_hints);
		question_user_data.put("question_SCORE", score);
		question_user_data.put("question_ELAPSED_TIME", elapsed_time);

		// 0: correct, 2: error, 1: almost, -1: only viewed
		if (question_status == 0) {
			// For a correct answer the last attempt is not wrong, so 5 attempts with 1 almost give
			// 5 - 1 - 1 = 3 wrong answers.
			question_user_data
					.put("question_WRONGS",
							String.valueOf(question_attempts - question_almosts
									- 1));
			FlurryAgent.logEvent("CORRECT", question_user_data);
		}
		if (question_status == 2) {
			// For other statuses every attempt that was not an almost counts as wrong: 4 attempts
			// with 1 almost give 3.
			question_user_data
					.put("question_WRONGS",
							String.valueOf(question_attempts - question_almosts));
			FlurryAgent.logEvent("INCORRECT", question_user_data);

		}
		if (question_status == 1) {
			question_user_data
					.put("question_WRONGS",
							String.valueOf(question_attempts - question_almosts));
			FlurryAgent.logEvent("ALMOST", question_user_data);

		}
		if (question_status == -1) {
			question_user_data
					.put("question_WRONGS",
							String.valueOf(question_attempts - question_almosts));
			FlurryAgent.logEvent("VIEWED", question_user_data);
		}

	}

	/******************** LEVELS & GAME FINISHED *****************************/

	public void checkNewState() {

		// Total hits are read once after the answer is stored, and the same value is passed to
		// each check below.
		int total_hits = ProgressHelper.getProfileTotalHits(profileData);

		// UPDATE PROFILE
		profileData = checkLevelUnlock(total_hits);
		// Runs after checkLevelUnlock, which may replace profileData with the profile that has the
		// new level unlocked.
		checkShowRemoveAdsAndBackupProfile();
		checkLevelComplete();
		checkGameFinished(total_hits);
		checkRewarHitKipp(total_hits);

		ProgressHelper.getProfileScore(profileData);

		// Saves every change made by the checks above in one write.
		ProgressHelper.saveProfile(getApplicationContext(), profileData);

		loadCoinsWithAnimation();
	}

	public void initHintViewsPanel() {
		// Rebuilds the hints panel from the hints stored for this question in the profile.
		String hintsStringArray[] = ProgressHelper.getQuestionHints(
				profileData, level, questionId, getApplicationContext());

		logo_play_keyboard.getHintPanel().setUsedHints(hintsStringArray);
	}

	public void initMultipleChoicePanel() {
		String hint = getMultipleChoiceHint();
		// Only a hint in the multiple-choice format fills the answers and switches the question
		// panel to the five-options style.
		if (QuizEngineMultipleChoicePanel.esPistaMCH(hint)) {

			logo_play_keyboard.getMChoicePanel().setAnswers(hint);
			question_panel
					.setStyle(QuizEngineQuestioPanel.QuestionPanelType.OPTIONS_5);
			question_panel.setHints(NUMERO_HINTS - question_used_hints);

		}
	}

	public void onMultipleChoiceOptionClick(View v) {
		QuizEngineButton sender = (QuizEngineButton) v;
		// The option text is lowercased before it goes into the keyboard and is checked.
		logo_play_keyboard.setText(sender.getText().toString().toLowerCase());
		CheckListener listener = new CheckListener();
		logo_play_keyboard
				.showPanel(QuizEngineKeyboard.PanelType.Keyboard_panel);
		// Runs the same path as the check button; the view argument is not used, so null is
		// passed.
		listener.onClick(null);
	}

	public void onMultipleChoiceClick(View v) {
		// Charges only when the panel exists and is hidden, so tapping again while it is shown
		// costs nothing.
		if (logo_play_keyboard.getMChoicePanel().isCreated()
				&& logo_play_keyboard.getMChoicePanel().getVisibility() != View.VISIBLE) {
			if (!gastarCoins(COINS_TO_MCH)) {
				ShowStoreWithConfirmDialog();
			} else {
				logo_play_keyboard
						.showPanel(QuizEngineKeyboard.PanelType.Multiplechoice_panel);
			}
		}
	}

	public String parseArrayListToString(ArrayList<String> input) {
		// Joins the entries with commas and drops the trailing comma: ["a","b"] gives "a,b", and
		// an empty list gives an empty string.
		String out = "";
		for (int i = 0; i < input.size(); ++i) {
			String element = input.get(i);
			out = out + element + ",";
		}
		if (out.length() > 0) {
			out = out.substring(0, out.length() - 1);
		}

		return out;
	}

	public NSDictionary checkLevelUnlock(int total_hits) {
		// Verifica si a desbloqueado un nuevo nivel
		NSDictionary newLevel;
		// A level unlocks only when the total hits equal its threshold exactly: with thresholds
		// {0, 20, 45} and 20 hits, level 2 is unlocked, saved to the backup profile and announced.
		for (int i = 0; i < level_number; ++i) {
			if (total_hits == hits_needed_to_unlock[i]) {

				newLevel = ProgressHelper.updateLevelUnlock(profileData, i + 1);
				ProgressHelper.saveBackupProfile(getApplicationContext(),
						newLevel);
				showNewLevelUnlocked(i + 1);

				return newLevel;
			}
		}
		// Returns the current profile unchanged when no threshold matches.
		return profileData;
	}

	public void checkLevelComplete() {
		// A level is complete once its hits equal its number of questions; finishing it in less
		// than the level's time limit counts as rushed.
		int level_total_questions = LevelsProviderHelper
				.getLevelQuestionNumber(getContentResolver(), level);
		int level_hits = ProgressHelper.getLevelHits(profileData, level);
		int elapsed_mins = ProgressHelper.getLevelMinutesElapsedTime(
				profileData, level);

		// The name of the string resource with the time limit is built from a pattern, the app
		// name in upper case and the level number.
		String nameOfResource = String.format(
				getString(R.string.TIME_TO_RUSH_PATTERN), getString(
						R.string.app_name).toUpperCase(), level);
		int timeToRush = 0;
		// If the resource is missing or not a number, timeToRush stays 0, so the rushed branch
		// would need fewer than 0 elapsed minutes.
		try {
			timeToRush = Integer.parseInt(getString(getResources()
					.getIdentifier(nameOfResource,
							"string",
							getPackageName())));

		} catch (Exception e) {
			
		}

		Log.i("elapsed_mins", "elapsed_mins:" + elapsed_mins + " timeToRush:"
				+ timeToRush + " nameOfResource" + nameOfResource);
		if (level_hits == level_total_questions) {
			if (elapsed_mins < timeToRush) {
				sendKiipMoment(String.format(
						getString(R.string.KP_AC_RUSH_LEVEL_LOGOS), level));
				GameCircleHelper.doGameCircleAction(this, null, GameCircleHelper.RUSH_LEVEL, level);
				showLevelComplete(level, true);
			} else {
				sendKiipMoment(String.format(
						getString(R.string.KP_AC_FINISH_LEVEL_LOGOS), level));
				GameCircleHelper.doGameCircleAction(this, null, GameCircleHelper.COMPLETE_LEVEL, level);
				showLevelComplete(level, false);
			}
		}

	}

	public void initHitsToUnlock() {
		// The array gets one entry per level in the game, read from the levels provider in order.
		level_number = LevelsProviderHelper
				.getGameLevelsNumber(getContentResolver());
		hits_needed_to_unlock = new int[level_number];
		for (int i = 0; i < level_number; i++) {
			hits_needed_to_unlock[i] = LevelsProviderHelper
					.getLevelHitsNeeded(getContentResolver(), i + 1);
		}
	}

	public void checkGameFinished(int total_hits) {
		int game_question_number = LevelsProviderHelper
				.getGameQuestionNumber(getContentResolver());
		// The game is finished when the total hits equal the number of questions in the whole
		// game.
		if (total_hits == game_question_number) {
			showGameFinishedAnimation();
			showGameComplete();
			sendKiipMoment(getString(R.string.KP_AC_FINISH_GAME_LOGOS));
		}
	}

	private void checkRewarHitKipp(int total_hits) {
		// Sends a moment when the total hits match the hit reward setting stored in the app's
		// strings.
		if (ProfileHelper.getXHitsReward(getString(R.string.KIIP_REWARDS_HIT),
				total_hits)) {
			sendKiipMoment(String.format(
					getString(R.string.KP_AC_HIT_X_LOGOS), total_hits));
		}
	}

	private void checkSpecialRewardsKiip() {

		// Two specific question ids send their own reward moments when they are solved.
		if (questionId.equals("anic")) {
			sendKiipMoment(getString(R.string.KP_AC_HIT_ANIC_LOGOS));
		} else if (questionId.equals("mivano")) {
			sendKiipMoment(getString(R.string.KP_AC_HIT_MIVANO_LOGOS));
		}
	}

	public void showGameFinishedAnimation() {
		LinearLayout container = (LinearLayout) findViewById(R.id.game_fineshed_animation_container);

		// Adds a new animation view to the container each time the game is finished.
		flakeView = new FlakeView(this);
		container.addView(flakeView);
		flakeView.startFlakeAnimation();

		SoundEffects.getInstance().playSound(5,
				getApplicationContext());
	}

	public void pauseGameFinishedAnimation() {
		// Does nothing if the finish animation never started.
		if (flakeView != null) {
			flakeView.finishAnimations();
		}
	}

	/**
	 * Reuses the profile error dialog layout to announce the unlocked level under its translated
	 * name.
	 */
	public void showNewLevelUnlocked(int level) {

		final Dialog errorDialog = new Dialog(this, R.style.BlackDialog);
		errorDialog.requestWindowFeature(1);
		errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Button cancelErrorButton = (Button) errorDialog
				.findViewById(R.id.error_profile_cancel_button);
		cancelErrorButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});

		String level_unlocked_title;
		String level_unlocked_subtitle;

		String level_name = LevelsProviderHelper.getLevelName(getContentResolver(),
				level);
		level_name = LanguageConversor.getLevelString(this, level, level_name);
		CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_subtitle);
		CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_title);

		level_unlocked_subtitle = String
				.format(getResources().getString(
						R.string.delegate_shared_level_unlock_text), level_name);
		errorSubTitle.setText(level_unlocked_subtitle);

		level_unlocked_title = getResources().getString(
				R.string.delegate_shared_level_unlock_title);
		errorTitle.setText(level_unlocked_title);

		errorDialog.show();
	}

	/**
	 * Uses the same dialog layout; the title and text depend on whether the level was rushed.
	 */
	public void showLevelComplete(int level, boolean rushed) {

		final Dialog errorDialog = new Dialog(this, R.style.BlackDialog);
		errorDialog.requestWindowFeature(1);
		errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);

		Button cancelErrorButton = (Button) errorDialog
				.findViewById(R.id.error_profile_cancel_button);
		cancelErrorButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});

		String level_unlocked_title;
		String level_unlocked_subtitle;

		String level_name = LevelsProviderHelper.getLevelName(getContentResolver(),
				level);
		level_name = LanguageConversor.getLevelString(this, level, level_name);
		CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_subtitle);
		CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_title);

		level_unlocked_title = getResources().getString(
				R.string.delegate_shared_level_finished_title);

		if (!rushed) {
			level_unlocked_subtitle = String.format(
					getResources().getString(
							R.string.delegate_shared_level_finished_text),
					level_name);
			level_unlocked_title = getResources().getString(
					R.string.delegate_shared_level_finished_title);
		} else {
			level_unlocked_subtitle = String.format(
					getResources().getString(
							R.string.delegate_shared_level_rushed_text),
					level_name);
			level_unlocked_title = getResources().getString(
					R.string.delegate_shared_level_rushed_title);
		}

		errorSubTitle.setText(level_unlocked_subtitle);
		errorTitle.setText(level_unlocked_title);

		errorDialog.show();
	}

	public void showGameComplete() {

		// Uses a different dialog style from the other dialogs and stops the finish animation when
		// it is dismissed.
		final Dialog errorDialog = new Dialog(this, R.style.Dialog);
		errorDialog.requestWindowFeature(1);
		errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Button cancelErrorButton = (Button) errorDialog
				.findViewById(R.id.error_profile_cancel_button);
		cancelErrorButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pauseGameFinishedAnimation();
				errorDialog.dismiss();
			}
		});

		String level_unlocked_title;
		String level_unlocked_subtitle;

		CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_subtitle);
		CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.error_profile_title);

		level_unlocked_subtitle = getResources().getString(
				R.string.base_controller_congratulations_text);
		errorSubTitle.setText(level_unlocked_subtitle);

		level_unlocked_title = getResources().getString(
				R.string.base_controller_congratulations_title);
		errorTitle.setText(level_unlocked_title);

		errorDialog.show();
	}

	public void checkShowRemoveAdsAndBackupProfile() {

		int total_hits = ProgressHelper.getProfileTotalHits(profileData);

		// The remove-ads dialog appears at every multiple of 15 total hits, for example at 15, 30
		// and 45, unless the item is already bought.
		if (total_hits % 15 == 0) {
			if (!PurchaseHelper.isPurchasedRemoveAds()) {
				showFullLogoDialog();
			}
		}

		// A backup of the profile is saved at every even number of total hits.
		if (total_hits % 2 == 0) {
			ProgressHelper.saveBackupProfile(getApplicationContext(),
					profileData);
		}

	}

	/******************* LISTENERS ************************/

	public void onLogoClick(View v) {
		SoundEffects.getInstance().playSound(1,
				getApplicationContext());

		// The complete image needs both an allowed profile and a solved question; if the profile
		// does not allow it, the purchase dialog is offered instead.
		if (showFullLogo(profileData)) {
			if(question_status == 0) {
				toggleFullLogo();
			} else {
				showLogoNotCompleteDialog();
			}
		} else {
			showFullLogoDialog();
		}
	}

	/******************* SOCIAL NETWORK ASK *****************************/

	@Override
	public void onAsk(View v) {

		Log.i("onAsk", "onAsk");
		// Toggles the social-network panel between visible and invisible.
		if (ask_socialnetwork_panel.getVisibility() == View.VISIBLE) {
			ask_socialnetwork_panel.setVisibility(View.INVISIBLE);
		} else {
			ask_socialnetwork_panel.setVisibility(View.VISIBLE);
		}
	}

	public void updateFBStat() {

		// Counts an ask through one social network in the profile and saves it at once.
		profileData = ProgressHelper.updateProfileAskFBUsed(profileData);
		ProgressHelper.saveProfile(this, profileData);

	}

	public void updateTWStat() {
		profileData = ProgressHelper.updateProfileAskTWUsed(profileData);
		ProgressHelper.saveProfile(this, profileData);

	}

	@Override
	public void onClosePlayCorrect(View v) {
		// The close button of the result panels saves and leaves like the back button.
		close();
	}

	public void onClosePlay(View v) {
		// Plays the tap sound, then saves and leaves.
		SoundEffects.getInstance().playSound(1,
				getApplicationContext());
		close();
	}

	@Override
	public void onDestroy() {
		// Releases the logo's drawables and the question panel's handlers before the activity is
		// destroyed.
		unbindDrawables(logo);
		question_panel.removeHanlders();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back button never leaves without saving: it always goes through close.
		close();
	}

	@Override
	public void hideHintsButton() {
		// Hides the hints toggle when the keyboard asks for it.
		logo_play_hints_button.setVisibility(Button.INVISIBLE);
	}

}
