/*
 * Robolectric tests of ShapeFactory. Every shape type the pickers offer, built as category tag
 * plus cell number, must give a non-empty path of closed contours inside a 500x500 box, both from
 * createShape and in shapePath. A second test fills a red 500x500 layer and draws each shape with
 * the factory's paint, under its fill type or its inverse. It then reads alpha at the centre and
 * at a corner to see which region the paint cleared.
 */
package com.cyvirix.autoblurcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeFactoryTest {

    /** Category tag and the number of cells its grid offers, as in both shape pickers. */
    static final int[][] CATEGORIES = { { 600, 31 }, { 0, 24 }, { 400, 34 }, { 300, 14 },
            { 200, 37 }, { 500, 10 }, { 700, 7 }, { 100, 11 }, { 800, 20 } };

    @Test
    public void everyOfferedIdGivesClosedContoursInsideTheBox() {
        ShapeFactory factory = new ShapeFactory();
        for (int[] category : CATEGORIES)
            for (int n = 1; n <= category[1]; n++) {
                // Ids run from tag+1 to tag+count, so the first category gives 601 to 631.
                int type = category[0] + n;
                assertClosedInBox(type, factory.createShape(type));
                assertClosedInBox(type, factory.shapePath);
            }
    }

    private static void assertClosedInBox(int type, Path path) {
        // forceClosed is false, so isClosed reports whether the path itself closed each contour.
        PathMeasure measure = new PathMeasure(path, false);
        int contours = 0;
        do {
            // Zero-length contours, such as a bare moveTo, are skipped, since they would read as
            // open.
            if (measure.getLength() > 0) {
                contours++;
                assertTrue(type + " has an open contour", measure.isClosed());
            }
        } while (measure.nextContour());
        assertTrue(type + " is empty", contours > 0);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Bounds must lie within 0 to 500 on both axes and have positive width and height.
        assertTrue(type + " " + bounds, bounds.left >= 0 && bounds.top >= 0 && bounds.right <= 500
                && bounds.bottom <= 500 && bounds.width() > 0 && bounds.height() > 0);
    }

    /**
     * The region drawn with paint over the blurred layer clears it where the fill type says: a
     * circle's inside, not a ring's hole, a hexagram's centre where its triangles overlap; the
     * inverse fill type clears the outside instead.
     */
    @Test
    public void paintClearsTheRegionByItsFillType() {
        ShapeFactory factory = new ShapeFactory();
        // Each case gives the type, whether to use the inverse fill type, and whether the centre
        // pixel at 250,250 should be cleared.
        Object[][] cases = { { 601, false, true }, { 601, true, false }, { 2, false, false },
                { 203, false, true } };
        Bitmap layer = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        for (Object[] c : cases) {
            factory.createShape((Integer) c[0]);
            // A copy, so setting the fill type leaves the factory's own shapePath unchanged
            // between cases.
            Path region = new Path(factory.shapePath);
            region.setFillType((Boolean) c[1] ? factory.inverseFillType : factory.fillType);
            layer.eraseColor(Color.RED);
            new Canvas(layer).drawPath(region, factory.paint);
            String label = c[0] + (((Boolean) c[1]) ? " inverse" : "");
            // Alpha 0 means the paint cleared the pixel; the corner at 2,2 is cleared only under
            // the inverse fill type.
            assertEquals(label, (Boolean) c[2] ? 0 : 255, Color.alpha(layer.getPixel(250, 250)));
            assertEquals(label, (Boolean) c[1] ? 0 : 255, Color.alpha(layer.getPixel(2, 2)));
        }
    }
}
