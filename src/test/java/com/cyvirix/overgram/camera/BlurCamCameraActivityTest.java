/*
 * Drives the camera activity through Robolectric the way a device would. The test registers camera
 * infos with ShadowCamera, gives the preview a holder that returns a real Surface, pushes NV21
 * frames through the preview callback and wraps the picture callback so a capture receives chosen
 * JPEG bytes. To read what the user sees, the overlay container is laid out and drawn into a
 * bitmap, and contrast and greyness are measured at points inside and outside the shape. Each test
 * starts from setUp: one back camera at 90 degrees, prefs that skip calibration and hints,
 * AsyncTasks run inline, and a fake media-store provider. open() sets up the activity, idles the
 * looper and reports the surface, so the preview is running before any frame or capture helper is
 * used.
 */
package com.cyvirix.overgram.camera;

import static com.cyvirix.editor.activity.BlurCamEditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.cyvirix.activity.BlurCamPreviewActivity;
import com.cyvirix.activity.BlurCamPreviewActivityTest;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.editor.activity.BlurCamFrontPageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The live camera as the user drives it. The test plays the device: camera infos, a display
 * surface for the preview, NV21 frames through the preview callback and JPEG bytes for a capture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamCameraActivityTest {

	/** The display's holder, which hands out a Surface (the host's hands out none). */
	static class DisplayHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * The Surface is built once and kept in a field, so every getSurface call returns the same
		 * object.
		 */
		final Surface surface = new Surface(new SurfaceTexture(0));

		@Override
		public Surface getSurface() {
			return surface;
		}
	}

	/**
	 * This is the preview size the tests expect the camera to be set to, and the size of the
	 * frames they feed through checks(W, H).
	 */
	static final int W = 640, H = 480;
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// ShadowCamera keeps camera infos in static state, so they are cleared here to stop a
		// front camera added by one test from showing up in the next.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		// The file name must match the one the activity reads, or the keys below have no effect. A
		// stored CameraSpeedValue skips first-frame calibration; the calibration test removes it
		// again.
		prefs = app.getSharedPreferences("ArtisticCameraPrefFile", 0);
		// a calibrated phone that has seen the hints
		prefs.edit().putBoolean("showDemolayout", false).putFloat("CameraSpeedValue", 20f).commit();
		// Running AsyncTask work on the calling thread means one idle() finishes a frame's
		// background processing and the result it posts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The fake gallery's rows are static, so they are cleared before the provider is
		// registered under the MediaStore authority for this test's inserts.
		BlurCamPreviewActivityTest.Gallery.rows.clear();
		Robolectric.setupContentProvider(BlurCamPreviewActivityTest.Gallery.class, MediaStore.AUTHORITY);
	}

	static void addCamera(int id, int facing, int orientation) {
		// The orientation is the sensor's. Adding an id that is already registered replaces its
		// info, and the front capture test relies on this.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	static void idle() {
		// This runs every main-looper task due within one simulated second, including posts
		// delayed up to that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	BlurCamCameraActivity open() {
		// setup() carries the activity through create, start, resume and visible, but the preview
		// only starts once surfaceReady reports a surface.
		ActivityController<BlurCamCameraActivity> c = Robolectric.buildActivity(BlurCamCameraActivity.class).setup();
		idle();
		surfaceReady(c.get());
		return c.get();
	}

	/** The display gives the new preview its surface and reports it, which starts the preview. */
	static void surfaceReady(BlurCamCameraActivity a) {
		// The holder is swapped before the change is emitted, so the preview callbacks find a
		// holder that hands out a Surface. The 1x1 size is only what the callback is told.
		a.previewSurface.holder = new DisplayHolder();
		shadowOf(a.previewSurface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 1, 1);
		idle();
	}

	/** The sensor: the next picture reaches the app's callback as these JPEG bytes. */
	static void sensorDelivers(BlurCamCameraActivity a, byte[] jpeg) {
		// The current callback is captured first, and the lambda forwards to it with the given
		// bytes in place of whatever the camera delivers. If this is called twice, the inner
		// wrapper replaces the bytes last, so the first JPEG installed wins. This must run before
		// the capture, because the activity's pictureCallback field is swapped here.
		final Camera.PictureCallback app = a.pictureCallback;
		a.pictureCallback = (data, camera) -> app.onPictureTaken(jpeg, camera);
	}

	static void frame(BlurCamCameraActivity a, byte[] nv21) {
		((ShadowCamera) Shadow.extract(a.camera)).invokePreviewCallback(nv21);
		idle();
	}

	/** A checkerboard of light and dark 4 px squares, with chroma (u, v). */
	static byte[] checks(int w, int h, int u, int v) {
		// NV21 holds w*h luma bytes plus w*h/2 bytes of interleaved chroma. For example, 640x480
		// gives 307200 + 153600 = 460800 bytes.
		byte[] f = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				f[y * w + x] = (byte) ((x / 4 + y / 4) % 2 == 0 ? 40 : 215);
		// The chroma pairs are written V first and U second, the NV21 order. A value of 128 for
		// both is neutral, so checks(..., 128, 128) comes out grey.
		for (int i = w * h; i < f.length; i += 2) {
			f[i] = (byte) v;
			f[i + 1] = (byte) u;
		}
		return f;
	}

	static void tap(View parent, String tag) {
		// The search covers only the parent's subtree, and a missing tag ends in a
		// NullPointerException rather than a silent no-op.
		parent.findViewWithTag(tag).performClick();
		idle();
	}

	/** Shapes tool, then the first shape of the first category (a circle, 601). */
	static void pickCircle(BlurCamCameraActivity a) {
		tap(a.level1Container, "shapes");
		GridView grid = (GridView) a.shapeContainer.findViewById(R.id.shapesGrid);
		// Position 0 is the first shape of the category the grid shows. The view and id are passed
		// as null and 0 because only the position is used to choose.
		grid.performItemClick(null, 0, 0);
		idle();
	}

	static CameraSeekbarFragment seekFragment(BlurCamCameraActivity a) {
		return (CameraSeekbarFragment) a.getFragmentManager().findFragmentByTag("SeekBarFragmentCamera");
	}

	/** A user drag of slider row i to value. */
	static void slide(BlurCamCameraActivity a, int row, int value) {
		// Slider rows carry ids 8745 + row. setProgress reports fromUser as false, so the listener
		// is called again by hand with true, as a real drag would.
		SeekBar bar = (SeekBar) a.seekBarContainer.findViewById(8745 + row);
		bar.setProgress(value);
		seekFragment(a).onProgressChanged(bar, value, true);
		idle();
	}

	/** What the user sees of the preview: the blurred layer under the sharp shape layer. */
	static Bitmap screen(BlurCamCameraActivity a) {
		View v = a.overlayContainer;
		// The container is measured and laid out at the activity's screen size so it draws fully
		// whether or not Robolectric has laid it out yet. The blurred layer and the sharp shape
		// layer then draw together into one bitmap.
		v.measure(View.MeasureSpec.makeMeasureSpec(a.screenWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(a.screenHeight, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, a.screenWidth, a.screenHeight);
		Bitmap b = Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Standard deviation of the green channel in a 16x16 window: high for sharp checks. */
	static double contrast(Bitmap b, int cx, int cy) {
		// The variance is worked out as the mean of g² minus the square of the mean over the 256
		// pixels. Half 40s and half 215s give a mean of 127.5 and a deviation of 87.5, which is
		// well above the 60 threshold. A flat window gives 0. The window reaches 8 px out from
		// (cx, cy), so the point must be at least that far from every edge.
		double s = 0, s2 = 0;
		for (int y = cy - 8; y < cy + 8; y++)
			for (int x = cx - 8; x < cx + 8; x++) {
				int g = Color.green(b.getPixel(x, y));
				s += g;
				s2 += g * g;
			}
		return Math.sqrt(s2 / 256 - (s / 256) * (s / 256));
	}

	static boolean grey(int c) {
		// A pixel counts as grey only when all three channels are exactly equal, so any tint left
		// from the chroma makes it coloured.
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
	}

	/** The circle's centre in view pixels, and a point of the surface well outside it. */
	static int[] inside(BlurCamCameraActivity a) {
		// pickCircle places the circle at the surface centre, so this point lies inside the shape.
		return new int[] { a.surfaceWidth / 2, a.surfaceHeight / 2 };
	}

	static int[] outside(BlurCamCameraActivity a) {
		// The point (20, 30) is far from the centre and more than 8 px from the edges, so a full
		// contrast window fits.
		return new int[] { 20, 30 };
	}

	@Test
	public void frontPageCameraButtonOpensTheBackCameraPreview() {
		// A second camera is registered so the switch button has a camera to switch to; the test
		// later asserts the button is visible.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		BlurCamFrontPageActivity front = Robolectric.buildActivity(BlurCamFrontPageActivity.class).setup().get();
		View button = front.findViewById(R.id.iv_camera);
		long t = SystemClock.uptimeMillis();
		// The button is driven by raw down and up events instead of performClick, so the handler
		// that reacts to touches is the one exercised.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// This removes the started intent from the shadow's queue, and the same intent is used
		// below to build the camera activity.
		Intent intent = shadowOf(front).getNextStartedActivity();
		assertEquals(BlurCamCameraActivity.class.getName(), intent.getComponent().getClassName());

		BlurCamCameraActivity a = Robolectric.buildActivity(BlurCamCameraActivity.class, intent).setup().get();
		idle();
		surfaceReady(a);
		// Id 0 is the back camera from setUp, opened although a front camera exists.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals("back", prefs.getString("Camera_Facing", null));
		ShadowCamera cam = Shadow.extract(a.camera);
		assertTrue(cam.isPreviewing());
		assertEquals(W, a.camera.getParameters().getPreviewSize().width);
		assertEquals(android.graphics.ImageFormat.NV21, a.camera.getParameters().getPreviewFormat());
		// The 90 here comes from the back camera's sensor orientation registered in setUp.
		assertEquals(90, cam.getDisplayOrientation());
		assertTrue(cam.hasRequestedAutoFocus());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, a.camera.getParameters().getFlashMode());
		assertEquals(View.VISIBLE, a.switchCamButton.getVisibility());
	}

	@Test
	public void firstFrameCalibratesAndStoresPreviewAndPictureSizes() {
		// Without a stored speed, the first frame runs calibration, and the label shows
		// "Initializing ..." until it finishes.
		prefs.edit().remove("CameraSpeedValue").commit();
		BlurCamCameraActivity a = open();
		assertEquals("Initializing ...", a.effectNameLabel.getText().toString());
		Camera first = a.camera;

		// The 320x240 frame differs from the preview size, yet the stored preview size below is
		// still 640x480.
		frame(a, checks(320, 240, 128, 128));

		// Calibration releases the first camera and opens another, so a.camera is a new object
		// after this frame.
		assertTrue(((ShadowCamera) Shadow.extract(first)).isReleased());
		// the first views went with the first camera; only the reopened camera's are shown
		assertEquals(1, a.surfaceContainer.getChildCount());
		assertTrue(prefs.getFloat("CameraSpeedValue", 0) > 0);
		assertEquals(W, prefs.getInt("previewWidthback", 0));
		assertEquals(H, prefs.getInt("previewHeightback", 0));
		assertEquals(800, prefs.getInt("pictureWidthback", 0));
		// The stored surface height keeps the preview's 4:3 aspect across the screen width with
		// integer division. For example, a width of 320 gives 320 * 640 / 480 = 426.
		assertEquals(a.screenWidth * W / H, prefs.getInt("surfaceHeightback", 0));
		assertEquals(0f, a.effectNameLabel.getAlpha(), 0);
		// The reopened camera gets its surface here before its preview size is checked.
		surfaceReady(a);
		assertEquals(W, a.camera.getParameters().getPreviewSize().width);
	}

	@Test
	public void gaussianPreviewBlursOutsideTheShapeAndKeepsTheInside() {
		BlurCamCameraActivity a = open();
		pickCircle(a);
		assertNotNull(a.blurShapeView.shapePath);
		int[] in = inside(a), out = outside(a);

		frame(a, checks(W, H, 128, 128));
		// Before the blur tool is chosen, the point outside the shape still shows the sharp
		// checks.
		Bitmap plain = screen(a);
		assertTrue(contrast(plain, out[0], out[1]) > 60);

		tap(a.level1Container, "blur");
		assertEquals("GaussianBlur", a.blurShapeView.blurType);
		frame(a, checks(W, H, 128, 128));
		Bitmap blurred = screen(a);
		assertTrue(contrast(blurred, in[0], in[1]) > 60);
		assertTrue(contrast(blurred, out[0], out[1]) < 15);
		// A full blur of the 40/215 checks averages to about 127.5, and the tolerance of 25 allows
		// for the colour conversion.
		assertEquals(127, Color.green(blurred.getPixel(out[0], out[1])), 25);
	}

	@Test
	public void framesComingFasterThanTheyAreProcessedAreDropped() {
		BlurCamCameraActivity a = open();
		ShadowCamera cam = Shadow.extract(a.camera);
		// Both frames arrive before any idle, so the second comes while the first is still waiting
		// and is dropped. That is why frameCount reads 1, not 2.
		cam.invokePreviewCallback(checks(W, H, 128, 128));
		cam.invokePreviewCallback(checks(W, H, 128, 128));
		idle();
		assertEquals(1f, a.frameCount, 0);
		// Once the first frame has been processed, the next frame is accepted again and the count
		// goes to 2.
		frame(a, checks(W, H, 128, 128));
		assertEquals(2f, a.frameCount, 0);
	}

	@Test
	public void effectModesTurnTheSharpAndTheBlurredLayerGrey() {
		BlurCamCameraActivity a = open();
		pickCircle(a);
		tap(a.level1Container, "blur");
		int[] in = inside(a), out = outside(a);
		// The off-neutral chroma (u 110, v 200) gives coloured pixels, so a grey result can only
		// come from an effect mode.
		byte[] reddish = checks(W, H, 110, 200);
		// Each row holds the expected grey state for inside and outside after one more press: the
		// sharp layer, then the blurred layer, then both, then neither.
		boolean[][] greyInOut = { { true, false }, { false, true }, { true, true }, { false, false } };
		for (boolean[] expected : greyInOut) {
			a.effectModeButton.performClick();
			frame(a, reddish);
			Bitmap b = screen(a);
			assertEquals(expected[0], grey(b.getPixel(in[0], in[1])));
			assertEquals(expected[1], grey(b.getPixel(out[0], out[1])));
		}
		// After four presses the cycle has ended at mode 1, the row where both layers keep their
		// colour.
		assertEquals(1, a.effectMode);
	}

	@Test
	public void zoomRadialAndLinearBlurAroundTheShape() {
		BlurCamCameraActivity a = open();
		pickCircle(a);
		tap(a.level1Container, "blur");
		int[] in = inside(a), out = outside(a);
		for (String type : new String[] { "ZoomBlur", "RadialBlur", "LinearBlur" }) {
			// Each blur type is picked by tag in the slider container, and blurShapeView.blurType
			// must then follow the choice.
			tap(a.seekBarContainer, type);
			assertEquals(type, a.blurShapeView.blurType);
			frame(a, checks(W, H, 128, 128));
			assertNotNull(type, a.blurOverlay.bitmap);
			Bitmap b = screen(a);
			assertTrue(type, contrast(b, in[0], in[1]) > 60);
			// These blurs leave more texture outside than the Gaussian, so the threshold is 30
			// rather than 15.
			assertTrue(type, contrast(b, out[0], out[1]) < 30);
		}
	}

	@Test
	public void sizeSliderRotateIconsAndDragMoveTheShape() {
		BlurCamCameraActivity a = open();
		pickCircle(a);
		float x = a.posWidth, y = a.posHeight;
		tap(a.level1Container, "shapes");
		// Row 0 is the size slider while the shapes tool is open. A value of 100 sets posY, the
		// shape's scale, to 2.
		slide(a, 0, 100);
		assertEquals(2f, a.posY, 1e-4);
		assertEquals(100, a.seekBarValues[0]);
		// Two presses up and one down make a net one rotation step, which leaves posX, the angle,
		// at 5.
		tap(a.seekBarContainer, "rotationPlus");
		tap(a.seekBarContainer, "rotationPlus");
		tap(a.seekBarContainer, "rotationMinus");
		assertEquals(5f, a.posX, 1e-4);

		long t = SystemClock.uptimeMillis();
		// A one-finger drag from (100, 100) to (130, 80) moves the shape by the same (+30, -20) in
		// view pixels.
		a.blurShapeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.blurShapeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 80, 0));
		a.blurShapeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 130, 80, 0));
		assertEquals(x + 30, a.posWidth, 1e-3);
		assertEquals(y - 20, a.posHeight, 1e-3);

		// two fingers: a quarter turn turns the shape; closing them shrinks it, and the size
		// slider follows
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The second pointer starts 400 px to the right and then moves 400 px straight down from
		// the first, a quarter turn.
		a.blurShapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		a.blurShapeView.dispatchTouchEvent(touch(second, 100, 100, 500, 100));
		a.blurShapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 500));
		// The angle difference is wrapped into 0 to 360 before it is compared with the expected 90
		// degrees.
		assertEquals(90f, ((a.posX - 5f) % 360 + 360) % 360, 0.5);
		// The second finger closes from 360 px away to 200 px in 40 px steps, halving the
		// distance, so the scale falls from 2 to below 1.5.
		for (int y2 = 460; y2 >= 300; y2 -= 40)
			a.blurShapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, y2));
		assertTrue(a.posY < 1.5f);
		// The pinch also updates the shared size slider, which must show the shape's own slider
		// value.
		assertEquals(a.blurShapeView.getSeekbarShapeSize(), ((SeekBar) a.seekBarContainer.findViewById(8745)).getProgress());

		// the blur tool then opens at its own 50, not at the size left on the shared slider
		tap(a.level1Container, "blur");
		// The same slider id 8745 is reused by the blur tool, which resets it to 50.
		assertEquals(50, ((SeekBar) a.seekBarContainer.findViewById(8745)).getProgress());
	}

	@Test
	public void strokeAndColourOverlayPaintTheShape() {
		BlurCamCameraActivity a = open();
		pickCircle(a);
		frame(a, checks(W, H, 128, 128));
		// Frame first so there is a picture under the outline, then the stroke tool, whose
		// swatches have ids from 136 by colour index.
		tap(a.level1Container, "strokeWidth");
		// each swatch keeps its own colour: the first is white
		assertEquals(Color.WHITE, ((GradientDrawable) a.seekBarContainer.findViewById(136).getBackground()).getColor().getDefaultColor());
		touchUp(a.seekBarContainer.findViewById(136 + 7)); // red
		slide(a, 0, 60);
		slide(a, 1, 100);
		tap(a.level1Container, "colorOverlay");
		touchUp(a.seekBarContainer.findViewById(136 + 27)); // blue
		slide(a, 0, 100);
		Bitmap b = screen(a);

		int[] c = inside(a);
		// The circle's radius is its scale posY times 250 times 0.88, so c[1] - r is the top of
		// the outline, where the stroke colour is drawn.
		float r = a.posY * 250 * 0.88f; // the circle's radius in view pixels
		assertNear(Color.rgb(239, 0, 24), b.getPixel(c[0], Math.round(c[1] - r)));
		int[] out = outside(a);
		assertNear(Color.rgb(49, 136, 200), b.getPixel(out[0], out[1]));
	}

	static void assertNear(int expected, int actual) {
		// The distance is the sum of absolute channel differences, and at most 6 is allowed in
		// total to cover JPEG and blending rounding.
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual), d <= 6);
	}

	static void touchUp(View v) {
		// The swatches react to a touch sequence, not performClick, so a down and an up at (1, 1)
		// are sent and the looper is idled.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void switchCameraOpensTheFrontCamera() {
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		BlurCamCameraActivity a = open();
		Camera back = a.camera;
		a.switchCamButton.performClick();
		idle();
		// Switching releases the back camera before opening id 1, and stores the front camera's
		// preview size under its own key.
		assertTrue(((ShadowCamera) Shadow.extract(back)).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("front", prefs.getString("Camera_Facing", null));
		assertTrue(prefs.getInt("previewWidthfront", 0) > 0);
		// The new camera has no preview until the surface is reported again.
		surfaceReady(a);
		assertTrue(((ShadowCamera) Shadow.extract(a.camera)).isPreviewing());
	}

	@Test
	public void exposureBarSetsTheCompensation() {
		BlurCamCameraActivity a = open();
		a.settingsButton.performClick();
		a.settingsPanel.findViewWithTag("expSwitch").performClick();
		assertEquals(View.VISIBLE, a.exposureSeekBar.getVisibility());
		// Laying the bar out 100 px high makes touch y map onto progress: y 0 is the top and gives
		// 100, the maximum compensation.
		a.exposureSeekBar.layout(0, 0, 20, 100);
		long t = SystemClock.uptimeMillis();
		a.exposureSeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		assertEquals(100, a.exposureSeekBar.progressValue);
		assertEquals(a.camera.getParameters().getMaxExposureCompensation(),
				a.camera.getParameters().getExposureCompensation());
		// The middle of the bar (y 50) maps to a compensation of 0.
		a.exposureSeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
		assertEquals(0, a.camera.getParameters().getExposureCompensation());
	}

	@Test
	public void volumeKeysZoomWithinTheCameraMaximum() {
		BlurCamCameraActivity a = open();
		Camera.Parameters p = a.camera.getParameters();
		// The zoom limits are set through parameters that ShadowCamera parses, so that getZoom can
		// be checked against a maximum of 2.
		p.set("zoom-supported", "true");
		p.set("max-zoom", "2");
		a.camera.setParameters(p);
		for (int i = 0; i < 4; i++)
			a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(2, a.camera.getParameters().getZoom());
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, a.camera.getParameters().getZoom());
	}

	@Test
	public void backClosesTheShapeGridThenAsksBeforeLeaving() {
		BlurCamCameraActivity a = open();
		tap(a.level1Container, "shapes");
		assertNotNull(a.getFragmentManager().findFragmentByTag("ShapeCategoryCamera"));
		// The first back press only closes the shape-category fragment, and the activity stays
		// open.
		a.onBackPressed();
		idle();
		assertNull(a.getFragmentManager().findFragmentByTag("ShapeCategoryCamera"));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// The second back press shows a confirmation dialog, and the activity finishes only once
		// OK is pressed.
		assertTrue(a.dialog.isShowing());
		a.dialog.findViewById(R.id.alertOK).performClick();
		assertTrue(a.isFinishing());
	}

	/** A landscape 800x600 JPEG of 6 px checks, as the sensor delivers it. */
	static byte[] checkedJpeg() {
		// These checks are 6 px, unlike the 4 px of the NV21 frames, and are landscape 800x600 as
		// a sensor delivers them.
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 600; y++)
			for (int x = 0; x < 800; x++)
				b.setPixel(x, y, (x / 6 + y / 6) % 2 == 0 ? Color.rgb(40, 40, 40) : Color.rgb(215, 215, 215));
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, s);
		return s.toByteArray();
	}

	BlurCamCameraActivity captureWithGaussianCircle() {
		BlurCamCameraActivity a = open();
		// The JPEG is installed before anything else, so the wrapper is in place when capture
		// fires the picture callback.
		sensorDelivers(a, checkedJpeg());
		pickCircle(a);
		tap(a.level1Container, "blur");
		// One processed frame with the blur selected comes before capture, so the activity has
		// shape and blur state to apply to the picture.
		frame(a, checks(W, H, 128, 128));
		a.captureButton.performClick();
		idle();
		// The capture button must be enabled again after the save, or a second capture would be
		// blocked.
		assertTrue(a.captureButton.isEnabled());
		return a;
	}

	static File savedPicture() {
		// The test expects exactly one file in the folder.
		File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "BlurCamera-EasyFocus").listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void captureWritesTheBlurredPictureAndOpensThePreviewScreen() {
		BlurCamCameraActivity a = captureWithGaussianCircle();
		File saved = savedPicture();
		// The name must carry an 8-digit date and a 6-digit time between the prefix and .jpg.
		assertTrue(saved.getName().matches("BlurCamera-EasyFocus_\\d{8}_\\d{6}\\.jpg"));

		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// cropped to the surface's aspect, turned upright by the sensor's 90 degrees
		assertEquals(600, picture.getWidth());
		// The 800x600 sensor picture turned by 90 degrees is 600x800, and cropping to the
		// surface's aspect leaves 798 rows.
		assertEquals(798, picture.getHeight());
		// View coordinates are scaled by the picture's width over the surface width to find the
		// same spots in the saved picture.
		double ratio = 600.0 / a.surfaceWidth;
		int[] in = inside(a), out = outside(a);
		assertTrue(contrast(picture, (int) (in[0] * ratio), (int) (in[1] * ratio)) > 50);
		assertTrue(contrast(picture, (int) (out[0] * ratio), (int) (out[1] * ratio)) < 15);
		assertEquals(127, Color.green(picture.getPixel((int) (out[0] * ratio), (int) (out[1] * ratio))), 25);

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BlurCamPreviewActivity.class.getName(), next.getComponent().getClassName());
		// The preview screen receives the saved file's path under "imageAddress".
		assertEquals(saved.getPath(), next.getStringExtra("imageAddress"));
	}

	@Test
	public void aFrontCaptureIsTurnedAndMirrored() {
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		BlurCamCameraActivity a = open();
		a.switchCamButton.performClick();
		idle();
		surfaceReady(a);
		// the host's camera takes the display orientation (90) for the sensor's: the sensor keeps 270
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// the sensor's landscape picture, red in its top left quarter
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		Canvas c = new Canvas(b);
		// The clip restricts drawColor to the top-left 400x300 quarter.
		c.clipRect(0, 0, 400, 300);
		c.drawColor(Color.RED);
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, s);
		sensorDelivers(a, s.toByteArray());

		a.captureButton.performClick();
		idle();
		// turned a quarter back (the sensor's 270) and mirrored, it ends at the bottom right
		Bitmap p = BitmapFactory.decodeFile(savedPicture().getPath());
		// After the turn and the mirror, the red quarter must sit at the bottom right and the
		// bottom left must stay grey.
		assertNear(Color.RED, p.getPixel(p.getWidth() * 3 / 4, p.getHeight() * 3 / 4));
		assertNear(Color.GRAY, p.getPixel(p.getWidth() / 4, p.getHeight() * 3 / 4));
	}

	@Test
	public void withPreviewOffACaptureGoesToTheMediaStore() {
		// The option starts on, so the switch press below turns it off.
		prefs.edit().putBoolean("PREVIEW_ON", true).commit();
		BlurCamCameraActivity a = open();
		sensorDelivers(a, checkedJpeg());
		a.settingsButton.performClick();
		a.settingsPanel.findViewWithTag("prevSwitch").performClick();
		assertFalse(prefs.getBoolean("PREVIEW_ON", true));
		a.settingsButton.performClick();
		// A second press on the settings button closes the panel and clears the field.
		assertNull(a.settingsPanel);

		a.captureButton.performClick();
		idle();
		File saved = savedPicture();
		// With the preview off, no next screen is started, and the fake gallery's recorded path
		// must be the saved file.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(saved.getPath(), BlurCamPreviewActivityTest.galleryPath());
	}

	@Test
	public void theHintsShowOnceAndATapDismissesThem() {
		prefs.edit().putBoolean("showDemolayout", true).commit();
		BlurCamCameraActivity a = open();
		// With the hint flag on, the hint layout is attached to the main container when the
		// activity opens.
		assertEquals(a.mainContainer, a.demoLayout.getParent());
		a.demoLayout.performClick();
		// A single tap detaches the hints and clears the flag, so they are not shown again.
		assertNull(a.demoLayout.getParent());
		assertFalse(prefs.getBoolean("showDemolayout", true));
	}

	@Test
	public void negativeBlurSettingsKeepTheCurrentOnes() {
		BlurCamCameraActivity a = open();
		pickCircle(a);
		tap(a.level1Container, "blur");
		tap(a.seekBarContainer, "ZoomBlur");
		// -1000 marks a value never set, as onResume hands it on
		a.blurShapeView.applySettings(a, -1, "ZoomBlur", -1000, -1000, -1, null, -1, -1, null, 0, 0, 0, 0);
		// ZoomBlur's current amount 30 and strength 90 survive the call, because -1000 and -1
		// leave those settings unchanged.
		assertEquals(30, a.blurShapeView.blurAmount);
		assertEquals(90, a.blurShapeView.blurStrength);
	}

	@Test
	public void pauseReleasesTheCameraAndResumeRestoresTheShape() {
		ActivityController<BlurCamCameraActivity> c = Robolectric.buildActivity(BlurCamCameraActivity.class).setup();
		idle();
		BlurCamCameraActivity a = c.get();
		surfaceReady(a);
		pickCircle(a);
		Camera before = a.camera;
		// Pausing releases the camera and drops the shape view, so nothing holds the old camera.
		c.pause();
		idle();
		assertTrue(((ShadowCamera) Shadow.extract(before)).isReleased());
		assertNull(a.blurShapeView);
		c.resume();
		idle();
		// Resuming rebuilds the shape view with its path and the first-level tool fragment,
		// without a new surfaceReady.
		assertNotNull(a.blurShapeView.shapePath);
		assertNotNull(a.getFragmentManager().findFragmentByTag("Level1FragmentCamera"));
	}
}
