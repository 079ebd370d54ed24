/*
 * Exercises BlurCamMainActivity the way a user would. Helpers tap bottom-bar tools, panel icons,
 * picker shapes, sliders and colour swatches by tag or id, idling the main looper after each tap
 * so posted fragment and drawing work finishes. shown() merges the preview and shape layers into
 * one bitmap, and change() measures how far a square of it moved in grey level. Most tests pick
 * the basic category's first shape, apply an effect, and expect zero change inside the shape and a
 * large change outside it. The rest cover apply, save, revert, the rating prompt, the tutorial,
 * recreation and the back button.
 */
package com.cyvirix.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvirix.autoblurcamera.BlurCamShareActivity;
import com.cyvirix.autoblurcamera.BlurCamTutorialActivity;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The editor as the crop screen leaves it: input.png at display size (200 × 150) and input_hd.png
 * at full size (400 × 300), both of thin white lines on black, so any blur of the five changes them
 * (the first test has the crop screen itself make them). The default screen is 320 × 470 px at
 * density 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamEditorTest {
    /**
     * The tool, panel and swatch helpers look their views up in this activity, so start() or the
     * test must assign it before any of them runs.
     */
    BlurCamMainActivity editor;

    /** Vertical white lines a quarter of the period wide, on black. */
    static Bitmap stripes(int w, int h, int period) {
        // Column i % w is white when its remainder by the period is below period / 4. With period
        // 4, every fourth column is white; with period 8, columns 0 and 1 of every 8 are white.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % w % period < period / 4 ? Color.WHITE : Color.BLACK;
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    static void write(Bitmap bitmap, String name) throws Exception {
        // The storage folder may not exist yet in a fresh test environment, and FileOutputStream
        // cannot create it.
        new File(StorageUtils.storagePath).mkdirs();
        FileOutputStream out = new FileOutputStream(StorageUtils.storagePath + name);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The display and full-size files carry the same stripes, with the full-size ones at twice
        // the scale.
        write(stripes(200, 150, 4), "input.png");
        write(stripes(400, 300, 8), "input_hd.png");
    }

    BlurCamMainActivity start(boolean firstStart) {
        // Writing false to showTutonLaunch keeps the tutorial from opening; start(true) leaves the
        // preference unset, which the tutorial test relies on.
        if (!firstStart)
            RuntimeEnvironment.getApplication().getSharedPreferences("MainActivityPrefFileOveram", 0).edit()
                    .putBoolean("showTutonLaunch", false).commit();
        editor = Robolectric.buildActivity(BlurCamMainActivity.class).setup().get();
        return editor;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tool of the bottom bar. */
    void tool(String tag) {
        // Tools are found by tag inside the level1Fragment container; the idle lets the fragment
        // change the tap starts take effect.
        editor.findViewById(R.id.level1Fragment).findViewWithTag(tag).performClick();
        idle();
    }

    /** Taps an icon of the open slider panel. */
    void panelIcon(String tag) {
        editor.findViewById(R.id.seekFragment).findViewWithTag(tag).performClick();
        idle();
    }

    /** Picks shape n (from 1) of the picker's category. */
    void pickShape(String category, int n) {
        // The shapes tool must be opened first so that the picker and its grid exist.
        tool("shapes");
        View picker = editor.findViewById(R.id.shapeParentFragment);
        picker.findViewWithTag(category).performClick();
        GridView grid = picker.findViewById(R.id.shapesGrid);
        // Grid positions count from 0, hence n - 1; no item view is needed to report the click.
        grid.performItemClick(null, n - 1, n - 1);
        idle();
    }

    /** The picture as the two layers show it. */
    Bitmap shown() {
        // The result is the size of the background bitmap; translating by the shape layer's
        // negative offset puts the picture's corner at (0, 0), so pixel coordinates in the tests
        // are picture coordinates.
        Bitmap background = editor.previewView.backgroundBitmap;
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-editor.shapeView.offsetX, -editor.shapeView.offsetY);
        editor.previewView.draw(canvas);
        editor.shapeView.draw(canvas);
        return bitmap;
    }

    static int grey(Bitmap bitmap, int x, int y) {
        // Only green is read, since the stripes are pure black and white, with all three channels
        // equal.
        return Color.green(bitmap.getPixel(x, y));
    }

    @Test
    public void fromTheCropScreenAGaussianBlurChangesThePictureOutsideTheShapeOnly() {
        // The crop screen runs with its defaults, and the intent it starts is reused to build the
        // editor, as in the app's own flow.
        BlurCamCropActivity crop = Robolectric.buildActivity(BlurCamCropActivity.class).setup().get();
        crop.findViewById(R.id.applyCrop).performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        editor = Robolectric.buildActivity(BlurCamMainActivity.class, next).setup().get();
        // the crop screen fits the 400 × 300 picture into 304 × 228
        Bitmap before = shown();
        assertEquals(304, before.getWidth());

        // the basic category's first shape: a circle of 117 px around the centre (152, 114)
        pickShape("600", 1);
        tool("blur");

        Bitmap after = shown();
        // The 20 px square from (142, 104) lies inside the circle and must stay exactly unchanged;
        // the corner square lies outside and must change by more than 30 grey levels on average.
        assertEquals(0, change(before, after, 142, 104, 20), 0);
        assertTrue(change(before, after, 0, 0, 20) > 30);
    }

    /** Mean change of the grey level over a square of the picture. */
    static double change(Bitmap before, Bitmap after, int x0, int y0, int size) {
        // Sums the absolute green differences over size × size pixels and divides by that count;
        // with size 20, a single pixel that changed by 255 gives 255 / 400 = 0.6375. Both bitmaps
        // must reach x0 + size and y0 + size, or getPixel throws.
        double sum = 0;
        for (int x = x0; x < x0 + size; x++)
            for (int y = y0; y < y0 + size; y++)
                sum += Math.abs(grey(before, x, y) - grey(after, x, y));
        return sum / (size * size);
    }

    SeekbarFragment panel() {
        // Returns null when no slider panel is showing, which the stroke and back tests assert.
        return (SeekbarFragment) editor.getFragmentManager().findFragmentByTag("SeekBarFragment");
    }

    /** Drags slider n (from 0) of the open panel to a value and lets it go, as a finger does. */
    void slide(int n, int value) {
        SeekBar bar = editor.findViewById(8745 + n);
        bar.setProgress(value);
        // The panel's listener methods are called directly, the change with fromUser true and then
        // the release, so the panel sees the same sequence a touch would give.
        panel().onProgressChanged(bar, value, true);
        panel().onStopTrackingTouch(bar);
        idle();
    }

    static void press(View view, float x, float y) {
        // Unlike performClick, a dispatched down and up pass through the view's touch handling,
        // including any touch listener it has.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps colour swatch i of the open panel (its id is 136 + i). */
    void swatch(int i) {
        press(editor.findViewById(136 + i), 5, 5);
    }

    int swatchColour(int i) {
        // Reads the colour of the swatch's GradientDrawable background rather than any selection
        // state.
        return ((GradientDrawable) editor.findViewById(136 + i).getBackground()).getColor().getDefaultColor();
    }

    /** A touch event with one pointer per (x, y) pair; the camera test uses it too. */
    public static MotionEvent touch(int action, float... xy) {
        // Takes one pointer per pair, with ids 0 to n - 1 in order; an odd trailing value is
        // dropped by the division. The action is passed unchanged, so callers put the pointer
        // index into it for pointer down and up.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eachBlurOfThePanelBlursOutsideTheShapeOnly() {
        start(false);
        Bitmap before = shown();
        pickShape("600", 1);
        tool("blur");

        // For each blur, (100, 75), the centre of the 200 × 150 picture, and the square around it
        // must be unchanged, while the corner must change.
        for (String blur : new String[] { "ZoomBlur", "RadialBlur", "LinearBlur", "MedianBlur" }) {
            panelIcon(blur);
            Bitmap after = shown();
            assertEquals(blur, grey(before, 100, 75), grey(after, 100, 75));
            assertEquals(blur, 0, change(before, after, 90, 65, 20), 0);
            assertTrue(blur, change(before, after, 0, 0, 20) > 30);
        }

        // the sliders rerun the chosen blur when let go: strength up to 20 makes no pass at all
        panelIcon("ZoomBlur");
        // At 0 the corner matches the original exactly; at 100 the blur is back.
        slide(1, 0);
        assertEquals(0, change(before, shown(), 0, 0, 20), 0);
        slide(1, 100);
        assertTrue(change(before, shown(), 0, 0, 20) > 30);
    }

    @Test
    public void sizeSliderTurnButtonsAndGesturesMoveTheShape() {
        start(false);
        pickShape("600", 1);
        tool("blur");
        tool("shapes");

        // the size slider maps 0..50..100 to 0.1..1..5 times the 500-unit shape, and back
        int[] values = { 0, 25, 50, 75, 100, 5 };
        // The scale is linear on each half of the slider: 25 gives 0.1 + 0.9 / 2 = 0.55, 75 gives
        // 1 + 4 / 2 = 3, and 5 gives 0.1 + 0.9 × 5 / 50 = 0.19. getSeekbarShapeSize maps back to
        // within 1.
        float[] scales = { 0.1f, 0.55f, 1f, 3f, 5f, 0.19f };
        for (int i = 0; i < values.length; i++) {
            slide(0, values[i]);
            assertEquals(scales[i], editor.shapeView.shapeScale, 0.001);
            assertEquals(values[i], editor.shapeView.getSeekbarShapeSize(), 1);
        }

        // Each rotation tap turns the shape by 5 degrees: one plus, then two minuses, ends at -5.
        panelIcon("rotationPlus");
        assertEquals(5, editor.shapeView.rotationAngle, 0);
        panelIcon("rotationMinus");
        panelIcon("rotationMinus");
        assertEquals(-5, editor.shapeView.rotationAngle, 0);

        // a drag moves the circle (radius 42 at this size) by 40, 20: its old centre is blurred now
        float cx = 250 * 0.19f + editor.shapeView.shapeTranslateX;
        float cy = 250 * 0.19f + editor.shapeView.shapeTranslateY;
        // The shown picture already carries the blur, so the inside of the moved shape is compared
        // with freshly made sharp stripes.
        Bitmap sharp = stripes(200, 150, 4);
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 70));
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 70));
        Bitmap moved = shown();
        // After the move, the new centre is (cx + 40, cy + 20), so the 10 px square at (cx + 35,
        // cy + 15) is inside the circle. The old centre square, about 58 px from the new centre,
        // lies outside the radius of 42 and is now blurred.
        assertEquals(0, change(sharp, moved, (int) cx + 35, (int) cy + 15, 10), 0);
        assertTrue(change(sharp, moved, (int) cx - 10, (int) cy - 10, 10) > 40);

        // two fingers turning a quarter turn turn the shape with them
        float angle = editor.shapeView.rotationAngle;
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index bits mark finger 1 as the one going down. It starts 60 px right of
        // finger 0 and then moves to 60 px below it, turning the line between the fingers from 0
        // to 90 degrees.
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 160, 100));
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 160));
        // The difference is folded into 0 to 360, so a turn reported as -270 also counts as 90.
        assertEquals(90, ((editor.shapeView.rotationAngle - angle) % 360 + 360) % 360, 0.5);

        // Both fingers are lifted, finger 1 first, so the pinch below starts as a new gesture.
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 160));
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));

        // spreading them apart (from 200 px, over the platform's smallest pinch) scales it up, and
        // the size slider follows
        float scale = editor.shapeView.shapeScale;
        // The fingers start 200 px apart, and finger 1 moves away in 20 px steps until they are
        // 400 px apart; the gradual moves let the scale gesture follow, and doubling the gap must
        // raise the scale by more than half.
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 40));
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 40, 100, 240));
        for (int y = 260; y <= 440; y += 20)
            editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 40, 100, y));
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 40, 100, 440));
        editor.shapeView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 40));
        assertTrue(editor.shapeView.shapeScale > scale * 1.5);
        // Slider 0's id is 8745, and it must show the new size after the gesture.
        SeekBar size = editor.findViewById(8745);
        assertEquals(editor.shapeView.getSeekbarShapeSize(), size.getProgress());
    }

    @Test
    public void strokeNeedsAShapeThenTakesItsWidthOpacityAndColour() {
        start(false);
        tool("strokeWidth");
        assertEquals("Please choose a shape to apply the Stroke", ShadowToast.getTextOfLatestToast());
        // Without a shape, the stroke tool only shows the toast and opens no panel.
        assertNull(panel());

        pickShape("600", 1);
        tool("strokeWidth");
        // width 50 is 10 px per 800 px of mean side: 2.2 px on this 175 px picture, plus 0.1
        slide(0, 50);
        // 175 × 10 / 800 = 2.1875, and adding 0.1 gives the 2.2875 asserted.
        assertEquals(2.2875, editor.shapeView.strokeWidth, 0.001);
        swatch(7);
        // the outline runs through (138.5, 75), the right end of the circle
        int rim = shown().getPixel(138, 75);
        // The colour test allows 30 per channel, since the outline pixel is antialiased against
        // the stripes.
        assertEquals(239, Color.red(rim), 30);
        assertEquals(0, Color.green(rim), 30);

        slide(1, 0);
        // Opacity 0 makes the outline vanish, so the rim pixel equals the sharp stripes exactly.
        assertEquals(stripes(200, 150, 4).getPixel(138, 75), shown().getPixel(138, 75));

        // the size panel's shape icon reopens the picker; a superfine shape gets a 1 px border
        tool("shapes");
        panelIcon("shapeFragment");
        View picker = editor.findViewById(R.id.shapeParentFragment);
        // In category "800", position 4 is the fifth shape, the superfine one.
        picker.findViewWithTag("800").performClick();
        ((GridView) picker.findViewById(R.id.shapesGrid)).performItemClick(null, 4, 4);
        idle();
        assertEquals(1, editor.shapeView.strokeWidth, 0);
    }

    @Test
    public void colourOverlayCoversThePictureOutsideTheShape() {
        start(false);
        tool("colorOverlay");
        // each swatch shows its own colour
        assertEquals(Color.WHITE, swatchColour(0));
        // Swatch ids are 136 + i, so swatch 27 is the one read here.
        assertEquals(Color.rgb(49, 136, 200), swatchColour(27));
        swatch(27);
        slide(0, 100);

        // amount 100 is alpha 254, a blend whose rounding differs by CPU: each channel may be off by two
        int pixel = shown().getPixel(10, 10);
        // The pixel at (10, 10) lies outside the shape, so the overlay colour covers it.
        assertEquals(49, Color.red(pixel), 2);
        assertEquals(136, Color.green(pixel), 2);
        assertEquals(200, Color.blue(pixel), 2);
    }

    @Test
    public void glowLightsTheRimOutsideTheShape() {
        start(false);
        pickShape("600", 1);
        tool("glow");
        swatch(7);
        slide(0, 100);

        // the outline ends at x 139; the glow (radius about 9) shows a few pixels beyond it
        int glow = shown().getPixel(145, 75);
        // On black and white stripes, red equals green, so a red lead of over 30 can only come
        // from the glow.
        assertTrue(Color.red(glow) - Color.green(glow) > 30);
    }

    @Test
    public void blurModeSwitchBlursTheInsideInstead() {
        start(false);
        Bitmap before = shown();
        pickShape("600", 1);
        tool("blur");

        // After the switch, the inside of the shape is blurred and the corner outside must match
        // the original exactly.
        editor.blurModeButton.performClick();

        Bitmap after = shown();
        assertTrue(change(before, after, 90, 65, 20) > 40);
        assertEquals(0, change(before, after, 0, 0, 20), 0);
    }

    @Test
    public void aFilterPresetShowsThePictureTheRendererHandsBack() throws Exception {
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 60, 60));
        // A flat full-size picture replaces the stripes, so (10, 10) afterwards tells whether the
        // preview was built from input_hd.png.
        write(red, "input_hd.png");
        start(false);
        tool("effects");

        RecyclerView list = editor.findViewById(R.id.recyclerview);
        assertEquals(40, list.getAdapter().getItemCount());
        // Measuring 320 wide and at most 200 tall, then laying out, makes the list bind its rows,
        // so the row tagged "2" exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        View warm = list.findViewWithTag("2");
        assertEquals("warm", ((TextView) warm.findViewById(R.id.filtename)).getText().toString());
        // the thumbnail comes from assets/filter_thumb through the image loader's own threads
        ImageView thumb = warm.findViewById(R.id.ivPhoto);
        // Waits up to 300 × 100 ms, idling each time, for the loaded thumbnail to be posted to the
        // view.
        for (int i = 0; i < 300 && thumb.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Bitmap thumbShown = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(thumbShown));
        // The drawn thumbnail's corner must match a fixed colour, so an empty or wrong image
        // fails.
        assertEquals(Color.rgb(0x8e, 0x24, 0xaa), thumbShown.getPixel(2, 2));
        warm.performClick();
        // Moves the main looper's clock forward 2.1 s, running anything posted with a delay up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        assertEquals(Color.rgb(200, 60, 60), shown().getPixel(10, 10));
        // Applying a preset turns saving on.
        assertTrue(editor.saveEnabled);
    }

    @Test
    public void theFilterPanelComesBackWhenTheEditorIsRecreated() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivityPrefFileOveram", 0).edit()
                .putBoolean("showTutonLaunch", false).commit();
        ActivityController<BlurCamMainActivity> controller = Robolectric.buildActivity(BlurCamMainActivity.class).setup();
        editor = controller.get();
        tool("effects");

        // as after a turn of the device
        editor = controller.recreate().get();
        idle();
        RecyclerView list = editor.findViewById(R.id.recyclerview);
        assertEquals(40, list.getAdapter().getItemCount());
    }

    @Test
    public void revertAsksFirstThenRestoresThePicture() {
        start(false);
        Bitmap before = shown();
        pickShape("600", 1);
        tool("blur");

        editor.revertButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Revert changes", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.findViewById(R.id.alertCancel).performClick();
        // Cancelling leaves the blur in place outside the shape.
        assertTrue(change(before, shown(), 0, 0, 20) > 40);

        editor.revertButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertOK).performClick();
        idle();
        assertNull(editor.shapeView.shapePath);
        // Confirming drops the shape and makes the whole 150 × 150 square match the original
        // exactly.
        assertEquals(0, change(before, shown(), 0, 0, 150), 0);
    }

    @Test
    public void applyBakesTheShapeIntoBothFiles() {
        start(false);
        pickShape("600", 1);
        tool("blur");

        // press is used instead of performClick so the tap goes through the button's touch
        // handling.
        press(editor.applyButton, 5, 5);
        idle();

        Bitmap sharp = stripes(200, 150, 4), sharpHd = stripes(400, 300, 8);
        Bitmap display = BitmapFactory.decodeFile(StorageUtils.storagePath + "input.png");
        assertEquals(0, change(sharp, display, 90, 65, 20), 0);
        assertTrue(change(sharp, display, 0, 0, 20) > 40);
        Bitmap hd = BitmapFactory.decodeFile(StorageUtils.storagePath + "input_hd.png");
        assertEquals(400, hd.getWidth());
        // In the full-size file, the square from (180, 130) sits around the centre (200, 150) at
        // twice the display scale, inside the shape.
        assertEquals(0, change(sharpHd, hd, 180, 130, 40), 0);
        assertTrue(change(sharpHd, hd, 0, 0, 40) > 40);
        // the shape is gone from the preview, which shows the baked picture
        assertNull(editor.shapeView.shapePath);
        // After apply, the preview shows the baked picture, blurred outside where the shape used
        // to be.
        assertTrue(change(sharp, shown(), 0, 0, 20) > 40);
    }

    @Test
    public void saveWritesTheCompositeAndOpensTheShareScreen() {
        // The store is registered before the editor starts, so the save inserts its row into it.
        FakeMediaStore store = FakeMediaStore.register();
        start(false);
        pickShape("600", 1);
        tool("blur");
        Bitmap composite = shown();

        press(editor.saveButton, 5, 5);
        // Advances 1.6 s so the delayed steps of saving run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(BlurCamShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageToShareAddress"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BlurCamera-EasyFocus"), saved.getParentFile());
        // The file name is the folder name, then groups of 8 and 6 digits, then .jpg.
        assertTrue(saved.getName().matches("BlurCamera-EasyFocus_\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(200, jpeg.getWidth());
        // JPEG compression shifts pixels, so a mean grey change of up to 12 is allowed both inside
        // and outside the shape.
        assertEquals(0, change(composite, jpeg, 90, 65, 20), 12);
        assertEquals(0, change(composite, jpeg, 0, 0, 20), 12);
        assertEquals(1, store.count());
        // A plain save finishes the editor, unlike the fifth save, tested next.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theFifthSaveAsksForARatingAndTheEditorWaitsForTheAnswer() {
        FakeMediaStore.register();
        // With the count already at 4, the save about to happen is the fifth.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivityPrefFileOveram", 0).edit()
                .putInt("SAVE_COUNT", 4).commit();
        start(false);

        press(editor.saveButton, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals(BlurCamShareActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate us :)", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // While the rating dialog is showing, the editor stays open even though the share screen
        // has been started.
        assertTrue(!editor.isFinishing());
        dialog.findViewById(R.id.alertOK).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(editor).getNextStartedActivity().getAction());
        // Choosing OK opens an ACTION_VIEW intent and records DONT_SHOW_AGAIN, so the prompt is
        // not shown again.
        assertTrue(editor.prefs.getBoolean("DONT_SHOW_AGAIN", false));
    }

    @Test
    public void theTutorialOpensOnTheFirstStartOnlyAndFromItsTool() {
        start(true);
        assertEquals(BlurCamTutorialActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Same test, same preferences: the first start has already recorded itself, so a second
        // editor opens no tutorial.
        BlurCamMainActivity second = Robolectric.buildActivity(BlurCamMainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());

        editor = second;
        tool("tutorials");
        assertEquals(BlurCamTutorialActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeLeaving() {
        start(false);
        tool("blur");

        editor.onBackPressed();
        // The first back press only closes the panel; the 500 ms idle runs whatever it posts with
        // a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(panel());

        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The second back press asks before leaving, and OK finishes the editor.
        dialog.findViewById(R.id.alertOK).performClick();
        assertTrue(editor.isFinishing());
    }
}
