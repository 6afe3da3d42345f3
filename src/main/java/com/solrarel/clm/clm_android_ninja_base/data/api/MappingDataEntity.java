/*
 * Parses a raw JSON mapping document into naming mappings, tracker IDs, per-tracker and custom
 * market configurations, a version and an update interval, and keeps the raw text alongside. Each
 * section is handed to MappingConfiguration, TrackerConfigurations, CustomMarketConfiguration or
 * JsonUtils to parse. getFromRaw does not let a JSONException escape: it logs the error and
 * returns whatever was filled in before the failure.
 */
package com.solrarel.clm.clm_android_ninja_base.data.api;

import com.solrarel.clm.clm_android_ninja_base.utils.JsonUtils;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingDataEntity {
  MappingConfiguration namingMappings;
  List<String> trackersIDs;
  Map<String, TrackerConfigurations> trackersConfigurations;
  Map<String, CustomMarketConfiguration> customMarketConfigurations;
  String version;
  /**
   * Hours between updates: 24 when the document omits "update_hours", but 0 if parsing failed
   * before this field was reached.
   */
  int updateHours;
  /**
   * The unparsed text exactly as passed to getFromRaw, kept even when parsing fails.
   */
  String raw;

  /**
   * Protected, so instances come from getFromRaw or a subclass; only raw is set here, and the
   * other fields stay null or 0.
   */
  protected MappingDataEntity(String raw) {
    this.raw = raw;
  }

  public static MappingDataEntity getFromRaw(String rawJSON) {
    MappingDataEntity entity = new MappingDataEntity(rawJSON);

    try {
      // Fields are assigned in order, so a JSONException at any step leaves that field and every
      // later one unset. For example, an unparseable string leaves every field but raw null and
      // updateHours 0.
      JSONObject mapping = new JSONObject(rawJSON);
      // A missing "map" section is parsed as an empty object, which gives an empty mapping table
      // rather than null.
      entity.namingMappings = MappingConfiguration.getFromJSONObject(mapping.has("map") ? mapping.getJSONObject("map") : new JSONObject());
      entity.trackersIDs = JsonUtils.getArrayForKey(mapping, "trackers");
      entity.trackersConfigurations = mapping.has("config") ? TrackerConfigurations.getFromJSONObject(mapping.getJSONObject("config")) : new HashMap<>();
      entity.customMarketConfigurations = mapping.has("custom") ? CustomMarketConfiguration.getFromJSONObject(mapping.getJSONObject("custom")) : new HashMap<>();
      entity.version = mapping.has("version") ? mapping.getString("version") : "default";
      entity.updateHours = mapping.has("update_hours") ? mapping.getInt("update_hours") : 24;
    } catch (JSONException e) {
      Logger.d("MappingDataEntity", "Error trying to parse raw response in mapping");
      Logger.e("MappingDataEntity", e);
    }

    return entity;
  }

  @Override
  public String toString() {
    return "MappingDataEntity{"
        + "\nnamingMappings="
        + namingMappings
        + "\n, trackersIDs="
        + trackersIDs
        + "\n, trackersConfigurations="
        + StringUtils.mapToString(trackersConfigurations)
        + "\n, customMarketConfigurations="
        + StringUtils.mapToString(customMarketConfigurations)
        + "\n, version='"
        + version
        + '\''
        + "\n, updateHours="
        + updateHours
        + "\n}";
  }

  public Map<String, CustomMarketConfiguration> getCustomMarketConfigurations() {
    return customMarketConfigurations;
  }

  public MappingConfiguration getNamingMappings() {
    return namingMappings;
  }

  public String getRaw() {
    return raw;
  }

  public Map<String, TrackerConfigurations> getTrackersConfigurations() {
    return trackersConfigurations;
  }

  public List<String> getTrackersIDs() {
    return trackersIDs;
  }

  public int getUpdateHours() {
    return updateHours;
  }

  public String getVersion() {
    return version;
  }

  public void setCustomMarketConfigurations(Map<String, CustomMarketConfiguration> customMarketConfigurations) {
    this.customMarketConfigurations = customMarketConfigurations;
  }

  public void setNamingMappings(MappingConfiguration namingMappings) {
    this.namingMappings = namingMappings;
  }

  public void setTrackersConfigurations(Map<String, TrackerConfigurations> trackersConfigurations) {
    this.trackersConfigurations = trackersConfigurations;
  }

  public void setTrackersIDs(List<String> trackersIDs) {
    this.trackersIDs = trackersIDs;
  }

  public void setUpdateHours(int updateHours) {
    this.updateHours = updateHours;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
