package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.ImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Exclusion blend of the image against a mask file. The mask is read on first use and kept until
 * release() or releaseLayer().
 */
public class ImageFilterExclusion implements Releasable, ImageFilter {
	private Link settings;
	int width;
	int height;
	Context context;

	static String filterTitle = "Image Filter Exclusion";

	Mat workMat = new Mat();
	Mat blendMask;
	String blendName;

	public ImageFilterExclusion() {
	}

	/**
	 * The no-argument constructor leaves settings null, so init() must run before any apply call.
	 */
	public ImageFilterExclusion(final int width, final int height, final Link aSettings, final Context aContext) {
		blendName = "Exclusion";
		settings = aSettings;
		this.width = width;
		this.height = height;
		context = aContext;
	}

	/**
	 * Applies the blend filter to the bitmap.
	 *
	 * @param bitmap
	 *            Input bitmap for change
	 * @return Bitmap as result of filter, or null on failure
	 */

	@Override
	public Bitmap filterBitmap(final Bitmap bitmap) {
		// init() never resets blendMask, so a new size or mask path only takes effect after
		// releaseLayer() or release().
		if (blendMask == null) {
			blendMask = new Mat();

			// load and resize blend mask
			final Mat temp;
			if (settings.getDescription().startsWith("/")) {
				// A description starting with "/" is used as an absolute path. Otherwise it is
				// appended to the resources path with no separator added. Flag -1 keeps the file's
				// alpha channel.
				temp = Highgui.imread(settings.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			} else {
				temp = Highgui.imread(StorageUtils.getResourcesPath(context) + settings.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			}
			if (!temp.empty()) Imgproc.resize(temp, blendMask, new Size(width, height));
			if (blendMask.empty()) {
				// something went wrong, can't load mask
				blendMask = null;
				return null;
			}

			// convert mask to RGBA
			Imgproc.cvtColor(blendMask, blendMask, Imgproc.COLOR_BGRA2RGBA);
		}

		// if we have input bitmap transform it to Mat
		if (settings.getName() == null) {
			if (workMat == null) {
				workMat = new Mat();
			}
			try {
				// An unsupported bitmap config throws here; the caller gets null and the bitmap is
				// left as it was.
				Utils.bitmapToMat(bitmap, workMat, true);
			} catch (final Exception ex) {
				Log.e(filterTitle, "Unable to convert bitmap to Mat");
				return null; // something went wrong, can't convert
			}
		} else {
			// if we have input image prepare transformation mat from it
			workMat = Highgui.imread(settings.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}

		// apply filter in place
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMask.getNativeObjAddr(), settings.getTarget().getValue());

		// With a key, the result goes only to that file, and the bitmap passed in is returned
		// without it.
		if (settings.getKey() != null) {
			// need to save results to file
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
			Highgui.imwrite(settings.getKey(), workMat);
		} else {
			// matToBitmap throws unless the bitmap has workMat's width and height and is ARGB_8888
			// or RGB_565. That exception is not caught here.
			Utils.matToBitmap(workMat, bitmap);
		}

		workMat.release();

		return bitmap;
	}

	@Override
	public Object applyToObject(final Object object) {
		return null;
	}

	/**
	 * Applies the blend filter to the Mat.
	 *
	 * @param input
	 *            Input Mat for change
	 * @return Mat as result of filter, or the input Mat if the result was saved to file, or null on failure
	 */

	@Override
	public Mat filterMat(final Mat input) {
		if (blendMask == null) {
			blendMask = new Mat();

			// load and resize blend mask
			final Mat temp;
			if (settings.getDescription().startsWith("/")) {
				temp = Highgui.imread(settings.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			} else {
				temp = Highgui.imread(StorageUtils.getResourcesPath(context) + settings.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			}
			if (!temp.empty()) Imgproc.resize(temp, blendMask, new Size(width, height));
			if (blendMask.empty()) {
				// something went wrong, can't load mask
				blendMask = null;
				return null;
			}

			// convert mask to RGBA
			Imgproc.cvtColor(blendMask, blendMask, Imgproc.COLOR_BGRA2RGBA);
		}

		// if we have input image prepare transformation mat from it
		if (settings.getName() != null) {
			workMat = Highgui.imread(settings.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
		} else {
			workMat = input.clone();
		}

		if (blendMask.empty()) {
			return null; // something went wrong, can't convert
		}

		// convert to RGBA for destination mat
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);

		// apply filter in place
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMask.getNativeObjAddr(), settings.getTarget().getValue());

		// convert back to BGR
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);

		final Mat res;

		if (settings.getKey() != null) {
			// need to save results to file
			Highgui.imwrite(settings.getKey(), workMat);
			// The caller gets back the same Mat object it passed in.
			res = input;
		} else {
			res = workMat.clone();
		}

		workMat.release();
		// workMat is nulled here, so the result is held in res beforehand.
		workMat = null;

		return res;
	}

	@Override
	public boolean init(final int aWidth, final int aHeight, final FilterItem aSettings, final Context aContext) {
		// Throws ClassCastException unless aSettings is a Link.
		settings = (Link) aSettings;
		width = aWidth;
		height = aHeight;
		context = aContext;
		return true;
	}

	/**
	 * Releases the blend mask
	 *
	 */
	@Override
	public void releaseLayer() {
		if (blendMask != null) {
			blendMask.release();
			blendMask = null;
		}
	}

	@Override
	public boolean release() {
		if (workMat != null) {
			workMat.release();
			workMat = null;
		}
		if (blendMask != null) {
			blendMask.release();
			blendMask = null;
		}
		return true;
	}

	/*
	 * Run-time API goes here
	 */
	@Override
	public boolean reinit(final int width, final int height, final FilterItem settings, final Context context) {
		// No live mode for this filter; the arguments are ignored.
		return false;
	}

	@Override
	public boolean dispose() {
		return false;
	}

	/**
	 * Throws UnsatisfiedLinkError unless a loaded native library provides it.
	 */
	protected native void nativeApplyFilter(long in, long out, int strength);
}
