/*
 * Applies a native lookup-table filter, using the int table from the LookupTable parameters, to
 * still images, camera frames and Mats. Still images come from the bitmap or from the file named
 * by getName. The result goes to a file at the output path or into a bitmap sized to the result.
 * Live frames pass through ImageConverter.convertFrame, are filtered by the live native call, and
 * come back either as that Mat or as the reused liveBitmap, depending on previewable. setup, reset
 * or the three-argument constructor must supply params before any apply call, and cleanup recycles
 * liveBitmap.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.LookupTable;
import com.cyvirix.utils.ImageConverter;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterBin extends BaseFilter{

    private String logTag = "ImageFilterBin";
	private Mat workMat = new Mat();
	private LookupTable params;
	String filterName = "Bin";
	Bitmap liveBitmap = null;
    int width, height;

	public ImageFilterBin() {
	}

	public ImageFilterBin(int width, int height, LookupTable params) {

        this.width = width;
        this.height = height;
		this.params = params;
	}

    @Override
    public Bitmap applyBitmap(Bitmap bitmap) {

		if(params.getName() == null){
			try {
				Utils.bitmapToMat(bitmap, workMat, true);
				Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
			} catch (Exception e) {
				android.util.Log.e(logTag,"Unable to convert bitmap to Mat");
                e.printStackTrace();
				return null;
			}
		} else {
			// The image to process is read from the input file. Its size can differ from the
			// passed bitmap.
			workMat = Highgui.imread(params.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
		}

		nativeApplyFilter(workMat.getNativeObjAddr(), params.getTable());

		if (params.getOutputPath() != null) {
			Highgui.imwrite(params.getOutputPath(), workMat);
			workMat.release();
			return bitmap;
		} else {
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);

            // The bitmap is sized to the filtered Mat so that matToBitmap, which needs equal
            // dimensions, accepts it. This matters because a file read from disk can be larger or
            // smaller than the passed bitmap.
            Bitmap scaledBitmap = bitmap.createScaledBitmap(bitmap, workMat.width(), workMat.height(), false);
			Utils.matToBitmap(workMat, scaledBitmap);

			workMat.release();
			return scaledBitmap;
		}
	}

	public LookupTable getParams() {
		return params;
	}

    @Override
    public Object applyObject(Object object) {

		Object rgba = ImageConverter.convertFrame(getParams(), width, height, resultBitmap, resultMat, object);

		// liveBitmap is created once, at setup's width and height, and only when frames are
		// returned as bitmaps, so converted frames must keep that size.
		if(liveBitmap == null && !params.previewable) {
			liveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Mat rgbaMat = (Mat) rgba;

		nativeApplyFilterLive(rgbaMat.getNativeObjAddr(), params.getTable());

		// With previewable set, the filtered frame is returned as is and no bitmap is touched.
		if(params.previewable) {
			return rgba;
		}
		else {
			Utils.matToBitmap(rgbaMat, liveBitmap);

			return liveBitmap;
		}
    }

	@Override
	public Mat applyMat(Mat input) {

		if(workMat!=null)
			workMat.release();

		// The caller's Mat is filtered in place and returned; workMat is only released here and is
		// not used.
		nativeApplyFilter(input.getNativeObjAddr(), params.getTable());

		return input;
	}

    protected native void nativeApplyFilter(long matImage, int[] table);

	protected native void nativeApplyFilterLive(long matImage, int[] table);

    @Override
	public boolean setup(int width, int height, FilterItem filter, Context context) {

        filterName = "Bin";
        this.width = width;
        this.height = height;
		params = (LookupTable) filter;

		return true;
	}

    @Override
    public boolean release() {

		if(workMat!=null)
			workMat.release();
		return true;
	}

    /**
     * Does the same as setup and also returns true, so the filter can be switched to another
     * LookupTable without being rebuilt.
     */
    @Override
    public boolean reset(int width, int height, FilterItem filter, Context context) {

        filterName = "Bin";
		this.width = width;
		this.height = height;
		params = (LookupTable) filter;

        return true;
    }

    @Override
    public boolean cleanup() {

		if(workMat != null)
			workMat.release();

		if(liveBitmap != null) {
			liveBitmap.recycle();
			liveBitmap = null;
		}

        return super.cleanup();
    }
}
