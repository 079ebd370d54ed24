/*
 * Prepares the full-size input image on external storage for processing with limited memory.
 * loadCalibrated reads the size of input_hd.png, caps its pixel count by AppConfig.cropHeight
 * squared, then asks findFittingSize for the largest size at which several ARGB_8888 bitmaps can
 * be allocated. It resizes the image and writes it back to the same file, falling back to a
 * subsampled BitmapFactory decode if OpenCV runs out of memory. Other methods measure the
 * HD-to-preview width ratio and write bitmaps or Mats to fixed files.
 */
package com.cyvirix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

import com.cyvirix.config.AppConfig;
import com.cyvirix.errors.FilterException;

@SuppressLint("NewApi")
public class BitmapUtils {

	/**
	 * Decodes only the headers of input.png and input_hd.png, reusing one Options object, so the
	 * second decode overwrites outWidth; e.g. widths 750 and 3000 give 4.0.
	 */
	public static float getHdScaleRatio(Context context){
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(StorageUtils.getStoragePath(context) + "input.png", options);
		int previewWidth = options.outWidth;
		BitmapFactory.decodeFile(StorageUtils.getStoragePath(context) + "input_hd.png", options);
		return (float) options.outWidth / (float) previewWidth; 
	}

	/**
	 * Returns the power-of-two subsampling factor for BitmapFactory: 1 if the image already fits,
	 * otherwise it starts at 2 and doubles while half the size divided by the factor stays at
	 * least reqHeight and strictly above reqWidth. E.g. 4000x3000 toward 1000x750: the halves are
	 * 2000 and 1500, 1500/2=750 is enough but 2000/2=1000 is not above 1000, so the result is 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int inSampleSize;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {

			inSampleSize = 2;

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		} else {
			inSampleSize = 1;
		}


		return inSampleSize;
	}

	/**
	 * Returns input_hd.png as a BGR Mat scaled to fit the memory for calibrationStep bitmaps, and
	 * rewrites the file when the size changes. Returns null for a step outside 1 to 5, and throws
	 * FilterException 1005 if the file is missing.
	 */
	public static Mat loadCalibrated(int calibrationStep, Context context) throws FilterException {
		Long tStart = System.currentTimeMillis();
		// Step 1 is probed like step 2, so memory for at least two bitmaps is required.
		if (calibrationStep == 1) calibrationStep = 2;

		// Decode image size
		Options o = new Options();
		// Only the bounds are decoded; o is reused for the fallback decode, and its outWidth and
		// outHeight hold the source size throughout.
		o.inJustDecodeBounds = true;

		File inputImageFile = new File(StorageUtils.getStoragePath(context) + "input_hd.png");
		if(!inputImageFile.exists()){
			FilterException ex = new FilterException();
			ex.setCode(1005);
			// Throws FilterException code 1005 when input_hd.png is absent.
			throw ex;
		}

		BitmapFactory.decodeFile(StorageUtils.getStoragePath(context) + "input_hd.png", o);

		org.opencv.core.Size calibrationSize;
		int tmpHeight = o.outHeight;
		int tmpWidth = o.outWidth;
		// Scales both sides by the square root of cap/area, so the pixel count drops to about the
		// cap with the aspect ratio kept; e.g. with a cap of 2000*2000, a 4000x3000 image gets the
		// factor sqrt(4e6/12e6)≈0.577 and becomes 2309x1732.
		if (tmpWidth * tmpHeight > AppConfig.cropHeight * AppConfig.cropHeight){
			double contraction = AppConfig.cropHeight * AppConfig.cropHeight / ( (double) tmpWidth * tmpHeight );
			contraction = Math.sqrt(contraction);
			tmpWidth *= contraction;
			tmpHeight *= contraction;
		}
		// The size found may be smaller still when memory is short; a null result means the step
		// was not 1 to 5.
		calibrationSize = findFittingSize(calibrationStep, tmpWidth, tmpHeight);

		if (calibrationSize == null) 
			return null;

		// An odd height or width is bumped up to even, here and again after the 5% shrink.
		if (calibrationSize.height % 2 == 1) calibrationSize.height ++;
		if (calibrationSize.width % 2 == 1) calibrationSize.width ++;

		// Only when the width is below the source width are both scaled by 0.95, e.g. 1200 becomes 1140.0.
		if ((int) calibrationSize.width < o.outWidth){
			calibrationSize.height = (int) calibrationSize.height * 0.95f;
			calibrationSize.width = (int) calibrationSize.width * 0.95f;
		}

		if (calibrationSize.height % 2 == 1) calibrationSize.height ++;
		if (calibrationSize.width % 2 == 1) calibrationSize.width ++;

		// Equal only when neither the cap, the memory probe, the 5% shrink nor the even bump
		// changed the source size; the file is then read as is and not rewritten.
		if (calibrationSize.width == o.outWidth && calibrationSize.height == o.outHeight){
			Long time = System.currentTimeMillis();
			Mat res = Highgui.imread(StorageUtils.getStoragePath(context) + "input_hd.png", Highgui.CV_LOAD_IMAGE_COLOR);
			Long current = System.currentTimeMillis();
			Log.i("calibration time", "calibration time  " + (current - tStart) + "   imread==  " + (current - time));
			return res;
		}else {
			Mat imgMat = new Mat();
			try {

				// imread gives a 3-channel BGR Mat, or an empty Mat if it cannot read the file; an
				// empty Mat is returned without resizing or saving.
				imgMat = Highgui.imread(StorageUtils.getStoragePath(context) + "input_hd.png", Highgui.CV_LOAD_IMAGE_COLOR);

				if (!imgMat.empty()){
					Imgproc.resize(imgMat, imgMat, calibrationSize);
					Highgui.imwrite(StorageUtils.getStoragePath(context) + "input_hd.png", imgMat);
				}

			}catch (OutOfMemoryError ex){
				if (calibrationStep == 1) {
					calibrationSize = findFittingSize(2, o.outWidth, o.outHeight);
					if (calibrationSize.height % 2 == 1) calibrationSize.height ++;
					if (calibrationSize.width % 2 == 1) calibrationSize.width ++;
				}
				imgMat = new Mat();

				o.inSampleSize = calculateInSampleSize(o, (int) calibrationSize.width, (int) calibrationSize.height);
				o.inJustDecodeBounds = false;
				Bitmap input = null;
				o.inMutable = true;
				Long time = System.currentTimeMillis();
				input = BitmapFactory.decodeFile(StorageUtils.getStoragePath(context) + "input_hd.png", o);
				Log.i("decode file time == ", "" + (System.currentTimeMillis() - time));
				Utils.bitmapToMat(input, imgMat);
				// The Bitmap is recycled as soon as its pixels are copied into imgMat, which frees
				// its memory before the conversion and resize.
				input.recycle();

				// bitmapToMat produces RGBA while imread yields BGR, so converting makes both
				// branches return the same channel layout.
				Imgproc.cvtColor(imgMat, imgMat, Imgproc.COLOR_RGBA2BGR);

				// Subsampling only lands near the target, so a resize still runs when the decoded
				// width exceeds it; a narrower result is kept as is.
				if (imgMat.cols() > calibrationSize.width){
					Imgproc.resize(imgMat, imgMat, calibrationSize);

				}

				Highgui.imwrite(StorageUtils.getStoragePath(context) + "input_hd.png", imgMat);


			}
			Long tEnd = System.currentTimeMillis();
			Log.i("calibration time", "calibration time  " + (tEnd - tStart));
			return imgMat;
		}

	}



	/**
	 * Probes memory by allocating calibrationStep ARGB_8888 bitmaps of the given size and
	 * recycling them at once. On OutOfMemoryError it frees any already created, lowers the height
	 * by 100, recomputes the width from the current aspect ratio and retries. E.g. 3000x2000
	 * failing once gives 2850x1900.
	 */
	private static org.opencv.core.Size findFittingSize(int calibrationStep, int tWidth, int tHeight) {
		if (calibrationStep == 1) {
			Bitmap bitmap = null;
			boolean fit = true;
			while (fit){
				try {
					bitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					bitmap.recycle();
					bitmap = null;
					fit = false;
				} catch (OutOfMemoryError ex){
					if (bitmap != null){
						bitmap.recycle();
						bitmap = null;
					}
					// The ratio is recomputed from the already truncated sizes on each retry, so
					// the width can drift slightly below the original proportion.
					float aspectRatio = (float) tWidth / (float) tHeight;
					tHeight -= 100;
					tWidth = (int) (tHeight * aspectRatio); 
				}
			}
			Log.i("Calibration for 1 Bitmap", "Width = " + tWidth + "height = " + tHeight);
			return new org.opencv.core.Size(tWidth, tHeight);
		} else if (calibrationStep == 2){
			Bitmap bitmap = null;
			Bitmap mask = null;
			boolean fit = true;
			while (fit){
				try {
					bitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					mask = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					bitmap.recycle();
					mask.recycle();
					bitmap = null;
					mask = null;
					fit = false;
				} catch (OutOfMemoryError ex){ 
					if (bitmap != null){
						bitmap.recycle();
						bitmap = null;
					}
					if (mask != null){
						mask.recycle();
						mask = null;
					}
					float aspectRatio = (float) tWidth / (float) tHeight;
					tHeight -= 100;
					tWidth = (int) (tHeight * aspectRatio);
				}
			}
			Log.i("Calibration for 2 Bitmaps", "Width = " + tWidth + "height = " + tHeight);
			return new org.opencv.core.Size(tWidth, tHeight);
		} else if (calibrationStep == 3){
			Bitmap bitmap = null;
			Bitmap mask1 = null;
			Bitmap mask2 = null;
			boolean fit = true;
			while (fit){
				try {
					bitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					mask1 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					mask2 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					bitmap.recycle();
					bitmap = null;
					mask1.recycle();
					mask2.recycle();
					mask1 = null;
					mask2 = null;
					fit = false;
				} catch (OutOfMemoryError ex){ 
					if (bitmap != null){
						bitmap.recycle();
						bitmap = null;
					}
					if (mask1 != null){
						mask1.recycle();
						mask1 = null;
					}
					if (mask2 != null){
						mask2.recycle();
						mask2 = null;
					}
					float aspectRatio = (float) tWidth / (float) tHeight;
					tHeight -= 100;
					tWidth = (int) (tHeight * aspectRatio);
				}
			}
			Log.i("Calibration for 3 Bitmaps", "Width = " + tWidth + "height = " + tHeight);
			return new org.opencv.core.Size(tWidth, tHeight);
		} else if (calibrationStep == 4){
			Bitmap bitmap = null;
			Bitmap mask1 = null;
			Bitmap mask2 = null;
			Bitmap mask3 = null;
			boolean fit = true;
			while (fit){
				try {
					mask1 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					mask2 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					mask3 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					bitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					mask1.recycle();
					mask1 = null;
					mask2.recycle();
					mask2 = null;
					mask3.recycle();
					mask3 = null;
					bitmap.recycle();
					bitmap = null;
					fit = false;
				} catch (OutOfMemoryError ex){ 
					if (mask1 != null){
						mask1.recycle();
						mask1 = null;
					}
					if (mask2 != null){
						mask2.recycle();
						mask2 = null;
					}
					if (mask3 != null){
						mask3.recycle();
						mask3 = null;
					}
					if (bitmap != null){
						bitmap.recycle();
						bitmap = null;
					}
					float aspectRatio = (float) tWidth / (float) tHeight;
					tHeight -= 100;
					tWidth = (int) (tHeight * aspectRatio);
				}
			}
			Log.i("Calibration for 4 Bitmaps", "Width = " + tWidth + "height = " + tHeight);
			return new org.opencv.core.Size(tWidth, tHeight);
		}else if (calibrationStep == 5){
			Bitmap bitmap = null;
			Bitmap mask1 = null;
			Bitmap mask2 = null;
			Bitmap mask3 = null;
			Bitmap mask4 = null;
			boolean fit = true;
			while (fit){
				try {
					mask1 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888);
					mask2 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888); 
					mask3 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888); 
					bitmap = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888); 
					mask4 = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.ARGB_8888); 
					mask1.recycle();
					mask1 = null;
					mask2.recycle();
					mask2 = null;
					mask3.recycle();
					mask3 = null;
					bitmap.recycle();
					bitmap = null;
					mask4.recycle();
					mask4 = null;
					fit = false;
				} catch (OutOfMemoryError ex){ 
					if (mask1 != null){
						mask1.recycle();
						mask1 = null;
					}
					if (mask2 != null){
						mask2.recycle();
						mask2 = null;
					}
					if (mask3 != null){
						mask3.recycle();
						mask3 = null;
					}

					if (bitmap != null){
						bitmap.recycle();
						bitmap = null;
					}
					if (mask4 != null){
						mask4.recycle();
						mask4 = null;
					}
					float aspectRatio = (float) tWidth / (float) tHeight;
					tHeight -= 100;
					tWidth = (int) (tHeight * aspectRatio); 
				}
			}
			Log.i("Calibration for 5 Bitmaps", "Width = " + tWidth + "height = " + tHeight);
			return new org.opencv.core.Size(tWidth, tHeight);

		}
		return null;
	}

	/**
	 * Writes the bitmap as JPEG at quality 90 to the given path whatever its extension. When
	 * saveSettings is set, it also records the path as lastSavedLocation in the lastSavedPref
	 * preferences. Any exception makes it return false, and the stream is closed in finally either
	 * way.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String fileName, Context context, boolean saveSettings) {
		FileOutputStream out = null;
		boolean result = false;
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			if (saveSettings) {
				SharedPreferences.Editor editor = context.getSharedPreferences("lastSavedPref", Context.MODE_PRIVATE).edit();
				editor.putString("lastSavedLocation", fileName);
				editor.apply();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Returns imwrite's success flag for result_hd.png in the storage folder.
	 */
	public static boolean saveResult(Mat toSave, Context context){
		return Highgui.imwrite(StorageUtils.getStoragePath(context) + "result_hd.png", toSave);


	}

	/**
	 * Replaces the input_hd.png that loadCalibrated reads and resizes, so the next calibration
	 * starts from this Mat.
	 */
	public static boolean saveInput(Mat toSave, Context context){
		return Highgui.imwrite(StorageUtils.getStoragePath(context) + "input_hd.png", toSave);
	}

}
