/*
 * Turns a camera frame into what the active filter draws. Mats taller than cameraHeight, except
 * under the yuvMat title, are converted from NV21 YUV to RGB into the caller's yuvMat. Previewable
 * filters get that Mat back; all others get it copied into a Bitmap.
 */
package com.cyvirix.utils;

import android.graphics.Bitmap;

import com.cyvirix.filters.model.FilterItem;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageConverter {

    /**
     * Limits an int to the 0 to 255 channel range, e.g. 300 gives 255 and -4 gives 0.
     */
    public static int clamp(final int c) {
        if (c > 255) {
            return 255;
        } else if (c < 0) {
            return 0;
        } else {
            return c;
        }
    }

    public static Object convertFrame(FilterItem activeFilter, int previewSize,
                                      int cameraHeight, Bitmap bitmapDraw, Mat yuvMat, Object drawFrameObject) {
        String activeKey = activeFilter.getTitle();
        final boolean usePreview = activeFilter.previewable;
        boolean highres = false;
        // Anything but a Mat whose rows() exceed cameraHeight is returned unchanged.
        if (drawFrameObject instanceof Mat) {
            Mat frame = (Mat) drawFrameObject;
            highres = frame.rows() > cameraHeight;
        }

        if (!highres) {
            return drawFrameObject;
        }

        // Frames titled "yuvMat" are returned as is; any other title reaches the conversions.
        if (activeKey != null) {
            if (activeKey.equals("yuvMat"))
                return drawFrameObject;
        }

        if (usePreview) {
            Mat frame = (Mat) drawFrameObject;
            // yuvMat is overwritten in place, so the caller receives back the same Mat it passed
            // in, with its old contents replaced.
            Imgproc.cvtColor(frame, yuvMat, Imgproc.COLOR_YUV2RGB_NV21);
            return yuvMat;
        }

        Mat frame = (Mat) drawFrameObject;
        Imgproc.cvtColor(frame, yuvMat, Imgproc.COLOR_YUV2RGB_NV21);
        Bitmap bitmap = bitmapDraw;
        // Allocated only when the caller passes none; it is not kept, so each such call creates a
        // new bitmap.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(previewSize, cameraHeight, Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(yuvMat, bitmap);
        return bitmap;
    }

}
