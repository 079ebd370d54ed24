/*
 * Draws one bitmap through a matrix and owns the bitmaps it is handed. onDraw paints
 * backgroundBitmap through backgroundMatrix with bitmap filtering. The two release methods recycle
 * each field and set it to null, so later draws and releases skip it. releaseBitmaps clears the
 * crop screen's two extra bitmaps first, then the shown one.
 */
package com.cyvirix.autoblurcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * The bottom layer of the editor and of the crop screen: draws backgroundBitmap through
 * backgroundMatrix. The editor's preview shares its image matrix here, so both layers stay
 * aligned; the crop screen keeps the scaled picture in bitmap and the copy shown and edited by its
 * overlay in editableBitmap.
 */
public class BackgroundView extends View {

	public Bitmap backgroundBitmap;
	public Matrix backgroundMatrix = new Matrix();
	public Bitmap bitmap;
	public Bitmap editableBitmap;
	/**
	 * Filtering smooths the picture when the matrix scales or rotates it.
	 */
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BackgroundView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap may be recycled on another thread before the view is detached.
		Bitmap shown = backgroundBitmap;
		if (shown != null && !shown.isRecycled()) {
			canvas.drawBitmap(shown, backgroundMatrix, paint);
		}
	}

	/**
	 * Recycles the shown bitmap (the editor's sharp layer).
	 */
	public void release() {
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			// Setting the field to null after recycling makes a second release do nothing and
			// makes onDraw draw nothing.
			backgroundBitmap = null;
		}
	}

	/**
	 * Recycles the crop screen's bitmaps and the shown one.
	 */
	public void releaseBitmaps() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (editableBitmap != null) {
			editableBitmap.recycle();
			editableBitmap = null;
		}
		release();
	}
}
