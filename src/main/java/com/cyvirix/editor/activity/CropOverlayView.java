package com.cyvirix.editor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cyvirix.autoblurcamera.BackgroundView;
import com.cyvirix.errors.FilterException;
import com.cyvirix.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop rectangle drawn over the picture of the crop screen. The picture itself is shown by
 * the BackgroundView under it: rotate and flip redraw that view's editableBitmap. The rectangle
 * and its corners are dragged on the picture; a ratio keeps its shape. saveCroppedImage applies
 * the same turn, flip and crop to input_hd.png at full resolution and writes input.png at the
 * editor's display size.
 */
public class CropOverlayView extends View {

	Bitmap image;
	BackgroundView lowerView;
	int screenWidth, screenHeight;
	// The box the picture is fitted in, as the crop screen and the editor fit it.
	float boxWidth, boxHeight;
	boolean keepRatio;
	// Turn and flip of the picture, applied in the order the buttons were pressed.
	Matrix transform = new Matrix();
	// The picture as shown: its size, and where it sits in this view.
	int shownWidth, shownHeight;
	float left, top;
	// The crop rectangle in the shown picture's coordinates. A ratio of 0 is free.
	RectF cropRect = new RectF();
	float cropRatio = 0;
	// Touch: the dragged corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), 4 for
	// the whole rectangle, -1 for none.
	int dragMode = -1;
	float lastX, lastY;
	float handleRadius, minSize;
	Paint dimPaint, borderPaint, handlePaint;

	public CropOverlayView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		handleRadius = 24 * density;
		minSize = 32 * density;
		dimPaint = new Paint();
		dimPaint.setColor(Color.argb(153, 0, 0, 0));
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
		borderPaint.setColor(Color.WHITE);
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setColor(Color.WHITE);
	}

	/**
	 * image is the picture at display size, fitted in the box the screen size gives; keepRatio
	 * locks the rectangle to the picture's own shape from the start.
	 */
	public void setImage(Bitmap image, int screenWidth, int screenHeight, boolean keepRatio) {
		this.image = image;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.keepRatio = keepRatio;
		float density = getResources().getDisplayMetrics().density;
		boxWidth = screenWidth * 0.95f;
		boxHeight = screenHeight - screenWidth * 0.185f * 2 - 10 * density;
		shownWidth = image.getWidth();
		shownHeight = image.getHeight();
		cropRatio = keepRatio ? (float) shownWidth / shownHeight : 0;
		resetCropRect();
	}

	public void setLowerView(BackgroundView lowerView) {
		this.lowerView = lowerView;
	}

	/**
	 * Shows the picture in the lower view (again, after a release) with the current turn and
	 * flip.
	 */
	public void prepareBitmaps() {
		if (lowerView == null || image == null || image.isRecycled()) return;
		if (lowerView.editableBitmap == null || lowerView.editableBitmap.isRecycled()
				|| lowerView.backgroundBitmap == null) {
			redrawPicture();
		}
		placePicture();
	}

	public void releaseBitmaps() {
		if (lowerView != null) {
			lowerView.backgroundBitmap = null;
			lowerView.postInvalidate();
		}
		image = null;
	}

	public void setRotationFlip(String command) {
		if ("RotateLeft".equals(command)) {
			transform.postRotate(-90);
		} else if ("RotateRight".equals(command)) {
			transform.postRotate(90);
		} else if ("FlipVertical".equals(command)) {
			transform.postScale(1, -1);
		} else if ("FlipHorizontal".equals(command)) {
			transform.postScale(-1, 1);
		} else {
			return;
		}
		if (image == null || image.isRecycled()) return;
		redrawPicture();
		placePicture();
		resetCropRect();
		invalidate();
	}

	/**
	 * "free" lets the rectangle take any shape, "insta" is the 4:5 portrait post, and "w:h" the
	 * width to height ratio.
	 */
	public void setCropRatio(String tag) {
		cropRatio = ratioOf(tag);
		resetCropRect();
		invalidate();
	}

	static float ratioOf(String tag) {
		if ("insta".equals(tag)) return 4f / 5f;
		int colon = tag.indexOf(':');
		if (colon < 0) return 0;
		return Float.parseFloat(tag.substring(0, colon)) / Float.parseFloat(tag.substring(colon + 1));
	}

	/**
	 * The largest rectangle of the ratio centred in the picture; the whole picture when free.
	 */
	void resetCropRect() {
		float w = shownWidth, h = shownHeight;
		if (cropRatio > 0) {
			if (w / h > cropRatio) {
				w = h * cropRatio;
			} else {
				h = w / cropRatio;
			}
		}
		float x = (shownWidth - w) / 2, y = (shownHeight - h) / 2;
		cropRect.set(x, y, x + w, y + h);
	}

	/**
	 * Draws the turned and flipped picture, fitted in the box, into a new editable bitmap of the
	 * lower view.
	 */
	void redrawPicture() {
		Matrix m = new Matrix(transform);
		RectF bounds = new RectF(0, 0, image.getWidth(), image.getHeight());
		m.mapRect(bounds);
		// Upright or upside down, the picture already fits the box as it was given.
		float scale = Math.round(bounds.width()) == image.getWidth() ? 1
				: Math.min(boxWidth / bounds.width(), boxHeight / bounds.height());
		m.postTranslate(-bounds.left, -bounds.top);
		m.postScale(scale, scale);
		shownWidth = Math.max(1, Math.round(bounds.width() * scale));
		shownHeight = Math.max(1, Math.round(bounds.height() * scale));
		Bitmap shown = Bitmap.createBitmap(shownWidth, shownHeight, Bitmap.Config.ARGB_8888);
		new Canvas(shown).drawBitmap(image, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (lowerView != null) {
			Bitmap old = lowerView.editableBitmap;
			lowerView.editableBitmap = shown;
			lowerView.backgroundBitmap = shown;
			if (old != null && old != lowerView.bitmap && old != image) old.recycle();
		}
	}

	/**
	 * Centres the picture in this view (the lower view has the same size).
	 */
	void placePicture() {
		float w = getWidth() > 0 ? getWidth() : shownWidth;
		float h = getHeight() > 0 ? getHeight() : shownHeight;
		left = (w - shownWidth) / 2;
		top = (h - shownHeight) / 2;
		if (lowerView != null) {
			lowerView.backgroundMatrix.setTranslate(left, top);
			lowerView.invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placePicture();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shownWidth == 0) return;
		float l = left + cropRect.left, t = top + cropRect.top;
		float r = left + cropRect.right, b = top + cropRect.bottom;
		// Dims the picture outside the rectangle.
		canvas.drawRect(left, top, left + shownWidth, t, dimPaint);
		canvas.drawRect(left, b, left + shownWidth, top + shownHeight, dimPaint);
		canvas.drawRect(left, t, l, b, dimPaint);
		canvas.drawRect(r, t, left + shownWidth, b, dimPaint);
		canvas.drawRect(l, t, r, b, borderPaint);
		float radius = handleRadius / 4;
		canvas.drawCircle(l, t, radius, handlePaint);
		canvas.drawCircle(r, t, radius, handlePaint);
		canvas.drawCircle(r, b, radius, handlePaint);
		canvas.drawCircle(l, b, radius, handlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - left, y = event.getY() - top;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragMode = cornerAt(x, y);
				if (dragMode < 0 && cropRect.contains(x, y)) dragMode = 4;
				lastX = x;
				lastY = y;
				return dragMode >= 0;
			case MotionEvent.ACTION_MOVE:
				if (dragMode == 4) {
					moveRect(x - lastX, y - lastY);
				} else if (dragMode >= 0) {
					dragCorner(dragMode, x, y);
				}
				lastX = x;
				lastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragMode = -1;
				return true;
		}
		return false;
	}

	int cornerAt(float x, float y) {
		float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
		float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
		for (int i = 0; i < 4; i++) {
			if (Math.abs(x - xs[i]) <= handleRadius && Math.abs(y - ys[i]) <= handleRadius) return i;
		}
		return -1;
	}

	void moveRect(float dx, float dy) {
		dx = Math.max(-cropRect.left, Math.min(dx, shownWidth - cropRect.right));
		dy = Math.max(-cropRect.top, Math.min(dy, shownHeight - cropRect.bottom));
		cropRect.offset(dx, dy);
	}

	/**
	 * Moves one corner to (x, y) within the picture; the opposite corner stays. With a ratio the
	 * shorter side decides the size.
	 */
	void dragCorner(int corner, float x, float y) {
		float ox = (corner == 0 || corner == 3) ? cropRect.right : cropRect.left;
		float oy = (corner == 0 || corner == 1) ? cropRect.bottom : cropRect.top;
		x = Math.max(0, Math.min(x, shownWidth));
		y = Math.max(0, Math.min(y, shownHeight));
		float min = Math.min(minSize, Math.min(shownWidth, shownHeight));
		float w = Math.max(Math.abs(x - ox), min), h = Math.max(Math.abs(y - oy), min);
		if (cropRatio > 0) {
			if (w / h > cropRatio) {
				w = h * cropRatio;
			} else {
				h = w / cropRatio;
			}
		}
		// The corner stays on its side of the opposite one.
		float nx = (corner == 0 || corner == 3) ? ox - w : ox + w;
		float ny = (corner == 0 || corner == 1) ? oy - h : oy + h;
		if (nx < 0 || ny < 0 || nx > shownWidth || ny > shownHeight) return;
		cropRect.set(Math.min(ox, nx), Math.min(oy, ny), Math.max(ox, nx), Math.max(oy, ny));
	}

	/**
	 * Turns, flips and crops input_hd.png at full resolution, writes it back, and writes input.png
	 * fitted in the box. When the full picture cannot be processed, the picture as given is written
	 * as input.png, unturned and uncropped like input_hd.png, and the answer is "error".
	 */
	public String saveCroppedImage() throws FilterException {
		String hdPath = StorageUtils.storagePath + "input_hd.png";
		if (!new File(hdPath).exists()) {
			FilterException ex = new FilterException();
			ex.setCode(1005);
			throw ex;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap hd = BitmapFactory.decodeFile(hdPath, options);
			Bitmap turned = Bitmap.createBitmap(hd, 0, 0, hd.getWidth(), hd.getHeight(), transform, true);
			if (turned != hd) hd.recycle();
			int x0 = Math.round(cropRect.left * turned.getWidth() / shownWidth);
			int y0 = Math.round(cropRect.top * turned.getHeight() / shownHeight);
			int x1 = Math.round(cropRect.right * turned.getWidth() / shownWidth);
			int y1 = Math.round(cropRect.bottom * turned.getHeight() / shownHeight);
			x1 = Math.max(x0 + 1, Math.min(x1, turned.getWidth()));
			y1 = Math.max(y0 + 1, Math.min(y1, turned.getHeight()));
			Bitmap cropped = Bitmap.createBitmap(turned, x0, y0, x1 - x0, y1 - y0);
			if (cropped != turned) turned.recycle();
			writePng(cropped, hdPath);
			Bitmap display = fitToBox(cropped);
			writePng(display, StorageUtils.storagePath + "input.png");
			if (display != cropped) display.recycle();
			cropped.recycle();
			return "success";
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			try {
				writePng(image, StorageUtils.storagePath + "input.png");
			} catch (Exception e2) {
				FilterException ex = new FilterException();
				ex.setCode(1003);
				ex.setMessage(e2.toString());
				throw ex;
			}
			return "error";
		}
	}

	/**
	 * Scales the picture to fit the box, with even sides, as the crop screen fits the picked one.
	 */
	Bitmap fitToBox(Bitmap picture) {
		double ratio = (double) picture.getWidth() / picture.getHeight();
		int width = (int) boxWidth;
		int height = (int) (width / ratio);
		if (height > (int) boxHeight) {
			height = (int) boxHeight;
			width = (int) (height * ratio);
		}
		if (width % 2 == 1) width++;
		if (height % 2 == 1) height++;
		return Bitmap.createScaledBitmap(picture, width, height, true);
	}

	static void writePng(Bitmap bitmap, String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
