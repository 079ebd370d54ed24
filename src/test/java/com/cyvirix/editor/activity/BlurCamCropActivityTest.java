/*
 * Covers the crop screen and its CropOverlayView. The activity tests write a 400 × 300
 * input_hd.png, press the rotate, ratio and apply controls by tag or id, and check the two files
 * written back: input_hd.png at full resolution and input.png at display size, followed by the
 * start of the editor. The overlay tests build the view directly over a BackgroundView holding the
 * picture and check the crop rectangle for each ratio, where rotation and flipping put the pixels,
 * and how corner and inside drags move the rectangle.
 */
package com.cyvirix.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyvirix.autoblurcamera.BackgroundView;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The default screen here is 320 × 470 px at density 1, so pictures fit a box of 304 × 341.6.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamCropActivityTest {
    /**
     * The crop screen reads hdPath and writes both files, so every test checks them at these two
     * paths.
     */
    String hdPath, displayPath;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        hdPath = StorageUtils.storagePath + "input_hd.png";
        displayPath = StorageUtils.storagePath + "input.png";
        // A fresh 400 × 300 picture is written before each test, so a test that spoils the file
        // cannot affect the next one.
        FakeMediaStore.photo(new File(hdPath), 400, 300);
    }

    /**
     * Only the red channel is compared, with a tolerance of 8 in the asserts, to allow for
     * re-encoding.
     */
    static int red(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    @Test
    public void rotatedSquareCropIsWrittenAtFullAndDisplaySizeAndTheEditorOpens() {
        BlurCamCropActivity crop = Robolectric.buildActivity(BlurCamCropActivity.class).setup().get();

        // Rotation comes before the ratio, so the square is cut from the already turned 300 × 400
        // picture.
        crop.mainLayout.findViewWithTag("RotateRight").performClick();
        crop.ratiosContainer.findViewWithTag("1:1").performClick();
        crop.findViewById(R.id.applyCrop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Turned clockwise, the red left half is on top: 300 × 400, then the centred square.
        Bitmap hd = BitmapFactory.decodeFile(hdPath);
        // The square takes the smaller side of 300 × 400, so it is 300 × 300, centred along the
        // 400 px height.
        assertEquals(300, hd.getWidth());
        assertEquals(300, hd.getHeight());
        assertEquals(255, red(hd, 150, 20), 8);
        assertEquals(0, red(hd, 150, 280), 8);
        Bitmap display = BitmapFactory.decodeFile(displayPath);
        // The square is scaled to the fit box's full width of 304; its height of 304 also fits
        // under 341.6.
        assertEquals(304, display.getWidth());
        assertEquals(304, display.getHeight());
        assertEquals(BlurCamMainActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreadablePictureContinuesWithoutCropOrTurn() throws Exception {
        BlurCamCropActivity crop = Robolectric.buildActivity(BlurCamCropActivity.class).setup().get();
        // The turn is chosen while the file is still valid, and only then is the file overwritten
        // with text, so apply meets a file it cannot decode.
        crop.mainLayout.findViewWithTag("RotateRight").performClick();
        FileOutputStream out = new FileOutputStream(hdPath);
        out.write("not a picture".getBytes());
        out.close();

        crop.findViewById(R.id.applyCrop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ERROR!! Continuing Without Crop", ShadowToast.getTextOfLatestToast());
        // Even on failure, a 304 px wide display file is written, so the editor still gets a
        // picture to open.
        assertEquals(304, BitmapFactory.decodeFile(displayPath).getWidth());
        assertEquals(BlurCamMainActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the overlay by hand: the lower view gets the picture and a mutable ARGB copy, the
     * overlay is sized for the 320 × 470 screen, and prepareBitmaps runs last, once the lower view
     * is attached.
     */
    CropOverlayView overlayOn(Bitmap picture) {
        BackgroundView lower = new BackgroundView(RuntimeEnvironment.getApplication());
        lower.bitmap = picture;
        lower.editableBitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        CropOverlayView overlay = new CropOverlayView(RuntimeEnvironment.getApplication());
        overlay.setImage(picture, 320, 470, false);
        overlay.setLowerView(lower);
        overlay.prepareBitmaps();
        return overlay;
    }

    @Test
    public void eachRatioGivesTheLargestCentredRectangleOfItsShape() {
        CropOverlayView overlay = overlayOn(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        String[] tags = {"free", "insta", "1:1", "1:2", "3:4", "9:16", "2:1", "4:3", "16:9"};
        // On a 300 × 200 picture, the side that would overflow sets the size. For 9:16 the height
        // caps it: 200 × 9 / 16 = 112.5. For 2:1 the width caps it: 300 / 2 = 150. For 16:9, 300 ×
        // 9 / 16 = 168.75, and "free" keeps the whole picture.
        float[][] sizes = {{300, 200}, {160, 200}, {200, 200}, {100, 200}, {150, 200}, {112.5f, 200},
                {300, 150}, {266.67f, 200}, {300, 168.75f}};
        for (int i = 0; i < tags.length; i++) {
            overlay.setCropRatio(tags[i]);
            assertEquals(tags[i], sizes[i][0], overlay.cropRect.width(), 0.01);
            assertEquals(tags[i], sizes[i][1], overlay.cropRect.height(), 0.01);
            // Every ratio's rectangle stays centred on the picture's centre, (150, 100).
            assertEquals(tags[i], 150, overlay.cropRect.centerX(), 0.01);
            assertEquals(tags[i], 100, overlay.cropRect.centerY(), 0.01);
        }
    }

    @Test
    public void rotateLeftTurnsCounterClockwiseAndRefitsAndFlipHorizontalMirrors() {
        // 200 × 100: top-left quarter green, the rest of the left half red, the right half blue.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Each colour region is drawn inside a narrower clip, so green paints over part of the
        // red, which paints over part of the blue.
        picture.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, 0, 100, 50);
        canvas.drawColor(Color.GREEN);
        CropOverlayView overlay = overlayOn(picture);

        overlay.setRotationFlip("RotateLeft");
        Bitmap shown = overlay.lowerView.editableBitmap;
        // Turned, the picture is 100 × 200; fitting it into 304 × 341.6 takes the smaller scale,
        // 341.6 / 200 = 1.708 (not 304 / 100), giving 170.8 × 341.6, which rounds to 171 × 342.
        assertEquals(171, shown.getWidth());
        assertEquals(342, shown.getHeight());
        // Counter-clockwise, the right half becomes the top and the left half the bottom, with the
        // old top on the left; scaled by 1.708, the split runs at y 171 and x 85, which places
        // these three sample points.
        assertEquals(Color.BLUE, shown.getPixel(85, 80));
        assertEquals(Color.GREEN, shown.getPixel(40, 260));
        assertEquals(Color.RED, shown.getPixel(130, 260));

        overlay.setRotationFlip("FlipHorizontal");
        shown = overlay.lowerView.backgroundBitmap;
        // The horizontal flip swaps the two lower quarters, so the red and green samples trade
        // places; it is read from backgroundBitmap rather than editableBitmap.
        assertEquals(Color.RED, shown.getPixel(40, 260));
        assertEquals(Color.GREEN, shown.getPixel(130, 260));
    }

    /**
     * Sends down, one move and up, 20 ms apart, straight to onTouchEvent, bypassing dispatch and
     * any parent.
     */
    static void drag(CropOverlayView overlay, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        overlay.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        overlay.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        overlay.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void aDraggedCornerKeepsTheRatioAndTheDraggedRectangleStaysOnThePicture() {
        CropOverlayView overlay = overlayOn(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        overlay.setCropRatio("1:1");

        // The 1:1 square starts at x 50..250 and y 0..200. Dragging its top-left corner by 50, 80
        // would leave 150 × 120, so the smaller side wins and the square becomes 120 × 120,
        // anchored at the opposite corner (250, 200), which puts its left at 130.
        drag(overlay, 50, 0, 100, 80);
        assertEquals(130, overlay.cropRect.left, 0.01);
        assertEquals(80, overlay.cropRect.top, 0.01);
        assertEquals(250, overlay.cropRect.right, 0.01);
        assertEquals(200, overlay.cropRect.bottom, 0.01);

        // A drag that starts inside the square moves it rather than resizing it; 500 px to the
        // right is clamped so the right edge stops at 300, and the width stays 120.
        drag(overlay, 190, 140, 690, 140);
        assertEquals(180, overlay.cropRect.left, 0.01);
        assertEquals(300, overlay.cropRect.right, 0.01);
    }
}
