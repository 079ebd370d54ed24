/*
 * Exercises MasterProcessor.applyFilter in its modes. "execute" renders a JSON script against the
 * preview input.png. A later "execute" with a slider label or a "blendmode:" name changes one
 * setting of the loaded script and renders again. "apply" reruns the loaded chain on input_hd.png,
 * and "save" writes the full-resolution image as a JPEG to the gallery folder. Calls that build on
 * an earlier script must reuse the same MasterProcessor. setUp writes flat (200, 40, 40) images,
 * and expected pixels are worked out from that colour and checked within 2 per channel. The last
 * tests drive filter classes directly: the Gaussian blur, the PhotoFilter chain on NV21 frames,
 * and a vignette used again after it has been released.
 */
package com.cyvirix.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.cyvirix.editor.activity.FakeMediaStore;
import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.core.node.Source;
import com.cyvirix.filters.core.node.Weighting;
import com.cyvirix.filters.model.BlendFilter;
import com.cyvirix.filters.model.FilterGroup;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.PhotoFilter;
import com.ralveno.filters.VignetteFilter;
import com.ralveno.filters.edit.GaussianBlurFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * MasterProcessor.applyFilter as the editor calls it: a JSON script in the storage folder, the
 * preview input.png and the full-resolution input_hd.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterProcessorTest {

    private Context context;
    private String storage;

    // Effects read the previous step's bitmap only when their script gives an inputPath; without
    // one they read input.png (FilterSettings.configure).
    private static final String SAT_GRAY = "\"hueSaturationEffect\": {\"level\": 1,"
            + " \"satSource\": {\"value\": -100, \"min\": -100, \"max\": 100, \"label\": \"sat\"},"
            + " \"hueSource\": {\"value\": 0, \"min\": -180, \"max\": 180, \"label\": \"hue\"}}";

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Scripts, images and resource files are all resolved against this storage path, and the
        // Resources subfolder holds the LUT and blend images.
        storage = StorageUtils.getStoragePath(context);
        new File(storage + "Resources").mkdirs();
        // The preview image is 40x30 and the full-resolution one 80x60, both the same colour. A
        // pixel outside 40x30 therefore proves the larger image was used.
        writePng(storage + "input.png", 40, 30, Color.rgb(200, 40, 40));
        writePng(storage + "input_hd.png", 80, 60, Color.rgb(200, 40, 40));
    }

    private static void writePng(String path, int w, int h, int colour) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG at quality 100 is lossless, so the flat colour reads back exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private String script(String name, String json) throws IOException {
        // The script is written into the storage folder, and the full path returned is what
        // applyFilter takes.
        Files.write(new File(storage + name).toPath(), json.getBytes(StandardCharsets.UTF_8));
        return storage + name;
    }

    private static String invertTable() {
        StringBuilder table = new StringBuilder();
        // There are 768 entries, one 256-entry table for each of three channels, each entry being
        // 255 - i. For example, entry 74 maps to 181.
        for (int i = 0; i < 768; i++) table.append(255 - i % 256).append(' ');
        return table.toString();
    }

    private static void assertPixel(int r, int g, int b, int pixel) {
        String seen = Color.red(pixel) + "," + Color.green(pixel) + "," + Color.blue(pixel);
        // Each channel may differ by at most 2 from the expected value, and the message shows the
        // colour actually seen.
        assertTrue("expected " + r + "," + g + "," + b + " got " + seen,
                Math.abs(Color.red(pixel) - r) <= 2 && Math.abs(Color.green(pixel) - g) <= 2
                        && Math.abs(Color.blue(pixel) - b) <= 2);
    }

    /** Saturation to grey, a curve table that inverts, then a red colour overlay that multiplies. */
    private String chainScript() throws IOException {
        // The step levels 1, 2 and 3 set the order: grey, then invert, then multiply by red.
        return script("chain.json", "{\"saturation\": 2000, \"strength\": 1, " + SAT_GRAY + ","
                + " \"binEffects\": [{\"level\": 2, \"inputPath\": \"input.png\", \"bin\": \"" + invertTable() + "\"}],"
                + " \"colorOverlayEffect\": {\"level\": 3, \"inputPath\": \"input.png\", \"blendMode\": \"MULTIPLY\","
                + " \"overlayColor\": " + Color.RED + ","
                + " \"overlaySource\": {\"value\": 100, \"min\": 0, \"max\": 100, \"label\": \"overlay\"}}}");
    }

    @Test
    public void executeRunsTheAdjustmentChainOnThePreview() throws Exception {
        // The script path is given with no slider, so the script is loaded and run on the
        // 40-pixel-wide preview.
        Bitmap out = new MasterProcessor().applyFilter(-1, null, chainScript(), context, null, "execute");

        // grey 0.213 R + 0.715 G + 0.072 B = 74, inverted 181, times red (255, 0, 0)
        assertEquals(40, out.getWidth());
        assertPixel(181, 0, 0, out.getPixel(5, 5));
    }

    @Test
    public void executeWithASliderNameChangesThatSettingAndRendersAgain() throws Exception {
        MasterProcessor processor = new MasterProcessor();
        processor.applyFilter(-1, null, chainScript(), context, null, "execute");
        // The null path makes the processor reuse the script loaded by the call before. The label
        // "sat" names the saturation slider, and 0 is its new value.
        Bitmap out = processor.applyFilter(0, "sat", null, context, null, "execute");

        // saturation back to normal: (200, 40, 40) inverted (55, 215, 215), times red
        assertPixel(55, 0, 0, out.getPixel(5, 5));
    }

    @Test
    public void applyRunsTheChainOnTheFullResolutionImage() throws Exception {
        MasterProcessor processor = new MasterProcessor();
        processor.applyFilter(-1, null, chainScript(), context, null, "execute");
        // The null script again reuses the loaded chain. (70, 50) lies outside 40x30, so the check
        // needs the 80x60 image.
        Bitmap out = processor.applyFilter(-1, null, null, context, null, "apply");

        assertEquals(80, out.getWidth());
        assertEquals(60, out.getHeight());
        assertPixel(181, 0, 0, out.getPixel(70, 50));
    }

    private void assertStep(String effect, int r, int g, int b) throws Exception {
        // The effect string starts after the key's opening quote, which this template supplies, so
        // callers begin with the effect name.
        String json = "{\"saturation\": 2000, \"strength\": 1, \"" + effect + "}";
        // Each step is a fresh processor with a one-effect script, so no settings carry over
        // between steps.
        Bitmap out = new MasterProcessor().applyFilter(-1, null, script("step.json", json), context, null, "execute");
        assertPixel(r, g, b, out.getPixel(5, 5));
    }

    @Test
    public void eachAdjustmentStepChangesThePreviewByItsRule() throws Exception {
        // The LUT file sits in Resources, where lutEffect looks it up by name.
        writePng(storage + "Resources/green.png", 8, 8, Color.GREEN); // a 4-level LUT giving green
        // input.png is (200, 40, 40): luma 88, saturation 160 of 255
        assertStep("vibranceEffect\": {\"level\": 1, \"vibranceSource\": {\"value\": 50}}", 221, 31, 31);
        assertStep("percentageLevelEffect\": {\"level\": 1, \"inputLevels\": {\"value\": 50},"
                + " \"outputLevels\": {\"value\": 80}}", 233, 64, 64);
        // mapEffect takes its table as a string under mapName, here the same invert table as the
        // chain.
        assertStep("mapEffect\": {\"level\": 1, \"mapSource\": \"x\", \"mapName\": \"" + invertTable() + "\"}", 168, 168, 168);
        assertStep("lutEffect\": {\"level\": 1, \"lut\": \"green.png\"}", 0, 255, 0);
        assertStep("highPassEffect\": {\"level\": 1, \"highPassSource\": {\"value\": 4}}", 128, 128, 128);
        assertStep("glowEffect\": {\"level\": 1, \"glowRadius\": 4}", 243, 74, 74);
    }

    @Test
    public void saveWritesTheFullResolutionImageAsJpeg() throws Exception {
        FakeMediaStore gallery = FakeMediaStore.register();
        File folder = new File(Environment.getExternalStorageDirectory(), "BlurCamera-EasyFocus");
        File[] earlier = folder.listFiles();
        // Earlier files in the gallery folder are removed so that the one-file check below counts
        // only this save.
        if (earlier != null) for (File f : earlier) f.delete();
        // Save needs no script: it writes input_hd.png as it stands.
        new MasterProcessor().applyFilter(-1, null, null, context, null, "save");

        assertEquals(1, gallery.count());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(80, jpeg.getWidth());
        // JPEG is lossy, but a flat colour comes back within the 2-per-channel tolerance.
        assertPixel(200, 40, 40, jpeg.getPixel(40, 30));
    }

    @Test
    public void saveWithoutTheFullResolutionImageFailsAndAddsNothingToTheGallery() throws Exception {
        FakeMediaStore gallery = FakeMediaStore.register();
        // Without the full-resolution file, save must throw a FilterException and insert nothing
        // into the gallery.
        new File(storage + "input_hd.png").delete();
        try {
            new MasterProcessor().applyFilter(-1, null, null, context, null, "save");
            fail("a save without input_hd.png reports no failure");
        } catch (FilterException expected) {
        }
        assertEquals(0, gallery.count());
    }

    private String maskScript(int type) throws IOException {
        // The 20x20 mid-grey blend image is written before the script that names it, with opacity
        // at 100.
        writePng(storage + "Resources/grey.png", 20, 20, Color.rgb(128, 128, 128));
        // The type goes into the same top-level "saturation" key that the adjustment scripts set
        // to 2000.
        return script("mask.json", "{\"saturation\": " + type + ", \"strength\": 1, \"blendName\": \"MULTIPLY\","
                + " \"blendPath\": \"grey.png\", \"blendMode\": \"grey.png\","
                + " \"blendLayer\": {\"value\": 100, \"min\": 0, \"max\": 100, \"label\": \"opacity\"}}");
    }

    @Test
    public void maskExecuteBlendsTheLayerOverThePreview() throws Exception {
        // A file literally named "null" sits in storage and must still exist after the run,
        // because the mask step may delete only its old mask copy.
        File unrelated = new File(storage + "null");
        unrelated.createNewFile();
        // Multiplying by grey 128 gives 200 * 128 / 255 ≈ 100 and 40 * 128 / 255 ≈ 20.
        Bitmap out = new MasterProcessor().applyFilter(-1, null, maskScript(3000), context, null, "execute");

        // multiply by 128 / 255
        assertPixel(100, 20, 20, out.getPixel(20, 15));
        assertTrue("only the old mask copy is deleted", unrelated.exists());
    }

    @Test
    public void maskExecuteWithABlendModeNameSwitchesTheBlend() throws Exception {
        MasterProcessor processor = new MasterProcessor();
        processor.applyFilter(-1, null, maskScript(3000), context, null, "execute");
        // Red: 255 - 55 * 127 / 255 ≈ 228. Green and blue: 255 - 215 * 127 / 255 ≈ 148. The blend
        // is switched on the already-loaded mask, with no script path.
        Bitmap out = processor.applyFilter(-1, "blendmode:SCREEN", null, context, null, "execute");

        // 255 - (255 - a) * (255 - 128) / 255
        assertPixel(228, 148, 148, out.getPixel(20, 15));
    }

    @Test
    public void maskApplyWritesTheFullResolutionResult() throws Exception {
        MasterProcessor processor = new MasterProcessor();
        // With type 4000, apply writes result_hd.png into storage, and the test then reads that
        // file.
        processor.applyFilter(-1, null, maskScript(4000), context, null, "execute");
        processor.applyFilter(-1, null, null, context, null, "apply");

        Bitmap result = BitmapFactory.decodeFile(storage + "result_hd.png");
        assertNotNull(result);
        assertEquals(80, result.getWidth());
        assertPixel(100, 20, 20, result.getPixel(70, 50));
    }

    @Test
    public void stepsAfterASkippedEffectGetTheirOwnSettings() throws Exception {
        // the channel mixer has no filter and is left out of the chain
        String mixer = "\"channelMixerEffect\": {\"level\": 1, \"mixPreset\": \"none\","
                + " \"redChannel\": {\"value\": 0}, \"greenChannel\": {\"value\": 0}, \"blueChannel\": {\"value\": 0}}";
        // The grey step moves to level 2 so it comes after the skipped mixer and must still get
        // its own saturation of -100.
        String json = "{\"saturation\": 2000, \"strength\": 1, " + mixer + ", " + SAT_GRAY.replace("\"level\": 1", "\"level\": 2") + "}";

        Bitmap out = new MasterProcessor().applyFilter(-1, null, script("mixer.json", json), context, null, "execute");

        // The grey value is 0.213 * 200 + 0.715 * 40 + 0.072 * 40 ≈ 74 in all three channels.
        assertPixel(74, 74, 74, out.getPixel(5, 5));
    }

    @Test
    public void gaussianStepWithAnEvenRadiusBlursThePreview() throws Exception {
        Bitmap input = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.WHITE);
        // The left half stays white and columns 20 to 39 turn black, a sharp edge for the blur to
        // spread.
        for (int x = 20; x < 40; x++) for (int y = 0; y < 30; y++) input.setPixel(x, y, Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(storage + "input.png")) {
            input.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String json = "{\"saturation\": 2000, \"strength\": 1, \"gaussianBlurEffect\": {\"level\": 1,"
                + " \"inputPath\": \"input.png\", \"blurSource\": {\"value\": 4, \"min\": 0, \"max\": 50, \"label\": \"blur\"}}}";

        Bitmap out = new MasterProcessor().applyFilter(-1, null, script("blur.json", json), context, null, "execute");

        // Column 5 is far enough from the edge to stay white, while column 19, next to the edge,
        // must take a mixed value.
        assertPixel(255, 255, 255, out.getPixel(5, 15));
        int edge = Color.red(out.getPixel(19, 15));
        assertTrue("edge " + edge, edge > 60 && edge < 250);
    }

    @Test
    public void gaussianStepBlursABitmapAfterAFullResolutionRun() throws Exception {
        Weighting item = new Weighting("gaussianBlur", new IntRange("", 0, 3, 50));
        GaussianBlurFilter blur = new GaussianBlurFilter();
        // The filter is set up for 40x30, then run on an 80x60 Mat; Mat takes rows before columns,
        // and OpenCV's BGR order makes this Scalar red 200.
        blur.init(40, 30, item, context);
        blur.filterMat(new Mat(60, 80, CvType.CV_8UC3, new Scalar(40, 40, 200)));
        Bitmap input = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.rgb(200, 40, 40));

        // After the larger Mat, the 40x30 bitmap must still come back, and a flat colour stays
        // flat through the blur.
        Bitmap out = blur.filterBitmap(input);

        assertNotNull(out);
        assertPixel(200, 40, 40, out.getPixel(20, 15));
    }

    private static FilterGroup groupOf(FilterItem item) {
        FilterGroup group = new FilterGroup("Fx");
        group.setFilters(Collections.singletonList(item));
        return group;
    }

    @Test
    public void liveFramesRunThroughTheChainAndTheChainDisposes() throws Exception {
        // an NV21 frame of 8x6: 6 luma rows, then 3 rows of interleaved chroma
        Mat nv21 = new Mat(9, 8, CvType.CV_8UC1, new Scalar(128));
        nv21.submat(0, 6, 0, 8).setTo(new Scalar(150));
        Source gray = new Source("Gray");
        gray.previewable = true;
        gray.setTitle("rgbMat");
        PhotoFilter chain = new PhotoFilter();
        // reinit sizes the chain to the 8x6 frame before any object is applied.
        chain.reinit(8, 6, groupOf(gray), context);

        Mat out = (Mat) chain.applyToObject(nv21);

        // The output has the frame's 6 luma rows and three channels, since the chroma rows are
        // folded in.
        assertEquals(6, out.rows());
        assertEquals(3, out.channels());
        // dispose is called after the output has been read.
        chain.dispose();
    }

    private static void assertVignette(Bitmap image) {
        int centre = Color.red(image.getPixel(20, 15)), corner = Color.red(image.getPixel(0, 0));
        // The centre must stay near white and the corner darken below 60.
        assertTrue("centre " + centre + ", corner " + corner, centre > 240 && corner < 60);
    }

    @Test
    public void vignetteDrawsAgainAfterARelease() throws Exception {
        BlendFilter dark = new BlendFilter() {
            @Override
            public IntRange getRange() {
                return new IntRange("", 0, 50, 100);
            }
        };
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The first run goes on a still-unfilled bitmap only to use the chain once, and the image
        // is whitened for the checked run after it.
        PhotoFilter chain = new PhotoFilter(40, 30, groupOf(dark), context);
        chain.filterBitmap(image);
        image.eraseColor(Color.WHITE);

        chain.filterBitmap(image); // init again after the first run's release
        assertVignette(image);

        image.eraseColor(Color.WHITE);
        VignetteFilter vignette = new VignetteFilter();
        vignette.init(40, 30, dark, context);
        vignette.dispose();
        // After dispose, reinit must let the vignette draw again on the same instance.
        vignette.reinit(40, 30, dark, context);
        vignette.filterBitmap(image);
        assertVignette(image);
    }
}
