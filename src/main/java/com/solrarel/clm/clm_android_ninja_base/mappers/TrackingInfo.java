/*
 * Carries a tracker-specific event name and parameter map, or a marker that the event is not to be
 * tracked. MappingManager builds it for each tracker.
 */
package com.solrarel.clm.clm_android_ninja_base.mappers;

import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TrackingInfo {

    private String name;
    private Map<String, Object> params;
    private boolean shouldTrack;

    /**
     * MappingManager passes false here. name stays null and params starts empty.
     */
    public TrackingInfo(Boolean shouldTrack) {
        this.params = new HashMap<String, Object>();
        this.shouldTrack = shouldTrack;
    }

    @Override
    public String toString() {
        return "TrackingInfo{" +
                "name='" + name + '\'' +
                ", params=" + StringUtils.mapToString(params) +
                ", shouldTrack=" + shouldTrack +
                '}';
    }

    public TrackingInfo(String name, Map<String, Object> params) {
        this.shouldTrack = true;
        this.name = name;
        // Keeps the caller's map itself, not a copy.
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public boolean shouldTrack() {
        return shouldTrack;
    }
}
