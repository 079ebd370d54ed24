package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterItem;

import org.opencv.core.Mat;

/**
 * Default no-op filter. dispose recycles resultBitmap and calls release() on resultMat, then nulls
 * both so a repeated dispose skips them. Subclasses may write the steps under the names setup,
 * reset, applyBitmap, applyMat, applyObject and cleanup, which the interface methods hand on to.
 */
public class BaseFilter implements ImageFilter
{

	public Bitmap resultBitmap=null;
	public Mat resultMat = new Mat();

	@Override
	public Bitmap filterBitmap(Bitmap bitmap) throws FilterException
	{
		return applyBitmap(bitmap);
	}

	public Bitmap applyBitmap(Bitmap bitmap) throws FilterException
	{
		return null;
	}

	@Override
	public Object applyToObject(Object object) throws FilterException
	{
		return applyObject(object);
	}

	public Object applyObject(Object object) throws FilterException
	{
		return null;
	}

	@Override
	public Mat filterMat(Mat matrix) 
	{
		return applyMat(matrix);
	}

	public Mat applyMat(Mat matrix)
	{
		return null;
	}
	
	@Override
	public boolean init(int sourceWidth, int sourceHeight, FilterItem filter,Context context) 
	{
		return setup(sourceWidth, sourceHeight, filter, context);
	}

	public boolean setup(int sourceWidth, int sourceHeight, FilterItem filter,Context context)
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
		return reset(sourceWidth, sourceHeight, filter, mContext);
	}

	public boolean reset(int sourceWidth, int sourceHeight, FilterItem filter,Context mContext)
	{
		return false;
	}

	@Override
	public boolean dispose() 
	{
		return cleanup();
	}

	public boolean cleanup()
	{
		if(resultBitmap!=null)
		{
			resultBitmap.recycle();
			resultBitmap = null;
		}
		if(resultMat != null)
		{
			resultMat.release();
			resultMat = null;

		}
		return true;
	}
}
