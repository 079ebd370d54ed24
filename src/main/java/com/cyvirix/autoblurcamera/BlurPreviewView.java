/*
 * Shows a blurred copy of a stored source image over a BackgroundView, and draws a movable,
 * rotatable, scalable shape with fill, glow and stroke on top, plus an optional colour overlay.
 * initialize decodes input.png from StorageUtils.storagePath, lays out both views, creates the
 * paints and then calls setSourceBitmap. applyEffect rebuilds blurredBitmap, and onDraw composes
 * blurredBitmap, the overlay, the shape fill, the glow and the stroke into overlayBitmap, then
 * draws it through imageMatrix. processToFile and saveToGallery repeat the same layering on a
 * full-resolution bitmap, with the shape transform and widths multiplied by a width ratio.
 * initialize must run before the style setters, since it creates the paints they use.
 */
package com.cyvirix.autoblurcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvirix.editor.activity.BlurCamMainActivity;
import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.DoubleRange;
import com.cyvirix.filters.model.FloatRange;
import com.cyvirix.filters.model.IntRange;
import com.cyvirix.filters.model.ToneFilter;
import com.cyvirix.utils.BitmapUtils;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.edit.ImageFilterBlurTypes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

@SuppressLint("NewApi")
public class BlurPreviewView extends ImageView {
	/**
	 * updateShapeTransform reads this flag when it next runs, from onDraw, and uses it to choose
	 * shapeFactory.inverseFillType or fillType for the outline; postInvalidate lets this be called
	 * off the UI thread.
	 */
	public void toggleInvertedFill() {
		invertedFill = !invertedFill;
		postInvalidate();
	}

	// ==== transformation controls ====

	public int offsetX = 0;
	/**
	 * offsetX above and offsetY hold the screen position that initialize gives the image's
	 * top-left corner; imageMatrix is translated by exactly these values.
	 */
	public int offsetY = 0;
	/**
	 * When true, touch drags and two-finger rotation still update their tracking values but leave
	 * the shape in place; pinch scaling in ScaleListener does not check it.
	 */
	boolean transformLocked = false;
	/**
	 * The shape in preview-image pixels after rotate, scale and translate; it is stroked by both
	 * the glow paint and the border paint.
	 */
	public Path drawnPath;
	/**
	 * Image-sized buffer that onDraw composes each frame into. It is created once, from the first
	 * blurredBitmap's size, and is reused for every later source.
	 */
	Bitmap overlayBitmap;
	Paint overlayPaint;
	String rotationPlusCommand = "rotationPlus";
	String rotationMinusCommand = "rotationMinus";
	/**
	 * A positive pathType builds a shape sized to half the average image side and centred. For a
	 * 1000x600 image: average 800, shapeScale = 800/500*0.5 = 0.8, scaled box 400, shapeTranslateX
	 * = (1000-400)/2 = 300 and shapeTranslateY = (600-400)/2 = 100. Zero or a negative type leaves
	 * every path null, so nothing is drawn.
	 */
	public void loadShape(int pathType) {
		drawnPath = null;
		shapePath = null;
		shapeOutline = null;

		if (pathType > 0) {

			Log.i("path type", "path type===  " + pathType);
			if (shapeFactory == null)
				shapeFactory = new ShapeFactory();

			shapePath = shapeFactory.createShape(pathType);
			rotationAngle = 0f;
			// (250,250) is the centre of the 500-unit square that the scale and offset formulas
			// below assume for the shape.
			pivotX = 250;
			pivotY = 250;
			shapeScale =(float)((double)(imageWidth + imageHeight) / 2 / 500 * 0.5);
			shapeTranslateX =(float)( ((double)imageWidth - ((double) shapeScale * 500)) / 2);
			shapeTranslateY =(float)( ((double)imageHeight - ((double) shapeScale * 500)) / 2);
			// Empty paths that updateShapeTransform fills on the next draw or export.
			drawnPath = new Path();
			shapeOutline = new Path();
		}
	}

	/**
	 * Only an exact match with rotationPlusCommand adds 5 degrees; any other string subtracts 5.
	 * Requires a loaded shape, because updateShapeTransform transforms shapePath.
	 */
	public void rotateByCommand(String command) {
		rotationAngle = command.equals(rotationPlusCommand) ? rotationAngle + 5
				: rotationAngle - 5;
		updateShapeTransform();
		this.invalidate();
	}

	/**
	 * Angle in degrees of the line from pointer 1 to pointer 0, in the range of atan2 (-180 to
	 * 180); the event must hold two pointers.
	 */
	float getTouchAngle(MotionEvent event) {
		float dy = event.getY(0) - event.getY(1);
		float dx = event.getX(0) - event.getX(1);
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}

	/**
	 * Piecewise-linear mapping: 0..50 maps to minScale..1 and 50..100 maps to 1..maxScale. With
	 * the defaults, 75 gives 1 + 0.5*4 = 3.0 and 25 gives 0.1 + 0.5*0.9 = 0.55. Requires a loaded
	 * shape.
	 */
	public void setSeekbarShapeSize(int value) {
		if (value > 50) {
			shapeScale = (1 + ((float) (value - 50) / 50)
					* (maxScale - 1));
			updateShapeTransform();
			Log.i("UpperView", "in setSeekbarShapeSize");
		} else {
			shapeScale = (minScale + ((float) value / 50)
					* (1 - minScale));
			updateShapeTransform();
			Log.i("UpperView", "in setSeekbarShapeSize  2");
		}
		invalidate();
	}

	/**
	 * Inverse of setSeekbarShapeSize, truncated to int: a scale of 3.0 gives 50 + (2/4)*50 = 75. A
	 * scale of exactly 1 takes the else branch and gives 50.
	 */
	public int getSeekbarShapeSize() {
		int value = 0;
		if (shapeScale > 1)
			value = (int) (50 + ((shapeScale - 1) / (maxScale - 1))
					* 50);
		else
			value = (int) (((shapeScale - minScale) / (1 - minScale)) * 50);
		return value;
	}

	/**
	 * Shape transform state, in degrees and in preview-image pixels, shared by
	 * updateShapeTransform and both export paths.
	 */
	public float rotationAngle = 0;
	public float pivotX = 250;
	public float pivotY = 250;
	/**
	 * Stays 0 until loadShape sets a scale from the image size.
	 */
	public float shapeScale = 0;
	public float strokeWidth;
	public float shapeTranslateX = 0;
	public float shapeTranslateY = 0;
	public boolean invertedFill = false;
	/**
	 * overlayAlpha runs 0..255; the overlay is painted only when it is above 0.
	 */
	int overlayColor;
	int overlayAlpha;
	/**
	 * When currentEffect equals one of these four ids, the view keeps the given bitmap as
	 * background and blurs a separate decode of input.png, and the exports start from input_hd.png
	 * instead of copying the original.
	 */
	String hdEffectId1 = "19";
	String hdEffectId2 = "23";
	String hdEffectId3 = "28";
	String hdEffectId4 = "31";

	/**
	 * Paint.setColor also replaces the alpha, so overlayAlpha is applied again afterwards to keep
	 * the chosen opacity.
	 */
	public void setColorOverlay(int color) {

		overlayColor = color;
		overlayPaint.setColor(overlayColor);
		overlayPaint.setAlpha(overlayAlpha);

		invalidate();
	}

	int shapeType;
	int pathColor;
	float glowRadius;
	int glowColor;
	Paint glowPaint;
	/**
	 * Largest power of two that keeps both halved sides above the request. For 4000x3000 with a
	 * 1000x750 request: halves are 2000 and 1500; 2000/1 > 1000 and 1500/1 > 750 give 2; 2000/2 =
	 * 1000 is not > 1000, so it returns 2. That decodes at 2000x1500. Returns 1 when the image
	 * already fits.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	/**
	 * Radius scales with the image: for 1000x600, value 50 gives 10 * (800/800) * 2 = 20, with a
	 * mask blur of 20*1.5+1 = 31. Radii under 0.5 become 0. The +1 keeps the BlurMaskFilter radius
	 * above zero, which that class requires, even when the glow is off.
	 */
	public void setGlowAmount(int value) {

		glowRadius = (value / 5f) * ((imageWidth + imageHeight) / 2f / 800f) * 2;

		if (glowRadius < 0.5F)
			glowRadius = 0;
		if (value == 0)
			glowRadius = 0;

		glowPaint.setStrokeWidth(glowRadius);
		glowPaint.setMaskFilter(new BlurMaskFilter(glowRadius * 1.5f + 1f,
				BlurMaskFilter.Blur.OUTER));
		this.invalidate();
	}

	/**
	 * Sets the glow colour on its own; setPathColor may later override it while the glow radius is
	 * 0.
	 */
	public void setGlowColor(int color) {
		glowColor = color;
		glowPaint.setColor(color);
		this.invalidate();
	}

	/**
	 * setColor overwrites the alpha, so strokeAlpha is applied again. While there is no glow, the
	 * glow colour follows the path colour, so turning the glow on later uses the stroke's colour.
	 */
	public void setPathColor(int color) {
		pathColor = color;
		strokePaint.setColor(pathColor);
		strokePaint.setAlpha(strokeAlpha);
		if (glowRadius == 0) {
			glowColor = pathColor;
			glowPaint.setColor(pathColor);
		}
		this.invalidate();
	}

	/**
	 * Width scales with the image: for 1000x600, value 20 gives 4 * 1 = 4, plus 0.1 = 4.1. The
	 * +0.1 means a value of 0 gives a thin line rather than Paint's hairline width of 0.
	 */
	public void setStrokeWidth(float value) {
		strokeWidth = (value / 5f) * ((imageWidth + imageHeight) / 2f / 800f);
		strokeWidth += 0.1f;
		strokePaint.setStrokeWidth(strokeWidth);
		this.invalidate();
	}

	/**
	 * Percent to 0..255: 100 gives 255 and 50 gives (int)127.5 = 127.
	 */
	public void setStrokeAlpha(int value) {
		strokeAlpha = (int) (value * 2.55);
		strokePaint.setAlpha(strokeAlpha);
		this.invalidate();
	}

	/**
	 * Loads the shape and resets the style to its defaults: a white stroke four times the size
	 * factor wide (4 for 1000x600), width 1 for types 801 to 899, glow off and overlay transparent
	 * black. The paints come from initialize, so this must follow it.
	 */
	public void setType(int type) {
		shapeType = type;
		loadShape(type);
		strokeWidth = ((imageWidth + imageHeight) / 2f / 800f) * 4;

		if (type < 900 && type > 800)

			strokeWidth = 1;

		strokeAlpha = 255;
		pathColor = Color.argb(255, 255, 255, 255);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(pathColor);
		strokePaint.setAlpha(strokeAlpha);

		glowColor = pathColor;
		glowRadius = 0;
		glowPaint.setColor(glowColor);
		glowPaint.setStrokeWidth(glowRadius);
		glowPaint.setMaskFilter(new BlurMaskFilter(glowRadius * 1.5f + 1f,
				BlurMaskFilter.Blur.OUTER));

		overlayColor = Color.argb(255, 0, 0, 0);
		overlayAlpha = 0;
		overlayPaint.setColor(overlayColor);
		overlayPaint.setAlpha(overlayAlpha);

		this.postInvalidate();
	}

	/**
	 * Works in two stages. It first composites the preview-size layers over the background and
	 * overwrites input.png. It then renders at full resolution onto sourceImage, or onto
	 * BitmapUtils.loadCalibrated(3, ...) when sourceImage is null, and writes input_hd.png.
	 * Returns that path, or null if loading throws FilterException. A non-null sourceImage must be
	 * mutable for the Canvas, and it is recycled here.
	 */
	public String processToFile(Bitmap sourceImage) {

		// Brings drawnPath and shapeOutline up to date with the current transform fields, since
		// onDraw may not have run since they changed.
		if (shapePath != null)
			updateShapeTransform();

		// sized from the background, which is always there: blurredBitmap is null after a failed blur
		Bitmap shapesBitmap = Bitmap.createBitmap(backgroundView.backgroundBitmap.getWidth(),
				backgroundView.backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		shapesBitmap.setHasAlpha(true);

		Canvas shapesCanvas = new Canvas(shapesBitmap);

		// Layers are drawn in the same order as onDraw: blurred image, overlay, shape fill, glow,
		// stroke.
		if (blurredBitmap != null)
			shapesCanvas.drawBitmap(blurredBitmap, 0, 0, null);

		if (overlayAlpha > 0)
			shapesCanvas.drawPaint(overlayPaint);

		if (shapeOutline != null && shapeFactory != null)
			shapesCanvas.drawPath(shapeOutline, shapeFactory.paint);

		if (glowRadius > 0 && drawnPath != null)
			shapesCanvas.drawPath(drawnPath, glowPaint);

		if (drawnPath != null && strokePaint != null)
			shapesCanvas.drawPath(drawnPath, strokePaint);

		// The layer stack is drawn over a mutable copy of the background, so transparent parts of
		// the stack show the background.
		final Bitmap output = backgroundView.backgroundBitmap.copy(
				Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(shapesBitmap, 0, 0, null);

		shapesBitmap.recycle();

		Mat sourceImgMat0 = new Mat();

		Utils.bitmapToMat(output, sourceImgMat0);

		output.recycle();
		// bitmapToMat yields RGBA, while OpenCV's imwrite writes channels as BGR, so the channels
		// are reordered before saving.
		Imgproc.cvtColor(sourceImgMat0, sourceImgMat0, Imgproc.COLOR_RGBA2BGR);
		// Overwrites the same input.png that initialize and setSourceBitmap decode.
		Highgui.imwrite(StorageUtils.storagePath + "input.png", sourceImgMat0);
		sourceImgMat0.release();
		Bitmap originalBitmap = null;

		if (sourceImage == null) {
			try {
				Mat sourceImgMat = BitmapUtils.loadCalibrated(3,
						this.getContext());
				// loadCalibrated's Mat is treated as BGR and turned to RGB so matToBitmap gets the
				// channel order a Bitmap expects.
				Imgproc.cvtColor(sourceImgMat, sourceImgMat, Imgproc.COLOR_BGR2RGB);
				originalBitmap = Bitmap.createBitmap(sourceImgMat.cols(),
						sourceImgMat.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(sourceImgMat, originalBitmap);
				sourceImgMat.release();
				originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

			} catch (FilterException e) {
				e.printStackTrace();
				return null;
			}
			
		}

		else {

			originalBitmap = sourceImage;
		}
		Bitmap highQualityBitmap;

		// For the four HD ids, input_hd.png is first measured without decoding, then decoded with
		// a power-of-two sample size against the original's size. On OutOfMemoryError it is
		// retried at double, then quadruple, that size (2, 4, 8 for a first value of 2). It is
		// then scaled exactly to the original's size so pixel coordinates line up.
		if (currentEffect.equals(hdEffectId1)
				|| currentEffect.equals(hdEffectId2)
				|| currentEffect.equals(hdEffectId3)
				|| currentEffect.equals(hdEffectId4)) {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			String filePath = StorageUtils.storagePath + "input_hd.png";
			BitmapFactory.decodeFile(filePath, options);
			int sampleSizeValue = calculateSampleSize(options,
					originalBitmap.getWidth(), originalBitmap.getHeight());
			options.inJustDecodeBounds = false;

			options.inSampleSize = sampleSizeValue;

			options.inScaled = false;

			options.inMutable = true;

			Bitmap fullBitmap;

			try {

				fullBitmap = BitmapFactory.decodeFile(filePath, options);

			} catch (OutOfMemoryError e) {

				sampleSizeValue = sampleSizeValue * 2;

				try {

					options.inSampleSize = sampleSizeValue;
					fullBitmap = BitmapFactory.decodeFile(filePath, options);
					e.printStackTrace();
				} catch (OutOfMemoryError e1) {

					options.inSampleSize = sampleSizeValue * 2;

					fullBitmap = BitmapFactory.decodeFile(filePath, options);
					e1.printStackTrace();

				}

			}

			highQualityBitmap = Bitmap.createScaledBitmap(fullBitmap,
					originalBitmap.getWidth(), originalBitmap.getHeight(), true);
		}
		else {

			highQualityBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,
					true);
		}

		// Full-resolution width over preview width, for example 4000 / 1000 = 4. Only the width is
		// used, so heights scale by the same factor.
		float ratio = originalBitmap.getWidth() * 1.0f / imageWidth;

		Path hrDrawnpath = null;
		Path hrShapeOutline = null;

		if (shapePath != null) {

			hrDrawnpath = new Path();
			hrShapeOutline = new Path();
			transformMatrix.reset();
			// Same rotate, scale, translate order as updateShapeTransform, with scale and offsets
			// multiplied by ratio. The pivot stays in shape units because rotation happens before
			// scaling.
			transformMatrix.postRotate(rotationAngle, pivotX, pivotY);
			transformMatrix.postScale(shapeScale * ratio, shapeScale * ratio);
			transformMatrix.postTranslate(shapeTranslateX * ratio,
					shapeTranslateY * ratio);
			shapePath.transform(transformMatrix, hrDrawnpath);
			shapeFactory.shapePath.transform(transformMatrix, hrShapeOutline);
			hrShapeOutline
					.setFillType(invertedFill ? shapeFactory.inverseFillType
							: shapeFactory.fillType);

		}

		originalBitmap.setHasAlpha(true);
		highQualityBitmap.setHasAlpha(true);
		// With isProcessMode true, applyEffect works on highQualityBitmap and never replaces
		// blurredBitmap; the Gaussian and Median branches write their result back into it.
		applyEffect(effectName, blurAmount, blurLevel, highQualityBitmap, true);
		Canvas srcCanvas = new Canvas(originalBitmap);
		canvas = new Canvas(highQualityBitmap);

		if (overlayAlpha > 0)// overlay
			canvas.drawPaint(overlayPaint);

		if (hrShapeOutline != null && shapeFactory != null)// fill
			canvas.drawPath(hrShapeOutline, shapeFactory.paint);

		if (glowRadius > 0 && hrDrawnpath != null && glowPaint != null)// glow
		{
			// A copy of the glow paint with its width and blur scaled, so the preview paint is
			// unchanged: glowRadius 20 at ratio 4 gives width 80 and blur 20*1.5*4+1 = 121.
			Paint glow = new Paint(glowPaint);
			glow.setStrokeWidth(glowRadius * ratio);
			glow.setMaskFilter(new BlurMaskFilter((glowRadius * 1.5f * ratio) + 1,
					BlurMaskFilter.Blur.OUTER));
			canvas.drawPath(hrDrawnpath, glow);

		}

		if (hrDrawnpath != null && strokePaint != null)// border
		{
			// The border is drawn from a copy of the paint with the width scaled by ratio, so the
			// preview's strokePaint keeps its own width.
			Paint border = new Paint(strokePaint);
			border.setStrokeWidth(strokeWidth * ratio);
			canvas.drawPath(hrDrawnpath, border);
		}

		// The finished full-resolution layer covers originalBitmap. That bitmap then becomes the
		// written image and is recycled.
		srcCanvas.drawBitmap(highQualityBitmap, 0, 0, null);
		if (highQualityBitmap != null) {

			highQualityBitmap.recycle();
		}
		Mat sourceImgMat = new Mat();
		Utils.bitmapToMat(originalBitmap, sourceImgMat);
		originalBitmap.recycle();
		// Same file the HD branch decodes, so a later export under an HD effect starts from this
		// output.
		String fullFilePath = StorageUtils.storagePath + "input_hd.png";
		Imgproc.cvtColor(sourceImgMat, sourceImgMat, Imgproc.COLOR_RGBA2BGR);
		Highgui.imwrite(fullFilePath, sourceImgMat);
		sourceImgMat.release();
		return fullFilePath;

	}

	/**
	 * Effect id passed to setSourceBitmap, starting as "no effect". It decides the HD handling in
	 * setSourceBitmap, applyEffect, processToFile and saveToGallery.
	 */
	String currentEffect = "no effect";
	/**
	 * Preview-size decode of input.png, used as the blur source under HD effects. The export
	 * methods declare their own local of the same name.
	 */
	Bitmap originalBitmap = null;

	/**
	 * Sets the currently selected source bitmap and re-applies the current
	 * effect to it
	 */
	public void setSourceBitmap(Bitmap sourceBitmap, String effectID,
			String path) {
		currentEffect = effectID;
		Log.i("set bitmap", "set bitmap");
		// set bitmap and update
		if (effectID.equals(hdEffectId1) || effectID.equals(hdEffectId2)
				|| effectID.equals(hdEffectId3) || effectID.equals(hdEffectId4)) {

			// HD branch: sourceBitmap itself becomes the background and is owned by the view from
			// here on. Blurring starts from originalBitmap, and blurredBitmap begins as a copy of
			// it.
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;

			}
			// The previous background is recycled before being replaced, so the caller must not
			// pass the bitmap that is currently the background.
			if (backgroundView.backgroundBitmap != null) {
				backgroundView.backgroundBitmap.recycle();
				backgroundView.backgroundBitmap = null;
			}
			sourceBitmap.setHasAlpha(true);
			backgroundView.backgroundBitmap = sourceBitmap;
			backgroundView.postInvalidate();

			// Decoded only once; later HD calls reuse it even if path differs.
			if (originalBitmap == null) {

				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inMutable = true;
				bmpFactoryOptions.inScaled = false;

				originalBitmap = BitmapFactory.decodeFile(path + "input.png",
						bmpFactoryOptions);
				originalBitmap.setHasAlpha(true);

			}
			blurredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
			blurredBitmap.setHasAlpha(true);
			// Created only on the first call, so its size is fixed by the first source.
			if (overlayBitmap == null) {
				overlayBitmap = Bitmap.createBitmap(blurredBitmap.getWidth(),
						blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);

				overlayBitmap.setHasAlpha(true);
				overlayCanvas = new Canvas(overlayBitmap);
			}

			this.applyEffect(effectName, blurAmount, blurLevel,
					originalBitmap, false);
			this.postInvalidate();

		} else {

			// Non-HD branch: dropping originalBitmap makes the next HD selection decode input.png
			// again.
			if (originalBitmap != null) {
				originalBitmap.recycle();
				originalBitmap = null;


			}

			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;

			}

			// sourceBitmap becomes blurredBitmap without a copy; a null source falls back to
			// decoding input.png under path.
			if (sourceBitmap != null) {
				blurredBitmap = sourceBitmap;
				this.postInvalidate();
			} else {

				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inMutable = true;
				bmpFactoryOptions.inScaled = false;

				blurredBitmap = BitmapFactory.decodeFile(path + "input.png",
						bmpFactoryOptions);

			}

			blurredBitmap.setHasAlpha(true);
			if (backgroundView.backgroundBitmap != null) {
				backgroundView.backgroundBitmap.recycle();
				backgroundView.backgroundBitmap = null;
			}

			// The background gets its own copy because applyEffect recycles and replaces
			// blurredBitmap. The blur then reads from the background.
			backgroundView.backgroundBitmap = blurredBitmap.copy(
					Bitmap.Config.ARGB_8888, true);
			backgroundView.postInvalidate();// call once here
			if (overlayBitmap == null) {
				overlayBitmap = Bitmap.createBitmap(blurredBitmap.getWidth(),
						blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);

				overlayBitmap.setHasAlpha(true);
				overlayCanvas = new Canvas(overlayBitmap);
			}

			this.applyEffect(effectName, blurAmount, blurLevel,
					backgroundView.backgroundBitmap, false);
			this.postInvalidate();// call once to render the processed image
									// after background

		}
	}



	// ==== blur controls ====

	public String effectName = null;
	/**
	 * Last values passed to applyEffect, reused by setSourceBitmap and by both export paths.
	 */
	int blurAmount = 0;
	int blurLevel = 0;
	/**
	 * Created in initialize and released in release.
	 */
	ImageFilterBlurTypes blurFilter;

	/**
	 * Multiplies shapeScale by each event's factor and clamps it to [minScale, maxScale]; at scale
	 * 4, a factor of 1.5 gives 6, clamped to 5. It then moves the activity's seek bar to the
	 * matching value.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			if (detector != null)
				scaleFactor = detector.getScaleFactor();

			shapeScale*=scaleFactor;

			shapeScale = Math.max(minScale, Math.min(shapeScale, maxScale));
			Log.i("upperView ", "scale == " + shapeScale);
			invalidate();
			activity.setSeekProgress(getSeekbarShapeSize());
			return true;
		}
	}

	/**
	 * Applies the given effect to the current bitmap
	 */
	public void applyEffect(String effectName, int blurAmount, int blurLevel,
			Bitmap sourceBitmap, boolean isProcessMode) {

		// The parameters are stored before the null check, so a null effect still records amounts
		// for later calls, then returns without touching any bitmap.
		this.effectName = effectName;
		this.blurAmount = blurAmount;
		this.blurLevel = blurLevel;

		if (effectName == null)
			return;

		// With no source and an HD effect, the decode of input.png, blurredBitmap and
		// overlayBitmap are created on demand, and the blur reads from originalBitmap. Without an
		// HD effect, a null source means the background bitmap.
		if ((sourceBitmap == null) && (currentEffect.equals(hdEffectId1)
				|| currentEffect.equals(hdEffectId2)
				|| currentEffect.equals(hdEffectId3) || currentEffect.equals(hdEffectId4) )){
				
			if (originalBitmap == null) {

				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inMutable = true;
				bmpFactoryOptions.inScaled = false;

				originalBitmap = BitmapFactory.decodeFile(
						StorageUtils.storagePath + "input.png",
						bmpFactoryOptions);
				originalBitmap.setHasAlpha(true);

			}

			if (blurredBitmap == null) {
				blurredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,
						true);
				blurredBitmap.setHasAlpha(true);

			}
			if (overlayBitmap == null) {
				overlayBitmap = Bitmap.createBitmap(blurredBitmap.getWidth(),
						blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);

				overlayBitmap.setHasAlpha(true);
				overlayCanvas = new Canvas(overlayBitmap);
			}

			sourceBitmap = originalBitmap;
		}
		else if (sourceBitmap == null) {
			sourceBitmap = backgroundView.backgroundBitmap;
		}

		Log.i("val1 val2", blurAmount + "       " + blurLevel + "   "
				+ sourceBitmap.getWidth() + "   " + sourceBitmap.getHeight());

		int imgw = sourceBitmap.getWidth();
		int imgh = sourceBitmap.getHeight();

		// The branch is chosen by substring, checked in the order Radial, Zoom, Linear, Gaussian,
		// Median; a name containing none of them does nothing.
		if (effectName.contains("Radial")) {

			int blurStrength = 0;

			// blurLevel is stepped: up to 20 gives 0, 21–40 gives 2, 41–60 gives 4, 61–80 gives 8,
			// and above that 16. For example, 55 gives 4.
			if (blurLevel <= 20)
				blurStrength = 0;
			else if (blurLevel <= 40)
				blurStrength = 2;
			else if (blurLevel <= 60)
				blurStrength = 4;
			else if (blurLevel <= 80)
				blurStrength = 8;

			else
				blurStrength = 16;

			// Rises linearly to 45 at blurAmount 100; 60 gives 27.
			double angle = 45 * (((double) blurAmount) / 100);

			ToneFilter filter = new ToneFilter(blurStrength + "", "radialBlur", null,
					new IntRange("", 0, blurStrength, 16), new IntRange("", -1, 1, -1),
					new DoubleRange("", 0, angle, 45));
			// The filter is set up for the source's size before every application.
			blurFilter.setup(imgw, imgh, filter, getContext());

			// Preview mode replaces blurredBitmap with the result for a copy, so the source stays
			// untouched. Any exception is swallowed and leaves blurredBitmap null; onDraw then
			// keeps the previous frame.
			if (!isProcessMode) {
				try {

					if (blurredBitmap != null) {
						blurredBitmap.recycle();
						blurredBitmap = null;
					}
					blurredBitmap = blurFilter.applyBitmap(sourceBitmap.copy(
							Bitmap.Config.ARGB_8888, true));
					this.postInvalidate();
				}

				catch (Exception e) {
				}
			}

			else

			{
				// Process mode runs the filter on the given bitmap directly; a FilterException is
				// printed and the export goes on.
				try {

					blurFilter.applyBitmap(sourceBitmap);

				}

				catch (FilterException e) {
					e.printStackTrace();
				}
			}
		}

		else if (effectName.contains("Zoom")) {
			// Same level stepping as the Radial branch.
			int blurStrength = 0;
			if (blurLevel <= 20)
				blurStrength = 0;
			else if (blurLevel <= 40)
				blurStrength = 2;
			else if (blurLevel <= 60)
				blurStrength = 4;
			else if (blurLevel <= 80)
				blurStrength = 8;

			else
				blurStrength = 16;

			ToneFilter filter = new ToneFilter("zoomBlur", "zoomBlur", null,
					new IntRange("", 0, blurStrength, 16), new DoubleRange("",
							0.0, blurAmount, 100.0), new IntRange("", 1, 1, -1));

			// Preview and process handling below match the Radial branch.
			blurFilter.setup(imgw, imgh, filter, getContext());

			if (!isProcessMode) {
				try {

					if (blurredBitmap != null) {

						blurredBitmap.recycle();

						blurredBitmap = null;
					}
					blurredBitmap = blurFilter.applyBitmap(sourceBitmap.copy(
							Bitmap.Config.ARGB_8888, true));
					this.postInvalidate();
				}

				catch (Exception e) {
				}

			}

			else

			{
				try {

					blurFilter.applyBitmap(sourceBitmap);

				}

				catch (FilterException e) {
					e.printStackTrace();
				}
			}

		}

		else if (effectName.contains("Linear")) {
			// Same level stepping as the Radial branch.
			int blurStrength = 0;
			if (blurLevel <= 20)
				blurStrength = 0;
			else if (blurLevel <= 40)
				blurStrength = 2;
			else if (blurLevel <= 60)
				blurStrength = 4;
			else if (blurLevel <= 80)
				blurStrength = 8;

			else
				blurStrength = 16;

			ToneFilter filter = new ToneFilter("linearBlur", "linearBlur", null,
					new IntRange("", 0, blurStrength, 16), new FloatRange("",
							0.0f, blurAmount, 100.0f), new DoubleRange("", 0.0, 0.0,
							100.0));

			// Preview and process handling below match the Radial branch.
			blurFilter.setup(imgw, imgh, filter, getContext());
			if (!isProcessMode) {
				try {

					if (blurredBitmap != null) {

						blurredBitmap.recycle();
						blurredBitmap = null;

					}
					blurredBitmap = blurFilter.applyBitmap(sourceBitmap.copy(
							Bitmap.Config.ARGB_8888, true));
					this.postInvalidate();
				}

				catch (Exception e) {
				}

			}

			else

			{
				try {

					blurFilter.applyBitmap(sourceBitmap);

				}

				catch (FilterException e) {
					e.printStackTrace();
				}
			}

		}

		else if (effectName.contains("Gaussian")) {
			Mat sourceMat = null;
			// Kernel from half the image size. For 1000x600 at blurAmount 50: kernelScale = 75,
			// width kernel = 500/500*75 = 75 and height kernel = 300/500*75 = 45. Both are odd,
			// giving sigmaX = 75/15*3.5 = 17.5 and sigmaY = 10.5, applied to a 500x300 copy before
			// resizing back.
			double kernelScale = ((double) blurAmount / 100) * 150;

			int kernelWidth = sourceBitmap.getWidth() / 2;

			kernelWidth = (int) ((double) kernelWidth / 500 * kernelScale);

			int kernelHeight = sourceBitmap.getHeight() / 2;

			kernelHeight = (int) ((double) kernelHeight / 500 * kernelScale);

			sourceMat = new Mat();

			// The Mat is built from a copy, so the source bitmap is read but not changed here.
			Bitmap sourceImgBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888,
					true);

			Utils.bitmapToMat(sourceImgBitmap, sourceMat);
			// Blurring is skipped only when both sizes are 0. If just one is 0, the odd fix-up
			// turns it into 1.
			if (kernelWidth != 0 || kernelHeight != 0) {
				// blur at half resolution, then scale back to full size
				Imgproc.resize(sourceMat, sourceMat, new Size(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2));

				// kernel sizes must be odd
				if (kernelWidth % 2 == 0)

				{
					kernelWidth = kernelWidth + 1;

				}
				float sigmaX = (float) kernelWidth / 15 * 3.5f;
				if (kernelHeight % 2 == 0)

				{
					kernelHeight = kernelHeight + 1;

				}

				float sigmaY = (float) kernelHeight / 15 * 3.5f;

				Imgproc.GaussianBlur(sourceMat, sourceMat, new Size(kernelWidth, kernelHeight),
						sigmaX, sigmaY);

				Imgproc.resize(sourceMat, sourceMat, new Size(sourceBitmap.getWidth(), sourceBitmap.getHeight()));

			}
			// matToBitmap needs a target the same size as the Mat: in preview mode that is
			// blurredBitmap, which must already exist. In process mode it is the source, which
			// must be mutable.
			if (!isProcessMode) {
				Utils.matToBitmap(sourceMat, blurredBitmap);
				sourceMat.release();
				this.postInvalidate();
			}

			else {
				Utils.matToBitmap(sourceMat, sourceBitmap);

			}

		}

		else if (effectName.contains("Median")) {
			Mat sourceMat = null;
			// Kernel from the mean half side. For 1000x600: (500+300)/2 = 400; at blurAmount 50,
			// kernelScale = 20, so 400/500*20 = 16, made odd to 17, applied at half resolution.
			int ksize = sourceBitmap.getWidth() / 2 + sourceBitmap.getHeight()
					/ 2;

			double meanHalfSide = (double) ksize / 2;

			double kernelScale = ((double) blurAmount / 100) * 40;

			ksize = (int) (meanHalfSide / 500 * kernelScale);

			sourceMat = new Mat();

			Bitmap sourceImgBitmap = sourceBitmap.copy(
					Bitmap.Config.ARGB_8888, true);

			Utils.bitmapToMat(sourceImgBitmap, sourceMat);

			if (ksize != 0) {
				// blur at half resolution, then scale back to full size
				Imgproc.resize(sourceMat, sourceMat, new Size(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2));

				// kernel size must be odd
				if (ksize % 2 == 0) {
					ksize = ksize + 1;

				}

				Imgproc.medianBlur(sourceMat, sourceMat, ksize);

				Imgproc.resize(sourceMat, sourceMat, new Size(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
			}
			if (!isProcessMode) {
				Utils.matToBitmap(sourceMat, blurredBitmap);
				sourceMat.release();
				this.postInvalidate();
			}

			else {
				Utils.matToBitmap(sourceMat, sourceBitmap);

			}

		}

	}

	// ==== gesture detection variables ====

	ScaleGestureDetector scaleDetector;
	/**
	 * Last factor reported by the scale detector.
	 */
	float scaleFactor = 1.f;
	/**
	 * -1000 marks that no two-finger angle has been taken yet.
	 */
	float previousAngle = -1000, currentAngle = -1000;
	/**
	 * Bounds for pinch clamping and for the seek-bar mapping in both directions.
	 */
	float minScale = 0.1f;
	float maxScale = 5.0f;
	/**
	 * Set when a second pointer goes down and cleared only on ACTION_UP, so after a pinch one
	 * remaining finger cannot drag until all fingers lift.
	 */
	public boolean multiTouch = false;
	/**
	 * Last touch position; each move measures from it and then replaces it, so drags add up step
	 * by step.
	 */
	float touchDownX;
	float touchDownY;
	float touchX;
	float touchY;
	float deltaX = 0;
	float deltaY = 0;
	float lastTouchX = 0;
	float lastTouchY = 0;

	public Path shapePath;
	Path shapeOutline;
	/**
	 * transformMatrix is reset and rebuilt by updateShapeTransform and by both exports.
	 * imageMatrix maps image pixels to the screen and is shared with backgroundView.
	 */
	Matrix transformMatrix;
	Matrix imageMatrix;
	Paint strokePaint;

	/**
	 * Draws into overlayBitmap.
	 */
	Canvas overlayCanvas;
	Bitmap blurredBitmap;
	BackgroundView backgroundView;
	int strokeAlpha;
	/**
	 * Preview image size from initialize. It is the base for the size-relative widths and for the
	 * export ratio.
	 */
	int imageWidth;
	int imageHeight;
	int screenWidth;
	int screenHeight;
	BlurCamMainActivity activity;

	ShapeFactory shapeFactory;

	/**
	 * Throws a plain Exception when input.png can't be decoded. Both views fill the screen. The
	 * image is centred horizontally and centred vertically in the space left after a band of
	 * screenWidth*0.185 at top and at bottom and a further 10 dp. Example: 1080x1920 at density 3
	 * gives a band of 199.8 and availableHeight = (int)1490.4 = 1490. A 1080x1440 image then gets
	 * offsetX 0 and offsetY = (int)(25 + 199.8) = 224.
	 */
	public void initialize(BackgroundView backgroundView, BlurCamMainActivity activity)
			throws Exception {

		this.backgroundView = backgroundView;

		if (imageMatrix == null)
			imageMatrix = new Matrix();

		imageMatrix.reset();

		this.activity = activity;

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

	
		bmpFactoryOptions.inMutable = true;
		bmpFactoryOptions.inScaled = false;

	
		Bitmap sourceBitmap = BitmapFactory.decodeFile(StorageUtils.storagePath + "input.png", bmpFactoryOptions);

		if (sourceBitmap == null)

			throw new Exception();
	
		sourceBitmap.setHasAlpha(true);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		
		float scaleDensity = getResources().getDisplayMetrics().density;

		double bandRatio = 0.185f;
		int availableHeight = (int) (screenHeight - screenWidth * bandRatio
				- screenWidth * bandRatio - scaleDensity * 10.0f);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);
		backgroundView.setLayoutParams(layoutParams);

		this.setLayoutParams(layoutParams);

		offsetX = (screenWidth - width) / 2;
		offsetY = (int) ((double) ((availableHeight - height) / 2) + screenWidth * bandRatio);
		
		// Both views hold the same Matrix object, so this one translation places the image in
		// each.
		backgroundView.backgroundMatrix = imageMatrix;
		imageMatrix.postTranslate(offsetX, offsetY);
		backgroundView.invalidate();

		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();

		shapeFactory = new ShapeFactory();

		transformMatrix = new Matrix();

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		glowPaint = new Paint();
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setAntiAlias(true);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);

		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.FILL);

		blurFilter = new ImageFilterBlurTypes();

		// Ends with "no effect": the decoded bitmap becomes blurredBitmap and the background gets
		// a copy.
		setSourceBitmap(sourceBitmap, "no effect", StorageUtils.storagePath);

	}

	/**
	 * Percent to 0..255: 40 gives 102.
	 */
	public void setOverlayOpacity(int progress) {

		overlayAlpha = (int) (progress * 2.55);
		overlayPaint.setAlpha(overlayAlpha);

		invalidate();
	}

	/**
	 * Recycles the background, blurred and overlay bitmaps and releases the blur filter.
	 * backgroundView is null afterwards, so setSourceBitmap, applyEffect and the exports can't be
	 * used again.
	 */
	public void release() {

		if (backgroundView != null && backgroundView.backgroundBitmap != null) {

			backgroundView.backgroundBitmap.recycle();
			backgroundView.backgroundBitmap = null;

		}

		backgroundView = null;

		if (blurredBitmap != null) {

			blurredBitmap.recycle();
			blurredBitmap = null;

		}
		if (overlayBitmap != null) {
			overlayBitmap.recycle();

			overlayBitmap = null;
		}

		if (blurFilter != null) {

			blurFilter.release();
			blurFilter = null;

		}
		shapeFactory = null;
	}

	public BlurPreviewView(Context context) {

		super(context);

		// Lets onDraw run for this view.
		setWillNotDraw(false);

		// BlurMaskFilter, used for the glow, is not drawn under hardware acceleration, so the view
		// renders in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleListener());

	}

	/**
	 * Renders like the second stage of processToFile but writes a timestamped JPEG to shared
	 * storage, registers it with the gallery and returns its path. Returns null if loading throws
	 * FilterException. A non-null sourceImage must be mutable and is recycled.
	 */
	public String saveToGallery(Bitmap sourceImage) {
		Bitmap originalBitmap;

		if (sourceImage == null)

		{

			try {

				Mat sourceImgMat = BitmapUtils.loadCalibrated(3,
						this.getContext());
				Imgproc.cvtColor(sourceImgMat, sourceImgMat, Imgproc.COLOR_BGR2RGB);
				originalBitmap = Bitmap.createBitmap(sourceImgMat.cols(),
						sourceImgMat.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(sourceImgMat, originalBitmap);
				sourceImgMat.release();

				originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

			} catch (FilterException e) {
				e.printStackTrace();
				return null;

			}

		}

		else {

			originalBitmap = sourceImage;
		}

		// HD decoding and ratio handling below match processToFile.
		Bitmap highQualityBitmap;

		if (currentEffect.equals(hdEffectId1)
				|| currentEffect.equals(hdEffectId2)
				|| currentEffect.equals(hdEffectId3)
				|| currentEffect.equals(hdEffectId4)) {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			String filePath = StorageUtils.storagePath + "input_hd.png";
			BitmapFactory.decodeFile(filePath, options);
			int sampleSizeValue = calculateSampleSize(options,
					originalBitmap.getWidth(), originalBitmap.getHeight());
			options.inJustDecodeBounds = false;

			options.inSampleSize = sampleSizeValue;

			options.inScaled = false;

			options.inMutable = true;

			Bitmap fullBitmap;

			try {

				fullBitmap = BitmapFactory.decodeFile(filePath, options);

			} catch (OutOfMemoryError e) {

				sampleSizeValue = sampleSizeValue * 2;

				try {

					options.inSampleSize = sampleSizeValue;
					fullBitmap = BitmapFactory.decodeFile(filePath, options);
					e.printStackTrace();
				} catch (OutOfMemoryError e1) {

					options.inSampleSize = sampleSizeValue * 2;

					fullBitmap = BitmapFactory.decodeFile(filePath, options);
					e1.printStackTrace();

				}

			}

			highQualityBitmap = Bitmap.createScaledBitmap(fullBitmap,
					originalBitmap.getWidth(), originalBitmap.getHeight(), true);
		}

		else {

			highQualityBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,
					true);
		}

		float ratio = originalBitmap.getWidth() * 1.0f / imageWidth;

		Path hrDrawnpath = null;
		Path hrShapeOutline = null;

		if (shapePath != null) {

			hrDrawnpath = new Path();
			hrShapeOutline = new Path();
			transformMatrix.reset();
			transformMatrix.postRotate(rotationAngle, pivotX, pivotY);
			transformMatrix.postScale(shapeScale * ratio, shapeScale * ratio);
			transformMatrix.postTranslate(shapeTranslateX * ratio,
					shapeTranslateY * ratio);
			shapePath.transform(transformMatrix, hrDrawnpath);
			shapeFactory.shapePath.transform(transformMatrix, hrShapeOutline);
			hrShapeOutline
					.setFillType(invertedFill ? shapeFactory.inverseFillType
							: shapeFactory.fillType);

		}

		originalBitmap.setHasAlpha(true);
		highQualityBitmap.setHasAlpha(true);
		// Process mode leaves the on-screen blurredBitmap as it was.
		applyEffect(effectName, blurAmount, blurLevel, highQualityBitmap, true);
		Canvas srcCanvas = new Canvas(originalBitmap);
		Canvas canvas = new Canvas(highQualityBitmap);

		if (overlayAlpha > 0)// overlay
			canvas.drawPaint(overlayPaint);

		if (hrShapeOutline != null && shapeFactory != null)// fill
			canvas.drawPath(hrShapeOutline, shapeFactory.paint);

		if (glowRadius > 0 && hrDrawnpath != null && glowPaint != null)// glow
		{
			Paint glow = new Paint(glowPaint);
			glow.setStrokeWidth(glowRadius * ratio);
			glow.setMaskFilter(new BlurMaskFilter((glowRadius * 1.5f * ratio) + 1,
					BlurMaskFilter.Blur.OUTER));
			canvas.drawPath(hrDrawnpath, glow);

		}

		if (hrDrawnpath != null && strokePaint != null)// border
		{
			// a copy: the editor may stay on this shape after a save (its rate prompt)
			Paint border = new Paint(strokePaint);
			border.setStrokeWidth(strokeWidth * ratio);
			canvas.drawPath(hrDrawnpath, border);
		}

		srcCanvas.drawBitmap(highQualityBitmap, 0, 0, null);
		if (highQualityBitmap != null) {

			highQualityBitmap.recycle();
		}
		Mat sourceImgMat = new Mat();
		Utils.bitmapToMat(originalBitmap, sourceImgMat);
		originalBitmap.recycle();
		Environment.getExternalStorageState();
		final File path = new File(Environment.getExternalStorageDirectory(),
				"BlurCamera-EasyFocus");
		File saveDirectory;
		// Tries the app folder under external storage first, then Pictures, then DCIM. The last
		// branch picks DCIM even when it could not be created.
		if (!path.exists() && !path.mkdirs()) {
			final File directory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!directory.exists()) {
				if (directory.mkdirs()) {
					saveDirectory = directory;
				} else {
					final File directory1 = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					if (!directory1.exists()) {
						if (directory1.mkdirs())
							saveDirectory = directory1;

						else {
							new File(Environment
									.getExternalStorageDirectory().getPath());
							saveDirectory = directory1;
						}
					} else {
						saveDirectory = directory1;
					}

				}

			}

			else {
				saveDirectory = directory;
			}
		}

		else {
			saveDirectory = new File(Environment.getExternalStorageDirectory(),
					"BlurCamera-EasyFocus");
			if (!saveDirectory.exists()) {
				saveDirectory.mkdirs();
			}
		}

		// The timestamp stops at seconds, so two saves in the same second get the same name and
		// the later one overwrites the first.
		String savedPath = saveDirectory.getPath() + File.separator
				+ "BlurCamera-EasyFocus_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".jpg";
		// imwrite picks the encoder from the .jpg extension and expects BGR.
		Imgproc.cvtColor(sourceImgMat, sourceImgMat, Imgproc.COLOR_RGBA2BGR);
		Highgui.imwrite(savedPath, sourceImgMat);

		sourceImgMat.release();
		StorageUtils.addImageToGallery(savedPath, getContext());

		return savedPath;

	}

	/**
	 * Rotates about the pivot in shape units, then scales, then translates, so (250,250) lands at
	 * translate + 250*scale. With scale 0.8 and offsets (300,100), it lands at (500,300), the
	 * centre of a 1000x600 image. Requires a loaded shape.
	 */
	public void updateShapeTransform() {

		transformMatrix.reset();
		transformMatrix.postRotate(rotationAngle, pivotX, pivotY);
		transformMatrix.postScale(shapeScale, shapeScale);
		transformMatrix.postTranslate(shapeTranslateX, shapeTranslateY);
		shapePath.transform(transformMatrix, drawnPath);
		shapeFactory.shapePath.transform(transformMatrix, shapeOutline);
		shapeOutline.setFillType(invertedFill ? shapeFactory.inverseFillType
				: shapeFactory.fillType);
	}

	/**
	 * Composes in image pixels into overlayBitmap, then draws that buffer through imageMatrix. The
	 * buffer is never cleared, so while blurredBitmap is null the previous frame stays under the
	 * new shapes.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {

		if (shapePath != null)
			updateShapeTransform();
		try {

			if (blurredBitmap != null)

			{
				if (overlayCanvas != null)
				    overlayCanvas.drawBitmap(blurredBitmap, 0, 0, null);
			}

		} catch (Exception e) {
		}

		if (overlayAlpha > 0) {

			if (overlayCanvas != null)
			overlayCanvas.drawPaint(overlayPaint);
		}

		if (shapeOutline != null && shapeFactory != null) {
			overlayCanvas.drawPath(shapeOutline, shapeFactory.paint);
		}

		if (glowRadius > 0 && drawnPath != null) {
			overlayCanvas.drawPath(drawnPath, glowPaint);

		}

		if (drawnPath != null && strokePaint != null) {
			overlayCanvas.drawPath(drawnPath, strokePaint);

		}
		if (overlayBitmap != null && imageMatrix != null)

			canvas.drawBitmap(overlayBitmap, imageMatrix, null);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every event reaches the pinch detector first, so scaling can happen alongside the
		// rotation and drag handling below.
		if (scaleDetector != null)

			scaleDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			// A new anchor is taken only when no pinch is still marked as active.
			if (!multiTouch) {
				touchDownX = event.getX();
				touchDownY = event.getY();
			}

			break;

		// Takes the start angle for two-finger rotation.
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			previousAngle = getTouchAngle(event);

			break;

		case MotionEvent.ACTION_UP:
			multiTouch = false;
			break;

		case MotionEvent.ACTION_MOVE:

			// Rotation adds the change in pointer angle: 30 then 40 adds 10 degrees. previousAngle
			// is updated even when locked, so unlocking causes no jump.
			if (event.getPointerCount() == 2) {
				currentAngle = getTouchAngle(event);
				if (!transformLocked)
					rotationAngle = rotationAngle + currentAngle - previousAngle;
				previousAngle = currentAngle;
				invalidate();
			}

			// Dragging adds the movement since the last event. imageMatrix only translates, so
			// screen pixels equal image pixels here.
			if (!multiTouch) {
				touchX = event.getX();
				touchY = event.getY();
				deltaX = touchX - touchDownX;
				deltaY = touchY - touchDownY;

				if (!transformLocked) {

					shapeTranslateX += deltaX;
					shapeTranslateY += deltaY;

				}

				touchDownX = touchX;
				touchDownY = touchY;
				invalidate();
			}

			break;
		}

		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
