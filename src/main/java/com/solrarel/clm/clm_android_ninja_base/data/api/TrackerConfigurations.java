/*
 * Turns the matrix "config" object into one entry per tracker key; the static getFromJSONObject is
 * the only place the entries are built.
 */
package com.solrarel.clm.clm_android_ninja_base.data.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracker's entry of the "config" section: whether unmapped events and params are tracked
 * ("track_by_default", "params_by_default", true when absent) and its "extra" object.
 */
public class TrackerConfigurations {
  boolean trackByDefault;
  boolean paramsByDefault;
  JSONObject extra;

  /**
   * Every key of jsonConfig must map to an object, otherwise getJSONObject throws and no map is
   * returned; an empty object yields an empty map.
   */
  public static Map<String, TrackerConfigurations> getFromJSONObject(JSONObject jsonConfig) throws JSONException {
    Map<String, TrackerConfigurations> configurations = new HashMap<>();
    Iterator<String> trackers = jsonConfig.keys();
    while (trackers.hasNext()) {
      String trackerKey = trackers.next();
      JSONObject jsonTracker = jsonConfig.getJSONObject(trackerKey);

      TrackerConfigurations configuration = new TrackerConfigurations();
      // Defaults to true: for example, {"track_by_default": false} turns tracking off, while {}
      // keeps it on.
      configuration.trackByDefault = jsonTracker.optBoolean("track_by_default", true);
      configuration.paramsByDefault = jsonTracker.optBoolean("params_by_default", true);
      // A missing "extra" becomes an empty object, so getExtra never returns null.
      configuration.extra = jsonTracker.has("extra") ? jsonTracker.getJSONObject("extra") : new JSONObject();
      configurations.put(trackerKey, configuration);
    }
    return configurations;
  }

  public boolean isTrackByDefault() {
    return trackByDefault;
  }

  public boolean isParamsByDefault() {
    return paramsByDefault;
  }

  public JSONObject getExtra() {
    return extra;
  }
}
