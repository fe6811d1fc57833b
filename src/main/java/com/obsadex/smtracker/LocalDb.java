/*
 * Keeps pending events in an SQLite table whose autoincrement _id gives their age. insert appends
 * and then trims to maxLines, query reads the lowest ids, and delete removes everything up to the
 * last id that was sent. create must run before any other call, or each one throws IOException
 * from checkOpen. All public methods synchronize on the instance, so each runs alone, and the
 * count called from insert re-enters the same lock.
 */
package com.obsadex.smtracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The events waiting for upload, one JSON text a row in an SQLite table, oldest first. When more
 * than maxLines rows are stored, the oldest are dropped.
 */
public class LocalDb {

    /**
     * Settings are read when the db is used: dbName at create, maxLines on every insert. A later
     * setMaxLines therefore takes effect on the next insert.
     */
    public static class LocalDbConfiguration {
        private String dbName = "smtracker.db";     // 数据库文件名
        private int maxLines = 10000;               // 最多保存的事件条数

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getMaxLines() {
            return maxLines;
        }

        public void setMaxLines(int maxLines) {
            this.maxLines = maxLines;
        }
    }

    /**
     * One stored event.
     */
    public static class Event {
        /**
         * Row id of the event; pass the largest id of a sent batch to delete.
         */
        public final long id;
        public final String json;

        Event(long id, String json) {
            this.id = id;
            this.json = json;
        }
    }

    private static final String TABLE = "events";

    private final LocalDbConfiguration mConfiguration;
    private final Context mContext;
    private SQLiteDatabase mDb;

    public LocalDb(LocalDbConfiguration configuration, Context context) {
        // A null configuration falls back to the defaults.
        mConfiguration = configuration != null ? configuration : new LocalDbConfiguration();
        mContext = context;
    }

    /**
     * Opens (and on first use creates) the database.
     */
    public synchronized void create() throws IOException {
        try {
            // Schema version 1 with an empty onUpgrade; the table is made only when the database
            // file is first created.
            SQLiteOpenHelper helper = new SQLiteOpenHelper(mContext, mConfiguration.getDbName(), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            // Opening may create the file. If it fails, mDb is not assigned, so a db never opened
            // keeps failing in checkOpen.
            mDb = helper.getWritableDatabase();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized void insert(String json) throws IOException {
        checkOpen();
        ContentValues values = new ContentValues();
        values.put("json", json);
        // SQLiteDatabase.insert reports failure as -1 rather than by throwing.
        if (mDb.insert(TABLE, null, values) == -1) {
            throw new IOException("insert failed");
        }
        // Trimming happens after the insert. Example: with maxLines 10000 and 10001 rows, extra is
        // 1, and the single lowest _id, the oldest event, is removed.
        int extra = count() - mConfiguration.getMaxLines();
        if (extra > 0) {
            // AUTOINCREMENT ids only grow, so ordering by _id picks the oldest rows.
            mDb.execSQL("DELETE FROM " + TABLE + " WHERE _id IN (SELECT _id FROM " + TABLE + " ORDER BY _id LIMIT " + extra + ")");
        }
    }

    /**
     * The oldest events, at most max of them.
     */
    public synchronized List<Event> query(int max) throws IOException {
        checkOpen();
        List<Event> events = new ArrayList<Event>();
        // Sorted by _id ascending with LIMIT max, so the oldest events come first; max 0 gives an
        // empty list.
        Cursor cursor = mDb.query(TABLE, new String[]{"_id", "json"}, null, null, null, null, "_id", String.valueOf(max));
        try {
            while (cursor.moveToNext()) {
                events.add(new Event(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * Removes the events up to and including lastId (they were sent).
     */
    public synchronized void delete(long lastId) throws IOException {
        checkOpen();
        // Rows inserted after the batch was queried have larger ids and stay for the next upload.
        mDb.delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastId)});
    }

    public synchronized int count() throws IOException {
        checkOpen();
        Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT(*) returns one row; the fallback 0 covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private void checkOpen() throws IOException {
        if (mDb == null) {
            throw new IOException("local db not created");
        }
    }
}
