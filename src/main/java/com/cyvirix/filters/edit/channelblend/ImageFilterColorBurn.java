/*
 * Blends a working image with a stored blend image in the native nativeApplyFilter routine,
 * passing the config target's value as strength. The four-argument constructor or init must supply
 * the Link config, sizes and Context first, since both filter paths read config. The first
 * filterBitmap or filterMat call loads, resizes and keeps blendMat. Each call then fills workMat
 * from the caller's image or from the file the config names, runs the native step, and either
 * writes the result to the config key's file or returns it.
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

public class ImageFilterColorBurn implements Releasable,ImageFilter
{
	static String displayName = "Image Filter ColorBurn";
	/**
	 * Supplies every path and the strength: description names the blend image, name an optional
	 * input file, key an optional output file.
	 */
	private Link config;
	Mat blendMat;
	Mat workMat = new Mat();
	String blendMode;
	/**
	 * Size of the loaded blend image; Size takes width as columns and height as rows.
	 */
	int width,height;
	Context context;
	public ImageFilterColorBurn()
	{
	}

	public ImageFilterColorBurn(int w,int h, Link configurations,Context context)
	{
		this.blendMode = "ColorBurn";
		this.config = configurations;
		this.width = w;
		this.height = h;
		this.context = context;
	}
	@Override
	public Bitmap filterBitmap(Bitmap image)
	{
		
		if (blendMat == null) {
			// blendMat is loaded once and kept across calls at the width and height current at
			// that time. A later setup with other sizes only takes effect after release or
			// releaseLayer.
			blendMat = new Mat();
			// load the blend image on first use
			if (this.config.getDescription().startsWith("/")) {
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
			// Missing or unreadable files leave blendMat empty; nulling it makes the next call
			// retry the load rather than reuse an empty Mat.
			if (blendMat.empty()) {
				blendMat = null;
				return null;
			}
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
		}
		
		
		
		if (this.config.getName() == null) {
			// filterMat sets workMat to null after each call, so it may need recreating here.
			if (workMat == null)
				workMat = new Mat();
			try {
				Utils.bitmapToMat(image, workMat,true);
			} catch (Exception e) {
				Log.e(ImageFilterColorBurn.displayName,
						"Unable to convert bitmap to Mat");
				return null;
			}
		}
		else
		{
			// When name is set, the input pixels come from that file read as BGR, and the passed
			// bitmap's own pixels are not used.
			workMat = Highgui.imread(this.config.getName(),Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		// With a key the result is saved to that file in BGR order and the bitmap is returned
		// without the filtered pixels.
		if (this.config.getKey() != null) {
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
			Highgui.imwrite(this.config.getKey(), workMat);
		} else {
			Utils.matToBitmap(workMat,image); // convert mat back to bitmap
		}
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
			// Cloning keeps the caller's mat unmodified by the conversions and the native call.
			workMat = mat.clone();
		}
		
		
		if (blendMat.empty())
		return null;
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
		Mat out = null;
		// With a key the caller gets its own unfiltered mat back; otherwise it gets a clone, since
		// workMat is released next.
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
		// Only blendMat is freed here; release and dispose also free workMat.
		if (blendMat != null)
		{
			blendMat.release();
			blendMat = null;
		}
	}

	@Override
	public boolean init(int width, int height, FilterItem config, Context context) 
	{
		// The cast requires a Link; any other FilterItem throws ClassCastException.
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
		// reinit does nothing for this filter and always reports false.
		return false;
	}

	@Override
	public boolean dispose() {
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

	/**
	 * Takes the native addresses of the working Mat, then the blend Mat, plus the strength.
	 */
	protected native void nativeApplyFilter(long matAddrRgba, long matAddrRgba2,
			int strength);
}
