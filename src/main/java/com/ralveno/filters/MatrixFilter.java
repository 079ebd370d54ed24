/*
 * Blends a mask image into frames by wrapping a ChannelBlendFilter whose link points at a working
 * copy of the mask in app storage. The constructor picks the mask file by orientation, copies it
 * from the resources folder into storage, and builds the link and blend filter; init rebuilds both
 * for a new item. rotate, flip and applyTransform decode the resource mask again, transform it,
 * overwrite the storage copy and then release the blend filter's layer. filterBitmap and filterMat
 * pass straight through to the blend. The shared transform matrix keeps accumulating every rotate
 * and flip.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.edit.channelblend.ChannelBlendFilter;
import com.cyvirix.filters.edit.channelblend.Releasable;
import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.SourceFilter;
import com.cyvirix.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.opencv.core.Mat;

public class MatrixFilter implements ImageFilter
{
	private SourceFilter sourceFilter;
	ChannelBlendFilter channelBlend;
	String maskFileName,fileName,extension;
	Link link;
	boolean enabled;
	Mat maskMat = new Mat(), overlayMat = new Mat();
	Context context;
	static String logTag="Image Filter Mask";
	/**
	 * Built up by rotate and flip through post-operations and never reset here, so each call
	 * composes with all earlier ones.
	 */
	private Matrix transform = new Matrix();
	String maskName = "Mask";

	public MatrixFilter(int width, int height, SourceFilter sourceFilter,Context context) 
	{
		this.sourceFilter = sourceFilter;
		// Portrait or square sizes (height >= width) take the item's output path as the mask name
		// and landscape sizes take its label; either one is read relative to the resources folder.
		fileName = (height>=width)? sourceFilter.getOutputPath() : sourceFilter.getLabel();
		int dotIndex=fileName.lastIndexOf('.');
		// fileName must contain a dot, since lastIndexOf returns -1 otherwise and substring(-1)
		// throws; for a name ending in .png the extension is .png and maskFileName becomes
		// mask_overlay.png.
		extension=fileName.substring(dotIndex);
		maskFileName = "mask_overlay"+extension;
		File file = new File(StorageUtils.getStoragePath(context)  + maskFileName);
		// Any older working copy is deleted before the fresh copy is written; delete just returns
		// false when there is none.
		file.delete();

		try 
		{
			// If opening or copying throws, the trace is printed and link, channelBlend and
			// context stay unset, so init must run before any filtering.
			StorageUtils.copyStream(new FileInputStream(new File(StorageUtils.getResourcesPath(context) + fileName)),new FileOutputStream((new File(StorageUtils.storagePath+maskFileName))));
			link = new Link("ChannelBlend",sourceFilter.getSourcePath(),StorageUtils.storagePath + maskFileName,sourceFilter.getRange(),enabled);
			channelBlend = new ChannelBlendFilter(width, height,link,context);  		
			this.context = context;
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the storage copy named by the constructor. An item that is not a SourceFilter throws
	 * ClassCastException at the cast. Returns true once the link and blend filter are rebuilt for
	 * the given size.
	 */
	@Override
	public boolean init(int sourceWidth, int sourceHeight, FilterItem filter,Context mContext) 
	{
		maskName = "Mask";
		sourceFilter = (SourceFilter) filter;
		link = new Link("ChannelBlend",sourceFilter.getSourcePath(),StorageUtils.storagePath + maskFileName,sourceFilter.getRange(),enabled);
		channelBlend = new ChannelBlendFilter(sourceWidth, sourceHeight,link,mContext);  		
		this.context = mContext;
		return true;
	}

	/**
	 * Needs channelBlend, which exists only after a successful constructor copy or an init.
	 */
	@Override
	public Bitmap filterBitmap(Bitmap bitmap) throws FilterException {
		return channelBlend.filterBitmap(bitmap);
	}

	public Matrix getTransform() 
	{
		return transform;
	}

	/**
	 * Object input is not handled; the result is always null.
	 */
	@Override
	public Object applyToObject(Object object) 
	{
		return null;
	}

	@Override
	public Mat filterMat(Mat matrix) {
		return channelBlend.filterMat(matrix);
	}

	/**
	 * The mode string is stored as the source filter's source path, the value a link built from
	 * this object reads. It is also handed to the blend filter along with the given size.
	 */
	public void setBlendMode(int width,int height,String blendMode)
	{
		sourceFilter.setSourcePath(blendMode);
		channelBlend.setBlendMode(width,height,blendMode);
	}

	/**
	 * The given matrix is used for this one write and is not stored, so getTransform keeps
	 * returning the matrix built by rotate and flip.
	 */
	public void applyTransform(Matrix transform)
	{	
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Decoding always starts from the untouched resource mask, never from the working copy, so
		// repeated edits do not stack up re-encoding losses.
		Bitmap mask=BitmapFactory.decodeFile(StorageUtils.getResourcesPath(context)+fileName,options);
		Log.i(logTag, "mask tranform height and width = "+mask.getHeight()+"  "+ mask.getWidth());

		// The last argument asks for filtered sampling. The new bitmap takes the size of the
		// transformed bounds, so a 90 degree turn swaps width and height.
		Bitmap transformed=Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), transform, true);
		OutputStream out = null;	
		try 
		{
			out = new FileOutputStream(new File(StorageUtils.getStoragePath(context)+maskFileName));
			// Only .png and .jpg, compared case-insensitively, are encoded. PNG is lossless, so
			// its quality of 100 has no effect.
			if(extension.equalsIgnoreCase(".png"))
			{
				transformed.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			if(extension.equalsIgnoreCase(".jpg"))
			{
				transformed.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} 

			try 
			{
				// The blend filter's layer is released only after the file is flushed and closed;
				// on an IOException only the bitmap is recycled.
				out.flush();
				out.close();
				Log.i(logTag, "bitmap transform successful");
				transformed.recycle();
				((Releasable) channelBlend.getFilter()).releaseLayer();
			} catch (IOException e) 
			{
				e.printStackTrace();
				transformed.recycle();
			}
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			transformed.recycle();
		} 
	}

	public void rotate(String rotate)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap mask=BitmapFactory.decodeFile(StorageUtils.getResourcesPath(context)+fileName,options);
		Log.i(logTag, "mask rotation height and width = "+mask.getHeight()+"  "+ mask.getWidth());

		if(rotate.equalsIgnoreCase("clock"))
		{
			// clock turns the mask by 90 degrees and any other string turns it by -90 degrees.
			// Because the turn is appended to the shared transform, two clock calls give 180
			// degrees in total.
			transform.postRotate(90); 
		}
		else
		{
			transform.postRotate(-90); 		
		}

		// The whole accumulated transform is applied to the freshly decoded resource, so the
		// storage copy reflects every rotate and flip made so far.
		Bitmap transformed=Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), transform, true);
		OutputStream out = null;	
		try
		{
			out = new FileOutputStream(new File(StorageUtils.getStoragePath(context)+maskFileName));
			if(extension.equalsIgnoreCase(".png"))
			{
				transformed.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			if(extension.equalsIgnoreCase(".jpg"))
			{
				transformed.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}	
			try 
			{
				out.flush();
				out.close();
				Log.i(logTag, "bitmap rotation successful");
				transformed.recycle();
				((Releasable) channelBlend.getFilter()).releaseLayer();
			} catch (IOException e) 
			{
				e.printStackTrace();
				transformed.recycle();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			transformed.recycle();
		} 
	}

	public void flip(String flip)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap mask=BitmapFactory.decodeFile(StorageUtils.getResourcesPath(context)+fileName,options);
		Log.i(logTag, "mask flip height and width = "+mask.getHeight()+"  "+ mask.getWidth());

		if(flip.equalsIgnoreCase("x"))
		{
			// x mirrors across the vertical axis (scale -1 on x) and any other string mirrors
			// vertically. Two identical flips cancel out in the shared transform.
			transform.postScale(-1,1);
		}
		else
		{
			transform.postScale(1,-1); 
		}
		Bitmap transformed=Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), transform, true);
		OutputStream out = null;	
		try 
		{
			out = new FileOutputStream(new File(StorageUtils.getStoragePath(context)+maskFileName));
			if(extension.equalsIgnoreCase(".png"))
			{
				transformed.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			if(extension.equalsIgnoreCase(".jpg"))
			{
				transformed.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} 

			try 
			{
				out.flush();
				out.close();
				Log.i(logTag, "bitmap flip successful");
				transformed.recycle();
				((Releasable) channelBlend.getFilter()).releaseLayer();
			} catch (IOException e) 
			{
				e.printStackTrace();
				transformed.recycle();
			}
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			transformed.recycle();
		} 
	}

	/**
	 * Frees the two Mats and nulls them, so a second release skips them and still returns true.
	 */
	@Override
	public boolean release() 
	{
		if(maskMat != null)
		{
			maskMat.release();
			maskMat = null;
		}
		if(overlayMat != null) 
		{
			overlayMat.release();
			overlayMat = null;
		}
		return true;
	}

	/**
	 * Does nothing and reports false; initRealTime hands on to it and so builds nothing either.
	 */
	@Override
	public boolean reinit(int sourceWidth, int sourceHeight, FilterItem filter,Context mContext) 
	{
		return false;
	}

	// The names FilterSession and MaskProcessor call these under.
	public boolean initRealTime(int sourceWidth, int sourceHeight, FilterItem filter, Context mContext)
	{
		return reinit(sourceWidth, sourceHeight, filter, mContext);
	}

	public Bitmap apply(Bitmap bitmap) throws FilterException
	{
		return filterBitmap(bitmap);
	}

	public Mat apply(Mat matrix)
	{
		return filterMat(matrix);
	}

	public void setRotation(String rotate)
	{
		rotate(rotate);
	}

	public void setFlip(String flip)
	{
		flip(flip);
	}

	/**
	 * Returns the live shared matrix, so changes made through it affect later rotate and flip
	 * writes.
	 */
	public Matrix getMatrix()
	{
		return getTransform();
	}

	public void setMatrix(Matrix transform)
	{
		applyTransform(transform);
	}

	/**
	 * Reports false and frees nothing; the two Mats are freed only by release.
	 */
	@Override
	public boolean dispose() 
	{
		return false;	
	}
}
