/*
 * Replacement for the New Relic agent's Gson helper (the agent is not served here): it hands on to
 * Gson.toJson.
 */
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;

public class GsonInstrumentation {

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
