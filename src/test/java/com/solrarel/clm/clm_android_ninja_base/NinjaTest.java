/*
 * Runs Ninja end to end under Robolectric against StandInServer. The tests cover init with the
 * bundled matrix, start fetching and saving the remote one, reuse of the saved matrix on the next
 * start, and a repeated fetch. They also cover event renaming for Hydra, a matrix layered by
 * default, market and country, and matrix failures turned into Hydra error tracks. Each test ends
 * with reset, which keeps preferences, so a matrix saved by one start is read by the next init.
 */
package com.solrarel.clm.clm_android_ninja_base;

import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.common.Callback;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationMatrixManager;
import com.solrarel.clm.clm_android_ninja_base.data.api.MappingDataEntity;
import com.solrarel.clm.clm_android_ninja_base.data.network.requests.MappingDataEntityRequest;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_hydra.HydraTracker;
import com.solrarel.clm.clm_android_ninja_hydra.queue.TracksDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import static com.solrarel.clm.clm_android_ninja_base.NinjaTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NinjaTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /**
     * Every test that calls this runs startNinja first.
     */
    private static ConfigurationMatrixManager matrixManager() {
        return ConfigurationMatrixManager.getInstance(null, null);
    }

    @Test
    public void initLoadsBundledMatrixAndStartFetchesRemoteOne() throws Exception {
        server();
        reset();
        // Set before init, so Logger.debug is already on when init runs.
        Ninja.setDebug(true);
        Ninja.init(new ClientConfig(context(), Env.PRODUCTION, "1.2.3", "PT"));

        assertTrue(Logger.debug);
        assertTrue(Ninja.getTrackers().get("H") instanceof HydraTracker);
        // Before start only the bundled matrix is loaded.
        assertEquals("bundled", ConfigurationManager.getInstance().getMatrixVersion());
        assertEquals(Arrays.asList("H"), ConfigurationManager.getInstance().getAvailableTrackers());
        assertEquals("PT", Ninja.getCurrentCountry());

        Ninja.start();
        // start fetches the remote matrix, and the test waits until it is saved as the default
        // along with an ETag.
        await(() -> PreferencesManager.getDefaultMapping().contains("stand-in-2"));
        assertEquals("stand-in-2", ConfigurationManager.getInstance().getMatrixVersion());
        assertNotNull(PreferencesManager.getEtag());
        Ninja.setDebug(false);
    }

    @Test
    public void savedMatrixIsTheDefaultOfTheNextStartAndIsNotFetchedBeforeDue() throws Exception {
        // The first start saves the matrix and the time of its update.
        startNinja();
        long lastUpdate = PreferencesManager.getLastUpdate();

        reset();
        Ninja.init(new ClientConfig(context(), Env.PRODUCTION, "1.2.3", "PT"));
        // After reset, init reads the saved matrix, not the bundled one.
        assertEquals("stand-in-2", ConfigurationManager.getInstance().getMatrixVersion());
        Ninja.start();
        // The saved matrix is not yet due, so start leaves the update time unchanged.
        assertEquals(lastUpdate, PreferencesManager.getLastUpdate());
    }

    @Test
    public void notModifiedMatrixFiresNeitherCallback() throws Exception {
        startNinja();
        List<Object> outcomes = new ArrayList<>();
        MappingDataEntityRequest request = new MappingDataEntityRequest();
        request.setCallback(new Callback<MappingDataEntity>() {
            @Override
            public void onSuccess(MappingDataEntity result) {
                outcomes.add(result);
            }

            @Override
            public void onError(Exception e) {
                outcomes.add(e);
            }
        });

        // With the ETag from the first start saved, a second fetch returns an empty string within
        // 10 seconds and calls neither onSuccess nor onError.
        assertEquals("", request.execute("https://matrix.example/config-real-estate-android.json").get(10, TimeUnit.SECONDS));
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void trackEventRenamesEventAndParamsForHydra() throws Exception {
        HydraTracker hydra = startNinja();
        Map<String, Object> params = new HashMap<>();
        params.put("item_id", "7");
        params.put("origin", "list");

        Ninja.trackEvent("home_view", params);
        hydra.flush();

        // home_view arrives as eN=home and item_id as item=7, and origin is still present.
        await(() -> !received("/app-events", "eN=home&", "item=7", "origin").isEmpty());
    }

    @Test
    public void matrixAppliesDefaultThenMarketThenCountry() throws Exception {
        HydraTracker hydra = startNinja();
        String market = context().getPackageName();
        matrixManager().applyMappingFromRaw("{\"version\": \"v1\", \"trackers\": [\"A\"],"
                + " \"config\": {\"A\": {}, \"H\": {\"extra\": {\"path\": \"default\"}}}}");
        assertNotNull(ConfigurationManager.getInstance().getConfigurationForTracker("A"));

        // The package name picks its market entry over other.app, and PT picks its country entry
        // over DE. Country trackers C replace market B and default A, and H is also present. path
        // takes country over market over default, and error_path comes from the market since PT
        // sets none. params merge market x=1 with PT's y=2, which replaces y=1, and update_hours 5
        // becomes the next update value.
        matrixManager().applyMappingFromRaw("{\"version\": \"v2\", \"update_hours\": 5, \"trackers\": [\"A\"],"
                + " \"config\": {\"H\": {\"extra\": {\"path\": \"default\"}}},"
                + " \"custom\": {\"other.app\": {\"trackers\": [\"X\"]},"
                + "   \"" + market + "\": {\"trackers\": [\"B\"], \"path\": \"market\", \"error_path\": \"market-errors\","
                + "     \"params\": {\"x\": \"1\", \"y\": \"1\"},"
                + "     \"countries\": {\"DE\": {\"trackers\": [\"D\"]},"
                + "       \"PT\": {\"trackers\": [\"C\"], \"path\": \"country\", \"params\": {\"y\": \"2\"}}}}}}");

        assertEquals("v2", ConfigurationManager.getInstance().getMatrixVersion());
        assertEquals(5, PreferencesManager.getNextUpdate());
        assertEquals(Arrays.asList("C", "H"), ConfigurationManager.getInstance().getAvailableTrackers());
        // v2 no longer configures A, so A has no configuration.
        assertNull(ConfigurationManager.getInstance().getConfigurationForTracker("A"));
        String extra = ConfigurationManager.getInstance().getConfigurationForTracker("H").getExtra().toString();
        assertTrue(extra, extra.contains("\"path\":\"country\"") && extra.contains("\"error_path\":\"market-errors\""));
        Map<String, String> hydraParams = new HashMap<>();
        hydraParams.put("x", "1");
        hydraParams.put("y", "2");
        assertEquals(hydraParams, hydra.getHydraParams());
    }

    @Test
    public void matrixFailuresReachTheHydraErrorStream() throws Exception {
        HydraTracker hydra = startNinja();

        // Stops the server and clears the field so server() later starts a fresh one; meanwhile
        // the fetch fails.
        server().stop();
        NinjaTestSupport.server = null;
        matrixManager().setUpMapping();
        TracksDB queue = new TracksDB(context());
        // The failed fetch is queued as one app-errors track.
        await(() -> queue.size("app-errors") == 1);
        queue.close();
        server();
        hydra.flush();
        await(() -> !received("/app-errors", "eN=MAPPING").isEmpty());

        // Saves a mapping with a map but no version or trackers.
        PreferencesManager.saveMapping("{\"map\": {\"trackEvent\": {\"V\": {\"home_view\": \"home\"}}}}");
        matrixManager().loadDefaultMapping();
        // Loading it fails and the bundled matrix is used instead; its error is awaited without
        // another flush call.
        assertEquals("bundled", ConfigurationManager.getInstance().getMatrixVersion());
        await(() -> !received("/app-errors", "eN=LOAD_DEFAULT").isEmpty());
    }
}
