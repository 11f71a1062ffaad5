package com.cyretor.sdk.zombieLib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Class in charge of managing events
 */
public class EventQueue {
    private final ZombieLibStore zombieLibStore_;

    /**
     * queue constructor
     * @param zombieLibStore
     */
    EventQueue(ZombieLibStore zombieLibStore) {
        zombieLibStore_ = zombieLibStore;
    }

    /**
     * returns number of events in storage
     * @return number of events in storage
     */
    int size() {
        return zombieLibStore_.events().length;
    }

    /**
     * returns all events as a URL-encoded JSON string and removes them from storage
     * @return all events as a URL-encoded JSON string
     */
    String events() {
        // Only the events listed here are removed afterwards, rather than clearing all of storage.
        List<Event> events = zombieLibStore_.eventsList();

        JSONArray eventArray = new JSONArray();
        for (Event e : events) {
            eventArray.put(e.toJSON());
        }

        String result = eventArray.toString();
        zombieLibStore_.removeEvents(events);
        try {
            // Every Java platform supports UTF-8, so the catch should not run; if it did, the
            // unencoded JSON would be returned.
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        return result;
    }

    /**
     * records an event
     * @param key event name
     * @param segmentation the key/values to segmentation
     * @param count number of events
     * @param sum sum
     */
    void recordEvent(final String key, final Map<String, String> segmentation, int count, double sum) {
        // The timestamp is taken when the event is recorded, not when it is sent.
        int timestamp = ZombieLib.currentTimestamp();
        zombieLibStore_.addEvent(key, segmentation, timestamp, count, sum);
    }

    /**
     * get zombie store
     * @return zombie store
     */
    ZombieLibStore getZombieLibStore() {
        return zombieLibStore_;
    }
}
