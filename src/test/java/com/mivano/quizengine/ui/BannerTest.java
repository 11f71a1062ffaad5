/*
 * Robolectric tests for the ad banner on the main, options, levels and level screens. On a
 * phone-sized screen each of these screens shows the container with adview and hides
 * adview_bigger, and its remove-ads button opens the store dialog. A purchase made to succeed
 * through IabHelper.setNextPurchaseResult(true) sets the removeads preference and hides the
 * container on every screen. A screen 800 pixels wide switches to adview_bigger.
 */
package com.mivano.quizengine.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
    }

    @After
    public void tearDown() {
        // Sets the next purchase result back to false, so a later test does not start with a
        // successful purchase.
        IabHelper.setNextPurchaseResult(false);
    }

    @Test
    public void mainOptionsLevelsAndLevelShowABannerWhoseFailureLeavesRemoveAdsOpeningTheStore() {
        MainActivity main = GameTestSupport.launch();
        assertBannerShownAndRemoveAdsOpensTheStore(main);

        // Each move taps a button and then follows the activity that the tap started.
        main.findViewById(R.id.main_activity_options_button).performClick();
        OptionsActivity options = (OptionsActivity) GameTestSupport.follow(main);
        assertBannerShownAndRemoveAdsOpensTheStore(options);

        options.findViewById(R.id.options_activity_back_button).performClick();
        // The back button starts the main screen again, and the check runs on that new instance.
        main = (MainActivity) GameTestSupport.follow(options);
        main.findViewById(R.id.main_activity_play_button).performClick();
        LevelsActivity levels = (LevelsActivity) GameTestSupport.follow(main);
        assertBannerShownAndRemoveAdsOpensTheStore(levels);

        LevelActivity level = openLevelOne(levels);
        assertBannerShownAndRemoveAdsOpensTheStore(level);
    }

    @Test
    public void onceRemoveAdsIsBoughtTheBannersAreHidden() {
        MainActivity main = GameTestSupport.launch();
        main.findViewById(R.id.publi_button).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Remove ads", ((TextView) offer.findViewById(R.id.remove_ads_title)).getText().toString());
        // The result has to be set before accept is tapped, because that tap is what makes the
        // purchase.
        IabHelper.setNextPurchaseResult(true);
        offer.findViewById(R.id.remove_ads_accept_button).performClick();
        // Lets the purchase result reach the screen before the checks below.
        GameTestSupport.idle(100);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("removeads", false));
        // The banner on the screen that made the purchase hides at once, without reopening the
        // screen.
        assertEquals("hidden at once", View.GONE, main.findViewById(R.id.ads_container).getVisibility());
        main.findViewById(R.id.main_activity_store_button).performClick();
        View removeAds = ShadowDialog.getLatestDialog().findViewById(R.id.store_remove_ads);
        // The store marks remove-ads as owned with its tick.
        assertEquals("owned", View.VISIBLE, removeAds.findViewById(R.id.store_tick).getVisibility());

        main.findViewById(R.id.main_activity_options_button).performClick();
        OptionsActivity options = (OptionsActivity) GameTestSupport.follow(main);
        assertEquals(View.GONE, options.findViewById(R.id.ads_container).getVisibility());
        options.findViewById(R.id.options_activity_back_button).performClick();
        main = (MainActivity) GameTestSupport.follow(options);
        assertEquals(View.GONE, main.findViewById(R.id.ads_container).getVisibility());
        main.findViewById(R.id.main_activity_play_button).performClick();
        LevelsActivity levels = (LevelsActivity) GameTestSupport.follow(main);
        assertEquals(View.GONE, levels.findViewById(R.id.ads_container).getVisibility());
        assertEquals(View.GONE, openLevelOne(levels).findViewById(R.id.ads_container).getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void aScreenWiderThan728PixelsUsesTheTabletBanner() {
        MainActivity main = GameTestSupport.launch();
        assertEquals(View.GONE, main.findViewById(R.id.adview).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adview_bigger).getVisibility());
    }

    private static void assertBannerShownAndRemoveAdsOpensTheStore(Activity screen) {
        // Runs pending main-thread work for 50 ms so the banner setup has finished before its
        // visibility is read.
        GameTestSupport.idle(50);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ads_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.adview_bigger).getVisibility());
        View removeAds = screen.findViewById(R.id.removeads_button);
        assertTrue(removeAds.isClickable());
        removeAds.performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store.isShowing());
        // The store dialog must contain the remove-ads item, not just open.
        assertTrue(store.findViewById(R.id.store_remove_ads) != null);
        store.findViewById(R.id.store_close).performClick();
        assertFalse(store.isShowing());
    }

    private static LevelActivity openLevelOne(LevelsActivity levels) {
        // Gives the levels pager 100 ms to build its pages before levelPage looks up level 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        GameTestSupport.levelPage(levels, 1).findViewById(R.id.levels_activity_item_button).performClick();
        return (LevelActivity) GameTestSupport.follow(levels);
    }
}
