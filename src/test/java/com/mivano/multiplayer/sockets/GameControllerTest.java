/*
 * Robolectric tests of GameController, built from the MATCH JSON with the app's Gson. They check
 * how the two players' hits and ended flags decide the winner, and which fields MatchEndedInfo
 * serializes for the server. Each test gets a fresh device and a new controller.
 */
package com.mivano.multiplayer.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivano.multiplayer.sockets.GameController.EndedMessage;
import com.mivano.multiplayer.sockets.GameController.MatchStatus;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.MatchEndedInfo;
import com.mivano.quizengine.GameTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Who wins a match, and what the result screen sends the server to rate it by. */
@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {

    /**
     * Three logos. The current player, Player, starts at rating 1040 and the opponent, rival, at
     * 980; these are the values checked as rank1 and rank2.
     */
    private static final String MATCH = "{\"_id\":\"m1\",\"tokenmatch\":\"t1\",\"active\":true,\"seconds_turn\":15,"
            + "\"logos\":[\"audi\",\"bmw\",\"lego\"],"
            + "\"current\":{\"userid\":\"player\",\"user_name\":\"Player\",\"rating\":1040,\"max_rating\":1040,\"stats\":{\"wins\":2,\"losses\":0}},"
            + "\"opponent\":{\"userid\":\"rival\",\"user_name\":\"rival\",\"rating\":980,\"max_rating\":1000,\"stats\":{\"wins\":0,\"losses\":1}}}";

    GameController game;

    @Before
    public void setUp() {
        GameTestSupport.freshDevice();
        game = new GameController(WebServicesCalls.getGson().fromJson(MATCH, CreatingMatch.class));
    }

    @Test
    public void moreHitsWinEqualHitsDrawAndNothingIsDecidedUntilBothHaveEnded() {
        game.getCurrent().logoRespondido(2, true); // logos 0 and 1, skipped, count as misses
        game.getOponente().logoRespondido(0, true);
        game.getOponente().logoRespondido(1, true);

        // Only the current player has ended, so the result stays open whatever the counts are.
        game.setFinalizada(EndedMessage.CurrentEnded);
        assertEquals(MatchStatus.MatchNotFinished, game.getWinner());
        game.setFinalizada(EndedMessage.OponenteEnded);
        // Both players have ended, with 1 hit against 2, so the current player loses.
        assertEquals(MatchStatus.MatchLosed, game.getWinner());

        // Hits answered after ending still count. At 2 against 2 the match is a draw, and the next
        // hit makes 3 against 2, a win.
        game.getCurrent().logoRespondido(0, true);
        assertEquals(MatchStatus.MatchDraw, game.getWinner());
        game.getCurrent().logoRespondido(1, true);
        assertEquals(MatchStatus.MatchWined, game.getWinner());

        // the server rates the match by both counts of hits and both ratings the match began with
        String sent = WebServicesCalls.getGson().toJson(new MatchEndedInfo(game));
        // user_name1_correct is 3, from logos 2, 0 and 1; user_name2_correct is 2, from logos 0
        // and 1.
        for (String part : new String[] { "\"user_name1\":\"Player\"", "\"user_name2\":\"rival\"", "\"user_name1_correct\":3",
                "\"user_name2_correct\":2", "\"rank1\":1040", "\"rank2\":980" })
            assertTrue(sent, sent.contains(part));
    }

    @Test
    public void aForcedEndEndsTheMatchForBoth() {
        game.getOponente().logoRespondido(0, true);
        // ForceEnded alone finishes the match for both players. With 0 hits against 1, the current
        // player loses.
        game.setFinalizada(EndedMessage.ForceEnded);
        assertTrue(game.estaFinalizada());
        assertEquals(MatchStatus.MatchLosed, game.getWinner());
    }
}
