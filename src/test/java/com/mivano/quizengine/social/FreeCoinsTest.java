/*
 * Plays the store's four free-coin rows through the main menu: Facebook share and like, Twitter
 * tweet and follow. It checks toasts, the coins shown and what the TwitterRule object recorded.
 * The second test first marks all four rewards as used through ProfileHelper. It then expects
 * every row ticked, and the actions still work but add no coins. Each test starts from
 * GameTestSupport.freshDevice, with a Twitter session written before the main menu launches.
 */
package com.mivano.quizengine.social;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.twitter.TwitterSessionStore;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.twitterstandin.TwitterStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The store's free coins for sharing, then the rule that each is paid once.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the Twitter stand-in
public class FreeCoinsTest {

    /**
     * Supplies the Twitter object whose recorded tweets and follows the tests assert on.
     */
    @Rule
    public final TwitterRule twitterRule = new TwitterRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private TwitterStandIn twitter;
    private MainActivity main;

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
        twitter = twitterRule.get();
        // The session is stored before launch, so neither test goes through a Twitter sign-in.
        TwitterSessionStore.write(twitter.signIn("ana"), "ana", context);
        main = GameTestSupport.launch();
    }

    /** Share and like on Facebook, tweet and follow on Twitter, each for its coins. */
    @Test
    public void sharingLikingTweetingAndFollowingEarnTheirCoins() {
        Dialog store = openStore();
        tapRow(store, R.id.store_sharefb);
        Screens.tap(ShadowDialog.getLatestDialog(), R.id.resolve_accept_button);
        assertEquals("Your post is on your Facebook wall.", ShadowToast.getTextOfLatestToast());
        // A paid reward closes the store, so the next row needs openStore again. The second test
        // shows the store staying open when nothing is paid.
        assertFalse(store.isShowing());
        assertEquals("100", Screens.coinsShown(main));

        tapRow(openStore(), R.id.store_likefb);
        assertEquals("https://www.facebook.com/logosquiz", shadowOf(main).getNextStartedActivity().getDataString());
        // Liking opens the page in a browser activity and pays 50 coins.
        assertEquals("+ 50", Screens.coinsToast());

        tapRow(openStore(), R.id.store_sharetw);
        Screens.tap(ShadowDialog.getLatestDialog(), R.id.resolve_accept_button);
        // The tweet is sent in the background behind a ProgressDialog. Waiting for that dialog to
        // hide means the network call has finished.
        Screens.until(() -> !Screens.lastShown(ProgressDialog.class).isShowing());
        assertEquals("Sent!", ShadowToast.getTextOfLatestToast());

        tapRow(openStore(), R.id.store_followtw);
        Screens.until(() -> !Screens.lastShown(ProgressDialog.class).isShowing());
        assertEquals("You are now following us", ShadowToast.getTextOfLatestToast());

        // 100 for the share plus 50 for the like makes 150. Tweeting and following together add
        // the remaining 150 to reach 300.
        assertEquals("300", Screens.coinsShown(main));
        // With the tweet dialog's text left unchanged, the default sentence is posted with the
        // game's link after it.
        assertEquals("I am playing LogosQuiz. Can you guess the brands behind the logos? http://127.0.0.1/logosquiz",
                twitter.getTweets().get(0).text);
        assertEquals(Arrays.asList("logosquiz"), twitter.getFollowing("ana"));
    }

    // ----------------------------------------------------------------------------------------
    // Rules

    /** Rewards earned in an earlier game are ticked in the store and pay nothing a second time. */
    @Test
    public void eachFreeCoinRewardIsPaidOnlyOnce() {
        // Marks every reward as already earned, as an earlier game would have left them.
        ProfileHelper.setShareFBUsed();
        ProfileHelper.setLikeFBUsed();
        ProfileHelper.setShareTWUsed();
        ProfileHelper.setFollowTWUsed();

        Dialog store = openStore();
        // Each row's tick shows that its reward has been used.
        for (int row : new int[] {R.id.store_sharefb, R.id.store_likefb, R.id.store_sharetw, R.id.store_followtw}) {
            assertEquals(View.VISIBLE, store.findViewById(row).findViewById(R.id.store_tick).getVisibility());
        }
        tapRow(store, R.id.store_sharefb);
        Screens.tap(ShadowDialog.getLatestDialog(), R.id.resolve_accept_button);
        // An unpaid share gets a different toast from the paid one.
        assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());
        assertTrue("no reward: the store stays open", store.isShowing());

        // The store is still open here, so the like row is tapped on the same dialog.
        tapRow(store, R.id.store_likefb);
        tapRow(openStore(), R.id.store_sharetw);
        Dialog tweet = ShadowDialog.getLatestDialog();
        ((EditText) tweet.findViewById(R.id.texto_publicar)).setText("Guess the logos with me");
        Screens.tap(tweet, R.id.resolve_accept_button);
        Screens.until(() -> !Screens.lastShown(ProgressDialog.class).isShowing());
        tapRow(openStore(), R.id.store_followtw);
        Screens.until(() -> !Screens.lastShown(ProgressDialog.class).isShowing());

        assertEquals("You are now following us", ShadowToast.getTextOfLatestToast());
        // The typed text replaces the default sentence, and the link is still appended.
        assertEquals("Guess the logos with me http://127.0.0.1/logosquiz", twitter.getTweets().get(0).text);
        // None of the four actions added coins.
        assertEquals("0", Screens.coinsShown(main));
    }

    /**
     * Opens the store from the main menu's button and returns the latest dialog. If that dialog
     * has no store_close view, the lookup fails here.
     */
    private Dialog openStore() {
        main.findViewById(R.id.main_activity_store_button).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog store = ShadowDialog.getLatestDialog();
        assertEquals("the store opens", R.id.store_close, store.findViewById(R.id.store_close).getId());
        return store;
    }

    /**
     * Every row has its own coins button with the shared id main_activity_coins_button. The row is
     * found first so the lookup stays inside that row.
     */
    private static void tapRow(Dialog store, int row) {
        store.findViewById(row).findViewById(R.id.main_activity_coins_button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
