/*
 * Holds one parsed matrix: name mappings, per-tracker configurations, per-market overrides, the
 * trackers in use, the matrix version and an update interval in hours. Each field starts as null
 * or 0 and changes only through its setter, which stores the value without checks. Nothing is
 * derived inside the class, so a consumer reading it must cope with any field left unset.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain;

import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;

import java.util.List;
import java.util.Map;

public class MappingData {
  /**
   * Each NameMapping gives, per tracker key, the name to use.
   */
  private Map<String, NameMapping> nameMappings;
  private Map<String, TrackerConfigurationData> trackerConfigurations;
  private Map<String, CustomMarketConfigurationData> customMarketConfigurations;
  /**
   * Null until set, so callers must check it before iterating.
   */
  private List<String> availableTrackers;
  private String matrixVersion;
  /**
   * Reads 0 until set, whereas PreferencesManager falls back to 24 when nothing is stored.
   */
  private int nextUpdateHour;

  public Map<String, NameMapping> getNameMappings() {
    return nameMappings;
  }

  public Map<String, TrackerConfigurationData> getTrackerConfigurations() {
    return trackerConfigurations;
  }

  public Map<String, CustomMarketConfigurationData> getCustomMarketConfigurations() {
    return customMarketConfigurations;
  }

  public List<String> getAvailableTrackers() {
    return availableTrackers;
  }

  public String getMatrixVersion() {
    return matrixVersion;
  }

  public int getNextUpdateHour() {
    return nextUpdateHour;
  }

  public void setNameMappings(Map<String, NameMapping> nameMappings) {
    this.nameMappings = nameMappings;
  }

  public void setTrackerConfigurations(Map<String, TrackerConfigurationData> trackerConfigurations) {
    this.trackerConfigurations = trackerConfigurations;
  }

  public void setCustomMarketConfigurations(Map<String, CustomMarketConfigurationData> customMarketConfigurations) {
    this.customMarketConfigurations = customMarketConfigurations;
  }

  public void setAvailableTrackers(List<String> availableTrackers) {
    this.availableTrackers = availableTrackers;
  }

  public void setMatrixVersion(String matrixVersion) {
    this.matrixVersion = matrixVersion;
  }

  public void setNextUpdateHour(int nextUpdateHour) {
    this.nextUpdateHour = nextUpdateHour;
  }
}
