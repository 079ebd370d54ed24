/*
 * Builds a bar of seven tool icons inside the level1 layout and reports the chosen tool's tag
 * string to the host activity through Level1Listener. The framework calls onCreateView first,
 * which inflates the layout. onActivityCreated then sizes every icon from the BlurCamMainActivity
 * screen width and fills iconList and toolContainer in index order. onClick and onTouch both
 * recolor icons through their image views and pass the tapped icon's tag to the listener, which
 * onAttach takes from the activity before either can run. highlightIcon lets outside code recolor
 * icons by tag once iconList has been built.
 */
package com.cyvirix.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirix.autoblurcamera.R;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class Level1Fragment extends Fragment implements View.OnClickListener,View.OnTouchListener
{

	/**
	 * Each tag string is stored on its icon twice, through setTAG and as the View tag, so onClick
	 * can read getTAG while onTouch compares getTag against these same strings.
	 */
	String shapesTag = "shapes";
	String strokeColorTag = "strokeColor";
	String strokeWidthTag = "strokeWidth";
	String blurTag = "blur";
	String effectsTag = "effects";
	String colorOverlayTag = "colorOverlay";
	String glowTag = "glow";
	String tutorialsTag = "tutorials";
	
	TextView iconLabel;
	Level1Listener listener;
	
	/**
	 * Press position from ACTION_DOWN, in the touched view's own coordinates; onTouch measures
	 * later positions against it.
	 */
	float downX,downY;
	float touchX,touchY;
	View rootView;
	
	int tinyGap;
	int smallGap;
	LinearLayout toolContainer;
	LinearLayout bottomBar;
	
	int screenWidth;
	int screenHeight;
	/**
	 * Tints for the two icon states; onCreateView replaces selectedColor with the SelectedColor
	 * resource before any icon is built.
	 */
	int unselectedColor = Color.parseColor("#202743");
	int selectedColor = Color.parseColor("#e91e63");
	
	/**
	 * Loop counter for building icons. It lives on the fragment and is never reset, so icons are
	 * built only while it is still below iconCount.
	 */
	int nextIconIndex = 0;
	int iconCount = 7;
	/**
	 * Icon edge in pixels, screenWidth/10. onTouch also uses it as the distance beyond which a
	 * press stops counting as a tap.
	 */
	int iconSize;
	LinkedList<SeekbarIconView> iconList;
	ImageView iconImage;
	
	/**
	 * One LayoutParams object is shared by every icon image, so changing it changes the size and
	 * margins of all seven.
	 */
	LinearLayout.LayoutParams iconParams;
	
	/**
	 * Tints every icon whose getTAG equals tag with unselectedColor. It does nothing while the
	 * fragment is detached, before onActivityCreated has filled iconList, or when tag is null.
	 */
	public void highlightIcon(String tag)
	{
		if(getActivity() != null && iconList != null)
		{
			Log.i("Level1", "ImageIconContainer!"+"null"+"  "+tag);
			if(tag != null)
			{
				for(int i = 0;i<iconList.size();i++)
				{
					if(iconList.get(i).getTAG().equals(tag))
					{
						iconList.get(i).getIconImage().setColorFilter(unselectedColor);
					}
				}
			}
		}
	}
	
	/**
	 * Needs rootView from onCreateView and a host that is a BlurCamMainActivity. Any exception,
	 * including a failed cast, is printed, and icon building stops wherever it happened.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		if(getActivity() != null)
		{
			try
			{
				// Every size below scales with the screen width. For a width of 1080 this gives
				// smallGap 36, iconSize 108 and tinyGap 10.
				screenWidth = ((BlurCamMainActivity)getActivity()).screenWidth;
				screenHeight = ((BlurCamMainActivity)getActivity()).screenHeight;
				smallGap = screenWidth/30;
				iconSize = screenWidth/10;
				tinyGap = screenWidth/99;
				Typeface roman = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
				
				toolContainer = rootView.findViewById(R.id.level1Fragment_container);
				bottomBar = ((BlurCamMainActivity)getActivity()).level1Container;
					
				toolContainer.setBackgroundColor(getResources().getColor(R.color.botcolor));
				// An icon's index in iconList matches its child position in toolContainer, because
				// each icon is added to both in the same pass.
				iconList = new LinkedList<SeekbarIconView>();
				iconParams = new LinearLayout.LayoutParams(iconSize,iconSize);
				// Each side margin is screenWidth*0.45/11, so a width of 1080 gives 44 px on both
				// sides of every 108 px icon.
				iconParams.setMargins((int)(screenWidth*.45/11),0,(int)(screenWidth*.45/11),0);
			
				while(nextIconIndex<iconCount)
				{
					iconList.add(new SeekbarIconView(getActivity()));
					iconImage = new ImageView(getActivity());
					iconImage.setPadding(8,8,8,8);
					// SRC_ATOP paints the tint only over the bitmap's opaque pixels. The
					// single-argument setColorFilter calls elsewhere use the same mode.
					iconImage.setColorFilter(unselectedColor,PorterDuff.Mode.SRC_ATOP);
					iconLabel = new TextView(getActivity());
					iconLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9.6f);
					iconLabel.setTypeface(roman);
					iconLabel.setGravity(Gravity.CENTER);
					iconLabel.setTextColor(unselectedColor);
					// The cases differ only in bitmap, tag and label text. Each adds the image
					// before the label, which gives that child order inside the icon.
					switch(nextIconIndex)
					{
						case 0:iconList.get(nextIconIndex).setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape));
							   iconList.get(nextIconIndex).setTAG(shapesTag);
							   iconList.get(nextIconIndex).setTag(shapesTag);
							   iconList.get(nextIconIndex).setText(getString(R.string.shapes));
							   iconList.get(nextIconIndex).setIconName(iconLabel);
							   iconList.get(nextIconIndex).setIconImage(iconImage);
							   iconImage.setLayoutParams(iconParams);
							   
							   iconList.get(nextIconIndex).addView(iconImage);
							   iconList.get(nextIconIndex).addView(iconLabel);
							   break;
							   
						case 1:iconList.get(nextIconIndex).setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.strokewidth));
							   iconList.get(nextIconIndex).setTAG(strokeWidthTag);
							   iconList.get(nextIconIndex).setTag(strokeWidthTag);
							   iconList.get(nextIconIndex).setText(getString(R.string.stroke));
							   iconList.get(nextIconIndex).setIconName(iconLabel);
							   iconList.get(nextIconIndex).setIconImage(iconImage);
							   iconImage.setLayoutParams(iconParams);
							   
							   iconList.get(nextIconIndex).addView(iconImage);
							   iconList.get(nextIconIndex).addView(iconLabel);
							   break;
					  
						case 2:iconList.get(nextIconIndex).setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blur));
							   iconList.get(nextIconIndex).setTAG(blurTag);
							   iconList.get(nextIconIndex).setTag(blurTag);
							   iconList.get(nextIconIndex).setText(getString(R.string.blurType));
							   iconList.get(nextIconIndex).setIconName(iconLabel);
							   iconList.get(nextIconIndex).setIconImage(iconImage);
							   iconImage.setLayoutParams(iconParams);
							   
							   iconList.get(nextIconIndex).addView(iconImage);
							   iconList.get(nextIconIndex).addView(iconLabel);
							   break;
							   
						case 3:iconList.get(nextIconIndex).setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.effects));
							   iconList.get(nextIconIndex).setTAG(effectsTag);
							   iconList.get(nextIconIndex).setTag(effectsTag);
							   iconList.get(nextIconIndex).setText(getString(R.string.effectsTag));
							   iconList.get(nextIconIndex).setIconName(iconLabel);
							   iconList.get(nextIconIndex).setIconImage(iconImage);
							   iconImage.setLayoutParams(iconParams);
							   
							   iconList.get(nextIconIndex).addView(iconImage);
							   iconList.get(nextIconIndex).addView(iconLabel);
							   break;
							   
						case 4:iconList.get(nextIconIndex).setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.coloroverlay));
							   iconList.get(nextIconIndex).setTAG(colorOverlayTag);
							   iconList.get(nextIconIndex).setTag(colorOverlayTag);
							   iconList.get(nextIconIndex).setText(getString(R.string.colorOverlay));
							   iconList.get(nextIconIndex).setIconName(iconLabel);
							   iconList.get(nextIconIndex).setIconImage(iconImage);
							   iconImage.setLayoutParams(iconParams);
							   
							   iconList.get(nextIconIndex).addView(iconImage);
							   iconList.get(nextIconIndex).addView(iconLabel);
							   break;
							   
						case 5:iconList.get(nextIconIndex).setBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.glow));
							   iconList.get(nextIconIndex).setTAG(glowTag);
							   iconList.get(nextIconIndex).setTag(glowTag);
							   iconList.get(nextIconIndex).setText(getString(R.string.glow));
							   iconList.get(nextIconIndex).setIconName(iconLabel);
							   iconList.get(nextIconIndex).setIconImage(iconImage);
							   iconImage.setLayoutParams(iconParams);
							   
							   iconList.get(nextIconIndex).addView(iconImage);
							   iconList.get(nextIconIndex).addView(iconLabel);
							   break;
							   
						case 6:iconList.get(nextIconIndex).setBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_icon));
							   iconList.get(nextIconIndex).setTAG(tutorialsTag);
							   iconList.get(nextIconIndex).setTag(tutorialsTag);
							   iconList.get(nextIconIndex).setText(getString(R.string.tutorial));
							   iconList.get(nextIconIndex).setIconName(iconLabel);
							   iconList.get(nextIconIndex).setIconImage(iconImage);
							   iconImage.setLayoutParams(iconParams);
							   
							   iconList.get(nextIconIndex).addView(iconImage);
							   iconList.get(nextIconIndex).addView(iconLabel);
							   break;
					}
					// The fragment handles clicks for every icon, and onClick casts the clicked
					// view back to SeekbarIconView.
					iconList.get(nextIconIndex).setOnClickListener(this);
					toolContainer.addView(iconList.get(nextIconIndex));
					nextIconIndex++;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Throws ClassCastException when the host does not implement Level1Listener, so listener is
	 * set before onClick or onTouch can use it.
	 */
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try
		{
			listener = (Level1Listener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnLevel1Clicked");
		}
	}
	
	/**
	 * Receives the tag string of the chosen icon, one of the tag fields above.
	 */
	public interface Level1Listener
	{
		public void onIconSelected(String tagId);
	}
	
	/**
	 * Resets every tint to unselectedColor before tinting the clicked icon, which leaves exactly
	 * that icon in selectedColor. It needs iconList from onActivityCreated.
	 */
	@Override
	public void onClick(View v) 
	{
		if(getActivity() != null)
		{
			for(int i = 0;i<iconList.size();i++)
			{
				iconList.get(i).getIconImage().setColorFilter(unselectedColor);
			}
			
			SeekbarIconView iconView = (SeekbarIconView)v;
			iconView.getIconImage().setColorFilter(selectedColor);
			listener.onIconSelected(iconView.getTAG());
		}
	}
	
	/**
	 * Inflates the layout without a parent and keeps rootView for onActivityCreated. Reading
	 * selectedColor here makes the resource value apply to every icon built afterward.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.level1, null);
		selectedColor = getResources().getColor(R.color.SelectedColor);
		return rootView;
	}
	
	/**
	 * Returns true for every event, so every event is consumed. A press counts as a tap only when
	 * the release lands within iconSize of the press on both axes. For example, with iconSize 108,
	 * a press at (10,10) released at (100,130) has moved 120 vertically, so it is not reported.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = event.getX();
			downY = event.getY();
			((SeekbarIconView)v).getIconImage().setColorFilter(unselectedColor);
		}
		
		// A gesture counts as a tap only while it stays within one icon size of the press point
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			touchX = event.getX();
			touchY = event.getY();
			
			// A drag past the limit clears the tint, but the event is still consumed.
			if(Math.abs(touchX-downX)>iconSize || Math.abs(touchY-downY)>iconSize)
			{
				((SeekbarIconView)v).getIconImage().setColorFilter(null);
				return true;
			}
			else
			{
				return true;
			}
		}
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			touchX = event.getX();
			touchY = event.getY();
			
			// Only this branch calls the listener. After release the effects and stroke width
			// icons keep selectedColor, while every other icon loses its tint.
			if(Math.abs(touchX-downX)<= iconSize && Math.abs(touchY-downY)<= iconSize)
			{
				if(v.getTag().toString().equals(effectsTag) || v.getTag().toString().equals(strokeWidthTag))
				{
					((SeekbarIconView)v).getIconImage().setColorFilter(selectedColor);
				}
				else
				{
					((SeekbarIconView)v).getIconImage().setColorFilter(null);
				}
				listener.onIconSelected(((SeekbarIconView)v).getTAG());
				return true;
			}
			else
			{
				// A release outside the range gets the same coloring but reports nothing.
				if(v.getTag().toString().equals(effectsTag) || v.getTag().toString().equals(strokeWidthTag))
				{
					((SeekbarIconView)v).getIconImage().setColorFilter(selectedColor);
				}
				else
				{
					((SeekbarIconView)v).getIconImage().setColorFilter(null);
				}
				return true;
			}
		}
		return true;
	}	
}
