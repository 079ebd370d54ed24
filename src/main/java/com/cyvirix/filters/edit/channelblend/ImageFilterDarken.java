/*
 * Applies a native blend against a stored blend image in two modes. For single images,
 * filterBitmap and filterMat load blendMat on first use at width by height in RGBA. They fill
 * workMat from the caller's image or a named file, run nativeApplyFilter, and write the result to
 * the config key's file or return it. For frames, reinit loads blendMat right away as RGB, turned
 * to suit the camera facing stored in shared preferences. applyToObject then blends each Mat in
 * place with the Fast or Live native variant.
 */
package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.ImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Darken blend filter. Besides the one-shot filterBitmap and filterMat paths, it has a per-frame
 * applyToObject path that relies on reinit having loaded blendMat.
 */
public class ImageFilterDarken implements Releasable,ImageFilter
{
	static String displayName = "Image Filter Darken";
	/**
	 * description names the blend image, name an optional input file, key an optional output file;
	 * target's value is the strength in every path.
	 */
	private Link config;
	Mat blendMat;
	Mat workMat = new Mat();
	/**
	 * Output of applyToObject, created once and overwritten on every later call.
	 */
	Bitmap cachedBitmap = null;
	String blendMode;
	/**
	 * Target size for the lazy loads; reinit passes them swapped and relies on a transpose to
	 * restore the width by height shape.
	 */
	int width,height;
	Context context;
	public ImageFilterDarken()
	{
	}

	public ImageFilterDarken(int w,int h, Link configurations,Context context)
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
			// blendMat is kept across calls at the sizes known on first use. Only release,
			// releaseLayer or dispose make it reload.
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
			// An empty blendMat is nulled so the next call retries instead of using it.
			if (blendMat.empty()) {
				blendMat = null;
				return null;
			}
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
		}
		
		
		
		if (this.config.getName() == null) {
			// May be null after filterMat or release, so it is recreated before bitmapToMat fills
			// it.
			if (workMat == null)
				workMat = new Mat();
			try {
				Utils.bitmapToMat(image, workMat,true);
			} catch (Exception e) {
				Log.e(ImageFilterDarken.displayName,
						"Unable to convert bitmap to Mat");
				return null;
			}
		}
		else
		{
			// A set name replaces the bitmap's pixels as input with that file, read as BGR and
			// widened to RGBA.
			workMat = Highgui.imread(this.config.getName(),Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		// With a key the result goes to that file as BGR; the returned bitmap then lacks the
		// filtered pixels.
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
	public Object applyToObject(Object object) 
	{
		// applyToObject never loads blendMat itself, so reinit must have run. The argument must be
		// a Mat.
		int strength = this.config.getTarget().getValue();
		
		// config.enabled selects Fast, otherwise Live; both work on the passed Mat in place, which
		// is then returned or copied out.
		if (this.config.enabled)
		{
			nativeApplyFilterFast(((Mat)object).getNativeObjAddr(), this.blendMat.getNativeObjAddr(), strength);
		}
		else
		{
			nativeApplyFilterLive(((Mat)object).getNativeObjAddr(), this.blendMat.getNativeObjAddr(), strength);
		}
		
		// With previewable set, the caller receives the same Mat it passed in.
		if (this.config.previewable)
		{
			return object;
		}
		// Sized from width and height, so frames passed in must match that size for matToBitmap.
		if (cachedBitmap == null)
		{
			cachedBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);			
		}
		Utils.matToBitmap((Mat)object, cachedBitmap);
		return cachedBitmap;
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
			// Cloned so the caller's mat is not changed.
			workMat = mat.clone();
		}
		
		
		if (blendMat.empty())
		return null;
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);
		
		nativeApplyFilter(workMat.getNativeObjAddr(), blendMat.getNativeObjAddr(), this.config.getTarget().getValue());
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
		Mat out = null;
		// With a key the caller gets its own unfiltered mat; otherwise a BGR clone that survives
		// the release below.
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
		// init stores settings only, unlike reinit, which also loads the blend image.
		this.config = (Link)config;
		this.width  = width;
		this.height = height;
		this.context = context;
		return true;
	}
	@Override
	public boolean release()
	{
		// Frees both Mats but keeps cachedBitmap; dispose also recycles it.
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
	public boolean reinit(int w, int h, FilterItem configurations, Context context) 
	{		
		this.config = (Link)configurations;
		this.width = w;
		this.height = h;
		this.context = context;
		
		// load the blend image with width and height swapped
		blendMat = new Mat();
		if (this.config.getDescription().startsWith("/")) {
			// Loaded as three-channel color and converted to RGB, unlike the RGBA blendMat the
			// lazy loads build.
			Mat imgIn = Highgui.imread(this.config.getDescription(),
					Highgui.CV_LOAD_IMAGE_COLOR);
			// Size takes columns first: with w=1280 and h=720 this gives 1280 rows by 720 columns,
			// and the transpose below yields 720 rows by 1280 columns, a width by height frame.
			Imgproc.resize(imgIn, blendMat, new Size(this.height, this.width));
		} else {
			Mat imgIn = Highgui.imread(StorageUtils.getResourcesPath(context) +
					this.config.getDescription(), Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.resize(imgIn, blendMat, new Size(this.height, this.width));
		}
		
		Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGR2RGB);
		
		
		// orient the blend image for the camera in use
		SharedPreferences cameraPref = context.getSharedPreferences("ArtisticCameraPrefFile", Context.MODE_PRIVATE);
		// A missing key yields an empty string, which takes the non-back branch.
		String facing = cameraPref.getString("Camera_Facing", "");
		
		// Back: transpose, then flip around the x axis. Any other facing: mirror left-right, then
		// transpose and flip around the y axis. Both end transposed, so the size is the same.
		if (facing.equalsIgnoreCase("back")) {
			Core.flip(blendMat.t(), blendMat, 0);
		} else {			
			Core.flip(blendMat, blendMat, 1);
			Core.flip(blendMat.t(), blendMat, 1);
		}
		
		return true;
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
		// Recycled and nulled so the next applyToObject call allocates a fresh bitmap.
		if (cachedBitmap != null) 
		{
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		return true;
	}

	protected native void nativeApplyFilter(long matAddrRgba, long matAddrRgba2,
			int strength);
	/**
	 * Per-frame variants; like nativeApplyFilter they take the working Mat's address first and the
	 * blend Mat's second.
	 */
	protected native void nativeApplyFilterFast(long matAddrRgba, long matAddrRgba2,
			int strength);
	protected native void nativeApplyFilterLive(long matAddrRgba, long matAddrRgba2,
			int strength);
}
