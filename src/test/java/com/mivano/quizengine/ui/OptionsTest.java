/*
 * Robolectric tests for the options screen: the sound and music toggles, progress reset, profiles,
 * the stats, about, help and rate dialogs, the play-time format and the search of solved logos.
 * Each test starts from a fresh device. The solve helper writes progress straight into the active
 * profile instead of playing, and the screens are then reached by tapping and following the
 * started activity. The dialog helpers always act on ShadowDialog.getLatestDialog, so every step
 * that opens a dialog has to close it or be followed by the dialog the next step expects.
 */
package com.mivano.quizengine.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.mivano.quizengine.BackgroundSound;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.ProgressHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
    }

    /**
     * Launches the game, taps the options button on the main screen and returns the options screen
     * that the tap started.
     */
    private static OptionsActivity openOptions() {
        return openOptions(GameTestSupport.launch());
    }

    /**
     * Lets a test change the profile on the main screen first and then open options from it.
     */
    private static OptionsActivity openOptions(MainActivity main) {
        main.findViewById(R.id.main_activity_options_button).performClick();
        return (OptionsActivity) GameTestSupport.follow(main);
    }

    /**
     * Treats music as stopped when either the shared BackgroundSound or its player is null, which
     * is what happens once the player has been released.
     */
    private static boolean musicPlaying() {
        BackgroundSound music = QuizEngineApplication.backSound;
        return music != null && music.player != null && music.player.isPlaying();
    }

    // ---- sound effects and music ----

    @Test
    public void soundAndMusicTogglesAreSavedAndMusicStopsAndStartsAtOnce() {
        OptionsActivity options = openOptions();
        // Gives the menu music 200 ms to start before it is checked.
        GameTestSupport.idle(200);
        assertTrue("the menu music plays", musicPlaying());
        // Keeps the instance that was playing, so the test can check that this instance's player
        // is set to null.
        BackgroundSound menuMusic = QuizEngineApplication.backSound;

        options.findViewById(R.id.options_activity_other_sfx).performClick();
        assertFalse(prefs(options).getBoolean("sound_fx", true));

        options.findViewById(R.id.options_activity_other_background_music).performClick();
        assertFalse(prefs(options).getBoolean("sound_background", true));
        // Turning music off releases the player in the same tap, with no idle in between.
        assertNull("music stops and its player is released at once", menuMusic.player);
        assertFalse(musicPlaying());

        options.findViewById(R.id.options_activity_other_background_music).performClick();
        // Turning music back on starts it again within 200 ms of idling.
        GameTestSupport.idle(200);
        assertTrue(prefs(options).getBoolean("sound_background", false));
        assertTrue("music starts again at once", musicPlaying());
    }

    // ---- reset progress ----

    @Test
    public void resetAfterItsConfirmStartsTheActiveProfileAgainFromLevelOne() {
        MainActivity main = GameTestSupport.launch();
        // One solved level-1 logo worth 60 points, level 2 unlocked and 100 bought coins, so the
        // reset has progress to clear and bought coins to keep.
        solve("adidas", 60);
        NSDictionary played = ProgressHelper.getActiveProfileDict(main);
        ProgressHelper.saveProfile(main, ProgressHelper.updateLevelUnlock(played, 2));
        // Bought coins are stored in shared preferences outside the profile.
        ProfileHelper.addCoinsPurchasedToSharedPreferences(100);
        OptionsActivity options = openOptions(main);

        options.findViewById(R.id.options_activity_info_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_profile_cancel_button).performClick();
        // Cancel leaves the profile as it was: the hit count is still 1.
        assertEquals(1, ProgressHelper.getProfileTotalHits(ProgressHelper.getActiveProfileDict(options)));

        options.findViewById(R.id.options_activity_info_reset).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.reset_profile_accept_button).performClick();
        assertFalse(confirm.isShowing());
        NSDictionary profile = ProgressHelper.getActiveProfileDict(options);
        assertEquals(0, ProgressHelper.getProfileTotalHits(profile));
        assertEquals(0, ProgressHelper.getProfileCoinsAvailable(profile));
        // After the reset, level 1 is open and level 2 is locked again.
        assertFalse(ProgressHelper.isLevelLocked(profile, 1));
        assertTrue(ProgressHelper.isLevelLocked(profile, 2));
        // The solved logo's record is gone, and its status reads -1.
        assertEquals(-1, ProgressHelper.getQuestionStatus(profile, 1, "adidas"));
        // The reset clears the profile but not the shared-preference counter of bought coins.
        assertEquals("bought coins stay", 100, ProfileHelper.getCoinsPurchasedFromSharedPreferences());
    }

    // ---- profiles ----

    @Test
    public void profilesAreListedWithHitsCreatedLoadedAndDeleted() {
        MainActivity main = GameTestSupport.launch();
        solve("adidas", 60);
        OptionsActivity options = openOptions(main);
        options.findViewById(R.id.options_activity_other_profile).performClick();
        Dialog profiles = ShadowDialog.getLatestDialog();
        ListView list = profiles.findViewById(R.id.options_activity_profile_listview);
        assertEquals(Arrays.asList("default"), rowNames(list));
        // The active-profile marker sits on the default row.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.profile_list_item_active).getVisibility());

        // Creating a profile also makes it active and writes its plist file.
        newProfile(profiles, "alice");
        assertEquals(Arrays.asList("default", "alice"), rowNames(list));
        assertEquals("alice", ProfileHelper.getActiveProfileFromSharedPreferences());
        assertTrue(plist(options, "alice").exists());
        // the inactive default row shows its hits out of the 7 logos
        View defaultRow = row(list, 0);
        // The solved logo shows as 1 hit out of the 7 logos on the inactive default row.
        assertEquals("1", text(defaultRow, R.id.profile_list_item_correct_answers));
        assertEquals("/ 7", text(defaultRow, R.id.profile_list_item_total_answers));

        select(list, 0);
        profiles.findViewById(R.id.options_activity_profile_load_button).performClick();
        assertEquals("default", ProfileHelper.getActiveProfileFromSharedPreferences());
        // Loading the default profile brings back its own hit count, so each profile keeps its
        // progress in its own plist.
        assertEquals(1, ProgressHelper.getProfileTotalHits(ProgressHelper.getActiveProfileDict(options)));

        select(list, 1);
        // Delete asks for confirmation, and only the accept button removes the profile.
        profiles.findViewById(R.id.options_activity_profile_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_profile_accept_button).performClick();
        assertEquals(Arrays.asList("default"), rowNames(list));
        // Deleting removes the profile from both the dialog's list and the stored profile names,
        // and deletes its plist.
        assertEquals(Arrays.asList("default"), Arrays.asList(ProfileHelper.getProfileArrayFromSharedPreferences()));
        assertFalse(plist(options, "alice").exists());
    }

    @Test
    public void newProfileNamesThatExistAreEmptyOrLongerThan20AreRefused() {
        OptionsActivity options = openOptions();
        options.findViewById(R.id.options_activity_other_profile).performClick();
        Dialog profiles = ShadowDialog.getLatestDialog();

        // Each refusal opens an error dialog, which assertError checks and closes before the next
        // try.
        newProfile(profiles, "default");
        assertError("Name in use", "A profile named default already exists.");
        newProfile(profiles, "");
        assertError("Empty name", "Type a name for the profile.");
        // This name is 21 characters long, one over the limit; the 20-character name below is
        // accepted.
        newProfile(profiles, "abcdefghijklmnopqrstu");
        assertError("Name too long", "A profile name can have at most 20 characters.");
        // After the three refusals the stored profiles and the active profile are unchanged.
        assertEquals(Arrays.asList("default"), Arrays.asList(ProfileHelper.getProfileArrayFromSharedPreferences()));
        assertEquals("default", ProfileHelper.getActiveProfileFromSharedPreferences());

        newProfile(profiles, "abcdefghijklmnopqrst");
        assertEquals("abcdefghijklmnopqrst", ProfileHelper.getActiveProfileFromSharedPreferences());
    }

    @Test
    public void theActiveProfileCannotBeLoadedOrDeletedAndDefaultHasNoDelete() {
        OptionsActivity options = openOptions();
        options.findViewById(R.id.options_activity_other_profile).performClick();
        Dialog profiles = ShadowDialog.getLatestDialog();
        ListView list = profiles.findViewById(R.id.options_activity_profile_listview);
        newProfile(profiles, "alice");
        // The delete button is kept so its clickable state can be checked as the selection
        // changes.
        View delete = profiles.findViewById(R.id.options_activity_profile_delete_button);

        // Row 1 is the newly created profile, which is active right after creation.
        select(list, 1);
        profiles.findViewById(R.id.options_activity_profile_load_button).performClick();
        assertError("Profile in use", "alice is already the active profile.");
        // Deleting the active profile is refused only after the confirm dialog is accepted.
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_profile_accept_button).performClick();
        assertError("Profile in use", "The active profile cannot be deleted.");
        assertEquals(Arrays.asList("default", "alice"), rowNames(list));
        assertTrue(plist(options, "alice").exists());

        assertTrue(delete.isClickable());
        select(list, 0);
        // Selecting the default row disables delete, and selecting another row enables it again.
        assertFalse("no delete on the default profile", delete.isClickable());
        select(list, 1);
        assertTrue(delete.isClickable());
    }

    // ---- statistics, about, tutorial, rate ----

    @Test
    public void statsShowTotalsAndTheTimePlayedInALevelAboutHelpAndRateOpen() {
        MainActivity main = GameTestSupport.launch();
        // The solved logo gives 1 attempt, 1 correct answer and a score of 60 in the stats below.
        solve("adidas", 60);
        main.findViewById(R.id.main_activity_play_button).performClick();
        LevelsActivity levels = (LevelsActivity) GameTestSupport.follow(main);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        GameTestSupport.levelPage(levels, 1).findViewById(R.id.levels_activity_item_button).performClick();
        // The level is built with its own controller so it can get window focus now and be taken
        // through pause, stop and destroy later.
        ActivityController<LevelActivity> levelController = Robolectric
                .buildActivity(LevelActivity.class, shadowOf(levels).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        // About a second spent in the level, which the stats later show as the time played.
        GameTestSupport.idle(1100); // the player looks at the level for a second
        LevelActivity level = levelController.get();
        level.findViewById(R.id.level_activity_back_button).performClick();
        levels = (LevelsActivity) GameTestSupport.follow(level);
        // The level is torn down only after the levels screen it started has been followed.
        levelController.pause().stop().destroy();
        levels.findViewById(R.id.levels_activity_back_button).performClick();
        OptionsActivity options = openOptions((MainActivity) GameTestSupport.follow(levels));

        options.findViewById(R.id.options_activity_info_stats).performClick();
        View stats = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("7", text(stats, R.id.options_activity_stats_total_questions_textview));
        assertEquals("1", text(stats, R.id.options_activity_stats_total_attempts_text));
        assertEquals("1", text(stats, R.id.options_activity_stats_correct_text));
        assertEquals("0", text(stats, R.id.options_activity_stats_incorrect_text));
        assertEquals("60", text(stats, R.id.options_activity_stats_score_text));
        String played = text(stats, R.id.options_activity_stats_gameplay_text);
        // Accepts 1 to 99 seconds, since the idle above lasted a little over a second.
        assertTrue("time in the level, in seconds: " + played, played.matches("[1-9][0-9]? s"));

        options.findViewById(R.id.options_activity_info_about).performClick();
        assertEquals("LogosQuiz version 1.0. Guess the brands behind the logos.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.about_info_text));
        options.findViewById(R.id.options_activity_info_help).performClick();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.info_close).performClick();
        assertFalse(tutorial.isShowing());

        options.findViewById(R.id.options_activity_other_coment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_email).performClick();
        // The rate dialog's email choice starts a send intent addressed to the game's contact.
        Intent mail = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        options.findViewById(R.id.options_activity_other_coment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_feedback).performClick();
        // The feedback choice opens the store page for this package.
        assertEquals("market://details?id=" + options.getPackageName(),
                shadowOf(options).getNextStartedActivity().getDataString());
    }

    @Test
    public void playTimeShowsInSecondsMinutesHoursOrDays() {
        OptionsActivity options = openOptions();
        // With zero seconds every unit is shown, days included.
        assertEquals("0 days 0 h 0 min 0 s", playTimeShown(options, 0));
        assertEquals("42 s", playTimeShown(options, 42));
        // 75 seconds is 60 + 15, so the text begins at minutes and leaves days and hours out.
        assertEquals("1 min 15 s", playTimeShown(options, 75));
        // 3725 seconds is 3600 + 120 + 5, which gives 1 h 2 min 5 s.
        assertEquals("1 h 2 min 5 s", playTimeShown(options, 3725));
        // 90061 seconds is 86400 + 3600 + 60 + 1, one of each unit.
        assertEquals("1 days 1 h 1 min 1 s", playTimeShown(options, 90061));
    }

    // ---- search solved logos ----

    @Test
    public void searchListsSolvedLogosFiltersAsTypedAndOpensTheFullLogoWithItsHints() {
        MainActivity main = GameTestSupport.launch();
        // The first logo is solved with two hints used, so its row has hint text to show; the
        // second logo only adds a second solved entry.
        solve("adidas", 60, "adidas_1", "adidas_2");
        solve("audi", 90);
        OptionsActivity options = openOptions(main);

        options.findViewById(R.id.options_activity_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView list = search.findViewById(R.id.options_activity_search_listview);
        // Both solved logos are listed before anything is typed.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.options_activity_search_input)).setText("ad");
        // Lets the list filter run on the typed text before the count is read.
        GameTestSupport.idle(100);
        assertEquals(1, list.getAdapter().getCount());
        View adidas = list.getAdapter().getView(0, null, list);
        assertEquals("adidas", text(adidas, R.id.title));
        assertEquals("Points: 60", text(adidas, R.id.points));
        // The second row of a result stays hidden until the row is tapped.
        assertEquals(View.GONE, adidas.findViewById(R.id.second_row).getVisibility());

        adidas.performClick();
        assertEquals(View.VISIBLE, adidas.findViewById(R.id.second_row).getVisibility());
        // The full logo is the drawable named after the logo with the _complete suffix.
        assertEquals(options.getResources().getIdentifier("adidas_complete", "drawable", options.getPackageName()),
                shadowOf(((ImageView) adidas.findViewById(R.id.full_logo)).getDrawable()).getCreatedFromResId());
        String hints = text(adidas, R.id.hints_text);
        assertTrue(hints, hints.contains("Sportswear") && hints.contains("Three stripes"));
    }

    // ---- how a player gets there ----

    private static String playTimeShown(OptionsActivity options, double seconds) {
        // Writes the play time in seconds straight into the profile and saves it, so the stats
        // dialog reads that value.
        NSDictionary profile = ProgressHelper.getActiveProfileDict(options);
        profile.put("elapsed_time", seconds);
        ProgressHelper.saveProfile(options, profile);
        options.findViewById(R.id.options_activity_info_stats).performClick();
        Dialog stats = ShadowDialog.getLatestDialog();
        String shown = text(stats.getWindow().getDecorView(), R.id.options_activity_stats_gameplay_text);
        // Closes the stats dialog, so the next call reads a newly opened dialog.
        stats.findViewById(R.id.info_close).performClick();
        return shown;
    }

    private static void newProfile(Dialog profiles, String name) {
        // Opens the name dialog from the profiles dialog, then types the name and taps create; the
        // outcome is left for the caller to check.
        profiles.findViewById(R.id.options_activity_profile_new_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.findViewById(R.id.new_profile_create_button).performClick();
    }

    private static void assertError(String title, String text) {
        // The error dialog must be the latest one and showing, with the given title and message;
        // it is closed afterwards so the next step starts from the profiles dialog.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(title, text(error.getWindow().getDecorView(), R.id.error_profile_title));
        assertEquals(text, text(error.getWindow().getDecorView(), R.id.error_profile_subtitle));
        error.findViewById(R.id.error_profile_cancel_button).performClick();
        assertFalse(error.isShowing());
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter on each call, so it reflects the adapter's data
        // at that moment and is not the row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void select(ListView list, int position) {
        // Clicks the item with the same value for position and id, which is how the dialog learns
        // the selected profile.
        list.performItemClick(row(list, position), position, position);
    }

    private static List<String> rowNames(ListView list) {
        // Collects the name shown on each row, in adapter order.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.profile_list_item_profile_name));
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static File plist(OptionsActivity options, String profile) {
        // Path of a profile's plist: the profile name plus .plist, in the plists folder under the
        // app's data directory.
        return new File("/data/data/" + options.getPackageName() + "/plists/" + profile + ".plist");
    }

    /** What a game leaves in the active profile when a level-1 logo was solved. */
    private static void solve(String logo, int score, String... hints) {
        Context ctx = QuizEngineApplication.getInstance();
        // Changes the active profile through the application instance, so no screen needs to be
        // open.
        NSDictionary profile = ProgressHelper.getActiveProfileDict(ctx);
        ProgressHelper.createQuestion(profile, 1, logo);
        for (String hint : hints) {
            // Each hint is recorded as used on the logo before the logo is marked solved.
            ProgressHelper.updateQuestionHintUsed(profile, 1, logo, hint, false, 0);
        }
        // Marks the logo correct with the given score; a later solve adds to the same active
        // profile.
        ProgressHelper.updateQuestion(profile, 1, logo, false, 10f, logo, score, ProgressHelper.STATUS_CORRECT, 5);
        ProgressHelper.saveProfile(ctx, profile);
    }

    private static SharedPreferences prefs(OptionsActivity options) {
        // Default shared preferences of the application, where the sound and music toggles are
        // saved.
        return PreferenceManager.getDefaultSharedPreferences(options.getApplicationContext());
    }
}
