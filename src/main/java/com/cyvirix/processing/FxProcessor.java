/*
 * Runs a JSON-configured effect pipeline chosen by a function string. "Execute" with a null name
 * builds a FilterPipeline sized to the input, and with a name it changes one parameter on the
 * existing pipeline; both return the filtered bitmap. "Apply" runs the pipeline's filter group
 * over a stored calibrated image. "Save" copies the stored HD input into a public folder and adds
 * it to the gallery. fxAdapter keeps its state across calls, so an unnamed Execute must come
 * before a named Execute or an Apply.
 */
package com.cyvirix.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterGroup;
import com.cyvirix.e.config.FilterBuilder;
import com.cyvirix.e.filter.FilterPipeline;
import com.cyvirix.json.JsonFileReader;
import com.cyvirix.utils.BitmapUtils;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.PhotoFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class FxProcessor
{
	private String logTag = "Fx";
	FilterPipeline fxAdapter;

	public FxProcessor()
	{
	}

	public Bitmap process(String function, int param, String name, String scriptData, Bitmap input, Context context) throws FilterException
	{
		if (function.equalsIgnoreCase("Execute"))
		{
			if (name == null)
			{
				Log.i(logTag, "Inside Fx , Execute called, seekbar name == null");
				FilterBuilder filterBuilder = new JsonFileReader<FilterBuilder>().readJsonFile(scriptData, FilterBuilder.class);
				fxAdapter = new FilterPipeline(filterBuilder, input.getWidth(), input.getHeight(), context, false);
			} else {
				Log.i(logTag, "Inside Fx , Execute called, seekbar name == null");
				if (fxAdapter == null) {
					FilterException ex = new FilterException();
					ex.setMessage("fxAdapter is null.To use seekbar, initialize sketchAdapter first");
					ex.setCode(1000);
					throw ex;
				} else {
					fxAdapter.setParameter(param, name);
				}
			}

			return fxAdapter.apply(input);

		} else if (function.equalsIgnoreCase("Apply"))
		{
			if (fxAdapter == null)
			{
				FilterException ex = new FilterException();
				ex.setMessage("fxAdapter is null.To use seekbar, initialize sketchAdapter first");
				ex.setCode(1000);
				throw ex;

			} else {
				FilterGroup filterGroup = fxAdapter.getGroup();
				// Apply ignores input and reloads the image from storage at the group's
				// applyLevel.
				Mat input_mat = BitmapUtils.loadCalibrated(filterGroup.applyLevel, context);

				PhotoFilter filter = new PhotoFilter(input_mat.width(), input_mat.height(), filterGroup, context);
				Mat output = filter.apply(input_mat);

				// Converts the Mat in place from BGR to RGB, because matToBitmap reads a
				// three-channel Mat as RGB.
				Imgproc.cvtColor(output, output, Imgproc.COLOR_BGR2RGB);

				Bitmap bmp = Bitmap.createBitmap(output.width(), output.height(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(output, bmp);

				output.release();
				return bmp;
			}
		}
		else if (function.equalsIgnoreCase("Save"))
		{
			File folder = new File(Environment.getExternalStorageDirectory(), "BlurCamera-EasyFocus");
			boolean success = true;
			if (!folder.exists()) {
				success = folder.mkdirs();
			}
			if (success) {
				// File names have one-second resolution, so a second save within the same second
				// writes to the same path.
				String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String path = folder.getPath() + File.separator + "IMG_" + date + ".jpg";

				try {
					File inFile = new File(StorageUtils.storagePath + "input_hd.png");
					File outFile = new File(path);
					StorageUtils.copyStream(new FileInputStream(inFile), new FileOutputStream(outFile));
					StorageUtils.addImageToGallery(path, context);
				} catch (FileNotFoundException e) {
					FilterException ex = new FilterException();
					ex.setMessage(e.getMessage());
					ex.setCode(1005);
					throw ex;
				} catch (IOException e) {
					FilterException ex = new FilterException();
					ex.setMessage(e.getMessage());
					ex.setCode(1003);
					throw ex;
				}

			} else {
				// If the folder cannot be created, nothing is copied and null is returned without
				// an exception.
				Log.i(logTag, "failed to create directory");
			}
			return null;
		}
		return null;
	}
}
