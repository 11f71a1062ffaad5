/*
 * Holds two lists in memory and mirrors each as a JSON array in preferences: the constructor loads
 * both, and each add or remove rewrites that whole array with a blocking commit. All the
 * non-private methods are synchronized on the store, so the connection processor's thread can copy
 * and remove requests while the UI thread adds them.
 */
package com.cyretor.sdk.zombieLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The queued requests and the recorded events, kept in the private preferences file
 * "ZOMBIELIB_STORE" so they survive until they are sent. Used from the UI thread and from the
 * connection processor's thread.
 */
public class ZombieLibStore {
	private static final String TAG = "ZombieLibStore";
	private static final String PREFERENCES = "ZOMBIELIB_STORE";
	private static final String CONNECTIONS = "CONNECTIONS";
	private static final String EVENTS = "EVENTS";

	private final SharedPreferences preferences_;
	private final List<String> connections_ = new ArrayList<String>();
	private final List<Event> events_ = new ArrayList<Event>();

	ZombieLibStore(Context context) {
		preferences_ = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Both arrays are read in one try, so if the stored requests cannot be parsed the events
		// are never read and stay empty; a bad event entry keeps only the events before it.
		try {
			JSONArray connections = new JSONArray(preferences_.getString(CONNECTIONS, "[]"));
			for (int i = 0; i < connections.length(); i++) {
				connections_.add(connections.getString(i));
			}
			JSONArray events = new JSONArray(preferences_.getString(EVENTS, "[]"));
			for (int i = 0; i < events.length(); i++) {
				events_.add(Event.fromJSON(events.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Stored queue unreadable", e);
		}
	}

	/**
	 * Returns a copy, so the caller can read index 0 while other threads add. An empty array, when
	 * nothing is queued, ends the processor's loop.
	 */
	synchronized String[] connections() {
		return connections_.toArray(new String[connections_.size()]);
	}

	synchronized boolean isEmptyConnections() {
		return connections_.isEmpty();
	}

	synchronized void addConnection(String data) {
		connections_.add(data);
		saveConnections();
	}

	/**
	 * Removes only the first equal string, so a duplicated request leaves one copy per call; given
	 * connections()[0], the oldest goes.
	 */
	synchronized void removeConnection(String data) {
		connections_.remove(data);
		saveConnections();
	}

	synchronized Event[] events() {
		return events_.toArray(new Event[events_.size()]);
	}

	synchronized List<Event> eventsList() {
		return new ArrayList<Event>(events_);
	}

	/**
	 * Event does not override equals, so only the same instances handed out by events() or
	 * eventsList() are removed.
	 */
	synchronized void removeEvents(Collection<Event> events) {
		events_.removeAll(events);
		saveEvents();
	}

	synchronized void addEvent(String key, Map<String, String> segmentation, int timestamp, int count, double sum) {
		events_.add(new Event(key, segmentation, timestamp, count, sum));
		saveEvents();
	}

	private void saveConnections() {
		preferences_.edit().putString(CONNECTIONS, new JSONArray(connections_).toString()).commit();
	}

	private void saveEvents() {
		JSONArray events = new JSONArray();
		for (Event e : events_) {
			events.put(e.toJSON());
		}
		preferences_.edit().putString(EVENTS, events.toString()).commit();
	}
}
