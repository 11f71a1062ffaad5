/*
 * Checks how challenges travel between this phone and a second, simulated phone through the
 * GameServer: challenges are sent from the friends list, received as a notification or as a push
 * kept until the main menu opens, and refusals are told apart. Each test registers the local
 * player with AccountSteps.registerInApp and the other player with AccountSteps.OtherPhone. The
 * other player answers by direct server calls (connect, acceptChallenge, challengeLocalFriend,
 * sendStartMatch) while the UI side is driven by clicks and polling. Pushes are read from the
 * server outbox and handed to the app with AccountSteps.deliverPush. A match counts as started
 * when the Lobby's opponent card becomes visible with the right name and the other phone's next
 * message begins with 3.
 */
package com.mivano.multiplayer.ui;

import static com.mivano.multiplayer.ui.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivano.gameserver.GameServer;
import com.mivano.gameserver.Outbox;
import com.mivano.multiplayer.usermanagement.FriendHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.objects.Friend;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    private GameServer server;
    /**
     * The other phone, set only by tests that need one; tearDown closes it before releasing the
     * server, and skips it when it is still null.
     */
    private AccountSteps.OtherPhone opponent;

    @Before
    public void setUp() throws Exception {
        server = AccountSteps.freshDeviceAndServer();
    }

    @After
    public void tearDown() throws Exception {
        if (opponent != null)
            opponent.close();
        AccountSteps.tearDown(server);
    }

    /**
     * Reads the name shown on a player card; the Lobby's own card and the opponent card both use
     * the player_name view.
     */
    private static String shownName(View card) {
        return ((TextView) card.findViewById(R.id.player_name)).getText().toString();
    }

    /**
     * Sending: a friend's row challenges him; the Lobby waits; the friend (another phone)
     * gets the push, accepts, and both players' match starts.
     */
    @Test
    public void challengeAFriendWhoAccepts() throws Exception {
        opponent = AccountSteps.OtherPhone.register("Pablo", "pablo-phone");
        AccountSteps.registerInApp("Olga");
        // A findFriend request sent as Olga with her token and searching for "Pablo", made before
        // the Lobby opens; the friends list is then expected to hold exactly that one row.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("user_name", "Olga");
        earlier.addProperty("token", UserManagementHelper.getToken());
        earlier.addProperty("user_name_search", "Pablo");
        AccountSteps.soap("findFriend", "friend_search_object", earlier);
        Lobby lobby = AccountSteps.enterLobby();
        AccountSteps.tap(lobby.findViewById(R.id.friend_match_button));
        ChallengeActivity friends = AccountSteps.follow(lobby);
        ListView list = (ListView) friends.findViewById(R.id.multi_friends_list);
        // Waits for the updated flag as well as the row count, so the row checked is from the
        // finished list.
        waitFor("the friends list", 10000, () -> FriendHelper.getFriendsUpdated() && list.getChildCount() == 1);

        AccountSteps.withText(list.getChildAt(0), friends.getString(R.string.challenge)).performClick();
        // The challenge row starts a new Lobby with the challenge_sended extra; the test opens
        // that intent itself and expects a waiting dialog and no random-match button.
        Lobby waiting = AccountSteps.open(AccountSteps.waitForNextStarted(friends, 10000));
        assertTrue(waiting.getIntent().getBooleanExtra("challenge_sended", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, waiting.findViewById(R.id.random_match_button).getVisibility());

        // Exactly one push goes to Pablo; its extraFields JSON names the challenger and the match
        // server, which Pablo then uses to connect and accept.
        List<Outbox.Push> pushes = server.getOutbox().pushesTo("Pablo");
        assertEquals(1, pushes.size());
        JsonObject extra = JsonParser.parseString(pushes.get(0).extraFields).getAsJsonObject();
        assertEquals("Olga", extra.get("from_player_id").getAsString());
        assertEquals(server.getMatchServerAddress(), extra.get("server").getAsString());

        // The other phone must connect to the match server named in the push, with connect
        // returning 1, before accepting.
        assertEquals(1, opponent.connect(extra.get("server").getAsString()));
        JsonObject accept = new JsonObject();
        accept.addProperty("user_name_challenger", "Olga");
        accept.addProperty("server", extra.get("server").getAsString());
        JsonObject match = opponent.call("acceptChallenge", "create_challenge_object", accept);
        assertTrue(match.toString(), match.get("exito").getAsBoolean());
        // The match id comes from the "data" field of the accept answer; sending the start with
        // both names is what makes the waiting Lobby show the opponent.
        opponent.sendStartMatch(match.get("data").getAsString(), "Pablo", "Olga");

        View opponentCard = waiting.findViewById(R.id.custom_user_info_opponent);
        waitFor("the versus panel", 10000, () -> opponentCard.getVisibility() == View.VISIBLE);
        assertEquals("Pablo", shownName(opponentCard));
        assertEquals(3, opponent.nextMessage()[0]);
    }

    /**
     * Receiving: with the app closed the push becomes a notification; its tap opens the
     * Lobby, which offers the challenge; accepting connects to the challenger's server and the
     * match starts for both.
     */
    @Test
    public void acceptAChallengeFromTheNotification() throws Exception {
        opponent = AccountSteps.OtherPhone.register("Dario", "dario-phone");
        AccountSteps.registerInApp("Bea");
        // Dario connects to the match server first and only then challenges Bea from there, so the
        // push to Bea carries that server.
        assertEquals(1, opponent.connect(server.getMatchServerAddress()));
        JsonObject challenge = new JsonObject();
        challenge.addProperty("user_name_oponente", "Bea");
        challenge.addProperty("server", server.getMatchServerAddress());
        assertTrue(opponent.call("challengeLocalFriend", "challenge_object", challenge).get("exito").getAsBoolean());

        // The push reaches the app with no activity open, so it becomes notification 0 instead of
        // a dialog.
        AccountSteps.deliverPush(server.getOutbox().pushesTo("Bea").get(0));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        // Firing the notification's content intent records the Lobby start on the application,
        // where it is read and opened.
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Lobby lobby = AccountSteps.open(tapped);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(String.format(lobby.getString(R.string.challenge_subtitle), "Dario"),
                ((TextView) offer.findViewById(R.id.resolve_subtitle)).getText().toString());
        // Accepting connects Bea to Dario's server; the Lobby then shows both cards, and the
        // opponent's next message begins with 3.
        offer.findViewById(R.id.resolve_accept_button).performClick();

        View opponentCard = lobby.findViewById(R.id.custom_user_info_opponent);
        waitFor("the versus panel", 10000, () -> opponentCard.getVisibility() == View.VISIBLE);
        assertEquals("Dario", shownName(opponentCard));
        assertEquals("Bea", shownName(lobby.findViewById(R.id.custom_user_info)));
        assertEquals(3, opponent.nextMessage()[0]);
        // while the match starts, neither card opens the profile (leaving the Lobby would end the match)
        AccountSteps.tap(opponentCard.findViewById(R.id.contentLayout));
        AccountSteps.tap(lobby.findViewById(R.id.custom_user_info).findViewById(R.id.contentLayout));
        // Neither tap on a card started an activity.
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    /**
     * A challenge that came while the app was closed is offered when the main menu opens;
     * accepting it starts the match; it is not offered again.
     */
    @Test
    public void challengeKeptWhileClosedIsOfferedOnceAtTheMainMenu() throws Exception {
        opponent = AccountSteps.OtherPhone.register("Dario", "dario-phone");
        AccountSteps.registerInApp("Bea");
        JsonObject challenge = new JsonObject();
        challenge.addProperty("user_name_oponente", "Bea");
        challenge.addProperty("server", server.getMatchServerAddress());
        // The answer is not checked here; the push taken from the outbox on the next line shows
        // that the challenge was stored.
        opponent.call("challengeLocalFriend", "challenge_object", challenge);
        AccountSteps.deliverPush(server.getOutbox().pushesTo("Bea").get(0));

        MainActivity main = GameTestSupport.launch();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(String.format(main.getString(R.string.challenge_subtitle), "Dario"),
                ((TextView) offer.findViewById(R.id.resolve_subtitle)).getText().toString());
        // Dario connects before Bea accepts, so the match can start as soon as she does.
        assertEquals(1, opponent.connect(server.getMatchServerAddress()));
        offer.findViewById(R.id.resolve_accept_button).performClick();
        Lobby lobby = AccountSteps.follow(main);
        View opponentCard = lobby.findViewById(R.id.custom_user_info_opponent);
        waitFor("the versus panel", 10000, () -> opponentCard.getVisibility() == View.VISIBLE);
        assertEquals("Dario", shownName(opponentCard));

        // A second launch of the main menu; every dialog shown so far is scanned, skipping the
        // first offer, and none of them may be an open offer for the same challenge.
        GameTestSupport.launch();
        String offered = String.format(main.getString(R.string.challenge_subtitle), "Dario");
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse("the challenge is not offered again", dialog != offer && dialog.isShowing()
                    && AccountSteps.texts(dialog.getWindow().getDecorView()).contains(offered));
    }

    /** A challenge to a friend without a device (error 9) or no longer on the server (error 10) says so. */
    @Test
    public void challengeRefusalsAreToldApart() throws Exception {
        // "Nodev" is registered with no device, and "Ghost" is never registered; both are only
        // added to the local friend list.
        AccountSteps.OtherPhone.register("Nodev", null);
        AccountSteps.registerInApp("Olga");
        for (String name : new String[] {"Nodev", "Ghost"}) {
            Friend friend = new Friend();
            friend.user_name = name;
            FriendHelper.addFriend(friend);
        }
        // Marks the local list as updated, so the rows come from the two added friends and are
        // expected within two seconds.
        FriendHelper.setFriendsUpdated(true);
        Lobby lobby = AccountSteps.enterLobby();
        AccountSteps.tap(lobby.findViewById(R.id.friend_match_button));
        ChallengeActivity friends = AccountSteps.follow(lobby);
        ListView list = (ListView) friends.findViewById(R.id.multi_friends_list);
        waitFor("the rows", 2000, () -> list.getChildCount() == 2);

        // Row 0 is expected to be "Nodev" and row 1 "Ghost", in the order they were added; each
        // one gets its own toast text.
        AccountSteps.withText(list.getChildAt(0), friends.getString(R.string.challenge)).performClick();
        waitFor("the answer", 10000, () -> "This user is not longer playing.".equals(ShadowToast.getTextOfLatestToast()));
        AccountSteps.withText(list.getChildAt(1), friends.getString(R.string.challenge)).performClick();
        waitFor("the answer", 10000, () -> "This user was deleted from our records".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(friends).getNextStartedActivity());
        // No push was queued for the friend without a device, and no activity was started from the
        // friends list.
        assertTrue(server.getOutbox().pushesTo("Nodev").isEmpty());
    }
}
