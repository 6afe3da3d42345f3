/*
 * Holds one queued track and maps it to ContentValues for a database row.
 */
package com.solrarel.clm.clm_android_ninja_hydra.queue;

import android.content.ContentValues;

/**
 * One queued track of a stream; the id is set only once it was read back from TracksDB.
 */
public class TrackEntry {

    /**
     * Stays 0 when the three-argument constructor builds the entry.
     */
    private long id;
    private final String stream;
    private final boolean rollback;
    private final String track;

    public TrackEntry(String stream, boolean rollback, String track) {
        this.stream = stream;
        this.rollback = rollback;
        this.track = track;
    }

    public TrackEntry(long id, String stream, boolean rollback, String track) {
        this(stream, rollback, track);
        this.id = id;
    }

    /**
     * Leaves the id out; the columns are stream, rt for the rollback flag, and track.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("stream", stream);
        values.put("rt", rollback);
        values.put("track", track);
        return values;
    }

    public long getId() {
        return id;
    }

    public String getTrack() {
        return track;
    }
}
