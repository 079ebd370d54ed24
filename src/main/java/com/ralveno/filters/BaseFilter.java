package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.model.FilterItem;

import org.opencv.core.Mat;

/**
 * Default no-op filter. dispose recycles resultBitmap and calls g() on resultMat, then nulls both
 * so a repeated dispose skips them.
 */
public class BaseFilter implements ImageFilter
{

	public Bitmap resultBitmap=null;
	public Mat resultMat = new Mat();

	@Override
	public Bitmap filterBitmap(Bitmap bitmap) 
	{
		return null;
	}

	@Override
	public Object applyToObject(Object object) 
	{
		return null;
	}

	@Override
	public Mat filterMat(Mat matrix) 
	{
		return null;
	}
	
	@Override
	public boolean init(int sourceWidth, int sourceHeight, FilterItem filter,Context context) 
	{
		return false;
	}

	@Override
	public boolean release() 
	{
	return false;	}

	@Override
	public boolean reinit(int sourceWidth, int sourceHeight, FilterItem filter,Context mContext) 
	{
		return false;
	}

	@Override
	public boolean dispose() 
	{
		if(resultBitmap!=null)
		{
			resultBitmap.recycle();
			resultBitmap = null;
		}
		if(resultMat != null)
		{
			resultMat.g();
			resultMat = null;

		}
		return true;
	}
}
