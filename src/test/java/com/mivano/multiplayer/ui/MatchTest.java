/*
 * End-to-end Robolectric tests of matches played against a scripted Opponent through the game
 * server's match socket. One test cancels a random-match request and is then paired; one plays a
 * match with a chosen power-up, takes the rival's attacks and ends on the rival's surrender. The
 * last wins a match and goes through the result screen, a rematch, the player's own surrender and
 * the history screen. MatchSteps builds each screen from the intent the previous one started and
 * runs the main looper's clock, while the Opponent's await calls block until the expected message
 * reaches the rival. Each step alternates app actions, opponent messages and waits on the app's
 * views.
 */
package com.mivano.multiplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.Opponent;
import com.mivano.multiplayer.sockets.MessageReader;
import com.mivano.multiplayer.sockets.MessageWriter;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.PowerUpType;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.quizengine.R;
import com.mivano.quizengine.widget.QuizEngineButtonKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    GameServer server;
    /**
     * Passed to tearDown, which closes it only when a test has set it.
     */
    Opponent opponent;

    @Before
    public void setUp() throws Exception {
        server = MatchSteps.freshDeviceAndServer();
    }

    @After
    public void tearDown() {
        MatchSteps.tearDown(server, opponent);
    }

    // ---- random match ----

    @Test
    public void randomMatchWaitsCancelRemovesTheRequestAndItStartsWhenPaired() throws Exception {
        ActivityController<Lobby> lobbyScreen = MatchSteps.enterLobby("Player");
        Lobby lobby = lobbyScreen.get();
        // The rival connects but asks for no match yet, so the player's request has nobody to meet
        // and stays waiting.
        opponent = new Opponent("rival").register().connect(server.getMatchServerAddress());
        View random = lobby.findViewById(R.id.random_match_button);

        MatchSteps.tap(random);
        Dialog waiting = MatchSteps.waitForDialog("Waiting for an opponent", 8000);
        // While the request waits, the Random button is greyed.
        assertFalse(MatchSteps.lit(random));

        waiting.cancel(); // the player gives up waiting
        MatchSteps.waitFor("the buttons back", 8000, () -> MatchSteps.lit(random));
        // After the cancel, the rival's own request comes back as a CreatingMatch that is not
        // active. That shows the rival was queued rather than paired with the cancelled request.
        CreatingMatch afterCancel = WebServicesCalls.getGson().fromJson(
                opponent.requestRandomMatch(server.getMatchServerAddress()).getData(), CreatingMatch.class);
        assertFalse("the request was removed: the rival waits instead of meeting the player", afterCancel.isActive());

        MatchSteps.tap(random); // now the rival is waiting: paired at once
        opponent.await(Opponent.MATCH_STARTED);
        View opponentPanel = lobby.findViewById(R.id.custom_user_info_opponent);
        // The Lobby shows the versus screen with the rival's name before it moves on.
        MatchSteps.waitFor("the versus screen", 8000, () -> opponentPanel.getVisibility() == View.VISIBLE);
        assertTrue(MatchSteps.texts(opponentPanel).contains("rival"));
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.versus).getVisibility());

        // The match screen starts with three logos, and the Lobby is finishing once it has started
        // the match.
        PlayActivity play = MatchSteps.<PlayActivity>moveOn(lobbyScreen, 10000).get();
        assertEquals(3, play.mLogos.size());
        assertTrue(lobby.isFinishing());
    }

    // ---- play a match ----

    @Test
    public void aMatchWithTheChosenPowerUpAnswersBothWaysShowsTheRivalAndEndsWhenTheRivalLeaves() throws Exception {
        ActivityController<Lobby> lobby = MatchSteps.enterLobby("Player");
        opponent = new Opponent("rival").register().connect(server.getMatchServerAddress());
        opponent.requestRandomMatch(server.getMatchServerAddress());
        // The power-up is chosen while the rival's request is already queued, so the match starts
        // as soon as Random is tapped.
        MatchSteps.choosePowerUp(lobby, R.id.power_up_1, PowerUpType.MultipleChoice);
        ActivityController<PlayActivity> screen = MatchSteps.playRandomMatch(lobby, opponent);
        PlayActivity play = screen.get();

        // the chosen power-up is the match's one power-up button
        View multipleChoice = play.findViewById(R.id.power_up_button_1);
        // getCreatedFromResId shows which drawable the button came from. With one power-up chosen,
        // no second button exists.
        assertEquals(R.drawable.power_up_mchoice, shadowOf(((ImageView) multipleChoice).getDrawable()).getCreatedFromResId());
        assertNull(play.findViewById(R.id.power_up_button_2));

        // logo 0, the turn timer running: answered on the keyboard
        View timer = play.findViewById(R.id.multiplayer_timer);
        // The timer starts at 00:14, and one second of app clock brings it to 00:13.
        assertEquals("00:14", MatchSteps.texts(timer).get(0));
        MatchSteps.advance(1000);
        assertEquals("00:13", MatchSteps.texts(timer).get(0));
        String logo0 = play.mLogos.get(0);
        // Typing the exact answer and checking sends LOGO_ANSWERED to the rival with logo index 0
        // and result byte 1, a hit.
        MatchSteps.typeAndCheck(play, logo0);
        MessageReader answer = opponent.await(Opponent.LOGO_ANSWERED);
        assertEquals(0, answer.readInt());
        assertEquals(1, answer.readByte());
        assertEquals(R.drawable.multi_circle_green, MatchSteps.circle(play, R.id.correct_error_panel_current, 0));

        // the rival misses it: shown on its side, and the next logo comes
        opponent.answer(0, false);
        // After the rival's miss it receives NEXT_TURN, and the app paints the rival's first
        // circle red.
        opponent.await(Opponent.NEXT_TURN);
        MatchSteps.waitFor("the rival's miss", 5000,
                () -> MatchSteps.circle(play, R.id.correct_error_panel_opponent, 0) == R.drawable.multi_circle_red);
        MatchSteps.advance(1000); // the logos slide
        // The logo number and the expected answer have both moved on to index 1.
        assertEquals(1, play.mLogoNumber);
        assertEquals(play.mLogos.get(1), play.mCorrectAnswer);

        // the rival's power-ups hit: the logo blurred, the letters shuffled, the keys bombed
        ImageView logo = (ImageView) play.findViewById(R.id.logo_play_logo);
        Bitmap sharp = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        opponent.send(Opponent.DISTORT);
        opponent.send(Opponent.DISORDER);
        opponent.send(Opponent.THUNDER);
        // Only the thunder panel, the last of the three effects sent, is waited for before the
        // other two effects are checked.
        MatchSteps.waitFor("the thunder", 5000, () -> play.findViewById(R.id.thunder_panel) != null);
        // assertNotSame only shows that the logo now holds a different bitmap object.
        assertNotSame(sharp, ((BitmapDrawable) logo.getDrawable()).getBitmap());
        assertTrue(((QuizEngineButtonKeyboard) MatchSteps.key(play, "a")).isBombed());
        // Each key's id is compared with the keyboard_<letter> id for its letter; one mismatch is
        // enough to show the letters moved.
        boolean moved = false;
        for (char letter = 'a'; letter <= 'z'; letter++)
            moved |= MatchSteps.key(play, String.valueOf(letter)).getId()
                    != play.getResources().getIdentifier("keyboard_" + letter, "id", play.getPackageName());
        assertTrue("disorder moves letters to other keys", moved);

        // logo 1: answered by multiple choice
        MatchSteps.tap(multipleChoice);
        assertEquals(View.VISIBLE, play.findViewById(R.id.mutliplechoice_opcion_1).getVisibility());
        // The multiple-choice power-up shows three options, and the one equal to logo 1's answer,
        // ignoring case, is tapped.
        for (int id : new int[] { R.id.mutliplechoice_opcion_1, R.id.mutliplechoice_opcion_2, R.id.mutliplechoice_opcion_3 }) {
            TextView option = (TextView) play.findViewById(id);
            if (option.getText().toString().equalsIgnoreCase(play.mLogos.get(1)))
                MatchSteps.tap(option);
        }
        answer = opponent.await(Opponent.LOGO_ANSWERED);
        // The rival is told that logo 1 was answered with result byte 1, a hit.
        assertEquals(1, answer.readInt());
        assertEquals(1, answer.readByte());
        assertEquals(R.drawable.multi_circle_green, MatchSteps.circle(play, R.id.correct_error_panel_current, 1));

        // the rival leaves the match
        opponent.send(Opponent.SURRENDER);
        // Accepting the abandonment dialog leads back to the Lobby, where the buttons light up
        // again and the player is still logged in.
        Dialog left = MatchSteps.waitForDialog("The opponent has abandoned the game!", 5000);
        left.findViewById(R.id.resolve_accept_button).performClick();
        Lobby back = MatchSteps.<Lobby>moveOn(screen, 5000).get();
        MatchSteps.waitFor("the Lobby's buttons", 8000, () -> MatchSteps.lit(back.findViewById(R.id.random_match_button)));
        assertTrue("still logged in", UserManagementHelper.isLoggued());
    }

    // ---- result, rematch, history ----

    @Test
    public void aWonMatchShowsVictoryAndSavesTheRatingThenRematchAndHistory() throws Exception {
        ActivityController<Lobby> lobby = MatchSteps.enterLobby("Player");
        opponent = new Opponent("rival").register().connect(server.getMatchServerAddress());
        opponent.requestRandomMatch(server.getMatchServerAddress());
        ActivityController<PlayActivity> screen = MatchSteps.playRandomMatch(lobby, opponent);
        PlayActivity play = screen.get();

        // The rival gets only logo 1 right, so the player wins 3 to 1, the counts the history row
        // checks at the end.
        boolean[] rivalHits = { false, true, false };
        for (int logo = 0; logo < 3; logo++) {
            // Each turn: the player answers correctly, the rival answers, the rival waits for
            // NEXT_TURN, and one second of clock lets the logos slide.
            MatchSteps.typeAndCheck(play, play.mLogos.get(logo));
            opponent.answer(logo, rivalHits[logo]);
            opponent.await(Opponent.NEXT_TURN);
            MatchSteps.advance(1000); // the logos slide
        }
        // After the third logo, the match screen starts the result screen.
        ActivityController<GameSuccessActivity> resultScreen = MatchSteps.moveOn(screen, 5000);
        GameSuccessActivity result = resultScreen.get();
        TextView change = (TextView) result.findViewById(R.id.extra_xp);
        // The rating change arrives later as "+N". The saved rating must be the starting 1000 plus
        // N, so +16 would give 1016, and one win is counted.
        MatchSteps.waitFor("the rating change", 8000, () -> change.getText().toString().startsWith("+"));
        assertEquals("Victory!", ((TextView) result.findViewById(R.id.victory_lose_text)).getText().toString());
        int gained = Integer.parseInt(change.getText().toString().substring(1));
        assertEquals(1000 + gained, UserManagementHelper.getRating());
        assertEquals(1, UserManagementHelper.getCurrentUser().getStats().getGeneralStatsWinned());

        // rematch: the rival accepts, and the new match starts from the Lobby
        MatchSteps.tap(result.findViewById(R.id.rematch_button));
        // The rival receives the rematch request and replies with a message the test builds as an
        // acceptance: the response byte, a name and an int.
        opponent.await(Opponent.REMATCH);
        MessageWriter accept = new MessageWriter();
        accept.writeByte(Opponent.REMATCH_RESPONSE);
        accept.writeString("player");
        accept.writeInt(1);
        opponent.send(accept);
        opponent.await(Opponent.MATCH_STARTED);
        // The result screen hands over to the Lobby, which shows the versus screen and then opens
        // the second match.
        ActivityController<Lobby> rematch = MatchSteps.moveOn(resultScreen, 5000);
        MatchSteps.waitFor("the versus screen", 5000,
                () -> rematch.get().findViewById(R.id.versus).getVisibility() == View.VISIBLE);
        ActivityController<PlayActivity> second = MatchSteps.moveOn(rematch, 10000);

        // the player gives this one up
        second.get().onBackPressed();
        // Back asks for confirmation. The positive button gives the match up, and the rival then
        // receives OPPONENT_SURRENDER.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opponent.await(Opponent.OPPONENT_SURRENDER);
        ActivityController<Lobby> lobbyAgain = MatchSteps.moveOn(second, 5000);
        View card = lobbyAgain.get().findViewById(R.id.custom_user_info);
        // The Lobby's player card eventually shows the rating read from the server, which must
        // equal the one saved after the win.
        MatchSteps.waitFor("the server's rating on the player's card", 8000,
                () -> MatchSteps.texts(card).contains(String.valueOf(1000 + gained)));

        // history: the won match, counted
        View historyButton = MatchSteps.withText(lobbyAgain.get().findViewById(android.R.id.content), "History");
        MatchSteps.tap(historyButton);
        Historical history = MatchSteps.<Historical>moveOn(lobbyAgain, 5000).get();
        ListView matches = (ListView) history.findViewById(R.id.hisotricalMatchesListView);
        // The adapter is set once the matches have loaded, and exactly one match is listed.
        MatchSteps.waitFor("the matches", 8000, () -> matches.getAdapter() != null);
        assertEquals(1, matches.getAdapter().getCount());
        // getView builds row 0 directly, so the check does not depend on the ListView's layout.
        View row = matches.getAdapter().getView(0, null, matches);
        // The opponent's name, then the player's hits and the rival's hits from the won match: 3
        // and 1.
        assertEquals(Arrays.asList("rival", "3", "1"), Arrays.asList(
                ((TextView) row.findViewById(R.id.OpponentName)).getText().toString(),
                ((TextView) row.findViewById(R.id.currentCorrects)).getText().toString(),
                ((TextView) row.findViewById(R.id.opponentCorrects)).getText().toString()));
        // The stats text is compared exactly, labels and spacing included, with the win count 1
        // from the won match.
        assertEquals("Ganadas:1Perdidas0empatadas:0", ((TextView) history.findViewById(R.id.stats)).getText().toString());
    }
}
