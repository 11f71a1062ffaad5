/*
 * Robolectric tests of the friends screen that the Lobby's Friend button opens. Each test gets a
 * fresh device and game server from AccountSteps and stops them afterwards. Players are registered
 * on other phones or in the app, then openFriends drives the Lobby to the ChallengeActivity and
 * waits for the friend list. Assertions check the rows the ListView draws, the toast or dialog
 * shown, and the friends the server stores, which serverFriends reads back with a direct
 * getFriends SOAP call.
 */
package com.mivano.multiplayer.ui;

import static com.mivano.multiplayer.ui.AccountSteps.type;
import static com.mivano.multiplayer.ui.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.usermanagement.FriendHelper;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.quizengine.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Made fresh in setUp and handed to AccountSteps.tearDown, so no server state carries over
     * between tests.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountSteps.freshDeviceAndServer();
    }

    @After
    public void tearDown() {
        AccountSteps.tearDown(server);
    }

    /** The Lobby's Friend button, once the friends list came from the server. */
    private static ChallengeActivity openFriends() {
        Lobby lobby = AccountSteps.enterLobby();
        AccountSteps.tap(lobby.findViewById(R.id.friend_match_button));
        ChallengeActivity friends = AccountSteps.follow(lobby);
        // Waits up to 10 seconds for both signals: FriendHelper reports the list fetched, and the
        // search field is enabled, so later typing reaches a usable field.
        waitFor("the friends list", 10000, () -> FriendHelper.getFriendsUpdated()
                && friends.findViewById(R.id.multi_friend_search).isEnabled());
        return friends;
    }

    /** The names the list shows, row by row. */
    private static List<String> shownNames(ListView list) {
        // The ListView may build its row views after the adapter changes, so rows are read only
        // once the child count matches the adapter count. getChildCount covers only the rows laid
        // out, so every row must fit on screen.
        waitFor("the rows", 2000, () -> list.getChildCount() == list.getAdapter().getCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_of_friend)).getText().toString());
        return names;
    }

    /** Olga's friends as the server keeps them. */
    private static String serverFriends() throws Exception {
        JsonObject request = new JsonObject();
        // Uses the logged-in player's name and token, so it works only after registerInApp. The
        // data field comes back as a raw string, and callers test it with contains.
        request.addProperty("user_name", UserManagementHelper.getUserName());
        request.addProperty("token", UserManagementHelper.getToken());
        return AccountSteps.soap("getFriends", "user_object", request).get("data").getAsString();
    }

    private static void addFriend(ChallengeActivity friends, String name) {
        // Only sends the add request; the result arrives later, so callers wait for the list or
        // read the latest toast or dialog.
        type((TextView) friends.findViewById(R.id.multi_friend_search), name);
        friends.findViewById(R.id.multi_button_search).performClick();
    }

    /** The list comes from the server; a friend is added by name and another removed. */
    @Test
    public void friendsAreListedAddedAndRemoved() throws Exception {
        AccountSteps.OtherPhone.register("Pablo", "pablo-phone");
        AccountSteps.OtherPhone.register("Quinn", "quinn-phone");
        AccountSteps.registerInApp("Olga");
        // One friend is added straight through the findFriend SOAP call before the screen opens,
        // so the first list shown has to come from the server and not from the UI.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("user_name", "Olga");
        earlier.addProperty("token", UserManagementHelper.getToken());
        earlier.addProperty("user_name_search", "Pablo");
        AccountSteps.soap("findFriend", "friend_search_object", earlier);

        ChallengeActivity friends = openFriends();
        ListView list = (ListView) friends.findViewById(R.id.multi_friends_list);
        assertEquals(Arrays.asList("Pablo"), shownNames(list));

        // Typed in lower case, yet the row is expected to show the name as it was registered.
        addFriend(friends, "quinn");
        waitFor("the new friend", 10000, () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Pablo", "Quinn"), shownNames(list));
        // A successful add is expected to clear the search field.
        assertEquals("", ((TextView) friends.findViewById(R.id.multi_friend_search)).getText().toString());

        // The Delete view in row 0 has no id, so it is found by its text.
        AccountSteps.withText(list.getChildAt(0), "Delete").performClick();
        waitFor("the removal", 10000, () -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Quinn"), shownNames(list));
        // The server is checked too, so the removal is more than a change to the local list.
        assertTrue(serverFriends().contains("Quinn"));
        assertFalse(serverFriends().contains("Pablo"));
    }

    /** Adding refuses a name nobody has, the player's own name and a friend already listed (any case). */
    @Test
    public void addingRefusesUnknownSelfAndDuplicateNames() throws Exception {
        AccountSteps.OtherPhone.register("Pablo", "pablo-phone");
        AccountSteps.registerInApp("Olga");
        ChallengeActivity friends = openFriends();
        addFriend(friends, "Pablo");
        ListView list = (ListView) friends.findViewById(R.id.multi_friends_list);
        // The first add is awaited before the refusals, so the duplicate check below has a listed
        // friend to match.
        waitFor("the new friend", 10000, () -> list.getAdapter().getCount() == 1);

        addFriend(friends, "Nobody");
        waitFor("the search", 10000, () -> "No player with this name".equals(ShadowToast.getTextOfLatestToast()));

        // There is no wait here: the dialog is expected to show as soon as the click is handled,
        // and the name matches the player's own despite the different case.
        addFriend(friends, "OLGA");
        assertTrue(AccountSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(friends.getString(R.string.dialog_friend_is_you)));

        addFriend(friends, "pablo");
        Dialog duplicate = ShadowDialog.getLatestDialog();
        assertTrue(AccountSteps.texts(duplicate.getWindow().getDecorView())
                .contains(friends.getString(R.string.dialog_friend_previously_added)));

        // None of the three refusals changed the shown list, the helper's stored friends or the
        // server's list.
        assertEquals(Arrays.asList("Pablo"), shownNames(list));
        assertEquals(1, FriendHelper.getFriends().size());
        assertFalse(serverFriends().contains("Olga"));
    }

    /** The Facebook tab lists the player's Facebook friends who have the game. */
    @Test
    public void facebookTabListsFriendsWhoHaveTheGame() {
        // The last Profile argument marks whether that friend has the game; only the two marked
        // true should appear, and in name order rather than the order given.
        SimpleFacebook.setFriends(Arrays.asList(
                new Profile("fb-rita", "Rita Moss", "Rita", "http://127.0.0.1:8090/pictures/rita.png", true),
                new Profile("fb-sam", "Sam Long", "Sam", "http://127.0.0.1:8090/pictures/sam.png", false),
                new Profile("fb-abe", "Abe Stone", "Abe", "http://127.0.0.1:8090/pictures/abe.png", true)));
        AccountSteps.registerInApp("Olga");
        ChallengeActivity friends = openFriends();

        TabHost tabs = (TabHost) friends.findViewById(android.R.id.tabhost);
        // (Robolectric's TabHost keeps no tab views to tap: choosing the tab is what the tap does)
        tabs.setCurrentTabByTag("FacebookFriends");
        ListView list = (ListView) friends.findViewById(R.id.multi_fb__friends_list);
        // The adapter is set only once the Facebook friends have loaded, so its presence is the
        // signal; the wait allows up to 5 seconds.
        waitFor("the Facebook friends", 5000, () -> list.getAdapter() != null);

        assertEquals(Arrays.asList("Abe Stone", "Rita Moss"), shownNames(list));
        // The latest dialog must exist and must no longer be showing once the list is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
