/*
 * Robolectric test of one match over the socket. The app's NetworkController and an Opponent both
 * connect to the GameServer that Opponent.startServer starts, are paired through
 * randomMatchRequest, start the match and exchange an answer. Screen is the GameInterface the
 * controller calls back into; it puts each reported event on the events queue, and next() takes
 * them in order with a timeout. setUp clears NetworkController.singleton so getNetworkController
 * builds a controller bound to this test's Screen. tearDown disconnects that controller, closes
 * the opponent and stops the server.
 */
package com.mivano.multiplayer.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.Opponent;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.CreatingMatch;
import com.mivano.multiplayer.webservices.objects.RandomMatchObject;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.QuizEngineApplication;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The match socket round trip: the app's NetworkController and a second player on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkControllerTest {

    GameServer server;
    Opponent opponent;
    NetworkController controller;
    /**
     * A LinkedBlockingQueue, so next() can block with a timeout until a callback adds an event.
     */
    final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        GameTestSupport.freshDevice();
        NetworkController.singleton = null;
        // A static flag, set to true before each test so a value left by an earlier test in the
        // same JVM does not carry over.
        QuizEngineApplication.JUST_STARTED = true;
        server = Opponent.startServer();
    }

    @After
    public void tearDown() {
        // Guarded because a test that fails before creating the controller leaves this field null.
        if (controller != null)
            controller.disconnect();
        NetworkController.singleton = null;
        if (opponent != null)
            opponent.close();
        server.stop();
    }

    @Test
    public void twoConnectedPlayersGetMatchStartedAndNextTurn() throws Exception {
        Opponent.registerAppPlayer("Player");
        NetworkController.setServerInfo(server.getMatchServerAddress());
        controller = NetworkController.getNetworkController(new Screen());
        // Screen.connected answers the connection with PlayerConnected, and the server's
        // NotInMatch reply arrives here as the setNotInMatch event.
        controller.connect(false);
        assertEquals("setNotInMatch", next());

        // The rival connects and asks for a random match first, so it is already waiting when the
        // app's own request comes in.
        opponent = new Opponent("rival").register().connect(server.getMatchServerAddress());
        opponent.requestRandomMatch(server.getMatchServerAddress());
        // the app's own request (RandomMatchObject) pairs it with the waiting rival
        Respuesta paired = Opponent.call("randomMatchRequest", "random_match_object", JsonParser.parseString(
                WebServicesCalls.getGson().toJson(new RandomMatchObject(NetworkController.getServerInfo()))).getAsJsonObject());
        CreatingMatch match = WebServicesCalls.getGson().fromJson(paired.getData(), CreatingMatch.class);
        // The paired match is filled in with the logged-in player before the app sends StartMatch.
        match.fillCurrentUser();
        controller.sendStartMatch(match);

        CreatingMatch started = (CreatingMatch) next();
        assertEquals("Player", started.getCurrent().getUserName());
        assertEquals("rival", started.getOponent().getUserName());
        assertEquals(match.getLogos(), started.getLogos());
        assertEquals(NetworkController.NetworkState.NetworkStateMatchActive, controller.getState());
        // await has already read the type byte. The next byte is skipped, then come a 2 and the
        // two user ids, in lower case.
        MessageReader theirs = opponent.await(Opponent.MATCH_STARTED);
        theirs.readByte();
        assertEquals(2, theirs.readByte());
        assertEquals(Arrays.asList("player", "rival"), Arrays.asList(theirs.readString(), theirs.readString()));

        // The rival reads the answer as an int logo index followed by a byte, 1 meaning correct.
        controller.sendAnswerLogo(0, true);
        MessageReader answer = opponent.await(Opponent.LOGO_ANSWERED);
        assertEquals(0, answer.readInt());
        assertEquals(1, answer.readByte());
        opponent.answer(0, false);
        // The rival's wrong answer to logo 0 reaches the app with correct byte 0. GetNextTurn
        // follows it, and the rival receives NEXT_TURN too.
        assertEquals("logoAnswered 0 0", next());
        assertEquals("GetNextTurn", next());
        opponent.await(Opponent.NEXT_TURN);
    }

    private Object next() throws InterruptedException {
        // Waits up to eight seconds per event; an empty poll fails with the given message instead
        // of returning null.
        Object event = events.poll(8, TimeUnit.SECONDS);
        assertNotNull("no message from the server", event);
        return event;
    }

    /** A screen of the app as NetworkController sees it: says who it is on connecting, notes the rest. */
    private class Screen implements GameInterface {
        /**
         * The controller's connected callback is where this player identifies itself; the first
         * event the test waits for comes after it.
         */
        public void connected() {
            controller.sendPlayerConnected();
        }

        public void setNotInMatch() {
            events.add("setNotInMatch");
        }

        public void matchStarted(CreatingMatch match) {
            events.add(match);
        }

        public void logoAnswered(int answer, byte correct) {
            events.add("logoAnswered " + answer + " " + correct);
        }

        public void GetNextTurn() {
            events.add("GetNextTurn");
        }

        /**
         * State changes are not queued; the test reads the state from controller.getState instead.
         */
        public void OnStateChanged(NetworkController.NetworkState state) {
        }

        public void connectionTimedOut() {
            events.add("connectionTimedOut");
        }

        public void matchCancelled() {
            events.add("matchCancelled");
        }

        /**
         * Callbacks the test never expects are left empty, so they add nothing to the queue.
         */
        public void GetThunder() {
        }

        public void GetDistort() {
        }

        public void GetDisorder() {
        }

        public void GetOpponentSurrender() {
        }

        public void cancelGame(boolean toLobby) {
            events.add("cancelGame");
        }

        public void GetRematchRequest() {
        }

        public void GetRematchResponse(boolean accepted) {
        }
    }
}
