/*
 * Draws focus guides over the camera viewport. A full-strength line sits at offsetY, half-strength
 * lines at offsetY plus and minus offsetZ, and quarter-strength lines a further 0.05/blurSize out.
 * Values from -1 to 1 map from the top to the bottom of the viewport.
 */
package com.cyvirix.autoblurcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class BlurCamOverlayView extends View {

	BlurCamMainActivity mainActivity;
	
	Paint paint = new Paint();
	
	float baseStrokeWidth = -1;
	
	/**
	 * Each marker is a wide translucent black line under a thinner white one, using a base width
	 * of 2 dp computed once. An offsetY of -0.1 lands 45% of the way down the viewport.
	 */
	private void drawMarker(Canvas canvas, float value, float strength) {
		if (baseStrokeWidth < 0)
			baseStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

		// The lines span the camera viewport width.
		float top = mainActivity.cameraView.viewportY;
		float bottom = top + mainActivity.cameraView.viewportHeight;
		float left = mainActivity.cameraView.viewportX;
		float right = left + mainActivity.cameraView.viewportWidth;

		float y = top + (bottom - top) * (0.5f + 0.5f * value);
		
		paint.setStrokeWidth(strength * 3 * baseStrokeWidth);
		paint.setARGB(120, 0, 0, 0);
		canvas.drawLine(left, y, right, y, paint);
		paint.setStrokeWidth(strength * baseStrokeWidth);
		paint.setARGB(255, 255, 255, 255);
		canvas.drawLine(left, y, right, y, paint);
	}	
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		canvas.drawARGB(0, 0, 0, 0);
		
		// Guides are drawn only when the view was created inside the main activity.
		if (mainActivity != null) {
			float y = mainActivity.cameraView.offsetY;
			float z = mainActivity.cameraView.offsetZ;
			float blurSize = mainActivity.cameraView.blurSize;
			drawMarker(canvas, y, 1.0f);
			drawMarker(canvas, y - z, 0.5f); 
			drawMarker(canvas, y + z, 0.5f); 
			// With blurSize 0.125 the outer lines sit 0.4 beyond the inner ones. A blurSize of 0
			// gives infinity, not an exception.
			drawMarker(canvas, y - z - 0.05f / blurSize, 0.25f); 
			drawMarker(canvas, y + z + 0.05f / blurSize, 0.25f); 
		}
	}
	
	public BlurCamOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof BlurCamMainActivity)
			mainActivity = (BlurCamMainActivity) context;
	}	
}
