package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.model.FilterItem;

import org.opencv.core.Mat;

/**
 * Contract shared by every filter step. PhotoFilter calls init, then filterBitmap or filterMat,
 * then release, for each step.
 */
public interface ImageFilter
{
	public boolean init(int sourceWidth, int sourceHeight, FilterItem filter, Context context);
	public boolean reinit(int sourceWidth, int sourceHeight, FilterItem filter, Context context);
	public Bitmap filterBitmap(Bitmap bitmap);
	public Mat filterMat(Mat matrix);
	public Object applyToObject(Object object);
	public boolean release();
	public boolean dispose();
}
