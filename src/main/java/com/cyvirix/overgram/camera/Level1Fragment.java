/*
 * Builds a row of five tagged icon panels for the camera screen and reports which panel the user
 * picked to the hosting activity. Lifecycle order matters: onAttach stores the host as the
 * listener, onCreateView inflates rootView, and onActivityCreated reads screen sizes from
 * BlurCamCameraActivity and builds the panels inside rootView's container. A click clears the
 * colour filter on every panel except those tagged effects or strokeWidth, then passes the clicked
 * panel's tag to Level1ClickListener. onTouch adds a press highlight that is cancelled by dragging
 * further than iconSize, and clearIconFilter lets other code reset one panel's filter by tag.
 */
package com.cyvirix.overgram.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvirix.autoblurcamera.R;
import com.cyvirix.editor.activity.SeekbarIconView;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class Level1Fragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Set in onAttach from the host activity, so it is non-null once the fragment is attached.
	 */
	Level1ClickListener listener;
	LinearLayout container;
	ImageView currentIcon;
	LinearLayout.LayoutParams iconParams, bottomIconParams, thumbParams;
	View rootView;
	/**
	 * Derived from screenWidth in onActivityCreated; with a 1080 px wide screen, margin is (int)
	 * 48.6 = 48 and iconSize is 108.
	 */
	int margin, iconSize, spacing;
	int screenWidth, screenHeight;
	/**
	 * Panels are matched by comparing these strings with equals, so each panel's tag must be
	 * spelled exactly as here.
	 */
	String shapesTag = "shapes", strokeColorTag = "strokeColor",
			strokeWidthTag = "strokeWidth", blurTag = "blur",
			effectsTag = "effects", colorOverlayTag = "colorOverlay",
			glowTag = "glow", captureTag = "capture";
	/**
	 * pressedColor is the filter shown while a finger is down; the hex selectedColor is only a
	 * default, replaced by the resource colour in onCreateView.
	 */
	int pressedColor = Color.WHITE,
			selectedColor = Color.parseColor("#e91e63");
	/**
	 * This counter is a field that is never reset, so the build loop in onActivityCreated adds
	 * panels only on the first pass for this instance.
	 */
	int iconIndex = 0;
	LinkedList<SeekbarIconView> iconItems;
	LinearLayout bottomBar;
	/**
	 * The ACTION_DOWN position is kept between events so that MOVE and UP can measure how far the
	 * finger travelled.
	 */
	float moveX, moveY, downX, downY;

	/**
	 * Does nothing if the fragment is detached or the panels have not been built yet, and does
	 * nothing if no panel has this tag.
	 */
	public void clearIconFilter(String tag) {
		if (getActivity() == null || iconItems == null)
			return;
		Log.i("Level1", "ImageIconCoontainer!null  " + tag);
		for (int i = 0; i < iconItems.size(); i++) {
			if (!iconItems.get(i).getTAG().equals(tag))
				continue;
			// Panels tagged effects or strokeWidth keep their filter; every other tag has its
			// filter cleared.
			if (tag.equals(effectsTag) || tag.equals(strokeWidthTag)) {
				// do nothing
			} else {
				iconItems.get(i).getIconImage().setColorFilter(null);
			}
			// Stops at the first panel that matches, so if two panels shared a tag, only the first
			// would be reset.
			return;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			try {
				// If the host is not a BlurCamCameraActivity, the cast throws and the catch below
				// leaves the fragment without panels.
				screenWidth = ((BlurCamCameraActivity) getActivity()).screenWidth;
				screenHeight = ((BlurCamCameraActivity) getActivity()).screenHeight;
				margin = (int) (screenWidth * 0.045);
				iconSize = screenWidth / 10;
				float scale = getResources().getDisplayMetrics().density;
				// Half of 10 dp in pixels; at density 3.0 this gives (int) 15.0 = 15.
				spacing = (int) (10 * scale / 2);
				Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/Roboto-Regular.ttf");
				// rootView comes from onCreateView, which must run before this method.
				container = (LinearLayout) rootView
						.findViewById(R.id.level1Fragment_container);
				bottomBar = ((BlurCamCameraActivity) getActivity()).level1Container;
				iconItems = new LinkedList<SeekbarIconView>();
				iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				bottomIconParams = new LinearLayout.LayoutParams(iconSize,
						iconSize);
				iconParams.setMargins(margin, 20, margin, 0);
				bottomIconParams.setMargins(margin, 0, margin, 20);
				thumbParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				// The capture thumb gets wider side margins, 0.072 of the width; on a 1080 px
				// screen that is (int) 77.76 = 77 px.
				thumbParams.setMargins((int) (0.045 * screenWidth * 1.6), 0,
						(int) (0.045 * screenWidth * 1.6), 0);
				// Builds indices 0 to 4, which are added to the container in that order; index 2
				// is the capture thumb, which has no text and uses thumbParams.
				while (iconIndex < 5) {
					container
							.setBackground(getResources().getDrawable(
									R.drawable.top_cam));
					iconItems.add(new SeekbarIconView(getActivity()));
					currentIcon = new ImageView(getActivity());
					switch (iconIndex) {
					case 0:
						iconItems.get(iconIndex).setBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.shapes_camera));
						iconItems.get(iconIndex).setTAG(shapesTag);
						// Both tags are set because onClick and clearIconFilter read getTAG, while
						// onTouch reads the View tag, so the two must match.
						iconItems.get(iconIndex).setTag(shapesTag);
						iconItems.get(iconIndex).setText(
								getString(R.string.shapes));

						// Registers the ImageView so that getIconImage returns it for later
						// colour-filter changes.
						iconItems.get(iconIndex).setIconImage(currentIcon);
						currentIcon.setLayoutParams(iconParams);
						iconItems.get(iconIndex).addView(currentIcon);
						break;
					case 1:
						iconItems.get(iconIndex).setBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.stroke_camera));
						iconItems.get(iconIndex).setTAG(strokeWidthTag);
						iconItems.get(iconIndex).setTag(strokeWidthTag);
						iconItems.get(iconIndex).setText(
								getString(R.string.stroke));

						iconItems.get(iconIndex).setIconImage(currentIcon);
						currentIcon.setLayoutParams(iconParams);
						iconItems.get(iconIndex).addView(currentIcon);
						break;
					case 2:
						iconItems.get(iconIndex).setBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.seek_thumb_khaali));
						iconItems.get(iconIndex).setTAG(captureTag);
						iconItems.get(iconIndex).setTag(captureTag);

						iconItems.get(iconIndex).setIconImage(currentIcon);
						currentIcon.setLayoutParams(thumbParams);
						iconItems.get(iconIndex).addView(currentIcon);
						break;
					case 3:
						iconItems.get(iconIndex).setBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.blur_camera));
						iconItems.get(iconIndex).setTAG(blurTag);
						iconItems.get(iconIndex).setTag(blurTag);
						iconItems.get(iconIndex).setText(
								getString(R.string.blurType));

						iconItems.get(iconIndex).setIconImage(currentIcon);
						currentIcon.setLayoutParams(iconParams);
						iconItems.get(iconIndex).addView(currentIcon);
						break;
					case 4:
						iconItems.get(iconIndex).setBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.coloroverlay_camera));
						iconItems.get(iconIndex).setTAG(colorOverlayTag);
						iconItems.get(iconIndex).setTag(colorOverlayTag);
						iconItems.get(iconIndex).setText(
								getString(R.string.colorOverlay));

						iconItems.get(iconIndex).setIconImage(currentIcon);
						currentIcon.setLayoutParams(iconParams);
						iconItems.get(iconIndex).addView(currentIcon);
						break;
					default:
						break;
					}
					// Clicks on any panel are routed to onClick below.
					iconItems.get(iconIndex).setOnClickListener(this);
					container.addView(iconItems.get(iconIndex));
					iconIndex++;
				}

			} catch (Exception e) {
				// Errors are only printed, so a failure partway through leaves only the panels
				// built so far.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement Level1ClickListener; otherwise attaching fails with
			// a clearer message.
			listener = (Level1ClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLevel1ClickedCamera");
		}
	}

	@Override
	public void onClick(View v) {
		// Clears the highlight on every panel except effects and strokeWidth, then forwards the
		// clicked panel's tag.
		if (getActivity() != null) {
			for (int i = 0; i < iconItems.size(); i++) {
				if (iconItems.get(i).getTAG().equals(effectsTag)
						|| iconItems.get(i).getTAG().equals(strokeWidthTag)) {
					// do nothing
				} else {
					iconItems.get(i).getIconImage().setColorFilter(null);
				}
			}
			// The cast holds because this listener is registered only on SeekbarIconView panels.
			SeekbarIconView iconPanel = (SeekbarIconView) v;
			listener.onLevel1Clicked(iconPanel.getTAG());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before onActivityCreated, so the resource colour replaces the hex default before
		// any panel exists.
		selectedColor = getResources().getColor(R.color.SelectedColor);
		rootView = inflater.inflate(R.layout.level1, null);
		return rootView;
	}

	/**
	 * With iconSize 108, a touch that goes down at x = 10 and comes up at x = 130 moved 120 > 108,
	 * so it is treated as a drag: it is consumed but not reported to the listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			SeekbarIconView icon = (SeekbarIconView) v;
			icon.getIconImage().setColorFilter(pressedColor);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveX = event.getX();
			moveY = event.getY();
			// Moving past iconSize on either axis removes the press highlight, even if the finger
			// later comes back.
			if (Math.abs(moveX - downX) > iconSize
					|| Math.abs(moveY - downY) > iconSize) {
				SeekbarIconView icon = (SeekbarIconView) v;
				icon.getIconImage().setColorFilter(null);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			moveX = event.getX();
			moveY = event.getY();
			if (Math.abs(moveX - downX) > iconSize
					|| Math.abs(moveY - downY) > iconSize) {
				if (v.getTag().toString().equals(effectsTag)
						|| v.getTag().toString().equals(strokeWidthTag)) {

				} else {
					SeekbarIconView icon = (SeekbarIconView) v;
					icon.getIconImage().setColorFilter(null);
				}
				// Returns before the listener call, so a drag never selects a panel.
				return true;
			}
			if (v.getTag().toString().equals(effectsTag)
					|| v.getTag().toString().equals(strokeWidthTag)) {

			} else {
				SeekbarIconView icon = (SeekbarIconView) v;
				icon.getIconImage().setColorFilter(null);
			}
			// A release within the threshold is reported just like a click.
			listener.onLevel1Clicked(((SeekbarIconView) v).getTAG());
		}
		// Returns true for every event so this view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Implemented by the host activity; id receives the panel's tag string.
	 */
	public interface Level1ClickListener {
		void onLevel1Clicked(String id);
	}
}
