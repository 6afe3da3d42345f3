/*
 * Keeps a process-wide tracker registry and routes events to it through the mapping. Ninja.init
 * must run first: it opens the preferences, creates, starts and registers the HydraTracker, makes
 * it the country source, and loads the saved mapping. start then starts the registered trackers
 * and triggers a matrix fetch when one is due. trackEvent and trackPageView share track, which
 * takes the available tracker keys from ConfigurationManager and each tracker's name and params
 * from MappingManager, then has Hydra build the event. All state is static, so every caller shares
 * one registry.
 */
package com.solrarel.clm.clm_android_ninja_base;

import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationMatrixManager;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.listener.OnEventListener;
import com.solrarel.clm.clm_android_ninja_base.mappers.MappingManager;
import com.solrarel.clm.clm_android_ninja_base.mappers.TrackingInfo;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_hydra.HydraTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK: init registers the Hydra tracker and applies the default mapping, start
 * starts the trackers and fetches the matrix when it is due.
 */
public class Ninja {

    public static final String TAG = "Ninja";
    public static final String EVENT_TYPE = "trackEvent";
    public static final String PAGE_VIEW_TYPE = "trackPage";

    /**
     * Keyed by each tracker's getKey; getTrackers hands out this map itself, not a copy.
     */
    private static final Map<String, Tracker> trackers = new HashMap<>();
    /**
     * Null until init runs; eventListener.trackError throws NullPointerException if it is called
     * before then.
     */
    private static HydraTracker hydraTracker;
    private static CountryProvider countryProvider;
    private static ConfigurationMatrixManager configurationMatrixManager;

    /**
     * Handed to ConfigurationMatrixManager, so errors it reports go to Hydra and events it reports
     * go through the normal track path to every tracker.
     */
    private static final OnEventListener eventListener = new OnEventListener() {
        @Override
        public void trackError(String errorDetails, String method, String errorName, String tracker) {
            hydraTracker.trackError(errorDetails, method, errorName, tracker);
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> params) {
            Ninja.trackEvent(eventName, params);
        }
    };

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void init(ClientConfig config) {
        // Comes first because every PreferencesManager getter and setter uses the
        // SharedPreferences opened here.
        PreferencesManager.init(config.getContext());

        hydraTracker = new HydraTracker();
        hydraTracker.start(config);
        // Registered under its own key, which is the key track later looks up among the available
        // trackers.
        trackers.put(hydraTracker.getKey(), hydraTracker);
        countryProvider = hydraTracker;

        configurationMatrixManager = ConfigurationMatrixManager.getInstance(config.getContext(), eventListener);
        configurationMatrixManager.loadDefaultMapping();
    }

    /**
     * The matrix is fetched when it never was, or when its update hours have passed since the
     * last fetch.
     */
    public static void start() {
        // After init the registry holds the HydraTracker, so that tracker is started here through
        // its no-argument start.
        for (Tracker tracker : trackers.values()) {
            tracker.start();
        }

        long lastUpdate = PreferencesManager.getLastUpdate();
        // The interval is stored in hours and the timestamp in milliseconds: with the default 24,
        // nextUpdate = lastUpdate + 24 × 3,600,000 = lastUpdate + 86,400,000 ms.
        long nextUpdate = lastUpdate + PreferencesManager.getNextUpdate() * 3600000L;
        if (lastUpdate == 0 || System.currentTimeMillis() >= nextUpdate) {
            configurationMatrixManager.setUpMapping();
        }
    }

    public static void setConfiguration(String trackerKey, TrackerConfigurationData configuration) {
        // Keys with no registered tracker are ignored, so a matrix may configure trackers this app
        // never registered.
        Tracker tracker = trackers.get(trackerKey);
        if (tracker != null) {
            tracker.setConfiguration(configuration);
        }
    }

    public static Map<String, Tracker> getTrackers() {
        return trackers;
    }

    public static String getCurrentCountry() {
        // An empty string until init sets the provider.
        return countryProvider != null ? countryProvider.getCountry() : "";
    }

    public static void trackEvent(String eventName, Map<String, Object> params) {
        track(EVENT_TYPE, eventName, params);
    }

    public static void trackPageView(String pageName, Map<String, Object> params) {
        track(PAGE_VIEW_TYPE, pageName, params);
    }

    /**
     * Each available tracker that is registered gets the event under its own names, with the
     * params its mapping keeps on top of the default params.
     */
    private static void track(String eventType, String eventName, Map<String, Object> params) {
        // Iterates over a copy, so a change to the available list while this loop runs cannot
        // break it; keys that are listed as available but have no registered tracker are skipped.
        for (String trackerKey : new ArrayList<>(ConfigurationManager.getInstance().getAvailableTrackers())) {
            Tracker tracker = trackers.get(trackerKey);
            if (tracker == null) {
                continue;
            }
            try {
                // MappingManager decides, per tracker, whether the event is kept and under which
                // name and params.
                TrackingInfo trackingInfo = MappingManager.getInstance().getTrackingInfo(trackerKey, tracker, eventName, params);
                if (trackingInfo.shouldTrack()) {
                    // Hydra's default params come first and the mapped params override them per
                    // key: for example, defaults {a=1} with mapped {a=2, b=3} give {a=2, b=3}.
                    Map<String, Object> eventParams = hydraTracker.getEventDefaultParams();
                    eventParams.putAll(trackingInfo.getParams());
                    // The event object is always built by Hydra, whichever tracker receives it.
                    tracker.track(trackingInfo.getName(),
                            hydraTracker.makeNinjaEvent(trackingInfo.getName(), eventType, eventParams));
                }
            } catch (Exception e) {
                // A failure for one tracker is logged and the loop moves on, so the remaining
                // trackers still get the event.
                Logger.e(TAG, e);
            }
        }
    }
}
