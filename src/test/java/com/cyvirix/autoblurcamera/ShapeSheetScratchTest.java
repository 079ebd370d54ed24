package com.cyvirix.autoblurcamera;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeSheetScratchTest {
    @Test
    public void sheet() throws Exception {
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        for (int[] c : ShapeFactoryTest.CATEGORIES) {
            ShapeGridAdapter a = new ShapeGridAdapter(RuntimeEnvironment.getApplication(), 400, c[0], c[1], 800);
            Bitmap sheet = Bitmap.createBitmap(128 * 8, 128 * ((c[1] + 7) / 8), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sheet);
            canvas.drawColor(Color.rgb(36, 41, 45));
            for (int i = 0; i < c[1]; i++) {
                Bitmap b = ((BitmapDrawable) ((ImageView) a.getView(i, null, grid)).getDrawable()).getBitmap();
                canvas.drawBitmap(b, (i % 8) * 128, (i / 8) * 128, null);
            }
            java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/shapeview/android" + c[0] + ".png");
            sheet.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }
}
