/*
 * Asks the system media scanner to index one file: the constructor connects, the connected
 * callback requests a scan of the stored path, and the completion callback disconnects.
 */
package com.obnerio.autostamperfull.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection scanner;	
	private String path;
	private String mimeType;
	
	public MediaScanner(Context mContext, File file, String mString) 
	{
		this.path = file.getAbsolutePath();
		this.scanner = new MediaScannerConnection(mContext, this);
		try {
			// A failed connect is ignored and leaves the file unscanned.
			this.scanner.connect();
		} catch (Exception e) {

		}
	}

	@Override
	public void onMediaScannerConnected() {
		scanner.scanFile(this.path, this.mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();
	}

}
