/*
 * One tracker's matrix settings that Tracker consults for its defaults; the three fields are final
 * and set only by the constructor.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration;

import org.json.JSONObject;

public class TrackerConfigurationData {
  private final boolean trackEventByDefault;
  private final boolean addParamByDefault;
  private final JSONObject extra;

  public TrackerConfigurationData(boolean trackEventByDefault, boolean addParamByDefault, JSONObject extra) {
    this.trackEventByDefault = trackEventByDefault;
    this.addParamByDefault = addParamByDefault;
    this.extra = extra;
  }

  public boolean shouldTrackEventByDefault() {
    return trackEventByDefault;
  }

  public boolean shouldAddParamByDefault() {
    return addParamByDefault;
  }

  /**
   * Returns the JSONObject itself, so changes made through it reach this object.
   */
  public JSONObject getExtra() {
    return extra;
  }

  @Override
  public String toString() {
    return "TrackerConfigurationData{"
        + "trackEventByDefault=" + trackEventByDefault
        + ", addParamByDefault=" + addParamByDefault
        + ", extra=" + extra
        + '}';
  }
}
