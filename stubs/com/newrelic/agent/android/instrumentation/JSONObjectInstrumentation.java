/*
 * Replacement for the New Relic agent's JSONObject helper (the agent is not served here): it hands
 * on to JSONObject.toString.
 */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
