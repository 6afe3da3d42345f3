/*
 * Translates an event and its parameters into the names a given tracker expects, using a table of
 * NameMapping entries keyed by original name. getTrackingInfo renames and filters each parameter,
 * then picks the event name. A tracker's getKeyForMapping selects which entry inside each
 * NameMapping applies. getInstance provides a lazily created shared instance.
 */
package com.solrarel.clm.clm_android_ninja_base.mappers;

import com.solrarel.clm.clm_android_ninja_base.data.domain.NameMapping;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;

import java.util.HashMap;
import java.util.Map;

public class MappingManager {

    private static MappingManager instance;
    /**
     * Keyed by original event or parameter name; an event and a parameter with the same name share
     * one entry.
     */
    private Map<String, NameMapping> mappings;

    public MappingManager() {
        mappings = new HashMap<>();
    }

    private TrackingInfo createTrackingInfo(Tracker tracker, String eventName, Map<String, Object> params) throws Exception {
        if(tracker.shouldTrackEventByDefault()){
            return new TrackingInfo(eventName, params);
        }else{
            return new TrackingInfo(Boolean.FALSE);
        }
    }

    /**
     * Decides whether a parameter is kept. A mapped non-null name is returned and means keep, and
     * a mapped null means drop. An unmapped parameter falls back to the tracker's
     * shouldAddParamByDefault.
     */
    private Object resolveParamValue(Tracker tracker, String paramOriginalName) throws Exception {
        String keyForMapping = tracker.getKeyForMapping();
        if(mappings.containsKey(paramOriginalName)){
            NameMapping keyMapping = mappings.get(paramOriginalName);
            if(keyMapping.containsNameByTracker(keyForMapping)){
                Object trackerParamName = keyMapping.getNameByTracker(keyForMapping);
                if(trackerParamName == null){
                    return Boolean.FALSE;
                }else{
                    return trackerParamName;
                }
            }
        }
        if(tracker.shouldAddParamByDefault()){
            return Boolean.TRUE;
        }else{
            return Boolean.FALSE;
        }
    }

    private String mapParamName(String keyForMapping, String paramOriginalName) {
        if(mappings.containsKey(paramOriginalName)){
            NameMapping keyMapping = mappings.get(paramOriginalName);
            if(keyMapping.containsNameByTracker(keyForMapping)){
                return keyMapping.getNameByTracker(keyForMapping);
            }
        }
        return paramOriginalName;
    }

    private TrackingInfo buildTrackingInfo(Tracker tracker, String eventName, Map<String, Object> trackerParams) throws Exception {
        // An event renamed for this tracker is tracked under the new name. Otherwise the tracker's
        // default decides, and a not-tracked result throws away the parameters already built.
        if(mappings.containsKey(eventName)){
            NameMapping keyMapping = mappings.get(eventName);
            String trackerEventName = keyMapping.getNameByTracker(tracker.getKeyForMapping());
            if(trackerEventName == null){
                return createTrackingInfo(tracker, eventName, trackerParams);
            } else {
                return new TrackingInfo(trackerEventName, trackerParams);
            }
        }else{
            return createTrackingInfo(tracker, eventName, trackerParams);
        }
    }

    public static MappingManager getInstance() {
        if(instance == null) {
            instance = new MappingManager();
        }
        return instance;
    }

    public TrackingInfo getTrackingInfo(String mappingKey, Tracker tracker, String eventName, Map<String, Object> params) throws Exception {
        Map<String, Object> trackerParams = new HashMap<>();
        // Example: mappings {cC -> key "x" -> "country"}, params {cC=pl, q=1}, tracker key "x" and
        // shouldAddParamByDefault false give {country=pl}, and q is dropped.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            String paramOriginalName = param.getKey();
            Object paramValue = param.getValue();
            String trackerParamName = mapParamName(tracker.getKeyForMapping(), paramOriginalName);
            Object trackerParamValue = resolveParamValue(tracker, paramOriginalName);
            if(trackerParamValue instanceof Boolean){
                Boolean shouldAddParam = (Boolean) trackerParamValue;
                if(shouldAddParam){
                    trackerParams.put(trackerParamName, paramValue);
                }
            }else{
                trackerParams.put(trackerParamName, paramValue);
            }
        }

        return buildTrackingInfo(tracker, eventName, trackerParams);
    }

    public void setMappings(Map<String, NameMapping> mappings) {
        // Replaces the table by reference, so later changes to the passed map show up here.
        this.mappings = mappings;
    }
}
