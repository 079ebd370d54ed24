/*
 * Runs the median step on a 9x9 black bitmap with one white pixel at (4,4), with the output path
 * taken from the Target's key. It then reads that file back with OpenCV and expects (4,4) to be
 * black. OpenCV is loaded inside the test because there is no @Before step.
 */
package com.ralveno.filters.edit;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvirix.filters.core.node.Target;
import com.cyvirix.filters.model.IntRange;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The median step as PhotoFilter drives it for a Target node (no script effect makes one). */
@RunWith(RobolectricTestRunner.class)
public class MedianBlurFilterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anEvenSizeBlursAndTheOutputFileGetsTheBlurredImage() throws Exception {
        OpenCVLoader.initDebug();
        // Only getTarget is overridden; its IntRange holds 4, the even size the test name refers
        // to.
        Target item = new Target() {
            @Override
            public IntRange getTarget() {
                return new IntRange("", 0, 4, 50);
            }
        };
        String out = folder.newFile("median.png").getPath();
        item.setKey(out);
        Bitmap image = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        image.setPixel(4, 4, Color.WHITE);

        MedianBlurFilter median = new MedianBlurFilter();
        median.init(9, 9, item, RuntimeEnvironment.getApplication());
        // filterBitmap must write to the key's path, because the assertion reads the image from
        // there.
        median.filterBitmap(image);

        // the lone white pixel is the median's outlier
        assertArrayEquals(new double[]{0, 0, 0}, Imgcodecs.imread(out).get(4, 4), 0);
    }
}
