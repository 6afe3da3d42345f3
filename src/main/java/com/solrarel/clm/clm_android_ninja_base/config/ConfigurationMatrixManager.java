/*
 * Loads the tracker configuration matrix as JSON from one of three sources: the network, the last
 * copy saved in preferences, or a file bundled with the app. It then applies the matrix to
 * ConfigurationManager, PreferencesManager and MappingManager. setUpMapping starts an asynchronous
 * request whose callback applies the result and then saves its raw text. loadDefaultMapping
 * applies the saved text, and falls back to the bundled asset or raw resource when nothing is
 * saved or applying fails. Every source ends in applyMappingData, which merges the tracker list
 * and "H" settings from the top level, then the package's market entry, then that market's country
 * entry. Failures are reported through the listener's trackError.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import android.content.Context;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.R;
import com.solrarel.clm.clm_android_ninja_base.common.Callback;
import com.solrarel.clm.clm_android_ninja_base.data.api.MappingDataEntity;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomMarketConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.MappingData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.mapper.MappingDataMapper;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.network.requests.BaseAsyncRequest;
import com.solrarel.clm.clm_android_ninja_base.data.network.requests.MappingDataEntityRequest;
import com.solrarel.clm.clm_android_ninja_base.listener.OnEventListener;
import com.solrarel.clm.clm_android_ninja_base.mappers.MappingManager;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ConfigurationMatrixManager {

    /**
     * Log tag shared by the debug messages in applyMappingData.
     */
    public static final String DEBUGGING_REFACTOR = "debugging-refactor";
    private static ConfigurationMatrixManager instance;

    private Context context;
    /**
     * Reset at the start of each apply and set again only on its last line, so an exception
     * partway through leaves it false.
     */
    private boolean loaded;
    private OnEventListener eventListener;

    /**
     * Private, so instances come only from getInstance.
     */
    private ConfigurationMatrixManager(Context context, OnEventListener eventListener) {
        loaded = false;
        this.context = context;
        this.eventListener = eventListener;
    }

    /**
     * Keeps the order and any duplicates of trackerKeys. Example: [A, B, H] with exclusions [A, H]
     * gives [B].
     */
    private List<String> excludeTrackers(List<String> trackerKeys, List<String> exclusions) {
        List<String> kept = new ArrayList<>();
        for (String trackerKey : trackerKeys) {
            if (!exclusions.contains(trackerKey)) {
                kept.add(trackerKey);
            }
        }
        return kept;
    }

    /**
     * Converts the parsed entity to domain data through MappingDataMapper before applying it.
     */
    private void applyEntity(MappingDataEntity entity) {
        MappingData mappingData = MappingDataMapper.toDomainEntity(entity);
        applyMappingData(mappingData);
    }
    /**
     * Steps run in order: version, next update hour, tracker configurations, then the tracker list
     * and "H" values with market and country overrides, "H" extras, cleanup of dropped trackers,
     * and name mappings.
     */
    private void applyMappingData(MappingData mappingData){
        loaded = false;
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // The snapshot is taken before anything changes, because availableTrackers below replaces
        // the stored list, and cleanup compares against this copy.
        List<String> previousTrackers = new ArrayList<>(configurationManager.getAvailableTrackers());

        //Set Mapping version
        configurationManager.setMatrixVersion(mappingData.getMatrixVersion());

        //Define next update time
        PreferencesManager.setNextUpdate(mappingData.getNextUpdateHour());

        // process first tracker specific configurations and then tracker configuration on top
        for (Map.Entry<String, TrackerConfigurationData> entry : mappingData.getTrackerConfigurations().entrySet()) {
            Logger.d(DEBUGGING_REFACTOR, "Adding tracker configuration: " + entry.getKey() + ", " + entry.getValue());
            // Each entry also reaches Ninja through addConfiguration. Keys missing from this
            // mapping keep their old configuration unless the cleanup below removes them.
            configurationManager.addConfiguration(entry.getKey(), entry.getValue());
        }

        /*Set available trackers
         *Hydra availability depends on this but not set
         *Hydra configuration on a different object
         */
        List<String> trackers = new ArrayList<>();
        // A null list keeps the empty default. Otherwise the mapping's own list object is used and
        // is later passed to availableTrackers.
        if (mappingData.getAvailableTrackers() != null) {
            trackers = mappingData.getAvailableTrackers();
        }

        // These start empty and are overwritten in order of precedence: first the package's market
        // entry, then its country entry.
        Map<String, String> hydraParams = null;
        String hydraPath = "";
        String hydraErrorPath = "";
        String hydraSurveyPath = "";

        // The market entry is chosen by the app's package name, which is empty when there is no
        // context.
        String packageName = getAppPackageName();
        String country = getCountry();
        if (mappingData.getCustomMarketConfigurations().containsKey(packageName)) {
            CustomMarketConfigurationData marketConfig = mappingData.getCustomMarketConfigurations().get(packageName);


            // A null or empty list in the market entry keeps the top-level list instead of
            // clearing it.
            if (marketConfig.getTrackers() != null && !marketConfig.getTrackers().isEmpty()){
                trackers = marketConfig.getTrackers();
            }

            hydraParams = marketConfig.getHydraParams();
            // TextUtils.isEmpty covers null and "" alike, the same test as the explicit checks on
            // the error and survey paths.
            if (!TextUtils.isEmpty(marketConfig.getHydraPath())) {
                hydraPath = marketConfig.getHydraPath();
            }

            if (marketConfig.getHydraErrorPath() != null && !marketConfig.getHydraErrorPath().equals("")) {
                hydraErrorPath = marketConfig.getHydraErrorPath();
            }

            if (marketConfig.getHydraSurveyPath() != null && !marketConfig.getHydraSurveyPath().equals("")) {
                hydraSurveyPath = marketConfig.getHydraSurveyPath();
            }

            // A country entry is consulted only inside a matching market entry, and its non-empty
            // values win over the market's.
            if (marketConfig.containsCountryConfiguration(country)) {
                CustomConfigurationData customConfigurationData = marketConfig.getCountryConfiguration(country);
                if (customConfigurationData.getTrackers() != null && !customConfigurationData.getTrackers().isEmpty()){
                    trackers = customConfigurationData.getTrackers();
                }

                // Country params are merged over the market params, and country keys replace keys
                // of the same name. Example: market {a=1, b=2} and country {b=3} give {a=1, b=3}.
                if (hydraParams != null) {
                    hydraParams.putAll(customConfigurationData.getHydraParams());
                } else {
                    hydraParams = customConfigurationData.getHydraParams();
                }
                if (!TextUtils.isEmpty(customConfigurationData.getHydraPath())) {
                    hydraPath = customConfigurationData.getHydraPath();
                }

                if (customConfigurationData.getHydraErrorPath() != null &&
                        !customConfigurationData.getHydraErrorPath().equals("")) {
                    hydraErrorPath = customConfigurationData.getHydraErrorPath();
                }

                if (customConfigurationData.getHydraSurveyPath() != null &&
                        !customConfigurationData.getHydraSurveyPath().equals("")) {
                    hydraSurveyPath = customConfigurationData.getHydraSurveyPath();
                }
            }
        }

        //Hydra tracker specific configuration
        TrackerConfigurationData hydraConfig = configurationManager.getConfigurationForTracker("H");
        if (hydraConfig != null) {
            try {
                // Each key is written only for a non-empty value, so an empty value leaves that
                // key in extra as it was.
                if (hydraParams != null && !hydraParams.isEmpty())
                    hydraConfig.getExtra().put("params", new JSONObject(hydraParams));
                if (!TextUtils.isEmpty(hydraPath))
                    hydraConfig.getExtra().put("path", hydraPath);
                if (hydraErrorPath != null && !hydraErrorPath.equals("")) {
                    hydraConfig.getExtra().put("error_path", hydraErrorPath);
                }
                if (hydraSurveyPath != null && !hydraSurveyPath.equals("")) {
                    hydraConfig.getExtra().put("survey_path", hydraSurveyPath);
                }


            } catch (JSONException e) {
                // A JSONException skips the remaining puts, but the configuration is still added
                // again below.
                Logger.e("ConfMatrixManager", e);
            }
            // Adding it again passes the updated configuration to Ninja through addConfiguration.
            configurationManager.addConfiguration("H", hydraConfig);
        }

        Logger.d(DEBUGGING_REFACTOR, "Available trackers: " + StringUtils.listToString(trackers));
        configurationManager.availableTrackers(trackers);

        // Trackers present before but absent now lose their configuration. "H" was appended to
        // trackers by availableTrackers just above, so it is never cleaned. Example: previous
        // [A, B, H], new [A] becomes [A, H], and only B is cleaned.
        configurationManager.cleanUnusedTrackers(excludeTrackers(previousTrackers, trackers));

        //Set trackers event name mappings
        MappingManager.getInstance().setMappings(mappingData.getNameMappings());
        Logger.d(DEBUGGING_REFACTOR, "Mappings: " + mappingData.getNameMappings());

        // Reached only when every step above finished without throwing.
        loaded = true;
    }

    /**
     * The context and listener are used only on the first call; later calls return the first
     * instance and ignore their arguments.
     */
    public static ConfigurationMatrixManager getInstance(Context context, OnEventListener eventListener) {
        if (instance == null) {
            instance = new ConfigurationMatrixManager(context, eventListener);
        }
        return instance;
    }


    /**
     * Persists the raw JSON so that loadDefaultMapping can apply it again on a later start.
     */
    private void saveDefaultMapping(String raw) {
        Logger.d("ConfMatrixManager", "Save Default Json");
        PreferencesManager.saveMapping(raw);
    }


    private String getAppPackageName() {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Reads the whole file as UTF-8 in chunks of 1024 chars and applies it without saving it to
     * preferences. A read failure reports LOAD_RAW and returns before applying, and an apply
     * failure reports LOAD_DATA.
     */
    private void loadRawMapping() {
        Logger.d("ConfMatrixManager", "Load mapping for raw");
        InputStream inputStream = null;
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            // A failure here is only logged; inputStream stays null, which selects the raw
            // resource below.
            inputStream = context.getAssets().open("matrix_config.json");
        }catch(Exception e){
            Logger.e("ConfMatrixManager", "For Ninja to work properly. Please create an assets folder under src/main and add the script to your gradle described in the docs.");
            Logger.e("ConfMatrixManager", e.getLocalizedMessage());
        }
        try {
            // use json stored in assets when available, otherwise use json from raw
            if(inputStream == null){
                Logger.d("ConfMatrixManager", "Loading from ");
                inputStream = context.getResources().openRawResource(R.raw.matrix_config);
            }

            Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            try {
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }finally {
                // Runs even when reading fails, and the exception still reaches the outer catch.
                inputStream.close();
            }
        }catch (Exception e) {
            String errorName = "LOAD_RAW";
            String errorDetails = StringUtils.getErrorString(e);
            String method = "ConfigurationMatrixManager:loadFromRaw";
            eventListener.trackError(errorDetails, method, errorName, "HydraTracker");
            Logger.e("ConfMatrixManager", "Error while trying to load json config");
            Logger.e("ConfMatrixManager", e);
            return;
        }
        String raw = writer.toString();
        try {
            applyMappingFromRaw(raw);
        } catch (Exception e) {
            String errorName = "LOAD_DATA";
            String errorDetails = StringUtils.getErrorString(e);
            String method = "MappingDataEntity.getFromRaw";
            eventListener.trackError(errorDetails, method, errorName, "HydraTracker");
            Logger.e("ConfMatrixManager", "Error loading data from JSON");
            Logger.e(e);
        }
    }

    /**
     * Exceptions from parsing or applying are not caught here, so callers must handle them.
     */
    public void applyMappingFromRaw(String raw){
        MappingDataEntity cachedMappingDataEntity = MappingDataEntity.getFromRaw(raw);
        applyEntity(cachedMappingDataEntity);
    }

    public void loadDefaultMapping() {
        Logger.d("ConfMatrixManager", "Try to load default mapping or last one saved in a the device");
        String mapping = PreferencesManager.getDefaultMapping();
        // The stored value "no_mapping" selects the bundled file; any other value is treated as
        // saved JSON.
        if ("no_mapping".equals(mapping)) {
            loadRawMapping();
        } else {
            try {
                Logger.d("loadDefaultMapping from saved " + mapping);
                applyMappingFromRaw(mapping);
            } catch (Exception e) {
                String errorName = "LOAD_DEFAULT";
                String errorDetails = StringUtils.getErrorString(e);
                String method = "ConfigurationMatrixManager:loadDefaultMapping";
                eventListener.trackError(errorDetails, method, errorName, "HydraTracker");
                //As Fallback load from Raw
                loadRawMapping();
                Logger.e("ConfMatrixManager", e);
            }
        }
    }

    /**
     * Reports a fetching_matrix event with aid_uc (1 when advertising ID tracking is enabled, else
     * 0) and install_referrer when one is stored. It then starts the request and records the last
     * update at once, before any result arrives.
     */
    public void setUpMapping() {
        if (TextUtils.isEmpty("https://matrix.example/config-real-estate-android.json")) {
            Logger.d("ConfMatrixManager", "No matrix url defined");
            return;
        }

        Logger.d("ConfMatrixManager", "Setting Up Mapping");

        String referrer = PreferencesManager.getReferrer();
        int trackAdvId = PreferencesManager.getShouldTrackAdvertisingIdEnabled(context) ? 1 : 0;

        Map<String, Object> props = new HashMap<>();
        props.put("aid_uc", trackAdvId);
        Logger.d("fetching_matrix", String.valueOf(trackAdvId));

        if (referrer != null) {
            props.put("install_referrer", referrer);
            Logger.d("fetching_matrix", referrer);
        }

        eventListener.trackEvent("fetching_matrix", props);

        BaseAsyncRequest<MappingDataEntity> mappingRequest = new MappingDataEntityRequest();
        mappingRequest.setCallback(createMappingCallback());
        AsyncTaskInstrumentation.execute(mappingRequest, "https://matrix.example/config-real-estate-android.json");

        PreferencesManager.setLastUpdate();
    }






    private String getCountry() {
        return Ninja.getCurrentCountry();
    }

    /**
     * onError only reports MAPPING and leaves the current configuration in place.
     */
    private Callback<MappingDataEntity> createMappingCallback() {
        return new Callback<MappingDataEntity>() {
            @Override
            public void onError(Exception e) {
                String errorDetails = "errorMessage=" + e.getMessage();
                String method = "ConfigurationMatrixManager:onError";
                String errorName = "MAPPING";
                Logger.e("ConfMatrixManager", "Error retrieving mapping");
                Logger.e("ConfMatrixManager", "errorDetails: " + errorDetails
                        + ", method: " + method
                        + ", errorName: " + errorName);
                eventListener.trackError(errorDetails, method, errorName, "HydraTracker");
            }

            @Override
            public void onSuccess(MappingDataEntity entity) {
                // Applying comes before saving, so a mapping that fails to apply is not saved, and
                // the copy saved earlier stays for the next loadDefaultMapping.
                try {
                    applyEntity(entity);
                    String raw = entity.getRaw();
                    // Newlines and runs of spaces become single spaces in the log. A null raw
                    // throws here and is reported as LOAD_DATA, after the mapping has already been
                    // applied.
                    Logger.d("loadFromRaw " + raw.replace("\n", " ").replaceAll("( )+", " "));
                    saveDefaultMapping(raw);
                } catch (Exception e) {
                    String errorName = "LOAD_DATA";
                    String errorDetails = StringUtils.getErrorString(e);
                    String method = "ConfigurationMatrixManager:onSuccess";
                    eventListener.trackError(errorDetails, method, errorName, "HydraTracker");
                    Logger.e("ConfMatrixManager", "Error loading data from JSON");
                    Logger.e("ConfMatrixManager", e);
                }
            }
        };
    }

    /**
     * True only after an apply has run to its end; false before the first apply and after one that
     * threw.
     */
    public boolean hasData() {
        return loaded;
    }

}
