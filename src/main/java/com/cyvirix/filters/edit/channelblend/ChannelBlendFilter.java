/*
 * Forwards bitmap, matrix and frame filtering to one child blend filter built from the mode string
 * in a Link. The constructor, init and reinit all store size, config and context in fields before
 * calling createFilter, which reads those fields to construct the child, and then pass the same
 * values to the child's init or reinit. setBlendMode swaps the child at run time, and release,
 * dispose and releaseLayer forward to the current child. filterBitmap, filterMat and applyToObject
 * return null while no child is set.
 */
package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;
import com.ralveno.filters.ImageFilter;

import org.opencv.core.Mat;

/**
 * Delegates to one blend filter chosen by the link's blend mode. Size, config and context are passed
 * through to that child.
 */
public class ChannelBlendFilter extends BaseFilter implements Releasable{

	
	/**
	 * The same Link object is passed to the child, and setBlendMode writes the new mode into it
	 * before rebuilding.
	 */
	private Link config;
	String name;
	int width;
	int height;
	Context context;
	static String TAG = "Image Filter ChannelBlend";
	public ChannelBlendFilter(){
	
		
	}
	
	public ChannelBlendFilter(int width, int height, Link config, Context context){
		name = "ChannelBlend";
		// These fields must be set before createFilter runs, since it passes width, height and
		// context from them to the child's constructor; unset, the child would get a 0 by 0 size
		// and a null context.
		this.config = config;
		this.width = width;
		this.height = height;
		this.context = context;
		//Blending mode when loaded
		this.setFilter(createFilter(config));
		filter.init(width, height, config, context);

	}
	
	/**
	 * Matching ignores case. An unknown mode yields null, and constructor, init and setBlendMode
	 * then fail on filter.init with a NullPointerException. A null blend mode throws here.
	 */
	private ImageFilter createFilter(Link config){
		String blendMode = config.getBlendMode();
		ImageFilter filter = null;
		
		if (blendMode.equalsIgnoreCase("MULTIPLY")){
			filter = new ImageFilterMultiply(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("OVERLAY")){
				filter = new ImageFilterOverlay(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("SCREEN")){
			filter = new ImageFilterScreen(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("SOFTLIGHT")){
			filter = new ImageFilterSoftLight(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("VIVIDLIGHT")){
			filter = new ImageFilterVividLight(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("COLORBURN")){
			filter = new ImageFilterColorBurn(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("LIGHTEN")){
			filter = new ImageFilterLighten(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("DARKEN")){
			filter = new ImageFilterDarken(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("HARDLIGHT")){
			filter = new ImageFilterHardLight(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("HARDMIX")){
			filter = new ImageFilterHardMix(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("COLORDODGE")){
			filter = new ImageFilterColorDodge(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("LINEARDODGE")){
			filter = new ImageFilterLinearDodge(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("PINLIGHT")){
			filter = new ImageFilterPinLight(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("LINEARLIGHT")){
			filter = new ImageFilterLinearLight(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("DIFFERENCE")){
			filter = new ImageFilterDifference(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("EXCLUSION")){
			filter = new ImageFilterExclusion(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("SUBTRACT")){
			filter = new ImageFilterSubtract(width, height, config, context);
		}else if (blendMode.equalsIgnoreCase("LINEARBURN")){
			filter = new ImageFilterLinearBurn(width, height, config, context);
		} else if (blendMode.equalsIgnoreCase("NORMAL")){
			filter = new ImageFilterNormal(width, height, config, context);
		}else if(blendMode.equalsIgnoreCase("DIVIDE")) {
			filter = new ImageFilterDivide(width, height, config, context);
		}
		// Example: "Overlay" matches the OVERLAY branch and yields an ImageFilterOverlay, while
		// "Overlay2" matches none and yields null.
		return filter;
	}
	
	/**
	 * Null before a child is built, and between disposal and rebuild inside setBlendMode.
	 */
	private ImageFilter filter;
	@Override
	public Bitmap filterBitmap(Bitmap bitmap) throws FilterException {
		if (filter != null)	return filter.filterBitmap(bitmap);
		return null;
	}
	@Override
	public Object applyToObject(Object frame) {
		// The frame is converted using config, size and the resultBitmap and resultMat fields
		// inherited from BaseFilter before the child sees it; any exception from the child is
		// printed and becomes a null result.
		frame = ImageConverter.convertFrame(config, width, height, resultBitmap, resultMat, frame);
		if (filter != null) {
			try {
				return filter.applyToObject(frame);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}
	@Override
	public Mat filterMat(Mat sourceMat) {
		if (filter != null) 
			return filter.filterMat(sourceMat);
		else
			return null;
	}
	
	/**
	 * The cast requires the child to implement Releasable, as both blend children shown here do.
	 */
	@Override
	public void releaseLayer() {
		((Releasable)filter).releaseLayer();
		
	}
	/**
	 * The blend mode is set first because createFilter reads the mode from config. The old child is
	 * disposed before its replacement is built. The width and height given here reach only the new
	 * child; this object's fields keep their old values.
	 */
	public void setBlendMode(int width, int height, String blendMode){
		this.config.setBlendMode(blendMode);
		this.filter.dispose();
		this.filter = null;
		
		this.setFilter(createFilter(config));
		filter.init(width, height, config, context);
		Log.i(TAG, "changing blend mode to " + blendMode);
	}
	/**
	 * Replaces the reference only and does not dispose the previous child, which is why
	 * setBlendMode disposes it first.
	 */
	public void setFilter(ImageFilter filter) {
		this.filter = filter;
 	}

	@Override
	public boolean init(int width, int height, FilterItem filterItem, Context context) {
		
		name = "ChannelBlend";
		// filterItem must be a Link, or this cast throws ClassCastException.
		this.config = (Link) filterItem;
		this.width = width;
		this.height = height;
		this.context = context;
		this.setFilter(createFilter(config));
		filter.init(width, height, config, context);
		return true;
	}



	@Override
	public boolean release() {
		
		if (filter != null){
			// The child reference stays set, so filter calls keep forwarding to it after release.
			filter.release();
		}
		return false;
		
	}

	@Override
	public boolean reinit(int width, int height,
			FilterItem filterItem, Context context) {
		
		name = "ChannelBlend";
		this.config = (Link) filterItem;
		this.width = width;
		this.height = height;
		this.context = context;
		
		// A new child is built each time; for the blend children shown, reinit does nothing and
		// returns false, so their size, config and context come from the constructor call in
		// createFilter.
		this.setFilter(createFilter(config));
		filter.reinit(width, height, config, context);
		return true;
		
	}

	@Override
	public boolean dispose() {
		if (filter != null){
			filter.dispose();
		}
		return super.dispose();
	}
	
	/**
	 * Null when built with the no-argument constructor before init, or after a mode matched no
	 * branch.
	 */
	public ImageFilter getFilter(){
		return filter;
	}
}
