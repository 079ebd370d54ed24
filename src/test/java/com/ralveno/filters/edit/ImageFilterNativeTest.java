package com.ralveno.filters.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvirix.filters.core.node.LookupTable;
import com.cyvirix.filters.core.node.Parameters;
import com.cyvirix.filters.model.DoubleRange;
import com.cyvirix.filters.model.IntRange;
import com.cyvirix.filters.model.ToneFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The EditFilters natives behind the blur, curve table, white balance and CLAHE filters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterNativeTest {

    @Before
    public void loadNatives() {
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
    }

    @Test
    public void zoomBlurKeepsTheCentrePixelAndSmearsTheEdge() {
        // RGB stripes: red alternates by row, green and blue are flat.
        Mat rgb = new Mat(9, 9, CvType.CV_8UC3);
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                rgb.put(y, x, y % 2 == 0 ? 200 : 20, 50, 100);
        ImageFilterBlurTypes blur = new ImageFilterBlurTypes();
        blur.setup(9, 9, new ToneFilter("zoomBlur", "zoomBlur", null, new IntRange("", 0, 2, 16),
                new DoubleRange("", 0, 100, 100), new IntRange("", 1, 1, -1)), RuntimeEnvironment.getApplication());

        blur.blurInPlace(rgb);

        assertArrayEquals(new double[]{200, 50, 100}, rgb.get(4, 4), 0);
        double corner = rgb.get(0, 0)[0];
        assertTrue("corner " + corner, corner > 40 && corner < 180);
        assertArrayEquals(new double[]{50, 100}, new double[]{rgb.get(0, 0)[1], rgb.get(0, 0)[2]}, 0);
    }

    @Test
    public void curveTableMapsEachChannelThroughItsBlock() {
        int[] invert = new int[768];
        for (int i = 0; i < 768; i++)
            invert[i] = 255 - i % 256;
        invert[256 + 100] = 7; // green block: 100 -> 7
        Mat bgr = new Mat(1, 2, CvType.CV_8UC3);
        bgr.put(0, 0, 10, 100, 250, 0, 255, 128);

        Mat out = new ImageFilterBin(2, 1, new LookupTable("bin", invert)).applyMat(bgr);

        assertArrayEquals(new double[]{245, 7, 5}, out.get(0, 0), 0);
        assertArrayEquals(new double[]{255, 0, 127}, out.get(0, 1), 0);
    }

    @Test
    public void whiteBalanceTakesTheColourCastOff() {
        Mat bgr = new Mat(1, 2, CvType.CV_8UC3);
        bgr.put(0, 0, 60, 120, 180, 20, 40, 60); // channel means 40, 80, 120

        Mat out = new ImageFilterAWB().applyMat(bgr);

        assertArrayEquals(new double[]{120, 120, 120}, out.get(0, 0), 0);
        assertArrayEquals(new double[]{40, 40, 40}, out.get(0, 1), 0);
    }

    @Test
    public void claheStretchesALowContrastImage() {
        Mat bgr = new Mat(8, 8, CvType.CV_8UC3);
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
}
