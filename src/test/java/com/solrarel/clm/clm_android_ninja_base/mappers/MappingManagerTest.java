/*
 * Checks how MappingManager turns an event name and its params into a TrackingInfo for tracker key
 * "H". Mapped names replace the originals, and a param mapped to null is dropped. Unmapped names
 * and params are kept or dropped according to the tracker's configuration flags. setUp fills a
 * fresh manager and param map before each test, and tracker builds a permissive or strict
 * HydraTracker.
 */
package com.solrarel.clm.clm_android_ninja_base.mappers;

import com.solrarel.clm.clm_android_ninja_base.data.domain.NameMapping;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_hydra.HydraTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MappingManagerTest {

    private final MappingManager mappingManager = new MappingManager();
    private final Map<String, Object> params = new HashMap<>();

    /**
     * Passes byDefault as both boolean flags of TrackerConfigurationData with an empty JSON
     * config, so true gives a permissive tracker and false a strict one; the two flags are never
     * set apart here.
     */
    private static HydraTracker tracker(boolean byDefault) {
        HydraTracker tracker = new HydraTracker();
        tracker.setConfiguration(new TrackerConfigurationData(byDefault, byDefault, new JSONObject()));
        return tracker;
    }

    @Before
    public void setUp() {
        Map<String, NameMapping> mappings = new HashMap<>();
        mappings.put("home_view", new NameMapping(Collections.singletonMap("H", "home")));
        mappings.put("item_id", new NameMapping(Collections.singletonMap("H", "item")));
        // A null target under "H" makes the manager drop the "email" param entirely instead of
        // renaming it.
        mappings.put("email", new NameMapping(Collections.singletonMap("H", null)));
        // "other_view" is mapped only under key "X", so for key "H" it counts as unmapped.
        mappings.put("other_view", new NameMapping(Collections.singletonMap("X", "other")));
        mappingManager.setMappings(mappings);
        params.put("item_id", "7");
        params.put("email", "a@b.example");
        // "origin" has no mapping at all, so whether it survives depends only on the tracker
        // flags.
        params.put("origin", "list");
    }

    @Test
    public void mappedNamesAreUsedAndNullMappedParamsDropped() throws Exception {
        // Trace: home_view becomes "home", item_id becomes "item" with "7", email is dropped by
        // its null mapping, and origin stays unchanged because the tracker was built with true.
        TrackingInfo info = mappingManager.getTrackingInfo("H", tracker(true), "home_view", params);

        assertTrue(info.shouldTrack());
        assertEquals("home", info.getName());
        Map<String, Object> expected = new HashMap<>();
        expected.put("item", "7");
        expected.put("origin", "list");
        assertEquals(expected, info.getParams());
    }

    @Test
    public void unmappedEventsAndParamsFollowTheTrackerDefaults() throws Exception {
        TrackingInfo kept = mappingManager.getTrackingInfo("H", tracker(true), "other_view", params);
        assertTrue(kept.shouldTrack());
        assertEquals("other_view", kept.getName());

        // With both flags false, the unmapped "other_view" is not tracked at all, while the mapped
        // "home_view" still is.
        HydraTracker strict = tracker(false);
        assertFalse(mappingManager.getTrackingInfo("H", strict, "other_view", params).shouldTrack());
        TrackingInfo mapped = mappingManager.getTrackingInfo("H", strict, "home_view", params);
        assertTrue(mapped.shouldTrack());
        // The strict tracker also drops the unmapped "origin", so only the renamed item remains.
        assertEquals(Collections.singletonMap("item", "7"), mapped.getParams());
    }
}
