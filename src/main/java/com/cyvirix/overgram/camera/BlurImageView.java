/*
 * Draws a blur bitmap through a transform matrix. updateMatrix picks a scale from the blur type
 * and strength, then turns the image a quarter turn and, for any camera other than the back one,
 * mirrors it. onDraw paints only once both the bitmap and the matrix exist. setBitmap triggers a
 * redraw, while clearBitmap drops both without one.
 */
package com.cyvirix.overgram.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

public class BlurImageView extends ImageView {

	public BlurImageView(Context context) {
		super(context);
		// Ensures onDraw is called for this view.
		this.setWillNotDraw(false);
	}

	
	public Matrix matrix;
	public Bitmap bitmap;
	
	public void clearBitmap()
	{
		this.bitmap=null;
		this.matrix=null;
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap=bitmap;
		invalidate();
	}
	
	float scale;
	/**
	 * If type names none of the known blurs, scale keeps its value from the previous call, which
	 * is zero on the first call.
	 */
	public void updateMatrix(int previewWidth, int previewHeight , int surfaceWidth, int surfaceHeight,String camera,String type, int blurStrength)
	{
		if(type.contains("Gaussian"))
		{
			// Example: surfaceWidth 100 and previewHeight 300 give scale 1.0.
			scale =(surfaceWidth*3.0f)/(previewHeight*1.0f);
		}
		else if(type.contains("Radial") || type.contains("Zoom") || type.contains("Linear") )
		{
			int step=0;
			if(blurStrength<=25)
			{
				step=0;
			}
			else if(blurStrength<=50)
			{
				step=2;
			}
			else if(blurStrength<=75)
			{
				step=4;
			}
			else
			{
				step=8;
			}
			// Only blurStrength above 75 reaches the 3x factor; every other strength uses 2x.
			if(step<=4)
			{
				scale=(surfaceWidth*2.0f)/(previewHeight*1.0f);
			}
			else
			{
				scale=(surfaceWidth*3.0f)/(previewHeight*1.0f);
			}
		}
		if(camera.equalsIgnoreCase("back"))
		{
			if(matrix == null)
			{
				matrix = new Matrix();
			}
			matrix.reset();			
			matrix.postScale(scale, scale);
			// Rotating by 90 degrees sends x to minus y, so the translate by surfaceWidth brings
			// the picture back into view.
			matrix.postRotate(90);
			matrix.postTranslate(surfaceWidth,0);
		}
		else
		{
			if(matrix == null)
			{
				matrix = new Matrix();
			}
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postRotate(90);
			// mirror the front camera image
			matrix.postScale(1 , -1);
			// After mirroring, y is negative too, so surfaceHeight shifts it down.
			matrix.postTranslate(surfaceWidth, surfaceHeight);
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap!=null && matrix!=null)
		{
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}
}
