/*
 * Owns the SQLite "calls" table that records call history: its schema, its creation and upgrade,
 * and static helpers that insert, update, query and delete rows. Every helper gets the shared
 * DbHelper through VideoCallingApp.getContext(), so the app's setup must have run first. A call is
 * normally saved once by saveCallInDb with duration 0. Its name or duration is set later through
 * updateCallInfoInDb, using the returned row id. saveMissedCallIfNotAlready skips its insert when
 * the first row with that call id is already marked missed. Times are stored as local-time text in
 * TIMEZONE_DATE_TIME_FORMAT.
 */
package com.dallezo.androidvideocalling.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.dallezo.androidvideocalling.VideoCallingApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallsTable implements BaseColumns {

    public static final String TABLE_NAME = "calls";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_DIRECTION = "direction";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_MISSED = "missed";
    public static final String COLUMN_CALLID = "callid";

    /**
     * Values stored in COLUMN_DIRECTION.
     */
    public static final int DIRECTION_OUTGOING = 0;
    public static final int DIRECTION_INCOMING = 1;

    /**
     * Values stored in COLUMN_MISSED; the flag is kept as an integer column.
     */
    public static final int CALL_MISSED = 1;
    public static final int CALL_NOT_MISSED = 0;

    /**
     * Formatted with Locale.US in the default time zone, so digits stay ASCII. The fixed-width
     * text sorts in the same order as the times it records.
     */
    public static final String TIMEZONE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Logger LOG = LoggerFactory.getLogger(CallsTable.class);

    /**
     * Only _id is unique, and no helper here sets _id, so the CONFLICT_REPLACE inserts below
     * always add a new row.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " text, "
            + COLUMN_URL + " text, "
            + COLUMN_DIRECTION + " integer, "
            + COLUMN_TIME + " text, "
            + COLUMN_DURATION + " integer, "
            + COLUMN_MISSED + " integer,"
            + COLUMN_CALLID + " text" +
            ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Applies one step per version. Only the step from 3 adds callid and keeps the rows. Any
     * other step drops the table and recreates it in its current form, which loses all call
     * history and ends the upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version;
        // Example: from 3 to 4 the loop runs once with version 3 and adds callid, keeping the
        // rows. From 2 to 4 the first pass hits default, recreates the table already containing
        // callid, and returns.
        for(version = oldVersion; version < newVersion; version++) {
            switch(version) {
                case 3:
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_CALLID + " TEXT;");
                    break;
                default:
                    LOG.debug("Upgrading database from version " + version + " to "
                            + newVersion + ", which will destroy all old data");
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                    onCreate(db);
                    return;
            }
        }
    }

    public static long saveCallInDb(String name, String url, boolean incoming,
                                    boolean missed, String callId) {
        LOG.debug("saveCallInDb() name=" + name + ", url=" + url
                + ", isIncoming=" + incoming + ", isMissed=" + missed
                + ", callId=" + callId);
        DbHelper database = DbHelper.getInstance(VideoCallingApp.getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null name is left out, so the column stays NULL.
        if (name != null) {
            values.put(CallsTable.COLUMN_NAME, name);
        }
        values.put(CallsTable.COLUMN_URL, url);
        values.put(CallsTable.COLUMN_DIRECTION, incoming ? CallsTable.DIRECTION_INCOMING : CallsTable.DIRECTION_OUTGOING);
        // A new formatter is built on each call rather than sharing one SimpleDateFormat, which is
        // not thread-safe.
        values.put(CallsTable.COLUMN_TIME, new SimpleDateFormat(CallsTable.TIMEZONE_DATE_TIME_FORMAT, Locale.US).format(new Date()));
        values.put(CallsTable.COLUMN_DURATION, 0);
        values.put(CallsTable.COLUMN_MISSED, missed ? CallsTable.CALL_MISSED : CallsTable.CALL_NOT_MISSED);
        values.put(CallsTable.COLUMN_CALLID, callId);
        // Returns the new row id for later updateCallInfoInDb calls, or -1 if the insert fails.
        return db.insertWithOnConflict(CallsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the number of rows changed. id is a long, so concatenating it into the WHERE clause
     * yields only digits.
     */
    public static int updateCallInfoInDb(long id, String name, int duration) {
        LOG.debug("updateCallInfoInDb(), name=" + name + ", duration=" + duration);
        DbHelper database = DbHelper.getInstance(VideoCallingApp.getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put(CallsTable.COLUMN_NAME, name);
        }
        // A duration of -1 means keep the current one, so a call with a name and -1 changes only
        // the name.
        if (duration != -1) {
            values.put(CallsTable.COLUMN_DURATION, duration);
        }
        // With nothing to set, returns 0 without touching the database, since SQLiteDatabase
        // rejects an update with empty values.
        if (values.size() == 0) {
            return 0;
        }
        return db.updateWithOnConflict(CallsTable.TABLE_NAME, values, CallsTable._ID + "=" + id, null, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static boolean saveMissedCallIfNotAlready(String name, String url, String callId) {
        LOG.debug("saveMissedCallIfNotAlready(), callId=" + callId);
        DbHelper database = DbHelper.getInstance(VideoCallingApp.getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT, Locale.US);

        // The check and the insert run in one transaction, so they commit together or not at all.
        db.beginTransaction();

        try {

            Cursor mCursor = db.query(TABLE_NAME,
                    new String[] {COLUMN_CALLID, COLUMN_MISSED}, COLUMN_CALLID + "=?",
                    new String[] {callId}, null, null, null);
            // Only the first row with this call id is checked. If it is already missed, nothing is
            // written and false is returned. If it is not missed, or no row exists, a new missed
            // incoming row is added.
            if (mCursor.moveToFirst() && mCursor.getInt(1) == CALL_MISSED) {
                mCursor.close();
                db.setTransactionSuccessful();
                // This early return still passes through finally, which ends the transaction.
                return false;
            }

            mCursor.close();

            ContentValues values = new ContentValues();
            if (name != null) {
                values.put(CallsTable.COLUMN_NAME, name);
            }
            values.put(CallsTable.COLUMN_URL, url);
            values.put(CallsTable.COLUMN_DIRECTION, CallsTable.DIRECTION_INCOMING);
            values.put(CallsTable.COLUMN_TIME, sdf.format(new Date()));
            values.put(CallsTable.COLUMN_DURATION, 0);
            values.put(CallsTable.COLUMN_MISSED, CallsTable.CALL_MISSED);
            values.put(CallsTable.COLUMN_CALLID, callId);
            db.insertWithOnConflict(CallsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Any failure returns false. Because setTransactionSuccessful was not reached,
            // endTransaction rolls back the insert.
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * The caller owns the returned cursor and must close it. A null projection returns all
     * columns, and a null selection returns all rows.
     */
    public static Cursor loadCursor(String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder) {
        DbHelper database = DbHelper.getInstance(VideoCallingApp.getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CallsTable.TABLE_NAME);
        Cursor cursor = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null, //Group by
                null, //Having
                sortOrder);
        return cursor;
    }

    public static void deleteSelectedCalls(Selection selection, int count) {
        // count is passed to Selection to decide whether anything, or everything, is selected.
        // Nothing is deleted when nothing is selected.
        long longCount = count;
        if (!selection.isSomethingSelected(longCount))
            return;
        // Strips every '[', '.' and ']' from the selection's string form, so a list printed as
        // "[3, 5, 8]" becomes "3, 5, 8" for the IN clause.
        String ids = selection.getSelection().toString().replaceAll("[\\[.\\]]", "");
        DbHelper database = DbHelper.getInstance(VideoCallingApp.getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        // When everything is selected, all rows are deleted without using the ids.
        if (selection.isAllSelected(longCount)) {
            db.execSQL("delete from " + CallsTable.TABLE_NAME);
        } else {
            // In COUNT_SELECTED mode the ids are the rows to delete; in any other mode they are
            // the rows to keep.
            if (selection.getMode() == Selection.Mode.COUNT_SELECTED) {
                db.execSQL("delete from " + CallsTable.TABLE_NAME + " where _id in (" + ids + ")");
            } else {
                db.execSQL("delete from " + CallsTable.TABLE_NAME + " where _id not in (" + ids + ")");
            }
        }
    }
}
