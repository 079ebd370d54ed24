/*
 * Holds the fixed external-storage folder that the image utilities read and write, plus helpers
 * that copy streams and register a file in the media gallery.
 */
package com.cyvirix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StorageUtils {
	/**
	 * Computed once at class load; getStoragePath ignores its context and returns this value,
	 * which ends in a slash so file names can be appended.
	 */
	public static String storagePath = Environment.getExternalStorageDirectory() + "/Android/data/com.cyvirix.autoblurcamera/";
	
	public static String getResourcesPath(Context context) {
		return storagePath + "/Resources/";
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or less, then closes both streams; any error,
	 * including one on close, is swallowed, so callers get no sign of a partial copy.
	 */
	public static void copyStream(FileInputStream is, FileOutputStream os){
		try{
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for(;;){
				int count = is.read(bytes, 0, buffer_size);
				if(count <= 0)
					break;
				os.write(bytes, 0, count);
			}
			is.close();
			os.close();
		} catch(Throwable th){

		}
	}
	public static void addImageToGallery(String filePath, Context context) {
		ContentValues values = new ContentValues();       
		// Inserts a MediaStore row that points at the existing file path, with the current time as
		// the date taken; the file itself is not copied.
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/jpg");
		values.put(MediaStore.MediaColumns.DATA,filePath);  
		context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	public static String getStoragePath(Context context) {
		return storagePath;
	}
}
