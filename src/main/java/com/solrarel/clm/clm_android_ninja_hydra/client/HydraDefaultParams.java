package com.solrarel.clm.clm_android_ninja_hydra.client;

import android.os.Build;

import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Params every Hydra track carries: basic ones (country and app version), the device type, and
 * the default params the app replaces or updates, which go with events only. Each getter returns
 * a new map.
 */
public class HydraDefaultParams {

    private final String country;
    private final String appVersion;
    private final Map<String, Object> defaultParams = new HashMap<>();

    public HydraDefaultParams(ClientConfig config) {
        this.country = config.getCountry() != null ? config.getCountry() : "";
        this.appVersion = config.getAppVersionValue();
    }

    public String getCountry() {
        return country;
    }

    public Map<String, Object> getBasicParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("cC", country);
        params.put("av", appVersion);
        return params;
    }

    public Map<String, Object> getParams() {
        Map<String, Object> params = getBasicParams();
        params.put("dt", Build.MODEL);
        return params;
    }

    public synchronized Map<String, Object> getDefaultParams() {
        return new HashMap<>(defaultParams);
    }

    public Map<String, Object> getErrorParams(String message, String method, String tracker) {
        Map<String, Object> params = getBasicParams();
        params.put("message", message);
        params.put("method", method);
        params.put("tracker", tracker);
        return params;
    }

    public synchronized void replaceParams(Map<String, Object> params) {
        defaultParams.clear();
        defaultParams.putAll(params);
    }

    public synchronized void updateParams(Map<String, Object> params) {
        defaultParams.putAll(params);
    }

    /**
     * Turns on the advertising-id flag, which the matrix fetch reports as aid_uc.
     */
    public void shouldInjectGAID() {
        PreferencesManager.setShouldTrackAdvertisingIdEnabled(true);
    }
}
