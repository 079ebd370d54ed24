/*
 * Renders every cell of ShapeGridAdapter for each picker category and checks that each cell shows
 * a visible shape that differs from every other cell in that category. Native graphics mode makes
 * Robolectric draw real pixels, so each cell's bitmap can be read back and its drawn pixels
 * counted.
 */
package com.cyvirix.autoblurcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeGridAdapterTest {

    /** Each cell of each picker category shows a drawn shape, none the same as another's. */
    @Test
    public void everyCellOfACategoryShowsItsOwnShape() {
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        for (int[] category : ShapeFactoryTest.CATEGORIES) {
            ShapeGridAdapter adapter = new ShapeGridAdapter(RuntimeEnvironment.getApplication(),
                    200, category[0], category[1], 320);
            // category[1] is the number of cells, and category[0] + i + 1 is the number that names
            // cell i in failure messages.
            assertEquals(category[1], adapter.getCount());
            Set<String> seen = new HashSet<String>();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a new view for every cell, so no cell
                // can show a reused bitmap.
                ImageView cell = (ImageView) adapter.getView(i, null, grid);
                Bitmap shape = ((BitmapDrawable) cell.getDrawable()).getBitmap();
                int[] pixels = new int[shape.getWidth() * shape.getHeight()];
                shape.getPixels(pixels, 0, shape.getWidth(), 0, 0, shape.getWidth(), shape.getHeight());
                int drawn = 0;
                for (int p : pixels)
                    if (Color.alpha(p) > 0)
                        drawn++;
                int type = category[0] + i + 1;
                // More than a twentieth of the pixels must have non-zero alpha; by integer
                // division, a 100 × 100 bitmap needs at least 501 drawn pixels.
                assertTrue(type + " shows nothing", drawn > pixels.length / 20);
                // The whole pixel array, as a string, is the set key, so add returns false only
                // when two cells match pixel for pixel.
                assertTrue(type + " looks like another", seen.add(Arrays.toString(pixels)));
            }
        }
    }
}
