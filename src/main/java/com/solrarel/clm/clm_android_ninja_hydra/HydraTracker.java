/*
 * Tracker that forwards app events, errors and surveys to a HydraClient. start(ClientConfig) must
 * come first: it builds the HydraConfig and the client, creates the default params and sets
 * isInitialized, and until then most methods return early or return an empty string. Remote
 * settings arrive through setConfiguration, which merges them into hydraConfig and then rebuilds
 * the client, keeping it running if it was running. Before sending, track keeps keys listed in
 * knownParams at the top level and packs all others into one JSON string under "extra". Error and
 * survey payloads are layered from default, hydra and base params.
 */
package com.solrarel.clm.clm_android_ninja_hydra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.CountryProvider;
import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.config.Configuration;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;
import com.solrarel.clm.clm_android_ninja_hydra.client.HydraClient;
import com.solrarel.clm.clm_android_ninja_hydra.client.HydraDefaultParams;
import com.solrarel.clm.clm_android_ninja_hydra.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_hydra.config.HydraConfiguration;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class HydraTracker extends Tracker implements CountryProvider {

    public static final String KEY = "H";
    public static final String TRACKER = "HydraTracker";

    public static final String ENCODING = "UTF-8";
    public static final String REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
    public static final String EXTRA_REFERRER = "android.intent.extra.REFERRER";
    public static final String EXTRA_REFERRER_NAME = "android.intent.extra.REFERRER_NAME";

    protected HydraClient hydraClient;
    protected HydraConfig hydraConfig;
    protected HydraDefaultParams hydraDefaultParams;
    /**
     * Sorted copy of the configured known parameter names, re-derived whenever the client is
     * rebuilt; track uses it to decide which keys stay at the top level.
     */
    protected Set<String> knownParams;

    /**
     * Prefers the Uri REFERRER extra, then falls back to parsing the REFERRER_NAME string; any
     * exception while reading extras, such as an extra of another type, results in "".
     */
    private String getReferrer(Intent intent) {
        try {
            Uri referrer = intent.getParcelableExtra(EXTRA_REFERRER);
            if (referrer != null) {
                return referrer.toString();
            }

            String referrerName = intent.getStringExtra(EXTRA_REFERRER_NAME);
            if (referrerName != null) {
                return Uri.parse(referrerName).toString();
            }

        } catch (Exception ignore) {
            // no referrer available
        }
        return "";
    }

    /**
     * Returns a new map on each call, so callers may add to it; "mv" is written after the defaults
     * and wins if they hold the same key.
     */
    private Map<String, Object> getBaseParams() {
        Map<String, Object> baseParams = new HashMap<>();
        baseParams.putAll(hydraDefaultParams.getParams());
        baseParams.put("mv", ConfigurationManager.getInstance().getMatrixVersion());
        return baseParams;
    }

    @Override
    public void flush() {
        if (!isInitialized) {
            return;
        }

        hydraClient.flush();
    }

    @Override
    public String getCountry() {
        if (!isInitialized) {
            return "";
        }

        return hydraDefaultParams.getCountry();
    }

    public Map<String, Object> getEventDefaultParams() {
        Map<String, Object> compoundParams = getBaseParams();
        // Default params are put last and override base params with the same key.
        compoundParams.putAll(hydraDefaultParams.getDefaultParams());
        return compoundParams;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getTrackerIdentifier() {
        if (!isInitialized) {
            return "";
        }

        // The client's session value serves as this tracker's identifier.
        return hydraClient.getSessionLong();
    }

    @Override
    public String getTrackerName() {
        return TRACKER;
    }

    @Override
    public void onAppLaunch(Application application) {
    }

    @Override
    public void onInstallReferrerReceived(Context context, Intent intent) {
        if (isDebug()) {
            Logger.d(TRACKER, "Calling onInstallReferrerReceived");
        }

        if (intent == null) {
            return;
        }

        try {
            // The referrer arrives URL-encoded, e.g. "utm_source%3Dx" decodes to "utm_source=x";
            // only a non-empty decoded value is saved.
            String referrerEnc = intent.getStringExtra("referrer");
            if (referrerEnc == null) {
                return;
            }
            String referrer = URLDecoder.decode(referrerEnc, ENCODING);
            if (isDebug()) {
                Logger.d(TRACKER, "Found referrer: " + referrer);
            }

            if (referrer == null || referrer.equals("")) {
                return;
            }

            PreferencesManager.saveReferrer(referrer);

        } catch (Exception e) {
            // Reporting goes through trackError, which sends nothing until start(ClientConfig) has
            // run.
            trackError(StringUtils.getErrorString(e), TRACKER + ":onInstallReferrerReceived",
                    "INSTALL_REFERRER", TRACKER);
        }
    }

    @Override
    public void sendDeepLinkData(Activity activity) {
        Intent intent = activity.getIntent();
        // Only intents that carry a data URI count as deep links.
        if (intent == null || intent.getData() == null) {
            return;
        }

        try {
            Map<String, Object> extras = new HashMap<>();
            extras.put("deeplinkAction", intent.getAction());
            extras.put("deeplink_url", intent.getDataString());
            extras.put("deeplinkActivity", activity.getClass().getSimpleName());
            extras.put("deeplinkSrc", getReferrer(intent));

            Ninja.trackEvent("deeplink", extras);
        } catch (Exception e) {
            // Failures while building or sending the deeplink event are only logged, and only when
            // debug is on.
            Logger.e(TRACKER, e);
        }
    }

    @Override
    public void setConfiguration(TrackerConfigurationData configuration) {
        // needsReconfig becomes true once triggered events are added, so an exception after that
        // point still leads to a rebuild with the settings applied so far, while an exception
        // before it skips the rebuild.
        boolean needsReconfig = false;

        if (configuration != null) {
            try {
                super.setConfiguration(configuration);

                HydraConfiguration hydraConfiguration =
                        (HydraConfiguration) getConfigurationFromDefinition(configuration);

                hydraConfig.addTriggeredEvents(hydraConfiguration.getTriggeredEvents());
                needsReconfig = true;
                hydraConfig.setKnownParams(hydraConfiguration.getKnownParams());
                knownParams = new TreeSet<>(hydraConfig.getKnownParams());
                hydraConfig.setEventsWithReferrer(hydraConfiguration.getEventsWithReferrer());

                hydraConfig.setTriggerTime(hydraConfiguration.getTriggerTime());
                hydraConfig.setTriggerQueueSize(hydraConfiguration.getTriggerQueueSize());
                hydraConfig.setMaxQueueSize(hydraConfiguration.getMaxQueueSize());
                hydraConfig.setErrorStreamName(hydraConfiguration.getErrorStreamName());
                hydraConfig.setSurveyStreamName(hydraConfiguration.getSurveyStreamName());

                String streamName = hydraConfiguration.getStreamName();
                // An empty stream name keeps the stream already set in hydraConfig.
                if (!TextUtils.isEmpty(streamName)) {
                    Logger.d(TRACKER, "setting stream to " + streamName);
                    hydraConfig.setStreamName(streamName);
                }

                Logger.w("Adding hydra params: " + StringUtils.mapToString(hydraConfiguration.getParams()));
                hydraConfig.setHydraParams(hydraConfiguration.getParams());
            } catch (Exception e) {
                trackError(StringUtils.getErrorString(e), TRACKER + ":setConfiguration",
                        "CONFIGURATION", TRACKER);
            }
        }

        if (needsReconfig) {
            setHydraConfig();
        }
    }

    protected synchronized void setHydraConfig(ClientConfig config) {
        // mark as uninitialized while the client is rebuilt, then restore the previous state
        boolean wasInitialized = isInitialized;

        isInitialized = false;
        // A fresh HydraConfig built from the client config replaces the old one, dropping any
        // settings merged in by setConfiguration.
        hydraConfig = new HydraConfig(config);
        setHydraConfig();
        isInitialized = wasInitialized;
    }

    /**
     * Runs only once; a second call returns without rebuilding anything. isInitialized becomes
     * true only after the default params exist, so guarded methods never see them null.
     */
    public void start(ClientConfig config) {
        if (isInitialized) {
            return;
        }

        setHydraConfig(config);
        hydraDefaultParams = new HydraDefaultParams(config);

        isInitialized = true;
    }

    @Override
    public void start() {
        // Starts sending only if start(ClientConfig) has already built the client.
        if (!isInitialized) {
            return;
        }

        hydraClient.start();
    }

    @Override
    public void stop() {
        if (!isInitialized) {
            return;
        }

        hydraClient.stop();
    }

    @Override
    public void track(String eventName, NinjaEvent params) throws Exception {
        if (!isInitialized) {
            return;
        }

        if (isDebug()) {
            Logger.d(TRACKER, "Tracking event [" + eventName + "] params [" + params + "]");
        }

        try {
            boolean hasExtra = false;

            // Example: with knownParams {a} and params {a=1, b=[2], c=null}, c is skipped, a goes
            // to the top level as "1", and b is stored in extra as the JSON text "[2]", giving
            // extra {"b":"[2]"}.
            Map<String, Object> allParams = params.getAllParams();
            Map<String, Object> toTrackParams = new HashMap<>();
            JSONObject extra = new JSONObject();

            for (Map.Entry<String, Object> param : allParams.entrySet()) {
                try {
                    if (param.getValue() == null) {
                        continue;
                    }

                    String key = param.getKey();
                    // Every value is sent as a string; lists and maps become JSON text through
                    // StringUtils.getValue.
                    String value = StringUtils.getValue(param.getValue());

                    if (knownParams.contains(key)) {
                        toTrackParams.put(key, value);
                    } else {
                        extra.put(key, value);
                        hasExtra = true;
                    }

                } catch (Exception e) {
                    // params that cannot be converted are skipped
                }
            }

            if (hasExtra) {
                toTrackParams.put("extra", JSONObjectInstrumentation.toString(extra));
            }

            // rT=1 marks events that hydraConfig lists as triggering.
            if (hydraConfig.isEventTriggering(eventName)) {
                toTrackParams.put("rT", 1);
            }

            // The event's params are replaced by the filtered map before the client sees it.
            params.setParams(toTrackParams);

            hydraClient.trackEvent(eventName, params);
        } catch (Exception e) {
            trackError(StringUtils.getErrorString(e),
                    TRACKER + ":track:name=" + eventName + (params != null ? "&type=" + params.getType() : ""),
                    "TRACK_ERROR", TRACKER);
        }
    }

    public void trackError(String message, String method, String type, String tracker) {
        if (!isInitialized) {
            return;
        }

        // Layering order matters: hydra params override the error params, and base params override
        // both; gaid and dt are removed only after all merging, so no source can put them back.
        Map<String, Object> trackingParams = hydraDefaultParams.getErrorParams(message, method, tracker);
        trackingParams.putAll(hydraConfig.getHydraParams());
        trackingParams.putAll(getBaseParams());

        trackingParams.remove("gaid");
        trackingParams.remove("dt");

        hydraClient.trackError(type, trackingParams);
    }

    public void trackSurvey(String surveyName, Map<String, Object> surveyParams) {
        if (!isInitialized) {
            return;
        }

        // Merges into the caller's map, overwriting its entries on clashing keys, with the same
        // layering and the same removal of gaid and dt as trackError.
        surveyParams.putAll(hydraDefaultParams.getBasicParams());
        surveyParams.putAll(hydraConfig.getHydraParams());
        surveyParams.putAll(getBaseParams());

        surveyParams.remove("gaid");
        surveyParams.remove("dt");

        hydraClient.trackSurvey(surveyName, surveyParams);
    }

    /**
     * These delegates have no isInitialized guard and need start(ClientConfig) to have created
     * hydraDefaultParams.
     */
    public void replaceDefaultParams(Map<String, Object> params) {
        hydraDefaultParams.replaceParams(params);
    }

    public void updateDefaultParams(Map<String, Object> params) {
        hydraDefaultParams.updateParams(params);
    }

    public void shouldInjectGAID() {
        hydraDefaultParams.shouldInjectGAID();
    }

    protected synchronized void setHydraConfig() {
        boolean started = false;

        // The old client is flushed, then stopped, before it is replaced; the new one is started
        // only when the old one reported being started, so a rebuild keeps the running state.
        if (hydraClient != null) {
            started = hydraClient.getStarted();
            hydraClient.flush();
            hydraClient.stop();
        }

        hydraClient = new HydraClient(hydraConfig);
        knownParams = new TreeSet<>(hydraConfig.getKnownParams());

        if (started) {
            hydraClient.start();
        }
    }

    @Override
    protected Configuration getConfigurationFromDefinition(TrackerConfigurationData configuration)
            throws JSONException {
        // The tracker-specific settings come from the configuration's extra field; a JSONException
        // here is caught by setConfiguration and reported as a CONFIGURATION error.
        return new HydraConfiguration(configuration.getExtra());
    }

    public Map<String, String> getHydraParams() {
        return hydraConfig.getHydraParams();
    }

    public NinjaEvent makeNinjaEvent(String eventName, String eventType, Map<String, Object> params) {
        // The client takes the event type before the event name.
        return hydraClient.getFullEvent(eventType, eventName, params);
    }
}
