/*
 * Overlays a movable shape on a camera preview and draws the same shape, with blur, stroke and
 * colour overlay, into camera frames. One transform is kept: rotation about pivotX/pivotY, then
 * shapeScale, then shapeTranslateX/Y in view pixels. Touch, buttons and seekbars change it,
 * updatePath rebuilds the preview outline and the camera-mapped overlay region from it, and
 * syncActivity copies it to the activity. processFrame applies the same transform, scaled to frame
 * pixels, to an OpenCV Mat after blurring one layer. initialize, then configureCameraMatrix, must
 * run before loadShape or applySettings.
 */
package com.cyvirix.overgram.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvirix.autoblurcamera.ShapeFactory;
import com.cyvirix.filters.model.DoubleRange;
import com.cyvirix.filters.model.FloatRange;
import com.cyvirix.filters.model.IntRange;
import com.cyvirix.filters.model.ToneFilter;
import com.ralveno.filters.edit.ImageFilterBlurTypes;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

@SuppressLint("NewApi")
public class BlurPathView extends ImageView {
	public float strokeWidth=2f;
	/**
	 * The field initialiser runs after ImageView's constructor, so getContext() is already set
	 * here; the detector feeds ScaleListener.onScale.
	 */
	ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());	
	BlurImageView blurView;
	/**
	 * These paints are created in initialize and set to null by release.
	 */
	Paint strokePaint,glowPaint,overlayPaint;
	Path overlayPath;
	public Path previewPath;
	/**
	 * bitmapWidth/Height size outputBitmap. viewWidth/Height are the preview size, from which the
	 * default scale, the stroke and glow widths and processFrame's ratio are derived.
	 * screenWidth/Height are read from the display.
	 */
	int bitmapWidth,bitmapHeight,viewWidth,viewHeight,screenWidth,screenHeight;
	/**
	 * Both alphas are 0..255, set from percentages times 2.55; an overlayAlpha of 0 skips the
	 * colour overlay in onDraw and processFrame.
	 */
	int strokeAlpha=255;
	int overlayAlpha=0;
	int glowColor,overlayColor,strokeColor;
	
	/**
	 * The values -100000 and -1 mean "not set yet". loadShape replaces only those with its
	 * defaults, and keeps any value that applySettings set.
	 */
	public float rotation = -100000,pivotX=500/2,pivotY=500/2,shapeScale=-1,shapeTranslateX=-100000,shapeTranslateY=-100000;
	/**
	 * The last type given to applySettings or setType; setType gives values from 801 to 899 a
	 * fixed 1 px stroke.
	 */
	int shapeType;
	float glowWidth;
	ShapeFactory shape=null;	
	public Path shapePath;
	BlurCamCameraActivity activity;
	public int blurAmount = 0,blurStrength = 0;
	public boolean useDefaultFill = true;
	
	/**
	 * These bounds are shared by pinch clamping and the seekbar mapping: seekbar 0 maps to
	 * minScale and 100 maps to maxScale.
	 */
	float maxScale= 2,minScale= 0.1f;
	Bitmap cachedBitmap;
	
	/**
	 * The activity fields receive, in order, the rotation, the scale, translate X and translate Y.
	 */
	public void syncActivity() {
		if(activity!=null){
			activity.posX= rotation;
			activity.posY= shapeScale;
			activity.posWidth= shapeTranslateX;
			activity.posHeight= shapeTranslateY;
		}
	}
	
	/**
	 * Builds the shape for type no and fills only the unset transform values with defaults based
	 * on viewWidth and viewHeight, so initialize must have set those first.
	 */
	public void loadShape(int no){
		// All three paths are cleared first, so no <= 0 leaves the view with no shape.
		// onTouchEvent then consumes events without moving anything.
		shapePath=null; previewPath=null; overlayPath=null;
		if (no > 0) {
			Log.i("path type", "path type===  " + no);
			if (shape == null) {
				shape = new ShapeFactory();
			}
			shapePath = shape.createShape(no);
			if (rotation == -100000) {
				rotation = 0;
			}
			// Unlike the other transform values, the pivot is reset to the centre of the shape
			// space on every load.
			pivotX = 500 / 2;
			pivotY = 500 / 2;
			// The defaults assume a 500-unit shape space. For example, a 1000x800 view gives scale
			// (900/500)*0.5 = 0.9, which is 450 px, so X = (1000-450)/2 = 275 and Y = (800-450)/2
			// = 175.
			if (shapeScale == -1) {
				shapeScale = (float) (((viewWidth + viewHeight) / 2.0) / 500
						* 0.5);
			}
			if (shapeTranslateX == -100000) {
				shapeTranslateX = (float) ((viewWidth - (shapeScale * 500.0)) / 2.0);
			}
			if (shapeTranslateY == -100000) {
				shapeTranslateY = (float) ((viewHeight - (shapeScale * 500.0)) / 2.0);
			}
			// New target paths are needed because updatePath transforms into previewPath and
			// overlayPath.
			previewPath = new Path();
			overlayPath = new Path();
			syncActivity();
			updatePath();
			}
	}
	
	public BlurPathView(Context context) {
		super(context);
		
		// Makes sure the framework calls onDraw for this view.
		setWillNotDraw(false);
		 // On API 17 and below the view uses a software layer. Hardware-accelerated canvases there
		 // do not apply mask filters such as glowPaint's BlurMaskFilter.
		 if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	     }
	}
	
	/**
	 * factor scales the frame to the preview. For example, frameWidth 1080 and previewHeight 720
	 * give 1.5. A 90° rotation sends (x, y) to (-y, x), so the translate by frameWidth brings x
	 * back into the positive range.
	 */
	public void configureCameraMatrix(int previewWidth,int previewHeight,int frameWidth,int frameHeight,String CameraMode){
		float factor =((float)frameWidth)/(previewHeight*(1.0f));
	if(CameraMode.equalsIgnoreCase("back")){
			
			cameraMatrix.reset();
			cameraMatrix.postScale(factor,factor);
			cameraMatrix.postRotate(90);
			cameraMatrix.postTranslate(frameWidth,0);			
			// updatePath uses inverseMatrix to map view-space paths back into the frame space of
			// outputBitmap.
			inverseMatrix = new Matrix();
			cameraMatrix.invert(inverseMatrix);
			
	}else{
		
		cameraMatrix.reset();
		cameraMatrix.postScale(factor,factor);
		cameraMatrix.postRotate(90);
		// For the non-back camera the result is also mirrored vertically, so frameHeight is added
		// to bring y back into the positive range.
		cameraMatrix.postScale(1,-1);
		cameraMatrix.postTranslate(frameWidth,frameHeight);
		inverseMatrix = new Matrix();
		cameraMatrix.invert(inverseMatrix);
		
		}
	}
	
	/**
	 * initialize must run first, because the paints are created there. Negative amounts keep the
	 * current values.
	 */
	public void applySettings(BlurCamCameraActivity activity, int pathType, String blurType, int blurAmount,
			int blurStrength, int overlayAmount, String colorOverlayArgb, int strokeWidthPer 
			, int strokeAlphaPercentage, String pathColorArgb, final float pathRotation,
			final float pathScale, final float pathTranslateX, final float pathTranslateY) {
		
		// A pathType <= 0 skips every shape, stroke and colour setting and leaves only the blur
		// step.
		if (pathType > 0) {
			// The transform is stored before loadShape runs, so loadShape keeps it instead of
			// applying defaults; passing -100000, or -1 for the scale, asks for the default.
			this.rotation = pathRotation;
			this.shapeScale = pathScale;
			this.shapeTranslateX = pathTranslateX;
			this.shapeTranslateY = pathTranslateY;
			Log.i("pathType", pathType + "*****");
			shapeType = pathType;
			loadShape(pathType);

			if (overlayAmount >= 0) {
				// A percentage in 0..100 maps to an alpha in 0..255. For example, 50 gives 127.
				overlayAlpha = (int) (overlayAmount * 2.55);
			}
			// Colour strings are "a,r,g,b" decimal lists. Fewer than four parts, or a non-number,
			// throws.
			String[] overlayParts = colorOverlayArgb.split(",");
			overlayColor = Color.argb(Integer.parseInt(overlayParts[0]),
					Integer.parseInt(overlayParts[1]), Integer.parseInt(overlayParts[2]),
					Integer.parseInt(overlayParts[3]));
			if (strokeWidthPer >= 0) {
				// For example, with a 1000x600 view (average 800) and strokeWidthPer = 10, this
				// gives 10/5*1 + 0.1 = 2.1 px.
				strokeWidth = strokeWidthPer / 5.0f
						* ((viewWidth + viewHeight) / 2.0f / 800.0f) + 0.1f;

			}
			if (strokeAlphaPercentage >= 0) {
				strokeAlpha = (int) (strokeAlphaPercentage * 2.55);
			}
			String[] strokeParts = pathColorArgb.split(",");
			strokeColor = Color.argb(Integer.parseInt(strokeParts[0]),
					Integer.parseInt(strokeParts[1]), Integer.parseInt(strokeParts[2]),
					Integer.parseInt(strokeParts[3]));
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setColor(strokeColor);
			strokePaint.setAlpha(strokeAlpha);
			overlayPaint.setColor(overlayColor);
			overlayPaint.setAlpha(overlayAlpha);
		}
		// Apply blur settings
		this.blurType = blurType;
		if (blurAmount >= 0) {
			this.blurAmount = blurAmount;
		}
		if (blurStrength >= 0) {
			this.blurStrength = blurStrength;
		}
		if (this.blurType != null) {
			// This calls the activity passed in as a parameter, not the field set by initialize.
			activity.applyBlurFilter(this.blurType, this.blurAmount, this.blurStrength);
		}
	}

	public void initialize(BlurImageView blurView, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight,
			BlurCamCameraActivity activity) {
		
		this.blurView = blurView;

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.activity = activity;
		// get screen width and height
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics(metrics);
	 	screenWidth = metrics.widthPixels;
	    screenHeight = metrics.heightPixels;
	 	
		shape=new ShapeFactory();	
		shapeMatrix=new Matrix();
		
		//camera
		cameraMatrix = new Matrix();
		
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		//
		glowPaint = new Paint();
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setAntiAlias(true);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);
		//
		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setAntiAlias(true);
		overlayPaint.setStrokeJoin(Paint.Join.ROUND);
		overlayPaint.setStrokeCap(Paint.Cap.ROUND);

		// create outputBitmap for surface canvas drawing
		outputBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		outputCanvas = new Canvas(outputBitmap);
	}
	Matrix cameraMatrix ,inverseMatrix;
	
	public void applyRotation(String pressed ){
		
		// Any string other than plusKey, minusKey included, turns the shape 5° the other way.
		if(pressed.equals(plusKey)){
			rotation += 5;
		} else{
			rotation -=5;
		}
		updatePath();
		syncActivity();
		invalidate();
	}
	
	
	/**
	 * lastAngle and currentAngle start at -1000, meaning unset; ACTION_POINTER_DOWN sets lastAngle
	 * before any two-finger move reads it.
	 */
	float touchDownX, touchDownY, touchX, touchY,
			deltaX, deltaY, rotationDelta, rotationOffset,
			lastAngle = -1000, currentAngle = -1000;
	
	/**
	 * The event must have at least two pointers.
	 */
	float angleBetween(MotionEvent event) {
		
		// This is the angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180,
		// with screen y pointing down.
		float dy = event.getY(0) - event.getY(1);
		float dx = event.getX(0) - event.getX(1);
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}
	
	// selects how processFrame combines the original and the blurred frame
	public int effectMode = 1;
	/**
	 * Blurs out in place with the filter whose name blurType contains, checked in the order
	 * Radial, Zoom, Linear, Gaussian; any other name leaves out unchanged. It also stores the
	 * three settings on the view, so later processFrame calls reuse them, and it passes blurMode
	 * to the filter.
	 */
	public void applyBlurEffect(String blurType, int blurAmount, int blurStrength,
			Mat out, boolean external, int blurMode) {
		this.blurType = blurType;
		this.blurAmount = blurAmount;
		this.blurStrength = blurStrength;
		if (blurType != null) {
			final int elements = 8;
			Log.i("CAMERA val1 val2", blurAmount + "" + "       " + blurStrength + "   "
					+ out.cols() + "   " + out.rows());
			int frameWidth = out.cols();
			int frameHeight = out.rows();

			// blurStrength is bucketed into recursion depth: <=25 gives 0, <=50 gives 2, <=75 gives
			// 4, and anything above gives 8.
			if (blurType.contains("Radial")) {
					int val = 8;
					if (blurStrength <= 25) {
						val = 0;
					} else if (blurStrength <= 50) {
						val = 2;
					} else if (blurStrength <= 75) {
						val = 4;
					}

					// The radius is 45 scaled by blurAmount as a percentage. For example, blurAmount = 50
					// gives 22.5.
					double maxRadius = 45.0;
					maxRadius = maxRadius * (blurAmount / 100.0);
					IntRange recursion = new IntRange("", 0, val, elements);
					IntRange active = new IntRange("", -1, 1, 1);
					DoubleRange radius = new DoubleRange("", 0.0, maxRadius,
							45.0);

					ToneFilter eRadialBlur = new ToneFilter("radialBlur",
							"radialBlur", null, recursion, active, radius);
					// image processing code
					ImageFilterBlurTypes ft = new ImageFilterBlurTypes();
					ft.setup(frameWidth, frameHeight, eRadialBlur, getContext());
					// set the mode
					ft.blurMode = blurMode;
					// Exceptions from the filter are swallowed, and out keeps whatever state
					// blurInPlace left it in.
					try {
						ft.blurInPlace(out);
					} catch (Exception e) {
					}
				
			} else if (blurType.contains("Zoom")) {
				/* ZOOM BLUR */
				int val = 8;
				if (blurStrength <= 25) {
					val = 0;
				} else if (blurStrength <= 50) {
					val = 2;
				} else if (blurStrength <= 75) {
					val = 4;
				}

				IntRange recursionZoom= new IntRange("", 0, val, elements);

				// Here blurAmount is passed unscaled, unlike the Radial radius above.
				DoubleRange numSteps = new DoubleRange("", 0.0, blurAmount, 100.0);
				IntRange eZoomRange = new IntRange("", 1, 1, -1);

				ToneFilter eZoomBlur = new ToneFilter("zoomBlur", "zoomBlur",
						null, recursionZoom, numSteps, eZoomRange);
				// image processing code
				ImageFilterBlurTypes ft = new ImageFilterBlurTypes();
				ft.setup(frameWidth, frameHeight, eZoomBlur, getContext());
				// set the mode
				ft.blurMode = blurMode;
				try {
					ft.blurInPlace(out);
				} catch (Exception e) {
				}
			} else if (blurType.contains("Linear")) {
				/* LINEAR BLUR */
				int val = 8;
				if (blurStrength <= 25) {
					val = 0;
				} else if (blurStrength <= 50) {
					val = 2;
				} else if (blurStrength <= 75) {
					val = 4;
				}

				IntRange recursionLinear = new IntRange("", 0, val, elements);

				FloatRange amountRange = new FloatRange("", 0,blurAmount, 100);
				
				// linearAngle is a public field set from outside; it is the only blur input that
				// does not come in as a parameter.
				DoubleRange angleRange = new DoubleRange("", 0.0,linearAngle, 100.0);

				ToneFilter eLinearBlur = new ToneFilter("linearBlur",
						"linearBlur", null, recursionLinear, amountRange, angleRange);
				// image processing code
				ImageFilterBlurTypes ft = new ImageFilterBlurTypes();
				ft.setup(frameWidth, frameHeight, eLinearBlur, getContext());
				// set the mode
				ft.blurMode = blurMode;
				try {
					ft.blurInPlace(out);
				} catch (Exception e) {
				}
			} else if (blurType.contains("Gaussian")) {
				// For example, blurAmount = 100 and cols = 540 give value1 = 75 and kernelX =
				// (int)(75*540/500) = 81, which is already odd, so sX = 81/15*3.5 = 18.9. When
				// both kernels round to 0, out is left untouched.
				double value1 = blurAmount / 100.0 * 75;
				// The blur runs at half resolution and is scaled back up, so in full-frame pixels
				// each kernel covers about twice the span.
				int cols = out.cols() / 2;
				int rows = out.rows() / 2;
				int kernelX = (int) (value1 * (cols / 500d));
				int kernelY = (int) (value1 * (rows / 500d));
				if (kernelX != 0 || kernelY != 0) {
					org.opencv.core.Size sz = new org.opencv.core.Size((cols), (rows));
					Imgproc.resize(out, out, sz);
					// Even kernel sizes are raised by one so that each kernel has a center pixel.
					int kx = (kernelX % 2 == 0) ? kernelX + 1 : kernelX;
					double sX = (kx / 15f) * 3.5f;
					int ky = (kernelY % 2 == 0) ? kernelY + 1 : kernelY;
					double sY = (ky / 15f) * 3.5f;
					Imgproc.GaussianBlur(out, out, new org.opencv.core.Size(kx, ky), sX, sY);
					sz = new org.opencv.core.Size((frameWidth), (frameHeight));
					Imgproc.resize(out, out, sz);
				}
			}
		}
	}

	/**
	 * Builds a lower layer (mask) and an upper layer (picBitmap) according to effectMode. It then
	 * paints the overlay, the shape region and the stroke on the upper layer, composites that onto
	 * the lower one, and writes the result back into out.
	 */
	public void processFrame(Mat out) {
		Bitmap mask = null;
		Bitmap picBitmap = null;

		// effectMode must be 1 to 4; any other value leaves mask and picBitmap null. Each mode
		// decides which Mat gets blurred and which one ends up under (mask) or over (picBitmap)
		// the shape drawing.
		if (effectMode == 1) {
			// Mode 1 copies the unblurred colour frame to mask before out is blurred in place for
			// picBitmap.
			mask = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(out, mask);
			mask.setHasAlpha(true);

			applyBlurEffect(blurType, blurAmount, blurStrength, out, true, 0);

			picBitmap = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(out, picBitmap);
			picBitmap.setHasAlpha(true);
		} else if (effectMode == 2) {
			// Mode 2 keeps a greyscale copy of the unblurred frame for the lower layer and blurs
			// the colour frame for the upper one.
			Mat blurredOrig = new Mat();
			Imgproc.cvtColor(out, blurredOrig, Imgproc.COLOR_RGB2GRAY);
			applyBlurEffect(blurType, blurAmount, blurStrength, out, true, 0);

			picBitmap = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(out, picBitmap);
			picBitmap.setHasAlpha(true);

			mask = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(blurredOrig, mask);
			blurredOrig.release();
			mask.setHasAlpha(true);
		} else if (effectMode == 3) {
			// Mode 3 blurs the greyscale copy with blurMode 1 for the upper layer, and the
			// untouched colour frame becomes the lower layer.
			Mat blurredOrig = new Mat();
			Imgproc.cvtColor(out, blurredOrig, Imgproc.COLOR_RGB2GRAY);
			applyBlurEffect(blurType, blurAmount, blurStrength, blurredOrig,
					true, 1);

			picBitmap = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(blurredOrig, picBitmap);
			picBitmap.setHasAlpha(true);

			blurredOrig.release();
			mask = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(out, mask);
			mask.setHasAlpha(true);
		} else if (effectMode == 4) {
			// Mode 4 makes both layers greyscale, taking the lower one before the blur.
			Mat blurredOrig = new Mat();
			Imgproc.cvtColor(out, blurredOrig, Imgproc.COLOR_RGB2GRAY);
			mask = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(blurredOrig, mask);
			mask.setHasAlpha(true);
			applyBlurEffect(blurType, blurAmount, blurStrength, blurredOrig,
					true, 1);

			picBitmap = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(blurredOrig, picBitmap);
			picBitmap.setHasAlpha(true);
			blurredOrig.release();
		}

		Path localBoundingPath = null;
		// ratio converts view-space translation and stroke width into the Mat's pixel space. For
		// example, with a ratio of 2, a 3 px preview stroke is drawn 6 px wide.
		float ratio = 1.0f*out.cols() / viewWidth;
		Path strokePath = null;
		if (shapePath != null) {
			strokePath = new Path();
			localBoundingPath = new Path();

			// Rotation is about the shape-space pivot (250, 250) and happens before scaling and
			// translation. Reordering these calls moves the shape.
			shapeMatrix.reset();
			shapeMatrix.postRotate(rotation, pivotX, pivotY);
			shapeMatrix.postScale(shapeScale * ratio, shapeScale * ratio);
			shapeMatrix.postTranslate(shapeTranslateX * ratio, shapeTranslateY
					* ratio);

			shapePath.transform(shapeMatrix, strokePath);
			// The outline (shapePath) and the fill region (shape.shapePath) get the same matrix,
			// so they line up in the frame.
			shape.shapePath.transform(shapeMatrix, localBoundingPath);
			localBoundingPath
					.setFillType(useDefaultFill ? shape.fillType
							: shape.inverseFillType);
		}
		Canvas maskCanv = new Canvas(mask);
		Canvas picCanvas = new Canvas(picBitmap);

		// draw color overlay
		if (overlayAlpha > 0) {
			// drawPaint covers the whole upper layer with the overlay colour before the shape is
			// drawn on top of it.
			picCanvas.drawPaint(overlayPaint);
			Log.i("colorOverlayAlpha", "colorOverlayAlpha");
		}

		// DRAW STROKE
		if (localBoundingPath != null && shape != null) {
			picCanvas.drawPath(localBoundingPath, shape.paint);
			Log.i("localBoundingPath", "localBoundingPath");
		}

		if (strokePath != null && strokePaint != null) {
			// A copy is used so that scaling the width to the frame leaves the on-screen
			// strokePaint unchanged.
			Paint targetPaint = new Paint(strokePaint);
			targetPaint.setStrokeWidth(strokeWidth * ratio);

			picCanvas.drawPath(strokePath, targetPaint);
			Log.i("localCopyPath", "localCopyPath");
		}
		// picBitmap, with the overlay and strokes on it, is composited onto mask with no paint,
		// and mask is written back into out.
		maskCanv.drawBitmap(picBitmap, 0, 0, null);
		if (picBitmap != null) {
			// picBitmap is recycled right after compositing, and mask only after its pixels have
			// been copied into out.
			picBitmap.recycle();
		}
		Utils.bitmapToMat(mask, out);
		mask.recycle();
		// bitmapToMat yields RGBA, so this final conversion leaves out as 3-channel BGR.
		Imgproc.cvtColor(out, out, Imgproc.COLOR_RGBA2BGR);
	}
	
	/**
	 * applyRotation compares its argument with plusKey using equals.
	 */
	String plusKey = "rotationPlus",minusKey = "rotationMinus";
	String defaultModeKey = "1",modeKeyOne = "1",modeKeyTwo = "2",modeKeyThree = "3",modeKeyFour = "4";
	/**
	 * Piecewise mapping: minScale..1 covers 0..50, and 1..maxScale covers 50..100. For example,
	 * scale 1.5 gives 75 and scale 0.55 gives 25. setSeekbarShapeSize is its inverse.
	 */
	public int getSeekbarShapeSize(){
		return (int) ((shapeScale > 1) ?
			   	50+((((shapeScale-1)/(maxScale-1)*50))):(((shapeScale-minScale)/(1-minScale))*50));
	}
	
	Bitmap outputBitmap;
	Canvas outputCanvas;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Composes in frame space inside outputBitmap: first the last photo, then the shape region
		// while showOverlay is on, then the colour overlay. previewPath is drawn straight onto the
		// view canvas, because it is in view pixels. Nothing from outputBitmap reaches the screen
		// while photoBitmap is null.
		if(outputCanvas!=null){
			if(photoBitmap!=null)
				outputCanvas.drawBitmap(photoBitmap, 0, 0,null);
			// shape must be non-null whenever overlayPath is set and showOverlay is on.
			if(overlayPath!=null && showOverlay)
				outputCanvas.drawPath(overlayPath,shape.paint);
			if(overlayAlpha>0)
				if(overlayPath!=null)
					outputCanvas.drawPath(overlayPath,overlayPaint);
				
			if(photoBitmap!=null){
				// cameraMatrix maps frame pixels to view pixels, which undoes the inverse mapping
				// that updatePath applied to overlayPath.
				canvas.drawBitmap(outputBitmap, cameraMatrix, null);
				
			}
			
			if(previewPath!=null)
				if(strokePaint!=null)
					canvas.drawPath(previewPath, strokePaint);
		}
		
	}
	
	
	/**
	 * When true, gestures still run but rotation and translation stay fixed; pinch scaling in
	 * ScaleListener does not check this flag.
	 */
	boolean lockPosition=false;
	
	public boolean dragging=false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
			if(shapePath!=null){
	        	if(scaleDetector != null){
	                // The detector sees every event first, so pinch scaling runs alongside the
	                // rotation and pan handling below.
	                scaleDetector.onTouchEvent(event); 
	        	}
	        }else return true;

		// After a second finger goes down, dragging stops single-finger panning until ACTION_UP,
		// so the pinch does not also move the shape.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	    	if(!dragging){
	    		touchDownX = event.getX();
	    		touchDownY = event.getY();
	    	}
	        break;
	    case MotionEvent.ACTION_UP:
	        dragging = false;
	        break;
	    case MotionEvent.ACTION_POINTER_DOWN:
	        dragging = true;
	        lastAngle = angleBetween(event);
	        break;

	    case MotionEvent.ACTION_MOVE:
	    	// With two pointers, the change in finger angle since the last event is added to
	    	// rotation. For example, lastAngle 10 and currentAngle 25 turn the shape 15°.
	    	if(event.getPointerCount() == 2) {
	    		currentAngle = angleBetween(event);
		        if(!lockPosition){
		        	rotation = rotation + currentAngle - lastAngle;
		        }
		        lastAngle = currentAngle;
		        syncActivity();
		        updatePath();
		        invalidate();
	    	}
	        if(!dragging){
	        	touchX = event.getX();
	        	touchY = event.getY();
	        	deltaX = touchX - touchDownX;
	        	deltaY = touchY - touchDownY;
	        	if(!lockPosition){
	        		// The deltas are in view pixels, the same units that updatePath uses for
	        		// translation.
	        		shapeTranslateX += deltaX;
	        		shapeTranslateY += deltaY;	        	
		        }
	        	// The touch-down point moves each time, so every move adds only the step since the
	        	// previous event.
	        	touchDownX = touchX;
	        	touchDownY = touchY;
	        	updatePath();
	        	syncActivity();
	        	invalidate();
	        }
	        break;
	    }
			return true;
	}
	
	public void setColorOverlay(int color){
		overlayColor=color;
		overlayPaint.setColor(overlayColor);
		overlayPaint.setAlpha(overlayAlpha);
		invalidate();
		
	}
	
	public void setGlowAmount(int glow){
		// Widths below 0.5 are treated as no glow.
		glowWidth=glow/5.0f*((viewWidth+viewHeight)/2.0f/800.0f)*2f;
		// For example, glow 10 on a view averaging 800 px gives 10/5*1*2 = 4 px, and a blur radius
		// of 1 + 4*1.5 = 7.
		if(glowWidth < 0.5f)
			glowWidth=0.0f;
		if(glow==0) glowWidth= 0;
		glowPaint.setStrokeWidth(glowWidth);
		// BlurMaskFilter rejects a radius <= 0. The 1+ keeps it valid when glowWidth is 0.
		glowPaint.setMaskFilter(new BlurMaskFilter(1+(glowWidth*1.5f),BlurMaskFilter.Blur.OUTER));
		invalidate();
	}
	public void setGlowColor(int color){
		glowColor=color;
		glowPaint.setColor(glowColor);
		invalidate();
	}
	
	
	
	public void setPathColor(int color){
		strokeColor=color;
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeAlpha);	
		
		// While glow is off, its colour follows the stroke colour.
		if(glowWidth==0.0f)
			glowPaint.setColor(glowColor=strokeColor);		
		invalidate();
	}
	
	/**
	 * Inverse of getSeekbarShapeSize. Progress 50 always gives scale 1.
	 */
	public void setSeekbarShapeSize(int progress){
		// Progress outside 0..100 yields a scale outside [minScale, maxScale], since nothing here
		// clamps it.
		float factor;
		if(progress>50)
		 { factor=((progress-50.0f)/50.0f)*((maxScale-1));
		   shapeScale= 1+factor;
         }
	    else
	    { 
		 factor= (progress/50.0f)*(1-minScale);			
		shapeScale= minScale+factor;
        }
		updatePath();
		syncActivity();
		invalidate();
	}
	
	public void setStrokeAlpha(int alpha){
		// alpha is a percentage; 100 gives 255.
		strokeAlpha=(int) (alpha*2.55);
		strokePaint.setAlpha(strokeAlpha  );
		invalidate();

	}
	
	public void setStrokeWidth(float width){
		// This uses the same formula as applySettings, so width 10 on a view averaging 800 px
		// gives 2.1 px.
		strokeWidth=width/5.0f*((viewWidth+viewHeight)/2.0f/800.0f)+0.1f;
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}
	/**
	 * Loads a shape and resets stroke, glow and overlay to their defaults, taking colours from the
	 * activity's stored strings when an activity is set. The transform keeps earlier values,
	 * because loadShape fills only the unset ones.
	 */
	public void setType(int no) {
		shapeType=no;
		loadShape(no);
		// For example, a view averaging 800 px gives a 4 px default stroke.
		strokeWidth=(viewWidth+viewHeight)/2.0f/800.0f*4.0f;
		// Shape types from 801 to 899 get a fixed 1 px stroke.
		if(shapeType<900&&shapeType>800)
			   strokeWidth=1;
		strokeAlpha=255;
		strokeColor=Color.argb(255, 255, 255,255);
		if(activity!=null){
		String[] strokeParts = activity.pathColorArgb.split(",");
		strokeColor=Color.argb(Integer.parseInt(strokeParts[0]),Integer.parseInt(strokeParts[1]),Integer.parseInt(strokeParts[2]),Integer.parseInt(strokeParts[3]));
		}
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeAlpha);
		
		glowColor=strokeColor;
		glowWidth=0.0f;
		glowPaint.setColor(glowColor);
		glowPaint.setStrokeWidth(glowWidth);
		glowPaint.setMaskFilter(new BlurMaskFilter(1+(glowWidth*1.5f),BlurMaskFilter.Blur.OUTER));
		
		
		overlayColor=Color.argb(255, 0, 0,0);
		overlayAlpha=0;
		if(activity!=null){
			String[] overlayParts = activity.colorOverlayArgb.split(",");
			overlayColor =Color.argb(Integer.parseInt(overlayParts[0]),Integer.parseInt(overlayParts[1]),Integer.parseInt(overlayParts[2]),Integer.parseInt(overlayParts[3]));
			if(activity.overlayAmount>=0)
				overlayAlpha=(int)(activity.overlayAmount*2.55);
		}
		
		overlayPaint.setColor(overlayColor);
		overlayPaint.setAlpha(overlayAlpha);
		
		
		// postInvalidate lets this method be called from a thread other than the UI thread.
		postInvalidate();
		
	}
	
	/**
	 * Rebuilds previewPath and overlayPath from the current transform; loadShape must have created
	 * both target paths first.
	 */
	public void updatePath(){
		if(shapePath!=null){
			if(shapeMatrix==null)
				shapeMatrix=new Matrix();
			shapeMatrix.reset();
			shapeMatrix.postRotate(rotation,pivotX,pivotY);
			shapeMatrix.postScale(shapeScale,shapeScale);
			shapeMatrix.postTranslate(shapeTranslateX, shapeTranslateY);
			shapePath.transform(shapeMatrix, previewPath);
			shape.shapePath.transform(shapeMatrix, overlayPath);
			// overlayPath is mapped back through the inverse camera matrix because onDraw paints
			// it into outputBitmap, which is shown through cameraMatrix. configureCameraMatrix
			// must therefore run before the first updatePath.
			overlayPath.transform(inverseMatrix);
			// The fill-type choice here is the opposite of the one in processFrame for the same
			// useDefaultFill value, so a change to one side needs the matching change to the
			// other.
			overlayPath.setFillType((useDefaultFill?
				 		  shape.inverseFillType:
				 		  shape.fillType));
		}
	}
	
	public void setColorOverlayAlpha(int alpha){
		// alpha is a percentage mapped to 0..255.
		overlayAlpha = (int) (alpha*2.55);
		overlayPaint.setAlpha(overlayAlpha);
		invalidate();
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

        	if(detector != null){
        		// getScaleFactor is the change since the previous onScale, so multiplying
        		// shapeScale by it accumulates the pinch; without a detector the previous factor
        		// is reused.
        		scaleFactor = detector.getScaleFactor();
            }
            
           	shapeScale *= scaleFactor;
           	
           	// Scale is clamped to [minScale, maxScale], which is [0.1, 2].
           	shapeScale = Math.max(minScale, Math.min(shapeScale, maxScale));
           
           	updatePath();
        	// activity must be non-null here.
        	activity.onShapeSizeChanged(getSeekbarShapeSize());
        	syncActivity();
        	invalidate();
            return true;
        }
    }	
	
	float scaleFactor=1.0f;
	Matrix shapeMatrix;
	 
	 Bitmap photoBitmap=null;
	 
		 public String blurType=null;

	/**
	 * After release the paints and bitmaps are gone, so initialize must run again before this view
	 * is used.
	 */
	public void release() {
		shapePath=null; overlayPath=null;
		shape=null;outputCanvas=null;previewPath=null; strokePaint=null; overlayPaint=null;
		if(photoBitmap!=null){ photoBitmap.recycle(); photoBitmap=null;}
		if(outputBitmap!=null) { outputBitmap.recycle(); outputBitmap=null; }
	}

	public void setPhotoFrame(Mat out,boolean showFrame) {
		// photoBitmap is allocated once from the first frame, so later Mats must match its
		// dimensions.
		if(photoBitmap==null){
			photoBitmap = Bitmap.createBitmap(out.cols(), out.rows(),
					Bitmap.Config.ARGB_8888);
		}
		Utils.matToBitmap(out, photoBitmap);
		// showFrame also decides whether onDraw fills the shape region over the frame.
		this.showOverlay=showFrame;
		invalidate();
	}
	
	boolean showOverlay=false;
	
	public int linearAngle=0;
}
