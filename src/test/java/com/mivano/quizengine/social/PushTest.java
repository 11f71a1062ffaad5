/*
 * Runs the GCM push flow against a local GameServer. It covers registration through
 * GCMIntentService, a message that arrives while the app is on top, a message that arrives while
 * the app is stopped, and the release of GCM's retry receiver when a screen is destroyed.
 * Robolectric neither runs started services nor sends anything on Google's behalf, so receive,
 * nextServiceIntent and runService act out those steps. They broadcast the RECEIVE intent, take
 * the service intent it started, and run GCMIntentService on it. Screens.until then turns the main
 * looper until the expected dialog or notification appears.
 */
package com.mivano.quizengine.social;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.mivano.gameserver.GameServer;
import com.mivano.logosquiz.GCMIntentService;
import com.mivano.push.BroadcastPush;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.ui.OptionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Push messages: registration with the game's server, a message shown in the app
 * or as a notification, and GCM released when a screen goes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The action with which GCM hands a message to the app's receiver.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        GameTestSupport.freshDevice();
        QuizEngineActivity.SAVE_DEVICE_DATA = true;
        // The server is stopped in tearDown, which frees port 8090 for the next test.
        server = GameServer.start(8090, 0, Arrays.asList("adidas", "audi", "bmw", "ferrari", "ikea", "kodak", "lego"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device registers with the server; a coins message in the app offers the coins. */
    @Test
    public void theDeviceRegistersAndACoinsMessageInTheAppGivesTheCoins() {
        MainActivity main = GameTestSupport.launch();
        // Launching the menu starts a registration request. The intent it leaves among the started
        // services is run through GCMIntentService by hand.
        Intent registration = nextServiceIntent("com.google.android.c2dm.intent.REGISTRATION");
        runService(registration);
        // Registering with the game server is a network call, so the looper is turned until the
        // registrar reports it done.
        Screens.until(() -> GCMRegistrar.isRegisteredOnServer(app));
        // The id stored by the registrar is the one carried in the registration intent.
        assertEquals(registration.getStringExtra("registration_id"), GCMRegistrar.getRegistrationId(app));

        // Marks the main menu as the top task, so the message counts as arriving inside the app.
        onTop(MainActivity.class);
        deliverToActivity(main);
        // In extra_fields, "t" becomes the dialog title and "s" the subtitle. "c" is the coins
        // paid on accept, 100 here, seen as "+ 100". "gp" is empty, so no store page is involved.
        receive("Free coins!", "{\"t\":\"A gift\",\"s\":\"100 coins for you\",\"c\":100,\"gp\":\"\"}",
                () -> ShadowDialog.getLatestDialog() != null);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("A gift", Screens.text(offer, R.id.resolve_title));
        assertEquals("100 coins for you", Screens.text(offer, R.id.resolve_subtitle));
        Screens.tap(offer, R.id.resolve_accept_button);
        assertEquals("+ 100", Screens.coinsToast());
        assertEquals("100", Screens.coinsShown(main));
        // A message handled inside the app leaves no notification.
        assertTrue(notifications().isEmpty());
    }

    // ----------------------------------------------------------------------------------------
    // Rules

    /** Away from the app a message is a notification; back in the app, its game offer shows. */
    @Test
    public void awayFromTheAppAMessageIsANotificationAndItsOfferShowsOnReturn() {
        // launchMenu keeps the controller, so the test can stop the menu and later restart it.
        ActivityController<MainActivity> main = Screens.launchMenu();
        // A stopped main menu stands for the player being away from the app.
        main.pause().stop();

        // This message pays no coins ("c" is 0). Its "gp" names a package whose store page the
        // offer opens.
        receive("Try our new game", "{\"t\":\"New game\",\"s\":\"Flags Quiz\",\"c\":0,\"gp\":\"com.mivano.flagsquiz\"}",
                () -> !notifications().isEmpty());

        Notification notification = notifications().get(0);
        assertEquals("Try our new game", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // On return the saved offer shows. Accepting it opens the market details page for the "gp"
        // package.
        main.restart().resume();
        shadowOf(getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("New game", Screens.text(offer, R.id.resolve_title));
        Screens.tap(offer, R.id.resolve_accept_button);
        assertEquals("market://details?id=com.mivano.flagsquiz",
                shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    /** A screen that goes away releases GCM's receiver, which registering left. */
    @Test
    public void aScreenThatGoesAwayReleasesGcm() {
        MainActivity main = GameTestSupport.launch();
        main.findViewById(R.id.main_activity_options_button).performClick();
        // Options is built from the intent the main menu started, as the device would start it.
        ActivityController<OptionsActivity> options = Robolectric
                .buildActivity(OptionsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Setting up Options leaves GCM's receiver for the RETRY action registered.
        assertTrue(retryReceiverRegistered());

        // Destroying the screen must unregister that receiver.
        options.pause().stop().destroy();

        assertFalse(retryReceiverRegistered());
    }

    /** What Google's servers do: hand a message to the app's GCM receiver, which starts the service. */
    private void receive(String message, String extraFields, BooleanSupplier shown) {
        // The category is the app's package name, so the broadcast matches only this app's GCM
        // receiver.
        Intent push = new Intent(RECEIVE).addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("extra_fields", extraFields);
        app.sendBroadcast(push);
        shadowOf(getMainLooper()).idle();
        // The receiver starts GCMIntentService. Running the started intent by hand stands for the
        // system starting the service.
        runService(nextServiceIntent(RECEIVE));
        Screens.until(shown);
    }

    /**
     * Android hands a receiver the Activity that registered it (PushHelper casts it back);
     * Robolectric hands an ordered broadcast's receivers the sender's context. Deliver the app's
     * push broadcast to BroadcastPush as Android does.
     */
    private void deliverToActivity(final Activity activity) {
        // Receivers are matched by identity with BroadcastPushOpenAppReceiver. Every other
        // registered receiver is left as it is.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver == BroadcastPush.BroadcastPushOpenAppReceiver) {
                registered.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The real receiver is given this wrapper's pending result, so its calls
                        // on the ordered broadcast's result have a result to act on.
                        BroadcastPush.BroadcastPushOpenAppReceiver.setPendingResult(getPendingResult());
                        BroadcastPush.BroadcastPushOpenAppReceiver.onReceive(activity, intent);
                    }
                };
            }
        }
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Discards started-service intents with other actions until one with the wanted action comes.
     * If the queue runs out first, the assertNotNull fails.
     */
    private Intent nextServiceIntent(String action) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("a " + action + " reached the service", intent);
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    /** Services don't run by themselves here: the started intent is handed to GCMIntentService. */
    private static void runService(Intent intent) {
        // Creates the service and delivers the intent once, with flags 0 and start id 1.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** The task the device shows on top. */
    private void onTop(Class<?> activity) {
        // A single running task whose top activity is the given class.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /**
     * True if any registered receiver's filter has GCM's RETRY action.
     */
    private boolean retryReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("com.google.android.gcm.intent.RETRY")) {
                return true;
            }
        }
        return false;
    }
}
