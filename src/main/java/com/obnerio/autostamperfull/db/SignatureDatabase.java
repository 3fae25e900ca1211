/*
 * Stores signature strings in one SQLite table with selected and deletable flags. Saving or
 * selecting clears the selected flag on all rows and then sets it on the target row, and the list
 * method returns every row as an item. Save, list and select each open a database handle and close
 * it before returning.
 */
package com.obnerio.autostamperfull.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnerio.autostamperfull.model.ItemState;

import java.util.ArrayList;

public class SignatureDatabase extends SQLiteOpenHelper {

    public SignatureDatabase(Context context) {
        super(context, "autostampersign", null, 1);
    }

    /**
     * A signature already stored breaks the primary key, so its existing row is selected instead.
     */
    public void saveSignature(String signature) {

        SQLiteDatabase db = getWritableDatabase();
        
        ContentValues values1 = new ContentValues();
        values1.put("selected", 0);

        try {
            // Clears the current selection first so the saved signature ends up as the only
            // selected row; errors here are ignored.
            db.update("tbl_signature", values1, "selected = ?", new String[] { String.valueOf(1)});
        } catch (Exception e) {

        }

        ContentValues values = new ContentValues();
        values.put("signature", signature);
        values.put("selected", 1);
        values.put("deletable", 1);
        
        try {
            if (db.insert("tbl_signature", null, values) == -1) {
                // On the conflict path only the selected flag is rewritten, so the stored
                // deletable value is kept.
                values.remove("deletable");
                db.update("tbl_signature", values, "signature = ?", new String[] { signature });
            }
        } catch (Exception e) {

        }


        db.close();
    }

    /**
     * Reads each row by column position, 0 signature, 1 selected, 2 deletable, matching the column
     * order in onCreate; an empty table gives an empty list.
     */
    public ArrayList<ItemState> getSignatures(String signature) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_signature", null);
        String txt = "";
        ArrayList<ItemState> colours;
        colours = new ArrayList<ItemState>();
        
        if (cursor.moveToFirst()) {
            do {
                txt = cursor.getString(0);
                colours.add(new ItemState(txt, cursor.getInt(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        return colours;
    }

    /**
     * Returns the row count of the last update that succeeded: normally 1 when the signature
     * exists, or 0 when it does not, in which case no row is left selected.
     */
    public int selectSignature(String signature) {

        SQLiteDatabase db = getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("selected", 0);
        int i = -1;

        try {
            i = db.update("tbl_signature", values, "selected = ?", new String[] { String.valueOf(1)});
        } catch (Exception e) {

        }

        ContentValues values1 = new ContentValues();
        values1.put("selected", 1);

        try {
            i = db.update("tbl_signature", values1 , "signature = ?", new String[] { String.valueOf(signature)});
        } catch (Exception e) {

        }


        db.close();
        return i;
    }

    public int deleteSignature(String signature) {
    	// Returns the number of rows removed, 0 or 1 since signature is the primary key.
    	int i = getReadableDatabase().delete("tbl_signature", "signature = ?", new String[]{String.valueOf(signature)});
    	return i;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
            "CREATE TABLE tbl_signature(" +
            "signature TEXT PRIMARY KEY NOT NULL, " +
            "selected INTEGER NOT NULL," +
            "deletable INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS tbl_signature");
        onCreate(db);
    }
}
