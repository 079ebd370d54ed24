/*
 * Blends two Clahe results over an image and then applies a saturation filter. Two Clahe passes,
 * with strength and depth from Config, write their results to the files at the prefix and suffix
 * paths. Those files are decoded and drawn over the image with an opacity taken from the Left
 * value, and a saturation filter using the Center value runs last. filterBitmap draws into the
 * bitmap it is given, while filterMat converts between Mat and Bitmap and returns a BGR Mat.
 * Settings must come from the constructor or init before either method runs.
 */
package com.cyvirix.e.filter.clarity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Config;
import com.cyvirix.filters.core.node.Pair;
import com.cyvirix.filters.core.node.Parameters;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterClahe;
import com.ralveno.filters.edit.SaturationFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

@SuppressLint("NewApi")
public class ClarityFilter implements ImageFilter {
    /**
     * Supplies the Clahe strength and depth, the prefix and suffix file paths, the Left blend
     * value and the Center saturation value.
     */
    Config settings;
    /**
     * Decoded from the prefix file, and secondBitmap from the suffix file; filterBitmap keeps them
     * across calls, while filterMat recycles them before returning.
     */
    Bitmap firstBitmap;
    Bitmap secondBitmap;
    /**
     * Set after the first filterBitmap, so the Clahe passes run once per instance there. Later
     * calls only blend.
     */
    private boolean applied = false;
    /**
     * Image size for filterBitmap's Clahe passes; filterMat takes its size from the Mat instead.
     */
    int width, height;
    String name = "Magic";

    public ClarityFilter(int width, int height, Config settings) {
        this.width = width;
        this.height = height;
        this.settings = settings;
    }

    /**
     * Leaves settings null, so init must run before filterBitmap or filterMat.
     */
    public ClarityFilter() {
    }

    @Override
    public boolean dispose() {
        return false;
    }

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {

        // The passes run on a copy, and the files at the prefix and suffix paths are what is
        // drawn. The copy is recycled once they finish.
        if (!applied) {
            Bitmap copy = Bitmap.createBitmap(bitmap);
            Parameters param = new Parameters("Clahe");
            // One Parameters object serves both passes; only its output path changes between them.
            param.setWeight(settings.getStrength());
            param.setCount(settings.getDepth());
            param.setOutputPath(settings.getPrefix());
            new ImageFilterClahe(width, height, param).applyBitmap(copy);
            param.setOutputPath(settings.getSuffix());
            new ImageFilterClahe(width, height, param).applyBitmap(copy);
            applied = true;
            copy.recycle();
        }
        // Decodes once and keeps both bitmaps until filterMat or release clears them.
        if (firstBitmap == null && secondBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            firstBitmap = BitmapFactory.decodeFile(settings.getPrefix(), options);
            secondBitmap = BitmapFactory.decodeFile(settings.getSuffix(), options);
        }
        // Values from -100 to 100 map onto paint alpha 0 to 255 in two halves, split at zero.
        int alpha = settings.getLeft().getValue();
        if (alpha <= 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // For example, alpha -40 gives 60 / 100 * 255 = 153; -100 gives 0, leaving the input
            // as it was; 0 gives 255, a full cover.
            paint.setAlpha((int) ((100 + alpha) / 100f * 255));
            canvas.drawBitmap(firstBitmap, 0, 0, paint);
        }

        if (alpha > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // With a null paint the prefix image covers the input fully before the suffix image is
            // blended on top.
            canvas.drawBitmap(firstBitmap, 0, 0, null);
            // For example, alpha 50 gives 127.5, truncated to 127.
            paint.setAlpha((int) (alpha / 100f * 255));
            canvas.drawBitmap(secondBitmap, 0, 0, paint);
        }

        // Saturation runs last, in place, so the bitmap passed in is returned.
        Pair saturation = new Pair("Saturation");
        saturation.setUpper(settings.getCenter());
        new SaturationFilter(saturation).filterBitmap(bitmap);
        return bitmap;
    }

    @Override
    public Object applyToObject(Object object) {
        return null;
    }

    @Override
    public Mat filterMat(Mat image) {
        // Drops bitmaps cached by filterBitmap, so a later filterBitmap decodes the files again.
        if (firstBitmap != null) {
            firstBitmap.recycle();
            firstBitmap = null;
        }
        if (secondBitmap != null) {
            secondBitmap.recycle();
            secondBitmap = null;
        }
        // Here both Clahe passes run on every call, unlike filterBitmap.
        Parameters param = new Parameters("Clahe");
        param.setWeight(settings.getStrength());
        param.setCount(settings.getDepth());

        param.setOutputPath(settings.getPrefix());
        // The passes work on a clone, so image keeps its own pixels as the base for the alpha <= 0
        // branch.
        Mat source = image.clone();
        new ImageFilterClahe(image.width(), image.height(), param).applyMat(source);
        param.setOutputPath(settings.getSuffix());
        new ImageFilterClahe(image.width(), image.height(), param).applyMat(source);
        source.release();

        int alpha = settings.getLeft().getValue();
        Log.i("ImageFilteragic", "Clarity =  " + alpha);
        if (alpha <= 0) {
            Bitmap bitmap = Bitmap.createBitmap(image.width(), image.height(), Bitmap.Config.ARGB_8888);
            // Treats image as BGR and converts it to RGBA so matToBitmap can fill the ARGB_8888
            // bitmap.
            Imgproc.cvtColor(image, image, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(image, bitmap);
            // image is released here and refilled from the bitmap by bitmapToMat below.
            image.release();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inMutable = true;
            firstBitmap = BitmapFactory.decodeFile(settings.getPrefix(), opt);

            // Same mapping as filterBitmap: alpha -30 becomes 70, giving a paint alpha of 178.
            alpha = alpha + 100;
            Canvas c = new Canvas(bitmap);
            Paint p = new Paint();
            p.setAlpha((int) (alpha / 100f * 255));
            c.drawBitmap(firstBitmap, 0, 0, p);
            firstBitmap.recycle();
            firstBitmap = null;
            Pair saturation = new Pair("Saturation");
            saturation.setUpper(settings.getCenter());
            new SaturationFilter(saturation).filterBitmap(bitmap);
            Utils.bitmapToMat(bitmap, image);
            // Converted back to BGR, the layout the input was treated as.
            Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2BGR);
            bitmap.recycle();

            return image;
        }
        if (alpha > 0) {
            // In this branch the input pixels are dropped; the result is built only from the two
            // files the Clahe passes wrote.
            image.release();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inMutable = true;
            firstBitmap = BitmapFactory.decodeFile(settings.getPrefix(), opt);
            secondBitmap = BitmapFactory.decodeFile(settings.getSuffix(), opt);


            // The second image is drawn into firstBitmap, which then holds the result copied back
            // into image.
            Canvas c = new Canvas(firstBitmap);
            Paint p = new Paint();
            p.setAlpha((int) (alpha / 100f * 255));
            c.drawBitmap(secondBitmap, 0, 0, p);

            Pair saturation = new Pair("Saturation");
            saturation.setUpper(settings.getCenter());
            new SaturationFilter(saturation).filterBitmap(firstBitmap);
            secondBitmap.recycle();
            secondBitmap = null;

            Utils.bitmapToMat(firstBitmap, image);
            Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2BGR);
            firstBitmap.recycle();
            firstBitmap = null;
            return image;
        }

        return null;
    }

    @Override
    public boolean init(int width, int height, FilterItem config, Context context) {
        this.width = width;
        this.height = height;
        settings = (Config) config;
        return true;
    }

    @Override
    public boolean reinit(int width, int height, FilterItem item, Context context) {
        return false;
    }

    /**
     * Nulls both fields after recycling, so a second call does nothing and a later filterBitmap
     * decodes the files again.
     */
    @Override
    public boolean release() {
        if (firstBitmap != null) {
            firstBitmap.recycle();
            firstBitmap = null;
        }
        if (secondBitmap != null) {
            secondBitmap.recycle();
            secondBitmap = null;
        }

        return true;
    }


}
