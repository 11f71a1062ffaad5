/*
 * Robolectric tests that drive the multiplayer account screens against a GameServer built before
 * each test and torn down after it. Each test registers a player through AccountSteps, opens the
 * Lobby, then follows the activities it starts with AccountSteps.follow. Results are checked on
 * the widgets, on static state such as NetworkController.singleton and UserManagementHelper, and
 * on the server itself, through AccountSteps.soap or a second player from AccountSteps.OtherPhone.
 * Because that state is static, setUp must reset the device and server before any step runs.
 */
package com.mivano.multiplayer.ui;

import static com.mivano.multiplayer.ui.AccountSteps.type;
import static com.mivano.multiplayer.ui.AccountSteps.waitFor;
import static com.mivano.multiplayer.ui.AccountSteps.waitForDialog;
import static com.mivano.multiplayer.ui.AccountSteps.waitForNextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.AvailableAvatar;
import com.mivano.quizengine.ui.MainActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Server for the current test, created in setUp and handed back to AccountSteps.tearDown so
     * nothing it holds carries into the next test.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with no stored user; the match server address
        // that tests compare against comes from this server.
        server = AccountSteps.freshDeviceAndServer();
    }

    @After
    public void tearDown() {
        AccountSteps.tearDown(server);
    }

    private static Lobby enterLobby() {
        return AccountSteps.enterLobby();
    }

    /**
     * Reads one TextView inside a view such as the player card; if the id names another widget
     * type, the cast fails and so does the test.
     */
    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** checkCredentials fills the player's card, the match server connects, the buttons open. */
    @Test
    public void enteringTheLobbyLogsInAndConnectsToTheMatchServer() {
        // Registration has to come first, since entering the Lobby checks the stored user's
        // credentials and the card shows what the server returns.
        AccountSteps.registerInApp("Erin");

        Lobby lobby = enterLobby();

        View card = lobby.findViewById(R.id.custom_user_info);
        assertEquals("Erin", cardText(card, R.id.player_name));
        // A newly registered player is expected at rating 1000.
        assertEquals("1000", cardText(card, R.id.rating_number));
        // The address NetworkController was given must be the one the server hands out at login.
        assertEquals(server.getMatchServerAddress(), NetworkController.getServerInfo());
        assertTrue(NetworkController.singleton.isConnected());
        AccountSteps.tap(lobby.findViewById(R.id.friend_match_button));
        // The Friend button starts ChallengeActivity only when the connection is up, so this
        // checks the connection from the UI side too.
        assertEquals(ChallengeActivity.class.getName(), waitForNextStarted(lobby, 2000).getComponent().getClassName());
    }

    /**
     * "Server not available": the match server this session was given stops answering
     * (its queue of connections is full), so both connection attempts time out.
     */
    @Test
    public void anUnansweringMatchServerShowsServerNotAvailable() throws Exception {
        AccountSteps.registerInApp("Fred");
        // The ServerSocket has a backlog of 1 and never calls accept, and both client sockets
        // connect before the app does; try-with-resources closes all three even when an assertion
        // fails.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket first = new Socket("127.0.0.1", stalled.getLocalPort());
             Socket second = new Socket("127.0.0.1", stalled.getLocalPort())) {
            // Points NetworkController at the stalled port before the Lobby starts connecting.
            NetworkController.setServerInfo("127.0.0.1:" + stalled.getLocalPort());
            QuizEngineApplication.JUST_STARTED = false;

            MainActivity main = GameTestSupport.launch();
            main.findViewById(R.id.main_activity_multiplayer_button).performClick();
            Lobby lobby = AccountSteps.follow(main);

            // The wait is long because both connection attempts have to time out before the dialog
            // appears.
            Dialog dialog = waitForDialog(null, 15000);
            assertEquals(lobby.getString(R.string.server_not_available_title),
                    ((TextView) dialog.findViewById(R.id.resolve_title)).getText().toString());
            // The test expects exactly two attempts before the dialog, one first try and one
            // retry.
            assertEquals(2, NetworkController.singleton.getConnectionAttemps());
            // The card is still filled, because the credentials check goes to the web service and
            // not to the match server.
            assertEquals("Fred", cardText(lobby.findViewById(R.id.custom_user_info), R.id.player_name));
            dialog.findViewById(R.id.resolve_accept_button).performClick();
            assertFalse(dialog.isShowing());
            AccountSteps.tap(lobby.findViewById(R.id.friend_match_button));
            // With no connection the Friend button starts nothing, so no intent is queued.
            assertNull("the Friend button stays off", shadowOf(lobby).getNextStartedActivity());
        }
    }

    /**
     * The card opens the profile; the e-mail is changed on the server; log out leads to
     * Landing, and the next player is announced to the match server.
     */
    @Test
    public void profileShowsThePlayerChangesTheEmailAndLogsOut() throws Exception {
        AccountSteps.registerInApp("Gina");
        Lobby lobby = enterLobby();

        // The card's content area opens EditUserActivity, while its profile_image opens the avatar
        // picker used in avatarChoiceIsLimitedByRank.
        lobby.findViewById(R.id.custom_user_info).findViewById(R.id.contentLayout).performClick();
        EditUserActivity profile = AccountSteps.follow(lobby);
        assertEquals("Gina", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        assertNotNull(((ImageView) profile.findViewById(R.id.current_user_avatar)).getDrawable());

        profile.findViewById(R.id.changeEmail).performClick();
        // The latest dialog is the e-mail dialog only because nothing else was shown after the
        // tap.
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        type((EditText) emailDialog.findViewById(R.id.email), "gina@example.com");
        emailDialog.findViewById(R.id.resolve_accept_button).performClick();
        // The dialog closes only after the update succeeds, so waiting for it waits for the server
        // round trip.
        waitFor("the e-mail update", 10000, () -> !emailDialog.isShowing());
        assertEquals("Information updated", ShadowToast.getTextOfLatestToast());
        assertEquals("gina@example.com", UserManagementHelper.getEmail());
        JsonObject recovery = new JsonObject();
        recovery.addProperty("user_name", "Gina");
        // The recovery code can only be mailed if the server stores an e-mail, so success shows
        // the change reached the server and not only the local helper.
        assertTrue("the server can mail a recovery code now",
                AccountSteps.soap("sendRecoveryCode", "recoverycode_object", recovery).get("exito").getAsBoolean());

        // withText looks the Log out button up by its label under the profile's content view.
        AccountSteps.withText(profile.findViewById(android.R.id.content), "Log out").performClick();
        assertEquals(Landing.class.getName(), waitForNextStarted(profile, 2000).getComponent().getClassName());
        assertFalse(UserManagementHelper.isLoggued());
        // The logged-out token is an empty string, not null.
        assertEquals("", UserManagementHelper.getToken());

        // the next player on this phone reaches the match server as that player
        AccountSteps.registerInApp("Carla");
        enterLobby();
        JsonObject ask = new JsonObject();
        ask.addProperty("user_name_oponent", "Carla");
        // A second player asks for a rematch with the new player by name, which succeeds only if
        // the match server knows the new session rather than the one that logged out.
        JsonObject asked = AccountSteps.OtherPhone.register("Dora", null).call("rematchStart", "rematch_info", ask);
        assertTrue(asked.toString(), asked.get("exito").getAsBoolean());
    }

    /** Avatars above the player's best rating are refused; an allowed one is saved on the server. */
    @Test
    public void avatarChoiceIsLimitedByRank() throws Exception {
        AccountSteps.registerInApp("Hugo");
        Lobby lobby = enterLobby();

        // The avatar image on the card opens SelectProfileImageActivity.
        lobby.findViewById(R.id.custom_user_info).findViewById(R.id.profile_image).performClick();
        SelectProfileImageActivity avatars = AccountSteps.follow(lobby);
        GridView grid = (GridView) avatars.findViewById(R.id.gridview);

        // avatar_20 needs a rating above what a new player has (1000 against 1301), so a refusal
        // dialog replaces the save.
        clickAvatar(grid, "avatar_20");
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("Not possible", ((TextView) refusal.findViewById(R.id.resolve_title)).getText().toString());
        assertEquals("You need at least 1301 rank to use this avatar",
                ((TextView) refusal.findViewById(R.id.resolve_subtitle)).getText().toString());
        // Cancelling the refusal leaves the picker open for another choice.
        refusal.findViewById(R.id.resolve_cancel_button).performClick();
        assertFalse(avatars.isFinishing());

        clickAvatar(grid, "avatar_12");
        // The picker finishes only once the server has saved the choice, so this waits for the
        // round trip.
        waitFor("the avatar saved", 10000, avatars::isFinishing);
        assertEquals("avatar_12", UserManagementHelper.getProfileImage());
        JsonObject search = new JsonObject();
        search.addProperty("user_name_search", "Hugo");
        JsonObject seen = AccountSteps.OtherPhone.register("Ivan", null).call("findFriend", "friend_search_object", search);
        // findFriend returns the player as a JSON string in data; a different player searching
        // shows the saved avatar is what others see.
        assertTrue(seen.get("data").getAsString().contains("\"profile_image\":\"avatar_12\""));
    }

    /**
     * An e-mail another player uses is refused with its dialog (error 7) and the e-mail dialog
     * stays; logging out from the Lobby without any e-mail asks for one first, and closing that
     * dialog still logs out.
     */
    @Test
    public void emailInUseIsRefusedAndLogoutAsksForAnEmailFirst() throws Exception {
        // Another player takes the address first, so the server reports it in use when this player
        // tries it.
        AccountSteps.OtherPhone.register("Jane", null).setEmail("jane@example.com");
        AccountSteps.registerInApp("Karl");
        Lobby lobby = enterLobby();

        lobby.findViewById(R.id.custom_user_info).findViewById(R.id.contentLayout).performClick();
        EditUserActivity profile = AccountSteps.follow(lobby);
        profile.findViewById(R.id.changeEmail).performClick();
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        type((EditText) emailDialog.findViewById(R.id.email), "jane@example.com");
        emailDialog.findViewById(R.id.resolve_accept_button).performClick();
        // The dialog shown right after the tap is the progress indicator, handed to waitForDialog
        // as the one to look past.
        Dialog hud = ShadowDialog.getLatestDialog();
        Dialog refused = waitForDialog(hud, 10000);
        assertTrue(AccountSteps.texts(refused.getWindow().getDecorView()).contains("Email is being used by another user"));
        assertTrue(emailDialog.isShowing());
        assertFalse(hud.isShowing());
        // The refused address is not kept, so the player still has no e-mail.
        assertEquals("", UserManagementHelper.getEmail());

        // Logging out here goes through the Lobby, where a player with no e-mail is asked for one
        // first.
        AccountSteps.withText(lobby.findViewById(android.R.id.content), "Log out").performClick();
        Dialog askEmail = ShadowDialog.getLatestDialog();
        assertNotNull(askEmail.findViewById(R.id.email));
        // Cancelling that request still logs out and opens Landing.
        askEmail.findViewById(R.id.resolve_cancel_button).performClick();
        assertEquals(Landing.class.getName(), waitForNextStarted(lobby, 2000).getComponent().getClassName());
        assertFalse(UserManagementHelper.isLoggued());
    }

    /** A session the server no longer knows (the name was recovered on another phone, error 2) leads to Landing. */
    @Test
    public void aSessionEndedElsewhereIsLoggedOutOnEnteringTheLobby() throws Exception {
        AccountSteps.registerInApp("Uma");
        JsonObject user = new JsonObject();
        user.addProperty("user_name", "Uma");
        // The current token lets updateUserInfo act as this player, giving the account an e-mail
        // for the recovery code.
        user.addProperty("token", UserManagementHelper.getToken());
        user.addProperty("email", "uma@example.com");
        AccountSteps.soap("updateUserInfo", "user_info", user);
        JsonObject recovery = new JsonObject();
        recovery.addProperty("user_name", "Uma");
        AccountSteps.soap("sendRecoveryCode", "recoverycode_object", recovery);
        // The code is read from the server's outbox, where the player would read it from the mail.
        recovery.addProperty("recovery_code", server.getOutbox().lastRecoveryCode("Uma"));
        // A successful recovery moves the name to another session, so the token this device holds
        // is no longer known to the server.
        assertTrue(AccountSteps.soap("checkRecoveryCode", "recovery_object", recovery).get("exito").getAsBoolean());

        MainActivity main = GameTestSupport.launch();
        main.findViewById(R.id.main_activity_multiplayer_button).performClick();
        Lobby lobby = AccountSteps.follow(main);

        // Entering the Lobby checks the old credentials, they are refused and the app logs out;
        // the long wait covers that round trip.
        Intent next = waitForNextStarted(lobby, 10000);
        assertEquals(Landing.class.getName(), next.getComponent().getClassName());
        assertFalse(UserManagementHelper.isLoggued());
        assertTrue(lobby.isFinishing());
    }

    /**
     * Finds the grid item by avatar name, not position, and fails the test on an unknown name; the
     * position is passed as both position and id, and the view built by getView goes to the click
     * listener.
     */
    private static void clickAvatar(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AvailableAvatar) grid.getAdapter().getItem(i)).getName().equals(name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no avatar " + name);
    }
}
