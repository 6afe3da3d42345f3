/*
 * SQLite-backed queue of tracks kept in the single table hydra_tracks, one row per entry tagged
 * with its stream. addTrack appends a row and getTracks reads a stream's oldest rows in id order.
 * removeDoneTracks deletes rows by id, and rotateEldest trims the oldest rows. Every
 * SQLiteException is logged and swallowed: reads then yield an empty list or 0, and writes are
 * skipped.
 */
package com.solrarel.clm.clm_android_ninja_hydra.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TracksDB extends SQLiteOpenHelper {
    public void addTrack(String stream, boolean rollback, String track) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            TrackEntry entry = new TrackEntry(stream, rollback, track);
            ContentValues values = entry.getContentValues();

            // insert returns -1 on failure instead of throwing, so that case is logged separately
            // from the catch below.
            long status = db.insert("hydra_tracks", null, values);

            if (status == -1) {
                Logger.e("HYDRATRACK-DB", "Couldn't insert into queue database.");
            }
        }
        catch (SQLiteException ex) {
            Logger.e("HYDRATRACK-DB", "Error inserting into queue database", ex);
        }
    }

    public List<TrackEntry> getTracks(String stream, int batchSize) {

        String[] columns = {"id", "stream", "rt", "track"};
        String[] params = {stream};

        List<TrackEntry> tracks = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String limit = Integer.toString(batchSize);

            // The table is filtered by stream and sorted by ascending id, so a batch holds the
            // oldest entries. The limit caps how many rows are returned: batchSize 50 returns at
            // most 50.
            cursor = db.query("hydra_tracks", columns, "stream = ?",
                                    params, null, null,
                                    "id asc", limit);

            // Build the list of TrackEntry we've retrieved from the DB
            // based on the amount of values we return.
            TrackEntry entry;
            // On an empty result the cursor is already after the last row, so the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {

                // Column indexes follow the columns array order. The rt flag comes back as an
                // integer, and any nonzero value maps to true.
                entry = new TrackEntry(cursor.getLong(0),
                        cursor.getString(1),
                        (cursor.getInt(2) != 0),
                        cursor.getString(3));
                tracks.add(entry);
                cursor.moveToNext();
            }
        }
        catch(SQLiteException ex) {
            Logger.e("HYDRATRACK-DB", "Error reading from queue database", ex);
        }
        finally {
            // The cursor is closed even when the query or a row read throws. It stays null if
            // getReadableDatabase failed first.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tracks;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, which SQLite assigns when the insert omits it. New rows
        // normally get larger ids, and the "id asc" ordering elsewhere relies on that to mean
        // oldest first.
        String createStatement = "create table if not exists 'hydra_tracks' (" +
                "id integer not null primary key," +
                "stream varchar(255) not null," +
                "rt boolean not null," +
                "track text not null" +
                ")";

        db.execSQL(createStatement);
        Logger.i("HYDRATRACK-DB", "Created queue database.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropStatement = "drop table if exists 'hydra_tracks'";

        // Every queued track is discarded on a version change instead of being migrated; the table
        // is then rebuilt empty.
        db.execSQL(dropStatement);

        Logger.i("HYDRATRACK-DB", "Upgrade forced queue database drop.");

        // Force a onCreate to be triggered so we re-create a
        // compatible and ready to use database connection.
        onCreate(db);
    }

    public void removeDoneTracks(List<TrackEntry> tracksDone) {

        // Create the SQL "SET" for a removal on our database
        if (tracksDone == null || tracksDone.isEmpty()) {
            return ;
        }

        // Builds a clause such as "id in (3, 7, 9)" from the entries' numeric ids, with a comma
        // between each pair.
        StringBuilder statement = new StringBuilder();

        statement.append("id in (");
        for (Iterator<TrackEntry> it = tracksDone.iterator(); it.hasNext();) {
            statement.append(it.next().getId());
            if (it.hasNext()) {
                statement.append(", ");
            }
        }

        statement.append(")");

        try {
            SQLiteDatabase db = getWritableDatabase();
            long status = db.delete("hydra_tracks", statement.toString(), null);

            // Report any error
            if (status == -1) {
                Logger.e("HYDRATRACK-DB", "Error removing tracks from queue database");
            }
        }
        catch(SQLiteException ex) {
            Logger.e("HYDRATRACK-DB", "Error removing tracks from queue database", ex);
        }
    }

    public void rotateEldest(long count) {

        // Zero or negative counts return before logging or touching the database.
        if (count <= 0) {
            return ;
        }

        Logger.w("HYDRATRACK-DB", String.format(Locale.ROOT,
                "Rotating %d oldest entries on queue database, from any stream",
                count));

        try {
            SQLiteDatabase db = getWritableDatabase();

            // The subquery picks the count smallest ids regardless of stream. With count 3 and ids
            // 5, 8, 12, 20, rows 5, 8 and 12 are deleted.
            String statement = "delete from hydra_tracks where id in " +
                    "(select id from hydra_tracks " +
                    "order by id asc limit %d)";

            // Locale.ROOT keeps the formatted count as plain ASCII digits so the SQL parses under
            // any device locale.
            db.execSQL(String.format(Locale.ROOT, statement, count));
        }
        catch(SQLiteException ex) {
            Logger.e("HYDRATRACK-DB", "Error rotating queue database", ex);
        }
    }

    public long size() {

        try {
            SQLiteDatabase db = getReadableDatabase();

            return DatabaseUtils.queryNumEntries(db, "hydra_tracks");
        }
        catch (SQLiteException ex) {
            Logger.e("HYDRATRACK-DB", "Error reading count(*) from queue database", ex);
        }

        // Reached only when the count query failed, so callers see an empty queue.
        return 0L;
    }

    public long size(String stream) {

        String[] params = {stream};

        try {
            SQLiteDatabase db = getReadableDatabase();

            return DatabaseUtils.queryNumEntries(db, "hydra_tracks", "stream = ?", params);
        }
        catch (SQLiteException ex) {
            Logger.e("HYDRATRACK-DB", "Error reading count(*) from queue database", ex);
        }

        return 0L;
    }

    public void rotateEldest(String stream, long count) {
        if (count <= 0) {
            return ;
        }

        String[] params = {stream};

        Logger.w("HYDRATRACK-DB", String.format(Locale.ROOT,
                "Rotating %d oldest entries on queue database, from stream %s",
                count, stream));

        try {
            SQLiteDatabase db = getWritableDatabase();

            // The stream is bound as a parameter while the count is formatted into the text. Only
            // the oldest rows of that stream are removed.
            String statement = "delete from hydra_tracks where id in " +
                    "(select id from hydra_tracks where stream = ? " +
                    "order by id asc limit %d)";

            db.execSQL(String.format(Locale.ROOT, statement, count), params);
        }
        catch(SQLiteException ex) {
            Logger.e("HYDRATRACK-DB", "Error rotating queue database", ex);
        }
    }

    public TracksDB(Context context) {
        super(context, DB_FILE_NAME, null, DB_VERSION);
    }

    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, which empties the
     * queue.
     */
    private static final String DB_FILE_NAME = "hydraDB.sqlite";
    private static final int DB_VERSION = 3;
}
