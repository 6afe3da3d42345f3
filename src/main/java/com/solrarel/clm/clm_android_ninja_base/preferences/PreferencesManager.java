/*
 * Wraps one SharedPreferences file that holds the saved matrix, its refresh interval and last
 * fetch time, the ETag, the referrer and the advertising-id switch. Every method except
 * getShouldTrackAdvertisingIdEnabled uses the static instance that init opens. Writes use apply,
 * so they reach disk without blocking, and a later read in the same process already sees them.
 */
package com.solrarel.clm.clm_android_ninja_base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ninja's stored state; init must run before any other call.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "ninja_preferences";
    private static final String KEY_MAPPING = "mapping";
    private static final String KEY_NEXT_UPDATE = "next_update";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_REFERRER = "referrer";
    private static final String KEY_TRACK_ADVERTISING_ID = "track_advertising_id";
    private static final String KEY_ETAG = "etag";

    /**
     * Null until init; any other method called earlier throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void saveMapping(String raw) {
        preferences.edit().putString(KEY_MAPPING, raw).apply();
    }

    /**
     * "no_mapping" when none was saved.
     */
    public static String getDefaultMapping() {
        return preferences.getString(KEY_MAPPING, "no_mapping");
    }

    public static void setNextUpdate(int hours) {
        preferences.edit().putInt(KEY_NEXT_UPDATE, hours).apply();
    }

    public static int getNextUpdate() {
        // Defaults to 24 hours when nothing is stored; Ninja.start turns it into milliseconds (24
        // × 3,600,000 = 86,400,000).
        return preferences.getInt(KEY_NEXT_UPDATE, 24);
    }

    public static void setLastUpdate() {
        // Stores the current wall-clock time in milliseconds, the same clock that Ninja.start
        // compares against.
        preferences.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();
    }

    /**
     * 0 when the matrix was never fetched.
     */
    public static long getLastUpdate() {
        return preferences.getLong(KEY_LAST_UPDATE, 0);
    }

    public static void saveReferrer(String referrer) {
        preferences.edit().putString(KEY_REFERRER, referrer).apply();
    }

    public static String getReferrer() {
        return preferences.getString(KEY_REFERRER, null);
    }

    public static void setShouldTrackAdvertisingIdEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_TRACK_ADVERTISING_ID, enabled).apply();
    }

    /**
     * Opens the file from the given context instead of the static field, so it works even before
     * init; it returns false when the switch was never set.
     */
    public static boolean getShouldTrackAdvertisingIdEnabled(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_TRACK_ADVERTISING_ID, false);
    }

    public static void saveEtag(String etag) {
        preferences.edit().putString(KEY_ETAG, etag).apply();
    }

    public static String getEtag() {
        return preferences.getString(KEY_ETAG, null);
    }
}
