/*
 * Runs the options screen: it binds the settings, social and info buttons from the layout, tints
 * them and shows the stored sound preferences, then answers each click with a dialog or an action.
 * Most handlers build a title-less Dialog from a layout, wire a close button that plays sound 1
 * through SoundEffects, and show it. The profile dialog opened by onProfileClick stores its list
 * view and buttons in fields, and the new, load and delete handlers plus initProfileListViewArrays
 * rely on those fields, so onProfileClick must run before them. Profile names and the active
 * profile are kept through ProfileHelper in shared preferences and per-profile progress through
 * ProgressHelper, and the list adapter is rebuilt from them after each change. Both back paths
 * start MainActivity and finish this activity.
 */
package com.mivano.quizengine.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amazon.ags.api.AmazonGamesClient;
import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.quizengine.BackgroundSound;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.OptionsQuizEngineSearchAdapter;
import com.mivano.quizengine.adapters.SearchLogo;
import com.mivano.quizengine.advertisement.AdvertisementActivity;
import com.mivano.quizengine.progress.Profile;
import com.mivano.quizengine.progress.ProfileArrayAdapter;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.provider.HintProviderHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.mivano.quizengine.provider.ProviderContract;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.utils.SoundHelper;
import com.mivano.quizengine.widget.AspectRatioImageView;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineAskFButton;
import com.mivano.quizengine.widget.QuizEngineAskTwButtonPoints;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.mivano.quizengine.widget.QuizEngineEditText;
import com.mivano.quizengine.widget.QuizEngineToggleButton;
import com.dd.plist.NSDictionary;
import com.facebook.android.Facebook;

public class OptionsActivity extends AdvertisementActivity {

    /**
     * Button tints given as ARGB; an alpha of 153 is 153/255 = 60% opacity, so buttons using these
     * colours stay partly see-through, while CREATE_NEW_PROFILE_BUTTON_COLOR uses 255 and is fully
     * opaque.
     */
    private int NORMAL_BUTTON_COLOR = Color.argb(153, 39, 175, 184);
    private int OPENFEINT_BUTTON_COLOR = Color.argb(153, 137, 0, 123);
    private int CREATE_NEW_PROFILE_BUTTON_COLOR = Color.argb(255, 223, 230, 250);
    private int DELETE_PROFILE_BUTTON_COLOR = Color.argb(153, 153, 0, 0);
    private int DIALOG_BUTTON_COLOR = Color.argb(153, 0, 0, 0);
    private int DIALOG_ACCEPT_BUTTON_COLOR = Color.argb(153, 0, 255, 0);

    String totalQuestions;
    private int CODE_TWITTER = 3;
    String[] profile_array;
    /**
     * Active profile's data, read once in onCreate; the stats dialog reads a fresh copy for itself
     * instead of using this field.
     */
    NSDictionary profileData;
    String[] profile_correct_answer;
    String infoText;
    String helpText;
    /**
     * Rebuilt by initProfileListViewArrays on every profile change, one entry per name stored in
     * shared preferences and in the same order; the list adapter is built over this array.
     */
    Profile[] profiles;
    int[] profile_active;
    String active_profile;
    /**
     * Replaced, not updated, by each initProfileListViewArrays call, so a notifyDataSetChanged
     * made after that call reaches the new adapter.
     */
    ProfileArrayAdapter profileArrayAdapter;
    /**
     * Kept as a field so the search box's TextWatcher filters the adapter of the most recently
     * opened search dialog.
     */
    OptionsQuizEngineSearchAdapter searchAdapter;

    private Facebook mFacebook;

    QuizEngineButton leaderBoardButton;
    QuizEngineButton achievementsButton;

    QuizEngineButton resetButton;
    QuizEngineButton aboutButton;
    QuizEngineButton statsButton;
    QuizEngineButton helpButton;

    QuizEngineToggleButton sfxButton;
    QuizEngineToggleButton backgroundMusicButton;
    QuizEngineButton comentButton;
    QuizEngineButton profileButton;

    /**
     * Set only when onProfileClick inflates the profile dialog; the new, load and delete handlers
     * and initProfileListViewArrays read it, so they require that dialog to have been opened
     * first.
     */
    ListView profileListView;
    QuizEngineButton newButton;
    QuizEngineButton loadButton;
    /**
     * Enabled or disabled by the profile list's item listener, depending on whether the checked
     * row is the "default" profile.
     */
    QuizEngineButton deleteButton;
    QuizEngineButton options_activity_search;

    QuizEngineAskFButton facebookButton;
    QuizEngineAskTwButtonPoints twitterButton;

    ImageView options_activity_back_button;

    CustomFontTextView infoTextView;
    CustomFontTextView helpTextView;

    AmazonGamesClient agsClient;

    RelativeLayout info;
    AspectRatioImageView background_photo;
    ImageView fondo_blanco;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// The enter transition is set before the layout, so the screen slides in from the left; onBack
	// and onBackPressed use the mirrored pair when leaving.
	overridePendingTransition(R.anim.transition_from_left_in, R.anim.transition_from_right_out);
	setContentView(R.layout.options_activity);
	// The layout is already in place by the time the superclass's onCreate runs.
	super.onCreate(savedInstanceState);
	profileData = ProgressHelper.getActiveProfileDict(getApplicationContext());
	initViews();
    }

    /**
     * Only passed on to the superclass, so configuration changes delivered here leave the current
     * views and any open dialogs as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up each button once, caches it in a field, tints it and prepares values that later
     * handlers reuse; it must run after setContentView, since each findViewById here searches the
     * activity's layout.
     */
    public void initViews() {
	options_activity_back_button = (ImageView) findViewById(R.id.options_activity_back_button);
	// The system click sound is turned off here and on the dialogs' close buttons, so only the
	// SoundEffects sound played by the handler is heard.
	options_activity_back_button.setSoundEffectsEnabled(false);
	facebookButton = (QuizEngineAskFButton) findViewById(R.id.options_activity_social_fb);
	// Both social buttons get this activity; the second also receives the texts shown while its
	// post is loading and after it succeeds.
	facebookButton.initPointsSharePoints(this);
	twitterButton = (QuizEngineAskTwButtonPoints) findViewById(R.id.options_activity_social_tw);
	twitterButton.init(this, getString(R.string.options_tweet_loading), getString(R.string.options_tweet_success));
	leaderBoardButton = (QuizEngineButton) findViewById(R.id.options_activity_social_ladder);
	achievementsButton = (QuizEngineButton) findViewById(R.id.options_activity_social_achievements);
	resetButton = (QuizEngineButton) findViewById(R.id.options_activity_info_reset);
	aboutButton = (QuizEngineButton) findViewById(R.id.options_activity_info_about);
	helpButton = (QuizEngineButton) findViewById(R.id.options_activity_info_help);
	statsButton = (QuizEngineButton) findViewById(R.id.options_activity_info_stats);
	sfxButton = (QuizEngineToggleButton) findViewById(R.id.options_activity_other_sfx);
	backgroundMusicButton = (QuizEngineToggleButton) findViewById(R.id.options_activity_other_background_music);
	comentButton = (QuizEngineButton) findViewById(R.id.options_activity_other_coment);
	profileButton = (QuizEngineButton) findViewById(R.id.options_activity_other_profile);
	options_activity_search = (QuizEngineButton) findViewById(R.id.options_activity_search);
	// The two game-service buttons share one tint; every other button uses the normal tint.
	leaderBoardButton.setColor(OPENFEINT_BUTTON_COLOR);
	achievementsButton.setColor(OPENFEINT_BUTTON_COLOR);
	resetButton.setColor(NORMAL_BUTTON_COLOR);
	aboutButton.setColor(NORMAL_BUTTON_COLOR);
	helpButton.setColor(NORMAL_BUTTON_COLOR);
	statsButton.setColor(NORMAL_BUTTON_COLOR);
	sfxButton.setColor(NORMAL_BUTTON_COLOR);
	backgroundMusicButton.setColor(NORMAL_BUTTON_COLOR);
	comentButton.setColor(NORMAL_BUTTON_COLOR);
	profileButton.setColor(NORMAL_BUTTON_COLOR);
	options_activity_search.setColor(NORMAL_BUTTON_COLOR);

	// Toggles start in the state saved by SoundHelper; onSFXClick and onBackgroundMusicClick write
	// it back after the user changes them.
	sfxButton.setChecked(SoundHelper.getSoundFxPreference());
	backgroundMusicButton.setChecked(SoundHelper.getBackgroundMusicPreference());

	// Built once here and reused by every opening of the about dialog; the version string fills
	// the about text's format placeholder.
	infoText = String.format(getResources().getString(R.string.about_info_text), getResources().getString(R.string.app_version));

	// Kept only so onDestroy can hand them to unbindDrawables.
	background_photo = (AspectRatioImageView) findViewById(R.id.background_photo);
	fondo_blanco = (ImageView) findViewById(R.id.fondo_blanco);

    }

    @Override
    public void onBackPressed() {
	// MainActivity is started explicitly and this activity finished, so back lands on the main
	// screen whatever the back stack holds.
	Intent i = new Intent(getApplicationContext(), MainActivity.class);
	startActivity(i);
	finish();
	// Called after finish so the exit uses the right-in and left-out pair, the mirror of the one
	// set in onCreate.
	overridePendingTransition(R.anim.transition_from_right_in, R.anim.transition_from_left_out);
    }

    /**
     * Same steps as onBackPressed plus sound 1, played here because the view's own click sound was
     * disabled in initViews.
     */
    public void onBack(View v) {
	Intent i = new Intent(getApplicationContext(), MainActivity.class);
	startActivity(i);
	SoundEffects.getInstance().playSound(1, getApplicationContext());
	finish();
	overridePendingTransition(R.anim.transition_from_right_in, R.anim.transition_from_left_out);
    }

    /**
     * Shows the about text prepared in initViews in a title-less dialog; each click builds a new
     * Dialog, and nothing is kept between openings.
     */
    public void onAboutClick(View v) {

	final Dialog aboutDialog = new Dialog(this, R.style.Dialog);
	// The title feature must be requested before setContentView, since Android rejects feature
	// requests once content has been added; every dialog in this class follows this order.
	aboutDialog.requestWindowFeature(aboutDialog.getWindow().FEATURE_NO_TITLE);
	aboutDialog.setContentView(R.layout.options_activity_info_panel);
	CustomFontTextView about_info_text = (CustomFontTextView) aboutDialog.findViewById(R.id.about_info_text);
	about_info_text.setText(infoText);
	ImageView cancelStoreButton = (ImageView) aboutDialog.findViewById(R.id.info_close);
	cancelStoreButton.setSoundEffectsEnabled(false);
	cancelStoreButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		aboutDialog.dismiss();
		SoundEffects.getInstance().playSound(1, OptionsActivity.this);
	    }
	});
	aboutDialog.show();
    }

    /**
     * Reads a fresh copy of the active profile on each opening, so the figures include progress
     * made since onCreate, and fills one text view per statistic.
     */
    public void onStatsClick(View v) {
	final Dialog statsDialog = new Dialog(this, R.style.Dialog);
	statsDialog.requestWindowFeature(statsDialog.getWindow().FEATURE_NO_TITLE);
	statsDialog.setContentView(R.layout.options_activity_estadisticas);
	ImageView cancelStoreButton = (ImageView) statsDialog.findViewById(R.id.info_close);
	cancelStoreButton.setSoundEffectsEnabled(false);

	CustomFontTextView totalQuestionsTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_total_questions_textview);
	CustomFontTextView totalAttemptsTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_total_attempts_text);
	CustomFontTextView correctTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_correct_text);
	CustomFontTextView almostsTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_almost_text);
	CustomFontTextView wrongTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_incorrect_text);
	CustomFontTextView perfectsTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_perfect_number);
	CustomFontTextView hintsNeededTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_hints_needed);
	CustomFontTextView bombsUsedTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_boms_needed);
	CustomFontTextView twHelpTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_tw_help);
	CustomFontTextView fbHelpdTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_fb_help);
	CustomFontTextView autoresolveTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_autoresolve);
	CustomFontTextView scoreTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_score_text);
	CustomFontTextView gamePlayTextView = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_gameplay_text);

	NSDictionary activeProfile = ProgressHelper.getActiveProfileDict(this);
	// The total question count comes from the levels content provider, not from the profile.
	String totalQuestions = String.valueOf(LevelsProviderHelper.getGameQuestionNumber(getContentResolver()));
	String score = String.valueOf(ProgressHelper.getProfileScore(activeProfile));

	// Index mapping used below: 0 attempts, 1 correct, 2 incorrect, 3 almosts, 4 hints, 5 bombs, 6
	// and 7 the two social helps, 8 auto-resolves, 9 perfects; the array must hold at least ten
	// entries or an ArrayIndexOutOfBoundsException is thrown.
	int[] activeProfileStats = ProgressHelper.getActiveProfileStats(activeProfile, this);

	String attempts = String.valueOf(activeProfileStats[0]);
	String correct = String.valueOf(activeProfileStats[1]);
	String incorrect = String.valueOf(activeProfileStats[2]);
	String almosts = String.valueOf(activeProfileStats[3]);

	String perfects = String.valueOf(activeProfileStats[9]);
	String hintsNeeded = String.valueOf(activeProfileStats[4]);
	String bombsUsed = String.valueOf(activeProfileStats[5]);
	String twHelp = String.valueOf(activeProfileStats[6]);
	String fbHelpd = String.valueOf(activeProfileStats[7]);
	String autoResolve = String.valueOf(activeProfileStats[8]);

	String used_hints = String.valueOf(activeProfileStats[4]);

	// Four values that parseGamePlay reads in order as days, hours, minutes and seconds.
	int[] gamePlay = ProgressHelper.getProfileGameplayTime(activeProfile);

	totalQuestionsTextView.setText(totalQuestions);
	totalAttemptsTextView.setText(attempts);

	correctTextView.setText(correct);
	almostsTextView.setText(almosts);
	wrongTextView.setText(incorrect);

	scoreTextView.setText(score);
	perfectsTextView.setText(perfects);

	hintsNeededTextView.setText(hintsNeeded);
	bombsUsedTextView.setText(bombsUsed);
	twHelpTextView.setText(twHelp);
	fbHelpdTextView.setText(fbHelpd);
	autoresolveTextView.setText(autoResolve);
	hintsNeededTextView.setText(used_hints);
	gamePlayTextView.setText(parseGamePlay(gamePlay));

	CustomFontTextView view = (CustomFontTextView) statsDialog.findViewById(R.id.options_activity_stats_perfect_number);

	cancelStoreButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		statsDialog.dismiss();
		SoundEffects.getInstance().playSound(1, OptionsActivity.this);
	    }
	});
	statsDialog.show();
    }

    /**
     * Only shows the tutorial layout; the dialog holds no state beyond its close button.
     */
    public void onHelpClick(View v) {
	final Dialog tutorialDialog = new Dialog(this, R.style.Dialog);
	tutorialDialog.requestWindowFeature(tutorialDialog.getWindow().FEATURE_NO_TITLE);
	tutorialDialog.setContentView(R.layout.options_activity_tutorial);
	ImageView cancelStoreButton = (ImageView) tutorialDialog.findViewById(R.id.info_close);
	cancelStoreButton.setSoundEffectsEnabled(false);
	cancelStoreButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		tutorialDialog.dismiss();
		SoundEffects.getInstance().playSound(1, getApplicationContext());
	    }
	});
	tutorialDialog.show();
    }

    /**
     * The comment button opens the same dialog that ShowRateDialog builds.
     */
    public void onCommentClick(View v) {
	ShowRateDialog();

    }

    /**
     * Inflates the profile manager and stores its list view and three buttons in fields, which
     * lets the new, load and delete handlers reach the checked row; the list is filled only after
     * the listeners are attached, just before the dialog is shown.
     */
    public void onProfileClick(View v) {
	final Dialog profileDialog = new Dialog(this, R.style.Dialog);
	profileDialog.requestWindowFeature(profileDialog.getWindow().FEATURE_NO_TITLE);
	profileDialog.setContentView(R.layout.options_activity_profiles);
	profileListView = (ListView) profileDialog.findViewById(R.id.options_activity_profile_listview);
	newButton = (QuizEngineButton) profileDialog.findViewById(R.id.options_activity_profile_new_button);
	loadButton = (QuizEngineButton) profileDialog.findViewById(R.id.options_activity_profile_load_button);
	deleteButton = (QuizEngineButton) profileDialog.findViewById(R.id.options_activity_profile_delete_button);
	// New and load share the opaque tint; delete gets the red one.
	newButton.setColor(CREATE_NEW_PROFILE_BUTTON_COLOR);
	loadButton.setColor(CREATE_NEW_PROFILE_BUTTON_COLOR);
	deleteButton.setColor(DELETE_PROFILE_BUTTON_COLOR);
	ImageView cancelStoreButton = (ImageView) profileDialog.findViewById(R.id.info_close);
	
	cancelStoreButton.setSoundEffectsEnabled(false);
 	cancelStoreButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		profileDialog.dismiss();
		SoundEffects.getInstance().playSound(1, getApplicationContext());
	    }
	});
 	// The new, delete and load buttons are looked up again as locals to attach listeners; they
 	// resolve to the same views as the fields set above.
 	QuizEngineButton newProfile = (QuizEngineButton) profileDialog.findViewById(R.id.options_activity_profile_new_button);
 	newProfile.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	onNewProfileClick();
	    }
	});
 	
 	QuizEngineButton deleteProfile = (QuizEngineButton) profileDialog.findViewById(R.id.options_activity_profile_delete_button);
 	deleteProfile.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	onDeleteProfileClick();
	    }
	});
 	
 	QuizEngineButton loadProfile = (QuizEngineButton) profileDialog.findViewById(R.id.options_activity_profile_load_button);
 	loadProfile.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	onLoadProfileClick();
	    }
	});
	// Must run after profileListView is assigned above, because it sets that view's adapter.
	initProfileListViewArrays();
	profileDialog.show();
    }

    /**
     * Asks for a name and checks it in this order: an existing name, an empty name, then more than
     * 20 characters; each failure closes the input dialog and opens an error dialog in its place.
     */
    public void onNewProfileClick() {
	final Dialog dialog = new Dialog(this, R.style.BlackDialog);
	dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.options_activity_new_profile_dialog);
	final QuizEngineEditText profileNameEditText = (QuizEngineEditText) dialog.findViewById(R.id.new_profile_edittext);
	profileNameEditText.setHint(getResources().getString(R.string.alert_placeholder_new_profile));
	QuizEngineButton cancelButton = (QuizEngineButton) dialog.findViewById(R.id.new_profile_cancel_button);
	cancelButton.setSoundEffectsEnabled(false);
	cancelButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	QuizEngineButton createButton = (QuizEngineButton) dialog.findViewById(R.id.new_profile_create_button);
	createButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// Names are compared through ProfileHelper; a match shows the exists error with the typed
		// name inserted into its text and stops there.
		if (ProfileHelper.isProfileAlreadyCreated(profileNameEditText.getText().toString())) {
		    dialog.dismiss();
		    final Dialog errorDialog = new Dialog(v.getContext(), R.style.BlackDialog);
		    errorDialog.requestWindowFeature(errorDialog.getWindow().FEATURE_NO_TITLE);
		    errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		    QuizEngineButton cancelErrorButton = (QuizEngineButton) errorDialog.findViewById(R.id.error_profile_cancel_button);
		    cancelErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    errorDialog.dismiss();
			}
		    });
		    CustomFontTextView errorTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_title);
		    CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_subtitle);

		    errorTitle.setText(getString(R.string.about_not_valid_file_exists_title));

		    errorSubTitle.setText(String.format(getString(R.string.about_not_valid_file_exists_text), profileNameEditText.getText().toString()));
		    errorDialog.show();
		    // An existing profile must not be recreated (that would wipe its progress)
		    return;
		}

		// No return here: an empty name also reaches the length test below, where length 0 is not
		// over 20, so the else branch runs, and its non-empty check is what keeps an empty name
		// from being created.
		if (profileNameEditText.getText().toString().equals("")) {
		    dialog.dismiss();
		    final Dialog errorDialog = new Dialog(v.getContext(), R.style.BlackDialog);
		    errorDialog.requestWindowFeature(errorDialog.getWindow().FEATURE_NO_TITLE);
		    errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		    Button cancelErrorButton = (Button) errorDialog.findViewById(R.id.error_profile_cancel_button);
		    cancelErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    errorDialog.dismiss();
			}
		    });
		    CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_subtitle);
		    CustomFontTextView errorTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_title);

		    String error_string = getResources().getString(R.string.about_not_valid_empty_string_text);
		    errorSubTitle.setText(error_string);
		    String error_title_string = getResources().getString(R.string.about_not_valid_empty_string_title);
		    errorTitle.setText(error_title_string);
		    errorDialog.show();
		}
		// Worked case: a 21-character name fails here and nothing is created; a 20-character name
		// passes on to the else branch.
		if (profileNameEditText.getText().toString().length() > 20) {
		    dialog.dismiss();
		    final Dialog errorDialog = new Dialog(v.getContext(), R.style.Dialog);
		    errorDialog.requestWindowFeature(errorDialog.getWindow().FEATURE_NO_TITLE);
		    errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		    // Only this error dialog uses the Dialog style and the DialogAnimation window
		    // animation; the other error dialogs use BlackDialog.
		    errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		    Button cancelErrorButton = (Button) errorDialog.findViewById(R.id.error_profile_cancel_button);
		    cancelErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    errorDialog.dismiss();
			}
		    });

		    CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_subtitle);
		    CustomFontTextView errorTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_title);
		    String error_string = getResources().getString(R.string.about_not_valid_too_long_string_text);
		    errorSubTitle.setText(error_string);
		    String error_title_string = getResources().getString(R.string.about_not_valid_too_long_string_title);
		    errorTitle.setText(error_title_string);
		    errorDialog.show();
		} else {
		    if (!profileNameEditText.getText().toString().equals("")) {
			String profileName = profileNameEditText.getText().toString();
			// The new profile is created and then made active at once, so the rebuilt list marks
			// its row as active.
			ProgressHelper.createProfile(v.getContext(), profileName, false);
			ProfileHelper.setActiveProfileToSharedPreferences(profileName);
			dialog.dismiss();
			// Rebuilding creates a new adapter; notifyDataSetChanged and invalidate then act on
			// that new one.
			initProfileListViewArrays();
			profileArrayAdapter.notifyDataSetChanged();
			profileListView.invalidate();
		    }
		}

	    }
	});
	dialog.show();
    }

    /**
     * Loads the checked row's profile by making it the active one in shared preferences; it reads
     * profileListView's checked position, so the profile dialog must already be open.
     */
    public void onLoadProfileClick() {

	// A row that is already active is not loaded again; the error text names that profile.
	if (ProfileHelper.isProfileActive(((Profile) profileListView.getItemAtPosition(profileListView.getCheckedItemPosition())).profileName)) {

	    final Dialog errorDialog = new Dialog(this, R.style.BlackDialog);
	    errorDialog.requestWindowFeature(errorDialog.getWindow().FEATURE_NO_TITLE);
	    errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
	    QuizEngineButton cancelErrorButton = (QuizEngineButton) errorDialog.findViewById(R.id.error_profile_cancel_button);
	    cancelErrorButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    errorDialog.dismiss();
		}
	    });
	    CustomFontTextView errorTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_title);
	    CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_subtitle);
	    errorTitle.setText(getString(R.string.about_try_load_active_profile_title));

	    errorSubTitle.setText(String.format(getString(R.string.about_try_load_active_profile_text),
		    ((Profile) profileListView.getItemAtPosition(profileListView.getCheckedItemPosition())).profileName));
	    errorDialog.show();

	} else {
	    // Only the active name in preferences changes here; the list is rebuilt so the active
	    // marker moves to the chosen row.
	    ProfileHelper.setActiveProfileToSharedPreferences(((Profile) profileListView.getItemAtPosition(profileListView.getCheckedItemPosition())).profileName);
	    initProfileListViewArrays();
	    profileArrayAdapter.notifyDataSetChanged();
	}
    }

    /**
     * Asks for confirmation before deleting the checked profile; the active-profile test runs only
     * once the user accepts.
     */
    public void onDeleteProfileClick() {
	final Dialog dialog = new Dialog(this, R.style.BlackDialog);
	dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.options_activity_delete_profile_dialog);
	QuizEngineButton cancelButton = (QuizEngineButton) dialog.findViewById(R.id.delete_profile_cancel_button);
	cancelButton.setSoundEffectsEnabled(false);
	cancelButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	QuizEngineButton deleteButton = (QuizEngineButton) dialog.findViewById(R.id.delete_profile_accept_button);
	deleteButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// Si es el activo no se puede borrar
		if (ProfileHelper.isProfileActive(((Profile) profileListView.getItemAtPosition(profileListView.getCheckedItemPosition())).profileName)) {
		    // Closing the confirmation first leaves only the error dialog on screen.
		    dialog.dismiss();
		    final Dialog errorDialog = new Dialog(v.getContext(), R.style.BlackDialog);
		    errorDialog.requestWindowFeature(errorDialog.getWindow().FEATURE_NO_TITLE);
		    errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
		    errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		    Button cancelErrorButton = (Button) errorDialog.findViewById(R.id.error_profile_cancel_button);
		    cancelErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    errorDialog.dismiss();
			}
		    });
		    CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_subtitle);
		    CustomFontTextView errorTitle = (CustomFontTextView) errorDialog.findViewById(R.id.error_profile_title);
		    String error_string = getResources().getString(R.string.about_deleting_active_profile_text);
		    errorSubTitle.setText(error_string);
		    String error_title_string = getResources().getString(R.string.about_deleting_active_profile_title);
		    errorTitle.setText(error_title_string);
		    errorDialog.show();
		} else { // Si es desactivado se puede borrar
		    // Progress data is deleted before the name is removed from shared preferences; both
		    // calls take the checked row, so the list must not be rebuilt until both have run.
		    ProgressHelper.deleteProfile(v.getContext(), ((Profile) profileListView.getItemAtPosition(profileListView.getCheckedItemPosition())).profileName);
		    ProfileHelper.deleteProfileToSharedPreferences(((Profile) profileListView.getItemAtPosition(profileListView.getCheckedItemPosition())).profileName);
		    dialog.dismiss();
		    // The rebuilt list no longer contains the removed name.
		    initProfileListViewArrays();
		    profileArrayAdapter.notifyDataSetChanged();
		    profileListView.invalidate();
		}
	    }
	});
	dialog.show();
    }

    /**
     * Opens a searchable list of logos: the data is all hints passed through
     * ProgressHelper.getProfileCompletedLogos, and the adapter filters it as the user types.
     */
    public void onSearchClick(View v) {
	final Dialog searchDialog = new Dialog(this, R.style.Dialog);
	searchDialog.requestWindowFeature(searchDialog.getWindow().FEATURE_NO_TITLE);
	searchDialog.setContentView(R.layout.options_activity_search);
	ImageView cancelButton = (ImageView) searchDialog.findViewById(R.id.search_close);
	cancelButton.setSoundEffectsEnabled(false);
	cancelButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		searchDialog.dismiss();
		SoundEffects.getInstance().playSound(1, getApplicationContext());
	    }
	});
	Cursor questionCursor = getContentResolver().query(ProviderContract.Question.getQuestionUri(), null, null, null, null);
	questionCursor.getCount();
	questionCursor.close();
	ListView lv = (ListView) searchDialog.findViewById(R.id.options_activity_search_listview);

	SearchLogo[] data = ProgressHelper.getProfileCompletedLogos(HintProviderHelper.getAllHints(getContentResolver()));
	// A new adapter is made on each opening and stored in the field the TextWatcher below reads.
	searchAdapter = new OptionsQuizEngineSearchAdapter(this, data);
	lv.setAdapter(searchAdapter);

	EditText inputSearch = (EditText) searchDialog.findViewById(R.id.options_activity_search_input);
	// Cada vez que escribis una letra en el edittext se realiza el filtro
	inputSearch.addTextChangedListener(new TextWatcher() {

	    // The whole current text is passed to the filter each time, not only the changed part.
	    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		// Abstract Method of TextWatcher Interface.
		searchAdapter.getFilter().filter(cs);
	    }

	    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Abstract Method of TextWatcher Interface.
	    }

	    public void afterTextChanged(Editable arg0) {
		// Abstract Method of TextWatcher Interface.
	    }
	});
	searchDialog.show();
    }

    /**
     * Runs after the toggle has flipped, so the stored value is the new state.
     */
    public void onSFXClick(View v) {
	SoundHelper.setSoundFxPreference(sfxButton.isChecked());
    }

    /**
     * The toggle has already flipped when this runs: unchecked stops and clears the shared
     * background sound in QuizEngineApplication, checked starts a new BackgroundSound; the
     * preference is saved afterwards in both cases.
     */
    public void onBackgroundMusicClick(View v) {
	if (!backgroundMusicButton.isChecked()) {
	    // The null check covers music that was never started or was already stopped.
	    if (QuizEngineApplication.backSound != null) {
		QuizEngineApplication.backSound.stop();
		// Set to null so the null check above holds on the next unchecked click.
		QuizEngineApplication.backSound = null;
	    }

	} else {

	    // A new BackgroundSound is made on each checked click, playing R.raw.menu with the
	    // application context.
	    QuizEngineApplication.backSound = new BackgroundSound(getApplicationContext(), R.raw.menu);
	    QuizEngineApplication.backSound.execute();
	}
	SoundHelper.setBackgroundMusicPreference(backgroundMusicButton.isChecked());
    }

    public void onTwitterClick(View v) {
    }

    /**
     * Confirms, then resets the active profile by calling createProfile with its current name; the
     * active-profile setting in shared preferences stays the same.
     */
    public void onResetProfileClick(View v) {
	final Dialog dialog = new Dialog(this, R.style.BlackDialog);
	dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.options_activity_reset_profile_dialog);
	QuizEngineButton cancelButton = (QuizEngineButton) dialog.findViewById(R.id.reset_profile_cancel_button);
	cancelButton.setColor(DIALOG_BUTTON_COLOR);
	cancelButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	QuizEngineButton resetButton = (QuizEngineButton) dialog.findViewById(R.id.reset_profile_accept_button);
	resetButton.setColor(DIALOG_ACCEPT_BUTTON_COLOR);
	resetButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Borramos el profile_data
		String profile = ProfileHelper.getActiveProfileFromSharedPreferences();
		ProgressHelper.createProfile(getApplicationContext(), profile, false);
		dialog.dismiss();
	    }
	});
	dialog.show();
    }

    /**
     * Rebuilds the profile list from shared preferences: one Profile per stored name, with its
     * active flag and its total correct answers, then a new adapter that also receives the game's
     * question total.
     */
    public void initProfileListViewArrays() {
	profile_array = ProfileHelper.getProfileArrayFromSharedPreferences();
	active_profile = ProfileHelper.getActiveProfileFromSharedPreferences();
	// Stays 0 when no stored name equals the active one, so the first row is then the fallback row
	// to check.
	int indexchecked = 0;
	// Sized to the name list, so an empty list gives an empty adapter and indexchecked stays 0.
	profiles = new Profile[profile_array.length];
	for (int i = 0; i < profile_array.length; i++) {

	    Profile profile_item = new Profile();
	    // Worked case: names {"default", "p2"} with "p2" active give active flags 0 and 1 and
	    // indexchecked 1.
	    if (profile_array[i].equals(active_profile)) { // SI es el activo,
							   // pongo active a 1
		indexchecked = i;
		profile_item.active = 1;
	    } else { // Si no es el activo, pongo active a 0
		profile_item.active = 0;
	    }
	    // The hit count is looked up by each profile's name, not only for the active profile.
	    String correctAnswers = String.valueOf(ProgressHelper.getProfileTotalHits(this, profile_array[i]));
	    profile_item.correctAnswers = correctAnswers;

	    profile_item.profileName = profile_array[i];

	    profiles[i] = profile_item;

	}

	String totalQuestions = String.valueOf(LevelsProviderHelper.getGameQuestionNumber(getContentResolver()));
	profileArrayAdapter = new ProfileArrayAdapter(this, R.layout.options_activity_profile_list_item, profiles, totalQuestions);
	profileListView.setAdapter(profileArrayAdapter);

	// Checks the active profile's row only when no row is checked, which getCheckedItemPosition
	// reports as -1.
	if (profileListView.getCheckedItemPosition() == -1) {
	    profileListView.setItemChecked(indexchecked, true);
	}
	profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The row named "default" cannot be deleted: its delete button is disabled and greyed with
		// the unselected answers colour, and any other row enables it again. The listener reads
		// the checked position, not the clicked one.
		if (((Profile) (profileListView.getItemAtPosition((profileListView.getCheckedItemPosition())))).profileName.equals("default")) {
		    deleteButton.setClickable(false);
		    deleteButton.setEnabled(false);
		    deleteButton.setTextColor(getResources().getColor(R.color.profile_list_item_answers_textcolor_unselected));
		} else {
		    deleteButton.setClickable(true);
		    deleteButton.setEnabled(true);
		    deleteButton.setTextColor(getResources().getColor(R.color.profile_list_item_profile_textcolor_unselected));
		}
	    }
	});
    }

    /**
     * Chooses a format by the largest non-zero unit; the tests run in order, and later ones
     * overwrite the result of earlier ones.
     */
    public String parseGamePlay(int[] gamePlayTime) {
	String gamePlayString = null;
	// Seconds-only format, used only when days, hours and minutes are all 0 and seconds are not,
	// e.g. {0,0,0,42} gives the seconds text with 42.
	if (gamePlayTime[0] == 0 && gamePlayTime[1] == 0 && gamePlayTime[2] == 0 && gamePlayTime[3] != 0) {
	    gamePlayString = String.format(getResources().getString(R.string.utils_seconds), gamePlayTime[3]);
	}
	// Worked case: {0,0,5,12} passes this test and formats 5 minutes and 12 seconds.
	if (gamePlayTime[0] == 0 && gamePlayTime[1] == 0 && gamePlayTime[2] != 0) {
	    gamePlayString = String.format(getResources().getString(R.string.utils_minutes), gamePlayTime[2], gamePlayTime[3]);
	}
	// The hours format receives hours, minutes and seconds.
	if (gamePlayTime[0] == 0 && gamePlayTime[1] != 0) {
	    gamePlayString = String.format(getResources().getString(R.string.utils_hours), gamePlayTime[1], gamePlayTime[2], gamePlayTime[3]);
	}
	if (gamePlayTime[0] != 0) {
	    gamePlayString = String.format(getResources().getString(R.string.utils_days), gamePlayTime[0], gamePlayTime[1], gamePlayTime[2], gamePlayTime[3]);
	} else if (gamePlayString == null) {
	    gamePlayString = String.format(getResources().getString(R.string.utils_days), gamePlayTime[0], gamePlayTime[1], gamePlayTime[2], gamePlayTime[3]);
	}
	return gamePlayString;
    }

    /**
     * Offers three choices in one dialog: cancel, e-mail the contact address, or open the app's
     * store page.
     */
    public void ShowRateDialog() {
	final Dialog rateDialog = new Dialog(this, R.style.BlackDialog);
	rateDialog.requestWindowFeature(rateDialog.getWindow().FEATURE_NO_TITLE);
	rateDialog.setContentView(R.layout.rate_dialog);
	QuizEngineButton cancelStoreButton = (QuizEngineButton) rateDialog.findViewById(R.id.rate_cancel);
	cancelStoreButton.setColor(DIALOG_BUTTON_COLOR);
	cancelStoreButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		rateDialog.dismiss();
	    }
	});
	QuizEngineButton emailButton = (QuizEngineButton) rateDialog.findViewById(R.id.rate_email);
	emailButton.setColor(DIALOG_BUTTON_COLOR);
	emailButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// ACTION_SEND with text/plain lets the user pick any app that sends text; the address and
		// subject come from string resources.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.contact_email) });
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.base_controller_mail_subject));
		startActivity(intent);
		rateDialog.dismiss();
	    }
	});
	QuizEngineButton feedbackButton = (QuizEngineButton) rateDialog.findViewById(R.id.rate_feedback);
	feedbackButton.setColor(DIALOG_BUTTON_COLOR);
	feedbackButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// The store link is built from getPackageName, so it points to this app's own listing;
		// esAmazon chooses between a web store address and a market URI.
		if (QuizEngineApplication.getInstance().esAmazon()) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName())));
		} else {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

		}
		rateDialog.dismiss();
	    }
	});
	rateDialog.show();
    }

    /**
     * Both game-service buttons delegate to GameCircleHelper with this activity and a show
     * constant; the two null arguments are passed as they are.
     */
    public void onAchievementsClick(View v) {
	GameCircleHelper.doGameCircleAction(this,null, GameCircleHelper.SHOWACHIEVEMENT, null);
    }

    public void onLeaderBoardClick(View v) {
	Log.i("onLeaderBoardClick", "onLeaderBoardClick");
	GameCircleHelper.doGameCircleAction(this,null, GameCircleHelper.SHOWLEADERBOARD, null);
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    protected void onDestroy() {
	// The two background image views are handed to unbindDrawables before super.onDestroy tears
	// the activity down.
	unbindDrawables(fondo_blanco);
	    unbindDrawables(background_photo);
	    // Call the super onDestroy method.
	    super.onDestroy();
    }

}
