/*
 * Blends the input image with a second image from disk by handing both to a native routine, for
 * Android bitmaps and for OpenCV matrices. The first filter call reads the blend image named by
 * the Link's description, resizes it to the stored size and converts it to RGBA, then caches it in
 * blendMat until releaseLayer or release clears it. Each call then builds an RGBA working matrix,
 * runs nativeApplyFilter with the link target's value, and either writes the result to the file
 * named by config.getKey() or returns it to the caller.
 */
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

public class ImageFilterSubtract implements Releasable, ImageFilter{

	public ImageFilterSubtract() {
		
	}
	private Link config;
	String blendName;
	/**
	 * Per-call scratch matrix: released at the end of each filter call, then refilled by
	 * bitmapToMat or reassigned by filterMat on the next.
	 */
	Mat workMat = new Mat();
	Mat blendMat;
	static String TAG = "Image Filter Subtract";
	int width;
	int height;
	Context context;
	public ImageFilterSubtract(int width, int height, Link config, Context context){
		blendName = "Subtract";
		this.config = config;
		this.width = width;
		this.height = height;
		this.context = context;
		
	}
	
	@Override
	public Bitmap filterBitmap(Bitmap srcBitmap) {
		if (blendMat == null){
			blendMat = new Mat();
			// blend layer, scaled to the output size; relative paths are resolved against the resources folder
			if (config.getDescription().startsWith("/")){
			Mat temp = Highgui.imread(config.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			if (!temp.empty()) Imgproc.resize(temp, blendMat, new Size(width, height));
			}else{
			Mat temp = Highgui.imread(StorageUtils.getResourcesPath(context)  + config.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			if (!temp.empty()) Imgproc.resize(temp, blendMat, new Size(width, height));
			}
			// Returns null when this check fails. blendMat is cleared, so the next call loads the
			// file again.
			if (blendMat.empty()) { blendMat = null; return null; }
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
			
		}		
				
		// bitmapToMat with true un-premultiplies alpha and yields an RGBA matrix, the same channel
		// order as the blend layer.
		if (config.getInputPath() == null){
			if (workMat == null) workMat = new Mat();
			try {			
				Utils.bitmapToMat(srcBitmap, workMat, true);
			}catch (Exception e){
				Log.e(TAG, "Unable to convert bitmap to Mat");
				return null;
			}			
		}else {
			// The file named by config.getName() is read as three-channel BGR and widened to RGBA
			// to match the blend layer.
			workMat = Highgui.imread(config.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}
		
		 nativeApplyFilter(workMat.getNativeObjAddr(),blendMat.getNativeObjAddr(),
				 config.getTarget().getValue());
		
		
		
		 // With an output path, srcBitmap is returned without the blended pixels.
		 if (config.getOutputPath() != null){
			    Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
				Highgui.imwrite(config.getKey(), workMat);
		}else {
			Utils.matToBitmap(workMat, srcBitmap);
		}
		
		 workMat.release();
		return srcBitmap;
	}

	@Override
	public Object applyToObject(Object frame) {
		return null;
	}
	
	
	@Override
	public Mat filterMat(Mat sourceMat) {
			
		if (blendMat == null){
			blendMat = new Mat();
			if (config.getDescription().startsWith("/")){
			Mat temp = Highgui.imread(config.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			if (!temp.empty()) Imgproc.resize(temp, blendMat, new Size(width, height));
			}else{
			Mat temp = Highgui.imread(StorageUtils.getResourcesPath(context)  + config.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
			if (!temp.empty()) Imgproc.resize(temp, blendMat, new Size(width, height));
			}
			if (blendMat.empty()) { blendMat = null; return null; }
			Imgproc.cvtColor(blendMat, blendMat, Imgproc.COLOR_BGRA2RGBA);
		}
		
				
		if (config.getInputPath() == null){
			// The clone keeps the caller's sourceMat untouched by the in-place conversions and
			// native call below.
			workMat = sourceMat.clone();		
		}else {
			workMat = Highgui.imread(config.getName(), Highgui.CV_LOAD_IMAGE_COLOR);	
		}
		if (blendMat.empty()) return null;
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);
				
		 nativeApplyFilter(workMat.getNativeObjAddr(),blendMat.getNativeObjAddr(),
				 config.getTarget().getValue());
		 Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
		 
		 
		 if (config.getOutputPath() != null){
		
			Highgui.imwrite(config.getKey(), workMat);
		}else {
			// A clone is needed because workMat is released just below.
			sourceMat = workMat.clone();
		}
		
		 workMat.release();
		 workMat = null;
		return sourceMat;
	}	
	
	/**
	 * Takes both matrices' handles and the link target's value as strength.
	 */
	protected native void nativeApplyFilter(long addrInput, long addrBlend, int strength);

	@Override
	public void releaseLayer() {
		if (blendMat != null){
			blendMat.release();
			blendMat = null;
		}
		
	}

	@Override
	public boolean init(int width, int height, FilterItem filterItem, Context context) {

		this.config = (Link) filterItem;
		this.width = width;
		this.height = height;
		this.context = context;		

		return true;
	}

	@Override
	public boolean release() {
		if (workMat != null){
			workMat.release();
			workMat = null;
		}
		if (blendMat != null){
			blendMat.release();
			blendMat = null;
		}
		
		return true;
	}

	@Override
	public boolean dispose() {
		return false;
	}

	@Override
	public boolean reinit(int width, int height,
			FilterItem filterItem, Context context) {
		// Does nothing and returns false; state comes from the four-argument constructor or init.
		return false;
	}




}
