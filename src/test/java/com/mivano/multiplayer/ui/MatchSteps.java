package com.mivano.multiplayer.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivano.gameserver.GameServer;
import com.mivano.multiplayer.Opponent;
import com.mivano.multiplayer.sockets.NetworkController;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.PowerUpType;
import com.mivano.quizengine.GameTestSupport;
import com.mivano.quizengine.R;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.utils.SoundHelper;
import com.mivano.quizengine.widget.QuizEngineButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the match tests share: a fresh device and stand-in server, the player logged in and
 * taken to the Lobby from the main menu, and running the app's clock while the match goes on.
 */
final class MatchSteps {

	private MatchSteps() {
	}

	/** A clean device, no socket or server address kept from an earlier test, a fresh server. */
	static GameServer freshDeviceAndServer() throws Exception {
		GameTestSupport.freshDevice();
		// the player turned the music off
		SoundHelper.setBackgroundMusicPreference(false);
		return Opponent.startServer();
	}

	static void tearDown(GameServer server, Opponent... opponents) {
		if (NetworkController.singleton != null) {
			NetworkController.singleton.disconnect();
			NetworkController.singleton = null;
		}
		for (Opponent opponent : opponents) {
			if (opponent != null)
				opponent.close();
		}
		if (server != null)
			server.stop();
	}

	/** Logs in as a new player and enters the Lobby from the main menu; waits for the buttons. */
	static ActivityController<Lobby> enterLobby(String name) {
		Opponent.registerAppPlayer(name);
		MainActivity main = GameTestSupport.launch();
		main.findViewById(R.id.main_activity_multiplayer_button).performClick();
		ActivityController<Lobby> lobby = open(shadowOf(main).getNextStartedActivity());
		View random = lobby.get().findViewById(R.id.random_match_button);
		waitFor("the Random button", 8000, () -> lit(random));
		return lobby;
	}

	/** A QuizEngineButton shows whether it takes taps (greyed when not): its own enabled flag. */
	static boolean lit(View button) {
		try {
			java.lang.reflect.Field enabled = QuizEngineButton.class.getDeclaredField("mEnabled");
			enabled.setAccessible(true);
			return enabled.getBoolean(button);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger's tap on the view (a greyed QuizEngineButton ignores it). */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps a power-up slot of the Lobby, picks the power-up on the screen it opens, and comes back
	 * to the Lobby with the choice.
	 */
	static void choosePowerUp(ActivityController<Lobby> lobby, int slot, PowerUpType powerUp) {
		tap(lobby.get().findViewById(slot));
		ShadowActivity.IntentForResult pick = shadowOf(lobby.get()).getNextStartedActivityForResult();
		assertTrue("the slot opens the power-up list", pick != null
				&& pick.intent.getComponent().getClassName().equals(SelectPowerUpActivity.class.getName()));
		shadowOf(lobby.get()).getNextStartedActivity(); // the same start, as the plain list has it
		lobby.pause();
		ActivityController<SelectPowerUpActivity> select = open(pick.intent);
		ListView list = (ListView) select.get().findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == powerUp)
				shadowOf(list).performItemClick(i);
		}
		assertTrue(select.get().isFinishing());
		shadowOf(lobby.get()).receiveResult(pick.intent, shadowOf(select.get()).getResultCode(),
				shadowOf(select.get()).getResultIntent());
		select.pause();
		lobby.resume();
		select.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With the opponent waiting for a random match, taps Random: the match starts on both devices,
	 * the Lobby shows the versus screen and counts down, and the match screen opens.
	 */
	static ActivityController<PlayActivity> playRandomMatch(ActivityController<Lobby> lobby, Opponent opponent) {
		tap(lobby.get().findViewById(R.id.random_match_button));
		opponent.await(Opponent.MATCH_STARTED);
		return moveOn(lobby, 10000);
	}

	/** Runs the main looper and its clock until the condition holds. */
	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			advance(20);
		}
	}

	/** Lets the given time pass on the app's clock (socket threads get a moment too). */
	static void advance(long millis) {
		for (long passed = 0; passed < millis; passed += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Waits until the activity starts another screen; its intent. */
	static Intent next(Activity from, long millis) {
		List<Intent> next = new ArrayList<Intent>();
		waitFor("a screen started by " + from.getClass().getSimpleName(), millis, () -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null)
				next.add(intent);
			return !next.isEmpty();
		});
		return next.get(0);
	}

	/** Moves on, as the device does, from a screen to the one it started (waits for it). */
	static <T extends Activity> ActivityController<T> moveOn(ActivityController<?> from, long millis) {
		Intent intent = next(from.get(), millis);
		from.pause();
		ActivityController<T> to = open(intent);
		from.stop();
		if (from.get().isFinishing())
			from.destroy();
		return to;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Intent intent) {
		assertNotNull("a screen was started", intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The dialog showing the given text, once it shows. */
	static Dialog waitForDialog(String text, long millis) {
		waitFor("a dialog saying " + text, millis, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Types a word on the in-game keyboard and taps its check key. */
	static void typeAndCheck(Activity screen, String word) {
		for (char letter : word.toCharArray())
			key(screen, String.valueOf(letter)).performClick();
		screen.findViewById(R.id.keyboard_check).performClick();
	}

	/** The keyboard key now showing the given letter. */
	static View key(Activity screen, String letter) {
		View key = withTag(screen.findViewById(R.id.logo_play_keyboard), letter);
		assertNotNull("a key " + letter, key);
		return key;
	}

	private static View withTag(View view, String tag) {
		if (tag.equals(view.getTag()) && view.getId() != R.id.keyboard_input)
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withTag(((ViewGroup) view).getChildAt(i), tag);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The drawable resource of circle i of a right/wrong panel (grey, green or red). */
	static int circle(Activity screen, int panelId, int i) {
		ViewGroup circles = (ViewGroup) screen.findViewById(panelId).findViewById(R.id.container_correct_erro_panel);
		View circle = ((ViewGroup) circles.getChildAt(i)).getChildAt(0);
		return shadowOf(circle.getBackground()).getCreatedFromResId();
	}

	/** The view showing the given text (e.g. a button without an id). */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The texts a view tree shows, in order. */
	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		collect(view, found);
		return found;
	}

	private static void collect(View view, List<String> found) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found);
		}
	}
}
