/*
 * Keeps one row per image path in table tbl_image of the SQLite database "autostamper". Each row
 * has the flags pending, done and fired, plus per-image date, sign and gps options.
 * JobSchedulerService inserts rows; StampService reads them with countPending and getNextPending
 * and changes flags with markFired and markPendingDone. Every method opens its own connection and
 * closes it before returning, so no handle stays open between calls.
 */
package com.obnerio.autostamperfull.androidseven.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImageDatabase extends SQLiteOpenHelper {
	
	public ImageDatabase(Context context) {
		super(context, "autostamper", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// img_path is the primary key, so each path appears at most once. The column order matters
		// because getNextPending reads columns by index.
		String sql = "CREATE TABLE tbl_image(img_path TEXT PRIMARY KEY NOT NULL,pending INTEGER NOT NULL,done INTEGER NOT NULL," +
		"fired INTEGER NOT NULL,"
				+ "date INTEGER NOT NULL,sign INTEGER NOT NULL,gps INTEGER NOT NULL)";
		
		db.execSQL(sql);
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// An upgrade drops the table and recreates it empty, losing every queued row.
		db.execSQL("DROP TABLE IF EXISTS tbl_image");
		
		onCreate(db);
	}
	/**
	 * Sets fired on the row with this path and returns the number of rows changed, which is 0 when
	 * the path is not stored.
	 */
	public int markFired(String filePath,int markVal){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("fired", markVal);
		

		String where = "img_path = ?";
		String[] args = { String.valueOf(filePath) };

		int count = db.update("tbl_image", values, where, args);
		db.close();
		return count;

	}

	/**
	 * Writes pending and done in a single update, so both flags change together.
	 */
	public int markPendingDone(String filePath,int markPending,int markDone){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("pending", markPending);
		values.put("done", markDone);

		String where = "img_path = ?";
		String[] args = { String.valueOf(filePath) };

		int count = db.update("tbl_image", values, where, args);
		db.close();
		return count;

	}
	/**
	 * Inserting a path already stored conflicts with the primary key. The existing row is kept,
	 * not replaced, and the failure is ignored.
	 */
	public void insertImage(String fullLocalPath,int isPending, int isDone,int isFired, int withDate, int withSign, int withGps){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		
		values.put("img_path", fullLocalPath);
		values.put("pending", isPending);
		values.put("done", isDone);
		values.put("fired", isFired);
		values.put("date", withDate);
		values.put("sign", withSign);
		values.put("gps", withGps);
		try{
		db.insert("tbl_image", null, values);
		}catch(Exception ne){
			
		}

		db.close();
		

	}
	
	/**
	 * True only when a row for the path has done=1; an unknown path gives false.
	 */
	public boolean isDone(String filePath){	
		
		String selectQuery = "SELECT * FROM tbl_image WHERE img_path = ? AND done = 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{ String.valueOf(filePath) });
		int count = cursor.getCount();
		cursor.close();
		db.close();
		
		return count > 0;
		
	}
	/**
	 * Deletes every row but keeps the table.
	 */
	public void clearAll(){
		
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL("delete from tbl_image");
		db.close();
		
	}
	/**
	 * Counts rows ready to broadcast: pending=1, done=0, fired=0.
	 */
	public int countPending(){
		
		String selectQuery = "SELECT * FROM tbl_image WHERE pending = 1 AND done = 0 AND fired = 0";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		
		return count;
	}
	/**
	 * Uses the same filter as countPending and returns the first matching row. There is no ORDER
	 * BY, so which row comes first is up to SQLite. Returns null when none match.
	 */
	public PendingImage getNextPending(){
		
		String selectQuery = "SELECT * FROM tbl_image WHERE pending = 1 AND done = 0 AND fired = 0";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		PendingImage pendingImage = null;
		if(cursor.getCount() != 0){
			
			cursor.moveToFirst();
			
		  // Indexes 0 to 6 follow the CREATE TABLE order: path, pending, done, fired, date, sign,
		  // gps.
		  pendingImage = new PendingImage(cursor.getString(0), cursor.getInt(1),cursor.getInt(2),cursor.getInt(3), cursor.getInt(4),cursor.getInt(5),cursor.getInt(6));
		  
		}
		cursor.close();
		db.close();
		
		return pendingImage;
		
	}
	/**
	 * Ignores fired, so rows already broadcast but not yet done still count.
	 */
	public int countPendingUnfinished(){
		
		String selectQuery = "SELECT * FROM tbl_image WHERE pending = 1 AND done = 0";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		
		return count;
	}

}
