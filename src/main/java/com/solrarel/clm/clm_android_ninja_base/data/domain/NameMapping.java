package com.solrarel.clm.clm_android_ninja_base.data.domain;

import java.util.Map;

/**
 * The names one event or param takes, by tracker key; a null name means the tracker drops it.
 */
public class NameMapping {
  private final Map<String, String> nameByTracker;

  public NameMapping(Map<String, String> nameByTracker) {
    this.nameByTracker = nameByTracker;
  }

  public boolean containsNameByTracker(String trackerKey) {
    return nameByTracker.containsKey(trackerKey);
  }

  public String getNameByTracker(String trackerKey) {
    return nameByTracker.get(trackerKey);
  }

  @Override
  public String toString() {
    return "NameMapping" + nameByTracker;
  }
}
