/*
 * Robolectric tests of the rules a match rests on. They cover which Lobby power-up slots open at
 * which max rating, how a new choice replaces a slot's earlier one, what a turn that runs out of
 * time sends, what the bomb, thunder and shield buttons do, and what happens on leaving the Lobby.
 * Each test gets a fresh device and game server from MatchSteps. Tests that need a rival create an
 * Opponent that registers, connects and queues a random-match request before the app taps Random.
 * The opponent field is shared with tearDown, which closes the rival after each test; it stays
 * null in tests without one.
 */
package com.mivano.multiplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.Opponent;
import com.mivano.multiplayer.sockets.MessageReader;
import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.PowerUpType;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.widget.QuizEngineButtonKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;

/** The rules a match rests on: power-up slots by rank, the turn timer, the power-up buttons, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {

    GameServer server;
    Opponent opponent;

    @Before
    public void setUp() throws Exception {
        server = MatchSteps.freshDeviceAndServer();
    }

    @After
    public void tearDown() {
        MatchSteps.tearDown(server, opponent);
    }

    /**
     * The rival's request is queued before playRandomMatch taps Random, so the app is paired at
     * once; the Opponent is kept in the field for tearDown.
     */
    private ActivityController<PlayActivity> match(ActivityController<Lobby> lobby) throws Exception {
        opponent = new Opponent("rival").register().connect(server.getMatchServerAddress());
        opponent.requestRandomMatch(server.getMatchServerAddress());
        return MatchSteps.playRandomMatch(lobby, opponent);
    }

    @Test
    public void powerUpSlotsOpenByMaxRatingAndAChoiceReplacesTheSlotsEarlierOne() {
        ActivityController<Lobby> lobby = MatchSteps.enterLobby("Player"); // a new player: max rating 1000
        Lobby screen = lobby.get();

        // A new player's slot 1 shows the bomb, and the other three slots show the lock image.
        assertTrue(shows(screen, R.id.power_up_1, R.drawable.power_up_bomb));
        for (int locked : new int[] {R.id.power_up_2, R.id.power_up_3, R.id.power_up_4})
            assertTrue(shows(screen, locked, R.drawable.powerup_locked));
        MatchSteps.tap(screen.findViewById(R.id.power_up_2));
        // A locked slot starts no screen and shows a dialog; 1350 is the rating the dialog text
        // names for slot 2.
        assertNull("slot 2 needs 1350", shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(MatchSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("You need at least 1350 rank to use this slot"));
        ShadowDialog.getLatestDialog().dismiss();

        MatchSteps.choosePowerUp(lobby, R.id.power_up_1, PowerUpType.Bomb);
        // Choosing twice in slot 1 keeps only the second choice. The selector maps each power-up
        // to its slot number, so Thunder maps to 1 and Bomb is gone.
        MatchSteps.choosePowerUp(lobby, R.id.power_up_1, PowerUpType.Thunder);
        assertEquals(Collections.singletonMap(PowerUpType.Thunder, 1), screen.mPowerUpSelector.getSelectedPowerUps());
        assertTrue(shows(screen, R.id.power_up_1, R.drawable.power_up_thunder));

        // after matches that took the max rating to 1400, slot 2 opens (slot 3 needs 1650)
        MatchSteps.waitFor("the Lobby's check of the player", 8000,
                () -> screen.mCheckCredentialsTask.getStatus() == AsyncTask.Status.FINISHED);
        // The Lobby's own credentials check is waited out first, so its update of the player
        // cannot come after the data injected here.
        Usuario better = WebServicesCalls.getGson().fromJson(
                "{\"rating\":1400,\"max_rating\":1400,\"stats\":{\"wins\":25,\"losses\":0}}", Usuario.class);
        // A max rating of 1400 is above slot 2's 1350 and below slot 3's 1650, so exactly one more
        // slot opens.
        UserManagementHelper.updateUserWithPlayedData(better);
        MatchSteps.choosePowerUp(lobby, R.id.power_up_2, PowerUpType.Shield);
        MatchSteps.tap(screen.findViewById(R.id.power_up_3));
        // Slot 3 is still locked, so tapping it starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        HashMap<PowerUpType, Integer> both = new HashMap<PowerUpType, Integer>();
        both.put(PowerUpType.Thunder, 1);
        both.put(PowerUpType.Shield, 2);
        // Thunder stays in slot 1 and Shield is added in slot 2.
        assertEquals(both, screen.mPowerUpSelector.getSelectedPowerUps());
    }

    /**
     * Compares pixels rather than drawable objects: the slot's bitmap against a freshly loaded one
     * for the resource, using Bitmap.sameAs. A slot that shows anything other than a
     * BitmapDrawable fails the cast.
     */
    private static boolean shows(Lobby screen, int slot, int drawable) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(slot)).getDrawable()).getBitmap();
        return shown.sameAs(((BitmapDrawable) screen.getResources().getDrawable(drawable)).getBitmap());
    }

    @Test
    public void aTurnLeftUnansweredCountsAsAMissForBothWhenTheTimerRunsOut() throws Exception {
        PlayActivity play = match(MatchSteps.enterLobby("Player")).get();

        // The timer starts at 00:14, so 14 seconds of app clock runs it out with no answer given.
        MatchSteps.advance(14000);
        MessageReader miss = opponent.await(Opponent.LOGO_ANSWERED);
        // The rival is told that logo 0 was answered with result byte 0, a miss, and both panels
        // show red.
        assertEquals(0, miss.readInt());
        assertEquals(0, miss.readByte());
        assertEquals("00:00", MatchSteps.texts(play.findViewById(R.id.multiplayer_timer)).get(0));
        assertEquals(R.drawable.multi_circle_red, MatchSteps.circle(play, R.id.correct_error_panel_current, 0));
        assertEquals(R.drawable.multi_circle_red, MatchSteps.circle(play, R.id.correct_error_panel_opponent, 0));

        // the rival's late answer still counts when it comes
        opponent.answer(0, true);
        // The rival's late hit arrives after NEXT_TURN and turns its circle for logo 0 from red to
        // green.
        opponent.await(Opponent.NEXT_TURN);
        MatchSteps.waitFor("the rival's hit", 5000,
                () -> MatchSteps.circle(play, R.id.correct_error_panel_opponent, 0) == R.drawable.multi_circle_green);
    }

    @Test
    public void bombShieldAndThunderButtons() throws Exception {
        ActivityController<Lobby> lobby = MatchSteps.enterLobby("Player");
        opponent = new Opponent("rival").register().connect(server.getMatchServerAddress());
        opponent.requestRandomMatch(server.getMatchServerAddress());
        // Taps Random directly instead of calling playRandomMatch, so the power-ups can be set
        // after the match screen's intent is known but before that screen is built.
        MatchSteps.tap(lobby.get().findViewById(R.id.random_match_button));
        Intent next = MatchSteps.next(lobby.get(), 10000);
        // three power-ups handed to the match, as the Lobby hands over a higher player's slots
        HashMap<PowerUpType, Integer> chosen = new HashMap<PowerUpType, Integer>();
        chosen.put(PowerUpType.Bomb, 1);
        chosen.put(PowerUpType.Thunder, 2);
        chosen.put(PowerUpType.Shield, 3);
        // The map gives each power-up its slot number. PlayActivity is opened only after this, so
        // it starts with all three buttons.
        NetworkController.singleton.setPowerUps(chosen);
        // The Lobby is taken down before the match screen is opened from the captured intent.
        lobby.pause().stop().destroy();
        PlayActivity play = MatchSteps.<PlayActivity>open(next).get();
        View bomb = play.findViewById(R.id.power_up_button_1);
        View thunder = play.findViewById(R.id.power_up_button_2);
        View shield = play.findViewById(R.id.power_up_button_3);

        // bomb: the keys of letters the answer lacks are bombed
        String answer = play.mLogos.get(0);
        MatchSteps.tap(bomb);
        // Every letter from a to z is checked: a key is bombed exactly when the answer lacks that
        // letter. With the answer "abc", key d is bombed and key a is not.
        for (char letter = 'a'; letter <= 'z'; letter++) {
            boolean bombed = ((QuizEngineButtonKeyboard) MatchSteps.key(play, String.valueOf(letter))).isBombed();
            assertEquals(letter + " in " + answer, answer.indexOf(letter) < 0, bombed);
        }
        assertFalse("one bomb a match", bomb.isClickable());

        // thunder goes to the rival, once
        MatchSteps.tap(thunder);
        // Tapping thunder sends a THUNDER message to the rival, and then the button no longer
        // takes taps.
        opponent.await(Opponent.THUNDER);
        assertFalse(thunder.isClickable());

        // the shield takes the rival's distort: the logo stays sharp, the shield is used up
        MatchSteps.tap(shield);
        View indicator = play.findViewById(R.id.power_up_shield_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        ImageView logo = (ImageView) play.findViewById(R.id.logo_play_logo);
        // The bitmap object from before the distort; assertSame later shows the logo kept this
        // same image.
        Bitmap sharp = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        opponent.send(Opponent.DISTORT);
        // Once the shield absorbs the distort, its indicator is hidden.
        MatchSteps.waitFor("the shield used", 5000, () -> indicator.getVisibility() == View.GONE);
        assertSame(sharp, ((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    @Test
    public void leavingTheLobbyOpensTheMainMenuOnce() {
        ActivityController<Lobby> lobby = MatchSteps.enterLobby("Player");

        // Back leaves the Lobby. Advancing one second lets the socket reader run after the socket
        // closes, and that must not start a second main menu.
        lobby.get().onBackPressed();
        MatchSteps.advance(1000); // the socket closes under its reader

        Intent menu = shadowOf(lobby.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertNull("no second main menu", shadowOf(lobby.get()).getNextStartedActivity());
        // The shared controller is disconnected once the Lobby is left.
        assertFalse(NetworkController.singleton.isConnected());
    }
}
