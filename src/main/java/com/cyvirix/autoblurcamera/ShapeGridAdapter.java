/*
 * Supplies the image cells for a grid of shape previews. getView reuses or creates an ImageView
 * sized to a square cellSize, and drawShape renders that cell's shape into a new bitmap on every
 * call. A cell's shape number is categoryBase plus its position plus one, which is also what
 * getItem returns. Every cell shares the two paints and the ShapeFactory, so drawShape sets
 * strokePaint's width again on each draw.
 */
package com.cyvirix.autoblurcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Cells of the three-column shape grid: cell n (from 0) shows shape categoryBase + n + 1, drawn
 * from ShapeFactory as a grey region with a white outline.
 */
public class ShapeGridAdapter extends BaseAdapter {

	Context context;
	int categoryBase;
	int count;
	int cellSize;
	ShapeFactory shapeFactory = new ShapeFactory();
	Paint fillPaint;
	Paint strokePaint;

	/**
	 * The grid is width wide with a spacing and a right margin of about 1% of it, so a square
	 * cell takes 0.32 of the width (of the height, should that be the shorter side).
	 */
	public ShapeGridAdapter(Context context, int width, int categoryBase, int count, int height) {
		this.context = context;
		this.categoryBase = categoryBase;
		this.count = count;
		// Math.max keeps the cell at least 1 px, because drawShape passes cellSize to
		// createBitmap. For example, width 1080 and height 1920 give (int)(1080*0.32) = 345.
		cellSize = Math.max(1, (int) (Math.min(width, height) * 0.32));
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(Color.argb(255, 110, 110, 110));
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
	}

	@Override
	public int getCount() {
		return count;
	}

	/** The shape type the cell shows. */
	@Override
	public Object getItem(int position) {
		return categoryBase + position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		// The layout params are set on every call, so a recycled view also takes this adapter's
		// cell size.
		cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cell.setImageBitmap(drawShape(categoryBase + position + 1));
		return cell;
	}

	/** The shape scaled from its 500-unit space into the cell with a tenth left free each side. */
	Bitmap drawShape(int type) {
		Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix matrix = new Matrix();
		// For example, a 345 px cell gives a scale of 345*0.8/500 = 0.552, so the 500-unit shape
		// spans 276 px at an offset of 34.5 px.
		matrix.setScale(cellSize * 0.8f / 500, cellSize * 0.8f / 500);
		matrix.postTranslate(cellSize * 0.1f, cellSize * 0.1f);

		Path outline = shapeFactory.createShape(type);
		outline.transform(matrix);
		Path region = new Path();
		// The fill region and its fill type are read from shapeFactory after createShape has run,
		// and are drawn under the outline.
		shapeFactory.shapePath.transform(matrix, region);
		region.setFillType(shapeFactory.fillType);

		// Superfine shapes (801 to 899) get a 1 px line, as in the editor and the camera.
		strokePaint.setStrokeWidth(type > 800 && type < 900 ? 1 : Math.max(1, cellSize / 100f));
		canvas.drawPath(region, fillPaint);
		canvas.drawPath(outline, strokePaint);
		return bitmap;
	}
}
