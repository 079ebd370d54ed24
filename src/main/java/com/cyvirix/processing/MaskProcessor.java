/*
 * Drives a mask effect session kept in maskAdapter. "Execute" without a name builds a
 * FilterSession from a ChannelBlendLayerEffect JSON script sized to the input. With a name, it
 * changes one parameter and also passes the input size; either way it returns the session's
 * filtered bitmap. "Apply" runs the session's source filter over a stored calibrated image with
 * the session's current transform matrix and stores the result, throwing 1006 if storing fails.
 */
package com.cyvirix.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.SourceFilter;
import com.cyvirix.effects.ChannelBlendLayerEffect;
import com.cyvirix.e.filter.FilterSession;
import com.cyvirix.json.JsonFileReader;
import com.cyvirix.utils.BitmapUtils;
import com.ralveno.filters.MatrixFilter;

import org.opencv.core.Mat;

public class MaskProcessor
{
	private final String logTag = "Mask";
	String  name = null;
	FilterSession maskAdapter;
	
	
	public MaskProcessor()
	{
		
	}
	
	public Bitmap process(String function, int param, String name, String scriptData, Bitmap input, Context context) throws FilterException
	{
		if (function.equalsIgnoreCase("Execute"))
		{
			Log.i(logTag, "execute inside Mask seekbar name = " + name);
			if(name == null)
			{
				ChannelBlendLayerEffect maskFXQueue = 
						new JsonFileReader<ChannelBlendLayerEffect>().readJsonFile(scriptData, ChannelBlendLayerEffect.class);
				maskAdapter = new FilterSession(maskFXQueue, input.getWidth(),
						input.getHeight(), context, false);
			}
			else
			{
				if(maskAdapter == null)
				{
					FilterException ex = new FilterException();
					ex.setMessage("maskAdapter is null.To use seekbar, initialize maskAdapter first");
					ex.setCode(1000);
					throw ex;
				}
				else
				{	
					maskAdapter.setParameter( input.getWidth(), input.getHeight(), param, name);
				}
			}
			return maskAdapter.apply(input);
		}
		else if(function.equalsIgnoreCase("Apply"))
		{
			Log.i(logTag, "Apply inside Mask ");
			if (maskAdapter == null)
			{
				FilterException ex = new FilterException();
				ex.setMessage("maskAdapter is null.To apply, initialize maskAdapter first");
				ex.setCode(1000);
				throw ex;

			} else {

				SourceFilter filterGroup = maskAdapter.getGroup();
				Mat input_mat = BitmapUtils.loadCalibrated(filterGroup.applyLevel, context);
				// The matrix comes from the live session's filter, so the full-size pass uses the
				// transform last set through Execute.
				Matrix matrix = maskAdapter.getFilter().getMatrix();

				MatrixFilter filter = new MatrixFilter(input_mat.width(), input_mat.height(), filterGroup, context);
				filter.setMatrix(matrix);
				Mat output = filter.apply(input_mat);

				boolean isSuccess = BitmapUtils.saveResult(output, context);
				if (!isSuccess) {
					FilterException ex = new FilterException();
					ex.setCode(1006);
					throw ex;
				}
			}
		}
		else
			return input;
		// Only Execute returns a filtered bitmap; every other path, including a successful Apply,
		// returns the input it was given.
		return input;
	}
}
