/*
 * Applies a native mask blend to an image, with strength from the Link's target value. The mask
 * image is named by the Link description: an absolute path when it starts with "/", else a path
 * under the resources path. The mask is held across calls and freed by releaseLayer, release or
 * dispose. filterBitmap and filterMat load it on first use and, if the Link has a source path,
 * filter that file instead of their input. applyToObject reuses whatever mask a prior call or
 * reinit loaded.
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

public class ImageFilterPinLight implements Releasable, ImageFilter {
	
	static String TAG = "Image Filter PinLight";
	
	/**
	 * Supplies the mask path, the optional source and output paths, the strength, and the enabled
	 * and previewable flags read by the filter methods.
	 */
	private Link link;
	Context context;
	String filterName;
	public ImageFilterPinLight() {}
	
	public ImageFilterPinLight( int w, int h, Link mLink, Context context ) {
		filterName = "PinLight";
		this.link = mLink;
		this.width = w;
		this.height = h;
		this.context = context;
	}
	
	Mat work = new Mat();
	Mat mask;
	Bitmap outputBitmap = null;
	int width, height;

	@Override
	public Bitmap filterBitmap(Bitmap bitmap) {
		// A failed read leaves mask empty, so it goes back to null and null is returned; the load
		// is retried on the next call.
		if(mask == null) {
			mask = new Mat();
			Mat temp;
			if(link.getDescription().startsWith( "/" ) ) {
					temp = Highgui.imread( link.getDescription(), -1 );
					if(!temp.empty()) Imgproc.resize(temp, this.mask, new Size(width, height));
			} else {
					temp = Highgui.imread( StorageUtils.getResourcesPath( context ) + link.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
					if(!temp.empty()) Imgproc.resize(temp, this.mask, new Size(width, height));
			}
			if(mask.empty()) {
				mask = null;
				return null;
			}
			Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
		}
		
		if(link.getSourcePath() == null) {
			if(work == null) work = new Mat();
			try {
				// The true flag un-premultiplies alpha, giving straight RGBA values to blend.
				Utils.bitmapToMat( bitmap, work, true);
			} catch(Exception e) {
				Log.e(TAG, "Unable to convert bitmap to Mat" );
				return null;
			}
		} else {
			work = Highgui.imread(link.getSourcePath(), Highgui.CV_LOAD_IMAGE_COLOR);
			Imgproc.cvtColor(work, work, Imgproc.COLOR_BGR2RGBA);
		}
		
		// work is changed in place through its native address, so it and mask must stay alive
		// until this returns.
		nativeApplyFilter( work.getNativeObjAddr(), mask.getNativeObjAddr(), link.getTarget().getValue() );

		if(link.getOutputPath() != null) {
			Imgproc.cvtColor(work, work, Imgproc.COLOR_RGBA2BGR);
			Highgui.imwrite(link.getOutputPath(), work);
		} else {
			// The caller's bitmap receives the result and must match work's size.
			Utils.matToBitmap( work, bitmap );
		}
		work.release();
		return bitmap;
	}

	@Override
	public Object applyToObject(Object bitmap) {
		int currentValue = link.getTarget().getValue();
		// enabled picks the fast native routine, otherwise the live one; both change the passed
		// Mat in place.
		if(link.enabled) {
			nativeApplyFilterFast( ((Mat)bitmap).getNativeObjAddr(), mask.getNativeObjAddr(), currentValue );
		} else {
			nativeApplyFilterLive( ((Mat)bitmap).getNativeObjAddr(), mask.getNativeObjAddr(), currentValue );
		}
		// Previewable links get the filtered Mat back as is, skipping the bitmap copy.
		if(link.previewable) {
			return bitmap;
		}
		if(outputBitmap == null) {
			outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Utils.matToBitmap((Mat) bitmap, outputBitmap);
		return outputBitmap;
	}	
	
	@Override
	public Mat filterMat(Mat inputMat) {
	if(mask == null) {
			mask = new Mat();
			Mat temp;
			if(link.getDescription().startsWith( "/" ) ) {
				temp = Highgui.imread( link.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
				if(!temp.empty()) Imgproc.resize(temp, this.mask, new Size(width, height));
			} else {
				temp = Highgui.imread( 
							new StringBuilder()
								.append( StorageUtils.getResourcesPath( context ))
								.append( link.getDescription())
								.toString(), 
							-1);
				if(!temp.empty()) Imgproc.resize(temp, this.mask, new Size(width, height));
			}
			if(mask.empty()) {
				mask = null;
				return null;
			}
			// Same red-blue swap as BGRA2RGBA on a four-channel Mat, keeping the mask in one order
			// whichever method loaded it.
			Imgproc.cvtColor(mask, mask, Imgproc.COLOR_RGBA2BGRA);
		}
		if(link.getSourcePath() != null) {
			work = Highgui.imread(link.getSourcePath(), Highgui.CV_LOAD_IMAGE_COLOR);
		} else {
			// Cloning keeps the caller's Mat unchanged by the native call.
			work = inputMat.clone();
		}
		
		if(mask.empty()) {
			return null;
		}
		
		Imgproc.cvtColor(work, work, Imgproc.COLOR_RGBA2BGRA);
		nativeApplyFilter( work.getNativeObjAddr(), mask.getNativeObjAddr(), link.getTarget().getValue() );
		// Drops alpha and undoes the swap, leaving three-channel BGR for imwrite or the caller.
		Imgproc.cvtColor(work, work, Imgproc.COLOR_RGBA2BGR);
	
		if(link.getOutputPath() != null) {
			Highgui.imwrite(link.getOutputPath(), work);
		} else {
			inputMat = work.clone();
		}
		work.release();
		// Null makes filterBitmap allocate a fresh work Mat on its next call.
		work = null;
		return inputMat;
	}

	@Override
	public void releaseLayer() {
		if(mask != null) {
			mask.release();
			mask = null;
		}
	}

	@Override
	public boolean init(int width, int height, FilterItem item, Context context) {
		// Only stores settings; the mask is loaded by the first filter call.
		filterName = "PinLight";
		this.link = (Link) item;
		this.width = width;
		this.height = height;
		this.context = context;
		return true;
	}

	@Override
	public boolean release() {
		if(work != null) {
			work.release();
			work = null;
		}
		if(mask != null) {
			mask.release();
			mask = null;
		}
		return true;
	}

	@Override
	public boolean reinit(int width, int height, FilterItem item, Context context) {
		this.link = (Link) item;
		this.width = width;
		this.height = height;
		this.context = context;
		Mat temp;
		mask = new Mat();
		if(link.getDescription().startsWith( "/" )) { 
			// Read as three-channel colour, so this mask has no alpha, unlike the lazily loaded
			// one.
			temp = Highgui.imread( link.getDescription(), Highgui.CV_LOAD_IMAGE_COLOR);
			
			// Dimensions are swapped because the transpose below swaps them back: with 1280 by
			// 720, resize makes 720 columns by 1280 rows, and the transpose makes 1280 by 720.
			Imgproc.resize(temp, this.mask, new Size(this.height, this.width));
		} else {
			temp = Highgui.imread( 
						StorageUtils.getResourcesPath( context ) + link.getDescription(), 
						Highgui.CV_LOAD_IMAGE_COLOR);

			Imgproc.resize(temp, this.mask, new Size(this.height, this.width));
		}
		Imgproc.cvtColor(this.mask, this.mask, Imgproc.COLOR_BGR2RGB);
		SharedPreferences cameraPref = context.getSharedPreferences("ArtisticCameraPrefFile", Context.MODE_PRIVATE);
		String facing = cameraPref.getString("Camera_Facing","");
		if (facing.equalsIgnoreCase("back")) {
			Core.flip(mask.t(), mask, 0);
		} else {
			// Front camera: mirror left to right, then transpose and flip around the y-axis.
			Core.flip( mask, mask, 1 );
			Core.flip(mask.t(), mask, 1);
		}
		return true;
	}

	@Override
	public boolean dispose() {
		if(work != null) {
			work.release();
			work = null;
		}
		if(mask != null) {
			mask.release();
			mask = null;
		}
		if(outputBitmap != null) {
			outputBitmap.recycle();
			outputBitmap = null;
		}
		return true;
	}
	
	protected native void nativeApplyFilter(long input, long mask, int strength);
	protected native void nativeApplyFilterFast(long input, long mask, int strength);
	protected native void nativeApplyFilterLive(long input, long mask, int strength);
	
}
