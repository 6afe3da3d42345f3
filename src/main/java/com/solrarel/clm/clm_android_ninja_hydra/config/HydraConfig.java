/*
 * Holds the mutable settings the sender threads are built from: context, environment, a user agent
 * taken from the app version, a TracksDB opened for the context, stream names per type, and the
 * trigger and queue limits. List setters keep only non-empty, distinct entries, and stream-name
 * setters lowercase their input. Getters hand back the internal lists and params map directly, so
 * changes made through them affect this config.
 */
package com.solrarel.clm.clm_android_ninja_hydra.config;

import android.content.Context;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.Env;
import com.solrarel.clm.clm_android_ninja_hydra.queue.TracksDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HydraConfig {

    private final String userAgent;
    private final Context context;
    private final Env environment;
    private final TracksDB tracksDB;
    private String streamName = "";
    private String errorStreamName = "";
    private String surveyStreamName = "";
    private final List<String> triggeredEvents = new ArrayList<>();
    private final List<String> knownParams = new ArrayList<>();
    private final List<String> eventsWithReferrer = new ArrayList<>();

    /**
     * Trigger time is kept in seconds; getTriggerTimeInMillis converts it.
     */
    private int triggerTime = 30;
    private int triggerQueueSize = 150;
    private int maxQueueSize = 300;

    private Map<String, String> hydraParams = new HashMap<>();

    public HydraConfig(ClientConfig clientConfig) {
        this.userAgent = clientConfig.getAppVersionValue() != null ? clientConfig.getAppVersionValue() : "Android-Undefined";
        this.context = clientConfig.getContext();
        this.environment = clientConfig.getEnvironment();
        // Each HydraConfig opens its own TracksDB on the given context.
        this.tracksDB = new TracksDB(context);
    }

    /**
     * Replaces the list: it is cleared first, then non-empty strings are added once each in input
     * order, so ["a", "", "a", "b"] gives [a, b]. A null list throws NullPointerException after
     * the clear, leaving the list empty.
     */
    public void addTriggeredEvents(List<String> strings)
            throws Exception {
        this.triggeredEvents.clear();
        for(String event : strings) {
            if (!TextUtils.isEmpty(event)) {
                if (!this.triggeredEvents.contains(event)) {
                    this.triggeredEvents.add(event);
                }
            }
        }
    }

    /**
     * Returns null for any other stream type, including null.
     */
    public String getStreamName(StreamType streamType) {
        if (streamType == StreamType.EVENT) {
            return streamName;
        } else if (streamType == StreamType.ERROR) {
            return errorStreamName;
        } else if (streamType == StreamType.SURVEY) {
            return surveyStreamName;
        }
        else {
            return null;
        }
    }

    /**
     * Unlike the other list setters, this one does not clear first, so each call adds to the
     * entries already held.
     */
    public void setEventsWithReferrer(List<String> strings){
        for(String event : strings) {
            if (!TextUtils.isEmpty(event)) {
                if (!eventsWithReferrer.contains(event)) {
                    eventsWithReferrer.add(event);
                }
            }
        }
    }

    public void setKnownParams(List<String> strings){
        knownParams.clear();

        for(String param : strings) {
            if (!TextUtils.isEmpty(param)) {
                if (!knownParams.contains(param)) {
                    knownParams.add(param);
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public Env getEnvironment() {
        return environment;
    }

    public Map<String, String> getHydraParams() {
        return hydraParams;
    }

    public List<String> getKnownParams() {
        return knownParams;
    }

    public int getMaxQueue() {
        return maxQueueSize;
    }

    public TracksDB getTracksDB() {
        return tracksDB;
    }

    public int getTriggerQueue() {
        return triggerQueueSize;
    }

    public int getTriggerTimeInMillis() {
        // Converts seconds to milliseconds, so the default 30 gives 30000. A trigger time above
        // 2147483 seconds overflows int.
        return triggerTime * 1000;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Uses an exact, case-sensitive match against the list kept by addTriggeredEvents.
     */
    public boolean isEventTriggering(String event) {
        return triggeredEvents.contains(event);
    }

    public void setErrorStreamName(String errorStreamName) {
        // Locale.ROOT keeps lowercasing independent of the device language. A null name throws
        // NullPointerException, and the same holds for the other stream-name setters.
        this.errorStreamName = errorStreamName.toLowerCase(Locale.ROOT);
    }

    public void setHydraParams(Map<String, String> hydraParams) {
        // Stores the caller's map itself, not a copy.
        this.hydraParams = hydraParams;
    }

    public void setMaxQueueSize(int max) {
        maxQueueSize = max;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName.toLowerCase(Locale.ROOT);
    }

    public void setSurveyStreamName(String surveyStreamName) {
        this.surveyStreamName = surveyStreamName.toLowerCase(Locale.ROOT);
    }

    public void setTriggerQueueSize(int triggerQueue) {
        triggerQueueSize = triggerQueue;
    }

    public void setTriggerTime(int time) {
        triggerTime = time;
    }

    public boolean shouldTrackWithReferrer(String event) {
        return eventsWithReferrer.contains(event);
    }
}
