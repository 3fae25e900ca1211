/*
 * Creates and versions the SQLCipher database file FeedReader.db, which holds a single userpoints
 * table, and hands out one shared helper through getInstance. The base helper calls onCreate when
 * the file has no schema yet, and onUpgrade when DATABASE_VERSION is higher than the stored
 * version. onUpgrade drops the table and rebuilds it, so every stored row is lost.
 */
package com.obnerio.autostamperfulln;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * To work with SQLite
 */
public class FeedReaderDbHelper extends SQLiteOpenHelper
{
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "FeedReader.db";

    /**
     * Created on the first getInstance call and kept from then on; the constructor is public, so
     * building a helper directly skips this shared one.
     */
    private static FeedReaderDbHelper instance = null;
    public FeedReaderDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized FeedReaderDbHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FeedReaderDbHelper(context);
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL(SQL_DELETE_TABLE);
        onCreate(db);
    }

    private static final String SQL_CREATE_TABLE = "CREATE TABLE userpoints (" +
                                                    "_id INTEGER PRIMARY KEY," +
                                                    "name INTEGER," +
                                                    "points INTEGER " +
                                                    ")";

    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS userpoints";
}
