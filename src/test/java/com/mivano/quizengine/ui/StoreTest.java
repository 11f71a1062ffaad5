/*
 * Drives the store dialog through Robolectric, opened from the main screen and from a level
 * screen. It checks the listed packs and their prices, the offline message, and what a paid or
 * unpaid purchase does to the saved coin count, the coin display and the toast. Purchases go
 * through IabHelper: its next result is set to true just before a buy that should succeed, and set
 * back to false after every test. Each test starts from GameTestSupport.freshDevice and launches
 * MainActivity itself.
 */
package com.mivano.quizengine.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
        // a fresh app process has not loaded the store's products yet
    }

    @After
    public void tearDown() {
        // The next result is set through a static call, so it outlives the test; resetting it here
        // keeps a result set in one test from reaching another test's purchase.
        IabHelper.setNextPurchaseResult(false);
    }

    @Test
    public void theStoreButtonListsThePacksAndAPaidPackAddsItsCoins() {
        MainActivity main = GameTestSupport.launch();
        main.findViewById(R.id.main_activity_store_button).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store.isShowing());
        // Before any purchase the row of items to load is shown; the offline test expects it gone.
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_items_to_load).getVisibility());
        assertPack(store, R.id.store_300_hints, "300");
        assertPack(store, R.id.store_1000_hints, "1000");
        assertPack(store, R.id.store_36000_hints, "36000");
        View removeAds = store.findViewById(R.id.store_remove_ads);
        assertEquals("$0.99", text(removeAds, R.id.store_prize));
        // The remove-ads row has its price but no tick, as nothing has been bought on a fresh
        // device.
        assertEquals(View.GONE, removeAds.findViewById(R.id.store_tick).getVisibility());

        // Set right before the tap, so this purchase is the one that is paid.
        IabHelper.setNextPurchaseResult(true);
        buy(store, R.id.store_300_hints);

        assertFalse(store.isShowing());
        assertEquals(300, ProfileHelper.getCoinsPurchasedFromSharedPreferences());
        assertEquals("\u00a0300", coinsShown(main));
        // The gain shows in a toast with its own view, read through R.id.text: buying 300 gives "+
        // 300".
        assertEquals("+ 300", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void anUnpaidPurchaseShowsTheErrorAndGivesNothing() {
        MainActivity main = GameTestSupport.launch();
        main.findViewById(R.id.main_activity_store_button).performClick();

        // No paid result is set here, so this purchase ends unpaid; the 600 pack is tapped, though
        // the listing test does not check its row.
        buy(ShadowDialog.getLatestDialog(), R.id.store_600_hints);

        assertEquals("Wrong answer from the server", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ProfileHelper.getCoinsPurchasedFromSharedPreferences());
        assertEquals("\u00a00", coinsShown(main));
    }

    @Test
    public void offlineTheStoreSaysItNeedsTheInternet() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline, and this is set before the app
        // launches.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = GameTestSupport.launch();

        main.findViewById(R.id.main_activity_store_button).performClick();

        Dialog store = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_need_internet).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.store_loading).getVisibility());
        // Offline, both the loading indicator and the item list stay hidden and only the internet
        // notice shows.
        assertEquals(View.GONE, store.findViewById(R.id.store_items_to_load).getVisibility());
    }

    @Test
    public void aPackBoughtFromTheCoinsOnTheLevelScreenIsGranted() {
        MainActivity main = GameTestSupport.launch();
        main.findViewById(R.id.main_activity_play_button).performClick();
        LevelsActivity levels = (LevelsActivity) GameTestSupport.follow(main);
        // Advances the main looper 100 ms before the level page is looked up and tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        GameTestSupport.levelPage(levels, 1).findViewById(R.id.levels_activity_item_button).performClick();
        LevelActivity level = (LevelActivity) GameTestSupport.follow(levels);

        // On the level screen the store is opened from the coin button inside coins_view, not from
        // a store button.
        level.findViewById(R.id.coins_view).findViewById(R.id.main_activity_coins_button).performClick();
        IabHelper.setNextPurchaseResult(true);
        buy(ShadowDialog.getLatestDialog(), R.id.store_1000_hints);

        assertEquals(1000, ProfileHelper.getCoinsPurchasedFromSharedPreferences());
        // The level screen's own coin display is updated, not only the saved count.
        assertEquals("\u00a01000", coinsShown(level));
    }

    /**
     * Every pack row shows its count, the word "coins" and the same $0.99 price.
     */
    private static void assertPack(Dialog store, int row, String coins) {
        View pack = store.findViewById(row);
        assertEquals(coins, text(pack, R.id.store_number_coin));
        assertEquals("coins", text(pack, R.id.store_item_word));
        assertEquals("$0.99", text(pack, R.id.store_prize));
    }

    /** Taps a pack's buy button; the purchase screen answers and the purchase is consumed. */
    private static void buy(Dialog store, int row) {
        store.findViewById(row).findViewById(R.id.main_activity_coins_button).performClick();
        // The tests assert on the outcome as soon as buy returns, so the idle step has to come
        // after the tap.
        GameTestSupport.idle(100);
    }

    private static String coinsShown(Activity screen) {
        return text(screen.findViewById(R.id.coins_view), R.id.main_activity_number_coin);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
