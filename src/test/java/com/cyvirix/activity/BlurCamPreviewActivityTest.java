/*
 * Robolectric tests of the preview screen. Each test writes a 600x800 JPEG to external storage and
 * starts the activity with that path under the "imageAddress" extra. It then checks what the
 * screen shows, or what it does after a tap on share or delete, or after back. A local content
 * provider is registered under the media store authority, so gallery inserts land in a static list
 * the tests can read. Taps go through dispatchTouchEvent as down/up pairs rather than
 * performClick, so they reach touch listeners as well as click handling.
 */
package com.cyvirix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvirix.autoblurcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The screen a capture opens on: it shows the picture, shares it, deletes it or goes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamPreviewActivityTest {

	/** The gallery: keeps the rows added to it (the host's media store takes no "image/jpg"). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so a test can read what the activity inserted; each insert appends the values as
		 * given, and setUp clears the list before every test so earlier rows never leak in.
		 */
		public static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Returns the row count as the id, so the first insert yields the given URI with 1
			// appended; galleryPath reads that first row at index 0.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Queries return no cursor; the tests only check what was inserted.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	File picture;
	BlurCamPreviewActivity screen;

	@Before
	public void setUp() throws Exception {
		Gallery.rows.clear();
		// Binds Gallery to the media store authority, so the activity's inserts reach this list
		// and not the host store.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		picture = new File(Environment.getExternalStorageDirectory(), "BlurCamera-EasyFocus_20260101_120000.jpg");
		// A portrait picture in one flat colour, so both the 3:4 ratio and a red channel of 200
		// can still be checked after scaling and JPEG loss.
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 60, 40));
		FileOutputStream out = new FileOutputStream(picture);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurCamPreviewActivity.class)
				.putExtra("imageAddress", picture.getPath());
		// setup() runs the lifecycle through resume and makes the window visible, so the picture
		// is already loaded and laid out when a test begins.
		screen = Robolectric.buildActivity(BlurCamPreviewActivity.class, intent).setup().get();
	}

	static void tapUp(View v) {
		// Both events share one down time, and the up comes 10 ms after the down, so the pair is
		// read as a short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static String galleryPath() {
		// Reads the DATA column, the file path, of the first inserted row; with no insert, get(0)
		// throws and the test fails.
		return Gallery.rows.get(0).getAsString(MediaStore.MediaColumns.DATA);
	}

	@Test
	public void showsThePictureFittedToTheWidth() {
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.clickedImage)).getDrawable()).getBitmap();
		assertEquals(screen.screenWidth, shown.getWidth());
		// The height follows the 600:800 ratio, so a 1080 px width must give 1440, with 1 px of
		// slack for rounding.
		assertEquals(screen.screenWidth * 800 / 600, shown.getHeight(), 1);
		// A delta of 6 allows for JPEG error around the stored red value of 200.
		assertEquals(200, Color.red(shown.getPixel(10, 10)), 6);
	}

	@Test
	public void shareAddsToTheGalleryAndOffersTheJpeg() {
		tapUp(screen.findViewById(R.id.shareClickedImageContainer));
		assertEquals(picture.getPath(), galleryPath());
		// Share starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is the file URI of the picture itself, not the id the gallery returned.
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesThePictureAndCloses() {
		tapUp(screen.findViewById(R.id.deleteClickedImageContainer));
		assertFalse(picture.exists());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backAddsThePictureToTheGalleryAndCloses() {
		// Back must both register the picture with the gallery and finish the screen.
		screen.onBackPressed();
		assertEquals(picture.getPath(), galleryPath());
		assertTrue(screen.isFinishing());
	}
}
