/*
 * Uses native code to blend a working image with a blend image loaded from the config description,
 * the config target's value giving the strength. blendMat is filled lazily by whichever of
 * filterBitmap or filterMat runs first and is then shared by both. Each call takes its input from
 * the caller or from a file the config names. Its output goes to a file the config key names or
 * back to the caller. releaseLayer drops only blendMat, release drops both Mats.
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

public class ImageFilterDivide implements Releasable,ImageFilter
{
	static String displayName = "Image Filter Divide";
	/**
	 * description names the blend image, name an optional input file and key an optional output
	 * file; target supplies the strength.
	 */
	private Link config;
	Mat blendMat;
	Mat workMat = new Mat();
	String blendMode;
	/**
	 * Size the blend image is resized to: width columns by height rows.
	 */
	int width,height;
	Context context;
	public ImageFilterDivide()
	{
	}

	public ImageFilterDivide(int w,int h, Link configurations,Context context)
	{
		this.blendMode = "Darken";
		this.config = configurations;
		this.width = w;
		this.height = h;
		this.context = context;
	}
	@Override
	public Bitmap filterBitmap(Bitmap image)
	{
		
		if (blendMat == null) {
			// The blend image loads once at the current width and height and stays until release
			// or releaseLayer.
			blendMat = new Mat();
			// load the blend image on first use
			if (this.config.getDescription().startsWith("/")) {
				// Read unchanged, so any alpha channel survives; a failed read leaves blendMat
				// empty.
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
			// Nulled when empty so a later call retries the load.
			if (blendMat.empty()) {
				blendMat = null;
				return null;
			}
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
		}
		
		
		
		if (this.config.getName() == null) {
			// filterMat leaves workMat null after each call.
			if (workMat == null)
				workMat = new Mat();
			try {
				// Gives a four-channel RGBA Mat with alpha un-premultiplied.
				Utils.bitmapToMat(image, workMat,true);
			} catch (Exception e) {
				Log.e(ImageFilterDivide.displayName,
						"Unable to convert bitmap to Mat");
				return null;
			}
		}
		else
		{
			// With a name, that file is the input instead of the bitmap's pixels.
			workMat = Highgui.imread(this.config.getName(),Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		// With a key, the result is saved as BGR and the returned bitmap is not updated.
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
			// Cloned so the caller's mat is left as is.
			workMat = mat.clone();
		}
		
		
		if (blendMat.empty())
		return null;
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		// Both outputs are three-channel BGR.
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
		Mat out = null;
		// With a key the caller's own mat is returned; otherwise a clone, since workMat is
		// released next.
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
		// config must be a Link; other FilterItem types fail the cast.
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
		// Frees nothing and returns false; use release to drop the Mats.
		return false;
	}

	/**
	 * Native blend taking the working Mat's address, then the blend Mat's, then the strength.
	 */
	protected native void nativeApplyFilter(long matAddrRgba, long matAddrRgba2,
			int strength);
}
