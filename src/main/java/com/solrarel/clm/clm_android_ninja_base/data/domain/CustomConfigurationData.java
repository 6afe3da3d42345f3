/*
 * Plain holder that CustomMarketConfigurationDataMapper.fill sets field by field, with defaults
 * for anything never set.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trackers and Hydra settings that a market or country puts over the matrix defaults.
 */
public class CustomConfigurationData {
  /**
   * The defaults are an empty list, an empty map and empty paths, so an unset entry reads as
   * nothing to override rather than null until a setter replaces it.
   */
  private List<String> trackers = new ArrayList<>();
  private Map<String, String> hydraParams = new HashMap<>();
  private String hydraPath = "";
  private String hydraErrorPath = "";
  private String hydraSurveyPath = "";

  @Override
  public String toString() {
    // Puts the paths in quotes, so an empty path shows as ''.
    return "trackers=" + trackers
        + ", hydraParams=" + hydraParams
        + ", hydraPath='" + hydraPath + '\''
        + ", hydraErrorPath='" + hydraErrorPath + '\''
        + ", hydraSurveyPath='" + hydraSurveyPath + '\'';
  }

  public List<String> getTrackers() {
    return trackers;
  }

  public Map<String, String> getHydraParams() {
    return hydraParams;
  }

  public String getHydraPath() {
    return hydraPath;
  }

  public String getHydraErrorPath() {
    return hydraErrorPath;
  }

  public String getHydraSurveyPath() {
    return hydraSurveyPath;
  }

  /**
   * The list is stored as given, not copied, so later changes made through the caller's reference
   * show here.
   */
  public void setTrackers(List<String> trackers) {
    this.trackers = trackers;
  }

  public void setHydraParams(Map<String, String> hydraParams) {
    this.hydraParams = hydraParams;
  }

  public void setHydraPath(String hydraPath) {
    this.hydraPath = hydraPath;
  }

  public void setHydraErrorPath(String hydraErrorPath) {
    this.hydraErrorPath = hydraErrorPath;
  }

  public void setHydraSurveyPath(String hydraSurveyPath) {
    this.hydraSurveyPath = hydraSurveyPath;
  }
}
