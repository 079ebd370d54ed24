/*
 * Routes one editing request to an effect processor. applyFilter can reload the JSON settings,
 * decodes input.png as a mutable bitmap on "Execute", and handles "Save" itself. It then
 * dispatches on the filter type read from the script: 2000 goes to a lazily created FxProcessor,
 * and 3000 or 4000 to a MaskProcessor. Both processors and the last input and output bitmaps are
 * kept in fields, so state carries over between calls. Errors from the processors are logged, not
 * thrown.
 */
package com.cyvirix.processing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.cyvirix.errors.FilterException;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.json.JsonFileReader;
import com.cyvirix.utils.BitmapUtils;
import com.cyvirix.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.OpenCVLoader;

@SuppressLint("NewApi")
public class MasterProcessor
{
	/**
	 * The static block sets this to 2 whether or not the native library loads.
	 */
	public static int libraryVersion;

	/**
	 * Runs once when the class loads. The native library is loaded only when
	 * OpenCVLoader.initDebug() is true, and a failure to load it is only logged.
	 */
	static
	{
		if (OpenCVLoader.initDebug())
		{
			try
			{
				System.loadLibrary("EditFilters");
				Log.i("", "Successfully Loaded Libraries");
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		libraryVersion = 2;
	}

	String logTag = "Master";
	int filterType;
	int filterParam;
	/**
	 * Stays zero until a script is read, and while it is zero a "progressChange" update returns
	 * null early.
	 */
	int filterGroup = 0;

	FxProcessor fxProcessor;
	MaskProcessor maskProcessor;
	FilterSettings script;
	Bitmap inputBitmap = null;
	Bitmap outputBitmap = null;

	public MasterProcessor()
	{
	}

	public Bitmap applyFilter(int param, String name, String scriptAddress, Context context, String updatedValue, String function) throws FilterException
	{
		// A null scriptAddress keeps the fields from the last script read; before any script, the
		// type is 0, which matches no case below.
		if (scriptAddress != null)
		{
			script = new JsonFileReader<FilterSettings>().readJsonFile(scriptAddress, FilterSettings.class);
			// Type, parameter and group are taken from the saturation, contrast and strength
			// getters in that order.
			filterType = script.getSaturation();
			filterParam = script.getContrast();
			filterGroup = script.getStrength();
			Log.i(logTag, "scriptAddress Not Null");
		}
		if (updatedValue != null && filterGroup == 0 && updatedValue.equalsIgnoreCase("progressChange"))
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;

		if (function.equalsIgnoreCase("Execute"))
		{
			Log.i(logTag, "loaded a new input");
			// Apply does not decode and reuses the last inputBitmap, which is null if Execute
			// never ran.
			inputBitmap = BitmapFactory.decodeFile(StorageUtils.getStoragePath(context) + "input.png", options );

			if (inputBitmap == null) {
				FilterException e = new FilterException();
				e.setCode(1005);
				throw e;
			}
		}
		// Save writes input_hd.png under a timestamped name, adds it to the gallery and returns
		// null without filtering. A missing input throws code 1005, a failed write code 1006.
		if (function.equalsIgnoreCase("Save"))
		{
			File folder = new File(Environment.getExternalStorageDirectory(), "BlurCamera-EasyFocus");
			boolean success = true;
			if (!folder.exists()) {
				success = folder.mkdirs();
			}
			if (success) {
				String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String path = folder.getPath() + File.separator + "BlurCamera-EasyFocus_" + date + ".jpg";
				BitmapFactory.Options hdOptions = new BitmapFactory.Options();
				hdOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap theHdImage = BitmapFactory.decodeFile(StorageUtils.storagePath + "input_hd.png", hdOptions);
				if (theHdImage == null) {
					FilterException e = new FilterException();
					e.setCode(1005);
					throw e;
				}
				if (!BitmapUtils.saveBitmap(theHdImage, path, context, true)) {
					theHdImage.recycle();
					FilterException e = new FilterException();
					e.setCode(1006);
					throw e;
				}
				StorageUtils.addImageToGallery(path, context);
				theHdImage.recycle();

				return  null;

			} else {
				Log.i(logTag, "failed to create directory");
				return null;
			}
		}

		// Any other type, including 0, skips processing and returns the previous output.
		switch (filterType)
		{
		case 2000:
			if (fxProcessor == null)
				fxProcessor = new FxProcessor();
			try
			{
				Log.i(logTag, "calling FX");
				outputBitmap = fxProcessor.process(function, param, name, scriptAddress, inputBitmap, context);
			} catch (FilterException e) {
				// A processor error leaves outputBitmap at its earlier value, and that earlier
				// value is then returned.
				Log.e(logTag, String.valueOf(e.getMessage()));
				break;
			}
			break;

		case 3000:
		case 4000:
			if (maskProcessor == null)
				maskProcessor = new MaskProcessor();
			try
			{
				outputBitmap = maskProcessor.process(function, param, name, scriptAddress, inputBitmap, context);
			} catch (FilterException e) {
				Log.e(logTag, String.valueOf(e.getMessage()));
				break;
			}
			break;
		}

		if (outputBitmap != null)
			outputBitmap.setHasAlpha(true);
		return outputBitmap;
	}
}
