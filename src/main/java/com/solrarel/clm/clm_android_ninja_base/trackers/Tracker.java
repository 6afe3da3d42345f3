/*
 * Base of every tracker Ninja registers. Subclasses supply the key, the lifecycle and track, while
 * this class answers the default-tracking questions from the TrackerConfigurationData that
 * Ninja.setConfiguration passes in. The debug state comes from the shared Logger flag that
 * Ninja.setDebug sets.
 */
package com.solrarel.clm.clm_android_ninja_base.trackers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solrarel.clm.clm_android_ninja_base.config.Configuration;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import org.json.JSONException;

/**
 * A tracker Ninja hands events to. Until the matrix gives it a configuration, it tracks every
 * event and keeps every param.
 */
public abstract class Tracker {

    protected boolean isInitialized;
    protected TrackerConfigurationData configuration;

    public boolean isDebug() {
        return Logger.debug;
    }

    /**
     * Returns getKey unless a subclass overrides it, so the mapping key and the registry key match
     * by default.
     */
    public String getKeyForMapping() {
        return getKey();
    }

    /**
     * A null configuration means true; otherwise the matrix value decides, so for example
     * track_by_default false makes this false.
     */
    public boolean shouldTrackEventByDefault() {
        return configuration == null || configuration.shouldTrackEventByDefault();
    }

    public boolean shouldAddParamByDefault() {
        return configuration == null || configuration.shouldAddParamByDefault();
    }

    public void setConfiguration(TrackerConfigurationData configuration) {
        this.configuration = configuration;
    }

    public abstract String getKey();

    public abstract String getTrackerIdentifier();

    public abstract String getTrackerName();

    public abstract void onAppLaunch(Application application);

    public abstract void onInstallReferrerReceived(Context context, Intent intent);

    public abstract void sendDeepLinkData(Activity activity);

    public abstract void start();

    public abstract void stop();

    public abstract void flush();

    /**
     * May throw; Ninja.track catches the exception and logs it for each tracker separately.
     */
    public abstract void track(String eventName, NinjaEvent params) throws Exception;

    protected abstract Configuration getConfigurationFromDefinition(TrackerConfigurationData configuration)
            throws JSONException;
}
