package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.ImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * HardLight blend against a mask file, with a still path (filterBitmap, filterMat) and a live
 * path (reinit, applyToObject).
 */
public class ImageFilterHardLight implements Releasable, ImageFilter {
	private Link settings;
	int width;
	int height;
	Context context;

	static String filterTitle = "Image Filter HardLight";

	Mat workMat = new Mat();
	Bitmap cachedBitmap = null;
	Mat blendMask;
	String blendName;

	public ImageFilterHardLight() {
	}

	/**
	 * The no-argument constructor leaves settings null, so init() or reinit() must run before
	 * any apply call.
	 */
	public ImageFilterHardLight(final int width, final int height, final Link aSettings, final Context aContext) {
		blendName = "HardLight";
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
		// init() never resets blendMask, so a new size or mask path only applies after releaseLayer()
		// or release().
		if (blendMask == null) {
			blendMask = new Mat();

			// load and resize blend mask
			final Mat temp;
			if (settings.getDescription().startsWith("/")) {
				// A leading "/" marks an absolute path. Otherwise the description is appended to
				// the resources path with no separator. Flag -1 keeps alpha.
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
				// An unsupported bitmap config throws here; null is returned and the bitmap is
				// unchanged.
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

		// With a key, the result is only written to that file, and the bitmap is returned without
		// it.
		if (settings.getKey() != null) {
			// need to save results to file
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
			Highgui.imwrite(settings.getKey(), workMat);
		} else {
			// Throws unless the bitmap matches workMat's size and is ARGB_8888 or RGB_565.
			Utils.matToBitmap(workMat, bitmap);
		}

		workMat.release();

		return bitmap;
	}

	/**
	 * frame must be a Mat. The mask is not loaded here, so reinit must run first or blendMask is
	 * null.
	 */
	@Override
	public Object applyToObject(final Object frame) {
		final int strength = settings.getTarget().getValue();

		// enabled selects the fast native variant, otherwise the live one; both get the same Mat,
		// mask and strength.
		if (settings.enabled) {
		    nativeApplyFilterFast(((Mat) frame).getNativeObjAddr(), blendMask.getNativeObjAddr(), strength);
		} else {
		    nativeApplyFilterLive(((Mat) frame).getNativeObjAddr(), blendMask.getNativeObjAddr(), strength);
		}

		// In pass-through mode a Mat is returned instead of a Bitmap, so callers must check the
		// type.
		if (settings.previewable) {
			return frame;
		}

		// One bitmap is made at width x height and reused on every call. Each call overwrites the
		// previous result, and frame must be height rows by width columns.
		if (cachedBitmap == null) {
			cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Utils.matToBitmap((Mat) frame, cachedBitmap);

		return cachedBitmap;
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
		// Replaces settings and size, then reads the mask eagerly; applyToObject depends on this.
		this.settings = (Link) settings;
		this.width = width;
		this.height = height;
		this.context = context;

		// cache blend mask
		blendMask = new Mat();
		if (this.settings.getDescription().startsWith("/")) {
			// Here the mask is read with the color flag, which drops alpha. Size takes width
			// first, so height and width are swapped relative to the still path.
			Imgproc.resize(Highgui.imread(this.settings.getDescription(), Highgui.CV_LOAD_IMAGE_COLOR), blendMask,
			        new Size(this.height, this.width));
		} else {
			Imgproc.resize(Highgui.imread(StorageUtils.getResourcesPath(context) + this.settings.getDescription(),
			        Highgui.CV_LOAD_IMAGE_COLOR), blendMask, new Size(this.height, this.width));
		}

		// convert channels
		Imgproc.cvtColor(blendMask, blendMask, Imgproc.COLOR_BGR2RGB);

		// transpose and flip based on facing
		final SharedPreferences sharedPreferences = context.getSharedPreferences("ArtisticCameraPrefFile",
		        Context.MODE_PRIVATE);
		final String facing = sharedPreferences.getString("Camera_Facing", "");
		// Matching ignores case. A missing preference reads as "", so it takes the else branch
		// like any value other than "back".
		if (facing.equalsIgnoreCase("back")) {
			Core.flip(blendMask.t(), blendMask, 0);
		} else {
			Core.flip(blendMask, blendMask, 1);
			Core.flip(blendMask.t(), blendMask, 1);
		}

		return true;
	}

	/**
	 * This also recycles cachedBitmap, so a Bitmap returned by applyToObject must not be drawn
	 * after this call.
	 */
	@Override
	public boolean dispose() {
		// release mats
		if (workMat != null) {
			workMat.release();
			workMat = null;
		}
		if (blendMask != null) {
			blendMask.release();
			blendMask = null;
		}

		// release cache bitmap
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		return true;
	}

	/**
	 * All three natives throw UnsatisfiedLinkError unless a loaded native library provides them.
	 */
	protected native void nativeApplyFilterFast(long in, long out, int strength);

	protected native void nativeApplyFilterLive(long in, long out, int strength);

	protected native void nativeApplyFilter(long in, long out, int strength);
}
