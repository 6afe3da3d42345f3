/*
 * Parses one tracker's extra JSON in the constructor into fields that subclasses such as
 * CustomMarketConfiguration read through getters.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a tracker's extra JSON: its "config" object (null when absent), its "params" and the
 * stream names that ConfigurationMatrixManager writes under "path", "error_path" and
 * "survey_path" ("" when absent).
 */
public class CustomConfiguration extends Configuration {

    protected JSONObject config;
    protected String streamName;
    protected String errorStreamName;
    protected String surveyStreamName;
    /**
     * Starts empty, so getParams returns an empty map, not null, when "params" is missing.
     */
    protected Map<String, String> params = new HashMap<>();

    public CustomConfiguration(JSONObject jsonObject) throws JSONException {
        config = jsonObject.optJSONObject("config");
        streamName = jsonObject.optString("path");
        errorStreamName = jsonObject.optString("error_path");
        surveyStreamName = jsonObject.optString("survey_path");

        // optJSONObject gives null both when "params" is missing and when it is not an object, so
        // either case leaves params empty.
        JSONObject jsonParams = jsonObject.optJSONObject("params");
        if (jsonParams != null) {
            Iterator<String> keys = jsonParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is stored as a string; a failing read throws JSONException out of the
                // constructor, so no partly built configuration is returned.
                params.put(key, jsonParams.getString(key));
            }
        }
    }

    public String getStreamName() {
        return streamName;
    }

    public String getErrorStreamName() {
        return errorStreamName;
    }

    public String getSurveyStreamName() {
        return surveyStreamName;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
