/*
 * Queue policy for the error stream. It looks up its stream name once from the config. While
 * offline it declines to flush, and before each store it trims this stream's oldest rows when the
 * whole database exceeds the maximum queue size.
 */
package com.solrarel.clm.clm_android_ninja_hydra.queue;

import com.solrarel.clm.clm_android_ninja_base.utils.NetworkUtils;
import com.solrarel.clm.clm_android_ninja_hydra.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_hydra.config.StreamType;
import com.solrarel.clm.clm_android_ninja_hydra.cookies.WebViewCookies;

public class HydraAsyncErrorThread extends BaseAsyncThread {

    private static final Integer DEFAULT_BATCH_SIZE = 50;
    private String streamName = null;

    public HydraAsyncErrorThread(HydraConfig config, WebViewCookies cookies) {
        super(config,cookies,DEFAULT_BATCH_SIZE);

        // Retrieve our config to know the stream name associated with
        // our type.
        streamName = config.getStreamName(StreamType.ERROR);
    }

    @Override
    protected int shouldFlush(String lastStream, String lastTrack) {

        if (!NetworkUtils.hasConnectivity(context)) {
            return 0;
        }

        if (db.size() >= hydraConfig.getTriggerQueue()) {
            return -1;
        }

        return 0;
    }

    @Override
    protected boolean shouldStore(String stream, String track) {

        // Trim the oldest entries of our stream once the queue grows
        // beyond its maximum size.
        if (db.size() > hydraConfig.getMaxQueue()) {
            // Removes enough of this stream's oldest rows to leave one slot under the maximum.
            // With max 100 and 120 rows here, 120 - 100 + 1 = 21 go, leaving 99 before the new
            // entry. A zero or negative count is ignored by rotateEldest.
            db.rotateEldest(streamName, db.size(streamName) - hydraConfig.getMaxQueue() + 1);
        }

        return true;
    }

    @Override
    public String getStreamName() {
        return streamName;
    }
}
