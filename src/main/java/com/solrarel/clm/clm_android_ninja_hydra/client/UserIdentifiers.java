/*
 * Keeps two random UUID session ids and their event counters in shared preferences, behind one
 * lazily created synchronized instance. onEventOccurred starts a new short session after a long
 * enough gap and bumps both counters. The getters only read, except that a missing id is made and
 * saved on first request.
 */
package com.solrarel.clm.clm_android_ninja_hydra.client;

import android.content.SharedPreferences;

import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_hydra.client.util.Providers;
import com.solrarel.clm.clm_android_ninja_hydra.client.util.TimeProvider;

import java.util.UUID;

/**
 * The long session lasts for the install and the session until 30 minutes pass without events;
 * each has an event counter. All of it is kept in Ninja's preferences, so it outlives restarts.
 */
public class UserIdentifiers {

    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    public static final long SESSION_TIMEOUT = 30 * 60 * 1000;

    private static final String KEY_SESSION_LONG = "hydra_session_long";
    private static final String KEY_SESSION_LONG_COUNTER = "hydra_session_long_counter";
    private static final String KEY_SESSION = "hydra_session";
    private static final String KEY_SESSION_COUNTER = "hydra_session_counter";
    private static final String KEY_LAST_EVENT = "hydra_last_event";

    private static UserIdentifiers instance;

    private final TimeProvider timeProvider = Providers.getTimeProvider();

    public static synchronized UserIdentifiers getInstance() {
        if (instance == null) {
            instance = new UserIdentifiers();
        }
        return instance;
    }

    /**
     * Returns the stored id for key, or creates a random UUID, saves it with apply and returns it,
     * so later calls get the same id.
     */
    private String getOrCreate(String key) {
        SharedPreferences preferences = PreferencesManager.getPreferences();
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    /**
     * Counts the event in both sessions, first starting a new session when the last event is
     * older than SESSION_TIMEOUT.
     */
    public synchronized void onEventOccurred() {
        SharedPreferences preferences = PreferencesManager.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        long now = timeProvider.getCurrentTimeInMillis();
        long sessionCounter = preferences.getLong(KEY_SESSION_COUNTER, 0);

        // With no earlier event the stored time is 0, so the first event opens a new session.
        // Example: a last event at 1,000,000 and now at 2,900,000 gives 1,900,000 > 1,800,000, so
        // the session gets a new id and its counter is saved as 1. A gap of exactly 1,800,000
        // keeps the session.
        if (now - preferences.getLong(KEY_LAST_EVENT, 0) > SESSION_TIMEOUT) {
            editor.putString(KEY_SESSION, UUID.randomUUID().toString());
            sessionCounter = 0;
        }

        // commit writes synchronously, so getters called right after see the new counts; the long
        // counter is never reset.
        editor.putLong(KEY_SESSION_COUNTER, sessionCounter + 1)
                .putLong(KEY_SESSION_LONG_COUNTER, preferences.getLong(KEY_SESSION_LONG_COUNTER, 0) + 1)
                .putLong(KEY_LAST_EVENT, now)
                .commit();
    }

    public synchronized String getSession() {
        return getOrCreate(KEY_SESSION);
    }

    public synchronized String getSessionLong() {
        return getOrCreate(KEY_SESSION_LONG);
    }

    public synchronized Long getSessionCounter() {
        return PreferencesManager.getPreferences().getLong(KEY_SESSION_COUNTER, 0);
    }

    public synchronized Long getSessionLongCounter() {
        return PreferencesManager.getPreferences().getLong(KEY_SESSION_LONG_COUNTER, 0);
    }
}
