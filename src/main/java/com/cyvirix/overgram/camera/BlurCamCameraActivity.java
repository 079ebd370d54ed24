package com.cyvirix.overgram.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.activity.AdBannerHelper;
import com.cyvirix.activity.BlurCamPreviewActivity;
import com.cyvirix.activity.DemoOverlayView;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.config.AppConfig;
import com.cyvirix.editor.activity.BlurAlertDialog;
import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.DoubleRange;
import com.cyvirix.filters.model.FloatRange;
import com.cyvirix.filters.model.IntRange;
import com.cyvirix.filters.model.ToneFilter;
import com.cyvirix.ui.LoadingDialog;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.artistic.ImageFilterBasicArtistic;
import com.ralveno.filters.edit.ImageFilterBlurTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * The activity is its own camera, click, dialog and fragment listener, so the camera, the dialogs
 * and the tool fragments call straight into its methods and change its fields.
 */
@SuppressLint("NewApi")
public class BlurCamCameraActivity extends Activity implements Camera.AutoFocusCallback, Camera.PreviewCallback,
		View.OnClickListener, BlurAlertDialog.DialogListener, Level1Fragment.Level1ClickListener,
		ShapeCategoryFragment.GridItemClickListener, CameraSeekbarFragment.OnSeekBarChangedListenerCamera {

	static {
		// EditFilters is loaded only when OpenCV's own initialisation succeeds; a failure is
		// printed and swallowed here, and onResume probes with new Mat() and tries the same
		// loading again.
		if (OpenCVLoader.initDebug()) {
			try {
				System.loadLibrary("EditFilters");
				Log.i("", "Successfully Loaded Libraries");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tags compared with View.getTag() in onClick; of these four, only captureTag and switchCamTag
	 * are set on views in this class.
	 */
	String exposureTag = "exposure";
	String switchCamTag = "switchCam";
	String effectModeTag = "effectMode";
	String captureTag = "capture";
	/**
	 * Replaced in onCreate by the SelectedColor resource.
	 */
	int selectedColor = Color.parseColor("#ff1ea0b4");
	public int jpegFormat = ImageFormat.JPEG;
	public int yuvFormat = ImageFormat.NV21;
	/**
	 * Defaults until restoreCameraSettings or applyPreviewSize replace them. previewWidth and
	 * previewHeight go to the camera through setPreviewSize and also size previewMat,
	 * blurFilter.reset and the overlay matrices, so both uses rely on the same pair.
	 */
	public int previewWidth = 640;
	public int previewHeight = 480;
	public int pictureWidth = 800;
	public int pictureHeight = 600;
	/**
	 * Size in pixels of the overlay views on screen. applyPreviewSize sets the width to the screen
	 * width and scales the height by the preview's width-to-height ratio, so the defaults 720 and
	 * 640x480 give 720 x 960.
	 */
	public int surfaceWidth = 720;
	public int surfaceHeight = 960;
	/**
	 * Created in onResume to hold the 1x1 CameraPreview, blurOverlay and blurShapeView inside
	 * surfaceContainer; emptied and set to null whenever the camera is released.
	 */
	public FrameLayout overlayContainer = null;
	public FrameLayout surfaceContainer = null;
	/**
	 * Preferences file for the per-facing sizes, CameraSpeedValue, maxPreviewDimension, the demo
	 * flag, PREVIEW_ON, POWER_BUTTON_ON, HD_IMAGE_PURCHASED and Camera_Facing; prefsEditor is the
	 * single editor used for these writes.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String prefsFileName = "ArtisticCameraPrefFile";
	boolean isReady = true;
	/**
	 * Created lazily for radial, zoom and linear blurs; cleaned up and set to null when the blur
	 * goes back to Gaussian, is reset, or the camera is released.
	 */
	ImageFilterBlurTypes blurFilter;
	/**
	 * Third-size Gaussian result reused from frame to frame; the plain and filter paths detach it
	 * from blurOverlay and recycle it because they do not use it.
	 */
	Bitmap blurBitmap = null;
	/**
	 * One exposure store per facing. openCamera points exposureController at the one for the
	 * opened camera, applyExposure saves the applied compensation in it, and updateExposureBar
	 * reads it back after a restart.
	 */
	AltOrientation backExposureController;
	DefaultOrientation frontExposureController;
	Orientation exposureController;
	ImageView effectModeButton;
	ImageView switchCamButton;
	ImageView captureButton;
	ImageView settingsButton;
	RelativeLayout.LayoutParams captureLayoutParams;
	/**
	 * Range 0..100 (setMax in onCreate), with 50 as the neutral position used by applyExposure and
	 * updateExposureBar.
	 */
	VerticalSeekBar exposureSeekBar;
	TextView effectNameLabel;
	DisplayMetrics displayMetrics;
	RelativeLayout.LayoutParams level1Params;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Holds one NV21 frame: 1.5 x previewHeight rows of previewWidth bytes, e.g. 720 x 640 =
	 * 460,800 bytes for a 640x480 preview. onResume reallocates it once the sizes are known, and
	 * PreviewFrameRunnable copies each processed frame into it.
	 */
	Mat previewMat;
	/**
	 * Converted frame reused by the plain and Gaussian paths; released when the filter path takes
	 * over and whenever the camera is released.
	 */
	Mat processedFrame;
	public CameraPreview previewSurface;
	BlurImageView blurOverlay;
	BlurPathView blurShapeView;
	LinearLayout seekBarContainer;
	RelativeLayout mainContainer;
	public LinearLayout level1Container;
	LinearLayout shapeContainer;
	RelativeLayout topImagesContainer;
	BlurAlertDialog dialog;
	/**
	 * Ascending factors; index i stands for a preview limit of 300 + 100 * i in applyPreviewSize,
	 * so the ten entries cover limits 300 to 1200 before the 1.5 scaling.
	 */
	double[] frameTimeFactors = { 0.6200000047683716, 1.0, 1.6100000143051147, 2.3299999237060547, 3.2300000190734863,
			4.150000095367432, 5.449999809265137, 6.699999809265137, 8.350000381469727, 10.0 };
	/**
	 * Millisecond budget that frameTime * frameTimeFactors[i] is compared against when the preview
	 * limit is chosen.
	 */
	double targetFrameTime = 47.0;
	LoadingDialog progressDialog;
	/**
	 * "back" or "front" once a camera is open, null before that; it is the suffix of the size
	 * preference keys, e.g. previewWidthback.
	 */
	String cameraFacing = null;
	/**
	 * openBackCamera or openFrontCamera leaves this at the id of the opened camera;
	 * OrientationListener and SaveImageTask pass it to Camera.getCameraInfo.
	 */
	public int cameraId = 0;
	int cameraCount = 1;
	Camera camera;
	/**
	 * Cycles 0..3 in EffectModeClickListener; effectMode is this value plus one.
	 */
	int effectModeIndex = 0;
	boolean settingsOpen = false;
	/**
	 * Mirrors the Exposure checkbox and decides whether refreshCameraSettings and the settings
	 * rows show the exposure bar.
	 */
	boolean exposureEnabled = false;
	boolean previewOn = false;
	boolean instaSize = false;
	boolean purchaseDialogShown = false;
	boolean powerButtonOn = false;
	/**
	 * Each of these flags is set by a row click just before it calls setChecked, so the checkbox
	 * listener fired by that call returns once instead of toggling the state a second time.
	 */
	boolean previewIgnoreChange = false;
	boolean exposureIgnoreChange = false;
	boolean instaIgnoreChange = false;
	boolean powerIgnoreChange = false;
	boolean hdImagePurchased = false;
	int buttonSize;
	int thumbSize;
	int margin;
	/**
	 * First-run help overlay; applyPreviewSize adds it while showDemolayout is true, and a tap or
	 * the back key removes it.
	 */
	DemoOverlayView demoLayout = null;
	OrientationEventListener orientationListener;
	/**
	 * Device rotation in steps of 0, 90, 180 or 270 from OrientationListener; it sets the linear
	 * blur angle and the final rotation of saved pictures.
	 */
	int deviceRotation = 0;
	int lastRotation = 0;
	boolean rotationChanged = false;
	int cameraRotation = 0;
	/**
	 * Colour handling of the preview, 1 to 4. The plain path turns frames grey in modes 2 and 4,
	 * and the Gaussian path pairs a grey frame with a colour one in modes 2 and 3.
	 */
	int effectMode = 1;

	String shapesTag = "shapes";
	String strokeWidthTag = "strokeWidth";
	String blurTag = "blur";
	String effectsTag = "effects";
	String colorOverlayTag = "colorOverlay";
	public String currentTool = null;
	/**
	 * Slider values per slot, with -1000 meaning no stored value; restoreSeekValues fills them for
	 * the current tool and onSeekbarEvent updates them as the sliders move.
	 */
	public int[] seekBarValues = new int[] { -1000, -1000 };
	/**
	 * -1000 marks these per-tool values as never set. restoreSeekValues copies a set value into
	 * seekBarValues, and onResume passes most of them to blurShapeView.applySettings.
	 */
	int blurAmount2 = -1000;
	int blurAmount1 = -1000;
	int strokeWidthValue = -1000;
	int strokeOpacityValue = -1000;
	int overlayAmount = -1000;
	int shapeSizeValue = -1000;
	int defaultColor = Color.argb(255, 65, 61, 61);
	/**
	 * When both are true, choosing the blur tool resets it to GaussianBlur 50/50; hideSeekBar sets
	 * seekReady back to true when its slide-out ends.
	 */
	public boolean blurReady = true;
	public boolean seekReady = true;
	boolean pendingReset = false;
	/**
	 * Fractions of the screen width that onResume uses for the space above and below the camera
	 * surface.
	 */
	double verticalRatio = 0.11;
	double horizontalRatio = 0.1;

	/**
	 * Shape position values handed to blurShapeView.applySettings in onResume; restartPreview and
	 * a camera switch put them back to these values before the views are rebuilt.
	 */
	public float posX = -100000.0F;
	public float posY = -1.0F;
	public float posWidth = -100000.0F;
	public float posHeight = -100000.0F;

	public float previewScale = 1.0f;
	public float blurIntensity = 10.0f;
	/**
	 * Computed in onCreate from the screen width: two rows of width/11, a 3/98 margin and 20 dp.
	 */
	public double panelHeight;
	/**
	 * Number of sliders for the current tool: 0 while the shape grid is open, 1 for overlay and
	 * shape size, 2 for blur and stroke.
	 */
	public int seekMode;
	/**
	 * Measured milliseconds per benchmark frame. 0 means not measured yet, which makes
	 * onPreviewFrame schedule the benchmark instead of processing the frame.
	 */
	float frameTime = 0.0F;
	/**
	 * Per-blur slider pairs, slot 0 the amount and slot 1 the strength; recreated with defaults
	 * each time the blur tool opens.
	 */
	public int[] radialAmounts;
	public int[] linearAmounts;
	public int[] zoomAmounts;
	public int[] medianAmounts;
	public int[] gaussianAmounts;

	/**
	 * Exposure compensation range of the open camera, refreshed by each supportsExposure call.
	 */
	public int minExposure;
	public int maxExposure;

	/**
	 * No work is needed: the alert's OK button dismisses the dialog by itself.
	 */
	class OkClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Measures the average time in milliseconds the artistic filter needs for one frame of the given size.
	 */
	public float benchmarkFilter(int size) {
		// Times 150 runs of grey conversion, artistic filter and bitmap copy on frames whose
		// content is never set, since only the time counts, and returns the mean per run.
		ImageFilterBasicArtistic filter = new ImageFilterBasicArtistic();

		// Every work mat is allocated before the clock starts and reused by all iterations, so
		// allocation is not part of the measured time.
		Mat smoothMat = new Mat(size, size, CvType.CV_8UC1);
		Mat edgesMat = new Mat(size, size, CvType.CV_8UC1);
		Mat shadeMat = new Mat(size, size, CvType.CV_8UC1);
		Mat workMat = new Mat(size, size, CvType.CV_8UC1);
		Mat outMat = new Mat(size, size, CvType.CV_8UC1);
		// baseMat has 1.5 times as many rows as columns, the NV21 layout, so the gray conversion
		// yields a size x size frame.
		Mat baseMat = new Mat(size / 2 + size, size, CvType.CV_8UC1);
		Mat greyMat = new Mat();
		// outMat is filled with 255 at the start of each run, so every run begins from the same
		// buffer.
		Scalar surfaceAlpha = new Scalar(255.0);

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Long simulationStart = System.currentTimeMillis();
		for (int i = 0; i < 150; i++) {
			// The same NV21-to-grey conversion the preview path uses, so its cost is included in
			// the measurement.
			Imgproc.cvtColor(baseMat, greyMat, Imgproc.COLOR_YUV2GRAY_420);
			outMat.setTo(surfaceAlpha);
			// Example: size 400 gives a 600x400 base and scale (int)(400 * 11 / 800) = 5.
			int scale = (int) (size * 11.0 / 800.0);
			filter.applyArtisticFilter(greyMat, outMat, smoothMat, edgesMat, shadeMat, workMat, 128, 100, 200, 120, 180, 10, scale, scale);
			Utils.matToBitmap(outMat, output);
		}

		// Total for all 150 runs; divided into a per-run mean at the end.
		Long simulationTime = System.currentTimeMillis() - simulationStart;

		// The native buffers are freed at once because the benchmark runs inside restartPreview,
		// just before the camera and its views are rebuilt.
		smoothMat.release();
		edgesMat.release();
		shadeMat.release();
		workMat.release();
		outMat.release();
		baseMat.release();
		greyMat.release();
		output.recycle();
		System.gc();

		// Example: 3000 ms for the 150 runs gives 20 ms per frame, which applyPreviewSize turns
		// into a preview limit of about 602.
		return simulationTime / 150.0f;
	}

	/**
	 * Called when a BlurAlertDialog is cancelled; clears the flag PurchaseClickListener set and
	 * closes the dialog.
	 */
	@Override
	public void onCancel() {
		if (purchaseDialogShown) {
			purchaseDialogShown = false;
		}
		if (dialog != null)
			dialog.close();
	}

	/**
	 * Chooses preview and picture sizes based on the measured frame processing time and stores them.
	 */
	public void applyPreviewSize(float frameTime) {
		// The demo overlay appears while showDemolayout is true, which is also the default when
		// the key is missing; its click removes it and stores false, so it shows until the first
		// tap.
		boolean showdemo = prefs.getBoolean("showDemolayout", true);
		if (showdemo) {
			demoLayout = new DemoOverlayView(this);
			demoLayout.setDimensions(screenWidth, screenHeight);
			demoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (prefs.getBoolean("showDemolayout", true)) {
						demoLayout.setClickable(false);
						demoLayout.setEnabled(false);
						mainContainer.removeView(demoLayout);
						prefsEditor.putBoolean("showDemolayout", false);
						prefsEditor.apply();
					}

				}
			});
			mainContainer.addView(demoLayout);
		}
		// Storing the measured time makes frameTime non-zero, so later frames are processed
		// instead of starting another benchmark.
		this.frameTime = frameTime;

		double previewLimit;
		// frameTime is the measured milliseconds per benchmark frame. Each product
		// frameTime * frameTimeFactors[i] is compared with targetFrameTime. If even the smallest
		// product is above it, the limit is 300, and this is the only case stored under
		// "maxPreviewDimension".
		if (targetFrameTime <= frameTime * frameTimeFactors[0]) {
			previewLimit = 300;
			prefsEditor.putFloat("maxPreviewDimension", (float) previewLimit);
			prefsEditor.apply();
		} else {
			// Starting values for the search; the loop below overwrites both on its first pass.
			double lowerTime = 0;
			double upperTime = 1.0;
			int leftPos = 0;
			int finalDimension = -1;
			// Finds the first pair of neighbouring products that brackets targetFrameTime, so
			// frameTimeFactors must stay ascending. Example: frameTime 20 gives 12.4, 20, 32.2,
			// 46.6, 64.6, ..., so the bracket is i = 3 (46.6 and 64.6).
			for (int i = 0; i < frameTimeFactors.length - 1; i++) {
				lowerTime = frameTime * frameTimeFactors[i];
				upperTime = frameTime * frameTimeFactors[i + 1];
				// Both ends are inclusive, so a product equal to targetFrameTime matches the first
				// pair that contains it.
				if (lowerTime <= targetFrameTime && upperTime >= targetFrameTime) {
					finalDimension = i;
					break;
				}
				// leftPos trails the loop index and is used only when no pair matched.
				leftPos = i;
			}
			// If every product stays below targetFrameTime, no bracket exists. leftPos then ends at
			// the last tested index (8), and lowerTime and upperTime keep the last pair, so the step
			// below extrapolates beyond 100. Example: frameTime 2 gives lowerTime = 16.7, upperTime =
			// 20, multiplier about 918 and a limit of 2018.
			if (finalDimension == -1) {
				finalDimension = leftPos;
			}
			// Linear interpolation inside the bracket: with frameTime 20 the pair is 46.6 and
			// 64.6, so offset 0.4 and multiplier 0.4 * 100 / 18 = 2.2 give a limit of 300 + 3 *
			// 100 + 2.2 = 602.2.
			double offset = (targetFrameTime - lowerTime);
			double multiplier = offset * 100.0 / (upperTime - lowerTime);
			previewLimit = (300 + finalDimension * 100);
			previewLimit += multiplier;
		}

		// The camera's supported preview sizes; the passes below relax their rules step by step
		// until one of them yields a non-zero size.
		List<Camera.Size> sizeList = camera.getParameters().getSupportedPreviewSizes();

		// The limit acts as the side of a square area: the 602.2 example becomes 903.3, so sizes
		// up to 903.3 squared, about 816,000 pixels, pass. 960x720 passes and 1280x720 does not.
		previewLimit *= 1.5;
		double finalWidth = 0;
		double finalHeight = 0;

		final double ACCEPTABLE_VARIATION = 0.025;
		// sizeRatio is width/height and must be at least 1.2, so only landscape sizes pass; it is
		// compared with the portrait screen's height/width. A 1080x1920 screen allows 1.2 up to
		// 1.778 + 0.025 = 1.803, which takes both 4:3 and 16:9.
		double heightToWidthRatio = screenHeight * 1.0 / screenWidth + ACCEPTABLE_VARIATION;

		// search the largest size within the limit whose aspect ratio fits the screen
		for (int i = 0; i < sizeList.size(); i++) {
			double sizeRatio = (sizeList.get(i).width * 1.0 / (sizeList.get(i).height * 1.0));

			Log.i("preview", "previw  " + sizeList.get(i).width + "  " + sizeList.get(i).height);

			if (sizeRatio >= 1.2 && sizeRatio <= heightToWidthRatio) {
				// Only a strictly larger area replaces the current choice, so among equal areas
				// the first listed size wins.
				if ((sizeList.get(i).width * sizeList.get(i).height) <= previewLimit * previewLimit
						&& ((sizeList.get(i).width * sizeList.get(i).height) > (finalWidth * finalHeight))) {
					finalWidth = sizeList.get(i).width;
					finalHeight = sizeList.get(i).height;
				}
			}
		}

		previewWidth = (int) finalWidth;
		previewHeight = (int) finalHeight;

		// otherwise take the smallest size whose aspect ratio fits the screen
		if (previewWidth == 0 || previewHeight == 0) {
			// Starting from a 10000 x 10000 area lets the first fitting size replace it.
			double smallestWidth = 10000.0;
			double smallestHeight = 10000.0;
			for (int i = 0; i < sizeList.size(); i++) {
				double sizeRatio = (sizeList.get(i).width * 1.0 / (sizeList.get(i).height * 1.0));
				if (sizeRatio >= 1.2 && sizeRatio <= heightToWidthRatio) {
					if ((sizeList.get(i).width * sizeList.get(i).height) < (smallestWidth * smallestHeight)) {
						finalWidth = sizeList.get(i).width;
						finalHeight = sizeList.get(i).height;
						smallestWidth = finalWidth;
						smallestHeight = finalHeight;
					}
				}
			}
		}
		previewWidth = (int) finalWidth;
		previewHeight = (int) finalHeight;

		// if still not found, search in all landscape sizes within the limit
		if (previewWidth == 0 || previewHeight == 0) {
			// This pass drops the aspect rule and takes the largest landscape or square size
			// within the area limit.
			for (int i = 0; i < sizeList.size(); i++) {
				if (sizeList.get(i).width >= sizeList.get(i).height) {
					if ((sizeList.get(i).width * sizeList.get(i).height) <= (previewLimit * previewLimit)
							&& ((sizeList.get(i).width * sizeList.get(i).height) > (finalWidth * finalHeight))) {
						finalWidth = sizeList.get(i).width;
						finalHeight = sizeList.get(i).height;
					}
				}
			}
		}

		previewWidth = (int) finalWidth;
		previewHeight = (int) finalHeight;

		// last resort: the smallest landscape size
		if (previewWidth == 0 || previewHeight == 0) {
			// The same smallest-area search as above, again without the aspect rule.
			double smallestWidth = 10000.0;
			double smallestHeight = 10000.0;
			for (int i = 0; i < sizeList.size(); i++) {
				if (sizeList.get(i).width >= sizeList.get(i).height) {
					if ((sizeList.get(i).width * sizeList.get(i).height) < (smallestWidth * smallestHeight)) {
						finalWidth = sizeList.get(i).width;
						finalHeight = sizeList.get(i).height;
						smallestWidth = finalWidth;
						smallestHeight = finalHeight;
					}
				}
			}
		}
		previewWidth = (int) finalWidth;
		previewHeight = (int) finalHeight;

		sizeList.clear();
		sizeList = camera.getParameters().getSupportedPictureSizes();
		// Reset to 0 so the zero check below shows whether the filtered search found anything.
		pictureWidth = 0;
		pictureHeight = 0;
		double previewRatio = previewWidth * 1.0 / (previewHeight * 1.0);
		for (int i = 0; i < sizeList.size(); i++) {
			Log.i("picture", "pictureSizeList   " + sizeList.get(i).width + "   " + sizeList.get(i).height);
			// A picture size qualifies when it is no wider than the chosen preview and its width
			// lies strictly between AppConfig.previewWidthLimit and AppConfig.maxDimension; the
			// widest qualifying size wins and brings its own height.
			if (sizeList.get(i).width * 1.0 / (sizeList.get(i).height * 1.0) <= previewRatio
					&& sizeList.get(i).width > AppConfig.previewWidthLimit
					&& sizeList.get(i).width < AppConfig.maxDimension) {
				if (sizeList.get(i).width > pictureWidth) {
					pictureWidth = sizeList.get(i).width;
					pictureHeight = sizeList.get(i).height;

				}
			}
		}

		// Fallback to the largest area among all picture sizes; >= lets a later size with the same
		// area replace an earlier one.
		if (pictureWidth == 0 || pictureHeight == 0) {
			double tempWidth = 0;
			double tempHeight = 0;
			for (int i = 0; i < sizeList.size(); i++) {
				if ((sizeList.get(i).width * sizeList.get(i).height) >= (tempWidth * tempHeight)) {
					tempWidth = sizeList.get(i).width;
					tempHeight = sizeList.get(i).height;
				}
			}
			pictureWidth = (int) tempWidth;
			pictureHeight = (int) tempHeight;
		}

		// The preview's long side runs along the portrait screen's height, so height = width x
		// previewWidth / previewHeight; a 720-pixel screen with a 640x480 preview gives 960.
		surfaceWidth = screenWidth;
		surfaceHeight = (int) (surfaceWidth * (previewWidth * 1.0 / previewHeight));

		// The keys carry cameraFacing, so each camera keeps its own sizes and
		// restoreCameraSettings can skip this computation on later starts.
		prefsEditor.putInt("previewWidth" + cameraFacing, previewWidth);
		prefsEditor.putInt("previewHeight" + cameraFacing, previewHeight);
		prefsEditor.putInt("pictureWidth" + cameraFacing, pictureWidth);
		prefsEditor.putInt("pictureHeight" + cameraFacing, pictureHeight);
		prefsEditor.putInt("surfaceWidth" + cameraFacing, surfaceWidth);
		prefsEditor.putInt("surfaceHeight" + cameraFacing, surfaceHeight);
		prefsEditor.apply();

		// The sizes go to the camera only after they have been stored.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(previewWidth, previewHeight);
		parameters.setPictureSize(pictureWidth, pictureHeight);
		camera.setParameters(parameters);

	}

	/**
	 * Labels and start values of the sliders for the current tool; onLevel1Clicked sets them right
	 * before it creates CameraSeekbarFragment.
	 */
	public String[] seekLabels;
	int[] seekValues;

	/**
	 * The shape id is the sum of the two indices and is also kept in shapeType, so onResume can
	 * restore the shape after the camera is rebuilt. The grid closes after a pick and the tool
	 * icon is cleared.
	 */
	@Override
	public void onShapeSelected(int categoryIndex, int shapeIndex) {

		if (blurShapeView != null) {

			shapeType = categoryIndex + shapeIndex;
			blurShapeView.setType(shapeType);

		}
		if (getFragmentManager().findFragmentByTag("ShapeCategoryCamera") != null) {
			if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
						.clearIconFilter(currentTool);
			}
			hideShapeCategory();

		}

	}

	/**
	 * restoreSeekValues runs before any fragment is created, so seekBarValues already match the
	 * chosen tool. Each branch then decides between a slider fragment, the shape grid or a toast.
	 */
	@Override
	public void onLevel1Clicked(String tag) {
		currentTool = tag;
		pendingReset = false;
		restoreSeekValues();

		level1Params = new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		level1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Opening a tool closes an open settings panel in the same way the back key does.
		if (settingsPanel != null) {
			settingsPanel.removeAllViews();

			if (mainContainer != null) {
				mainContainer.removeView(settingsPanel);
				settingsPanel = null;
			}
			settingsOpen = false;
		}

		// Blur, stroke and overlay all need a drawn shape; without blurShapeView.shapePath they
		// show a toast, clear the tool's icon and return without opening a slider.
		if (currentTool.equals(blurTag)) {

			if (blurShapeView == null)
				return;

			if (blurShapeView.shapePath == null) {

				Toast.makeText(getApplicationContext(), "Please choose a shape to apply the Blur", 200).show();
				if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") == null)
					return;
				((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
						.clearIconFilter(blurTag);

				return;
			}

			// Fresh default pairs each time the tool opens: radial starts at amount 18 and
			// strength 90, zoom at 30 and 90, linear at 25 and 90.
			radialAmounts = new int[2];
			linearAmounts = new int[2];
			zoomAmounts = new int[2];
			medianAmounts = new int[2];
			gaussianAmounts = new int[2];
			seekMode = 2;
			seekLabels = new String[2];
			seekLabels[0] = "Amount";
			seekLabels[1] = "Strength";
			zoomAmounts[0] = 30;
			zoomAmounts[1] = 90;
			radialAmounts[0] = 18;
			radialAmounts[1] = 90;
			linearAmounts[0] = 25;
			linearAmounts[1] = 90;
			medianAmounts[0] = 50;
			medianAmounts[1] = 50;
			seekValues = new int[2];
			seekValues[0] = 50;
			seekValues[1] = 50;
			gaussianAmounts[0] = 50;
			gaussianAmounts[1] = 50;

			// With both flags set, the blur restarts as Gaussian 50/50: the filter is cleaned up
			// and the descriptor dropped, so the next frame takes the Gaussian path in
			// PreviewFrameRunnable.
			if (blurReady && seekReady) {
				blurShapeView.blurType = "GaussianBlur";
				blurShapeView.blurAmount = 50;
				blurShapeView.blurStrength = 50;

				if (blurFilter != null) {

					if (blurOverlay != null) {
						// The overlay drops its reference to the last filtered frame before the
						// filter that produced it is cleaned up.
						blurOverlay.bitmap = null;
					}

					blurFilter.cleanup();
					blurFilter = null;
				}
				blurFilterDescriptor = null;
			}
			// replace keeps at most one fragment under the SeekBarFragmentCamera tag, which the
			// back handling and onShapeSelected look up.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			CameraSeekbarFragment newSeekBar = new CameraSeekbarFragment();

			ft.replace(R.id.seekFragmentCamera, newSeekBar, "SeekBarFragmentCamera").commit();

		} else if (currentTool.equals(strokeWidthTag)) {

			if (blurShapeView == null)
				return;

			if (blurShapeView.shapePath == null) {
				Toast.makeText(getApplicationContext(), "Please choose a shape to apply the Stroke", 200).show();
				if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") == null)
					return;
				((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
						.clearIconFilter(strokeWidthTag);

				return;
			}

			seekMode = 2;
			seekLabels = new String[2];
			seekLabels[0] = "Width";
			seekLabels[1] = "Opacity";
			seekValues = new int[2];
			// The Width slider shows strokeWidth x 5, e.g. 4.0 appears as 20; opacity starts at
			// 100.
			seekValues[0] = (int) (blurShapeView.strokeWidth * 5.0);
			seekValues[1] = 100;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			CameraSeekbarFragment newSeekBar = new CameraSeekbarFragment();
			ft.replace(R.id.seekFragmentCamera, newSeekBar, "SeekBarFragmentCamera").commit();

		} else if (currentTool.equals(colorOverlayTag)) {

			if (blurShapeView == null)
				return;

			if (blurShapeView.shapePath == null) {

				Toast.makeText(getApplicationContext(), "Please choose a shape to apply the ColorOverlay", 200).show();
				if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") == null)
					return;
				((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
						.clearIconFilter(colorOverlayTag);

				return;
			}
			// One Amount slider starting at 0, although seekLabels still gets two slots.
			seekMode = 1;
			seekLabels = new String[2];
			seekLabels[0] = "Amount";
			seekValues = new int[1];
			seekValues[0] = 0;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			CameraSeekbarFragment newSeekBar = new CameraSeekbarFragment();
			ft.replace(R.id.seekFragmentCamera, newSeekBar, "SeekBarFragmentCamera").commit();

		} else if (currentTool.equals(shapesTag)) {
			if (blurShapeView == null) {
				return;
			}
			// With no shape yet the shapes tool opens the shape grid (seekMode 0); with a shape it
			// opens a Size slider that starts at the shape's current size.
			if (blurShapeView.shapePath == null) {

				seekMode = 0;
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ShapeCategoryFragment newShapeGrid = new ShapeCategoryFragment();
				ft.replace(R.id.shapeParentFragmentCamera, newShapeGrid, "ShapeCategoryCamera").commit();
				return;
			} else {
				seekMode = 1;
				seekLabels = new String[1];
				seekLabels[0] = "Size";
				seekValues = new int[1];

				seekValues[0] = blurShapeView.getSeekbarShapeSize();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				CameraSeekbarFragment newSeekBar = new CameraSeekbarFragment();
				ft.replace(R.id.seekFragmentCamera, newSeekBar, "SeekBarFragmentCamera").commit();

			}
		}

	}

	/**
	 * Records the chosen blur and both values, then applies it. seekValues must have two slots
	 * here, as the blur branch of onLevel1Clicked creates.
	 */
	@Override
	public void onBlurSelected(String tag, int value1, int value2) {
		currentBlurTag = tag;
		seekValues[0] = value1;
		seekValues[1] = value2;
		blurAmount1 = value1;
		blurAmount2 = value2;
		applyBlurFilter(currentBlurTag, value1, value2);
		Log.i("CaMERAAAAA Activity", " tag   " + currentBlurTag + "  " + value1 + "  " + value2);
	}

	int shapeType = -1;

	/**
	 * Routes a slider change by current tool and slider name, both compared case-insensitively,
	 * and keeps seekBarValues in step so restoreSeekValues can show the values again.
	 */
	@Override
	public void onSeekbarEvent(String eventType, String seekbarName, int value) {
		if (currentTool == null)
			return;
		if (currentTool.equalsIgnoreCase(strokeWidthTag)) {
			if (seekbarName.equalsIgnoreCase("Width")) {
				strokeWidthValue = value;
				blurShapeView.setStrokeWidth(strokeWidthValue);
				seekBarValues[0] = value;
			} else if (seekbarName.equalsIgnoreCase("Opacity")) {
				strokeOpacityValue = value;
				blurShapeView.setStrokeAlpha(strokeOpacityValue);
				seekBarValues[1] = value;
			}
		} else if (currentTool.equalsIgnoreCase(blurTag)) {
			Log.i("Main", " Seekchange    " + value + " tag of seek " + seekbarName);
			// For the blur tool "Amount" is slot 0 and any other name is slot 1. Each blur keeps
			// its own pair, so switching blurs keeps earlier settings; Median values are stored
			// but not applied.
			if (seekbarName.equalsIgnoreCase("Amount")) {
				Log.i("Main", " Seekchange inside if    " + value + " tag of seek " + seekbarName);
				blurAmount1 = value;
				seekBarValues[0] = value;
				// With no blur picked yet, the amount applies a Gaussian blur, whose strength is
				// passed as 0.
				if (currentBlurTag == null) {
					gaussianAmounts[0] = value;
					applyBlurFilter("Gaussian", value, 0);
					return;
				} else if (this.currentBlurTag.contains("Radial")) {
					radialAmounts[0] = value;
					applyBlurFilter("Radial", radialAmounts[0], radialAmounts[1]);
				} else if (this.currentBlurTag.contains("Zoom")) {
					zoomAmounts[0] = value;
					applyBlurFilter("Zoom", zoomAmounts[0], zoomAmounts[1]);
				} else if (this.currentBlurTag.contains("Linear")) {
					linearAmounts[0] = value;
					applyBlurFilter("Linear", linearAmounts[0], linearAmounts[1]);
				} else if (this.currentBlurTag.contains("Median")) {
					medianAmounts[0] = value;
				} else if (this.currentBlurTag.contains("Gaussian")) {
					gaussianAmounts[0] = value;
					applyBlurFilter("Gaussian", gaussianAmounts[0], 0);
				}
			} else {
				// The value is stored, but nothing is applied until a blur has been picked.
				blurAmount2 = value;
				seekBarValues[1] = value;
				if (currentBlurTag == null)
					return;
				if (this.currentBlurTag.contains("Radial")) {
					radialAmounts[1] = value;
					applyBlurFilter("Radial", radialAmounts[0], radialAmounts[1]);
				} else if (this.currentBlurTag.contains("Zoom")) {
					zoomAmounts[1] = value;
					applyBlurFilter("Zoom", zoomAmounts[0], zoomAmounts[1]);
				} else if (this.currentBlurTag.contains("Linear")) {
					linearAmounts[1] = value;
					applyBlurFilter("Linear", linearAmounts[0], linearAmounts[1]);
				} else if (this.currentBlurTag.contains("Median")) {
					medianAmounts[1] = value;
				} else if (this.currentBlurTag.contains("Gaussian")) {
					gaussianAmounts[1] = value;
					applyBlurFilter("Gaussian", gaussianAmounts[0], 0);
				}
			}

		} else if (currentTool.equalsIgnoreCase(colorOverlayTag)) {
			// Overlay and shape size each have a single slider; other names are ignored.
			if (seekbarName.equalsIgnoreCase("Amount")) {
				overlayAmount = value;
				blurShapeView.setColorOverlayAlpha(overlayAmount);
				seekBarValues[0] = value;
			}
		} else if (currentTool.equalsIgnoreCase(shapesTag)) {
			if (seekbarName.equalsIgnoreCase("Size")) {
				shapeSizeValue = value;
				blurShapeView.setSeekbarShapeSize(shapeSizeValue);
				seekBarValues[0] = value;
			}
		}

	}

	/**
	 * Shows the bar only when the camera reports a compensation range and value is true; every
	 * other case hides it, after a toast when exposure is unsupported.
	 */
	public void setExposureVisible(boolean value) {
		if (camera == null)
			return;
		if (!supportsExposure()) {
			if (cameraFacing != null) {
				Toast.makeText(getApplicationContext(),
						" Exposure Not Supported in " + this.cameraFacing + " camera", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Error in Exposure... Please try again..!!", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			if (value) {

				exposureSeekBar.setVisibility(View.VISIBLE);
				exposureSeekBar.setEnabled(true);
				exposureSeekBar.setClickable(true);
				return;

			}
		}
		exposureSeekBar.setVisibility(View.INVISIBLE);
		exposureSeekBar.setEnabled(false);
		exposureSeekBar.setClickable(false);
	}

	/**
	 * Called when OK is pressed in a BlurAlertDialog; it ends the activity.
	 */
	@Override
	public void onOk() {
		finish();

	}

	public void applyExposure(int exposureProgress) {
		if (!supportsExposure())
			return;
		// A range with either end at 0 is skipped, even one such as 0..2 that supportsExposure
		// accepts.
		if (minExposure == 0 || maxExposure == 0) {
			return;
		}
		// maps the 0..100 seek bar onto the camera's exposure compensation range, 50 being neutral
		int finalExposure = 0;
		// Example with -12..12: span 24 and a dead zone of 100 / 48 = 2.08 around 50. Progress 75
		// gives ceil(18) - 12 = 6, progress 25 gives floor(6) - 12 = -6, and 49 stays at 0.
		float neededExposure = maxExposure - minExposure;
		float threshold = 100 / (neededExposure * 2.0f);
		if (exposureProgress >= 50 + threshold) {
			double exposure1 = (neededExposure / exposureSeekBar.getMax() * exposureProgress);
			double exposure2 = Math.ceil(exposure1);
			finalExposure = (int) (exposure2 + minExposure);
		} else if (exposureProgress <= 50 - threshold) {
			double exposure1 = (neededExposure / exposureSeekBar.getMax() * exposureProgress);
			double exposure2 = Math.floor(exposure1);
			finalExposure = (int) (exposure2 + minExposure);
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setExposureCompensation(finalExposure);
		Log.i("Params", "final exposure " + finalExposure + "  " + exposureProgress + "  " + neededExposure + "  "
				+ threshold);
		camera.setParameters(parameters);
		// Saved in the controller for the current facing so updateExposureBar can reapply it when
		// the camera is reopened.
		exposureController.setOrientation(finalExposure);
	}

	/**
	 * colorValue is "a,r,g,b" with four integers; the string is also kept so onResume can pass it
	 * to applySettings after a rebuild. Other tools ignore the colour, and fewer than four parts
	 * throw from the array access.
	 */
	@Override
	public void onColorSelected(String colorValue) {
		String[] colors = colorValue.split(",");
		if (currentTool.equals(strokeWidthTag)) {
			pathColorArgb = colorValue;
			blurShapeView.setPathColor(Color.argb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]),
					Integer.parseInt(colors[2]), Integer.parseInt(colors[3])));
		} else if (currentTool.equals(colorOverlayTag)) {
			colorOverlayArgb = colorValue;
			blurShapeView.setColorOverlay(Color.argb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]),
					Integer.parseInt(colors[2]), Integer.parseInt(colors[3])));
		}
	}

	/**
	 * Writes the tag and values into blurShapeView, then builds a ToneFilter descriptor and resets
	 * blurFilter for radial, zoom and linear. Gaussian and resetblur tear the filter down instead,
	 * and unknown tags change only the shape view's fields.
	 */
	public void applyBlurFilter(String tag, int value1, int value2) {
		currentBlurType = tag;
		if (blurShapeView == null)
			return;
		if (tag != null) {

			blurShapeView.blurType = tag;
			blurShapeView.blurAmount = value1;
			blurShapeView.blurStrength = value2;
			Log.i("CameraActivity", " tag   " + tag + "  " + value1 + "  " + value2);
			int blurMaskAmount = 0;

			// Strength maps to a mask amount in four steps: up to 25 gives 0, up to 50 gives 2, up
			// to 75 gives 4, anything higher gives 8, e.g. 90 gives 8.
			if (value2 <= 25) {
				blurMaskAmount = 0;
			} else if (value2 <= 50) {
				blurMaskAmount = 2;
			} else if (value2 <= 75) {
				blurMaskAmount = 4;
			} else {
				blurMaskAmount = 8;
			}

			if (tag.contains("Radial")) {
				// The amount becomes an angle from 0 to 45, e.g. 18 gives 8.1; the middle range is
				// 1 for the back camera and -1 for the front one.
				double tempAngle = value1 / 100.0 * 45.0;
				if (cameraFacing.equalsIgnoreCase("back"))
					blurFilterDescriptor = new ToneFilter("radialBlur", "radialBlur", null, new IntRange("", 0, blurMaskAmount, 8), new IntRange("", -1, 1, 1), new DoubleRange("", 0, tempAngle, 45));
				else
					blurFilterDescriptor = new ToneFilter("radialBlur", "radialBlur", null, new IntRange("", 0, blurMaskAmount, 8), new IntRange("", -1, -1, 1), new DoubleRange("", 0, tempAngle, 45));
				if (blurFilter == null)
					blurFilter = new ImageFilterBlurTypes();
			} else if (tag.contains("Zoom")) {
				// Zoom passes the amount unchanged as a 0..100 value.
				IntRange strength = new IntRange("", 0, blurMaskAmount, 8);
				DoubleRange zoom = new DoubleRange("", 0, value1, 100);
				blurFilterDescriptor = new ToneFilter("zoomBlur", "zoomBlur", null, strength, zoom, new IntRange("", 1, 1, -1));

				if (blurFilter == null)
					blurFilter = new ImageFilterBlurTypes();
			} else if (tag.contains("Linear")) {
				// The angle follows the device: rotation 90 gives linearAngle -270, then -360 for
				// the back camera and -180 for the front one. A front camera at rotation 0 or 180
				// adds 270 instead, e.g. -90 at rotation 0.
				blurShapeView.linearAngle = deviceRotation - 360;

				int currentAngle = 0;
				if (!this.cameraFacing.equals("front")) {
					currentAngle = blurShapeView.linearAngle - 90;
				} else {
					if (deviceRotation == 90 || deviceRotation == 270) {
						currentAngle = blurShapeView.linearAngle + 90;
					} else {
						currentAngle = blurShapeView.linearAngle + 270;
					}
				}

				Log.i("onuppervie clicked kohli  ",
						"onuppervie clicked kohli   ==" + deviceRotation + "   " + currentAngle + "  "
								+ blurShapeView.linearAngle);

				blurFilterDescriptor = new ToneFilter("linearBlur", "linearBlur", null, new IntRange("", 0,
						blurMaskAmount, 8), new FloatRange("", 0, blurShapeView.blurAmount, 100), new DoubleRange("", 0, currentAngle, 100));

				if (blurFilter == null)
					blurFilter = new ImageFilterBlurTypes();
				// Linear resets its filter and returns here; radial and zoom reach the shared
				// reset after the branches.
				blurFilter.reset(this.previewWidth, this.previewHeight, blurFilterDescriptor, this.getApplicationContext());
				return;
			} else if (blurShapeView.blurType.contains("Gaussian")) {
				if (blurFilter != null) {

					if (blurOverlay != null) {
						blurOverlay.bitmap = null;
					}

					blurFilter.cleanup();
					blurFilter = null;
				}
				blurFilterDescriptor = null;
				return;
			} else if (blurShapeView.blurType.contains("resetblur")) {

				if (blurFilter != null) {

					if (blurOverlay != null) {
						blurOverlay.bitmap = null;
					}

					blurFilter.cleanup();
					blurFilter = null;
				}
				blurFilterDescriptor = null;
				blurShapeView.blurType = null;
				return;
			} else {
				return;
			}

			blurFilter.reset(this.previewWidth, this.previewHeight, blurFilterDescriptor, this.getApplicationContext());

		}
	}

	/**
	 * Descriptor of the current filter blur; rebuilt by applyBlurFilter and, for a linear blur, by
	 * OrientationListener.
	 */
	ToneFilter blurFilterDescriptor;

	public void resetPreview() {
	}

	/**
	 * Keeps shapeSizeValue in step when the shape's size changes elsewhere; while the shapes
	 * tool's slider is open, it also moves the slider to the new value.
	 */
	public void onShapeSizeChanged(int progress) {
		Log.i("CameraActivity", "CameraActivity" + progress);
		if (getFragmentManager().findFragmentByTag("SeekBarFragmentCamera") != null) {
			Log.i("CameraActivity", "SeekBarFragment" + progress);
			if (currentTool.equals(shapesTag)) {
				seekBarValues[0] = progress;
				shapeSizeValue = progress;
				((CameraSeekbarFragment) getFragmentManager().findFragmentByTag("SeekBarFragmentCamera"))
						.setFirstSeekbarValue(progress);
			} else
				shapeSizeValue = progress;
		} else {
			shapeSizeValue = progress;

		}

	}

	String rotationPlusTag = "rotationPlus";
	String rotationMinusTag = "rotationMinus";

	/**
	 * The two rotation identifiers rotate the existing shape and return; any other identifier
	 * closes an open seek bar, clears the tool icon and opens the shape grid.
	 */
	@Override
	public void onShapeSelected(String identifier) {
		if (identifier.equals(rotationPlusTag) || identifier.equals(rotationMinusTag)) {
			if (blurShapeView != null)
				blurShapeView.applyRotation(identifier);
			return;
		}

		if (getFragmentManager().findFragmentByTag("SeekBarFragmentCamera") != null) {
			if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
						.clearIconFilter(currentTool);
			}
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(getFragmentManager().findFragmentByTag("SeekBarFragmentCamera")).commit();

			if (seekBarContainer != null)
				seekBarContainer.removeAllViews();
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ShapeCategoryFragment newShapeGrid = new ShapeCategoryFragment();
		ft.replace(R.id.shapeParentFragmentCamera, newShapeGrid, "ShapeCategoryCamera").commit();

	}

	/**
	 * Default colours in the a,r,g,b form that onColorSelected parses; passed to applySettings on
	 * each resume.
	 */
	String colorOverlayArgb = "255,0,0,0";
	String pathColorArgb = "255,255,255,255";
	/**
	 * Last slider positions per facing, with 50 as neutral; onExposureChanged stores them and
	 * updateExposureBar restores them.
	 */
	int backExposureValue = 50;
	int frontExposureValue = 50;

	/**
	 * Builds the fixed UI and derives sizes from the screen; the camera is opened later, in
	 * onResume, which also replaces the blurShapeView and blurOverlay created here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blur_camera);

		// Loads a banner through AdBannerHelper, using the id from the string resources.
		String bannerId = getResources().getString(R.string.fb_banner);
		new AdBannerHelper(this, this, bannerId).loadBanner();

		selectedColor = getResources().getColor(R.color.SelectedColor);
		seekBarContainer = (LinearLayout) findViewById(R.id.seekFragmentCamera);
		mainContainer = (RelativeLayout) findViewById(R.id.mainCameraParent);
		level1Container = (LinearLayout) findViewById(R.id.level1FragmentCamera);
		shapeContainer = (LinearLayout) findViewById(R.id.shapeParentFragmentCamera);
		topImagesContainer = (RelativeLayout) findViewById(R.id.topImagesContainerCamera);

		effectModeButton = (ImageView) findViewById(R.id.effectMode);
		switchCamButton = (ImageView) findViewById(R.id.switchCam);
		settingsButton = (ImageView) findViewById(R.id.settings);

		// get the dimensions of the screen
		displayMetrics = new DisplayMetrics();

		WindowManager windowManager = ((WindowManager) (this.getSystemService(Context.WINDOW_SERVICE)));

		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// AppConfig.screenWidth and AppConfig.screenHeight receive the screen width and height;
		// onResume refreshes them.
		AppConfig.screenWidth = displayMetrics.widthPixels;
		AppConfig.screenHeight = displayMetrics.heightPixels;

		// rowMargins uses integer division: a 720-pixel screen gives 2160 / 98 = 22.
		double rowMargins = 3 * screenWidth / 98;
		panelHeight = (screenWidth / 11.0) * 2 + rowMargins + 20 * getResources().getDisplayMetrics().density;
		// Buttons follow the screen width: 72 pixels on a 720-pixel screen, with a margin of 7.
		thumbSize = (screenWidth / 10);
		buttonSize = (screenWidth / 10);
		margin = screenWidth / 99;
		prefs = getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		blurShapeView = new BlurPathView(getApplicationContext());
		blurOverlay = new BlurImageView(getApplicationContext());
		// The capture button is 1.6 buttons wide and sits near the centre; on a 720-pixel screen
		// it is 115 pixels with a left margin of 360 - 57 = 303.
		captureLayoutParams = new RelativeLayout.LayoutParams((int) (buttonSize * 1.6), (int) (buttonSize * 1.6));
		captureLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		captureLayoutParams.leftMargin = (int) (screenWidth * 0.5 - screenWidth * 2 / 25);

		captureButton = (ImageView) findViewById(R.id.captureCamera);
		captureButton.setImageResource(R.drawable.capture);
		captureButton.setTag(captureTag);
		captureButton.setLayoutParams(captureLayoutParams);
		captureButton.setOnClickListener(this);

		effectModeButton.setImageResource(R.drawable.mode1);
		effectModeButton.setOnClickListener(new EffectModeClickListener());

		switchCamButton.setImageResource(R.drawable.switch_camera);
		switchCamButton.setColorFilter(Color.parseColor("#1ec9c9"));
		// The switch button stays hidden and disabled until openBackCamera or openFrontCamera
		// finds more than one camera.
		switchCamButton.setClickable(false);
		switchCamButton.setEnabled(false);
		switchCamButton.setVisibility(View.INVISIBLE);
		switchCamButton.setTag(switchCamTag);

		settingsButton.setImageResource(R.drawable.more_items);
		settingsButton.setColorFilter(Color.parseColor("#1ec9c9"));
		settingsButton.setOnClickListener(new SettingsClickListener());
		seekBarContainer.setOnClickListener(new SeekBarClickListener());

		// The Level1 tool bar fragment; onPause removes it and onPostResume adds it back when it
		// is missing.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Level1Fragment newLevel1Grid = new Level1Fragment();
		ft.replace(R.id.level1FragmentCamera, newLevel1Grid, "Level1FragmentCamera").commit();
		backExposureController = new AltOrientation();
		frontExposureController = new DefaultOrientation();
		// The exposure bar is built once here, hidden at progress 0 and attached to mainContainer;
		// setExposureVisible and updateExposureBar show it and set its position later.
		exposureSeekBar = new VerticalSeekBar(this);
		exposureSeekBar.setMax(100);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenWidth / 17.5f),
				(int) (screenHeight / 2.75f));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, screenHeight / 3, screenWidth / 30, 0);
		exposureSeekBar.setLayoutParams(params);
		exposureSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_progress));
		exposureSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_khaali));
		exposureSeekBar.setProgress(0);
		exposureSeekBar.setVisibility(View.INVISIBLE);
		exposureSeekBar.setEnabled(false);
		mainContainer.addView(exposureSeekBar);
		effectNameLabel = (TextView) findViewById(R.id.effectName);
		Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		effectNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
		effectNameLabel.setTypeface(roboto);
		surfaceContainer = (FrameLayout) findViewById(R.id.surfaceContainerArtistic);

		// Created here but enabled only in onResume; onPause and a capture disable it.
		orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * previewMat is not released in onPause, so it is released here.
	 */
	@Override
	protected void onDestroy() {

		if (previewMat != null) {
			previewMat.release();
			previewMat = null;
		}

		super.onDestroy();
	}

	int zoomLevel = 0;

	/**
	 * Volume keys zoom: down stops at 0, while up counts freely and applyZoom clamps the value to
	 * the camera maximum. Returning true keeps the system from handling these keys, power
	 * included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (zoomLevel > 0) {
				zoomLevel--;
				applyZoom();
			}
			Log.i("in if ", " in if   " + zoomLevel + "keycode " + keyCode);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			zoomLevel++;

			applyZoom();
			Log.i("in else if", "in else if  " + zoomLevel + "  keycode   " + keyCode);
		} else if (keyCode == KeyEvent.KEYCODE_POWER) {
			Log.i("in else if", "in else if   powerbutton");

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

	/**
	 * The back key follows the same order as onBackPressed: demo overlay, settings panel, seek
	 * bar, shape grid, then the exit dialog. Every other key is reported as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		Log.i("Camera", "onkeyup");
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			boolean showdemo = prefs.getBoolean("showDemolayout", true);
			if (showdemo && demoLayout != null) {
				if (mainContainer != null)
					mainContainer.removeView(demoLayout);
				prefsEditor.putBoolean("showDemolayout", false);
				prefsEditor.apply();
			} else if (settingsOpen) {
				if (settingsPanel != null) {
					settingsPanel.removeAllViews();

					if (mainContainer != null) {
						mainContainer.removeView(settingsPanel);
						settingsPanel = null;
					}
					settingsOpen = false;
				}
				Log.i("Camarea", "isSettingsClcikcef");
			} else if (getFragmentManager().findFragmentByTag("SeekBarFragmentCamera") != null) {
				if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
							.clearIconFilter(currentTool);
				}
				hideSeekBar();
			} else if (getFragmentManager().findFragmentByTag("ShapeCategoryCamera") != null) {
				if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
							.clearIconFilter(currentTool);
				}
				hideShapeCategory();
			} else {
				try {

					dialog = new BlurAlertDialog(BlurCamCameraActivity.this, R.style.Theme_Custom_Dialog);

					dialog.setCancelable(true);
					dialog.setHasCancelButton(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
					dialog.setScreenWidth(screenWidth);
					dialog.setTitleColor(getResources().getColor(R.color.SelectedColor));
					dialog.setTextColor(getResources().getColor(R.color.cameraBgColor));
					dialog.setContentPadding(screenHeight);
					try {
						dialog.setDialogTitle(new StringBuilder(getText(R.string.exit).length()).append(
								getText(R.string.exit)).toString());
					} catch (Exception e) {
						dialog.setDialogTitle("Exit");

					}
					dialog.setMessage("Go back to the main page?");
					dialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_POWER) {
			Log.i("in else if", "in key up  power");

		} else {
			return true;
		}

		return true;

	}

	/**
	 * Undoes onResume: the listener is turned off, panels and fragments are removed, the exposure
	 * bar is hidden, and the camera is released in the same sequence releaseCameraResources uses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
		Log.i("Camera", "onPause");

		if (settingsOpen) {
			if (settingsPanel != null) {
				settingsPanel.removeAllViews();

				if (mainContainer != null) {
					mainContainer.removeView(settingsPanel);
					settingsPanel = null;
				}

				settingsOpen = false;
			}
		}

		// The fragments are removed here and Level1 is added back in onPostResume, so a returning
		// user starts with no tool open.
		if (getFragmentManager().findFragmentByTag("ShapeCategoryCamera") != null) {
			getFragmentManager().beginTransaction()
					.remove(getFragmentManager().findFragmentByTag("ShapeCategoryCamera")).commit();
			if (shapeContainer != null)
				shapeContainer.removeAllViews();
		}

		if (getFragmentManager().findFragmentByTag("SeekBarFragmentCamera") != null) {
			getFragmentManager().beginTransaction()
					.remove(getFragmentManager().findFragmentByTag("SeekBarFragmentCamera")).commit();
			if (seekBarContainer != null)
				seekBarContainer.removeAllViews();
		}

		if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
			getFragmentManager().beginTransaction()
					.remove(getFragmentManager().findFragmentByTag("Level1FragmentCamera")).commit();
			if (level1Container != null)
				level1Container.removeAllViews();
		}

		if (exposureSeekBar != null) {
			exposureSeekBar.setVisibility(View.INVISIBLE);
			exposureSeekBar.setEnabled(false);
			exposureSeekBar.setClickable(false);
		}

		if (camera != null) {
			// The preview is stopped and the callback cleared before release, so no frame reaches
			// onPreviewFrame for a released camera.
			camera.stopPreview();

			if (processedFrame != null) {
				processedFrame.release();
				processedFrame = null;
			}
			camera.setPreviewCallback(null);

			if (previewSurface != null) {
				// The old preview surface keeps no reference to this activity or to the camera.
				previewSurface.activity = null;
				previewSurface.camera = null;
			}
			previewSurface = null;

			if (blurShapeView != null) {
				blurShapeView.release();
			}

			if (blurOverlay != null) {
				blurOverlay.clearBitmap();
			}

			blurShapeView = null;
			blurOverlay = null;

			if (blurFilter != null) {
				blurFilter.cleanup();
				blurFilter = null;
			}

			if (blurBitmap != null) {
				blurBitmap.recycle();
				blurBitmap = null;
			}

			if (overlayContainer != null)
				overlayContainer.removeAllViews();

			if (surfaceContainer != null)
				surfaceContainer.removeAllViews();

			overlayContainer = null;

			camera.release();
			camera = null;

			if (previewSurface != null) {
				previewSurface.camera = null;
			}

		}
	}

	/**
	 * Adds the Level1 fragment back after onPause removed it; the tag check avoids a second copy
	 * when onCreate has already added one.
	 */
	@Override
	protected void onPostResume() {
		Log.i("Camera", "onPostResume");
		if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Level1Fragment newLevel1Grid = new Level1Fragment();
			ft.replace(R.id.level1FragmentCamera, newLevel1Grid, "Level1FragmentCamera").commit();
		}
		super.onPostResume();
	}

	/**
	 * Nothing to do here; setAutoFocus needs this callback for camera.autoFocus.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {

	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// without a measured processing speed the camera is released and the benchmark is run
		if (frameTime == 0) {
			if (this.camera != null) {
				// Only the callback and the preview are stopped inside the camera's own callback.
				// restartRunnable is posted so the benchmark, the release of the camera and its
				// views (releaseCameraResources) and the reopen run after this callback has returned.
				this.camera.setPreviewCallback(null);
				this.camera.stopPreview();
			}
			new Handler(Looper.getMainLooper()).post(restartRunnable);
		} else {
			// Frames are also dropped while previewing is false, which onClick sets for the
			// duration of a capture.
			if (frameBusy || !previewSurface.previewing)
				return;
			// Only the reference is kept. frameBusy is set until frameRunnable has processed it, so
			// newer frames are dropped meanwhile instead of queueing runnables.
			frameData = data;
			frameBusy = true;
			mainHandler.post(frameRunnable);
		}
	}

	/**
	 * Posted by onPreviewFrame so the benchmark and the camera rebuild run on the main looper.
	 */
	Runnable restartRunnable = new RestartRunnable();
	/**
	 * currentBlurTag is the blur last picked from the blur list; currentBlurType is the tag last
	 * passed to applyBlurFilter, and onResume restores that one.
	 */
	public String currentBlurTag = null;
	String currentBlurType = null;

	/**
	 * Releases the camera, its views and the native buffers in the order onPause uses, but leaves
	 * the fragments and the orientation listener alone.
	 */
	public void releaseCameraResources() {
		if (exposureSeekBar != null) {
			exposureSeekBar.setVisibility(View.INVISIBLE);
			exposureSeekBar.setEnabled(false);
			exposureSeekBar.setClickable(false);
		}

		if (camera != null) {
			camera.stopPreview();

			if (processedFrame != null) {
				processedFrame.release();
				processedFrame = null;
			}
			camera.setPreviewCallback(null);

			if (previewSurface != null) {
				previewSurface.activity = null;
				previewSurface.camera = null;
			}
			previewSurface = null;

			if (blurShapeView != null) {
				blurShapeView.release();
			}

			if (blurOverlay != null) {
				blurOverlay.clearBitmap();
			}

			blurShapeView = null;
			blurOverlay = null;

			if (blurFilter != null) {
				blurFilter.cleanup();
				blurFilter = null;
			}

			if (blurBitmap != null) {
				blurBitmap.recycle();
				blurBitmap = null;
			}

			if (overlayContainer != null)
				overlayContainer.removeAllViews();

			if (surfaceContainer != null)
				surfaceContainer.removeAllViews();

			overlayContainer = null;

			camera.release();
			camera = null;

			if (previewSurface != null) {
				previewSurface.camera = null;
			}

		}

	}

	/**
	 * Benchmarks at 400 x 400, stores the result as CameraSpeedValue and rebuilds through
	 * onResume; restoreCameraSettings then finds a speed but no sizes and calls applyPreviewSize.
	 */
	public void restartPreview() {
		frameTime = benchmarkFilter(400);
		prefsEditor.putFloat("CameraSpeedValue", frameTime);
		prefsEditor.apply();
		releaseCameraResources();
		// The shape position goes back to the sentinel values before the views are rebuilt.
		posX = -100000;
		posY = -1;
		posWidth = -100000;
		posHeight = -100000;
		onResume();

		// Hides the "Initializing ..." label that restoreCameraSettings showed while no speed was
		// stored.
		if (effectNameLabel != null)
			effectNameLabel.setAlpha(0.0f);
	}

	/**
	 * Applies flash, exposure and focus once a camera is open and its sizes are set.
	 */
	void refreshCameraSettings() {
		if (this.camera != null) {
			setFlashMode();
			updateExposureBar();
			setAutoFocus();
			if (exposureEnabled)
				updateExposureBar();
		}

	}

	/**
	 * Prefers continuous picture focus; otherwise it sets auto focus and starts one scan that
	 * reports to onAutoFocus. Returns 0 in every case.
	 */
	public int setAutoFocus() {
		if (hasFocusSupport()) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFocusModes();
			if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			} else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
				// start scanning
				camera.cancelAutoFocus();
				camera.autoFocus(this);
			}
		}
		return 0;
	}

	/**
	 * False when the camera lists no focus modes at all.
	 */
	public boolean hasFocusSupport() {
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		if (supportedFocusModes == null || supportedFocusModes.isEmpty() || supportedFocusModes.size() == 0)
			return false;
		return true;
	}

	/**
	 * Hides the bar when exposure is unsupported. Otherwise a stored non-zero compensation is
	 * reapplied and the slider goes to the remembered position for the facing; a stored 0 puts the
	 * slider at 50.
	 */
	public int updateExposureBar() {
		if (!supportsExposure()) {
			this.exposureSeekBar.setVisibility(View.INVISIBLE);
			this.exposureSeekBar.setEnabled(false);
			this.exposureSeekBar.setClickable(false);
		} else {
			if (exposureController.getOrientation() != 0) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setExposureCompensation(exposureController.getOrientation());
				camera.setParameters(parameters);
				if (cameraFacing == "front") {
					exposureSeekBar.setProgress(frontExposureValue);
				} else {
					exposureSeekBar.setProgress(backExposureValue);
				}
			} else {
				exposureSeekBar.setProgress(50);
			}
		}
		return 0;
	}

	/**
	 * Applies the bar's progressValue and remembers it per facing for updateExposureBar.
	 */
	public void onExposureChanged() {
		applyExposure(exposureSeekBar.progressValue);
		if (cameraFacing == "front")
			frontExposureValue = exposureSeekBar.progressValue;
		else
			backExposureValue = exposureSeekBar.progressValue;
	}

	/**
	 * As a side effect it refreshes minExposure and maxExposure; a range of 0..0 means no exposure
	 * compensation.
	 */
	public boolean supportsExposure() {

		if (this.camera == null) {
			return false;
		}

		Camera.Parameters parameters = this.camera.getParameters();
		this.minExposure = parameters.getMinExposureCompensation();
		this.maxExposure = parameters.getMaxExposureCompensation();

		return minExposure != 0 || maxExposure != 0;
	}

	/**
	 * Picks the first supported mode among off, auto and red-eye, so the flash stays off whenever
	 * off is offered.
	 */
	public void setFlashMode() {
		if (this.hasFlash() && this.camera != null) {
			Camera.Parameters parameters = this.camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			} else if (modes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			} else if (modes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
			}
			this.camera.setParameters(parameters);
		}
	}

	/**
	 * A camera whose only flash mode is off counts as having no flash.
	 */
	public boolean hasFlash() {
		if (this.camera == null) {
			return false;
		}
		Camera.Parameters parameters = this.camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null) {
			return false;
		}
		return !modes.isEmpty() && !(modes.size() == 1 && modes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
	}

	/**
	 * Three cases: sizes stored for this facing are applied; a stored speed without sizes runs
	 * applyPreviewSize; with neither, the first supported sizes serve as placeholders and
	 * frameTime stays 0, so the first frame starts the benchmark. Returns true in all three.
	 */
	public boolean restoreCameraSettings() {

		previewWidth = prefs.getInt("previewWidth" + cameraFacing, 0);
		previewHeight = prefs.getInt("previewHeight" + cameraFacing, 0);
		frameTime = prefs.getFloat("CameraSpeedValue", 0);

		if (previewWidth != 0 && previewHeight != 0) {
			Camera.Parameters parameters = this.camera.getParameters();

			pictureWidth = prefs.getInt("pictureWidth" + cameraFacing, 0);
			pictureHeight = prefs.getInt("pictureHeight" + cameraFacing, 0);
			surfaceWidth = prefs.getInt("surfaceWidth" + cameraFacing, 0);
			surfaceHeight = prefs.getInt("surfaceHeight" + cameraFacing, 0);

			parameters.setPreviewSize(previewWidth, previewHeight);
			parameters.setPictureSize(pictureWidth, pictureHeight);

			this.camera.setParameters(parameters);
		} else {
			if (frameTime > 0) {
				applyPreviewSize(frameTime);
			} else {
				Toast.makeText(getApplicationContext(), "Initializing Camera ... Please Wait..!!", Toast.LENGTH_LONG).show();
				effectNameLabel.setText("Initializing ...");
				effectNameLabel.setVisibility(View.VISIBLE);
				effectNameLabel.setAlpha(1.0f);
				effectNameLabel.invalidate();
				Camera.Parameters parameters = this.camera.getParameters();
				List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
				// The placeholder surface takes the preview size so onResume can lay out the views
				// until the restart replaces them.
				previewWidth = previewSizeList.get(0).width;
				previewHeight = previewSizeList.get(0).height;
				surfaceWidth = previewWidth;
				surfaceHeight = previewHeight;
				previewSizeList.clear();
				List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
				pictureWidth = pictureSizeList.get(0).width;
				pictureHeight = pictureSizeList.get(0).height;
				pictureSizeList.clear();
			}
		}

		return true;
	}

	/**
	 * Applies zoomLevel when the camera supports zoom; onKeyDown changes the level.
	 */
	void applyZoom() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isZoomSupported()) {
				int maxZoom = parameters.getMaxZoom();
				// Values above getMaxZoom are clamped to it, the counter too; negative values are ignored.
				if (zoomLevel >= 0) {
					zoomLevel = Math.min(zoomLevel, maxZoom);
					parameters.setZoom(zoomLevel);
					camera.setParameters(parameters);
				}
			}
		}
	}

	/**
	 * For activityRequestCode, HD_IMAGE_PURCHASED is copied from the saveHdImage flag in
	 * Shared_pref_online; any result other than OK stores false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Camera", "OnAcitivityResult line 1");
		if (requestCode == activityRequestCode) {
			Log.i("Camera", "result code ok --1");
			if (resultCode == RESULT_OK) {
				Log.i("Camera", "result code ok 1");

				final SharedPreferences purchasePrefs = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);

				if (purchasePrefs.getBoolean("saveHdImage", false)) {

					if (prefsEditor != null)
						prefsEditor.putBoolean("HD_IMAGE_PURCHASED", true).apply();

					Log.i("Camera", "result code ok 2");
				} else {
					if (prefsEditor != null)
						prefsEditor.putBoolean("HD_IMAGE_PURCHASED", false).apply();

					Log.i("Camera", "result code ok 3");
				}

			} else {
				Log.i("Camera", "result code ok 4" + "   " + resultCode);
				if (prefsEditor != null)
					prefsEditor.putBoolean("HD_IMAGE_PURCHASED", false).apply();
			}
		} else {
			Log.i("CameraActivity", "Else mein aaya on activity result" + resultCode);
		}
	}

	/**
	 * Closes the topmost open layer in order: demo overlay, settings panel, seek bar, shape grid.
	 * Only when none is open does it ask whether to leave.
	 */
	@Override
	public void onBackPressed() {
		Log.i("Camera", "onBackPress");
		boolean showdemo = prefs.getBoolean("showDemolayout", true);
		if (showdemo && demoLayout != null) {
			if (mainContainer != null)
				mainContainer.removeView(demoLayout);
			prefsEditor.putBoolean("showDemolayout", false);
			prefsEditor.apply();
		} else if (settingsOpen) {
			if (settingsPanel != null) {
				settingsPanel.removeAllViews();

				if (mainContainer != null) {
					mainContainer.removeView(settingsPanel);
					settingsPanel = null;
				}

				settingsOpen = false;
			}
			Log.i("Camarea", "isSettingsClcikcef");
		} else if (getFragmentManager().findFragmentByTag("SeekBarFragmentCamera") != null) {
			if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
						.clearIconFilter(currentTool);
			}
			hideSeekBar();

		} else if (getFragmentManager().findFragmentByTag("ShapeCategoryCamera") != null) {
			if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
						.clearIconFilter(currentTool);
			}
			hideShapeCategory();
		} else {
			try {

				dialog = new BlurAlertDialog(BlurCamCameraActivity.this, R.style.Theme_Custom_Dialog);

				dialog.setCancelable(true);
				dialog.setHasCancelButton(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setScreenWidth(screenWidth);
				dialog.setTitleColor(getResources().getColor(R.color.SelectedColor));
				dialog.setTextColor(getResources().getColor(R.color.cameraBgColor));
				dialog.setContentPadding(screenHeight);
				try {
					dialog.setDialogTitle(new StringBuilder(getText(R.string.exit).length()).append(
							getText(R.string.exit)).toString());
				} catch (Exception e) {
					dialog.setDialogTitle("Exit");

				}
				dialog.setMessage("Go back to the main page?");
				dialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class RestartRunnable implements Runnable {

		@Override
		public void run() {
			restartPreview();
		}
	}

	/**
	 * The switch branch tears the camera down like releaseCameraResources, flips cameraFacing and
	 * reopens through onResume; cameraSwitching makes an already queued frame runnable skip its
	 * work until onResume clears it.
	 */
	@Override
	public void onClick(View v) {
		String tag = v.getTag().toString();
		if (tag == null)
			return;

		if (tag.equals(switchCamTag)) {

			if (camera != null) {
				cameraSwitching = true;
				camera.stopPreview();

				if (processedFrame != null) {
					processedFrame.release();
					processedFrame = null;
				}

				camera.setPreviewCallback(null);

				if (previewSurface != null) {
					previewSurface.activity = null;
					previewSurface.camera = null;
				}
				previewSurface = null;

				if (blurShapeView != null) {
					blurShapeView.release();
				}

				if (blurOverlay != null) {
					blurOverlay.clearBitmap();
				}

				blurShapeView = null;
				blurOverlay = null;

				if (blurFilter != null) {
					blurFilter.cleanup();
					blurFilter = null;
				}

				if (blurBitmap != null) {
					blurBitmap.recycle();
					blurBitmap = null;
				}

				if (overlayContainer != null)
					overlayContainer.removeAllViews();

				if (surfaceContainer != null)
					surfaceContainer.removeAllViews();

				overlayContainer = null;

				camera.release();
				camera = null;

				if (previewSurface != null) {
					previewSurface.camera = null;
				}

				// Flipping the facing before onResume makes openCamera open the other camera and
				// restoreCameraSettings read that camera's sizes.
				cameraFacing = cameraFacing.equals("front") ? "back" : "front";
				posX = -100000;
				posY = -1;
				posWidth = -100000;
				posHeight = -100000;
				onResume();
			}
		} else if (tag.equals(captureTag)) {
			// A capture starts only from a running preview. Setting previewing to false stops
			// frame processing, and pausing the orientation listener keeps deviceRotation
			// unchanged while SaveImageTask uses it.
			if (previewSurface == null) {
				return;
			}
			if (previewSurface.previewing) {
				captureButton.setClickable(false);
				captureButton.setEnabled(false);
				previewSurface.previewing = false;

				if (camera != null) {
					orientationListener.disable();
					camera.takePicture(shutterCallback, null, pictureCallback);

				} else {
					// Without a camera, the button and the preview state are restored at once.
					captureButton.setClickable(true);
					captureButton.setEnabled(true);
					previewSurface.previewing = true;
				}
			}
		}

	}

	/**
	 * Rebuilds what onPause released: screen size, preview and HD flags, zoom, native libraries,
	 * camera, sizes, previewMat and the view stack.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		orientationListener.enable();
		Log.i("Camera", "onResume");
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(metrics);
		AppConfig.screenWidth = metrics.widthPixels;
		AppConfig.screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		if (prefs != null)
			previewOn = prefs.getBoolean("PREVIEW_ON", true);

		SharedPreferences purchasePrefs = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);

		// The HD purchase state from the other preferences file is copied into this activity's
		// file on every resume.
		if (purchasePrefs.getBoolean("saveHdImage", false))
		{
			hdImagePurchased = true;
			prefsEditor.putBoolean("HD_IMAGE_PURCHASED", hdImagePurchased).apply();
		}
		else
		{
			hdImagePurchased = false;
			prefsEditor.putBoolean("HD_IMAGE_PURCHASED", hdImagePurchased).apply();
		}

		zoomLevel = 0;

		// reload the native libraries when they are not available yet
		try {

			// Creating a Mat serves as a probe: it throws UnsatisfiedLinkError when OpenCV's
			// native code is not loaded.
			new Mat();
		} catch (UnsatisfiedLinkError ule) {

			Log.i("Library Not Found", "Library Not Found");
			if (OpenCVLoader.initDebug()) {
				try {

					System.loadLibrary("EditFilters");
					Log.i("", "Libraries Successfully Loaded");

				} catch (Throwable e) {
					Log.i("Failed to Load Library", "Failed to Load Library");
					e.printStackTrace();
					ule.printStackTrace();

				}
			}
		}

		try {

			// openCamera may throw after showing an alert; the catch at the end of this method
			// then skips the rest of the setup.
			camera = openCamera();

			if (!restoreCameraSettings()) {
				return;
			}

			refreshCameraSettings();

			if (previewMat != null) {
				previewMat.release();
			}

			// Allocated only after restoreCameraSettings has set the sizes, with 1.5 x height rows
			// for the NV21 layout.
			previewMat = new Mat(previewHeight / 2 + previewHeight, previewWidth, CvType.CV_8UC1);

			// Vertical placement on a 720 x 1280 screen at density 2: 94 above and 79.2 below
			// leave 1106.8, so a 960-pixel surface fits and its top margin becomes 79.2 + 146.8 /
			// 2 = 152.6. A surface too tall to fit starts at 0.
			double surfaceTop = horizontalRatio * screenWidth + 11 * getResources().getDisplayMetrics().density;
			double surfaceBottom = verticalRatio * screenWidth;
			// Horizontal centring; 0 when the surface is as wide as the screen, as
			// applyPreviewSize makes it.
			double surfaceLeft = (screenWidth - surfaceWidth) / 2.0;
			double surfaceRight = 0;
			if (surfaceHeight < screenHeight - surfaceTop - surfaceBottom) {

				surfaceTop = surfaceBottom
						+ (screenHeight - surfaceTop - surfaceBottom - surfaceHeight) / 2.0;
			} else {
				surfaceTop = 0;
			}
			FrameLayout.LayoutParams baseLayoutParams = new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight, 0);
			baseLayoutParams.setMargins((int) surfaceLeft, (int) surfaceTop, (int) surfaceRight, 0);

			blurOverlay = new BlurImageView(getApplicationContext());
			blurOverlay.setLayoutParams(baseLayoutParams);

			blurShapeView = new BlurPathView(getApplicationContext());
			// blurShapeView gets the overlay, both sizes and this activity before the camera
			// matrix and the saved tool settings are applied to it.
			blurShapeView.initialize(blurOverlay, surfaceWidth, surfaceHeight, previewWidth, previewHeight, this);
			blurShapeView.configureCameraMatrix(previewWidth, previewHeight, surfaceWidth, surfaceHeight, cameraFacing);

			Log.i("Camera", "blur type and amount " + currentBlurType + "  " + blurAmount1 + " rep "
					+ blurAmount2);
			blurShapeView.applySettings(this, shapeType, currentBlurType, blurAmount1, blurAmount2, overlayAmount, colorOverlayArgb,
					strokeWidthValue, strokeOpacityValue, pathColorArgb, posX, posY, posWidth, posHeight);
			blurShapeView.setLayoutParams(baseLayoutParams);

			// The preview surface is 1 x 1 pixel, so the picture on screen comes from blurOverlay
			// and blurShapeView stacked above it.
			previewSurface = new CameraPreview(this, camera, this);
			previewSurface.setLayoutParams(new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));

			overlayContainer = new FrameLayout(getApplicationContext());

			FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight,
					Gravity.TOP);
			overlayLayoutParams.setMargins(0, 0, 0, 0);
			overlayContainer.setLayoutParams(overlayLayoutParams);

			// Children added later draw on top: preview surface first, then blurOverlay, then
			// blurShapeView.
			surfaceContainer.addView(overlayContainer);
			overlayContainer.addView(previewSurface);
			overlayContainer.addView(blurOverlay);
			overlayContainer.addView(blurShapeView);

			// Clearing the flag lets PreviewFrameRunnable process frames again after a switch.
			cameraSwitching = false;

		} catch (Exception e) {
			// Any setup failure, including the exception openCamera rethrows, is printed and
			// leaves the screen partly built.
			e.printStackTrace();
		}
	}

	/**
	 * Turns sensor angles into deviceRotation, computes cameraRotation, and rebuilds the linear
	 * blur when the rotation step changes.
	 */
	class OrientationListener extends OrientationEventListener {

		OrientationListener(Context context, int rate) {

			super(context, rate);

		}

		@Override
		public void onOrientationChanged(int orientation) {

			if (orientation == ORIENTATION_UNKNOWN)
				return;

			if (orientation >= 0) {

				int rotation = 0;

				// Steps: 0-45 and 315-360 give 0, 46-135 give 270, 225-314 give 90, and the rest
				// give 180; e.g. 100 gives 270.
				if ((orientation >= 0 && orientation <= 45) || (orientation >= 315 && orientation <= 360)) {
					rotation = 0;
				} else if (orientation > 45 && orientation <= 135) {
					rotation = 270;
				} else if ((orientation >= 225) && (orientation < 315)) {
					rotation = 90;
				} else {
					rotation = 180;
				}
				deviceRotation = rotation;
			}

			// rotationChanged is true only for the callback in which the step differs from the
			// previous one.
			if (lastRotation != deviceRotation) {
				lastRotation = deviceRotation;
				rotationChanged = true;
			} else {

				rotationChanged = false;
			}

			Camera.CameraInfo info = new Camera.CameraInfo();
			int origCameraRotation = 0;

			try {
				Camera.getCameraInfo(cameraId, info);

				// Rounds to the nearest multiple of 90: (100 + 45) / 90 * 90 = 90. A back camera
				// with sensor orientation 90 then gets (90 + 90) % 360 = 180, and a front one with
				// 270 gets (270 - 90 + 360) % 360 = 180.
				int currentOrientation = ((orientation + 45) / 90 * 90);
				cameraRotation = 0;

				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					origCameraRotation = (info.orientation - currentOrientation + 360) % 360;
				} else { // back-facing
					origCameraRotation = (info.orientation + currentOrientation) % 360;
				}
				cameraRotation = origCameraRotation;
			} catch (Exception e) {
				// A failed camera lookup sets info to null, which skips the blur update below.
				info = null;
			}

			if (rotationChanged && info != null) {
				rotationChanged = false;
				resetPreview();
				// the linear blur direction follows the device rotation
				if (blurShapeView != null && blurShapeView.blurType != null
						&& blurShapeView.blurType.contains("Linear")) {
					// Same strength steps and angle rules as applyBlurFilter, except that the
					// facing comes from CameraInfo rather than cameraFacing.
					int blurMaskAmount = 0;
					if (blurShapeView.blurStrength <= 25) {
						blurMaskAmount = 0;
					} else if (blurShapeView.blurStrength <= 50) {
						blurMaskAmount = 2;
					} else if (blurShapeView.blurStrength <= 75) {
						blurMaskAmount = 4;
					} else {
						blurMaskAmount = 8;
					}
					blurShapeView.linearAngle = deviceRotation - 360;
					int currentAngle = 0;
					if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
						currentAngle = blurShapeView.linearAngle - 90;
					} else {
						if (deviceRotation == 90 || deviceRotation == 270) {
							currentAngle = blurShapeView.linearAngle + 90;
						} else {
							currentAngle = 270 + blurShapeView.linearAngle;
						}
					}

					Log.i("current_Orientation ", "current_Orientation ==  " + deviceRotation + "   "
							+ currentAngle + "  " + blurShapeView.linearAngle);
					blurFilterDescriptor = new ToneFilter("linearBlur", "linearBlur", null, new IntRange("", 0,
							blurMaskAmount, 8), new FloatRange("", 0, blurShapeView.blurAmount, 100), new DoubleRange("", 0, currentAngle, 100));

					if (blurFilter == null)
						blurFilter = new ImageFilterBlurTypes();

					blurFilter.reset(previewWidth, previewHeight, blurFilterDescriptor,
							getApplicationContext());
				}
			}

		}

	}

	/**
	 * Runs on the main looper for the frame held in frameData. With blurType null it shows the
	 * converted frame; Radial, Zoom and Linear go through blurFilter; Gaussian builds a blurred
	 * overlay with OpenCV.
	 */
	class PreviewFrameRunnable implements Runnable {

		@Override
		public void run() {
			frameBusy = true;
			Long process = System.currentTimeMillis();
			try {
				if (!cameraSwitching && blurShapeView != null) {

					// Copies the NV21 bytes into the preallocated previewMat, whose 1.5 x height
					// rows match one frame.
					previewMat.put(0, 0, frameData);

					blurShapeView.effectMode = effectMode;

					if (blurShapeView.blurType == null) {

						if (processedFrame == null)
							processedFrame = new Mat();

						// The plain path needs no overlay bitmap, so a leftover Gaussian bitmap is
						// detached and recycled.
						if (blurBitmap != null) {
							if (blurOverlay != null)
								blurOverlay.bitmap = null;
							blurBitmap.recycle();
							blurBitmap = null;
						}

						// Effect modes 2 and 4 convert the frame to grey and the other modes to RGB;
						// the Gaussian path below repeats this choice.
						if (effectMode != 4 && effectMode != 2) {
							Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2RGB_NV21);
						} else {
							Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2GRAY_420);
						}

						blurShapeView.setPhotoFrame(processedFrame, false);
					} else if (blurShapeView.blurType.contains("Radial") || blurShapeView.blurType.contains("Zoom")
							|| blurShapeView.blurType.contains("Linear")) {
						// After a restart blurType can be restored while blurFilter is still null;
						// applyBlurFilter creates and resets the filter from the stored values.
						if (blurFilter == null) {
							applyBlurFilter(blurShapeView.blurType, blurShapeView.blurAmount, blurShapeView.blurStrength);
						}

						// The shape view receives the filter's frames as its listener.
						blurFilter.frameListener = blurShapeView;

						blurOverlay.updateMatrix(previewWidth, previewHeight, surfaceWidth, surfaceHeight, cameraFacing,
								blurShapeView.blurType, blurShapeView.blurStrength);

						if (processedFrame != null) {
							processedFrame.release();
							processedFrame = null;
						}

						if (blurBitmap != null) {

							if (blurOverlay != null) {
								blurOverlay.bitmap = null;
							}

							blurBitmap.recycle();
							blurBitmap = null;
						}

						blurFilter.filterMode = effectMode;
						blurShapeView.effectMode = effectMode;
						// applyObject returns a Bitmap that replaces the overlay's image when both
						// exist.
						Bitmap filtered = (Bitmap) blurFilter.applyObject(previewMat);
						if (filtered != null && blurOverlay != null) {
							blurOverlay.setBitmap(filtered);
						}
					} else if (blurShapeView.blurType.contains("Gaussian")) {
						if (processedFrame == null) {
							processedFrame = new Mat();
						}
						// Amount 0..100 becomes 0..75, e.g. 50 gives 37.5; a value of 0 or less
						// shows the frame unblurred.
						double scaleFactor = (blurShapeView.blurAmount / 100.0) * 75.0;

						if (!(scaleFactor > 0)) {
							if (effectMode != 4 && effectMode != 2) {
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2RGB_NV21);
							} else {
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2GRAY_420);
							}

							blurShapeView.setPhotoFrame(processedFrame, false);
						} else {

							// Modes 2 and 3 pass one form to blurShapeView and then convert
							// processedFrame again, so the blurred overlay uses the other form:
							// mode 2 has a grey sharp frame with a colour blur, and mode 3 the
							// reverse.
							if (effectMode == 1) {
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2RGB_NV21);
								blurShapeView.setPhotoFrame(processedFrame, true);
							} else if (effectMode == 2) {
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2GRAY_420);
								blurShapeView.setPhotoFrame(processedFrame, true);
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2RGB_NV21);
							} else if (effectMode == 3) {
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2RGB_NV21);
								blurShapeView.setPhotoFrame(processedFrame, true);
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2GRAY_420);
							} else if (effectMode == 4) {
								Imgproc.cvtColor(previewMat, processedFrame, Imgproc.COLOR_YUV2GRAY_420);
								blurShapeView.setPhotoFrame(processedFrame, true);
							}

							blurShapeView.effectMode = effectMode;

							// Strength 0 is passed here, unlike on the filter path.
							blurOverlay.updateMatrix(previewWidth, previewHeight, surfaceWidth, surfaceHeight, cameraFacing,
									blurShapeView.blurType, 0);

							// blur a third-size copy of the frame and show it as overlay
							int relativeWidth = processedFrame.cols() / 3;
							int relativeHeight = processedFrame.rows() / 3;

							// Example for a 640 x 480 frame at amount 50: thirds of 213 x 160 give
							// apertures (int)(213 / 500 * 37.5) = 15 and (int)(160 / 500 * 37.5) =
							// 12, which becomes 13; the sigmas are 3.5 and about 3.03.
							int apertureWidth = (int) (relativeWidth / 500.0 * scaleFactor);
							int apertureHeight = (int) (relativeHeight / 500.0 * scaleFactor);

							Imgproc.resize(processedFrame, processedFrame, new Size(relativeWidth, relativeHeight));

							// Even sizes, including 0 at small amounts, are raised by one because
							// GaussianBlur needs odd kernel sizes of at least 1.
							if (apertureWidth % 2 == 0)
								apertureWidth++;
							float sigmaX = (apertureWidth / 15.0f) * 3.5f;

							if (apertureHeight % 2 == 0)
								apertureHeight++;

							Imgproc.GaussianBlur(processedFrame, processedFrame, new Size(apertureWidth, apertureHeight),
									sigmaX, apertureHeight / 15.0f * 3.5f);

							// Created at the reduced size of the first Gaussian frame and reused
							// while the Gaussian path continues.
							if (blurBitmap == null) {
								blurBitmap = Bitmap.createBitmap(processedFrame.cols(), processedFrame.rows(),
										Bitmap.Config.ARGB_8888);
							}

							Utils.matToBitmap(processedFrame, blurBitmap);

							if (blurOverlay != null) {
								blurOverlay.setBitmap(blurBitmap);
							}
						}
					}
				}

			} catch (CvException e) {
				e.printStackTrace();
			} catch (FilterException e) {
				e.printStackTrace();
			}

			// Cleared after both handled exception types too, so the next frame is accepted.
			frameBusy = false;
			Long processTime = System.currentTimeMillis() - process;

			frameCount = frameCount + 1;
			frameTimeSum += processTime;
		}
	}

	private Runnable frameRunnable = new PreviewFrameRunnable();
	/**
	 * Handler on the main looper that runs frameRunnable; frameData and frameBusy pass one frame
	 * at a time from onPreviewFrame to it.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	boolean cameraSwitching = false;
	boolean frameBusy = false;
	private byte[] frameData = null;
	float frameCount = 0;
	float frameTimeSum = 0;

	/**
	 * With no facing chosen yet it tries the back camera, then the front one. Any exception shows
	 * an alert and is rethrown as RuntimeException; a facing with no matching camera returns null.
	 */
	public Camera openCamera() {
		Camera openedCamera = null;
		try {

			if (this.cameraFacing == null) {
				openedCamera = this.openBackCamera();
				exposureController = backExposureController;
				if (openedCamera != null) {

					return openedCamera;
				} else {
					openedCamera = this.openFrontCamera();
					exposureController = frontExposureController;
				}
			} else if (this.cameraFacing.equals("back")) {

				openedCamera = openBackCamera();
				exposureController = backExposureController;
				return openedCamera;
			} else if (this.cameraFacing.equals("front")) {

				openedCamera = openFrontCamera();
				exposureController = frontExposureController;
			}
		} catch (Exception e) {
			new AlertDialog.Builder(this)
					.setTitle("Unable to launch Camera")
					.setMessage("Camera already in use somewhere. You'll have to comeback later!")
					.setPositiveButton("OK", new OkClickListener()).setIcon(android.R.drawable.ic_dialog_alert).show();

			throw new RuntimeException(e);

		}

		return openedCamera;
	}

	/**
	 * Shows the switch button when there is more than one camera, opens the first back-facing
	 * camera and stores its facing in the preferences; with none it returns null and leaves
	 * cameraId at the camera count.
	 */
	public Camera openBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();

		int numberOfCameras = Camera.getNumberOfCameras();

		// Get number of cameras
		if (numberOfCameras > 1) {
			switchCamButton.setClickable(true);
			switchCamButton.setEnabled(true);
			switchCamButton.setVisibility(View.VISIBLE);
			switchCamButton.setOnClickListener(this);
			cameraCount = 2;
		}

		// Search for the back facing camera
		for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
			Camera.getCameraInfo(cameraId, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				Camera openedCamera = Camera.open(cameraId);
				cameraFacing = "back";

				prefsEditor.putString("Camera_Facing", cameraFacing);
				prefsEditor.apply();
				return openedCamera;
			}

		}

		return null;
	}

	/**
	 * Mirrors openBackCamera for the front-facing camera.
	 */
	public Camera openFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();

		int numberOfCameras = Camera.getNumberOfCameras();

		// Get number of cameras
		if (numberOfCameras > 1) {
			switchCamButton.setClickable(true);
			switchCamButton.setEnabled(true);
			switchCamButton.setVisibility(View.VISIBLE);
			switchCamButton.setOnClickListener(this);
			cameraCount = 2;
		}

		// Search for the front facing camera
		for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
			Camera.getCameraInfo(cameraId, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Camera openedCamera = Camera.open(cameraId);
				cameraFacing = "front";
				prefsEditor.putString("Camera_Facing", cameraFacing);
				prefsEditor.apply();
				return openedCamera;
			}

		}

		return null;
	}

	/**
	 * The grid slides out over 150 ms, and its fragment is removed in onAnimationEnd, so it stays
	 * visible while it moves.
	 */
	void hideShapeCategory() {
		Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_down);
		slideOut.setDuration(150L);
		if (shapeContainer != null) {
			shapeContainer.startAnimation(slideOut);
		}
		slideOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					if (getFragmentManager().findFragmentByTag("ShapeCategoryCamera") != null) {
						getFragmentManager().beginTransaction()
								.remove(getFragmentManager()
										.findFragmentByTag("ShapeCategoryCamera")).commit();
					}
					if (shapeContainer != null) {
						shapeContainer.removeAllViews();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * The slider slides out over 100 ms; its fragment is removed when the animation ends, and
	 * seekReady is set to true there even after an exception.
	 */
	void hideSeekBar() {
		Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_seek_bottom);
		slideOut.setDuration(100L);
		slideOut.setInterpolator(new AnticipateInterpolator());
		if (seekBarContainer != null) {
			seekBarContainer.startAnimation(slideOut);
		}
		slideOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					if (getFragmentManager().findFragmentByTag("SeekBarFragmentCamera") != null) {
						getFragmentManager().beginTransaction()
								.remove(getFragmentManager().findFragmentByTag("SeekBarFragmentCamera")).commit();
					}
					if (seekBarContainer != null) {
						seekBarContainer.removeAllViews();
					}
					seekReady = true;
				} catch (Exception e) {
					seekReady = true;
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	Camera.ShutterCallback shutterCallback = new ShutterListener();
	Camera.PictureCallback pictureCallback = new PictureTakenCallback();

	class SeekBarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Saves the picture bytes in the background and restarts the camera preview at once; frames
	 * are still not processed until onSaveFinished sets previewing back to true.
	 */
	class PictureTakenCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			SaveImageTask task = new SaveImageTask();
			task.execute(data);
			camera.startPreview();

		}
	}

	class ShutterListener implements Camera.ShutterCallback {

		@Override
		public void onShutter() {

		}
	}

	int effectModeValueToSend = 1;
	/**
	 * Request code matched in onActivityResult.
	 */
	int activityRequestCode = 2;

	/**
	 * A direct tap has already changed the box, so the state flips to match and setChecked with
	 * the same value fires no further callback. After a row click, this listener only consumes
	 * instaIgnoreChange.
	 */
	class InstaCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i("CameraActivity", "ONchecked change call hua insta ka" + isChecked);
			if (instaIgnoreChange) {
				instaIgnoreChange = false;
				return;
			} else
				instaIgnoreChange = false;

			instaSize = !instaSize;
			instaCheckBox.setChecked(instaSize);

		}

	}

	class InstaRowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (instaCheckBox != null) {
				instaIgnoreChange = true;
				instaSize = !instaSize;
				instaCheckBox.setChecked(instaSize);
			}

		}

	}

	/**
	 * Flips POWER_BUTTON_ON in the preferences (true when missing) and sets the box to the new
	 * value.
	 */
	class PowerCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i("CameraActivity", "ONchecked change call hua powerSwitch ka" + isChecked);
			if (powerIgnoreChange) {
				powerIgnoreChange = false;
				return;
			} else
				powerIgnoreChange = false;

			if (prefs != null) {
				powerButtonOn = prefs.getBoolean("POWER_BUTTON_ON", true);
				if (powerButtonOn) {
					Log.i("CameraActivity", " power value  " + powerButtonOn);
					prefsEditor.putBoolean("POWER_BUTTON_ON", false).apply();
					powerButtonOn = false;
					powerCheckBox.setChecked(false);

				} else {
					Log.i("CameraActivity", " power value in else  " + previewOn);
					prefsEditor.putBoolean("POWER_BUTTON_ON", true).apply();
					powerButtonOn = true;
					powerCheckBox.setChecked(true);

				}
			}

		}

	}

	/**
	 * Same toggle as PowerCheckedListener, started from the row; powerIgnoreChange keeps the
	 * listener from toggling a second time.
	 */
	class PowerRowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (powerCheckBox != null) {
				powerIgnoreChange = true;
				if (prefs != null) {
					powerButtonOn = prefs.getBoolean("POWER_BUTTON_ON", true);
					if (powerButtonOn) {
						Log.i("CameraActivity", " power value  " + powerButtonOn);
						prefsEditor.putBoolean("POWER_BUTTON_ON", false).apply();
						powerButtonOn = false;
						powerCheckBox.setChecked(false);

					} else {
						Log.i("CameraActivity", " power value in else  " + previewOn);
						prefsEditor.putBoolean("POWER_BUTTON_ON", true).apply();
						powerButtonOn = true;
						powerCheckBox.setChecked(true);

					}
				}
			}
		}

	}

	/**
	 * Flips PREVIEW_ON, which decides in onSaveFinished whether a saved photo opens the preview
	 * screen or goes straight to the gallery.
	 */
	class PreviewCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i("CameraActivity", "ONchecked change call hua preview ka" + isChecked);
			if (previewIgnoreChange) {
				previewIgnoreChange = false;
				return;
			}
			else
				previewIgnoreChange = false;

			if (prefs != null) {
				previewOn = prefs.getBoolean("PREVIEW_ON", true);
				if (previewOn) {
					Log.i("CameraActivity", " preview value in onCheckChanegd  " + previewOn);
					prefsEditor.putBoolean("PREVIEW_ON", false).apply();
					previewOn = false;
					previewCheckBox.setChecked(false);
				} else {
					Log.i("CameraActivity", " preview value in else onCheckChanegd  " + previewOn);
					prefsEditor.putBoolean("PREVIEW_ON", true).apply();
					previewOn = true;
					previewCheckBox.setChecked(true);
				}
			}
		}

	}

	/**
	 * Same toggle started from the row; previewIgnoreChange makes the listener skip the callback
	 * that setChecked fires.
	 */
	class PreviewRowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (previewCheckBox != null) {
				previewIgnoreChange = true;

				if (prefs != null) {
					previewOn = prefs.getBoolean("PREVIEW_ON", true);
					if (previewOn) {
						Log.i("CameraActivity", " preview value  " + previewOn);
						prefsEditor.putBoolean("PREVIEW_ON", false).apply();
						previewOn = false;
						previewCheckBox.setChecked(false);

					} else {
						Log.i("CameraActivity", " preview value in else  " + previewOn);
						prefsEditor.putBoolean("PREVIEW_ON", true).apply();
						previewOn = true;
						previewCheckBox.setChecked(true);

					}
				}
			}
		}

	}

	/**
	 * Toggles exposureEnabled and shows or hides the exposure bar to match.
	 */
	class ExposureCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i("CameraActivity", "ONchecked change call hua exposure ka" + isChecked);
			if (exposureIgnoreChange) {
				exposureIgnoreChange = false;
				return;
			}
			else
				exposureIgnoreChange = false;

			exposureEnabled = !exposureEnabled;
			exposureCheckBox.setChecked(exposureEnabled);
			setExposureVisible(exposureEnabled);
		}

	}

	/**
	 * Row version of the exposure toggle, guarded by exposureIgnoreChange.
	 */
	class ExposureRowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (exposureCheckBox != null) {
				exposureIgnoreChange = true;
				exposureEnabled = !exposureEnabled;
				exposureCheckBox.setChecked(exposureEnabled);
				setExposureVisible(exposureEnabled);
			}

		}

	}

	/**
	 * Settings panel views, created again on each open and dropped on close.
	 */
	RelativeLayout.LayoutParams settingsPanelParams;
	LinearLayout settingsPanel;
	LinearLayout exposureRow;

	LinearLayout previewRow;
	LinearLayout hdImageRow;
	LinearLayout.LayoutParams rowLayoutParams;
	LinearLayout instaRow;
	LinearLayout powerRow;
	LinearLayout.LayoutParams checkBoxParams;
	TextView exposureLabel;
	TextView previewLabel;
	TextView instaLabel;
	TextView powerButtonLabel;
	TextView hdImageLabel;
	CheckBox exposureCheckBox;
	CheckBox previewCheckBox;
	CheckBox instaCheckBox;
	CheckBox powerCheckBox;
	LinearLayout.LayoutParams labelParams;

	String expSwitchTag = "expSwitch";
	String prevSwitchTag = "prevSwitch";
	String instaSwitchTag = "instaSwitch";
	String hdImageTag = "hdImage";
	String powerButtonTag = "powerButtonCapture";

	/**
	 * Each click toggles settingsOpen; opening builds a new panel below the top bar, half the
	 * screen wide and aligned right, and closing removes it.
	 */
	class SettingsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			settingsOpen = !settingsOpen;

			if (settingsOpen) {
				// New checkboxes start with no pending ignore, so flags left from an earlier panel
				// are cleared.
				previewIgnoreChange = false;
				exposureIgnoreChange = false;
				instaIgnoreChange = false;
				settingsPanel = new LinearLayout(getApplicationContext());
				settingsPanel.setId(3162);
				settingsPanel.setOrientation(LinearLayout.VERTICAL);
				settingsPanel.setBackgroundColor(getResources().getColor(R.color.grayBG));
				int settingWidth = screenWidth / 2;
				settingsPanelParams = new RelativeLayout.LayoutParams(settingWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				settingsPanelParams.addRule(RelativeLayout.BELOW, topImagesContainer.getId());
				settingsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				settingsPanelParams.topMargin = margin;
				settingsPanel.setLayoutParams(settingsPanelParams);

				exposureRow = new LinearLayout(getApplicationContext());
				exposureRow.setTag(expSwitchTag);
				exposureRow.setOrientation(LinearLayout.HORIZONTAL);
				// Rows are a tenth of the screen width tall, e.g. 72 pixels on a 720-pixel screen.
				int rowHeight = screenWidth / 10;
				rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
				rowLayoutParams.topMargin = margin;
				labelParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.3),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				exposureLabel = new TextView(getApplicationContext());
				exposureLabel.setLayoutParams(labelParams);
				exposureLabel.setTextColor(getResources().getColor(R.color.linearBGColor));
				exposureLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				exposureLabel.setText("Exposure");
				exposureLabel.setGravity(Gravity.CENTER_HORIZONTAL);

				exposureRow.setLayoutParams(rowLayoutParams);
				exposureRow.addView(exposureLabel);

				checkBoxParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.15),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				checkBoxParams.leftMargin = (int) (screenWidth * 0.05);
				exposureCheckBox = new CheckBox(getApplicationContext());
				// The box shows the current state without any callback, because its listener is
				// attached only afterwards.
				exposureCheckBox.setChecked(exposureEnabled);
				exposureCheckBox.setLayoutParams(checkBoxParams);
				exposureCheckBox.setButtonDrawable(R.drawable.checkbox_drawable);
				exposureRow.addView(exposureCheckBox);
				exposureRow.setOnClickListener(new ExposureRowClickListener());
				exposureCheckBox.setOnCheckedChangeListener(new ExposureCheckedListener());
				settingsPanel.addView(exposureRow);

				previewRow = new LinearLayout(getApplicationContext());
				previewRow.setOrientation(LinearLayout.HORIZONTAL);
				previewRow.setTag(prevSwitchTag);

				labelParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.3),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				previewLabel = new TextView(getApplicationContext());
				previewLabel.setLayoutParams(labelParams);
				previewLabel.setTextColor(getResources().getColor(R.color.linearBGColor));
				previewLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				previewLabel.setText("Preview");
				previewLabel.setGravity(Gravity.CENTER);
				previewRow.setLayoutParams(rowLayoutParams);
				previewRow.addView(previewLabel);

				previewCheckBox = new CheckBox(getApplicationContext());
				// Reflects PREVIEW_ON, checked when the key is missing.
				if (prefs != null) {
					if (prefs.getBoolean("PREVIEW_ON", true)) {
						previewCheckBox.setChecked(true);
					} else {
						previewCheckBox.setChecked(false);
					}
				}
				previewCheckBox.setButtonDrawable(R.drawable.checkbox_drawable);
				previewCheckBox.setTag(prevSwitchTag);
				previewCheckBox.setLayoutParams(checkBoxParams);
				previewRow.addView(previewCheckBox);
				previewRow.setOnClickListener(new PreviewRowClickListener());
				previewCheckBox.setOnCheckedChangeListener(new PreviewCheckedListener());
				settingsPanel.addView(previewRow);

				// the insta size, power button and HD image rows are built but not shown
				instaRow = new LinearLayout(getApplicationContext());
				instaRow.setOrientation(LinearLayout.HORIZONTAL);
				instaRow.setTag(instaSwitchTag);

				labelParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.3),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				instaLabel = new TextView(getApplicationContext());
				instaLabel.setLayoutParams(labelParams);
				instaLabel.setTextColor(getResources().getColor(R.color.linearBGColor));
				instaLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				instaLabel.setText("Insta Size");
				instaLabel.setGravity(Gravity.CENTER);
				instaRow.setLayoutParams(rowLayoutParams);

				instaCheckBox = new CheckBox(getApplicationContext());
				instaCheckBox.setChecked(instaSize);
				instaCheckBox.setTag(instaSwitchTag);
				instaCheckBox.setLayoutParams(checkBoxParams);
				instaCheckBox.setButtonDrawable(R.drawable.checkbox_drawable);
				instaRow.addView(instaLabel);
				instaRow.addView(instaCheckBox);
				instaRow.setOnClickListener(new InstaRowClickListener());
				instaCheckBox.setOnCheckedChangeListener(new InstaCheckedListener());

				powerRow = new LinearLayout(getApplicationContext());
				powerRow.setTag(powerButtonTag);
				powerRow.setOrientation(LinearLayout.HORIZONTAL);
				rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
				rowLayoutParams.topMargin = margin;
				labelParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.3),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				powerButtonLabel = new TextView(getApplicationContext());
				powerButtonLabel.setLayoutParams(labelParams);
				powerButtonLabel.setTextColor(getResources().getColor(R.color.linearBGColor));
				powerButtonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				powerButtonLabel.setText("Power Button Capture ?");
				powerButtonLabel.setGravity(Gravity.CENTER_HORIZONTAL);

				powerRow.setLayoutParams(rowLayoutParams);
				powerRow.addView(powerButtonLabel);

				powerCheckBox = new CheckBox(getApplicationContext());
				powerCheckBox.setChecked(powerButtonOn);
				powerCheckBox.setLayoutParams(checkBoxParams);
				powerCheckBox.setButtonDrawable(R.drawable.checkbox_drawable);
				powerRow.addView(powerCheckBox);
				powerRow.setOnClickListener(new PowerRowClickListener());
				powerCheckBox.setOnCheckedChangeListener(new PowerCheckedListener());

				hdImageRow = new LinearLayout(getApplicationContext());
				hdImageRow.setOrientation(LinearLayout.HORIZONTAL);
				hdImageRow.setTag(hdImageTag);

				labelParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.5),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				hdImageLabel = new TextView(getApplicationContext());
				hdImageLabel.setLayoutParams(labelParams);
				hdImageLabel.setTextColor(getResources().getColor(R.color.linearBGColor));
				hdImageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				hdImageLabel.setText("Save an HD  image ?");
				hdImageLabel.setGravity(Gravity.CENTER);
				rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
				rowLayoutParams.topMargin = margin;
				rowLayoutParams.leftMargin = margin;
				rowLayoutParams.bottomMargin = margin;
				hdImageRow.setLayoutParams(rowLayoutParams);
				hdImageRow.addView(hdImageLabel);
				hdImageRow.setOnClickListener(new PurchaseClickListener());

				mainContainer.addView(settingsPanel);
			} else {
				Log.i("Camera", "oncreate mein else wala part");
				// Closing disables the panel before removing it from mainContainer.
				if (settingsPanel != null) {
					settingsPanel.removeAllViews();
					settingsPanel.setClickable(false);
					settingsPanel.setEnabled(false);
					if (mainContainer != null) {
						mainContainer.removeView(settingsPanel);
						settingsPanel = null;
					}

				}

			}

		}

		/**
		 * Opens the purchase dialog after closing the settings panel; purchaseDialogShown stays
		 * true until onCancel clears it.
		 */
		class PurchaseClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (settingsPanel != null) {
					settingsPanel.removeAllViews();
					if (mainContainer != null) {
						mainContainer.removeView(settingsPanel);
						settingsPanel = null;
					}
					settingsOpen = false;
				}
				purchaseDialogShown = true;

				dialog = new BlurAlertDialog(BlurCamCameraActivity.this, R.style.Theme_Custom_Dialog);

				// Unlike the exit dialog, this one is created with setCancelable(false).
				dialog.setCancelable(false);
				dialog.setHasCancelButton(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
				dialog.setScreenWidth(screenWidth);
				dialog.setTitleColor(getResources().getColor(R.color.SelectedColor));
				dialog.setTextColor(getResources().getColor(R.color.cameraBgColor));
				dialog.setContentPadding(screenHeight);
				dialog.setTitleTextSize(25.0F);
				dialog.setMessageTextSize(16.0F);
				try {
					dialog.setDialogTitle(new StringBuilder(getText(R.string.purchaseDialog).length()).append(
							getText(R.string.purchaseDialog)).toString());
				} catch (Exception e) {
					dialog.setDialogTitle("Purchase");

				}
				dialog.setMessage("Unlock and save a high resolution image");
				dialog.show();

			}

		}

	}

	/**
	 * Cycles effectMode through 1, 2, 3, 4 and back to 1, and shows the matching icon; the next
	 * processed frame uses the new mode.
	 */
	class EffectModeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			effectModeIndex++;
			effectModeIndex %= 4;

			effectMode = effectModeIndex + 1;

			if (effectMode == 1) {
				effectModeButton.setImageResource(R.drawable.mode1);
			} else if (effectMode == 2) {
				effectModeButton.setImageResource(R.drawable.mode2);
			} else if (effectMode == 3) {
				effectModeButton.setImageResource(R.drawable.mode3);
			} else if (effectMode == 4) {
				effectModeButton.setImageResource(R.drawable.mode4);
			}

			Log.i("CameraActivity", "value of mode " + effectMode);
		}

	}

	/**
	 * Saves the captured bytes off the main thread and reports back on it; the result string is
	 * null, so success is read from saveFailed and savedPath.
	 */
	class SaveImageTask extends AsyncTask<byte[], String, String> {

		boolean saveFailed = false;
		String savedPath = null;

		public SaveImageTask() {
			// The shared progressDialog is replaced by a new one for each capture.
			progressDialog = new LoadingDialog(BlurCamCameraActivity.this);
		}

		@Override
		protected String doInBackground(byte[]... params) {
			return saveCapturedImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSaveFinished(result);
		}

		/**
		 * Shows the non-cancellable loading dialog before the background work starts; a failure
		 * here is only printed.
		 */
		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setShowProgress(true);
				progressDialog.setLoadingText("Taking Picture");
				progressDialog.setDimensions(screenWidth, screenHeight);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		/**
		 * Writes the captured picture, then crops, rotates and processes it with the current blur shape.
		 */
		protected String saveCapturedImage(byte[]... data) {
			// Tries the app folder on external storage, then Pictures, then DCIM, and finally the
			// storage root.
			try {
				File photoDirectory = Environment.getExternalStorageDirectory();
				File pictureDirectory = new File(photoDirectory, "BlurCamera-EasyFocus");
				if (!pictureDirectory.exists() && !pictureDirectory.mkdirs()) {
					Log.i("CAMERA ACTIVITY", "failed to create directory");
					pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!pictureDirectory.exists() && !pictureDirectory.mkdirs()) {
						pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						if (!pictureDirectory.exists() && !pictureDirectory.mkdirs()) {
							pictureDirectory = new File(Environment.getExternalStorageDirectory().getPath());
						}
					}
				} else {
					photoDirectory = Environment.getExternalStorageDirectory();
					pictureDirectory = new File(photoDirectory, "BlurCamera-EasyFocus");
					if (!pictureDirectory.exists())
						pictureDirectory.mkdirs();
				}

				// The file name carries the capture time to the second.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				savedPath = pictureDirectory.getPath() + File.separator + "BlurCamera-EasyFocus" + "_" + timeStamp
						+ ".jpg";
				File savedFile = new File(savedPath);
				// JPEG data is written as it is; other formats are wrapped as NV21 or YUY2 at the
				// picture size and compressed to JPEG at quality 100.
				if (camera.getParameters().getPictureFormat() == ImageFormat.JPEG) {
					FileOutputStream fileOutputStream = new FileOutputStream(savedFile.getPath());
					fileOutputStream.write(data[0]);
					fileOutputStream.flush();
					fileOutputStream.close();
				} else {
					YuvImage yuvImage;
					if (camera.getParameters().getPictureFormat() == ImageFormat.NV21) {
						yuvImage = new YuvImage(data[0], ImageFormat.NV21, pictureWidth, pictureHeight, null);
					} else {
						yuvImage = new YuvImage(data[0], ImageFormat.YUY2, pictureWidth, pictureHeight, null);
					}
					Rect rect = new Rect(0, 0, pictureWidth, pictureHeight);
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					yuvImage.compressToJpeg(rect, 100, outputStream);
					FileOutputStream fileOutputStream = new FileOutputStream(savedFile.getPath());
					fileOutputStream.write(outputStream.toByteArray());
					fileOutputStream.flush();
					fileOutputStream.close();
				}

				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, cameraInfo);

				// windowRotation is 0, so both branches give the sensor orientation itself, e.g.
				// 90.
				int windowRotation = 0;
				int sensorRotation = 0;
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					sensorRotation = (cameraInfo.orientation + windowRotation + 360) % 360;
				} else { // back-facing
					sensorRotation = (cameraInfo.orientation + windowRotation) % 360;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the dimensions of the written file, without decoding its pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(savedPath, options);

				double decodeWidth = options.outWidth;
				double decodeHeight = options.outHeight;

				// the largest square size that fits into the available memory
				long unallocatedMemory = (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory());
				long freeMemory = Runtime.getRuntime().freeMemory();
				double availableMemory = unallocatedMemory + freeMemory;
				int usableMemory = (int) (availableMemory * 0.95);
				// Treats the memory as 8 bytes per pixel of a square: 64 MB usable gives
				// sqrt(8,388,608), about 2896, which AppConfig.previewHeightLimit may lower.
				double maxDimen = Math.sqrt(usableMemory / 8.0);
				Log.i("save bitamp ", "maxDimen ==== " + maxDimen + "     actual " + decodeWidth + "  "
						+ decodeHeight);

				Log.i("dimes ", "prw prh piw pih suw suh scrw scrh" + cameraFacing + "  " + previewWidth + "  "
						+ previewHeight + "  " + pictureWidth + "  " + pictureHeight + "  " + surfaceWidth + "  "
						+ surfaceHeight + "  " + screenWidth + "  " + screenHeight);

				Mat matToProcess = Highgui.imread(savedPath, Highgui.CV_LOAD_IMAGE_COLOR);
				if (maxDimen > AppConfig.previewHeightLimit) {
					maxDimen = AppConfig.previewHeightLimit;
				}
				// sourceAspect is the surface's height/width, which equals
				// previewWidth/previewHeight and so matches the landscape picture; the target area
				// stays near maxDimen squared, e.g. 2000 and 4:3 give 2309 x 1732.
				double sourceAspect = (surfaceHeight * 1.0) / (surfaceWidth * 1.0);
				int finalWidth = (int) (Math.sqrt(maxDimen * maxDimen * sourceAspect));
				int finalHeight = (int) (finalWidth / sourceAspect);
				// When the target is at least as wide as the picture, the width decides: at or
				// above pictureWidth the picture keeps its full size and is only cropped, e.g.
				// 1600 x 1200 at 4:3 stays 1600 x 1200; otherwise it is scaled to finalWidth
				// first. The else branch does the same with heights.
				if (sourceAspect >= decodeWidth / decodeHeight) {
					if (finalWidth >= pictureWidth) {
						finalWidth = pictureWidth;
						finalHeight = (int) (finalWidth / sourceAspect);
					} else {
						double scale = finalWidth / decodeWidth;
						Imgproc.resize(matToProcess, matToProcess, new Size(finalWidth, (int) (decodeHeight * scale)));
					}
				} else {
					if (finalHeight < pictureHeight) {
						finalWidth = (int) (sourceAspect * finalHeight);
						double scale = finalHeight / decodeHeight;
						Imgproc.resize(matToProcess, matToProcess, new Size((int) (decodeWidth * scale), finalHeight));
						Log.i("kohli 2", finalHeight + "  " + finalHeight + "  " + finalWidth + "  "
								+ matToProcess.cols() + "  " + matToProcess.rows());
					} else {
						finalWidth = (int) (pictureHeight * sourceAspect);
						Log.i("kohli1 ", finalHeight + "  " + pictureHeight + "  " + finalWidth);
						finalHeight = pictureHeight;
					}
				}
				double matWidth = matToProcess.cols();
				double matHeight = matToProcess.rows();
				// Odd sizes are made even before cropping.
				if (finalWidth % 2 == 1)
					finalWidth--;
				if (finalHeight % 2 == 1)
					finalHeight--;
				// The crop is centred in the possibly resized picture.
				int cropX = (int) ((matWidth - finalWidth) / 2.0);
				int cropY = (int) ((matHeight - finalHeight) / 2.0);
				org.opencv.core.Rect roi = new org.opencv.core.Rect(cropX, cropY, finalWidth, finalHeight);

				// clone copies the region so the full picture can be released at once.
				Mat croppedMat = matToProcess.submat(roi).clone();
				matToProcess.release();

				// rotate by transposing and flipping
				if (sensorRotation == 90) {
					// A transpose followed by a flip around the y axis turns the image 90 degrees
					// clockwise, and two such steps make 180; a transpose with a flip around the x
					// axis turns it 90 degrees counter-clockwise.
					Core.flip(croppedMat.t(), croppedMat, 1);
				} else if (sensorRotation == 180) {
					Core.flip(croppedMat.t(), croppedMat, 1);
					Core.flip(croppedMat.t(), croppedMat, 1);
				} else if (sensorRotation == 270) {
					Core.flip(croppedMat.t(), croppedMat, 0);
				}
				// Front pictures are mirrored left to right after the rotation.
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

					Core.flip(croppedMat, croppedMat, 1);
				}

				// Converts OpenCV's BGR order to RGB, the order the preview path hands to
				// blurShapeView.
				Imgproc.cvtColor(croppedMat, croppedMat, Imgproc.COLOR_BGR2RGB);

				// blurShapeView applies the current shape and blur to the full-size picture before
				// the final rotation.
				blurShapeView.processFrame(croppedMat);

				// Rotation for the device turn: deviceRotation 90 gives 270, 270 gives 90, 180
				// gives 180, and 0 gives 360, which matches no branch and leaves the image as it
				// is.
				int pictureRotation = (360 - deviceRotation);
				Log.i("rot ==", "rot == " + pictureRotation);
				if (pictureRotation == 90) {
					Core.flip(croppedMat.t(), croppedMat, 1);
				} else if (pictureRotation == 180) {
					Core.flip(croppedMat.t(), croppedMat, 1);
					Core.flip(croppedMat.t(), croppedMat, 1);
				} else if (pictureRotation == 270) {
					Core.flip(croppedMat.t(), croppedMat, 0);
				}

				// Overwrites the file written above with the processed picture.
				Highgui.imwrite(savedPath, croppedMat);

				croppedMat.release();
			} catch (Exception e) {
				// Any failure marks the save as failed, and onSaveFinished then shows an error
				// toast.
				saveFailed = true;
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the main thread: dismisses the dialog and re-enables capture, frame processing
		 * and the orientation listener. It then opens the preview screen with the file path when
		 * previewOn is set, or adds the file to the gallery.
		 */
		protected void onSaveFinished(String result) {
			super.onPostExecute(result);
			try {

				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				captureButton.setClickable(true);
				captureButton.setEnabled(true);
				if (previewSurface != null)
					previewSurface.previewing = true;

				orientationListener.enable();
				File imageFile = new File(savedPath);
				if (!saveFailed && imageFile.exists()) {
					if (previewOn) {
						Intent intent = new Intent(getApplicationContext(), BlurCamPreviewActivity.class);

						intent.putExtra("imageAddress", savedPath);

						startActivity(intent);
						overridePendingTransition(R.anim.fade_in_sticker, R.anim.fade_out_sticker);

					} else {
						StorageUtils.addImageToGallery(savedPath, getApplicationContext());
					}

				} else {

					Toast.makeText(getApplicationContext(), " Some Error Occured ...", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills seekBarValues for the current tool from the stored values, with -1000 where none
	 * exists; a stroke width that was set before is read again from the shape, times 5.
	 */
	public void restoreSeekValues() {
		if (currentTool.equalsIgnoreCase(strokeWidthTag)) {

			if (strokeWidthValue != -1000) {
				if (blurShapeView != null)
					strokeWidthValue = (int) (blurShapeView.strokeWidth * 5.0f);

				seekBarValues[0] = strokeWidthValue;
			} else {
				seekBarValues[0] = -1000;

			}
			if (strokeOpacityValue != -1000)
				seekBarValues[1] = strokeOpacityValue;
			else
				seekBarValues[1] = -1000;
		} else if (currentTool.equalsIgnoreCase(colorOverlayTag)) {
			if (overlayAmount != -1000)
				seekBarValues[0] = overlayAmount;
			else
				seekBarValues[0] = -1000;
		} else if (currentTool.equalsIgnoreCase(blurTag)) {
			// Without a shape view the blur tool cannot start, so the toast is shown and its icon
			// cleared; without a shape path the slots are left as they are.
			if (blurShapeView == null) {
				Toast.makeText(getApplicationContext(), "Please choose a shape to apply the Blur", 200).show();
				if (getFragmentManager().findFragmentByTag("Level1FragmentCamera") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag("Level1FragmentCamera"))
							.clearIconFilter(blurTag);

				}

			} else if (blurShapeView.shapePath == null) {
				return;
			} else {
				// When nothing is pending, the blur goes back to GaussianBlur at 50/50, and so do
				// its sliders (seekValues), not what another tool left in seekBarValues.
				if (blurReady && seekReady) {
					currentBlurType = "GaussianBlur";
					blurAmount1 = 50;
					blurAmount2 = 50;
					seekBarValues[0] = -1000;
					seekBarValues[1] = -1000;

				} else {
					if (blurAmount1 != -1000)
						seekBarValues[0] = blurAmount1;
					else
						seekBarValues[0] = -1000;
					if (blurAmount2 != -1000)
						seekBarValues[1] = blurAmount2;
					else
						seekBarValues[1] = -1000;
				}
			}
		} else if (currentTool.equalsIgnoreCase(shapesTag)) {

			if (shapeSizeValue != -1000)
				seekBarValues[0] = shapeSizeValue;
			else
				seekBarValues[0] = -1000;

		}
	}
}
