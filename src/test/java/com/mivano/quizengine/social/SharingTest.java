/*
 * Robolectric tests that drive the Facebook and Twitter shares from the question screen's ask
 * panel and from the options screen, then the rules around them. Before each test, TwitterRule
 * starts a TwitterStandIn server and points Constants.TWITTER_API_URL at it, and setUp resets the
 * device and empties AmazonGamesClient.RECORDED. Facebook shares are checked through the post
 * dialog's text and the toast, and tweets through the server's recorded tweets. Ask counters are
 * read from the active profile through stat, and achievement progress from the recorded
 * AmazonGamesClient calls. Twitter results are awaited with Screens.until, while Facebook results
 * are asserted straight after the tap.
 */
package com.mivano.quizengine.social;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.amazon.ags.api.AmazonGamesClient;
import com.dd.plist.NSNumber;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.twitter.TwitterAccessActivity;
import com.mivano.quizengine.twitter.TwitterSessionStore;
import com.mivano.quizengine.twitter.TwitterUtils;
import com.mivano.quizengine.ui.OptionsActivity;
import com.mivano.quizengine.ui.QuestionActivity;
import com.mivano.quizengine.widget.QuizEngineAskFButtonPoints;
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

import java.io.File;

/**
 * Sharing on Facebook and Twitter, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the Twitter stand-in
public class SharingTest {

    /**
     * JUnit needs this rule field to be public; the rule's before and after wrap every test, so
     * each test gets its own server and the app's Twitter address is restored afterwards.
     */
    @Rule
    public final TwitterRule twitterRule = new TwitterRule();

    /**
     * Application context that the session store and the profile reads share with the app code.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The running server for the current test; it signs users in and records the tweets it
     * accepts.
     */
    private TwitterStandIn twitter;

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
        // RECORDED keeps calls across tests, so it is emptied here and the achievement assertions
        // see only this test's calls.
        AmazonGamesClient.RECORDED.clear();
        // The rule's before has already run at this point, so get returns a started server.
        twitter = twitterRule.get();
    }

    /** On a logo, the ask panel's Facebook button posts it, the Twitter one tweets it. */
    @Test
    public void askPanelPostsTheLogoOnFacebookAndTweetsItWithTheImage() {
        // A stored session makes the Twitter button go straight to the tweet dialog; without one,
        // the login screen opens, as twitterLoginKeepsTheSessionAndTheShareGoesOn shows.
        TwitterSessionStore.write(twitter.signIn("ana"), "ana", context);
        QuestionActivity question = Screens.logo(GameTestSupport.launch(), "adidas");

        question.findViewById(R.id.level_activity_question_panel_ask).performClick();
        question.findViewById(R.id.ask_social_network_fb).performClick();
        // The post dialog appears only after the main looper runs its queued work.
        shadowOf(getMainLooper()).idle();
        Dialog post = ShadowDialog.getLatestDialog();
        assertEquals("Can you help me? Which brand is this logo?", Screens.text(post, R.id.texto_publicar));
        Screens.tap(post, R.id.resolve_accept_button);
        // The Facebook result is shown at once, so no waiting is needed here.
        assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());

        question.findViewById(R.id.level_activity_question_panel_ask).performClick();
        question.findViewById(R.id.ask_social_network_tw).performClick();
        Screens.tap(ShadowDialog.getLatestDialog(), R.id.resolve_accept_button);
        // The tweet finishes later, so the test polls for the toast; the ask path's toast text is
        // shorter than the one the options share uses.
        Screens.until(() -> "Sent!".equals(ShadowToast.getTextOfLatestToast()));

        TwitterStandIn.Tweet sent = twitter.getTweets().get(0);
        // The tweet is the ask text plus a space and the game's link.
        assertEquals("Can you help me? Which brand is this logo? http://127.0.0.1/logosquiz", sent.text);
        // A positive media size proves the logo image was uploaded with the tweet.
        assertTrue("with the logo image", sent.mediaBytes > 0);
        // Each ask button adds one to its own counter in the active profile.
        assertEquals(1, stat("total_askedFB"));
        assertEquals(1, stat("total_askedTW"));
        assertTrue(AmazonGamesClient.RECORDED.contains("updateProgress com_mivano_askFacebook 100.0"));
        assertTrue(AmazonGamesClient.RECORDED.contains("updateProgress com_mivano_askTwitter 100.0"));
    }

    /** Options shares the score on Facebook and on Twitter; the Twitter dialog logs out. */
    @Test
    public void optionsSharesTheScoreOnFacebookAndTwitterAndTheTwitterDialogLogsOut() {
        TwitterSessionStore.write(twitter.signIn("ana"), "ana", context);
        OptionsActivity options = Screens.options(GameTestSupport.launch());

        // On a fresh profile the score text reads 0 solved of the 7 logos and 0 points.
        options.findViewById(R.id.options_activity_social_fb).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog post = ShadowDialog.getLatestDialog();
        assertEquals("I have solved 0 of 7 logos and scored 0 points in LogosQuiz!", Screens.text(post, R.id.texto_publicar));
        Screens.tap(post, R.id.resolve_accept_button);
        assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());

        options.findViewById(R.id.options_activity_social_tw).performClick();
        Dialog tweet = ShadowDialog.getLatestDialog();
        // With a stored session, the Twitter dialog shows the signed-in user name.
        assertEquals("Logged in as ana", Screens.text(tweet, R.id.loggued_as));
        Screens.tap(tweet, R.id.resolve_accept_button);
        // The score share reports success with a different toast text from the ask path.
        Screens.until(() -> "Tweet sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("I have solved 0 of 7 logos and scored 0 points in LogosQuiz! http://127.0.0.1/logosquiz",
                twitter.getTweets().get(0).text);
        assertTrue(AmazonGamesClient.RECORDED.contains("updateProgress com_mivano_shareFacebook 100.0"));
        assertTrue(AmazonGamesClient.RECORDED.contains("updateProgress com_mivano_shareTwitter 100.0"));

        options.findViewById(R.id.options_activity_social_tw).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Logout closes the dialog, shows its toast and clears the stored session, so
        // isAuthenticated turns false.
        Screens.tap(again, R.id.logoutTwitter);
        assertFalse(again.isShowing());
        assertEquals("Logged out of Twitter", ShadowToast.getTextOfLatestToast());
        assertFalse(TwitterUtils.isAuthenticated(context));
    }

    /** A share dialog closed with back opens again on the next tap. */
    @Test
    public void aShareDialogClosedWithBackOpensAgain() {
        OptionsActivity options = Screens.options(GameTestSupport.launch());
        options.findViewById(R.id.options_activity_social_fb).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        // Back dismisses the dialog without sharing.
        first.onBackPressed();
        shadowOf(getMainLooper()).idle();

        options.findViewById(R.id.options_activity_social_fb).performClick();
        shadowOf(getMainLooper()).idle();
        // The next tap must build and show a new dialog rather than reuse the one dismissed with
        // back.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    /** With no session the login screen opens; after it the session is kept and the share goes on. */
    @Test
    public void twitterLoginKeepsTheSessionAndTheShareGoesOn() {
        OptionsActivity options = Screens.options(GameTestSupport.launch());
        // No session was written in this test, so the tap starts TwitterAccessActivity.
        options.findViewById(R.id.options_activity_social_tw).performClick();

        TwitterAccessActivity login = (TwitterAccessActivity) GameTestSupport.follow(options);
        type(login, R.id.login_twitter_user_editText, "ana");
        type(login, R.id.login_twitter_password_editText, "secret");
        login.findViewById(R.id.login_twitter_accept_button).performClick();
        // Login completes later; the screen finishes only once the session has been stored.
        Screens.until(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String[] session = TwitterSessionStore.read(context);
        // The session read back holds the profile name at index 2.
        assertEquals("ana", session[2]);
        assertTrue(TwitterUtils.isAuthenticated(context));

        options.findViewById(R.id.options_activity_social_tw).performClick();
        // The same button now opens the tweet dialog instead of the login screen.
        assertEquals("Logged in as ana", Screens.text(ShadowDialog.getLatestDialog(), R.id.loggued_as));
    }

    // ----------------------------------------------------------------------------------------
    // Rules

    /** Offline, the ask buttons show the error and send nothing; the ask counters still go up. */
    @Test
    public void offlineTheAskButtonsShowTheErrorAndSendNothing() {
        TwitterSessionStore.write(twitter.signIn("ana"), "ana", context);
        QuestionActivity question = Screens.logo(GameTestSupport.launch(), "adidas");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        question.findViewById(R.id.level_activity_question_panel_ask).performClick();
        question.findViewById(R.id.ask_social_network_fb).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Could not post on Facebook", ShadowToast.getTextOfLatestToast());

        question.findViewById(R.id.level_activity_question_panel_ask).performClick();
        question.findViewById(R.id.ask_social_network_tw).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Twitter cannot be reached. Check your connection.", ShadowToast.getTextOfLatestToast());

        // Both counters still read 1, so the tap is counted even though the send fails.
        assertEquals(1, stat("total_askedFB"));
        assertEquals(1, stat("total_askedTW"));
        assertTrue(twitter.getTweets().isEmpty());
    }

    /** Twitter refuses the same score tweet twice: its message shows and the sending dialog closes. */
    @Test
    public void aDuplicateTweetShowsItsMessageAndClosesTheSendingDialog() {
        TwitterSessionStore.write(twitter.signIn("ana"), "ana", context);
        OptionsActivity options = Screens.options(GameTestSupport.launch());
        // The score text is the same in both rounds, so the server accepts the first tweet and
        // refuses the second as a duplicate.
        for (int i = 0; i < 2; i++) {
            options.findViewById(R.id.options_activity_social_tw).performClick();
            Screens.tap(ShadowDialog.getLatestDialog(), R.id.resolve_accept_button);
            // The progress dialog shown while sending must close in both rounds, including the
            // refused one.
            Dialog sending = Screens.lastShown(ProgressDialog.class);
            Screens.until(() -> !sending.isShowing());
        }
        assertEquals("You have already sent this tweet.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, twitter.getTweets().size());
    }

    /** A logo image that cannot be written is not a Twitter error, yet the send error shows. */
    @Test
    public void aLogoImageThatCannotBeWrittenShowsTheSendError() {
        TwitterSessionStore.write(twitter.signIn("ana"), "ana", context);
        QuestionActivity question = Screens.logo(GameTestSupport.launch(), "adidas");
        // A directory made at the image's file path blocks writing the image, so the failure
        // happens before any request reaches Twitter.
        new File(context.getFilesDir(), "tweet.png").mkdirs();

        question.findViewById(R.id.level_activity_question_panel_ask).performClick();
        question.findViewById(R.id.ask_social_network_tw).performClick();
        Screens.tap(ShadowDialog.getLatestDialog(), R.id.resolve_accept_button);
        // Any toast ends the wait; the assertion below checks which message it was.
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Could not send the tweet. Try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(twitter.getTweets().isEmpty());
    }

    /** The Facebook points button fills the score text with hits, logos and points. */
    @Test
    public void theFacebookPointsButtonWritesTheScoreText() {
        OptionsActivity options = Screens.options(GameTestSupport.launch());
        QuizEngineAskFButtonPoints button = new QuizEngineAskFButtonPoints(options);
        // The button is built in code, so initPointsSharePoints must run before the click to fill
        // in its score text.
        button.initPointsSharePoints(options);

        button.performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("I have solved 0 of 7 logos and scored 0 points in LogosQuiz!",
                Screens.text(ShadowDialog.getLatestDialog(), R.id.texto_publicar));
    }

    /**
     * The id names a container; the EditText inside it carries the id edittext.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field).findViewById(R.id.edittext)).setText(text);
    }

    /**
     * Reads a counter from the active profile's plist dictionary; an absent key makes intValue
     * throw on null, so the test fails instead of reading 0.
     */
    private int stat(String key) {
        return ((NSNumber) ProgressHelper.getActiveProfileDict(context).objectForKey(key)).intValue();
    }
}
