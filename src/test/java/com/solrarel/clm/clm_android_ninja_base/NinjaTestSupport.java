/*
 * Tests call server before anything posts, reset to clear Ninja's in-memory state, or startNinja
 * to get a started HydraTracker whose remote matrix is saved. await polls for results that arrive
 * asynchronously, and received filters the server's record of posted tracks.
 */
package com.solrarel.clm.clm_android_ninja_base;

import android.content.Context;

import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationMatrixManager;
import com.solrarel.clm.clm_android_ninja_base.mappers.MappingManager;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;
import com.solrarel.clm.clm_android_ninja_hydra.HydraTracker;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-in server once, and gives each test a Ninja with no state left from another.
 */
public class NinjaTestSupport {

    /**
     * Static and package-visible, so it lives across tests and NinjaTest can clear it to force a
     * new server.
     */
    static StandInServer server;

    public static StandInServer server() throws Exception {
        if (server == null) {
            // Serves from the stubs directory, resolved against the working directory.
            server = new StandInServer(Paths.get("stubs"));
        }
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        for (Tracker tracker : Ninja.getTrackers().values()) {
            // Stops each tracker before the map is cleared.
            tracker.stop();
        }
        Ninja.getTrackers().clear();
        ConfigurationManager.setInstance(null);
        // These two keep a private static instance field, so reflection nulls it. Preferences are
        // left as they are, which lets a saved matrix carry into the next init.
        for (Class<?> singleton : new Class<?>[]{ConfigurationMatrixManager.class, MappingManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Init and start as the plug-in does, then waits for the stand-in's matrix to be applied.
     */
    public static HydraTracker startNinja() throws Exception {
        server();
        reset();
        Ninja.init(new ClientConfig(context(), Env.PRODUCTION, "1.2.3", "PT"));
        Ninja.start();
        await(() -> PreferencesManager.getDefaultMapping().contains("stand-in-2"));
        return (HydraTracker) Ninja.getTrackers().get(HydraTracker.KEY);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, then checks once more and fails the
        // test if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * The tracks the collector received on a path, whose text holds every given part.
     */
    public static List<String> received(String path, String... parts) {
        // Reads the static server directly, so server() must have run first. The space after the
        // path keeps /app-events from matching a longer path with the same prefix.
        return server.getReceived().stream()
                .filter(track -> track.startsWith(path + " "))
                .filter(track -> {
                    for (String part : parts) {
                        if (!track.contains(part)) {
                            return false;
                        }
                    }
                    return true;
                })
                .collect(Collectors.toList());
    }
}
