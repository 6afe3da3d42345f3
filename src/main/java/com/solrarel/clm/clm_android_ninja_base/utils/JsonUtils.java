package com.solrarel.clm.clm_android_ninja_base.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The strings of the array under key, in order; an absent key gives an empty list. The list
     * is always a new mutable one.
     */
    public static List<String> getArrayForKey(JSONObject jsonObject, String key) throws JSONException {
        List<String> values = new ArrayList<>();
        if (jsonObject.has(key)) {
            JSONArray array = jsonObject.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        }
        return values;
    }
}
