/*
 * Changes saturation, and optionally hue, with an Android ColorMatrix built from a Pair item: the
 * upper value sets saturation, and the lower value, if present, rotates hue. filterBitmap draws
 * the bitmap onto itself through that matrix, while filterMat round-trips a BGR Mat through a
 * temporary RGBA bitmap to reuse the same drawing. settings can come from the constructor,
 * setSettings or init, and it must be set before either filter method runs.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.cyvirix.filters.core.node.Pair;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SaturationFilter extends BaseFilter {
    private String filterName = "saturation";
    private int width;
    private int height;

    // function clamp
    float clamp(float x, float a){
        // Limits x to the range -a to a, so clamp(250, 180) is 180 and clamp(-200, 180) is -180.
        return Math.min(a, Math.max(-a, x));
    }

    public SaturationFilter(){}

    public SaturationFilter(Pair settings) {
        setSettings(settings);
    }

    /**
     * Maps a slider value to a saturation factor: -40 gives 0.6, 0 gives 1 and 50 gives 1.5.
     * Inputs outside -100 to 100 are not limited, so -150 gives -0.5 and 200 gives 3.
     */
    public float saturationScale(int x) {

        float s = 1.0f;                       // no changes
        if (x < 0)  s = (100 + x) / 100.0f; // from -100 to 0 scale is 0 to 1
        if (x > 0)  {
            float delta = x * 1 / 100.0f;          // from 0 to 100 scale is 1 to 2

            s = 1 + delta;}
        return s;
    }

    @Override
    public Bitmap filterBitmap(Bitmap destImage) {

        // The canvas wraps destImage itself, so the bitmap must be mutable, and it is filtered in
        // place.
        Canvas canvas = new Canvas(destImage);
        Paint paint = new Paint();
        ColorMatrix saturationMatrix = new ColorMatrix();

        saturationMatrix.setSaturation(saturationScale(settings.getUpper().getValue()));

        // Because applyHue uses postConcat, the hue rotation is applied after the saturation
        // change.
        if(settings.getLower() != null)
            applyHue(saturationMatrix, settings.getLower().getValue());

        paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
        canvas.drawBitmap(destImage, 0, 0, paint);

        return destImage;
    }

    @Override
    public Object applyToObject(Object frame) {
        ImageConverter.convertFrame(settings, width, height, resultBitmap, resultMat, frame);
        return null;
    }



    @Override
    public Mat filterMat(Mat sourceMat) {

        // The temporary bitmap is sized from the Mat, and sourceMat is converted to RGBA in place
        // and then released once copied, so the caller's Mat stays empty until bitmapToMat refills
        // it below.
        Bitmap destImage = Bitmap.createBitmap(sourceMat.width(), sourceMat.height(), Bitmap.Config.ARGB_8888);
        Imgproc.cvtColor(sourceMat, sourceMat, Imgproc.COLOR_BGR2RGBA);
        Utils.matToBitmap(sourceMat, destImage);
        sourceMat.release();

        Canvas canvas = new Canvas(destImage);
        Paint paint = new Paint();
        ColorMatrix saturationMatrix = new ColorMatrix();

        saturationMatrix.setSaturation(saturationScale(settings.getUpper().getValue()));

        if(settings.getLower() != null)
                applyHue(saturationMatrix, settings.getLower().getValue());

        paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
        canvas.drawBitmap(destImage, 0, 0, paint);
        // The same Mat object is refilled, converted back to BGR and returned.
        Utils.bitmapToMat(destImage, sourceMat);
        Imgproc.cvtColor(sourceMat, sourceMat, Imgproc.COLOR_RGBA2BGR);
        destImage.recycle();

        return sourceMat;
    }

    // rotates the hue around the luminance axis by the given angle in degrees
    void applyHue(ColorMatrix cm, float degree) {
        // Degrees are limited to plus or minus 180 and turned into radians, so 90 becomes about
        // 1.5708, and a zero angle skips the matrix entirely.
        degree = clamp(degree, 180f) / 180f * 3.1415927f;

        if (degree != 0) {
            float cosVal = (float) Math.cos(degree);
            float sinVal = (float) Math.sin(degree);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            // Each row holds three colour weights, an alpha weight and an offset; the alpha row
            // passes alpha through unchanged, and every offset is zero.
            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * ( - lumR), lumG + cosVal * ( - lumG) + sinVal * ( - lumG), lumB + cosVal * ( - lumB) + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * ( - lumR) + sinVal * 0.143f, lumG + cosVal * (1 - lumG) + sinVal * 0.140f, lumB + cosVal * ( - lumB) + sinVal * ( - 0.283f), 0, 0,
                            lumR + cosVal * ( - lumR) + sinVal * ( - (1 - lumR)), lumG + cosVal * ( - lumG) + sinVal * lumG, lumB + cosVal * (1 - lumB) + sinVal * lumB, 0, 0,
                            0f, 0f, 0f, 1f, 0f,
                            0f, 0f, 0f, 0f, 1f
                    };
            ColorMatrix deltaMatrix = new ColorMatrix(mat);
            cm.postConcat(deltaMatrix);
        }
    }

    public void setSettings(Pair settings) {
        this.settings = settings;
    }

    /**
     * This field must be non-null before filterBitmap or filterMat runs, since both read it
     * directly.
     */
    private Pair settings;

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        this.settings = (Pair) item;
        this.width = width;
        this.height = height;
        return true;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean reinit(int width, int height, FilterItem filterItem, Context context) {
        return false;
    }

    @Override
    public boolean dispose() {
        return super.dispose();
    }
}
