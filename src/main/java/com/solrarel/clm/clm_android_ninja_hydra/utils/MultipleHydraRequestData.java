/*
 * Collects queued track values into one JSON array and serialises them as an object whose "tracks"
 * key holds that array. Values are appended in the order addTrack is called.
 */
package com.solrarel.clm.clm_android_ninja_hydra.utils;

import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_hydra.queue.TrackEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleHydraRequestData {

    private final JSONArray tracks;

    public MultipleHydraRequestData() {
        tracks = new JSONArray();
    }

    /**
     * Any JSON error or OutOfMemoryError while building or serialising the object is logged, and
     * "{}" is returned without a tracks key.
     */
    public String getString() {

        try {
            JSONObject obj = new JSONObject()
                    .put(TRACKS_JSON_KEY, tracks);
            return obj.toString();
        }
        catch (JSONException e) {
            Logger.e("Exception", e.getMessage());
            return "{}";
        }
        catch(OutOfMemoryError e) {
            Logger.e("OutOfMemoryError", e.getMessage());
            return "{}";
        }
    }

    public void addTrack(TrackEntry entry) {
        // Each entry's stored track value becomes one array element, whatever its id or stream.
        tracks.put(entry.getTrack());
    }

    private static final String TRACKS_JSON_KEY = "tracks";
}
