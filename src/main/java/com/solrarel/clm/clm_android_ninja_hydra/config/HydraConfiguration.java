/*
 * Reads the Hydra-specific settings from the config JSON held by the CustomConfiguration base
 * class: trigger event names, known parameter names, names of events sent with referrer, trigger
 * time and two queue sizes. Parsing runs once in the constructor and only when the base class
 * produced a non-null config. Otherwise the defaults of 30, 150 and 300 remain and the lists stay
 * empty.
 */
package com.solrarel.clm.clm_android_ninja_hydra.config;

import com.solrarel.clm.clm_android_ninja_base.config.CustomConfiguration;
import com.solrarel.clm.clm_android_ninja_base.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HydraConfiguration extends CustomConfiguration {

    private List<String> triggeredEvents = new ArrayList<>();
    private List<String> knownParams = new ArrayList<>();
    private List<String> eventsWithReferrer = new ArrayList<>();
    private int triggerTime = 30; //default 30 seconds
    private int triggerQueueSize = 150;
    private int maxQueueSize = 300;

    /**
     * Constructor for creating HydraConfiguration
     * @param jsonObject of type JSONObject which contains the attributes defined
     *                   in the configuration of the Ninja hydra client.
     * @exception JSONException will be thrown if the JSONObject passed in does not
     * follow the format the base configuration expects
     */
    public HydraConfiguration(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // Any JSONException stops the remaining parse steps and leaves the constructor, so no
        // partly parsed object is returned.
        if (config != null) {
            parseTriggeredEvents();
            parseTriggerQueueSize();
            parseMaxQueueSize();
            parseKnownParams();
            parseEventsWithReferrer();
            parseTriggerTime();
        }
    }

    /**
     * The numeric keys are optional, and an absent key keeps the default. getInt throws
     * JSONException when a present value cannot be read as an int.
     */
    private void parseMaxQueueSize() throws JSONException {
        if (config.has("max_queue_size")) {
            maxQueueSize = config.getInt("max_queue_size");
        }
    }

    private void parseTriggerQueueSize() throws JSONException {
        if (config.has("trigger_queue_size")){
            triggerQueueSize = config.getInt("trigger_queue_size");
        }
    }

    private void parseTriggerTime() throws JSONException {
        if (config.has("trigger_time")){
            triggerTime = config.getInt("trigger_time");
        }
    }

    private void parseEventsWithReferrer() throws JSONException {
        // The field is replaced outright by whatever JsonUtils returns for the key, and the empty
        // default list is dropped.
        eventsWithReferrer = JsonUtils.getArrayForKey(config, "eventsWithReferrer");
    }

    private void parseKnownParams() throws JSONException {
        knownParams = JsonUtils.getArrayForKey(config, "knownParameters");
    }

    private void parseTriggeredEvents() throws JSONException {
        triggeredEvents = JsonUtils.getArrayForKey(config, "triggeredEvents");
    }

    /**
     * The list getters return the held lists themselves.
     */
    public List<String> getEventsWithReferrer() {
        return eventsWithReferrer;
    }

    public List<String> getKnownParams() {
        return knownParams;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public int getTriggerQueueSize() {
        return triggerQueueSize;
    }

    public int getTriggerTime() {
        return triggerTime;
    }

    public List<String> getTriggeredEvents(){
        return this.triggeredEvents;
    }

    @Override
    public String toString() {
        // streamName, errorStreamName and params come from the base class, and no survey stream
        // name is printed.
        return "HydraConfiguration{" +
                "triggeredEvents=" + triggeredEvents +
                ", knownParams=" + knownParams +
                ", eventsWithReferrer=" + eventsWithReferrer +
                ", triggerTime=" + triggerTime +
                ", triggerQueueSize=" + triggerQueueSize +
                ", maxQueueSize=" + maxQueueSize +
                ", streamName='" + streamName + '\'' +
                ", errorStreamName='" + errorStreamName + '\'' +
                ", params=" + params +
                '}';
    }
}
