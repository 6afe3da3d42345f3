/*
 * Drives AnalyticsPlugin through its Flutter method channel under Robolectric, with StandInServer
 * serving the matrix and collecting posted tracks. Each test starts from a reset Ninja and an
 * attached plugin. call sends one MethodCall and returns the replies recorded for it, and the
 * assertions read that list right away. The tests cover channel answers before and after detach,
 * and the path from channel arguments through initialize, track and flush to the tracks the server
 * receives.
 */
package com.norravia.analytics.analytics;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_hydra.client.UserIdentifiers;
import com.solrarel.clm.clm_android_ninja_hydra.queue.TracksDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static com.solrarel.clm.clm_android_ninja_base.NinjaTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginTest {

    /**
     * Must match the channel name the plugin registers its handler on.
     */
    private static final String CHANNEL = "com.norravia.mobile-platform/plugin/analytics";

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final FlutterPluginBinding binding = new FlutterPluginBinding(context(), messenger);
    private final AnalyticsPlugin plugin = new AnalyticsPlugin();

    @Before
    public void setUp() throws Exception {
        // Makes sure the shared test server is running before the plugin is attached.
        server();
        reset();
        plugin.onAttachedToEngine(binding);
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /**
     * The replies of one call: "success:<value>", "notImplemented", or nothing if not delivered.
     */
    private List<String> call(String method, Object arguments) {
        List<String> replies = new ArrayList<>();
        // The Result callback records each reply; an error reply appears as error:<code>.
        messenger.send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add("success:" + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("error:" + errorCode);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        return replies;
    }

    private static Map<String, Object> event(String name, String type) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("eventName", name);
        arguments.put("eventType", type);
        // item_id is the only param, and the server should later see it as item=5.
        arguments.put("params", Collections.singletonMap("item_id", "5"));
        return arguments;
    }

    /**
     * Sends initializeAnalytics with version 2.0.0, debug on and country PT, then waits until the
     * fetched matrix is saved as the default.
     */
    private void initialize() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("buildVersion", "2.0.0");
        config.put("isDebugMode", true);
        config.put("countryCode", "PT");
        assertEquals(Collections.singletonList("success:null"),
                call("initializeAnalytics", Collections.singletonMap("analyticsConfig", config)));
        assertTrue(Logger.debug);
        assertNotNull(Ninja.getTrackers().get("H"));
        await(() -> PreferencesManager.getDefaultMapping().contains("stand-in-2"));
        // Debug is static and reset leaves it alone, so it is switched off here.
        Logger.debug = false;
    }

    @Test
    public void handlerAnswersOnTheChannelUntilDetached() {
        assertEquals(Collections.singletonList("success:Android 15"), call("getPlatformVersion", null));
        assertEquals(Collections.singletonList("notImplemented"), call("unknownMethod", null));

        plugin.onDetachedFromEngine(binding);
        // After detach the handler no longer answers, so no reply is recorded.
        assertTrue(call("getPlatformVersion", null).isEmpty());
    }

    @Test
    public void initializedPluginTracksEventsAndPageViewsAndAnswersSessions() throws Exception {
        initialize();

        assertEquals(Collections.singletonList("success:null"), call("trackEvent", event("home_view", "event")));
        assertEquals(Collections.singletonList("success:null"), call("trackEvent", event("listing", "pageView")));
        // A null or unknown eventType is still answered with success.
        assertEquals(Collections.singletonList("success:null"), call("trackEvent", event("ignored", null)));
        assertEquals(Collections.singletonList("success:null"), call("trackEvent", event("ignored", "other")));
        TracksDB queue = new TracksDB(context());
        // Only the event and pageView calls were queued, which gives 2 tracks.
        assertEquals(2, queue.size("app-events"));
        queue.close();

        assertEquals(Collections.singletonList("success:" + UserIdentifiers.getInstance().getSession()),
                call("getSession", null));
        assertEquals(Collections.singletonList("success:" + UserIdentifiers.getInstance().getSessionLong()),
                call("getSessionLong", null));

        Ninja.getTrackers().get("H").flush();
        // The & after eN=home rules out a longer event name with that prefix; av=2.0.0 comes from
        // buildVersion, and the pageView track carries tN=trackPage.
        await(() -> received("/app-events", "eN=home&", "tN=trackEvent", "item=5", "av=2.0.0").size() == 1
                && received("/app-events", "eN=listing&", "tN=trackPage").size() == 1);
    }
}
