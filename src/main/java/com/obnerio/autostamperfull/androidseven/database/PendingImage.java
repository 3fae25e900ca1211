package com.obnerio.autostamperfull.androidseven.database;

/**
 * One tbl_image row, in its column order: path, pending, done, fired, date, sign, gps.
 */
public class PendingImage {
	String path;
	int pending;
	int done;
	int fired;
	int date;
	int sign;
	int gps;

	public PendingImage(String path, int pending, int done, int fired, int date, int sign, int gps) {
		this.path = path;
		this.pending = pending;
		this.done = done;
		this.fired = fired;
		this.date = date;
		this.sign = sign;
		this.gps = gps;
	}

	public String getPath() {
		return path;
	}

	public int getDate() {
		return date;
	}

	public int getSign() {
		return sign;
	}

	public int getGps() {
		return gps;
	}
}
