/*
 * Opens the app's SQLite database at version 4 and hands creation and upgrades to CallsTable and
 * RoomsTable. Each of these runs inside one transaction, so a failure in either table rolls back
 * both. Code in this document shares one lazily created instance through getInstance.
 */
package com.dallezo.androidvideocalling.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "androidvideocalling.sqlite";
    private static final int DATABASE_VERSION = 4;

    private static DbHelper database;

    private static final Logger LOG = LoggerFactory.getLogger(DbHelper.class);

    /**
     * Synchronized so that concurrent first calls create a single instance. The first context
     * passed is kept, and later ones are ignored.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if ( database == null ) {
            database = new DbHelper(context);
        }
        return database;
    }

    /**
     * Public, so a caller can still create a separate helper outside the shared instance.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.trace("onCreate");
        db.beginTransaction();
        try {
            CallsTable.onCreate(db);
            RoomsTable.onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.debug("onUpgrade from " + oldVersion + " to " + newVersion);
        db.beginTransaction();
        try {
            // Both tables receive the same version range, and each decides per version what to
            // change.
            CallsTable.onUpgrade(db, oldVersion, newVersion);
            RoomsTable.onUpgrade(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
