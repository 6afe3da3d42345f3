/*
 * Callbacks Ninja gives its matrix manager: errors go to Hydra, events go back through Ninja.
 */
package com.solrarel.clm.clm_android_ninja_base.listener;

import java.util.Map;

public interface OnEventListener {

    void trackError(String errorDetails, String method, String errorName, String tracker);

    void trackEvent(String eventName, Map<String, Object> params);
}
