/*
 * Runs native-backed image filters on small Mats or Bitmaps with known pixels, under Robolectric
 * with native graphics, and checks exact or bounded results. The filters covered are a zoom blur,
 * a 768-entry per-channel lookup table, a white balance, a CLAHE contrast stretch and a clarity
 * filter, plus the blur's live NV21-frame and mask paths. Every test depends on loadNatives having
 * loaded OpenCV and EditFilters first. The live-path tests build frames with nv21 and settings
 * with zoom, and call reset before applyObject.
 */
package com.ralveno.filters.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvirix.e.filter.clarity.ClarityFilter;
import com.cyvirix.filters.core.node.Config;
import com.cyvirix.filters.core.node.LookupTable;
import com.cyvirix.filters.core.node.Parameters;
import com.cyvirix.filters.model.DoubleRange;
import com.cyvirix.filters.model.IntRange;
import com.cyvirix.filters.model.ToneFilter;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The EditFilters natives behind the blur, curve table, white balance and CLAHE filters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterNativeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before every test, so OpenCV and EditFilters are loaded before any Mat or filter is
     * made; a missing library fails here with UnsatisfiedLinkError.
     */
    @Before
    public void loadNatives() {
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
    }

    @Test
    public void zoomBlurKeepsTheCentrePixelAndSmearsTheEdge() {
        // RGB stripes: red alternates by row, green and blue are flat.
        Mat rgb = new Mat(9, 9, CvType.CV_8UC3);
        // Even rows get red 200 and odd rows red 20, so any vertical mixing shows only in the red
        // channel.
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                rgb.put(y, x, y % 2 == 0 ? 200 : 20, 50, 100);
        ImageFilterBlurTypes blur = new ImageFilterBlurTypes();
        blur.setup(9, 9, new ToneFilter("zoomBlur", "zoomBlur", null, new IntRange("", 0, 2, 16),
                new DoubleRange("", 0, 100, 100), new IntRange("", 1, 1, -1)), RuntimeEnvironment.getApplication());

        blur.blurInPlace(rgb);

        // Centre (4,4) is on an even row and must keep 200 exactly. Corner (0,0) must land
        // strictly between 40 and 180, so it has mixed with odd rows, while its flat green and
        // blue stay 50 and 100 under any averaging.
        assertArrayEquals(new double[]{200, 50, 100}, rgb.get(4, 4), 0);
        double corner = rgb.get(0, 0)[0];
        assertTrue("corner " + corner, corner > 40 && corner < 180);
        assertArrayEquals(new double[]{50, 100}, new double[]{rgb.get(0, 0)[1], rgb.get(0, 0)[2]}, 0);
    }

    @Test
    public void curveTableMapsEachChannelThroughItsBlock() {
        // Three 256-entry blocks, one per channel, each mapping v to 255 - v; index 356 overrides
        // block 1 so green 100 gives 7 instead of 155.
        int[] invert = new int[768];
        for (int i = 0; i < 768; i++)
            invert[i] = 255 - i % 256;
        invert[256 + 100] = 7; // green block: 100 -> 7
        Mat bgr = new Mat(1, 2, CvType.CV_8UC3);
        bgr.put(0, 0, 10, 100, 250, 0, 255, 128);

        Mat out = new ImageFilterBin(2, 1, new LookupTable("bin", invert)).applyMat(bgr);

        // Channel i goes through block i: (10, 100, 250) gives (245, 7, 5) and (0, 255, 128) gives
        // (255, 0, 127).
        assertArrayEquals(new double[]{245, 7, 5}, out.get(0, 0), 0);
        assertArrayEquals(new double[]{255, 0, 127}, out.get(0, 1), 0);
    }

    @Test
    public void whiteBalanceTakesTheColourCastOff() {
        Mat bgr = new Mat(1, 2, CvType.CV_8UC3);
        bgr.put(0, 0, 60, 120, 180, 20, 40, 60); // channel means 40, 80, 120

        Mat out = new ImageFilterAWB().applyMat(bgr);

        // Each channel is scaled by 80, the mean of the three means, over its own mean: 60 x 2,
        // 120 x 1 and 180 x 2/3 all give 120, and 20, 40, 60 likewise give 40.
        assertArrayEquals(new double[]{120, 120, 120}, out.get(0, 0), 0);
        assertArrayEquals(new double[]{40, 40, 40}, out.get(0, 1), 0);
    }

    @Test
    public void claheStretchesALowContrastImage() {
        Mat bgr = new Mat(8, 8, CvType.CV_8UC3);
        // Every row is the same grey ramp, from 100 at column 0 to 114 at column 7, so row 3's
        // green must widen from 14 to more than 40.
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                bgr.put(y, x, 100 + 2 * x, 100 + 2 * x, 100 + 2 * x);
        Parameters params = new Parameters("Clahe");
        params.setWeight(2f);
        params.setCount(2);

        Mat out = new ImageFilterClahe(8, 8, params).applyMat(bgr);

        double[] first = out.get(3, 0), last = out.get(3, 7);
        assertTrue("range " + first[1] + ".." + last[1], last[1] - first[1] > 40);
        assertEquals(first[0], first[2], 0); // grey stays grey
    }

    @Test
    public void clarityDrawsABitmapAfterAFullResolutionRun() throws Exception {
        Config config = new Config("magic", new IntRange("", -100, 0, 100), new IntRange("", -100, 0, 100),
                new IntRange("", -100, 0, 100));
        config.setStrength(2f);
        config.setDepth(2);
        config.setPrefix(folder.getRoot() + "/clahe_1.png");
        config.setSuffix(folder.getRoot() + "/clahe_2.png");
        ClarityFilter clarity = new ClarityFilter(8, 8, config);
        // filterMat on a uniform 8x8 grey runs first; the test then checks that filterBitmap on a
        // same-size bitmap still returns a result.
        clarity.filterMat(new Mat(8, 8, CvType.CV_8UC3, new Scalar(120, 120, 120)));
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);

        assertNotNull(clarity.filterBitmap(image));
    }

    /** An NV21 frame whose left half has luma 40 and right half 220, with neutral chroma. */
    private static Mat nv21(int w, int h) {
        // The first h rows hold luma and the next h/2 rows interleaved chroma, all 128 before the
        // luma halves are painted; for 24x12 that is an 18x24 Mat with columns 0-11 at 40 and
        // 12-23 at 220.
        Mat frame = new Mat(h * 3 / 2, w, CvType.CV_8UC1, new Scalar(128));
        frame.submat(0, h, 0, w / 2).setTo(new Scalar(40));
        frame.submat(0, h, w / 2, w).setTo(new Scalar(220));
        return frame;
    }

    private static ToneFilter zoom(String mask) {
        return new ToneFilter("zoomBlur", "zoomBlur", mask, new IntRange("", 0, 2, 16),
                new DoubleRange("", 0, 100, 100), new IntRange("", 1, 1, -1));
    }

    @Test
    public void aSaveAfterLiveFramesGetsTheFullSizeImage() throws Exception {
        ImageFilterBlurTypes blur = new ImageFilterBlurTypes();
        blur.reset(24, 12, zoom(null), RuntimeEnvironment.getApplication());
        blur.applyObject(nv21(24, 12));

        // After one live frame, a 24x12 BGR image must still come back at its full 24 by 12.
        Mat saved = blur.applyMat(new Mat(12, 24, CvType.CV_8UC3, new Scalar(40, 40, 200)));

        assertEquals(24, saved.cols());
        assertEquals(12, saved.rows());
    }

    @Test
    public void aLiveMaskCoversTheWholeReducedFrameAndGoesWithTheNextReset() throws Exception {
        String mask = folder.getRoot() + "/mask.png";
        Bitmap white = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(mask)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageFilterBlurTypes masked = new ImageFilterBlurTypes();
        masked.reset(24, 12, zoom(mask), RuntimeEnvironment.getApplication());

        Bitmap live = (Bitmap) masked.applyObject(nv21(24, 12));

        // 12x6: the right half stays bright, it is not the full frame's dark top-left corner
        assertEquals(12, live.getWidth());
        // x = 10 of the 12-wide frame maps to x = 20 of 24, which is in the luma-220 half.
        assertTrue("right " + Color.red(live.getPixel(10, 3)), Color.red(live.getPixel(10, 3)) > 150);

        ImageFilterBlurTypes plain = new ImageFilterBlurTypes();
        plain.reset(24, 12, zoom(null), RuntimeEnvironment.getApplication());
        // copy makes a separate bitmap that later applyObject calls cannot change.
        Bitmap unmasked = ((Bitmap) plain.applyObject(nv21(24, 12))).copy(Bitmap.Config.ARGB_8888, false);
        masked.reset(24, 12, zoom(null), RuntimeEnvironment.getApplication());

        // After a reset with no mask, masked must render exactly what plain does, so nothing of
        // the old mask carries over.
        assertTrue(unmasked.sameAs((Bitmap) masked.applyObject(nv21(24, 12))));
    }
}
