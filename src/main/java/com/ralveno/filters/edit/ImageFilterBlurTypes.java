/*
 * Applies zoom, radial or linear blur through native calls to still bitmaps, camera frames and
 * Mats. The blur kind and strengths are read from a ToneFilter by updateParams on every call. When
 * a mask is in use, an unblurred copy is blended with the mask image through the multiply paint
 * and drawn back over the blurred result. Camera frames arrive as YUV Mats, are converted
 * according to filterMode, handed to frameListener, shrunk and blurred, then returned as a bitmap
 * or as liveMat. setup or reset must run first to set params, the size and the paint; reset also
 * loads and rotates the mask for live frames, and cleanup frees every bitmap and liveMat.
 */
package com.ralveno.filters.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.ToneFilter;
import com.cyvirix.overgram.camera.BlurPathView;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

@SuppressLint("NewApi")
public class ImageFilterBlurTypes extends BaseFilter {

	private String logTag = "ImageFilterBlurTypes";
	private Mat workMat = new Mat();
	private ToneFilter params;
	Bitmap maskBitmap = null;
	Bitmap overlayBitmap;
	Paint blendPaint;
	Bitmap resultBitmap;

	private int width;
	private int height;

	/**
	 * Read from the curve path of params: "zoomBlur" and "radialBlur" pick those kinds, compared
	 * ignoring case, and any other value gives linear blur.
	 */
	String blurType;
	int blurStrength = 0;
	double zoomStrength = 0;
	int blurCenter = 0;

	double radialStrength = 0;

	float linearStrength = 0;
	double linearAngle = 0;

	Context context;

	public BlurPathView frameListener = null;

	Mat liveMat = null;

	/**
	 * Passed as the last argument of every native call. applyObject sets it to 0 for filterModes 1
	 * and 2 and to 1 for modes 3 and 4; other paths use whatever value it last had.
	 */
	public int blurMode = 0;
	/**
	 * Chooses how applyObject converts each YUV frame: modes 1 and 3 give RGB and modes 2 and 4
	 * give gray. Any other value skips the conversion, and liveMat keeps its earlier content.
	 */
	public int filterMode = 1;
	/**
	 * Together with totalTime, accumulates the blur time of live frames; the mean is logged once,
	 * at the 150th blurred frame.
	 */
	int frameCount = 0;
	float totalTime = 0;

	public ImageFilterBlurTypes() {

	}

	@Override
	public Bitmap applyBitmap(Bitmap bitmap) throws FilterException {

		// Strengths are refreshed from params before each image. A blurStrength of 0 or less
		// returns the bitmap untouched.
		updateParams();

		if (blurStrength > 0) {

			// bitmapToMat gives four RGBA channels; alpha is dropped so the native blur gets
			// three.
			Mat matImage = new Mat();
			Utils.bitmapToMat(bitmap, matImage);
			Imgproc.cvtColor(matImage, matImage, Imgproc.COLOR_RGBA2RGB);

			Mat unblurredCopy = null;

			// The unblurred copy is kept only when a mask path is set, because the mask blend
			// after the blur needs it.
			if (params.getLutPath() != null) {

				unblurredCopy = new Mat();
				unblurredCopy = matImage.clone();
			}

			int imageWidth = matImage.cols();
			int imageHeight = matImage.rows();

			if (blurType.equalsIgnoreCase("zoomBlur")) {

				// Above strength 5 the blur runs at half of cols() and rows(), using integer division
				// (1081 gives 540). finalSize then restores imageWidth by imageHeight.
				if (blurStrength > 5)
					Imgproc.resize(matImage, matImage, new org.opencv.core.Size(matImage.cols() / 2, matImage.rows() / 2));


				// The 1 before blurMode is the filterMode argument that the still paths pass; live
				// frames pass 0.
				zoomBlurLive(matImage.getNativeObjAddr(), blurStrength, zoomStrength, blurCenter, 1, blurMode);

				if (blurStrength > 5) {

					org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
					Imgproc.resize(matImage, matImage, finalSize);
				}
			} else if (blurType.equalsIgnoreCase("radialBlur")) {

				if (blurStrength > 5)
					Imgproc.resize(matImage, matImage, new org.opencv.core.Size(matImage.cols() / 2, matImage.rows() / 2));


				radialBlurLive(matImage.getNativeObjAddr(), blurStrength, radialStrength, blurCenter, 1, blurMode);

				if (blurStrength > 5) {

					org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
					Imgproc.resize(matImage, matImage, finalSize);
				}

			} else {

				// For linear blur above strength 5 the image is halved. Otherwise linearStrength
				// is doubled in place instead, and the field keeps that value until the next
				// updateParams at the start of the next public call.
				if (blurStrength > 5)
					Imgproc.resize(matImage, matImage, new org.opencv.core.Size(matImage.cols() / 2, matImage.rows() / 2));
				else
					linearStrength = linearStrength * 2;

				linearBlurLive(matImage.getNativeObjAddr(), blurStrength, linearStrength, linearAngle, 1, blurMode);

				if (blurStrength > 5) {

					org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
					Imgproc.resize(matImage, matImage, finalSize);
				}
			}

			// The resize back to imageWidth by imageHeight makes the Mat match the bitmap again,
			// which matToBitmap requires.
			Utils.matToBitmap(matImage, bitmap);

			matImage.release();

			if (params.getLutPath() != null) {

				// overlayBitmap uses setup's width and height, so the copy of the unblurred image
				// succeeds only when the bitmap has those dimensions.
				if (overlayBitmap == null)
					overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				Utils.matToBitmap(unblurredCopy, overlayBitmap);

				unblurredCopy.release();

				// Blend the unblurred image back through the mask
				android.graphics.Canvas can = new android.graphics.Canvas(overlayBitmap);
				android.graphics.Canvas canOverlay = new android.graphics.Canvas(bitmap);
				// The mask is decoded as an 8-bit alpha image and scaled to width by height. It
				// stays cached across still images until cleanup or a reset without a mask path.
				if (maskBitmap == null) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inMutable = true;
					opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
					maskBitmap = BitmapFactory.decodeFile(params.getLutPath(), opt);
					maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
				}

				can.drawBitmap(maskBitmap, 0, 0, blendPaint);
				canOverlay.drawBitmap(overlayBitmap, 0, 0, null);

				// The overlay is recycled after each still image and created again next time,
				// while the mask is kept.
				overlayBitmap.recycle();
				overlayBitmap = null;
			}
		}

        return bitmap;
    }

	@Override
	public Object applyObject(Object object) throws FilterException {

		updateParams();

		// liveMat is created once and reused for every frame, so each frame overwrites it.
		if (liveMat == null) {
			liveMat = new Mat();
		}

		// The object must be a YUV Mat in NV21 or 4:2:0 layout. Each mode fixes blurMode and the
		// first conversion.
		if (filterMode == 1) {
			blurMode = 0;
			Imgproc.cvtColor((Mat) object, liveMat, Imgproc.COLOR_YUV2RGB_NV21);
		} else if (filterMode == 2) {
			blurMode = 0;
			Imgproc.cvtColor((Mat) object, liveMat, Imgproc.COLOR_YUV2GRAY_420);
		} else if (filterMode == 3) {
			blurMode = 1;
			Imgproc.cvtColor((Mat) object, liveMat, Imgproc.COLOR_YUV2RGB_NV21);
		} else if (filterMode == 4) {
			blurMode = 1;
			Imgproc.cvtColor((Mat) object, liveMat, Imgproc.COLOR_YUV2GRAY_420);
		}

		// The listener receives every converted frame. The flag is true only when blurStrength and
		// at least one of the three kind strengths are above zero.
		if (frameListener != null) {
			if (blurStrength > 0 && (zoomStrength > 0 || radialStrength > 0 || linearStrength > 0)) {
				frameListener.setPhotoFrame(liveMat, true);
			} else {
				frameListener.setPhotoFrame(liveMat, false);
			}
		}

		// When blurStrength is positive but every kind strength is zero or less, null is returned
		// without blurring. When blurStrength is 0, the else branch also falls through to the null
		// at the end.
		if (blurStrength > 0 && (zoomStrength <= 0 && radialStrength <= 0 && linearStrength <= 0)) {

			return null;
		} else {

			if (blurStrength > 0) {

				// Modes 2 and 3 convert the frame again. Mode 2 therefore blurs in RGB after
				// handing the listener a gray frame, and mode 3 blurs in gray after handing it
				// RGB.
				if (filterMode == 2) {
					Imgproc.cvtColor((Mat) object, liveMat, Imgproc.COLOR_YUV2RGB_NV21);
				} else if (filterMode == 3) {
					Imgproc.cvtColor((Mat) object, liveMat, Imgproc.COLOR_YUV2GRAY_420);
				}

				Mat unblurredCopy = null;

				// On this path the cached mask, normally loaded by reset, decides whether an
				// unblurred copy is kept, not the mask path.
				if (maskBitmap != null) {

					unblurredCopy = new Mat();
					unblurredCopy = liveMat.clone();
				}

				// Live frames are blurred at a third of cols() and rows(), or at half when strength is 4
				// or less; for example, 720 gives 240 or 360. They are never restored to full
				// size.
				int reducedWidth = liveMat.cols() / 3;
				int reducedHeight = liveMat.rows() / 3;
				if (blurStrength <= 4) {

					reducedWidth = liveMat.cols() / 2;
					reducedHeight = liveMat.rows() / 2;
				}

				long startTime = System.currentTimeMillis();

				if (blurType.equalsIgnoreCase("zoomBlur")) {

					Imgproc.resize(liveMat, liveMat, new org.opencv.core.Size(reducedWidth, reducedHeight));

					zoomBlurLive(liveMat.getNativeObjAddr(), blurStrength, zoomStrength, blurCenter, 0, blurMode);
				} else if (blurType.equalsIgnoreCase("radialBlur")) {

					Imgproc.resize(liveMat, liveMat, new org.opencv.core.Size(reducedWidth, reducedHeight));

					radialBlurLive(liveMat.getNativeObjAddr(), blurStrength, radialStrength, blurCenter, 0, blurMode);
				} else {

					Imgproc.resize(liveMat, liveMat, new org.opencv.core.Size(reducedWidth, reducedHeight));

					// linearStrength*2/2 leaves the strength as it is for half-size frames, while
					// *2/3 gives two thirds for third-size frames; for example, 30 becomes 20.
					// updateParams recomputes the value on each frame, so the scaling does not
					// build up.
					if(blurStrength <= 4)
						linearStrength = linearStrength * 2 / 2;
					else
						linearStrength = linearStrength * 2 / 3;

					linearBlurLive(liveMat.getNativeObjAddr(), blurStrength, linearStrength, linearAngle, 0, blurMode);
				}

				// Only the resize and native blur are timed, not the colour conversions or bitmap
				// copies.
				long elapsed = System.currentTimeMillis() - startTime;

				totalTime += elapsed;
				frameCount++;
				if (frameCount == 150) {
					android.util.Log.i("*****","*****  rep time " + blurStrength + "   " + (totalTime / (float) frameCount));
				}

				if(resultBitmap == null)
					resultBitmap = Bitmap.createBitmap(liveMat.cols(), liveMat.rows(), Bitmap.Config.ARGB_8888);

				// The result bitmap is rebuilt whenever the reduced frame size changes, for
				// example when blurStrength crosses from 4 to 5 and the frames go from half to a
				// third.
				if(resultBitmap.getWidth() != liveMat.cols() || resultBitmap.getHeight() != liveMat.rows()) {
					if(resultBitmap != null) {
						resultBitmap.recycle();
					}
					resultBitmap = null;
					resultBitmap = Bitmap.createBitmap(liveMat.cols(), liveMat.rows(), Bitmap.Config.ARGB_8888);
				}

				Utils.matToBitmap(liveMat, resultBitmap);

				if (maskBitmap != null) {

					// On the live path the overlay stays at width by height and is kept across
					// frames, unlike the still paths, which recycle it.
					if (overlayBitmap == null)
						overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

					Utils.matToBitmap(unblurredCopy, overlayBitmap);

					unblurredCopy.release();

					// Blend the unblurred frame back through the mask
					android.graphics.Canvas can = new android.graphics.Canvas(overlayBitmap);
					android.graphics.Canvas canOverlay = new android.graphics.Canvas(resultBitmap);

					can.drawBitmap(maskBitmap, 0, 0, blendPaint);
					// The overlay has the full frame size, so it is scaled down to the reduced result.
					canOverlay.drawBitmap(overlayBitmap, null, new android.graphics.Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), null);
				}

				// With previewable set, the blended bitmap is copied back into liveMat. That Mat is
				// returned and then reused for the next frame.
				if(!params.previewable) {
					return resultBitmap;
				}
				else {

					Utils.bitmapToMat(resultBitmap, liveMat);
					Imgproc.cvtColor(liveMat, liveMat, Imgproc.COLOR_RGBA2RGB);

					return liveMat;
				}
			}
		}
		return null;
	}

	@Override
	public Mat applyMat(Mat input) {

		Log.i("blur save", "blur save");

		updateParams();

		if (blurStrength <= 0) {
			return input;
		}

		Mat matImage = new Mat();
		// The input is taken as BGR, converted into a new RGB Mat and released here, so the caller
		// must not use it after this call. Only a zero strength returns it unreleased.
		Imgproc.cvtColor(input, matImage, Imgproc.COLOR_BGR2RGB);
		input.release();

		Mat unblurredCopy = null;

		if (params.getLutPath() != null) {

			unblurredCopy = new Mat();
			unblurredCopy = matImage.clone();
		}

		int imageWidth = matImage.cols();
		int imageHeight = matImage.rows();

		if (blurType.equalsIgnoreCase("zoomBlur")) {

			if (blurStrength > 5)
				Imgproc.resize(matImage, matImage, new org.opencv.core.Size(matImage.cols() / 2, matImage.rows() / 2));


			zoomBlurLive(matImage.getNativeObjAddr(), blurStrength, zoomStrength, blurCenter, 1, blurMode);

			if (blurStrength > 5) {

				org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
				Imgproc.resize(matImage, matImage, finalSize);
			}
		} else if (blurType.equalsIgnoreCase("radialBlur")) {

			if (blurStrength > 5)
				Imgproc.resize(matImage, matImage, new org.opencv.core.Size(matImage.cols() / 2, matImage.rows() / 2));


			radialBlurLive(matImage.getNativeObjAddr(), blurStrength, radialStrength, blurCenter, 1, blurMode);
			if (blurStrength > 5) {

				org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
				Imgproc.resize(matImage, matImage, finalSize);
			}

		} else {

			if (blurStrength > 5)
				Imgproc.resize(matImage, matImage, new org.opencv.core.Size(matImage.cols() / 2, matImage.rows() / 2));
			else
				linearStrength = linearStrength * 2;

			linearBlurLive(matImage.getNativeObjAddr(), blurStrength, linearStrength, linearAngle, 1, blurMode);

			if (blurStrength > 5) {

				org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
				Imgproc.resize(matImage, matImage, finalSize);
			}
		}

		// Sized from setup's width and height, so the input must have those dimensions. A smaller
		// bitmap left by live frames is not reused.
		if(resultBitmap == null || resultBitmap.getWidth() != width || resultBitmap.getHeight() != height)
			resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(matImage, resultBitmap);

		matImage.release();

		if (params.getLutPath() != null) {

			if (overlayBitmap == null)
				overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(unblurredCopy, overlayBitmap);
			unblurredCopy.release();

			// Blend the unblurred image back through the mask
			android.graphics.Canvas can = new android.graphics.Canvas(overlayBitmap);
			android.graphics.Canvas canOverlay = new android.graphics.Canvas(resultBitmap);
			if (maskBitmap == null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inMutable = true;
				opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
				maskBitmap = BitmapFactory.decodeFile(params.getLutPath(), opt);
				maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
			}

			can.drawBitmap(maskBitmap, 0, 0, blendPaint);
			canOverlay.drawBitmap(overlayBitmap, 0, 0, null);

			// Unlike applyBitmap, both the mask and the overlay are recycled after a saved image,
			// so the next call decodes the mask again.
			maskBitmap.recycle();
			maskBitmap = null;
			overlayBitmap.recycle();
			overlayBitmap = null;
		}

		Mat output = new Mat();
		// The result is read back as RGBA, the bitmap is recycled, and a new BGR Mat owned by the
		// caller is returned.
		Utils.bitmapToMat(resultBitmap, output);
		resultBitmap.recycle();
		resultBitmap = null;

		Imgproc.cvtColor(output, output, Imgproc.COLOR_RGBA2BGR);

		return output;
	}

	/**
	 * Copies the ToneFilter values into fields. The curve path picks the blur kind and the primary
	 * range gives blurStrength. Only the chosen kind's strength is refreshed, so the other two
	 * keep earlier values until reset zeroes them.
	 */
	void updateParams()
	{
		blurType = params.getCurvePath();

		blurStrength = params.getPrimaryRange().getValue();

		if (blurType.equalsIgnoreCase("zoomBlur")) {
			zoomStrength = params.getCurveRange().getValue();
			// The range value is halved and divided by 100; for example, 40 becomes 40*0.5/100 =
			// 0.2.
			zoomStrength = (zoomStrength * 0.5 / 100.0);

			blurCenter = params.getIntRange().getValue();
		} else if (blurType.equalsIgnoreCase("radialBlur")) {
			blurCenter = params.getIntRange().getValue();

			radialStrength = params.getSecondCurveRange().getValue();
		} else {
			linearStrength = params.getFloatRange().getValue();

			// Linear strength scales with the mean of width and height divided by 500. With 1000
			// by 2000 the mean is 1500, so a value of 10 becomes 30.
			float meanFrameSize = (width + height) / 2.0F;

			linearStrength = linearStrength * (meanFrameSize / 500.0F);

			linearAngle = params.getDoubleRange().getValue();
		}
	}

	/**
	 * Stores the ToneFilter and the size and builds the MULTIPLY paint used for mask blending. No
	 * mask is loaded here, so live frames are blended only after a reset that loads one.
	 */
	@Override
	public boolean setup(int width, int height, FilterItem filter, Context context) {
		params = (ToneFilter) filter;

		this.width = width;
		this.height = height;
		this.context = context;

		blendPaint = new Paint();

		blendPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.MULTIPLY));

		return true;
	}

	/**
	 * Same blur as the still path, done on image itself with no mask blending. The image is changed and
	 * nothing is returned.
	 */
	public void blurInPlace(Mat image) {

		// blurMode is whatever the last applyObject left, 0 if none ran, and no colour conversion
		// is done, so image must already be in the layout the native calls expect.
		updateParams();

		if (blurStrength > 0) {

			int imageWidth = image.cols();
			int imageHeight = image.rows();

			if (blurType.equalsIgnoreCase("zoomBlur")) {

				if (blurStrength > 5)
					Imgproc.resize(image, image, new org.opencv.core.Size(image.cols() / 2, image.rows() / 2));


				zoomBlurLive(image.getNativeObjAddr(), blurStrength, zoomStrength, blurCenter, 1, blurMode);

				if (blurStrength > 5) {

					org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
					Imgproc.resize(image, image, finalSize);
				}
			} else if (blurType.equalsIgnoreCase("radialBlur")) {

				if (blurStrength > 5)
					Imgproc.resize(image, image, new org.opencv.core.Size(image.cols() / 2, image.rows() / 2));


				radialBlurLive(image.getNativeObjAddr(), blurStrength, radialStrength, blurCenter, 1, blurMode);

				if (blurStrength > 5) {

					org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
					Imgproc.resize(image, image, finalSize);
				}

			} else {

				if (blurStrength > 5)
					Imgproc.resize(image, image, new org.opencv.core.Size(image.cols() / 2, image.rows() / 2));
				else
					linearStrength = linearStrength * 2;

				linearBlurLive(image.getNativeObjAddr(), blurStrength, linearStrength, linearAngle, 1, blurMode);

				if (blurStrength > 5) {

					org.opencv.core.Size finalSize = new org.opencv.core.Size(imageWidth, imageHeight);
					Imgproc.resize(image, image, finalSize);
				}
			}
		}
	}

	/**
	 * Each native call changes the Mat at the given address in place, and every path reads its
	 * result back from that same Mat.
	 */
	protected native void zoomBlurLive(long matImage, int blurStrength, double blurParameter, int blurCenter, int filterMode, int blurMode);

	protected native void radialBlurLive(long matImage, int blurStrength, double blurParameter, int blurCenter, int filterMode, int blurMode);

	protected native void linearBlurLive(long matImage, int blurStrength, float blurParameter, double blurAngle, int filterMode, int blurMode);

	/**
	 * release and cleanup free the same resources here.
	 */
	@Override
	public boolean release() {

		cleanup();
		return true;
	}

	/**
	 * Does what setup does, then zeroes the three kind strengths. When a mask path is set, it also
	 * loads the mask prepared for camera frames.
	 */
	@Override
	public boolean reset(int width, int height, FilterItem filter, Context context) {
		params = (ToneFilter) filter;

		this.width = width;
		this.height = height;
		this.context = context;

		blendPaint = new Paint();

		blendPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.MULTIPLY));

		zoomStrength = 0;
		radialStrength = 0;
		linearStrength = 0;

		if (params.getLutPath() != null) {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inMutable = true;
			opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
			maskBitmap = BitmapFactory.decodeFile(params.getLutPath(), opt);

			// Camera frames are rotated, so the mask is scaled to height x width
			maskBitmap = Bitmap.createScaledBitmap(maskBitmap, height, width, true);

			android.graphics.Matrix matrix;

			// The camera facing comes from shared preferences. "back" rotates the mask by -90
			// degrees; any other value, including a missing one, mirrors it and rotates by 90.
			// Either quarter turn turns the height-by-width mask into width by height.
			SharedPreferences sp = context.getSharedPreferences("ArtisticCameraPrefFile", Context.MODE_PRIVATE);

			String camFlip = sp.getString("Camera_Facing", "");
			if (camFlip.equalsIgnoreCase("back")) {
				matrix = new android.graphics.Matrix();
				matrix.postRotate(-90.0F);
			} else {
				matrix = new android.graphics.Matrix();

				matrix.postScale(-1, 1); //mirror
				matrix.postRotate(90.0F);
			}

			maskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), matrix, true);
			maskBitmap.setHasAlpha(true);
		} else if (maskBitmap != null) {
			// A filter without a mask drops the one an earlier reset loaded.
			maskBitmap.recycle();
			maskBitmap = null;
		}

		return true;
	}

	/**
	 * Frees the bitmaps and liveMat and drops context and paint. Each free is skipped when its
	 * field is already null, so a second call frees nothing more.
	 */
	@Override
	public boolean cleanup() {

		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}

		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}

		if(resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}

		if(liveMat != null) {
			liveMat.release();
			liveMat = null;
		}

		context = null;
		blendPaint = null;

		return super.cleanup();
	}
}
