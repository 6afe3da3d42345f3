package com.solrarel.clm.clm_android_ninja_hydra.queue;

import com.solrarel.clm.clm_android_ninja_base.utils.NetworkUtils;
import com.solrarel.clm.clm_android_ninja_hydra.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_hydra.config.StreamType;
import com.solrarel.clm.clm_android_ninja_hydra.cookies.WebViewCookies;

public class HydraAsyncEventThread extends BaseAsyncThread {

    private static final Integer DEFAULT_BATCH_SIZE = 50;
    private String streamName = null;

    @Override
    protected int getConnectionTimeout() {
        // 5s Connection timeout
        return 5000;
    }

    /**
     * An empty lastStream never flushes. A configured triggering stream returns 1 before the size
     * check, so it flushes even when the queue is small.
     */
    @Override
    protected int shouldFlush(String lastStream, String lastTrack) {

        if (!NetworkUtils.hasConnectivity(context) || lastStream.isEmpty()) {
            return  0;
        }

        // Check if lastStream is configured to trigger an immediate
        // post of our queue.
        if (hydraConfig.isEventTriggering(lastStream)) {
            return  1;
        }

        // Check how the database is doing in general, if the
        // number of entries is high enough we'll allow it to post
        // to decrease the amount of events queued.
        if (db.size(streamName) >= hydraConfig.getTriggerQueue()) {
            return  -1;
        }

        return  0;
    }

    @Override
    protected boolean shouldStore(String stream, String track) {

        // Nothing to store for an empty entry.
        if (stream.isEmpty()) {
            return false;
        }

        // Trim the oldest entries of our stream once it grows
        // beyond the maximum queue size.
        if (db.size(streamName) > hydraConfig.getMaxQueue()) {
            // With max queue 100 and 103 entries in this stream, this removes 3 and leaves exactly
            // 100. Unlike the error and survey threads there is no +1.
            db.rotateEldest(streamName, db.size(streamName) - hydraConfig.getMaxQueue());
        }

        return true;
    }

    public HydraAsyncEventThread(HydraConfig config, WebViewCookies cookies) {
        super(config, cookies, DEFAULT_BATCH_SIZE);

        // Retrieve our config to know the stream name associated
        // with our type.
        streamName = config.getStreamName(StreamType.EVENT);
    }

    @Override
    public String getStreamName() {
        return streamName;
    }
}
