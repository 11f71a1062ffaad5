/*
 * Robolectric tests of the bundled ZombieLib library against a ZombieLibServer that the test
 * starts on its default port. Each test begins with GameTestSupport.freshDevice and a newly
 * started server; tearDown stops the server and puts IabHelper's purchase result back to false.
 * One test drives the app from the main menu through a store purchase to closing the menu, then
 * checks the three requests the server recorded. The other asks for a recommendation and checks
 * the WebView dialog that shows it, with HostWebView in place of the WebView's shadow.
 */
package com.cyretor.sdk.zombieLib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.social.Screens;
import com.mivano.quizengine.billing.CatalogEntry;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.util.IabHelper;
import com.mivano.zombielibserver.ZombieLibServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The bundled library against its server's stand-in on ZombieLib.ZOMBIE_SERVER_URL's port. */
@RunWith(RobolectricTestRunner.class)
public class ZombieLibTest {

    /**
     * The page the server is given; the recommendation URL is expected to be this page with ?_id=1
     * appended.
     */
    private static final String PAGE = "http://127.0.0.1:8095/page";
    private ZombieLibServer server;

    @Before
    public void setUp() throws Exception {
        GameTestSupport.freshDevice();
        server = ZombieLibServer.start(ZombieLibServer.DEFAULT_PORT, PAGE, "market://details?id=com.example.other");
    }

    @After
    public void tearDown() {
        server.stop();
        // The first test sets the result to true, so resetting it here keeps a later test from
        // getting a successful purchase it did not ask for.
        IabHelper.setNextPurchaseResult(false);
    }

    @Test
    public void theSessionAndAPurchaseReachTheServerAndTheQueueEmpties() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> menu = Screens.launchMenu();
        // Polls with a new ZombieLibIsZombie on every check, so the store opens only once the
        // check reports done.
        Screens.until(() -> new ZombieLibIsZombie(app, null).isChecked());

        menu.get().findViewById(R.id.main_activity_store_button).performClick();
        // Set before the buy button is clicked, because that click starts the purchase.
        IabHelper.setNextPurchaseResult(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.store_300_hints).findViewById(R.id.main_activity_coins_button).performClick();
        // Waits for the queued connections to drain and idles a further 200 ms. Only then is the
        // menu paused and stopped, after which the test expects the end_session request.
        Screens.until(() -> new ZombieLibStore(app).isEmptyConnections());
        GameTestSupport.idle(200);
        menu.pause().stop();
        // Exactly three requests, in order: index 0 begins the session, 1 carries the events, 2
        // ends it. The queue must also be empty again.
        Screens.until(() -> server.getRequests().size() == 3 && new ZombieLibStore(app).isEmptyConnections());

        Map<String, String> begin = server.getRequests().get(0);
        assertEquals("1", begin.get("begin_session"));
        assertEquals(OpenUDIDAdapter.getOpenUDID(), begin.get("device_id"));
        assertTrue(server.getRequests().get(1).get("events").contains("\"key\":\"purchase\""));
        assertTrue(server.getRequests().get(1).get("events").contains(CatalogEntry.getInstance(app).COINS_300_PRODUCT));
        // The end request must carry the begin request's session_id, so both belong to one
        // session.
        assertEquals(begin.get("session_id"), server.getRequests().get(2).get("session_id"));
        assertEquals("1", server.getRequests().get(2).get("end_session"));
        assertTrue(new ZombieLibStore(app).isEmptyConnections());
    }

    @Test
    @Config(shadows = HostWebView.class)
    public void theRecommendationAskedAsTheReadmeDoesShowsInTheWebView() throws Exception {
        MainActivity activity = GameTestSupport.launch();
        ZombieLibRecommendation recommendation = new ZombieLibRecommendation(activity);
        // Keep these two calls in this order: the first returns false while it downloads, the
        // second returns true. Only after that is a URL asked for.
        assertFalse("the call that downloads", recommendation.isRecommendationToShowforPatientKey("patient"));
        assertTrue(recommendation.isRecommendationToShowforPatientKey("patient"));
        String url = recommendation.getRecommendationURLToShow();
        assertEquals(PAGE + "?_id=1", url);

        ZombieLibWebView.sharedLabInstance().sZombieLibWebView(url, activity);
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog's view must be the very WebView instance that loadUrl was last called on.
        assertSame(HostWebView.last, shadowOf(shown).getView());
        assertEquals(url, shadowOf(HostWebView.last).getLastLoadedUrl());
    }

    /** The device's WebView: a page it is given finishes loading, as it does online; keeps the last one. */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        /**
         * Static, so the test can read it after the shadow runs; it holds the WebView of the most
         * recent load in any test of this class.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The client callbacks run as for a successful load before super.loadUrl records the
            // URL that getLastLoadedUrl reads back.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
            last = real;
        }
    }
}
