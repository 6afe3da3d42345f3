/*
 * Holds one tracking event as a parameter map plus session, counter, type, name and timestamp
 * fields, and serializes it into a query string. Each setter stores its value in a field and also
 * copies it into params under a short key (eN, s, c, sl, cl, t, tN), and toString walks only
 * params. setParams clears the map first, so setters must run after setParams for their values to
 * reach toString. getAllParams rebuilds those keys from the fields either way.
 */
package com.solrarel.clm.clm_android_ninja_base.listener;

import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NinjaEvent {

    private String eventName;
    private Long sessionLongCounter;
    private String sessionLong;
    private String session;
    private Long counter;
    private Map<String, Object> params;
    private String timeStamp;
    private String type;



    /**
     * Text fields other than type start as "N/A" and the counters start as null. Nothing enters
     * params until a setter or addPair runs.
     */
    public NinjaEvent(){
        sessionLong = "N/A";
        session = "N/A";
        eventName = "N/A";
        params = new HashMap<String, Object>();
        timeStamp = "N/A";
    }

    public String getAdId() {
        if (params.containsKey("adId")) return StringUtils.getValue(params.get("adId"));
        return "";
    }

    public Map<String, Object> getAllParams() {
        // Copies params and then overlays the internal fields, so on a shared key such as eN the
        // field value wins.
        Map<String, Object> all = new HashMap<>(params);
        all.putAll(getInternalParams());
        return all;
    }

    public Integer getCityId() {
        // The stored value is turned into text and parsed, so a non-numeric value makes
        // Integer.parseInt throw NumberFormatException. A missing key gives null.
        if (params.containsKey("cityId")) return Integer.parseInt(StringUtils.getValue(params.get("cityId")));
        return null;
    }

    public Integer getCl1Id() {
        if (params.containsKey("cL1Id")) return Integer.parseInt(StringUtils.getValue(params.get("cL1Id")));
        return null;
    }

    public Integer getCl2Id() {
        if (params.containsKey("cL2Id")) return Integer.parseInt(StringUtils.getValue(params.get("cL2Id")));
        return null;
    }

    public int getCl3Id() {
        // Returns 0, not null, when the key is missing.
        if (params.containsKey("cL3Id")) return Integer.parseInt(StringUtils.getValue(params.get("cL3Id")));
        return 0;
    }

    public Integer getCl4Id() {
        if (params.containsKey("cL4Id")) return Integer.parseInt(StringUtils.getValue(params.get("cL4Id")));
        return null;
    }

    public String getCountryCode() {
        if (params.containsKey("cC")) return StringUtils.getValue(params.get("cC"));
        return "";
    }

    public Map<String, Object> getInternalParams(){
        Map<String, Object> internal = new HashMap<>();
        internal.put("sl", sessionLong);
        internal.put("s", session);
        internal.put("c", counter);
        internal.put("cl", sessionLongCounter);
        internal.put("tN", type);
        internal.put("eN", eventName);
        internal.put("t", timeStamp);
        return internal;
    }

    /**
     * Holds only the type and event name, with no session or time data.
     */
    public Map<String, Object> getNonDefaults(){
        Map<String, Object> internal = new HashMap<>();
        internal.put("tN", type);
        internal.put("eN", eventName);
        return internal;
    }

    public Integer getRegionId() {
        if (params.containsKey("regionId")) return Integer.parseInt(StringUtils.getValue(params.get("regionId")));
        return null;
    }

    public String getSearchString() {
        if (params.containsKey("searchString")) return StringUtils.getValue(params.get("searchString"));
        return "";
    }

    public String removeLast(String string) {
        String output = string;
        // Drops one trailing "&", so "a=1&" becomes "a=1".
        if (string.endsWith("&")) {
            output = string.substring(0, string.length() - 1);
        }
        return output;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
        params.put("eN", eventName);
    }

    public void setParams(Map<String, Object> params) {
        // Replaces all content, including values copied in by earlier setters.
        this.params.clear();
        this.params.putAll(params);
    }

    public void setSession(String session) {
        this.session = session;
        params.put("s", session);
    }

    public void setSessionCounter(Long counter) {
        this.counter = counter;
        params.put("c", counter);
    }

    public void setSessionLong(String sessionLong) {
        this.sessionLong = sessionLong;
        params.put("sl", sessionLong);
    }

    public void setSessionLongCounter(Long sessionLongCounter) {
        this.sessionLongCounter = sessionLongCounter;
        params.put("cl", sessionLongCounter);
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        params.put("t", timeStamp);
    }

    public void setType(String type) {
        this.type = type;
        params.put("tN", type);
    }

    @Override
    public String toString() {
        String ret = "";
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Skips null values and URL-encodes values, but not keys, in UTF-8. Order follows
                // the HashMap, so {eN=view, q=a b} gives eN=view&q=a+b in some order.
                if(param.getValue() != null)
                    ret += param.getKey() + "=" + URLEncoder.encode(StringUtils.getValue(param.getValue()), "UTF-8") + "&";
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(e);
        }
        return removeLast(ret);
    }

    public void addPair(String key, String value) {
        params.put(key, value);
    }

    public Long getCounter() {
        return counter;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Returns the live map, so changes made by callers alter the event.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public String getResultsetType() {
        return type;
    }

    public String getSession() {
        return session;
    }

    public String getSessionLong() {
        return sessionLong;
    }

    public Long getSessionLongCounter() {
        return sessionLongCounter;
    }

    public long getTimestamp() {
        // Needs a numeric timestamp string set first; the "N/A" default does not parse.
        return Long.parseLong(timeStamp);
    }

    /**
     * Returns the same field as getResultsetType.
     */
    public String getType() {
        return type;
    }

}
