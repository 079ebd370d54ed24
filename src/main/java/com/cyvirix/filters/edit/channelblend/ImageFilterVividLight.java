/*
 * Combines the input image with a blend image loaded from disk through nativeApplyFilter, working
 * on either an Android bitmap or an OpenCV matrix. On the first filter call the blend image path
 * is taken from the Link's description, read, resized to width by height and put into RGBA order,
 * and the result stays in blendMat until releaseLayer or release sets it back to null. Every call
 * prepares an RGBA working copy of the input, passes it, the blend layer and the link target's
 * value to the native routine, then saves the result to a file when an output path is set or hands
 * it back otherwise.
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

public class ImageFilterVividLight implements Releasable, ImageFilter {

	public ImageFilterVividLight() {
	}
	
	private Link config;
	String blendName;
	/**
	 * Released at the end of every call; filterBitmap lets bitmapToMat reallocate it, while
	 * filterMat replaces it outright.
	 */
	Mat workMat = new Mat();
	/**
	 * Null until the first successful load, and again after releaseLayer or release.
	 */
	Mat blendMat;
	static String TAG = "Image Filter VividLight";
	int width;
	int height;
	Context context;
	public ImageFilterVividLight(int width, int height, Link config, Context context){
		blendName = "VividLight";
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
				
		if (config.getInputPath() == null){
			if (workMat == null) workMat = new Mat();
			try {			
				// The true flag un-premultiplies alpha, giving RGBA data in the same order as the
				// blend layer.
				Utils.bitmapToMat(srcBitmap, workMat, true);
			}catch (Exception e){
				Log.e(TAG, "Unable to convert bitmap to Mat");
				return null;
			}			
		}else {
			workMat = Highgui.imread(config.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
		}
		
		 nativeApplyFilter(workMat.getNativeObjAddr(),blendMat.getNativeObjAddr(),
				 config.getTarget().getValue());
		
		
		
		 if (config.getOutputPath() != null){
			    Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
				Highgui.imwrite(config.getKey(), workMat);
		}else {
			Utils.matToBitmap(workMat, srcBitmap);
		}
		
		 // The pixels are already in srcBitmap or on disk, so the matrix is freed here; the field
		 // keeps its reference.
		 workMat.release();
		return srcBitmap;
	}
	
	/**
	 * Takes both matrices' handles and the link target's value as strength.
	 */
	protected native void nativeApplyFilter(long addrInput, long addrBlend, int strength);
	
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
			// Working on a clone leaves the caller's matrix unchanged by the conversions and
			// native call.
			workMat = sourceMat.clone();		
		}else {
			workMat = Highgui.imread(config.getName(), Highgui.CV_LOAD_IMAGE_COLOR);	
		}
		if (blendMat.empty()) return null;
		Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGRA2RGBA);
				
		 nativeApplyFilter(workMat.getNativeObjAddr(),blendMat.getNativeObjAddr(),
				 config.getTarget().getValue());
		 // The result is converted back to three-channel BGR, so filterMat returns BGR whichever
		 // path the input came from.
		 Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
		 
		 
		 if (config.getOutputPath() != null){
		
			Highgui.imwrite(config.getKey(), workMat);
		}else {
			sourceMat = workMat.clone();
		}
		
		 workMat.release();
		 workMat = null;
		return sourceMat;
	}	
	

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
		// After release, filterBitmap rebuilds workMat and the next call reloads the blend image.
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
		return false;
	}


}
