/*
 * Runs the blur camera screen. It turns four seek bars into blur parameters on the shared camera
 * view and switches the buttons between live-camera mode and loaded-image mode. While the preview
 * is touched, it shows a fading overlay of focus lines. A picked image arrives through
 * onActivityResult, goes to the camera view, and sets where later saves go. refreshControls copies
 * the seek values into the view and syncs the buttons, so it is called after the bars or the
 * loaded image change. Lifecycle methods open and release the camera and drive a rate prompt kept
 * in preferences.
 */
package com.cyvirix.autoblurcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlurCamMainActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created activity, giving other classes a static route
	 * to it.
	 */
	public static BlurCamMainActivity instance;
	
	BlurCamCameraView cameraView;

	BlurCamOverlayView overlayView;

	AlphaAnimation overlayFadeAnimation;
	
	SeekBar radiusSeek;
	SeekBar focusSeek;
	SeekBar strengthSeek;
	SeekBar contrastSeek;
	
	final String logTag = "TiltShiftCam";

	/**
	 * Default output folder under the external storage root; saveDirectory falls back to it
	 * whenever a new image is loaded.
	 */
	File baseDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BlurCamera-EasyFocus");
	
	/**
	 * Where saves go. onActivityResult resets it to baseDirectory and then switches it to the
	 * source image's folder when that folder is writable.
	 */
	File saveDirectory = baseDirectory;
	
	/**
	 * Name of the loaded source file without its extension, or null when no original name is
	 * known.
	 */
	String savedBaseName = null;
	
	/**
	 * When true, a successful pick result goes to setVideoUri instead of being decoded as a
	 * bitmap.
	 */
	boolean pickingFromGallery = false;
	
	// get image file path from a content uri
	public String getPathFromUri(Uri contentUri) {
		// Uses two queries. The first reads column 0 of the given uri and keeps the text after the
		// last colon, so "image:42" becomes "42". The second looks that id up among media store
		// images and returns its DATA column. An empty cursor makes getString throw, and the
		// exception reaches the caller.
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		String documentId = cursor.getString(0);
		documentId = documentId.substring(documentId.lastIndexOf(":") + 1);
		cursor.close();

		cursor = getContentResolver().query(
		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[] { documentId }, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();

		return path;
	}

	void rotatePhoto() {
		// With a loaded image, the source bitmap is copied rotated 90 degrees and handed to
		// setBitmap. In camera mode only cameraRotation is raised by 90, with no wrapping at 360
		// in this method.
		if (cameraView.uploadBitmap != null && cameraView.sourceBitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cameraView.setBitmap(Bitmap.createBitmap(cameraView.sourceBitmap, 0, 0, cameraView.sourceBitmap.getWidth(), cameraView.sourceBitmap.getHeight(), matrix, false));
		} else {
			cameraView.cameraRotation += 90;
		}
	}

	@SuppressLint("NewApi")
	public void handleOverlayTouch(MotionEvent e) {
		// Pressing cancels any running fade, shows the overlay at half alpha and sets debugMode on
		// the camera view. Removing the listener before cancel keeps the cancelled fade from
		// firing its end callback.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (overlayFadeAnimation != null) {
				overlayFadeAnimation.setAnimationListener(null);
				overlayFadeAnimation.cancel();
				overlayFadeAnimation = null;
			}
			overlayView.clearAnimation();
			overlayView.setAlpha(0.5f);
			overlayView.setVisibility(View.VISIBLE);
			cameraView.debugMode = true;
		}
		// On release a fresh fade replaces any old one, with AnimationEndListener attached.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (overlayFadeAnimation != null) {
				overlayFadeAnimation.setAnimationListener(null);
				overlayFadeAnimation.cancel();
				overlayFadeAnimation = null;
			}
			overlayView.clearAnimation();
			// The fade multiplies the view's alpha of 0.5 set on press, so it starts from 0.5 and
			// lasts 500 ms.
			overlayFadeAnimation = new AlphaAnimation(1.0f, 0.0f);
			overlayFadeAnimation.setDuration(500);
			overlayFadeAnimation.setStartOffset(0);
			overlayFadeAnimation.setAnimationListener(new AnimationEndListener(this));
			overlayView.startAnimation(overlayFadeAnimation);
		}
	}

	void log(String message) {
		Log.i(logTag, message);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG, overwriting any existing file, then asks the media
	 * scanner to index it. Returns false if any step throws. The parent folder is found by cutting
	 * "/" plus the file name out of the absolute path, so /x/y/a.jpg gives /x/y. That folder is
	 * created first so the stream can open.
	 */
	boolean saveBitmap(File file, Bitmap bitmap) {
		log(file.toString());
		// create directory
        String filePath = file.getAbsolutePath();
        String fileName = new File(filePath).getName();
        fileName = "/" + fileName;
        filePath = filePath.replace(fileName , "");
        File directory = new File(filePath);
        if (!directory.exists()) {
      	  directory.mkdirs();
        }
        // save
		try {
			OutputStream stream = new FileOutputStream(file, false);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			sendBroadcast(intent);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}		
	}	
	
	void refreshControls() {
		// Progress values are scaled by 0.001. Focus p gives offsetY = -1 + 0.002p, so 450 gives
		// -0.1. Radius p gives blurSize p/4000, so 500 gives 0.125. Strength p gives offsetZ
		// 0.001p, so 100 gives 0.1. Contrast p gives strength 0.002p, so 500 gives 1.0.
		cameraView.offsetY = -1.0f + 2.0f * 0.001f * focusSeek.getProgress();
		cameraView.blurSize = (0.001f * radiusSeek.getProgress()) / 4.0f;
		cameraView.offsetZ = 0.001f * strengthSeek.getProgress();
		cameraView.strength = 2.0f * 0.001f * contrastSeek.getProgress();

		// The overlay reads these values when it draws, so it is invalidated after they change.
		overlayView.invalidate();

		// Loaded-image mode shows close, rotate and save and hides the shutter and camera switch;
		// camera mode does the reverse. The size button appears only when either side of the
		// source exceeds maxTextureSize.
		if (cameraView.uploadBitmap != null) {
			findViewById(R.id.close).setVisibility(View.VISIBLE);
			findViewById(R.id.rotate).setVisibility(View.VISIBLE);
			if (cameraView.sourceBitmap.getWidth() > BlurCamCameraView.maxTextureSize || cameraView.sourceBitmap.getHeight() > BlurCamCameraView.maxTextureSize)
				findViewById(R.id.size).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.size).setVisibility(View.GONE);
			findViewById(R.id.save).setVisibility(View.VISIBLE);
			findViewById(R.id.photo).setVisibility(View.GONE);
			findViewById(R.id.action_switch_camera).setVisibility(View.GONE);
		} else {
			findViewById(R.id.close).setVisibility(View.GONE);
			findViewById(R.id.rotate).setVisibility(View.GONE);
			findViewById(R.id.size).setVisibility(View.GONE);
			findViewById(R.id.photo).setVisibility(View.VISIBLE);
			findViewById(R.id.save).setVisibility(View.GONE);
			findViewById(R.id.action_switch_camera).setVisibility(View.VISIBLE);
		}

		// Only a loaded still image is re-rendered on demand here.
		if (cameraView.uploadBitmap != null)
			cameraView.requestRender();

		((ImageView)findViewById(R.id.size)).setImageResource(cameraView.downscaleEnabled ? R.drawable.ic_action_large : R.drawable.ic_action_actual);
	}

	/**
	 * A start counts only if at least ten minutes (600000 ms) have passed since starttime, which
	 * this method and onPause both stamp with the current time. Otherwise the stamp is refreshed
	 * and nothing else happens. After a counted start, the dialog needs rated and ratenever unset,
	 * at least three counted starts, and more than 12 hours (43200000 ms) since ratetime. With
	 * ratetime 0, the third counted start shows it.
	 */
	@SuppressLint("NewApi")
	void maybeShowRateDialog() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		Log.i("rateme", "starts: " + prefs.getLong("starts", 0));
		Log.i("rateme", "starttime: " + prefs.getLong("starttime", 0));
		Log.i("rateme", "rated: " + prefs.getBoolean("rated", false));
		Log.i("rateme", "ratenever: " + prefs.getBoolean("ratenever", false));
		Log.i("rateme", "ratetime: " + prefs.getLong("ratetime", 0));
		if (System.currentTimeMillis() < prefs.getLong("starttime", 0) + 10 * 60 * 1000) {
			Log.i("rateme", "aborting: already tried less than " + (10 * 60 * 1000) + "ms ago");
			prefs.edit().putLong("starttime", System.currentTimeMillis()).apply();
			return;
		}
		prefs.edit().putLong("starttime", System.currentTimeMillis()).apply();
		prefs.edit().putLong("starts", prefs.getLong("starts", 0) + 1).apply();
		if (prefs.getBoolean("rated", false)) {
			Log.i("rateme", "aborting: already rated");
			return;
		}
		if (prefs.getBoolean("ratenever", false)) {
			Log.i("rateme", "aborting: user never wants to rate");
			return;
		}
		if (prefs.getLong("starts", 0) < 3) return;
		if (System.currentTimeMillis() <= prefs.getLong("ratetime", 0) + 12 * 3600000) return;
		showRateDialog();
	}
	
	@SuppressLint("NewApi")
	void showRateDialog() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// ratetime is stamped before the dialog appears, so the 12-hour wait runs from when it was
		// shown, whichever button is chosen.
		prefs.edit().putLong("ratetime", System.currentTimeMillis()).apply();
		new AlertDialog.Builder(this)
			.setTitle(R.string.dlg_rate_title)
			.setMessage(R.string.dlg_rate_message)
			.setPositiveButton(R.string.dlg_rate_rate, new RateYesClickListener(this))
			.setNegativeButton(R.string.dlg_rate_later, new RateLaterClickListener(this))
			.setNeutralButton(R.string.dlg_rate_never, new RateNeverClickListener(this, prefs))
			.show()
		;
	}
	
	@SuppressLint("NewApi")
	void openStoreRating() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// rated is set before the intent starts, so the prompt stops even if launching fails. When
		// the store app package is installed the intent is pinned to it; otherwise any app
		// handling the web link can open it. Any Throwable ends in a short error toast.
		prefs.edit().putBoolean("rated", true).apply();
		try {
			Log.i("TiltShiftCam", "creating rate intent");
			
			Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			
			for (ApplicationInfo info: getPackageManager().getInstalledApplications(0)) {
				if (info.packageName.equals("com.android.vending")) {
					Log.i("TiltShiftCam", "added appstore package to intent");
					rate.setPackage("com.android.vending");
					break;
				}
			}
			
			Log.i("TiltShiftCam", "starting rate intent");
			startActivity(rate);
			Log.i("TiltShiftCam", "rate intent started");
		} catch(Throwable e) {
			Log.i("TiltShiftCam", "failed to create or start rate intent");
			e.printStackTrace();
			Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		Log.i(logTag, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Request code 7 is the image pick. In gallery mode the uri goes to setVideoUri and the
		// method returns. If that throws, control falls through and the same result is decoded as
		// a bitmap instead.
		if (pickingFromGallery && requestCode == 7 && resultCode == RESULT_OK) {
			try {
				cameraView.setVideoUri(imageReturnedIntent.getData());
				refreshControls();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		if (requestCode == 7 && resultCode == RESULT_OK)
			try {
				Log.i(logTag, "onActivityResult: " + imageReturnedIntent.getDataString());
				InputStream stream = getContentResolver().openInputStream(imageReturnedIntent.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				cameraView.setBitmap(bitmap);
				
				// Save targets are reset before the lookup, so a failed lookup leaves the default
				// folder and no base name.
				saveDirectory = baseDirectory;
				savedBaseName = null;
				
				try {
					
					log(imageReturnedIntent.toString());
					Uri uri = imageReturnedIntent.getData();
					log(uri.toString());
					File imageFile = new File(getPathFromUri(uri));
					log(imageFile.toString());
					File directory = imageFile.getParentFile();
					log(directory.toString());
					// The source folder is adopted only when the file exists and the folder is
					// writable. The extension is cut at the last dot, so "IMG_1.jpg" gives
					// "IMG_1". A leading-dot name such as ".pic" keeps its whole name because the
					// index is 0.
					if (imageFile.exists() && directory.isDirectory() && directory.canWrite()) {
						saveDirectory = directory;

						String fileName = imageFile.getName();
						int index = fileName.lastIndexOf(".");
						savedBaseName = (index > 0) ? fileName.substring(0, index) : fileName;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}				
			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// Runs for every result, including cancelled ones, so the buttons match whatever the
		// camera view now holds.
		refreshControls();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation is recomputed only when a camera is open.
		if (cameraView.camera != null) {
			cameraView.updateCameraRotation();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sets fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.bluractivity_main_blur);
		
		instance = this;
		
		cameraView = (BlurCamCameraView) findViewById(R.id.cameraView);
		
		overlayView = (BlurCamOverlayView) findViewById(R.id.overlayView);
		
		focusSeek = (SeekBar) (findViewById(R.id.seekY));
		radiusSeek = (SeekBar) (findViewById(R.id.seekR));
		strengthSeek = (SeekBar) (findViewById(R.id.seekS));
		contrastSeek = (SeekBar) (findViewById(R.id.seekC));
		
		// Defaults are set before any listener is attached, so these calls trigger no callbacks;
		// refreshControls below applies them once by hand.
		focusSeek.setProgress(450);
		radiusSeek.setProgress(500);
		strengthSeek.setProgress(100);
		contrastSeek.setProgress(500);

		SeekBar seeks[] = {radiusSeek, focusSeek, strengthSeek, contrastSeek};
		for (SeekBar seek: seeks) seek.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		refreshControls();

		for (SeekBar seek: new SeekBar[]{radiusSeek, focusSeek, strengthSeek, contrastSeek}) {
			// Each bar gets its own one-element flag array, shared by its gesture listener and its
			// touch listener as a mutable value both can see. The gesture listener also receives
			// the bar's default progress.
			final boolean[] handled = new boolean[]{false};
			final GestureDetector gestureDetector = new GestureDetector(new SeekGestureListener(this, seek, seek.getProgress(), handled));
			seek.setOnTouchListener(new SeekTouchListener(this, handled, gestureDetector));
		}

		// The shutter sound is preloaded once, and one listener serves both the shutter button and
		// the save button.
		MediaActionSound sound = new MediaActionSound();
		sound.load(MediaActionSound.SHUTTER_CLICK);
		ShutterClickListener shutterClickListener = new ShutterClickListener(this, sound, findViewById(R.id.flashView));
		findViewById(R.id.photo).setOnClickListener(shutterClickListener);
		findViewById(R.id.save).setOnClickListener(shutterClickListener);

		findViewById(R.id.action_switch_camera).setOnClickListener(new SwitchCameraClickListener());

		findViewById(R.id.open).setOnClickListener(new OpenClickListener(this));

		findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));

		findViewById(R.id.rotate).setOnClickListener(new RotateClickListener(this));
		
		cameraView.setOnTouchListener(new CameraTouchListener(this, new ScaleGestureDetector(this, new CameraScaleListener(this)), new GestureDetector(this, new CameraGestureListener(this))));

		findViewById(R.id.size).setOnClickListener(new SizeClickListener(this));		

		// The overlay starts hidden; handleOverlayTouch reveals it.
		overlayView.setVisibility(View.INVISIBLE);
		findViewById(R.id.menuButton).setOnClickListener(new MenuClickListener(this));
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		Log.i(logTag, "onPause");
		// The starttime stamp written here keeps a quick pause and resume inside the ten-minute
		// window, so it does not count as a new start.
		cameraView.releaseCamera();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		prefs.edit().putLong("starttime", System.currentTimeMillis()).apply();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i(logTag, "onResume");
		super.onResume();
		// A loaded image keeps the camera closed on resume.
		if (cameraView.uploadBitmap == null)
			cameraView.openCamera();
		maybeShowRateDialog();
		if (cameraView.camera != null) {
			cameraView.updateCameraRotation();
		}
	}
	
	class SwitchCameraClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// cameraId is only incremented here. The old camera is released before the next one is
			// opened.
			cameraView.cameraId += 1;
			cameraView.releaseCamera();
			cameraView.openCamera();
		}
		
	}
}
