/*
 * Contract for a filter step: init or reinit supply the size, an item and a context; filterBitmap,
 * filterMat or applyToObject then process an image; release and dispose free what the step holds.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterItem;

import org.opencv.core.Mat;

public interface ImageFilter
{
	public boolean init(int sourceWidth, int sourceHeight, FilterItem filter, Context context);
	public boolean reinit(int sourceWidth, int sourceHeight, FilterItem filter, Context context);
	public Bitmap filterBitmap(Bitmap bitmap) throws FilterException;
	public Mat filterMat(Mat matrix);
	public Object applyToObject(Object object) throws FilterException;
	public boolean release();
	public boolean dispose();
}
