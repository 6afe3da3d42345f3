/*
 * Holds the shared tracker configuration state: a map from tracker key to its
 * TrackerConfigurationData, the list of available tracker keys, and the matrix version, which
 * starts as "unknown". addConfiguration passes each configuration to Ninja before storing it, and
 * cleanUnusedTrackers undoes both the stored entry and the configuration on the matching tracker.
 * Lookups by tracker or by key return null for anything not stored. The shared instance is built
 * lazily by getInstance or replaced through setInstance, and the public constructor also allows
 * separate instances.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationManager {

    /**
     * Built on the first getInstance call, or set directly through setInstance.
     */
    private static ConfigurationManager instance;
    /**
     * Keyed by tracker key; a later addConfiguration with the same key replaces the earlier entry.
     */
    private Map<String, TrackerConfigurationData> trackerConfigurations;

    //All trackers available to be used
    private List<String> availableTrackerKeys;


    //The version of the mapping used
    private String matrixVersion;

    public ConfigurationManager() {
        this.trackerConfigurations = new HashMap<>();
        this.availableTrackerKeys = new ArrayList<>();
        this.matrixVersion = "unknown";
    }

    public static ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    /**
     * Ninja.setConfiguration runs first; if it throws, the exception is only logged and the map
     * stays unchanged, so callers never see the failure.
     */
    public void addConfiguration(String trackerKey, TrackerConfigurationData configuration) {
        try {
            Logger.d("ConfigurationManager", "Creating configuration for tracker " + trackerKey);
            Ninja.setConfiguration(trackerKey, configuration);
            trackerConfigurations.put(trackerKey, configuration);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * A null list is ignored and the previous keys stay. Otherwise the given list object itself is
     * stored and then gains "H", so the caller's list changes too.
     */
    public void availableTrackers(List<String> trackers) {
        if (trackers != null) {
            this.availableTrackerKeys = trackers;

            //Hardcoded Hydra tracker as available
            trackers.add("H");
        }
    }

    /**
     * Each key loses its stored configuration, and the tracker under that key in
     * Ninja.getTrackers() has its configuration set to null; keys with no tracker there are only
     * removed from the map. A null list throws.
     */
    public void cleanUnusedTrackers(List<String> previousTrackedTrackers) {
        for (String key : previousTrackedTrackers) {
            trackerConfigurations.remove(key);
            Tracker tracker = Ninja.getTrackers().get(key);
            if (tracker != null) {
                tracker.setConfiguration(null);
            }
        }
    }

    /**
     * A null tracker gives null; otherwise the lookup uses tracker.getKey(), and keys never added
     * or already cleaned give null.
     */
    public TrackerConfigurationData getConfigurationForTracker(Tracker tracker) {
        if (tracker == null) {
            return null;
        }
        Logger.d("ConfigurationManager", "Getting configuration for tracker: " + tracker.getKey());
        Logger.d("ConfigurationManager", "Keys: " + trackerConfigurations.keySet().toString());
        if (trackerConfigurations.containsKey(tracker.getKey())) {
            return trackerConfigurations.get(tracker.getKey());
        }
        return null;
    }

    /**
     * Same lookup as the Tracker overload, using the key directly.
     */
    public TrackerConfigurationData getConfigurationForTracker(String trackerKey) {
        if (trackerKey == null) {
            return null;
        }
        Logger.d("ConfigurationManager", "Getting configuration for tracker: " + trackerKey);
        Logger.d("ConfigurationManager", "Keys: " + trackerConfigurations.keySet().toString());
        if (trackerConfigurations.containsKey(trackerKey)) {
            return trackerConfigurations.get(trackerKey);
        }
        return null;
    }

    public static void setInstance(ConfigurationManager instance){
        ConfigurationManager.instance = instance;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this manager's state.
     */
    public List<String> getAvailableTrackers() {
        return availableTrackerKeys;
    }

    public String getMatrixVersion() {
        return matrixVersion;
    }

    public void setMatrixVersion(String matrixVersion) {
        this.matrixVersion = matrixVersion;
    }
}
