/*
 * Combines a working image with a stored blend image in native code, with the config target's
 * value as strength. blendMat is read from the config description on the first filterBitmap or
 * filterMat call, resized, turned to RGBA and kept. Each call then builds workMat from the
 * caller's image or a named file, runs nativeApplyFilter, and sends the result to the config key's
 * file or back to the caller. init or the four-argument constructor must set config before any
 * filter call.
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

public class ImageFilterDifference implements Releasable,ImageFilter
{
	static String displayName = "Image Filter Difference";
	/**
	 * description names the blend image, name an optional input file and key an optional output
	 * file; target gives the strength.
	 */
	private Link config;
	Mat blendMat;
	Mat workMat = new Mat();
	String blendMode;
	int width,height;
	Context context;
	public ImageFilterDifference()
	{
	}

	public ImageFilterDifference(int w,int h, Link configurations,Context context)
	{
		this.blendMode = "Difference";
		this.config = configurations;
		this.width = w;
		this.height = h;
		this.context = context;
	}
	@Override
	public Bitmap filterBitmap(Bitmap image) 
	{
		
		if (blendMat == null) 
		{
			
			// blendMat is assigned here and reused on later calls at these sizes until release or
			// releaseLayer clears it.
			blendMat = new Mat();
			// load the blend image on first use
			if (this.config.getDescription().startsWith("/")) 
			{
				// Absolute path when it starts with '/'; alpha is kept by the unchanged read.
				Mat imgIn = Highgui.imread(this.config.getDescription(),Highgui.CV_LOAD_IMAGE_UNCHANGED);				
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(this.width, this.height));
			} 
			else 
			{
				// Relative descriptions are appended to StorageUtils.getResourcesPath.
				Mat imgIn = Highgui.imread(StorageUtils.getResourcesPath(this.context) + this.config.getDescription(),Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(this.width, this.height));
			}
			// Nulling an empty blendMat lets the next call retry the load.
			if (blendMat.empty())
			{
				blendMat = null;
				return null;
			}
			
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
		}
		
		
		
		if (this.config.getName() == null) 
		{
			// filterMat leaves workMat null, so it is recreated before bitmapToMat.
			if (workMat == null)
				workMat = new Mat();
			try 
			{
				Utils.bitmapToMat(image, workMat,true);
			} 
			catch (Exception e)
			{
				Log.e(ImageFilterDifference.displayName,"Unable to convert bitmap to Mat");
				return null;
			}
		}
		else
		{
			// A named file replaces the bitmap as input and is read as BGR, then widened to RGBA.
			workMat = Highgui.imread(this.config.getName(),Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		// A key sends the result to a BGR file; the bitmap returned then keeps its unfiltered
		// pixels.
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
	public Object applyToObject(Object object){	
		// No object path here; always returns null.
		return null;
	}

	@Override
	public Mat filterMat(Mat mat) {
		
		if (blendMat == null) 
		{
			blendMat = new Mat();
			// load the blend image on first use
			if (config.getDescription().startsWith("/")) 
			{
				Mat imgIn = Highgui.imread(config.getDescription(),Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(width, height));
			} 
			else 
			{
				Mat imgIn = Highgui.imread(StorageUtils.getResourcesPath(context) +
						config.getDescription(),Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if (!imgIn.empty())
					Imgproc.resize(imgIn, blendMat, new Size(width, height));
			}
			
			if (blendMat.empty())
			{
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
			// Cloned so the caller's mat stays unmodified.
			workMat = mat.clone();
		}
		
		
		if (blendMat.empty())
		return null;
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
		Mat out = null;
		// With a key the caller gets back its own mat; otherwise a BGR clone that survives the
		// release below.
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
		// Nulled so release skips it and filterBitmap recreates it.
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
		// Frees nothing; release drops the Mats.
		return false;
	}

	/**
	 * Native blend taking the working Mat's address, then the blend Mat's, then the strength.
	 */
	protected native void nativeApplyFilter(long matAddrRgba, long matAddrRgba2,
			int strength);
}
