package com.mivano.quizengine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.quizengine.bombs.BombHelper;
import com.mivano.quizengine.provider.QuizEngineProvider;
import com.mivano.quizengine.ui.LevelsActivity;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.ui.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * What the device does for the app in a test: a clean data folder, the manifest's provider
 * created before any screen, media the player can open, and the main looper run as time passes.
 */
public final class GameTestSupport {

    private GameTestSupport() {
    }

    /** Starts a fresh device state: no plists from an earlier run, the provider in place. */
    public static void freshDevice() {
        deleteTree(new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()));
        // A long silent track: waiting minutes of clock time does not replay looping music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Robolectric.setupContentProvider(QuizEngineProvider.class,
                RuntimeEnvironment.getApplication().getPackageName());
        newProcess();
    }

    /**
     * A fresh install runs in a new process: no bombed list, music player, last screen, store products or match connection kept in
     * the app's static fields from an earlier test.
     */
    private static void newProcess() {
        BombHelper.questions_bombed = null;
        QuizEngineApplication.backSound = null;
        BackgroundSound.previousActivity = "";
        QuizEngineApplication.productostiendacargados = false;
        QuizEngineApplication.JUST_STARTED = true;
        MultiPlayerActivity.mStopIrAlLobbyOverride = false;
        if (NetworkController.singleton != null) {
            NetworkController.singleton.disconnect();
            NetworkController.singleton = null;
        }
    }

    /**
     * Runs the main looper while background work finishes, for about the given real time (counted
     * in steps: the app's clock is Robolectric's and may stand still).
     */
    public static void idle(long millis) {
        for (long step = 0; step <= millis / 20; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app at its launcher, as a player does, and returns the main menu. */
    public static MainActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash screen opens the main menu", next);
        return (MainActivity) start(next);
    }

    /** Opens the screen that the given activity started last. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        return start(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The levels pager's page for level n, the one named "Level n". */
    public static View levelPage(LevelsActivity levels, int n) {
        ViewGroup pager = levels.findViewById(R.id.levels_activity_levels_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView name = page.findViewById(R.id.levels_activity_item_level_name);
            if (name.getText().toString().equals("Level " + n)) {
                return page;
            }
        }
        throw new AssertionError("no page for level " + n);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
