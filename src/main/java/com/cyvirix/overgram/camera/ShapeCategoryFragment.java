/*
 * Shows a horizontal bar of shape-category icons above a three-column grid of shapes, and reports
 * the chosen shape to the host activity. Each category is identified by a numeric string tag,
 * which is parsed to an int both for the grid adapter and for the reported category. Tapping a
 * category stores its tag in selectedTag, dims every icon, highlights the tapped one, and installs
 * a new ShapeGridAdapter with that category and its item count. Tapping a grid cell sends
 * selectedTag and the 1-based cell position through GridItemClickListener. As in the other
 * fragments, onAttach, onCreateView and onActivityCreated must run in that order.
 */
package com.cyvirix.overgram.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirix.autoblurcamera.R;
import com.cyvirix.autoblurcamera.ShapeGridAdapter;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class ShapeCategoryFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	View rootView;
	GridView shapeGrid;
	int screenWidth, screenHeight, categoryMargin;
	double panelHeight;
	GridItemClickListener gridListener;
	/**
	 * Icon i in the bar gets categoryTags[i], so the order here sets both the display order and
	 * which tag each icon reports.
	 */
	String[] categoryTags = { "600", "0", "400", "300", "200", "500", "700",
			"100", "800","900","1000" };
	LinearLayout categoryBar, gridPanel;
	HorizontalScrollView categoryScroller;
	int panelColor = Color.argb(255, 65, 61, 61);
	int darkBackground = Color.argb(255, 36, 41, 45);
	int iconDimColor = Color.argb(255, 110, 110, 110);
	int selectedColor = Color.parseColor("#e91e63");
	LinkedList<ImageView> categoryIcons;
	LinearLayout.LayoutParams scrollerParams, gridParams, categoryIconParams;
	/**
	 * Only the first categoryCount tags become icons in the bar.
	 */
	int categoryCount = 9;
	/**
	 * The starting selection is the first tag, which matches the first icon's highlight and the
	 * adapter installed at startup.
	 */
	String selectedTag = categoryTags[0];
	ImageView categoryIcon;
	TextView categoryLabel;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			try {
				screenWidth = ((BlurCamCameraActivity) getActivity()).screenWidth;
				screenHeight = ((BlurCamCameraActivity) getActivity()).screenHeight;
				panelHeight = ((BlurCamCameraActivity) getActivity()).panelHeight;
				// 3/80 of the width; on a 1080 px screen this is 40 px on each side of every
				// category icon.
				categoryMargin = (screenWidth * 3) / 80;
				categoryBar = (LinearLayout) rootView
						.findViewById(R.id.shapeCategory);
				shapeGrid = (GridView) rootView.findViewById(R.id.shapesGrid);
				categoryScroller = (HorizontalScrollView) rootView
						.findViewById(R.id.categoryScroller);
				gridPanel = (LinearLayout) rootView
						.findViewById(R.id.shapeParent);
				// The scroller is one eighth of the width tall (135 px at 1080), and the grid gets
				// the rest of the screen height, for example 1920 − 135 = 1785.
				scrollerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						screenWidth / 8);
				categoryScroller.setLayoutParams(scrollerParams);
				gridParams = new LinearLayout.LayoutParams(screenWidth,
						screenHeight - screenWidth / 8);
				// (int) 12.96 = 12 px at a width of 1080.
				gridParams.rightMargin = (int) (screenWidth * 0.012f);
				shapeGrid.setNumColumns(3);
				shapeGrid.setVerticalSpacing((int) (screenWidth * 0.012));
				shapeGrid.setHorizontalSpacing((int) (screenWidth * 0.006));
				shapeGrid.setLayoutParams(gridParams);
				categoryBar.setOnClickListener(new CategoryClickListener());
				categoryIcons = new LinkedList<ImageView>();
				categoryIconParams = new LinearLayout.LayoutParams(
						screenWidth / 8, screenWidth / 8);
				categoryIconParams.setMargins(categoryMargin, 0,
						categoryMargin, 0);
				// The first category shows 31 items, the same count onClick uses when that
				// category is picked again.
				shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
						screenWidth, Integer.parseInt(categoryTags[0]), 31,
						screenHeight));
				shapeGrid.setOnItemClickListener(this);
				for (int i = 0; i < categoryCount; i++) {
					categoryIcon = new ImageView(getActivity());
					// Every icon starts dimmed; case 0 below switches the first icon to
					// selectedColor.
					categoryIcon.setColorFilter(iconDimColor);
					categoryLabel = new TextView(getActivity());
					categoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.6f);
					categoryLabel.setGravity(Gravity.CENTER);
					categoryLabel.setTextColor(iconDimColor);
					categoryIcon.setLayoutParams(categoryIconParams);
					categoryIcons.add(categoryIcon);
					// The tag is what onClick reads as the category and what findViewWithTag uses
					// to find the icon to highlight.
					categoryIcons.get(i).setTag(categoryTags[i]);
					switch (i) {
					case 0:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.basic));
						// categoryIcon is the same ImageView just added to the list, so this
						// highlights icon 0.
						categoryIcon.setColorFilter(selectedColor);
						break;
					case 1:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.circles));
						break;
					case 2:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.complex));
						break;
					case 3:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.stars));
						break;
					case 4:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.filled));
						break;
					case 5:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.three_d));
						break;
					case 6:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.twisted));
						break;
					case 7:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.crystals));
						break;
					case 8:
						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.superfine));
						break;
					case 9:

						categoryIcons.get(i).setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.shape));
						break;
					}
					// Icons are wired and added only when the layout provides the bar.
					if (categoryBar != null) {
						categoryIcons.get(i).setOnClickListener(this);
						categoryBar.addView(categoryIcons.get(i));
					}
				}
				// The grid panel slides up, with the duration set to 180 ms here in place of
				// whatever the animation resource specifies.
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_up);
				animation.setDuration(180);
				// attach the AnimationListener which will notify the event
				animation.setAnimationListener(new SlideAnimationListener());
				if (gridPanel != null)
					gridPanel.startAnimation(animation);
			} catch (Exception e) {
				// Errors are only printed, which can leave the bar or the grid partly set up.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement GridItemClickListener; otherwise attaching fails
			// with this message.
			gridListener = (GridItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onGridItemClickedListener");
		}
	}

	@Override
	public void onClick(View v) {
		// shapeGrid is null until onActivityCreated has run, so clicks before then are ignored.
		if (getActivity() == null || shapeGrid == null)
			return;
		// Stored before the adapter swap, so later grid taps report this category.
		selectedTag = v.getTag().toString();
		// Dims icons by index, assuming the bar's children line up with the categoryIcons list.
		for (int i = 0; i < categoryBar.getChildCount(); i++) {
			if (categoryIcons != null)
				categoryIcons.get(i).setColorFilter(iconDimColor);
		}
		// Relies on the tags being unique within the bar.
		ImageView currentIcon = (ImageView) categoryBar
				.findViewWithTag(selectedTag);
		currentIcon.setColorFilter(selectedColor);
		// Each branch pairs a tag with its item count; for example tag "0" installs category 0
		// with 24 items. A tag matching none of the branches leaves the current grid in place.
		if (v.getTag().toString().equals(categoryTags[0]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[0]), 31,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[1]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[1]), 24,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[2]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[2]), 34,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[3]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[3]), 14,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[4]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[4]), 37,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[5]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[5]), 10,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[6]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[6]), 7,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[7]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[7]), 11,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[8]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[8]), 20,
					screenHeight));
		else if (v.getTag().toString().equals(categoryTags[9]))
			shapeGrid.setAdapter(new ShapeGridAdapter(getActivity(),
					screenWidth, Integer.parseInt(categoryTags[9]), 20,
					screenHeight));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because onActivityCreated looks up its views through it.
		rootView = inflater.inflate(R.layout.shape_category, null);
		selectedColor = getResources().getColor(R.color.SelectedColor);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position starts at 0, so tapping the third cell in category "400" calls
		// onShapeSelected(400, 3).
		if (getActivity() != null)
			gridListener.onShapeSelected(Integer.parseInt(selectedTag),
					position + 1);
	}

	/**
	 * Implemented by the host activity; category is the parsed tag and shape is the 1-based cell
	 * index.
	 */
	interface GridItemClickListener {
		void onShapeSelected(int category, int shape);
	}

	/**
	 * Every callback is empty, so the slide animation triggers no further work.
	 */
	class SlideAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	class CategoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}
}
