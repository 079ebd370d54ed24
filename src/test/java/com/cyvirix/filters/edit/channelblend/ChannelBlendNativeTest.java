/*
 * Tests the full-resolution path of the blend filters, where filterMat receives a BGR Mat and
 * returns the blended Mat. Layers are written with imwrite, and the natives load before each test.
 * The tests check the screen formula at strengths 0 and 100, and that repeated calls give the same
 * colours even after a preview call. They also check that a missing layer gives null until the
 * file is written.
 */
package com.cyvirix.filters.edit.channelblend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.model.IntRange;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The EditFilters blend natives, through a blend class's full-resolution (BGR Mat) path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelBlendNativeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadNatives() {
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
    }

    /**
     * Both pixels are blended: (64, 128, 200) and (255, 0, 30), in BGR order.
     */
    private Mat screen(String layerFile, int strength) {
        Link link = new Link("ChannelBlend", "SCREEN", layerFile, new IntRange("", 0, strength, 100), false);
        link.setName(null); // no input file: the Mat given is blended
        Mat bgr = new Mat(1, 2, CvType.CV_8UC3);
        bgr.put(0, 0, 64, 128, 200, 255, 0, 30);
        // The filter is built two wide and one high, matching the 1 × 2 Mat.
        return new ImageFilterScreen(2, 1, link, RuntimeEnvironment.getApplication()).filterMat(bgr);
    }

    @Test
    public void screenBlendsTheLayerAtTheStrengthGiven() throws Exception {
        Mat layer = new Mat(1, 2, CvType.CV_8UC3);
        layer.put(0, 0, 128, 64, 255, 0, 255, 100);
        String layerFile = folder.newFile("layer.png").getAbsolutePath();
        // Written as PNG, so the layer values survive exactly.
        Imgcodecs.imwrite(layerFile, layer);

        // At strength 0 the input comes back unchanged.
        Mat none = screen(layerFile, 0);
        assertArrayEquals(new double[]{64, 128, 200}, none.get(0, 0), 0);
        assertArrayEquals(new double[]{255, 0, 30}, none.get(0, 1), 0);

        // 255 - (255 - a) * (255 - b) / 255 on every channel
        Mat full = screen(layerFile, 100);
        // For example 64 with 128 gives 255 − 191 × 127 / 255 ≈ 160. The 30 with 100 in the next
        // pixel gives 255 − 225 × 155 / 255 ≈ 118.
        assertArrayEquals(new double[]{160, 160, 255}, full.get(0, 0), 0);
        assertArrayEquals(new double[]{255, 255, 118}, full.get(0, 1), 0);
    }

    private static ChannelBlendFilter blendFilter(String mode, String layerFile) {
        Link link = new Link("ChannelBlend", mode, layerFile, new IntRange("", 0, 100, 100), false);
        return new ChannelBlendFilter(2, 1, link, RuntimeEnvironment.getApplication());
    }

    @Test
    public void filterMatGivesTheSameColoursOnEveryCall() throws Exception {
        Mat layer = new Mat(1, 2, CvType.CV_8UC3, new Scalar(10, 120, 240));
        String layerFile = folder.newFile("layer.png").getAbsolutePath();
        Imgcodecs.imwrite(layerFile, layer);
        Mat bgr = new Mat(1, 2, CvType.CV_8UC3, new Scalar(100, 100, 100));
        for (String mode : ChannelBlendFilterTest.MODES) {
            ChannelBlendFilter filter = blendFilter(mode, layerFile);
            double[] first = filter.filterMat(bgr).get(0, 0);
            // A second call on the same input must give the same colours as the first.
            assertArrayEquals(mode, first, filter.filterMat(bgr).get(0, 0), 0);

            // a layer loaded by the preview path first
            ChannelBlendFilter previewed = blendFilter(mode, layerFile);
            // A preview on an empty bitmap loads the layer first, and the Mat result must not
            // change because of it.
            previewed.filterBitmap(Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888));
            assertArrayEquals(mode, first, previewed.filterMat(bgr).get(0, 0), 0);
        }
        // Normal at full strength gives the layer's colour exactly.
        assertArrayEquals(new double[]{10, 120, 240}, blendFilter("NORMAL", layerFile).filterMat(bgr).get(0, 0), 0);
    }

    @Test
    public void aMissingLayerGivesNullAndIsReadOnceItIsThere() throws Exception {
        Mat layer = new Mat(1, 2, CvType.CV_8UC3, new Scalar(10, 120, 240));
        Mat bgr = new Mat(1, 2, CvType.CV_8UC3, new Scalar(100, 100, 100));
        for (String mode : ChannelBlendFilterTest.MODES) {
            String layerFile = new File(folder.getRoot(), mode + ".png").getAbsolutePath();
            ChannelBlendFilter filter = blendFilter(mode, layerFile);
            // No layer file exists yet, so filterMat returns null.
            assertNull(mode, filter.filterMat(bgr));

            Imgcodecs.imwrite(layerFile, layer);
            // After the layer is written, the instance that saw it missing must match a new
            // filter.
            assertArrayEquals(mode, blendFilter(mode, layerFile).filterMat(bgr).get(0, 0), filter.filterMat(bgr).get(0, 0), 0);
        }
    }
}
