/*
 * Defines the SQLite table of recently used rooms with static helpers to create it, read the five
 * most recent rows, update a row by id and insert a row while pruning old ones. RoomData is the
 * row object: it is built either from a cursor or from a bare URI with id -1, and it is turned
 * into ContentValues for writes. Each helper opens the writable database through DbHelper with the
 * application context, so callers pass no context. These calls do disk I/O, which is why Rooms
 * runs them from background tasks.
 */
package com.dallezo.androidvideocalling.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.dallezo.androidvideocalling.VideoCallingApp;

import java.util.ArrayList;
import java.util.List;

public class RoomsTable implements BaseColumns {

    public static final String TABLE_NAME = "rooms";
    /**
     * IP or full URL of a room.
     */
    public static final String COLUMN_URI = "uri";
    /**
     * PIN for this room.
     */
    public static final String COLUMN_PIN = "pin";
    /**
     * Time when the room was last used.
     */
    public static final String COLUMN_USED = "used";

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME + "(" +
                    _ID + " integer primary key autoincrement, " +
                    COLUMN_URI + " text, " +
                    COLUMN_PIN + " text, " +
                    COLUMN_USED + " int" +
                    ");";

    /**
     * Called for a fresh database and from the upgrade step below.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each version step from oldVersion up to newVersion - 1 is applied in turn, and only step
        // 2 does any work. For example, 1→3 visits i=1 (nothing) and then i=2 (creates the table),
        // while 3→4 does nothing.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 2:
                    // Update from v2 to v3
                    onCreate(db);
                    break;

                default:
                    break;
            }
        }
    }

    public static List<RoomData> loadLastUsedRooms() {
        final List<RoomData> list = new ArrayList<>();

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables( RoomsTable.TABLE_NAME );

        final SQLiteDatabase db = DbHelper.getInstance( VideoCallingApp.getContext() ).getWritableDatabase();
        // The limit rides on the order-by string, giving "ORDER BY used DESC LIMIT 5", so at most
        // five rows come back, newest first.
        final Cursor cur = qb.query(db,
                new String[]{
                        _ID, COLUMN_URI, COLUMN_PIN, COLUMN_USED},
                null,
                null,
                null,
                null,
                COLUMN_USED + " DESC LIMIT 5");
        // A null cursor is treated as an empty result rather than an error.
        if (cur == null) {
            return list;
        }
        try {
            while (cur.moveToNext()) {
                RoomData room = new RoomData(cur);
                list.add(room);
            }
        } finally {
            // The cursor is closed even if a RoomData constructor throws partway through.
            cur.close();
        }

        return list;
    }

    public static int updateRoom(RoomData roomData) {

        final SQLiteDatabase db = DbHelper.getInstance( VideoCallingApp.getContext() ).getWritableDatabase();
        // Overwrites uri, pin and used for the row whose _ID equals roomData.id and returns the
        // number of rows changed, which is 0 when no such row exists.
        return db.update(TABLE_NAME, roomData.toContentValues(), BaseColumns._ID + "=" + roomData.id, null);
    }

    public static long saveRoom(RoomData roomData) {

        final SQLiteDatabase db = DbHelper.getInstance( VideoCallingApp.getContext() ).getWritableDatabase();
        // Because toContentValues carries no _ID, the insert gets a fresh autoincrement id. The
        // returned value is the new row id, or -1 on failure.
        long id = db.insertWithOnConflict( RoomsTable.TABLE_NAME, null, roomData.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE );
        // Now delete all rows not included in 5 last used record to keep DB smaller
        db.execSQL( "DELETE FROM `rooms` WHERE _id NOT IN (\n" +
                "SELECT _id FROM `rooms` ORDER BY used DESC LIMIT 5);");

        return id;
    }


    public static class RoomData {
        public int id;
        public String uri;
        public String pin;
        public long used;

        public RoomData(String uri) {
            // -1 is the not-yet-stored marker that SaveRoomAsyncTask uses to choose between an
            // insert and an update.
            id = -1;
            this.uri = uri;
        }

        public RoomData(Cursor cursor) {
            // getColumnIndexOrThrow throws if a column is absent; the query in loadLastUsedRooms
            // selects all four.
            id = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
            uri = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URI));
            pin = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PIN));
            used = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_USED));
        }

        /**
         * _ID is left out, so the same values serve both an insert (new id) and an update (id
         * given in the where clause).
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_URI, uri);
            cv.put(COLUMN_PIN, pin);
            cv.put(COLUMN_USED, used);

            return cv;
        }
    }
}
