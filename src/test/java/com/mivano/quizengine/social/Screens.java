package com.mivano.quizengine.social;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.ui.LevelActivity;
import com.mivano.quizengine.ui.LevelsActivity;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.ui.OptionsActivity;
import com.mivano.quizengine.ui.QuestionActivity;
import com.mivano.quizengine.ui.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The way a player takes to the screens the social tests start from, and what they show. */
public final class Screens {

    private ActivityController<LevelActivity> level;
    private ActivityController<QuestionActivity> question;

    /** Main menu, Play, level 1, the logo with that id. */
    static QuestionActivity logo(MainActivity main, String id) {
        Screens screens = new Screens();
        screens.openLevel1(main);
        return screens.openLogo(id);
    }

    /** Main menu, Play, level 1: the grid of its logos. */
    LevelActivity openLevel1(MainActivity main) {
        main.findViewById(R.id.main_activity_play_button).performClick();
        LevelsActivity levels = (LevelsActivity) GameTestSupport.follow(main);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        GameTestSupport.levelPage(levels, 1).findViewById(R.id.levels_activity_item_button).performClick();

        // The grid loads once the level's window has the focus, after a short timer.
        level = Robolectric.buildActivity(LevelActivity.class, shadowOf(levels).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        GameTestSupport.idle(100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return level.get();
    }

    /** Taps a logo in the grid; the grid is covered by the question screen. */
    QuestionActivity openLogo(String id) {
        View cell = ((ViewPager) level.get().findViewById(R.id.level_activity_level_pager)).findViewWithTag(id);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        Intent next = shadowOf(level.get()).getNextStartedActivity();
        level.windowFocusChanged(false).pause().stop();
        question = Robolectric.buildActivity(QuestionActivity.class, next).setup();
        return question.get();
    }

    /** Types the answer on the game's keyboard, key by key, and checks it. */
    static void answer(QuestionActivity question, String text) {
        for (char c : text.toCharArray()) {
            question.findViewById(question.getResources().getIdentifier("keyboard_" + c, "id", question.getPackageName()))
                    .performClick();
        }
        question.findViewById(R.id.keyboard_check).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Leaves the question screen with Back: the grid gets its result and shows again. */
    void backToGrid() {
        QuestionActivity shown = question.get();
        shown.onBackPressed();
        question.pause().stop().destroy();
        Intent request = shadowOf(level.get()).getNextStartedActivityForResult().intent;
        level.restart();
        shadowOf(level.get()).receiveResult(request, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        level.resume().windowFocusChanged(true);
        shadowOf(getMainLooper()).idle();
    }

    /** Launches the app as GameTestSupport.launch() does, keeping the main menu's controller. */
    public static ActivityController<MainActivity> launchMenu() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Main menu, Options. */
    static OptionsActivity options(MainActivity main) {
        main.findViewById(R.id.main_activity_options_button).performClick();
        return (OptionsActivity) GameTestSupport.follow(main);
    }

    /** Runs the main looper while background work (a network call) goes on, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            GameTestSupport.idle(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The dialog of that kind shown last. */
    static <T extends Dialog> T lastShown(Class<T> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i))) {
                return kind.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " shown");
    }

    /** Taps a dialog's button. */
    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The coins the header shows. */
    static String coinsShown(Activity activity) {
        return text(activity, R.id.main_activity_number_coin).replace("\u00a0", "");
    }

    /** The "+N" coins toast last shown. */
    static String coinsToast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
