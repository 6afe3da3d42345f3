/*
 * Exercises the Hydra tracker end to end under Robolectric. Each test starts the SDK with
 * startNinja and tracks through Ninja or the returned HydraTracker. It then checks the local
 * TracksDB queue per stream and the tracks that received reports per server path. Sending runs on
 * a worker thread, so results are polled with await, or a short sleep comes before a negative
 * check. applyMatrix reconfigures tracker key H, setOnline toggles the shadowed network, and
 * tearDown calls reset before closing this test's database handle.
 */
package com.solrarel.clm.clm_android_ninja_hydra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationMatrixManager;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_hydra.client.UserIdentifiers;
import com.solrarel.clm.clm_android_ninja_hydra.queue.TrackEntry;
import com.solrarel.clm.clm_android_ninja_hydra.queue.TracksDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.solrarel.clm.clm_android_ninja_base.NinjaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HydraTrackerTest {

    /**
     * Separate handle on the tracks database, used only to read what is still waiting in a stream.
     */
    private final TracksDB queue = new TracksDB(context());

    @After
    public void tearDown() throws Exception {
        reset();
        queue.close();
    }

    /**
     * Sets extra.path of key "H" to "queue" and extra.config to the given JSON; tests using it
     * expect tracks under "/queue" instead of "/app-events", so the path names the stream.
     */
    private static void applyMatrix(String hydraConfig) {
        ConfigurationMatrixManager.getInstance(null, null).applyMappingFromRaw("{\"version\": \"test\","
                + " \"config\": {\"H\": {\"extra\": {\"path\": \"queue\", \"config\": " + hydraConfig + "}}}}");
    }

    /**
     * The active network is captured once, while Robolectric reports a connection, so
     * setOnline(true) can restore the same NetworkInfo after setOnline(false) cleared it.
     */
    private final ConnectivityManager connectivity =
            (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Reads at most 100 tracks, more than any test queues, as raw URL-encoded query strings.
     */
    private List<String> queued(String stream) {
        return queue.getTracks(stream, 100).stream().map(TrackEntry::getTrack).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void trackedEventIsQueuedWithSessionFieldsThenPostedAndRemoved() throws Exception {
        HydraTracker hydra = startNinja();
        Map<String, Object> params = new HashMap<>();
        params.put("brand", "b1");
        params.put("origin", "list");

        Ninja.trackEvent("view_item", params);
        Ninja.trackPageView("page_item", params);

        List<String> tracks = queued("app-events");
        assertEquals(2, tracks.size());
        // brand goes out as its own field, while origin only appears inside the URL-encoded JSON
        // of extra (%7B%22 is {"); s and sl must carry the current session and the tracker
        // identifier.
        for (String part : new String[]{"eN=view_item", "tN=trackEvent", "brand=b1", "extra=%7B%22origin%22",
                "s=" + UserIdentifiers.getInstance().getSession(), "sl=" + hydra.getTrackerIdentifier(), "c=", "cl=", "t="}) {
            assertTrue(part, tracks.get(0).contains(part));
        }
        // A plain event carries no rT field; compare the triggered "purchase" below, which arrives
        // with rT=1.
        assertFalse(tracks.get(0).contains("rT="));
        assertTrue(tracks.get(1).contains("tN=trackPage"));

        hydra.flush();
        // The page view must reach the server and the stream must then be empty, so posted tracks
        // are removed from the queue.
        await(() -> received("/app-events", "eN=page_item").size() == 1 && queued("app-events").isEmpty());
    }

    @Test
    public void triggeredEventIsSentAtOnceAndNothingIsSentOffline() throws Exception {
        startNinja();
        setOnline(false);
        Ninja.trackEvent("purchase", Collections.singletonMap("item_id", "offline"));
        Thread.sleep(500);
        // Offline, the purchase stays queued; the 500 ms sleep gives any send attempt time to
        // happen first.
        assertEquals(1, queued("app-events").size());

        setOnline(true);
        Ninja.trackEvent("purchase", Collections.singletonMap("item_id", "online"));
        // Back online, the new purchase is sent without flush and takes the queued offline one
        // along, so both arrive with rT=1.
        await(() -> received("/app-events", "eN=purchase", "rT=1").size() == 2);
    }

    @Test
    public void queueSizeTriggersSendingAndRotationKeepsTheStreamBounded() throws Exception {
        startNinja();
        // trigger_time 600 keeps the timer out of the test, so only queue size can trigger a send.
        applyMatrix("{\"trigger_time\": 600, \"trigger_queue_size\": 3, \"max_queue_size\": 4}");
        setOnline(false);
        for (int i = 1; i <= 7; i++) {
            Ninja.trackEvent("rotated", Collections.singletonMap("n", i));
        }
        List<String> tracks = queued("queue");
        // Seven events with max_queue_size 4 leave five queued, the oldest being n=3 (%22%3A%22 is
        // ":"), so n=1 and n=2 were rotated out.
        assertEquals(5, tracks.size());
        assertTrue(tracks.get(0).contains("n%22%3A%223"));

        setOnline(true);
        // Once online, this event should send the queue, which is above trigger_queue_size 3: four
        // rotated tracks (n=4 to 7) plus this one.
        Ninja.trackEvent("sized", Collections.emptyMap());
        // storing it rotates the oldest left, n=3, out as well
        await(() -> received("/queue", "eN=sized").size() == 1 && received("/queue", "eN=rotated").size() == 4);
    }

    @Test
    public void triggerTimeSendsTheQueueWithoutFlush() throws Exception {
        startNinja();
        // With trigger_time 1 and no flush, only the timer can deliver the event within await's
        // limit.
        applyMatrix("{\"trigger_time\": 1}");
        Ninja.trackEvent("timed", Collections.emptyMap());
        await(() -> received("/queue", "eN=timed").size() == 1);
    }

    @Test
    public void reconfigurationFlushesTheOldClientAndStartsTheNewOne() throws Exception {
        startNinja();
        // trigger_time 600 and a triggered list not naming the events below keep the new client
        // from sending on its own.
        applyMatrix("{\"trigger_time\": 600, \"triggeredEvents\": [\"now\"]}");
        // the client replaced within applyMatrix flushes the same stream before its worker ends
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("HYDRATRACK-THREAD-queue")).count() == 1);
        Ninja.trackEvent("before_reconfiguration", Collections.emptyMap());
        Thread.sleep(300);
        // The event stays queued because neither a trigger nor a flush applies yet.
        assertTrue(received("/queue", "eN=before_reconfiguration").isEmpty());

        // Moves key H to path "next"; the old client must flush its queued event to /queue, and
        // the new one must send the triggered "now" at once to /next.
        ConfigurationMatrixManager.getInstance(null, null).applyMappingFromRaw("{\"version\": \"next\","
                + " \"config\": {\"H\": {\"extra\": {\"path\": \"next\", \"config\": {\"triggeredEvents\": [\"now\"]}}}}}");
        await(() -> received("/queue", "eN=before_reconfiguration").size() == 1);
        Ninja.trackEvent("now", Collections.emptyMap());
        await(() -> received("/next", "eN=now").size() == 1);
    }

    @Test
    public void errorsAndSurveysGoToTheirOwnStreamsWithoutDeviceParams() throws Exception {
        HydraTracker hydra = startNinja();
        // gaid is a default param here, yet the final check expects neither it nor dt on errors or
        // surveys, while both still carry the brand and market fields.
        hydra.updateDefaultParams(Collections.singletonMap("gaid", "ad-id"));

        hydra.trackError("broken", "Test:method", "TEST_ERROR", HydraTracker.TRACKER);
        hydra.trackSurvey("nps", new HashMap<>(Collections.singletonMap("score", "9")));
        hydra.flush();

        await(() -> received("/app-errors", "eN=TEST_ERROR", "message=broken", "brand=norravia").size() == 1
                && received("/app-surveys", "eN=nps", "score=9", "market=pt").size() == 1);
        String error = received("/app-errors", "eN=TEST_ERROR").get(0);
        String survey = received("/app-surveys", "eN=nps").get(0);
        assertFalse(error.contains("dt=") || error.contains("gaid=") || survey.contains("dt=") || survey.contains("gaid="));
    }

    @Test
    public void defaultParamsAndReferrerGoWithEventsAndTheMatrixFetch() throws Exception {
        HydraTracker hydra = startNinja();
        hydra.updateDefaultParams(Collections.singletonMap("a", "1"));
        // replaceDefaultParams discards "a", and the next update merges "c" into "b"; cC is added
        // by the tracker itself and matches getCountry.
        hydra.replaceDefaultParams(Collections.singletonMap("b", "2"));
        hydra.updateDefaultParams(Collections.singletonMap("c", "3"));
        Map<String, Object> defaults = hydra.getEventDefaultParams();
        assertFalse(defaults.containsKey("a"));
        assertEquals("2", defaults.get("b"));
        assertEquals("3", defaults.get("c"));
        assertEquals("PT", defaults.get("cC"));
        assertEquals("PT", hydra.getCountry());

        hydra.shouldInjectGAID();
        // The referrer extra arrives URL-encoded and must be stored decoded.
        hydra.onInstallReferrerReceived(context(), new Intent().putExtra("referrer", "utm_source%3Dstore"));
        assertEquals("utm_source=store", PreferencesManager.getReferrer());
        // Fetching the matrix is expected to emit "fetching_matrix" carrying the defaults, aid_uc
        // and the decoded referrer; the sleep lets that fetch run first.
        ConfigurationMatrixManager.getInstance(null, null).setUpMapping();
        Thread.sleep(500);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("norravia://listing/9"));
        // The activity is built with a VIEW intent on a custom-scheme URI, which should yield a
        // "deeplink" event naming deeplinkActivity and the URI's host.
        hydra.sendDeepLinkData(Robolectric.buildActivity(Activity.class, link).get());
        hydra.flush();

        await(() -> received("/app-events", "eN=fetching_matrix", "%22b%22%3A%222", "aid_uc%22%3A%221",
                "install_referrer%22%3A%22utm_source%3Dstore").size() == 1
                && received("/app-events", "eN=deeplink", "deeplinkActivity", "listing").size() == 1);
    }

    @Test
    public void sessionIsRenewedAfterInactivityWhileTheLongSessionStays() throws Exception {
        startNinja();
        UserIdentifiers identifiers = UserIdentifiers.getInstance();
        identifiers.onEventOccurred();
        String session = identifiers.getSession();
        String sessionLong = identifiers.getSessionLong();
        long sessionCounter = identifiers.getSessionCounter();
        long longCounter = identifiers.getSessionLongCounter();

        identifiers.onEventOccurred();
        assertEquals(session, identifiers.getSession());
        // A second event inside the timeout keeps the session and raises its counter by one.
        assertEquals(sessionCounter + 1, (long) identifiers.getSessionCounter());

        PreferencesManager.getPreferences().edit()
                .putLong("hydra_last_event", System.currentTimeMillis() - UserIdentifiers.SESSION_TIMEOUT - 1).commit();
        identifiers.onEventOccurred();
        assertNotEquals(session, identifiers.getSession());
        assertEquals(1, (long) identifiers.getSessionCounter());
        assertEquals(sessionLong, identifiers.getSessionLong());
        // The session restarts with counter 1, while the long session keeps its id and counts both
        // later events, hence plus 2.
        assertEquals(longCounter + 2, (long) identifiers.getSessionLongCounter());
    }
}
