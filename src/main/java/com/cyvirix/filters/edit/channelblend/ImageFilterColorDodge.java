/*
 * Runs a native blend of a working image against a stored blend image, with the config target's
 * value as strength. Both filterBitmap and filterMat load blendMat lazily on first use and keep it
 * at the width and height current then, so new sizes apply only after release or releaseLayer. Per
 * call, workMat comes from the caller's image or from the file the config names. The native result
 * then goes to the config key's file or back to the caller.
 */
package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.ImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterColorDodge implements Releasable,ImageFilter
{
	static String displayName = "Image Filter ColorDodge";
	/**
	 * description gives the blend image path, name an optional input file and key an optional
	 * output file; target supplies the strength.
	 */
	private Link config;
	Mat blendMat;
	Mat workMat = new Mat();
	String blendMode;
	int width,height;
	Context context;
	public ImageFilterColorDodge()
	{
	}

	public ImageFilterColorDodge(int w,int h, Link configurations,Context context)
	{
		this.blendMode = "ColorDodge";
		this.config = configurations;
		this.width = w;
		this.height = h;
		this.context = context;
	}
	@Override
	public Bitmap filterBitmap(Bitmap image)
	{
		
		if (blendMat == null) {
			blendMat = new Mat();
			// load the blend image on first use
			if (this.config.getDescription().startsWith("/")) {
				// A leading '/' marks an absolute path; other descriptions are resolved under
				// StorageUtils.getResourcesPath. Alpha is kept by the unchanged read.
				Mat imgIn = Highgui.imread(this.config.getDescription(),
						Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(this.width, this.height));
			} else {
				Mat imgIn = Highgui.imread(StorageUtils.getResourcesPath(this.context) +
						this.config.getDescription(),
						Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(this.width, this.height));
			}
			// An empty result nulls blendMat so a later call can retry the load.
			if (blendMat.empty()) {
				blendMat = null;
				return null;
			}
			// Swapped to RGBA to match the channel order of workMat.
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
		}
		
		
		
		if (this.config.getName() == null) {
			// Recreated here because filterMat leaves workMat null.
			if (workMat == null)
				workMat = new Mat();
			try {
				// Produces a four-channel RGBA Mat; the true flag un-premultiplies alpha.
				Utils.bitmapToMat(image, workMat,true);
			} catch (Exception e) {
				Log.e(ImageFilterColorDodge.displayName,
						"Unable to convert bitmap to Mat");
				return null;
			}
		}
		else
		{
			workMat = Highgui.imread(this.config.getName(),Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		// A key redirects output to a BGR file, leaving the returned bitmap unfiltered.
		if (this.config.getKey() != null) {
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
			Highgui.imwrite(this.config.getKey(), workMat);
		} else {
			Utils.matToBitmap(workMat,image); // convert mat back to bitmap
		}
		// Frees the pixel data but keeps the Mat object for reuse.
		workMat.release();
		return image;
	}

	@Override
	public Object applyToObject(Object object) {
		return null;
	}

	@Override
	public Mat filterMat(Mat mat) {
		
		if (blendMat == null) {
			blendMat = new Mat();
			// load the blend image on first use
			if (config.getDescription().startsWith("/")) {
				Mat imgIn = Highgui.imread(config.getDescription(),
						Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(width, height));
			} else {
				Mat imgIn = Highgui.imread(StorageUtils.getResourcesPath(context) +
						config.getDescription(),
						Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(width, height));
			}
			if (blendMat.empty()) {
				blendMat = null;
				return null;
			}
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
		}
		if (config.getName() != null)
		{
			workMat = Highgui.imread(config.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
		}
		else
		{
			// The clone keeps the caller's mat untouched.
			workMat = mat.clone();
		}
		
		
		if (blendMat.empty())
		return null;
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		// Both output paths get three-channel BGR.
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
		Mat out = null;
		// With a key the caller's own mat comes back; otherwise a clone outlives the release
		// below.
		if (this.config.getKey() != null) 
		{
			Highgui.imwrite(this.config.getKey(), workMat);
			out = mat;
		}
		else
		{
			out = workMat.clone();
		}
		workMat.release();
		workMat = null;
		
		return out;
	}
	@Override
	public void releaseLayer() {
		if (blendMat != null)
		{
			blendMat.release();
			blendMat = null;
		}
		
	}

	@Override
	public boolean init(int width, int height, FilterItem config, Context context) 
	{
		// Stores settings only; the blend image loads on the next filter call.
		this.config = (Link)config;
		this.width  = width;
		this.height = height;
		this.context = context;
		return true;
	}
	@Override
	public boolean release()
	{
		if (workMat != null)
		{
			workMat.release();
			workMat = null;
		}
		if (blendMat != null)
		{
			blendMat.release();
			blendMat = null;
		}
		return true;
	}

	@Override
	public boolean reinit(int w, int h, FilterItem configurations, Context context) {
		// Does nothing and reports false.
		return false;
	}

	@Override
	public boolean dispose() {
		// Frees nothing and reports false; release is the call that drops the Mats here.
		return false;
	}

	protected native void nativeApplyFilter(long matAddrRgba, long matAddrRgba2,
			int strength);
}
