/*
 * Tests the bitmap preview path of the channel blend filters with real natives. A 4 × 4 image in
 * RGB (200, 100, 50) is blended with a flat grey layer, and pixel (1,1) is read back. The tests
 * cover the colours for several modes, a layer file that appears only after the first call, and a
 * preview run after filterMat and dispose. They also check live frames from two blend classes
 * after a reinit to a new width.
 */
package com.cyvirix.filters.edit.channelblend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.model.IntRange;
import com.ralveno.filters.ImageFilter;

import java.io.File;
import java.io.FileOutputStream;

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

/** The preview path of the blend classes: the bitmap given is blended, in its own channel order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelBlendFilterTest {

    /** The blend modes whose classes are checked for the faults below. */
    static final String[] MODES = {"COLORBURN", "COLORDODGE", "DARKEN", "DIFFERENCE", "DIVIDE", "EXCLUSION",
            "HARDLIGHT", "HARDMIX", "LIGHTEN", "LINEARBURN", "LINEARDODGE", "LINEARLIGHT", "MULTIPLY", "NORMAL",
            "OVERLAY", "PINLIGHT", "SCREEN", "SOFTLIGHT", "SUBTRACT", "VIVIDLIGHT"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The strength is the IntRange's third argument, out of 100. Only pixel (1,1) is returned, as
     * "r,g,b" text.
     */
    private String blend(String mode, int strength, String layerFile) throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 100, 50));
        Link link = new Link("ChannelBlend", mode, layerFile, new IntRange("", 0, strength, 100), false);
        return pixelAt11(new ChannelBlendFilter(4, 4, link, RuntimeEnvironment.getApplication()).filterBitmap(image));
    }

    @Test
    public void blendsTheGivenBitmapInItsChannelOrder() throws Exception {
        // The OpenCV and EditFilters natives must load before any filter is built.
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
        String path = writeGreyLayer(folder.newFile("grey.png"));

        // Multiply gives a × b / 255, so 200, 100 and 50 against 100 give 78, 39 and 20 after
        // rounding.
        assertEquals("78,39,20", blend("MULTIPLY", 100, path));
        // Lighten takes the larger value per channel, so blue rises from 50 to 100.
        assertEquals("200,100,100", blend("LIGHTEN", 100, path));
        // At strength 50 the output is the midpoint of the image and the layer, for example (200 +
        // 100) / 2 = 150 for red.
        assertEquals("150,100,75", blend("NORMAL", 50, path));
        // Subtract gives image minus layer, clamped at 0, so 50 − 100 becomes 0.
        assertEquals("100,0,0", blend("SUBTRACT", 100, path));
        assertEquals("185,57,0", blend("VIVIDLIGHT", 100, path));
    }

    /**
     * PNG is lossless, so every layer pixel reads back as exactly 100 on each channel.
     */
    private static String writeGreyLayer(File layer) throws Exception {
        Bitmap grey = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(layer)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return layer.getAbsolutePath();
    }

    private static String pixelAt11(Bitmap bitmap) {
        int pixel = bitmap.getPixel(1, 1);
        return Color.red(pixel) + "," + Color.green(pixel) + "," + Color.blue(pixel);
    }

    @Test
    public void aMissingLayerGivesNullAndIsReadOnceItIsThere() throws Exception {
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
        for (String mode : MODES) {
            File layer = new File(folder.getRoot(), mode + ".png");
            Link link = new Link("ChannelBlend", mode, layer.getAbsolutePath(), new IntRange("", 0, 100, 100), false);
            ChannelBlendFilter filter = new ChannelBlendFilter(4, 4, link, RuntimeEnvironment.getApplication());
            Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.rgb(200, 100, 50));
            // With no layer file yet, the filter returns null and does not throw.
            assertNull(mode, filter.filterBitmap(image));

            String path = writeGreyLayer(layer);
            // Once the layer is written, the same instance must match a fresh filter. A missing
            // layer therefore does not stick.
            assertEquals(mode, blend(mode, 100, path), pixelAt11(filter.filterBitmap(image)));
        }
    }

    @Test
    public void filterBitmapStillBlendsAfterFilterMatAndDispose() throws Exception {
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
        String path = writeGreyLayer(folder.newFile("grey.png"));
        for (String mode : MODES) {
            Link link = new Link("ChannelBlend", mode, path, new IntRange("", 0, 100, 100), false);
            ChannelBlendFilter filter = new ChannelBlendFilter(4, 4, link, RuntimeEnvironment.getApplication());
            // Scalar(50, 100, 200) is the same colour in BGR order, which the Mat path takes.
            filter.filterMat(new Mat(4, 4, CvType.CV_8UC3, new Scalar(50, 100, 200)));
            for (String after : new String[]{"filterMat", "dispose"}) {
                // dispose runs only on the second pass, so the first pass checks the preview after
                // filterMat alone.
                if (after.equals("dispose")) filter.dispose();
                Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                image.eraseColor(Color.rgb(200, 100, 50));
                assertEquals(mode + " after " + after, blend(mode, 100, path), pixelAt11(filter.filterBitmap(image)));
            }
        }
    }

    @Test
    public void liveFramesTakeTheSizeOfTheLatestReinit() throws Exception {
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
        String path = writeGreyLayer(folder.newFile("grey.png"));
        Link link = new Link("ChannelBlend", "MULTIPLY", path, new IntRange("", 0, 100, 100), false);
        for (ImageFilter filter : new ImageFilter[]{new ImageFilterMultiply(), new ImageFilterNormal()}) {
            for (int width : new int[]{4, 6}) {
                filter.reinit(width, 3, link, RuntimeEnvironment.getApplication());
                // The Mat has 3 rows and the width as its columns, matching the reinit size. The
                // returned bitmap must take the latest width.
                Bitmap frame = (Bitmap) filter.applyToObject(new Mat(3, width, CvType.CV_8UC3, new Scalar(200, 100, 50)));
                assertEquals(width, frame.getWidth());
            }
        }
    }
}
