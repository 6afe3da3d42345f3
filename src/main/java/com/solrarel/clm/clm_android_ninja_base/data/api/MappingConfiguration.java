/*
 * Builds a per-tracker table of string-to-string mappings from a JSON object. Entries come first
 * from the "V" objects under "trackEvent" and "trackPage", then from any top-level object that
 * holds an "N" object. All sources write into one shared map, so a later source replaces an
 * earlier entry for the same tracker name: trackPage wins over trackEvent, and top-level "N"
 * entries win over both.
 */
package com.solrarel.clm.clm_android_ninja_base.data.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingConfiguration {
  /**
   * Keyed by tracker name; each value maps a key to its string value, or to null where the JSON
   * value was not a string.
   */
  Map<String, Map<String, String>> mappingByTracker = new HashMap<>();

  private void putTrackerMapping(String trackerName, JSONObject jsonMap) throws JSONException {
    if (jsonMap.has("N")) {
      JSONObject stringMap = jsonMap.getJSONObject("N");
      mappingByTracker.put(trackerName, parseStringMap(stringMap));
    }
  }

  private void putTrackerMappings(JSONObject jsonTrackerMap) throws JSONException {
    if (jsonTrackerMap.has("V")) {
      JSONObject trackerMap = jsonTrackerMap.getJSONObject("V");

      Iterator<String> trackers = trackerMap.keys();
      while (trackers.hasNext()) {
        String trackerName = trackers.next();
        // Each value under "V" must be a JSON object, or the cast throws.
        JSONObject jsonMap = (JSONObject) trackerMap.get(trackerName);

        mappingByTracker.put(trackerName, parseStringMap(jsonMap));
      }
    }
  }

  private static Map<String, String> parseStringMap(JSONObject stringMap) throws JSONException {
    Map<String, String> mapping = new HashMap<>();
    Iterator<String> keys = stringMap.keys();

    while (keys.hasNext()) {
      String key = keys.next();
      String value = null;
      // Numbers, booleans and nested objects are not converted but stored as null, so callers
      // still see the key, just with no value.
      if (stringMap.get(key) instanceof String) {
        value = (String) stringMap.get(key);
      }
      mapping.put(key, value);
    }

    return mapping;
  }

  public static MappingConfiguration getFromJSONObject(JSONObject jsonMapping) throws JSONException {
    MappingConfiguration mappings = new MappingConfiguration();
    if (jsonMapping.has("trackEvent")) {
      JSONObject trackEvent = jsonMapping.getJSONObject("trackEvent");
      mappings.putTrackerMappings(trackEvent);
    }

    if (jsonMapping.has("trackPage")) {
      JSONObject trackPage = jsonMapping.getJSONObject("trackPage");
      mappings.putTrackerMappings(trackPage);
    }

    Iterator<String> keys = jsonMapping.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      // Every top-level value, including "trackEvent" and "trackPage", is read as an object, so a
      // single non-object value throws JSONException and aborts the whole build.
      mappings.putTrackerMapping(key, jsonMapping.getJSONObject(key));
    }

    return mappings;
  }

  public Map<String, Map<String, String>> getMappingByTracker() {
    return mappingByTracker;
  }

  @Override
  public String toString() {
    return "MappingConfiguration{"
        + "mappingByTracker="
        + mappingByTracker
        + '}';
  }
}
