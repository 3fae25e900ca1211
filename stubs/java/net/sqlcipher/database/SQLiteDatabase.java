// Stand-in for SQLCipher (net.sqlcipher.database), whose native code runs only on Android: a
// database handing on to android.database.sqlite, without encryption.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The platform's SQLite needs no library loaded.
     */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
