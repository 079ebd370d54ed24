/*
 * Robolectric tests of the main camera screen and its GL view. Every test starts with two shadow
 * cameras registered and the activity fully launched. Each test then drives sliders, touches,
 * buttons or activity results, and reads fields of the activity and of BlurCamCameraView. GL
 * drawing is run by hand: onSurfaceCreated builds the passes, and a test may then swap a pass for
 * a recording ShaderProgram that copies every uniform into a static map. onDrawFrame pushes the
 * current state, so the map and the frame fields can be checked after it. The map outlives a test,
 * so addCameras clears it first.
 */
package com.cyvirix.autoblurcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives bitmaps real pixels, which the overlay and saved-JPEG checks read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamMainActivityTest {

    /** Remembers the last value the renderer gives each uniform, then sets it as usual. */
    static final Map<String, double[]> uniforms = new HashMap<>();

    /**
     * Builds a program from the same raw shader resources as the real pass, but overrides
     * setUniform to store the values before passing them on. The last call per name wins, so after
     * one onDrawFrame the map holds that frame's values. It must be installed after
     * onSurfaceCreated, which would otherwise replace it.
     */
    static ShaderProgram recording(BlurCamCameraView view, int vertex, int fragment) {
        return new ShaderProgram(view.getContext(), vertex, fragment) {
            @Override
            void setUniform(String name, double... values) {
                uniforms.put(name, values);
                super.setUniform(name, values);
            }
        };
    }

    @Before
    public void addCameras() {
        // Drops uniforms recorded by an earlier test; the static map would otherwise carry them
        // over and mask a missing call.
        uniforms.clear();
        // The device: a back camera mounted at 90 degrees, a front one at 270, both reporting auto
        // white balance.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // The back camera takes id 0, which the activity is expected to open first, as
        // switchCameraOpensTheOtherCamera asserts.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            // Each camera is opened once here so its shadow parameters hold a white balance list,
            // then released before the activity opens it.
            Camera camera = Camera.open(id);
            camera.getParameters().set("whitebalance-values", "auto");
            camera.release();
        }
    }

    BlurCamMainActivity start() {
        // setup() runs the lifecycle through resume and lays the views out, so sizes such as the
        // seek bar width and the overlay size are known.
        return Robolectric.buildActivity(BlurCamMainActivity.class).setup().get();
    }

    static void idle(long ms) {
        // Advances the main looper's fake clock by ms and runs every task that falls due, which is
        // how delayed hides, saves and dialog dismissals get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MotionEvent touch(long downTime, long time, int action, float x, float y) {
        // A single-pointer event with no meta state; giving the events of one gesture the same
        // downTime ties them together.
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    /** Picks a photo of the given size through the open button, as the gallery would return it. */
    static void openPhoto(BlurCamMainActivity activity, int width, int height) {
        // The click must start a picker for a result with request code 7; the result is then sent
        // back on that same request intent.
        activity.findViewById(R.id.open).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Any content URI serves, since only the stream registered for it is read; the activity
        // decodes a real red JPEG of the requested size from it.
        Uri uri = Uri.parse("content://com.example.photos/image/42");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void slidersMoveTheUniformsAndTheMarkers() {
        BlurCamMainActivity activity = start();
        BlurCamCameraView view = activity.cameraView;
        view.onSurfaceCreated(null, null);
        view.blurPass = recording(view, R.raw.btex, R.raw.blur);
        // Both passes are replaced after onSurfaceCreated so their uniforms get recorded on the
        // next frame.
        view.compositePass = recording(view, R.raw.quad, R.raw.fina);

        // Focus progress 700 of 1000 puts the marker line at 0.7 of the viewport height, which the
        // overlay check below samples.
        activity.focusSeek.setProgress(700);
        activity.contrastSeek.setProgress(0);
        // One frame pushes the slider state into the uniforms; without it the map stays empty and
        // get() returns null.
        view.onDrawFrame(null);

        assertEquals(0.4f, uniforms.get("y")[0], 1e-6);
        assertEquals(0.1f, uniforms.get("z")[0], 1e-6);
        // Saturation 0: every output channel takes the same share of red.
        assertEquals(0.3086f, uniforms.get("cx")[0], 1e-6);
        assertEquals(0.3086f, uniforms.get("cx")[1], 1e-6);
        // The back camera at 90 degrees turns the 640x480 preview upright.
        assertEquals(480, view.frameWidth);
        assertEquals(640, view.frameHeight);

        // The overlay is drawn into a bitmap of its own size, so pixel coordinates match the
        // view's viewport fields.
        Bitmap overlay = Bitmap.createBitmap(activity.overlayView.getWidth(), activity.overlayView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.overlayView.draw(new Canvas(overlay));
        int x = view.viewportX + view.viewportWidth / 2;
        // Row 0.7 down the viewport, matching progress 700, must hold the white line, while row
        // 0.2 must stay clear.
        int lineY = view.viewportY + Math.round(view.viewportHeight * 0.7f);
        assertEquals(Color.WHITE, overlay.getPixel(x, lineY));
        assertEquals(Color.TRANSPARENT, overlay.getPixel(x, view.viewportY + Math.round(view.viewportHeight * 0.2f)));
    }

    @Test
    public void sliderTouchShowsMarkersAndDoubleTapResets() {
        BlurCamMainActivity activity = start();
        View seek = activity.focusSeek;
        // Two pixels in from the right end, so a touch there sets progress near the maximum, above
        // 900.
        float right = seek.getWidth() - 2;
        long t = SystemClock.uptimeMillis();

        seek.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, right, 5));
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        // While a slider is touched, the overlay shows at half alpha and the view draws in debug
        // mode.
        assertEquals(0.5f, activity.overlayView.getAlpha(), 0);
        assertTrue(activity.cameraView.debugMode);
        seek.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, right, 5));
        assertTrue(activity.focusSeek.getProgress() > 900);

        // A second down 150 ms after the first, at the same place, counts as a double tap and
        // resets focus to 450.
        seek.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, right, 5));
        seek.dispatchTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, right, 5));
        assertEquals(450, activity.focusSeek.getProgress());

        // 600 ms of fake time lets the delayed hide run, after which both the markers and debug
        // mode are off.
        idle(600);
        assertEquals(View.INVISIBLE, activity.overlayView.getVisibility());
        assertFalse(activity.cameraView.debugMode);
    }

    @Test
    public void dragAndPinchOnThePreviewMoveTheLineAndTheBand() {
        BlurCamMainActivity activity = start();
        BlurCamCameraView view = activity.cameraView;
        view.onSurfaceCreated(null, null);
        // A frame is drawn first so viewportHeight is set; touch positions are scaled by it.
        view.onDrawFrame(null);
        float h = view.viewportHeight;
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();

        // A drag down by a fifth of the viewport moves the line by 0.4 (200 steps).
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, h * 0.3f));
        view.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, x, h * 0.4f));
        view.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_MOVE, x, h * 0.5f));
        view.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, x, h * 0.5f));
        // The expected 650 is 450 plus the 200 steps, with 30 steps of slack for the touch slop
        // eaten before the drag starts.
        assertEquals(650, activity.focusSeek.getProgress(), 30);

        // Two fingers spreading apart from 300 to 500 px widen the band from 100 to 167 steps.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The span between the fingers at each event: 100 at the down and the pointer-down, then
        // 300 and 500 as they spread, so the band scales by 500/300 from the first move, and 100 ×
        // 5/3 ≈ 167.
        float[] spans = {100, 100, 300, 500};
        // The pointer-down action carries index 1 in its pointer-index bits, so the second finger
        // is seen as added.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        t += 1000;
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            // Both fingers sit on one vertical line centred at y=300, so their span is just their
            // y distance.
            a.x = x; a.y = 300 - spans[i] / 2;
            b.x = x; b.y = 300 + spans[i] / 2;
            // Pointer count is 1 for the first down and 2 afterwards; every event shares down time
            // t, so all four form one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 ? 1 : 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(167, activity.strengthSeek.getProgress(), 2);
        // The band width reaches the view as offsetZ, at 0.001 per progress step.
        assertEquals(activity.strengthSeek.getProgress() * 0.001f, view.offsetZ, 1e-6);
    }

    @Test
    public void openedPhotoSwitchesToPhotoMode() {
        BlurCamMainActivity activity = start();
        // A 1600x1200 photo is uploaded downscaled to 1280x960, keeping 4:3, while sourceBitmap
        // keeps the full size for later.
        openPhoto(activity, 1600, 1200);

        assertEquals(1280, activity.cameraView.uploadBitmap.getWidth());
        assertEquals(960, activity.cameraView.uploadBitmap.getHeight());
        assertEquals(1600, activity.cameraView.sourceBitmap.getWidth());
        // Photo mode shows the close, rotate, size and save controls and hides the shutter and
        // camera switch.
        for (int id : new int[]{R.id.close, R.id.rotate, R.id.size, R.id.save})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        for (int id : new int[]{R.id.photo, R.id.action_switch_camera})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void photoSizeRotateAndClose() {
        BlurCamMainActivity activity = start();
        openPhoto(activity, 1600, 1200);

        // The size button turns downscaling off, so the upload bitmap goes back to the full 1600
        // width.
        activity.findViewById(R.id.size).performClick();
        assertEquals(1600, activity.cameraView.uploadBitmap.getWidth());
        assertFalse(activity.cameraView.downscaleEnabled);

        // Rotate swaps the full-size upload's sides to 1200x1600.
        activity.findViewById(R.id.rotate).performClick();
        assertEquals(1200, activity.cameraView.uploadBitmap.getWidth());
        assertEquals(1600, activity.cameraView.uploadBitmap.getHeight());

        // Close drops the photo and reopens the camera, bringing the capture controls back.
        activity.findViewById(R.id.close).performClick();
        assertNull(activity.cameraView.uploadBitmap);
        assertNotNull(activity.cameraView.camera);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.close).getVisibility());
    }

    @Test
    public void menuPlaysAPickedVideoThroughThePasses() {
        BlurCamMainActivity activity = start();
        BlurCamCameraView view = activity.cameraView;
        view.onSurfaceCreated(null, null);
        view.convolutionPass = recording(view, R.raw.flip, R.raw.conv);
        view.onDrawFrame(null);
        // With the camera running, the third value of m is -0.5; after the switch to video the
        // whole array is checked.
        assertEquals(-0.5, uniforms.get("m")[2], 0);

        activity.findViewById(R.id.menuButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertEquals("video/*", request.intent.getType());
        Uri uri = Uri.parse("content://com.example.videos/video/5");
        // Registers the picked URI as a 1000 ms media with no preparation delay, so the shadow
        // player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked video replaces the camera: the camera field goes to null and a media player
        // takes its place.
        assertNull(view.camera);
        assertNotNull(view.mediaPlayer);

        view.onDrawFrame(null);
        // The video frame is read upright, whatever turn the camera had.
        assertArrayEquals(new double[]{0.5, -0.5, 0, 0}, uniforms.get("m"), 0);
        assertEquals(640, view.frameWidth);
        assertEquals(360, view.frameHeight);

        // A new GL context: the playing video moves to a surface of the new texture.
        Surface old = view.videoSurface;
        view.onSurfaceCreated(null, null);
        view.onDrawFrame(null);
        assertNotSame(old, view.videoSurface);
    }

    @Test
    public void shutterWritesTheFrameAsJpegAndShowsItsName() {
        BlurCamMainActivity activity = start();
        BlurCamCameraView view = activity.cameraView;
        view.onSurfaceCreated(null, null);

        // The click only asks for a capture. The next onDrawFrame reads the frame, and idle lets
        // the posted save, toast and flash hide run.
        activity.findViewById(R.id.photo).performClick();
        view.onDrawFrame(null);
        idle(600);

        File[] files = activity.baseDirectory.listFiles();
        assertEquals(1, files.length);
        // The name is BlurCam- followed by digits, and the toast shows exactly that name.
        assertTrue(files[0].getName().matches("BlurCam-\\d+\\.jpg"));
        assertEquals(files[0].getName(), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The saved JPEG has the upright 480x640 preview size.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        assertEquals(View.GONE, activity.findViewById(R.id.flashView).getVisibility());
    }

    @Test
    public void saveFallsBackToTheBaseDirectoryThenReportsTheError() throws Exception {
        BlurCamMainActivity activity = start();
        BlurCamCameraView view = activity.cameraView;
        view.onSurfaceCreated(null, null);
        // A plain file stands in as the save directory, so writing into it fails.
        File notADirectory = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain-file");
        assertTrue(notADirectory.createNewFile());
        activity.saveDirectory = notADirectory;
        // With a source name set, saved files get that name and a dash as prefix.
        activity.savedBaseName = "IMG_7";

        activity.findViewById(R.id.save).performClick();
        view.onDrawFrame(null);
        idle(600);
        // The write into the plain file fails, so the file lands in baseDirectory instead.
        File[] files = activity.baseDirectory.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("IMG_7-BlurCam-\\d+\\.jpg"));

        // Now both places are plain files, so the save fails and the error toast is shown.
        activity.baseDirectory = notADirectory;
        activity.findViewById(R.id.save).performClick();
        view.onDrawFrame(null);
        idle(600);
        assertEquals("Error: Failed to save file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchCameraOpensTheOtherCamera() {
        BlurCamMainActivity activity = start();
        Camera first = activity.cameraView.camera;
        // start() opens id 0, the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.action_switch_camera).performClick();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The old camera must be released and the newly opened one previewing.
        assertTrue(shadowOf(first).isReleased());
        assertTrue(shadowOf(activity.cameraView.camera).isPreviewing());
        // The mirrored front camera at 270 degrees is shown turned by 90.
        assertEquals(90, activity.cameraView.cameraRotation);
    }

    @Test
    public void rateAnswersSetTheirPreferences() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BlurCamMainActivity", Activity.MODE_PRIVATE);
        // A stored start count of 2 makes the rate dialog show when the activity starts, as
        // asserted just below.
        prefs.edit().putLong("starts", 2).apply();
        BlurCamMainActivity activity = start();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative answer only closes the dialog; it sets neither flag.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets the dismissal posted to the looper run before isShowing is checked.
        idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("ratenever", false));
        assertFalse(prefs.getBoolean("rated", false));

        activity.showRateDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertTrue(prefs.getBoolean("ratenever", false));

        activity.showRateDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(prefs.getBoolean("rated", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cyvirix.autoblurcamera", store.getDataString());
    }
}
