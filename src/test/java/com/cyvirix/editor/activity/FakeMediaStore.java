/*
 * Stands in for the media provider during tests. It holds one in-memory SQLite table that every
 * media URI reads and writes, whatever media type the URI names. Tests register it, write a photo
 * with photo, and insert a row with add. The row id that add returns builds the content URI that
 * the app then queries and opens.
 */
package com.cyvirix.editor.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The device's media store, which the host plays under Robolectric: one table of files in SQLite,
 * answering queries, deletes and file opens for every media URI.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * The in-memory database is created in onCreate, so the provider must be set up before add or
     * count is called.
     */
    SQLiteDatabase db;

    public static FakeMediaStore register() {
        // The provider is bound to the media authority, so content resolver calls on media URIs
        // reach this class.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A real JPEG of w × h: the left half red, the right half blue. */
    public static File photo(File file, int w, int h) throws Exception {
        // Parent folders are created first, so any path under external storage can be written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to the left half, x from 0 to w / 2. The blue fill stays on
        // the right.
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    public long add(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        // date_added is in seconds and datetaken in milliseconds, so a dateTaken of 1000 stores
        // date_added 1.
        values.put("date_added", dateTaken / 1000);
        values.put("datetaken", dateTaken);
        // The rowid SQLite returns becomes the id that tests append to a media URI.
        return db.insert("files", null, values);
    }

    public int count() {
        Cursor cursor = db.query("files", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a memory-only database, so each registered provider starts with an
        // empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text, _display_name text,"
                + " _size integer, date_added integer, datetaken integer, mime_type text)");
        return true;
    }

    /**
     * A numeric last segment narrows the query to that row. Any caller selection is ANDed on in
     * parentheses, so ".../7" with "a=1" becomes "_id = 7 and (a=1)". Collection URIs pass the
     * selection through unchanged.
     */
    String byId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) return selection;
        return "_id = " + last + (selection == null ? "" : " and (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, byId(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", byId(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, byId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, since only photos are stored.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The row's _data path is looked up through the same id rule as query.
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        // The requested mode is ignored, and the file always opens read-only.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
