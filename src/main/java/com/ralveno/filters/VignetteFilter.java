/*
 * Shades the edges of a bitmap by painting a radial gradient over it in place. init or reinit
 * store the size and the BlendFilter item, compute the radius from the centre to a corner, and
 * prepare an anti-aliased, dithered paint with the item's blend mode. Each filter call then
 * rebuilds the gradient stops from the item and draws one circle that covers the whole image.
 * release and dispose drop the paint and arrays, so a later draw needs init again.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.cyvirix.filters.model.BlendFilter;
import com.cyvirix.filters.model.FilterItem;

import org.opencv.core.Mat;

public class VignetteFilter implements ImageFilter
{
	private int width, height;
	private BlendFilter blendFilter;

	Paint paint = null;
	int radius = 0;
	Canvas canvas = null;
	int colors[] = new int[3];
	float positions[] = new float[3];
	private String name;

	public VignetteFilter() 
	{
		name = "Vignette";
	}

	@Override
	public Bitmap filterBitmap(Bitmap bitmap) 
	{
		canvas = null;
		// Canvas needs a mutable bitmap; an immutable one makes the constructor throw
		// IllegalStateException.
		canvas = new Canvas(bitmap);

		updateGradient();

		// paint and the gradient arrays exist only after init or reinit, and release sets them to
		// null, so filterBitmap must follow init.
		paint.setShader(new RadialGradient(width / 2, height / 2, radius, colors, positions, Shader.TileMode.CLAMP));
		canvas.drawCircle(width / 2, height / 2, radius, paint);

		return bitmap;
	}

	@Override
	public Object applyToObject(Object object) 
	{
		canvas = null;
		// The object must be a Bitmap. It gets the same drawing as in filterBitmap, and the same
		// object is returned.
		canvas = new Canvas((Bitmap)object);

		updateGradient();

		paint.setShader(new RadialGradient(width / 2, height / 2, radius, colors, positions, Shader.TileMode.CLAMP));
		canvas.drawCircle(width / 2, height / 2, radius, paint);

		return object;
	}

	@Override
	public Mat filterMat(Mat matrix) 
	{
		return null;
	}

	public void updateGradient() 
	{
		positions[0] = 0;
		// For a range value of 40 the middle stop sits at 0.6 of the radius with alpha 50 (40 *
		// 127 / 100 = 50.8, truncated), so larger ranges start the shading nearer the centre and
		// make it more opaque.
		positions[1] = 1 - blendFilter.getRange().getValue() / 100f;
		positions[2] = 1;

		// Only the RGB of each item color is used: brightness colours the fully transparent
		// centre, contrast the middle stop and alpha the opaque edge.
		colors[0] = Color.argb(0, Color.red(blendFilter.getBrightness()), Color.green(blendFilter.getBrightness()), Color.blue(blendFilter.getBrightness()));
		colors[1] = Color.argb((int) (blendFilter.getRange().getValue() * 127.0 / 100.0), Color.red(blendFilter.getContrast()), Color.green(blendFilter.getContrast()), Color.blue(blendFilter.getContrast()));
		colors[2] = Color.argb(255, Color.red(blendFilter.getAlpha()), Color.green(blendFilter.getAlpha()), Color.blue(blendFilter.getAlpha()));
	}

	@Override
	public boolean init(int sourceWidth, int sourceHeight, FilterItem filter,Context context) 
	{
		name = "Vignette";
		this.width = sourceWidth;
		this.height = sourceHeight;
		this.blendFilter = (BlendFilter)filter;
		// Halves the size with integer division, then takes the hypotenuse: for 800 by 600 the
		// radius is sqrt(400*400 + 300*300) = 500, which reaches the corners so the circle covers
		// the whole image.
		radius = (int) Math.sqrt((width / 2) * (width / 2) + (height / 2) * (height / 2));
		paint = new Paint();
		colors = new int[3];
		positions = new float[3];
		paint.setDither(true);
		paint.setAntiAlias(true);
		// Without a blend mode the paint keeps its default source-over drawing.
		if (blendFilter.getBlendMode() != null)
		{
			paint.setXfermode(new PorterDuffXfermode(blendFilter.getBlendMode()));
		}
		return true;
	}

	@Override
	public boolean release() 
	{
		canvas=null;
		paint=null;
		colors=null;
		positions=null;
		return false;
	}

	@Override
	public boolean reinit(int sourceWidth, int sourceHeight, FilterItem filter,Context mContext) 
	{
		name = "Vignette";
		this.width = sourceWidth;
		this.height = sourceHeight;
		this.blendFilter = (BlendFilter)filter;
		radius = (int) Math.sqrt((width / 2) * (width / 2) + (height / 2) * (height / 2));
		paint = new Paint();
		colors = new int[3];
		positions = new float[3];
		paint.setDither(true);
		paint.setAntiAlias(true);
		if (blendFilter.getBlendMode() != null)
		{
			paint.setXfermode(new PorterDuffXfermode(blendFilter.getBlendMode()));
		}
		return true;
	}

	@Override
	public boolean dispose() 
	{
		canvas=null;
		paint=null;
		colors=null;
		positions=null;
		return false;
	}
}
