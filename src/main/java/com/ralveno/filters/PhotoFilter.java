/*
 * Runs a group of filter steps as one filter. The item list of a FilterGroup is turned into steps
 * by matching each item's type, and the built steps and their items are kept in two parallel
 * lists. filterBitmap and filterMat initialise, run and release each step in order, feeding each
 * result into the next step, while applyToObject chains the steps without initialising them. Items
 * marked builtIn are handed a copy of the input taken before any step runs. dispose disposes every
 * step and recycles the last object result when it is a Bitmap.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.core.node.Identity;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.core.node.LookupTable;
import com.cyvirix.filters.core.node.Pair;
import com.cyvirix.filters.core.node.Label;
import com.cyvirix.filters.core.node.Weighting;
import com.cyvirix.filters.core.node.Source;
import com.cyvirix.filters.core.node.Reference;
import com.cyvirix.filters.core.node.Blend;
import com.cyvirix.filters.core.node.NamedTable;
import com.cyvirix.filters.core.node.Target;
import com.cyvirix.filters.core.node.Junction;
import com.cyvirix.filters.core.node.Value;
import com.cyvirix.filters.core.node.Terminal;
import com.cyvirix.filters.core.node.Origin;
import com.cyvirix.filters.core.node.Parameters;
import com.cyvirix.filters.core.node.Slot;
import com.cyvirix.filters.core.node.Wrapper;
import com.cyvirix.filters.core.node.Anchor;
import com.cyvirix.filters.model.CountFilter;
import com.cyvirix.filters.model.FilterGroup;
import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.ToneFilter;
import com.cyvirix.filters.model.BlendFilter;
import com.cyvirix.filters.edit.channelblend.ChannelBlendFilter;
import com.ralveno.filters.edit.ExposureFilter;
import com.ralveno.filters.edit.GaussianBlurFilter;
import com.ralveno.filters.edit.GrayFilter;
import com.ralveno.filters.edit.ImageFilterAWB;
import com.ralveno.filters.edit.ImageFilterBin;
import com.ralveno.filters.edit.ImageFilterBlurTypes;
import com.ralveno.filters.edit.ImageFilterClahe;
import com.ralveno.filters.edit.ImageFilterCombineLayers;
import com.ralveno.filters.edit.ImageFilterGlow;
import com.ralveno.filters.edit.ImageFilterHighPass;
import com.ralveno.filters.edit.ImageFilterLut;
import com.ralveno.filters.edit.ImageFilterMap;
import com.ralveno.filters.edit.ImageFilterPercentageLevelAdjust;
import com.ralveno.filters.edit.ImageFilterSharpness;
import com.ralveno.filters.edit.ImageFilterVibrance;
import com.ralveno.filters.edit.MagicFilter;
import com.ralveno.filters.edit.MedianBlurFilter;
import com.ralveno.filters.edit.SaturationFilter;
import com.ralveno.filters.edit.TemperatureFilter;
import com.ralveno.filters.edit.WrapperFilter;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class PhotoFilter implements ImageFilter 
{

	/**
	 * Rebuilt on each init and reinit, and null after the default constructor until one of them
	 * runs.
	 */
	private List<ImageFilter> filters;
	// The items the filters were built for, in the same order (unknown items are skipped in both).
	private List<FilterItem> items;

	private String tag = "Fx";
	/**
	 * Supplies the item list and, through getKey, an optional file path that filterBitmap writes
	 * its final result to.
	 */
	private FilterGroup params;
	private int width, height;
	private Context context;
	/**
	 * The last output of applyToObject, kept so dispose can recycle it when it is a Bitmap.
	 */
	Object result;

	/**
	 * Leaves filters, items and params null, so init or reinit must run before any filtering or
	 * dispose.
	 */
	public PhotoFilter() 
	{
	}

	public PhotoFilter(int width, int height, FilterGroup params,Context mContext) 
	{
		this.width = width;
		this.height = height;
		this.params = params;
		this.context = mContext;
		// The size and context fields must be set before this call, because a Link item builds its
		// ChannelBlendFilter from them straight away.
		this.filters = createFilters(params.getFilters());
	}

	private List<ImageFilter> createFilters(List<FilterItem> filterItems)
	{
		ImageFilter filter = null;
		List<ImageFilter> filters = new ArrayList<ImageFilter>();
		// items is replaced rather than appended to, so it matches the returned list index by
		// index.
		items = new ArrayList<FilterItem>();
		for (int i = 0; i < filterItems.size(); i++) 
		{
			// items of an unknown type are skipped
			filter = null;
			// The first matching type wins, so an item that is an instance of more than one listed
			// type gets the earlier filter. Each match creates a new filter object.
			if (filterItems.get(i) instanceof LookupTable) 
			{
				filter = new ImageFilterBin();
			} else if (filterItems.get(i) instanceof Pair) {
				filter = new SaturationFilter();
			} else if (filterItems.get(i) instanceof Origin) {
				filter = new ImageFilterVibrance();
			} else if (filterItems.get(i) instanceof Slot) {
				filter = new ImageFilterCombineLayers();
			} else if (filterItems.get(i) instanceof Terminal) {
				filter = new TemperatureFilter();
			} else if (filterItems.get(i) instanceof Identity) {
				filter = new ImageFilterAWB();
			} else if (filterItems.get(i) instanceof Value) {
				filter = new ImageFilterSharpness();
			} else if (filterItems.get(i) instanceof Anchor) {
				filter = new ExposureFilter();
			} else if (filterItems.get(i) instanceof Weighting) {
				filter = new GaussianBlurFilter();
			}else if (filterItems.get(i) instanceof Link)
			 {
				// Only this step takes the size and context when it is built; the other steps get
				// them later through init.
				filter = new ChannelBlendFilter(width,height,(Link) filterItems.get(i),context);
			}else if (filterItems.get(i) instanceof Reference) {
				filter = new ImageFilterHighPass();
			} else if (filterItems.get(i) instanceof NamedTable) {
				filter = new ImageFilterMap();
			} else if (filterItems.get(i) instanceof Junction) {
				filter = new ImageFilterPercentageLevelAdjust();
			} else if (filterItems.get(i) instanceof Wrapper) {
				filter = new WrapperFilter();
			} else if (filterItems.get(i) instanceof Label) {
				filter = new ImageFilterLut();
			} else if (filterItems.get(i) instanceof BlendFilter) {
				filter = new VignetteFilter();
			} else if (filterItems.get(i) instanceof Source) {
				filter = new GrayFilter();
			} else if (filterItems.get(i) instanceof Blend) {
				filter = new MagicFilter();
			} else if (filterItems.get(i) instanceof Origin) {
				filter = new ImageFilterVibrance();
			} else if (filterItems.get(i) instanceof CountFilter) {
				filter = new ImageFilterGlow();
			} else if (filterItems.get(i) instanceof Parameters) {
				filter = new ImageFilterClahe();
			} else if (filterItems.get(i) instanceof ToneFilter) {
				filter = new ImageFilterBlurTypes();
			} else if (filterItems.get(i) instanceof Target) {
				filter = new MedianBlurFilter();
			}
			
			if(filter != null){
				filters.add(filter);
				items.add(filterItems.get(i));
			}
		}

		return filters;
	}

	/**
	 * Each step is initialised, run and released in turn. A step that hands back a bitmap (drawn
	 * into the given one or a new one) passes it to the next step. An exception in one step is
	 * swallowed and the remaining steps still run.
	 */
	public Bitmap filterBitmap(Bitmap bitmap) 
	{
		final int count = filters.size();
		ImageFilter filter;
		Log.i("ImageFilterFx","inside ImageFilterFx");
		for (int i = 0; i < count; i++) 
		{
			try 
			{
				filter = filters.get(i);
				// Every step gets the group's width and height, not the size of the bitmap itself.
				filter.init(width, height, items.get(i), context);
				Bitmap out = filter.filterBitmap(bitmap);
				// A null result keeps the running bitmap, so a step returning null leaves it
				// unchanged for the next step.
				if (out != null) bitmap = out;
				// release is skipped for a step whose init or filter call throws.
				filter.release();
			} catch (Exception e) {}
		}

		// When the group has a key, the final bitmap is saved to that path. bitmapToMat with true
		// un-premultiplies alpha and gives RGBA order, and the conversion to BGRA matches the
		// channel order imwrite expects.
		if (params.getKey() != null) 
		{
			Mat img = new Mat();
			Utils.bitmapToMat(bitmap, img, true);
			Imgproc.cvtColor(img, img, Imgproc.COLOR_RGBA2BGRA);
			Highgui.imwrite(params.getKey(), img);
			img.release();
		}
		return bitmap;
	}

	public Object applyToObject(Object object) throws FilterException
	{
		result = null;
		Mat previousMat = null;
		// previousMat is taken from the input through clone() before any step runs. When several items
		// are builtIn it is overwritten each time, so all of them share the last value. When no
		// item is builtIn it stays null.
		for(FilterItem fi : params.getFilters())
		{
			if(fi.builtIn)
			{
				previousMat = ((Mat)object).clone();
			}
		}

		int count = filters.size();
		for (int i = 0; i < count; i++) 
		{
			// Every builtIn item is handed the same copy of the unprocessed input, not the running
			// result.
			if(items.get(i).builtIn)
			{
				items.get(i).setImage(previousMat);
			}
			// The first step gets the input object and each later step gets the running result. A
			// step returning null resets the chain: with steps A, B and C where A returns null, B
			// receives the input and C receives B's result.
			result = (result == null) ? filters.get(i).applyToObject(object) : filters.get(i).applyToObject(result);
		}
		return result;
	}

	@Override
	public Mat filterMat(Mat matrix) 
	{
		// The same pre-run copy is made as in applyToObject.
		Mat previousMat = null;
		for(FilterItem fi : params.getFilters())
		{
			if(fi.builtIn)
			{
				previousMat = matrix.clone();
			}
		}

		int count = filters.size();
		ImageFilter filter;
		for (int i = 0; i < count; i++) 
		{
			 filter = filters.get(i);
			if(items.get(i).builtIn)
			{
				items.get(i).setImage(previousMat);
			}
			 
			
			// Unlike filterBitmap, exceptions are not caught here, so a throwing step ends the run
			// and its release is skipped.
			filter.init(width, height, items.get(i), context);
			// The returned Mat replaces the running one even when it is null, whereas filterBitmap
			// keeps the previous bitmap.
			matrix = filter.filterMat(matrix);
			filter.release();

		}
		return matrix;
	}

	/**
	 * Casts the item to FilterGroup, so any other item type throws ClassCastException. The steps
	 * are rebuilt here but are not initialised until a filter call.
	 */
	@Override
	public boolean init(int sourceWidth, int sourceHeight, FilterItem filter,Context context) 
	{
		this.width = sourceWidth;
		this.height = sourceHeight;
		this.params =(FilterGroup)filter;
		this.context = context;
		this.filters = createFilters(params.getFilters());
		return true;
	}

	/**
	 * Steps are released after each use inside the filter calls, so nothing is held here; it
	 * reports false.
	 */
	@Override
	public boolean release() 
	{
		return false;
	}

	/**
	 * Does the same rebuild as init, then calls reinit on each new step with its matching item.
	 */
	@Override
	public boolean reinit(int sourceWidth, int sourceHeight, FilterItem filter, Context context) 
	{
		this.width = sourceWidth;
		this.height = sourceHeight;
		this.params =(FilterGroup)filter;
		this.context = context;
		this.filters = createFilters(params.getFilters());
		for (int i = 0; i < filters.size(); i++) 
		{
			filters.get(i).reinit(width, height, items.get(i), context);
		}
		return true;
	}

	// The names FilterPipeline and FxProcessor call these under.
	public boolean initRealTime(int sourceWidth, int sourceHeight, FilterItem filter, Context context)
	{
		return reinit(sourceWidth, sourceHeight, filter, context);
	}

	public Bitmap apply(Bitmap bitmap)
	{
		return filterBitmap(bitmap);
	}

	public Mat apply(Mat matrix)
	{
		return filterMat(matrix);
	}

	/**
	 * Each step's dispose runs in list order. result is set only by applyToObject, so a Bitmap
	 * returned by filterBitmap is not recycled here.
	 */
	@Override
	public boolean dispose() 
	{
		for(ImageFilter filter:filters)
		{
			filter.dispose();
		}
		if(result instanceof Bitmap)
		{
			((Bitmap) result ).recycle();
		}
		return true;
	}
}
