/*
 * Text helpers used for logging and request building: joining a base URL and a path with exactly
 * one slash between them, flattening lists, maps and events into readable strings, and rendering
 * stack traces. Values that are lists or maps are serialized to JSON through the shared Gson
 * instance, and other values through toString.
 */
package com.solrarel.clm.clm_android_ninja_base.utils;

import com.google.gson.Gson;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class StringUtils {

    /**
     * Null and whitespace-only input both become "", so callers need no null check.
     */
    private static String trimToEmpty(String s) {
        return s == null || s.trim().equals("") ? "" : s.trim();
    }

    public static String getErrorString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);

        return sw.toString();
    }

    public static String joinUrl(String protocolDomain, String path) {
        String protocolDomainTrimmed = trimToEmpty(protocolDomain);
        String pathTrimmed = trimToEmpty(path);

        if (protocolDomainTrimmed.endsWith("/") && pathTrimmed.startsWith("/")) {
            return protocolDomainTrimmed.substring(0, protocolDomainTrimmed.length() - 1) + pathTrimmed;
        } else if (protocolDomainTrimmed.endsWith("/") && !pathTrimmed.startsWith("/")) {
            return protocolDomainTrimmed + pathTrimmed;
        } else if (!protocolDomainTrimmed.endsWith("/") && pathTrimmed.startsWith("/")) {
            return protocolDomainTrimmed + pathTrimmed;
        } else {
            return protocolDomainTrimmed + "/" + pathTrimmed;
        }
    }

    /**
     * Each element is followed by " - ", so ["a", "b"] gives "a - b - " and an empty list gives
     * "".
     */
    public static String listToString(List<String> list) {
        if (list == null) {
            return "NULL";
        }
        String toReturn = "";
        for (String string : list) {
            toReturn += (string + " - ");
        }
        return toReturn;
    }

    public static <T> String mapToString(Map<String, T> map) {
        if (map == null) {
            return "NULL";
        }

        String toReturn = "";
        for (String key : map.keySet()) {
            // Null values print as "NULL", and every entry, the last one included, ends with "; ".
            toReturn += (key + " -> " + (map.get(key) != null ? map.get(key).toString() : "NULL") + "; ");
        }
        return toReturn;
    }

    public static String getEventPrettyPrint(NinjaEvent event) {
        String eventName = event.getEventName();
        Map<String, Object> fullParams = event.getParams();
        fullParams = (fullParams == null) ? new HashMap<String, Object>() : fullParams;
        // Internal params are added last, so on a duplicate key the internal value is the one
        // printed.
        fullParams.putAll(event.getInternalParams());

        return getEventPrettyPrint(eventName, fullParams);
    }

    /**
     * Builds a query-like line: eventName "open" with params {a=1} prints "Tracking
     * [eventName=open&a=1]", with entries in the map's iteration order.
     */
    public static String getEventPrettyPrint(String eventName, Map<String, Object> params) {
        if (params == null)
            return "Tracking [eventName=" + eventName + " with no params]";

        String msg = "";
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e != null) {
                String key = e.getKey();
                Object value = e.getValue();
                msg = msg.concat("&" + key + "=" + getValue(value));
            }
        }
        return "Tracking [eventName=" + eventName + msg + "]";
    }

    public static String getValue(Object value) {
        if (value == null)
            return "";
        if (value instanceof List || value instanceof Map) {
            return GsonInstrumentation.toJson(gson, value);
        } else {
            return value.toString();
        }
    }

    /**
     * A single Gson instance serves every getValue call.
     */
    private static Gson gson = new Gson();
}
