/*
 * Drives the single-player game end to end under Robolectric, clicking real views and stepping
 * each screen through its lifecycle by hand, then checks both what the screens show and what the
 * profile dictionaries hold. Every test starts from a fresh device and reaches deeper screens
 * through the private helpers: play goes from the menu to the levels, openLevel builds the grid
 * screen, openLogo covers the grid with a question screen, and returnToGrid hands the question's
 * result back to the grid. openLevel must run before any helper that reads level, levelController
 * or questionController. Saved state is read back through profile(), which fetches the active
 * profile on every call.
 */
package com.mivano.quizengine.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.mivano.multiplayer.ui.Lobby;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.bombs.BombHelper;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.starsflakes.FlakeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The single-player game from the launcher: main menu, levels, a level's grid, playing a logo,
 * hints and the paid helps, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivano.quizengine.ui") // the game screens read the device's clock
public class SinglePlayerTest {

    /**
     * Controller and activity of the grid screen, set by openLevel and shared by cell, openLogo,
     * returnToGrid and backToLevels so that they can move the grid through pause, stop, restart
     * and resume themselves.
     */
    private ActivityController<LevelActivity> levelController;
    private LevelActivity level;
    /**
     * Set by openLogo and read by returnToGrid, which needs it to finish the question screen's
     * lifecycle and to take its result code and intent.
     */
    private ActivityController<QuestionActivity> questionController;

    @Before
    public void setUp() {
        // Runs before every test, so no progress, coins or bombs carry over from one test to the
        // next.
        GameTestSupport.freshDevice();
    }

    // ----------------------------------------------------------------------------------------
    // Jobs

    /** The menu's buttons reach the store, options, multiplayer and the levels; Back leaves. */
    @Test
    public void mainMenuButtonsReachTheirScreensAndBackLeaves() {
        MainActivity main = GameTestSupport.launch();
        GameTestSupport.idle(100);
        // The idle gives the menu time to start its music before the check.
        assertTrue("the menu music plays", QuizEngineApplication.backSound.player.isPlaying());

        main.findViewById(R.id.main_activity_store_button).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store.isShowing());
        store.findViewById(R.id.store_close).performClick();
        assertFalse(store.isShowing());

        main.findViewById(R.id.main_activity_options_button).performClick();
        // Opening options finishes the menu, so the test follows the newly started screen and
        // treats the menu it gets back as a new instance.
        assertTrue(main.isFinishing());
        OptionsActivity options = (OptionsActivity) GameTestSupport.follow(main);
        options.onBackPressed();
        main = (MainActivity) GameTestSupport.follow(options);

        main.findViewById(R.id.main_activity_multiplayer_button).performClick();
        Lobby lobby = (Lobby) GameTestSupport.follow(main);
        lobby.onBackPressed();
        main = (MainActivity) GameTestSupport.follow(lobby);

        LevelsActivity levels = play(main);
        levels.findViewById(R.id.levels_activity_back_button).performClick();
        main = (MainActivity) GameTestSupport.follow(levels);

        // Leaving the menu clears the shared background sound, and the null check below relies on
        // that.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull("the music stops", QuizEngineApplication.backSound);
    }

    /** A page per level with its name, score and hits; the locked one says what it needs. */
    @Test
    public void levelsShowTheirProgressAndOnlyAnUnlockedOneOpens() {
        LevelsActivity levels = play(GameTestSupport.launch());

        // The counts come from the level data: level 1 has four logos and level 2 has three. Both
        // start with no hits.
        View first = GameTestSupport.levelPage(levels, 1);
        assertEquals("0", text(first, R.id.levels_activity_item_level_score));
        assertEquals("0 / 4", text(first, R.id.levels_activity_item_level_questions));
        assertEquals(View.GONE, first.findViewById(R.id.levels_activity_item_locked_image).getVisibility());
        View second = GameTestSupport.levelPage(levels, 2);
        assertEquals("0 / 3", text(second, R.id.levels_activity_item_level_questions));
        assertEquals(View.VISIBLE, second.findViewById(R.id.levels_activity_item_locked_image).getVisibility());
        second.findViewById(R.id.levels_activity_item_button).performClick();
        // A null next intent proves that clicking the locked page started no activity.
        assertNull("a locked level does not open", shadowOf(levels).getNextStartedActivity());

        // The pager is zero-based, so page 2 is item 1. With 0 hits and a threshold of 2, the
        // label reads 2 more hits.
        swipeTo(levels, 2);
        assertEquals("2 more hits to unlock", text(levels, R.id.levels_activity_levels_hits_needed));
        second.findViewById(R.id.levels_activity_item_locked_image).performClick();
        assertNotNull("the locked page shakes",
                second.findViewById(R.id.levels_activity_item_button_container).getAnimation());

        // openLevel sets level, so the intent's "level" extra and the title can be read straight
        // from it.
        openLevel(levels, 1);
        assertEquals(1, level.getIntent().getIntExtra("level", 0));
        assertEquals("Level 1", text(level, R.id.level_activity_level_title));
    }

    /** The grid shows the level's logos; a tapped logo opens and its cell shows the outcome. */
    @Test
    public void gridOpensALogoAndItsCellShowsTheOutcome() {
        openLevel(play(GameTestSupport.launch()), 1);
        // Every logo of level 1 starts unmarked, so the marks checked later can only come from the
        // answer given in this test.
        for (String id : new String[] {"adidas", "audi", "bmw", "ferrari"}) {
            assertEquals(View.GONE, cell(id).findViewById(R.id.image_complete).getVisibility());
            assertEquals(View.GONE, cell(id).findViewById(R.id.image_error).getVisibility());
        }

        QuestionActivity question = openLogo("adidas");
        assertEquals(drawable("adidas"), shownDrawable(question, R.id.logo_play_logo));
        // A wrong name typed for adidas is what later sets the error mark on its cell.
        type(question, "bmw");
        check(question);
        question.findViewById(R.id.logo_play_close).performClick();
        // The close button finishes the question screen; returnToGrid delivers its result, and the
        // grid redraws its cells from it.
        returnToGrid();

        assertEquals(View.VISIBLE, cell("adidas").findViewById(R.id.image_error).getVisibility());
        assertEquals(View.GONE, cell("audi").findViewById(R.id.image_error).getVisibility());
    }

    /** Typing the right answer scores it, pays coins and counts the hit; it stays solved. */
    @Test
    public void typingTheRightAnswerScoresPaysAndStaysSolved() {
        openLevel(play(GameTestSupport.launch()), 1);
        QuestionActivity question = openLogo("adidas");
        // The player starts with 0 coins, so the 7 shown afterwards is exactly what one hit with
        // no hints or misses pays.
        type(question, "adidas");
        check(question);

        assertEquals(View.VISIBLE, question.findViewById(R.id.logo_play_perfect).getVisibility());
        assertEquals("Score: 100", text(question, R.id.logo_play_perfect_text_score));
        assertEquals("7", coinsShown(question));
        // The same hit is recorded at three levels: the question dictionary, the level dictionary
        // and the profile totals.
        NSDictionary saved = ProgressHelper.getQuestion(profile(), 1, "adidas");
        assertEquals("correct", saved.objectForKey("status").toString());
        assertEquals("adidas", saved.objectForKey("player_answer").toString());
        assertEquals(100, number(saved, "score"));
        assertEquals(1, number(levelSaved(1), "hits"));
        assertEquals(100, number(levelSaved(1), "level_score"));
        assertEquals(1, number(profile(), "total_hits"));
        assertEquals(100, number(profile(), "total_score"));
        assertEquals(7, number(profile(), "coins_available"));

        question.findViewById(R.id.logo_play_perfect_close_button).performClick();
        returnToGrid();
        assertEquals(View.VISIBLE, cell("adidas").findViewById(R.id.image_complete).getVisibility());

        // Reopening a solved logo shows the perfect panel straight away, with the saved answer
        // back in the input.
        question = openLogo("adidas");
        assertEquals(View.VISIBLE, question.findViewById(R.id.logo_play_perfect).getVisibility());
        assertEquals("adidas", text(question, R.id.keyboard_input));
    }

    /** Hints are bought for coins, shown in the panel and cycled; short of coins, the store. */
    @Test
    public void hintsAreBoughtShownAndCycledUntilTheCoinsRunOut() {
        // 30 earned coins buy two hints at 15 each: 30 goes to 15 after the first and to 0 after
        // the second.
        LevelsActivity levels = play(haveCoins(GameTestSupport.launch(), 30, 0));
        openLevel(levels, 1);
        QuestionActivity question = openLogo("adidas");

        // The first click shows the first hint; a second click on the same button buys and shows
        // the next one.
        question.findViewById(R.id.level_activity_question_panel_hint).performClick();
        assertEquals(View.VISIBLE, question.findViewById(R.id.hint_panel).getVisibility());
        assertEquals("Sportswear", text(question, R.id.hint_panel_text));
        assertEquals("15", coinsShown(question));
        question.findViewById(R.id.level_activity_question_panel_hint).performClick();
        assertEquals("Three stripes", text(question, R.id.hint_panel_text));
        // Changing hints cycles through the ones already bought without charging again, so the
        // panel goes back to the first.
        question.findViewById(R.id.hint_panel_change_hint).performClick();
        assertEquals("Sportswear", text(question, R.id.hint_panel_text));

        NSDictionary saved = ProgressHelper.getQuestion(profile(), 1, "adidas");
        assertEquals(2, number(saved, "used_hints"));
        assertNotNull(((NSDictionary) saved.objectForKey("hints")).objectForKey("adidas_2"));
        // The second hint is saved under a key built from the logo id and the hint number, here
        // adidas_2.
        assertEquals(0, number(profile(), "coins_available"));

        // With 0 coins a third hint cannot be paid, so a confirm dialog leads to the store and
        // used_hints stays at 2.
        question.findViewById(R.id.level_activity_question_panel_hint).performClick();
        Dialog store = assertOffersTheStore();
        assertEquals(2, number(ProgressHelper.getQuestion(profile(), 1, "adidas"), "used_hints"));
        // The like row pays 50 coins and closes the store; the idle runs the posted work that
        // updates the counter.
        store.findViewById(R.id.store_likefb).findViewById(R.id.main_activity_coins_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse("the like row pays and closes the store", store.isShowing());
        assertEquals("50", coinsShown(question));
    }

    /**
     * Multiple choice, solving with coins, the full logo and the bomb, each paid from the
     * coins the player has.
     */
    @Test
    public void multipleChoiceSolveWithCoinsFullLogoAndBomb() {
        openLevel(play(haveCoins(GameTestSupport.launch(), 350, 0)), 1);

        // ferrari is answered through the multiple-choice panel, where option 2 is the right one.
        // 350 coins end at 307 after that panel's cost and the hit's pay.
        QuestionActivity question = openLogo("ferrari");
        question.findViewById(R.id.level_activity_question_mch_5).performClick();
        assertEquals(View.VISIBLE, question.findViewById(R.id.question_activity_multiple_choice).getVisibility());
        assertEquals("lamborghini", text(question, R.id.mutliplechoice_opcion_1));
        question.findViewById(R.id.mutliplechoice_opcion_2).performClick();
        assertEquals("Score: 100", text(question, R.id.logo_play_perfect_text_score));
        assertEquals("307", coinsShown(question));
        question.onBackPressed();
        returnToGrid();

        question = openLogo("audi");
        question.findViewById(R.id.level_activity_question_panel_solve).performClick();
        Dialog resolve = ShadowDialog.getLatestDialog();
        // Solving costs 150 of the 307 coins, which leaves 157. The assertion below expects 162,
        // so the solved logo also pays 5.
        assertEquals("You have 307 coins. Solve this logo for 150 coins?", text(resolve, R.id.resolve_subtitle));
        resolve.findViewById(R.id.resolve_accept_button).performClick();
        assertEquals("audi", text(question, R.id.keyboard_input));
        assertEquals("Score: 5", text(question, R.id.logo_play_correct_text_score));
        assertEquals("162", coinsShown(question));
        assertEquals(1, number(profile(), "total_iResolved"));
        // On a solved logo, each tap on the image switches between the plain logo and its complete
        // drawable.
        question.findViewById(R.id.logo_play_logo).performClick();
        assertEquals(drawable("audi_complete"), shownDrawable(question, R.id.logo_play_logo));
        question.findViewById(R.id.logo_play_logo).performClick();
        assertEquals(drawable("audi"), shownDrawable(question, R.id.logo_play_logo));
        question.onBackPressed();
        returnToGrid();

        question = openLogo("adidas");
        // On an unsolved logo the same tap only opens a dialog and leaves the drawable unchanged.
        question.findViewById(R.id.logo_play_logo).performClick();
        assertEquals("Not solved yet", text(ShadowDialog.getLatestDialog(), R.id.error_profile_title));
        // The bomb disables every key whose letter is not in the answer, then disables itself. 162
        // falling to 47 means it costs 115.
        question.findViewById(R.id.level_activity_question_panel_bomb).performClick();
        assertFalse("q is not in adidas", question.findViewById(R.id.keyboard_q).isClickable());
        assertTrue(question.findViewById(R.id.keyboard_s).isClickable());
        assertFalse(question.findViewById(R.id.level_activity_question_panel_bomb).isClickable());
        assertEquals("47", coinsShown(question));
        assertEquals(1, number(profile(), "total_bombs"));
    }

    // ----------------------------------------------------------------------------------------
    // Rules and branches

    /** Almost and wrong are marked and kept on reopening; they lower the score of the final hit. */
    @Test
    public void almostAndWrongAreKeptAndLowerTheScore() {
        openLevel(play(GameTestSupport.launch()), 1);
        QuestionActivity question = openLogo("audi");
        // "aud" is a prefix of "audi", and the game rates it almost rather than wrong.
        type(question, "aud");
        check(question);
        assertEquals(View.VISIBLE, question.findViewById(R.id.keyboard_almost).getVisibility());
        assertEquals("almost", ProgressHelper.getQuestion(profile(), 1, "audi").objectForKey("status").toString());
        question.onBackPressed();
        returnToGrid();
        assertEquals(View.VISIBLE, cell("audi").findViewById(R.id.image_almost).getVisibility());

        question = openLogo("audi");
        // Reopening restores both the saved input and its almost mark. The clean key empties the
        // input before the next try.
        assertEquals("aud", text(question, R.id.keyboard_input));
        assertEquals(View.VISIBLE, question.findViewById(R.id.keyboard_almost).getVisibility());
        question.findViewById(R.id.keyboard_clean).performClick();
        type(question, "bmw");
        check(question);
        assertEquals(View.VISIBLE, question.findViewById(R.id.keyboard_error).getVisibility());
        assertEquals("incorrect", ProgressHelper.getQuestion(profile(), 1, "audi").objectForKey("status").toString());
        // Misses pay nothing, so coins stay at 0 until the third try hits. That hit pays 5,
        // against 7 for a perfect one.
        assertEquals(0, number(profile(), "coins_available"));

        question.findViewById(R.id.keyboard_clean).performClick();
        type(question, "audi");
        check(question);
        // 5 + 36 (no hints) + 18 (one wrong) + 20 (one almost) + 10 (quick)
        assertEquals("Score: 89", text(question, R.id.logo_play_correct_text_score));
        assertEquals(View.VISIBLE, question.findViewById(R.id.logo_play_correct).getVisibility());
        assertEquals(5, number(profile(), "coins_available"));
        assertEquals(3, number(ProgressHelper.getQuestion(profile(), 1, "audi"), "attempts"));
    }

    /** An answer longer than the logo's name by more than its tolerance is wrong, however it begins. */
    @Test
    public void anAnswerFarLongerThanTheNameIsWrongNotAlmost() {
        openLevel(play(GameTestSupport.launch()), 1);
        QuestionActivity question = openLogo("audi");
        // "audiaudi" is twice as long as "audi". Although it begins with the right name, it must
        // be marked wrong and not almost.
        type(question, "audiaudi");
        check(question);
        assertEquals(View.VISIBLE, question.findViewById(R.id.keyboard_error).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.keyboard_almost).getVisibility());
    }

    /** A key typed over the whole text replaces it; delete over a selection to the end removes just that. */
    @Test
    public void typingAndDeletingOverASelection() {
        openLevel(play(GameTestSupport.launch()), 1);
        QuestionActivity question = openLogo("bmw");
        EditText input = (EditText) question.findViewById(R.id.keyboard_input);
        type(question, "xyz");
        // Selecting all of "xyz" and typing "b" leaves "b". Then "bmwk" with index 3 to 4 selected
        // loses only the "k".
        input.setSelection(0, 3);
        type(question, "b");
        assertEquals("b", input.getText().toString());
        type(question, "mwk");
        input.setSelection(3, 4);
        question.findViewById(R.id.keyboard_delete).performClick();
        assertEquals("bmw", input.getText().toString());
    }

    /** Each hint costs 12 points of the score and time past the answer's allowance costs too. */
    @Test
    public void hintsAndSlowAnswersLowerTheScore() {
        // 15 coins pay for exactly one hint. The 40 seconds of idling make the answer come late.
        openLevel(play(haveCoins(GameTestSupport.launch(), 15, 0)), 1);
        QuestionActivity question = openLogo("adidas");
        question.findViewById(R.id.level_activity_question_panel_hint).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
        // This button leaves the hint panel and shows the keyboard again, so the keys can be
        // typed.
        question.findViewById(R.id.logo_play_hints_button).performClick(); // back to the keys
        type(question, "adidas");
        check(question);
        // 5 + 24 (one hint) + 27 + 22 + 8 (40 s is 33.7 s past 6.3 s: two 18 s steps)
        assertEquals("Score: 86", text(question, R.id.logo_play_correct_text_score));
    }

    /** Checking an empty input, or only a space, does nothing and saves nothing. */
    @Test
    public void checkingAnEmptyAnswerDoesNothing() {
        openLevel(play(GameTestSupport.launch()), 1);
        QuestionActivity question = openLogo("bmw");
        // Checks both an empty input and a single space. The keyboard stays shown, no mark
        // appears, and attempts and status stay unset.
        check(question);
        type(question, " ");
        check(question);

        assertEquals(View.VISIBLE, question.findViewById(R.id.keyboard_buttons_panel).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.keyboard_error).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.keyboard_almost).getVisibility());
        NSDictionary saved = ProgressHelper.getQuestion(profile(), 1, "bmw");
        assertEquals(0, number(saved, "attempts"));
        assertEquals("", saved.objectForKey("status").toString());
    }

    /** Level 2 unlocks when the total hits reach its threshold of 2, not before. */
    @Test
    public void theNextLevelUnlocksAtItsHitThreshold() {
        openLevel(play(GameTestSupport.launch()), 1);
        // One hit out of four logos gives "1 / 4", a score of 100 and a progress bar at 25, which
        // is 1 of 4 as a percentage.
        solve("adidas", "adidas");
        LevelsActivity levels = backToLevels();
        assertEquals("1 / 4", text(GameTestSupport.levelPage(levels, 1), R.id.levels_activity_item_level_questions));
        assertEquals("100", text(GameTestSupport.levelPage(levels, 1), R.id.levels_activity_item_level_score));
        assertEquals(25, ((ProgressBar) GameTestSupport.levelPage(levels, 1)
                .findViewById(R.id.levels_activity_item_level_progress_bar)).getProgress());
        swipeTo(levels, 2);
        assertEquals("1 more hits to unlock", text(levels, R.id.levels_activity_levels_hits_needed));

        openLevel(levels, 1);
        // The second total hit reaches level 2's threshold of 2, and the unlock dialog appears
        // during this solve.
        solve("audi", "audi");
        assertEquals("You have unlocked Level 2.", shownDialogText("Level unlocked!"));
        assertFalse(ProgressHelper.isLevelLocked(profile(), 2));
        // The unlock is also checked in the profile named "backup", read from the application
        // context.
        assertFalse("the backup has it too", ProgressHelper.isLevelLocked(
                ProgressHelper.getProfileDict("backup", RuntimeEnvironment.getApplication()), 2));

        levels = backToLevels();
        assertEquals(View.GONE, GameTestSupport.levelPage(levels, 2).findViewById(R.id.levels_activity_item_locked_image).getVisibility());
        // kodak is one of level 2's logos, so finding its cell shows that the grid of level 2
        // loaded.
        openLevel(levels, 2);
        assertNotNull(cell("kodak"));
    }

    /** A level solved within its rush time is "rushed", a slower one "complete"; the last hit ends the game. */
    @Test
    public void completingLevelsAndTheGame() {
        // The four solves run back to back with no idling, so level 1 is finished within its rush
        // time and is marked rushed.
        openLevel(play(GameTestSupport.launch()), 1);
        solve("adidas", "adidas");
        solve("audi", "audi");
        solve("bmw", "bmw");
        solve("ferrari", "ferrari");
        assertEquals("You have solved every logo of Level 1 in record time.", shownDialogText("Level rushed!"));

        LevelsActivity levels = backToLevels();
        openLevel(levels, 2);
        // Idling past the 12 minutes makes level 2 end as complete rather than rushed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(13)); // level 2's rush time is 12 minutes
        solve("ikea", "ikea");
        solve("kodak", "kodak");
        QuestionActivity last = openLogo("lego");
        type(last, "lego");
        // The last logo is checked without leaving the screen, so the end-of-game dialog and the
        // falling stars can be found on it.
        check(last);

        assertEquals("You have solved every logo of Level 2.", shownDialogText("Level complete!"));
        assertNotNull(shownDialogText("Congratulations!"));
        View stars = ((android.view.ViewGroup) last.findViewById(R.id.game_fineshed_animation_container)).getChildAt(0);
        assertTrue("the falling stars", stars instanceof FlakeView);
        // 4 hits in level 1 plus 3 in level 2 make the 7 total hits.
        assertEquals(7, number(profile(), "total_hits"));
    }

    /**
     * Coins are taken from the profile first, then from the bought ones; a help the player cannot
     * pay offers the store and takes nothing; with every hint bought, the hint button does nothing.
     */
    @Test
    public void coinsComeFromTheProfileThenTheBoughtOnes() {
        // 10 earned and 10 bought coins pay the first 15-coin hint: the profile drops from 10 to
        // 0, then the bought coins from 10 to 5.
        openLevel(play(haveCoins(GameTestSupport.launch(), 10, 10)), 1);
        QuestionActivity question = openLogo("bmw");
        question.findViewById(R.id.level_activity_question_panel_hint).performClick();
        assertEquals(0, number(profile(), "coins_available"));
        assertEquals(5, ProfileHelper.getCoinsPurchasedFromSharedPreferences());
        assertEquals("5", coinsShown(question));

        // bmw's used_hints stays at 1 and the bought coins at 5, so once its hints are bought this
        // click charges nothing.
        question.findViewById(R.id.level_activity_question_panel_hint).performClick();
        assertEquals(1, number(ProgressHelper.getQuestion(profile(), 1, "bmw"), "used_hints"));
        assertEquals(5, ProfileHelper.getCoinsPurchasedFromSharedPreferences());

        // 5 coins cannot pay the 115-coin bomb, so the store is offered, the keys stay enabled and
        // no bomb is counted.
        question.findViewById(R.id.level_activity_question_panel_bomb).performClick();
        assertOffersTheStore();
        assertTrue(question.findViewById(R.id.keyboard_q).isClickable());
        assertEquals(5, ProfileHelper.getCoinsPurchasedFromSharedPreferences());
        assertEquals(0, number(profile(), "total_bombs"));
    }

    /** A bombed logo is bombed again on reopening, free and not counted again. */
    @Test
    public void aBombIsReappliedFreeOnReopening() {
        // 150 coins minus the 115-coin bomb leaves 35. Reopening the logo shows 35 again, so the
        // bomb is applied a second time without charge.
        openLevel(play(haveCoins(GameTestSupport.launch(), 150, 0)), 1);
        QuestionActivity question = openLogo("adidas");
        question.findViewById(R.id.level_activity_question_panel_bomb).performClick();
        question.onBackPressed();
        returnToGrid();

        question = openLogo("adidas");
        assertFalse(question.findViewById(R.id.keyboard_q).isClickable());
        assertFalse(question.findViewById(R.id.level_activity_question_panel_bomb).isClickable());
        assertEquals("35", coinsShown(question));
        assertEquals(1, number(profile(), "total_bombs"));
        // Parses the saved bomb data again, so the list reflects what was stored. adidas must
        // appear only once.
        BombHelper.parseBombContainer();
        assertEquals(1, Collections.frequency(BombHelper.questions_bombed.bombedquestions, "adidas"));
    }

    // ----------------------------------------------------------------------------------------
    // How a player moves through the screens

    private static LevelsActivity play(MainActivity main) {
        // Returns the levels screen that the play button starts, after a short idle for its pages.
        main.findViewById(R.id.main_activity_play_button).performClick();
        LevelsActivity levels = (LevelsActivity) GameTestSupport.follow(main);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return levels;
    }

    /**
     * Takes a one-based level number and turns it into the pager's zero-based item. The idle lets
     * the page change settle before anything is read.
     */
    private static void swipeTo(LevelsActivity levels, int n) {
        ((ViewPager) levels.findViewById(R.id.levels_activity_levels_pager)).setCurrentItem(n - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a level's button; its window gets the focus and the grid loads after its timer. */
    private void openLevel(LevelsActivity levels, int n) {
        GameTestSupport.levelPage(levels, n).findViewById(R.id.levels_activity_item_button).performClick();
        Intent next = shadowOf(levels).getNextStartedActivity();
        // The grid screen is built from the intent the levels screen started. Window focus is
        // given by hand because Robolectric does not give it to built activities.
        levelController = Robolectric.buildActivity(LevelActivity.class, next).setup().windowFocusChanged(true);
        level = levelController.get();
        // These idles let the grid's timer fire and its cells get created; cell and openLogo find
        // nothing before that.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        GameTestSupport.idle(100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private LevelsActivity backToLevels() {
        // The back button starts the levels screen. The grid controller is then taken to
        // destroyed, so no stale grid stays resumed.
        level.findViewById(R.id.level_activity_back_button).performClick();
        LevelsActivity levels = (LevelsActivity) GameTestSupport.follow(level);
        levelController.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return levels;
    }

    private View cell(String id) {
        // Cells carry their logo id as the view tag, so the lookup searches the level pager's
        // whole view tree for that tag.
        return ((ViewPager) level.findViewById(R.id.level_activity_level_pager)).findViewWithTag(id);
    }

    /** Taps a logo in the grid; the grid is covered (paused) by the question screen. */
    private QuestionActivity openLogo(String id) {
        // The click goes through the GridView, using the cell's position and item id, so the
        // grid's item listener receives it as a real tap would.
        View cell = cell(id);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        Intent next = shadowOf(level).getNextStartedActivity();
        // Robolectric does not cover the grid by itself, so it loses focus and is paused and
        // stopped before the question screen is built.
        levelController.windowFocusChanged(false).pause().stop();
        questionController = Robolectric.buildActivity(QuestionActivity.class, next).setup();
        return questionController.get();
    }

    /** The question screen has closed itself: the grid gets its result and shows again. */
    private void returnToGrid() {
        QuestionActivity question = questionController.get();
        // Only a question screen that has finished itself may return; the assertion stops helpers
        // from running against a screen that is still open.
        assertTrue(question.isFinishing());
        questionController.pause().stop().destroy();
        // Takes the intent the grid started for a result. receiveResult needs it to match the
        // result to that request.
        Intent request = shadowOf(level).getNextStartedActivityForResult().intent;
        // The result is delivered after restart and before resume, the same order in which Android
        // calls onActivityResult.
        levelController.restart();
        shadowOf(level).receiveResult(request, shadowOf(question).getResultCode(), shadowOf(question).getResultIntent());
        levelController.resume().windowFocusChanged(true);
        shadowOf(getMainLooper()).idle();
    }

    private void solve(String id, String answer) {
        // Opens, answers, checks and backs out of one logo, leaving the grid resumed for the next
        // call.
        QuestionActivity question = openLogo(id);
        type(question, answer);
        check(question);
        question.onBackPressed();
        returnToGrid();
    }

    /** Types on the game's own keyboard, key by key. */
    private static void type(QuestionActivity question, String text) {
        for (char c : text.toCharArray()) {
            // Each character maps to a key id named after it, such as keyboard_a, and a space maps
            // to keyboard_space. A character with no such key finds no view, and the click fails.
            String key = c == ' ' ? "keyboard_space" : "keyboard_" + c;
            question.findViewById(question.getResources().getIdentifier(key, "id", question.getPackageName()))
                    .performClick();
        }
    }

    private static void check(QuestionActivity question) {
        // The idle runs the work the check posts, so marks and panels are in place when the caller
        // asserts on them.
        question.findViewById(R.id.keyboard_check).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Dialog assertOffersTheStore() {
        // The latest dialog has to be the confirm, whose accept button says Accept. Accepting it
        // opens the store, which is returned so callers can use its rows.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("Accept", text(confirm, R.id.resolve_accept_button));
        confirm.findViewById(R.id.resolve_accept_button).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store.isShowing());
        assertNotNull(store.findViewById(R.id.store_close));
        return store;
    }

    /** Coins the player already has: earned ones in the profile, bought ones in the preferences. */
    private static MainActivity haveCoins(MainActivity main, int earned, int bought) {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the profile's available coins to the earned amount and saves them, and stores the
        // bought amount separately. main is returned unchanged so the call can be passed straight
        // into play.
        ProgressHelper.saveProfile(context,
                ProgressHelper.updateProfileCoinsAvailable(ProgressHelper.getActiveProfileDict(context), earned));
        ProfileHelper.setCoinsPurchasedToSharedPreferences(bought);
        return main;
    }

    // ----------------------------------------------------------------------------------------
    // What the screen shows and what is saved

    private static String text(Activity activity, int id) {
        // Activity, View and Dialog have no common findViewById type, so each gets its own
        // overload of the same lookup.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The subtitle of the dialog shown with the given title. */
    private static String shownDialogText(String title) {
        // Searches every dialog shown so far, not just the latest, because a single hit can open
        // several dialogs one after another.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown) {
            // Dialogs without this title view are skipped. The first one whose title matches gives
            // its subtitle.
            if (dialog.findViewById(R.id.error_profile_title) != null
                    && title.equals(text(dialog, R.id.error_profile_title))) {
                return text(dialog, R.id.error_profile_subtitle);
            }
        }
        // Throwing AssertionError makes a missing dialog fail the test, with the expected title in
        // the message.
        throw new AssertionError("no dialog " + title);
    }

    private static String coinsShown(Activity activity) {
        // Removes non-breaking spaces from the counter's text, so callers compare plain digits.
        return text(activity, R.id.main_activity_number_coin).replace("\u00a0", "");
    }

    private static int drawable(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Looks up the drawable's resource id by name; getIdentifier gives 0 when no such resource
        // exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static int shownDrawable(Activity activity, int imageView) {
        // The Robolectric shadow reports which resource the shown drawable was loaded from, so it
        // can be compared with drawable(name).
        return shadowOf(((ImageView) activity.findViewById(imageView)).getDrawable()).getCreatedFromResId();
    }

    private static NSDictionary profile() {
        // The profile is fetched anew on every call rather than kept here, so each assertion reads
        // the state saved most recently.
        return ProgressHelper.getActiveProfileDict(RuntimeEnvironment.getApplication());
    }

    private static NSDictionary levelSaved(int n) {
        // Each level's dictionary is stored in the profile under "Level " followed by its number,
        // for example "Level 1".
        return (NSDictionary) profile().objectForKey("Level " + n);
    }

    private static int number(NSDictionary dictionary, String key) {
        // Saved numbers are NSNumber objects; intValue turns them into ints that assertEquals can
        // compare with literals.
        return ((NSNumber) dictionary.objectForKey(key)).intValue();
    }
}
