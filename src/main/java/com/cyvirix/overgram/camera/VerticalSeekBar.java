/*
 * A SeekBar that is measured, drawn and touched in a rotated frame, so it stands vertically with
 * its maximum at the top. Each touch sets progress from the finger's Y position, clamped to 0–100,
 * and then calls onExposureChanged on the BlurCamCameraActivity that created it.
 */
package com.cyvirix.overgram.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	Context context;
	public int progressValue = 0;
	public int initialProgress = 0;

	public VerticalSeekBar(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by −90° and shifting by the height maps the horizontal bar's drawing onto the
		// vertical view.
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures with width and height swapped, then swaps the result back, so the bar's length
		// follows the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			// Y is inverted: with max 100 and height 400, a touch at y = 100 gives 100 − 25 = 75.
			progressValue = getMax()
					- (int) (getMax() * event.getY() / getHeight());
			progressValue = Math.min(progressValue, 100);
			progressValue = Math.max(progressValue, 0);
			setProgress(progressValue);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			
				Log.i("verticalseekbar.java", progressValue + "");
				((BlurCamCameraActivity) context).onExposureChanged();
			
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

}
