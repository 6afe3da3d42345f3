package com.solrarel.clm.clm_android_ninja_hydra.queue;

import android.content.Context;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.data.network.responses.HttpResponse;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.NetworkUtils;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;
import com.solrarel.clm.clm_android_ninja_hydra.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_hydra.cookies.WebViewCookies;
import com.solrarel.clm.clm_android_ninja_hydra.utils.MultipleHydraRequestData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The queue of one Hydra stream. Tracks are stored in TracksDB as they come; a worker thread sends
 * them in batches to the collector when flush is asked for or the trigger time passes, and removes
 * the ones the collector accepted.
 */
public abstract class BaseAsyncThread {

    private static final String TAG = "HYDRATRACK-THREAD";
    private static final Boolean FLUSH = Boolean.TRUE;
    private static final Boolean SHUTDOWN = Boolean.FALSE;
    private static final Object SENDING = new Object();

    protected final Context context;
    protected final TracksDB db;
    protected final HydraConfig hydraConfig;
    private final WebViewCookies cookies;
    private final int batchSize;
    private final LinkedBlockingQueue<Boolean> requests = new LinkedBlockingQueue<>();

    public BaseAsyncThread(HydraConfig config, WebViewCookies cookies, Integer batchSize) {
        this.context = config.getContext();
        this.db = config.getTracksDB();
        this.hydraConfig = config;
        this.cookies = cookies;
        this.batchSize = batchSize;
    }

    /**
     * Returns 0 to wait for the trigger time, anything else to send now.
     */
    protected abstract int shouldFlush(String lastStream, String lastTrack);

    protected abstract boolean shouldStore(String stream, String track);

    public abstract String getStreamName();

    protected int getConnectionTimeout() {
        return 10000;
    }

    /**
     * A stream with no name has nowhere to be sent.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getStreamName());
    }

    public void start() {
        Thread worker = new Thread(this::run, TAG + "-" + getStreamName());
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * The worker sends what flush asked for before it ends.
     */
    public void shutdown() {
        requests.add(SHUTDOWN);
    }

    public void flush() {
        requests.add(FLUSH);
    }

    public void track(String stream, String track, boolean rollback) {
        if (shouldStore(stream, track)) {
            db.addTrack(getStreamName(), rollback, track);
        }
        if (shouldFlush(stream, track) != 0) {
            flush();
        }
    }

    private void run() {
        long lastSent = System.currentTimeMillis();
        while (true) {
            Boolean request;
            try {
                long wait = lastSent + hydraConfig.getTriggerTimeInMillis() - System.currentTimeMillis();
                request = requests.poll(Math.max(wait, 0), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (request == SHUTDOWN) {
                return;
            }
            send();
            lastSent = System.currentTimeMillis();
        }
    }

    /**
     * Sends batch after batch until the stream is empty or a batch fails; nothing is sent
     * offline. One thread sends at a time, so the threads of a replaced client and of its
     * successor never post the same tracks.
     */
    private void send() {
        synchronized (SENDING) {
            List<TrackEntry> tracks;
            while (NetworkUtils.hasConnectivity(context)
                    && !(tracks = db.getTracks(getStreamName(), batchSize)).isEmpty()) {
                MultipleHydraRequestData requestData = new MultipleHydraRequestData();
                for (TrackEntry track : tracks) {
                    requestData.addTrack(track);
                }
                if (!post(requestData.getString())) {
                    return;
                }
                db.removeDoneTracks(tracks);
            }
        }
    }

    private boolean post(String body) {
        String url = StringUtils.joinUrl(hydraConfig.getEnvironment().getUrl(), getStreamName());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(getConnectionTimeout());
            connection.setReadTimeout(getConnectionTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", hydraConfig.getUserAgent());
            String cookie = cookies.getCookies();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            HttpResponse response = new HttpResponse(connection);
            if (!response.isSuccess()) {
                Logger.e(TAG, "Error posting to " + url + ", Error Code: " + response.getCode());
            }
            return response.isSuccess();
        } catch (Exception e) {
            Logger.e(TAG, "Error posting to " + url, e);
            return false;
        }
    }
}
