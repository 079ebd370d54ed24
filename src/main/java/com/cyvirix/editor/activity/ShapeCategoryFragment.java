/*
 * Shows a row of shape category icons above a three-column grid of shapes and reports the picked
 * shape to the host through OnShapeSelectedListener. onActivityCreated sizes the scroller, grid
 * and icons from the BlurCamMainActivity screen width and starts on the first category. Tapping a
 * category icon retints the row and puts a new ShapeGridAdapter on the grid for that category.
 * selectedTag remembers the category so onItemClick can report it together with the picked
 * position.
 */
package com.cyvirix.editor.activity;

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
public class ShapeCategoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	OnShapeSelectedListener listener;
	
	TextView label;
	
	LinearLayout categoryContainer;
	LinkedList<ImageView> iconViews;
	ImageView categoryIcon;
	LinearLayout.LayoutParams iconParams;
	LinearLayout.LayoutParams gridParams;
	LinearLayout.LayoutParams scrollerParams;
	
	LinearLayout shapeParent;
	
	
	HorizontalScrollView categoryScroller;
	
	GridView shapesGrid;

	int screenWidth;
	int screenHeight;
	int gridMargin;
	
	/**
	 * Number of category icons built. Each index also reads categoryTags[i], so this count must
	 * stay within that array's length.
	 */
	int shapeCount = 9;
	
	double ratio;
	
	/**
	 * Category tags, parsed as ints both for ShapeGridAdapter and for onShapeSelected. An icon's
	 * place in the row maps to the tag at the same index, so the first icon carries "600".
	 */
	String[] categoryTags = {"600","0","400","300","200","500","700","100","800","900","1000"};
	
	int lightColor = Color.argb(255,65,61, 61);
	int darkColor = Color.argb(255,36,41, 45);
	
	int selectedColor = Color.parseColor("#e91e63");
	int unselectedColor = Color.argb(255,110,110,110);	
	
	/**
	 * Starts on the first category, so onItemClick has a category to report before any icon is
	 * tapped.
	 */
	String selectedTag = categoryTags[0];
	
	View rootView;
	/**
	 * Needs rootView from onCreateView and a BlurCamMainActivity host. Any exception is printed,
	 * and setup stops at that point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		if(getActivity() != null)
		{
			try
			{
				// Sizes scale with the screen width. A width of 1080 gives icons of 135 px,
				// gridMargin 52, vertical spacing 12 and horizontal spacing 6.
				screenWidth = ((BlurCamMainActivity)getActivity()).screenWidth;
				screenHeight = ((BlurCamMainActivity)getActivity()).screenHeight;				
				
				ratio = ((BlurCamMainActivity)getActivity()).ratio;
				gridMargin = (int)(screenWidth*.04861);
				
				categoryContainer = rootView.findViewById(R.id.shapeCategory);
				shapesGrid = rootView.findViewById(R.id.shapesGrid);
				categoryScroller = rootView.findViewById(R.id.categoryScroller);
				shapeParent = rootView.findViewById(R.id.shapeParent);
				
				// The scroller is one icon tall, screenWidth/8, and the grid takes the rest of the
				// screen height; a 1080x1920 screen gives 135 and 1785.
				scrollerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth/8);
				categoryScroller.setLayoutParams(scrollerParams);
				gridParams = new LinearLayout.LayoutParams(screenWidth,screenHeight-screenWidth/8);
				gridParams.rightMargin = (int)(screenWidth*.012f);
				
				shapesGrid.setNumColumns(3);
				shapesGrid.setVerticalSpacing((int)(screenWidth*.012));
				shapesGrid.setHorizontalSpacing((int)(screenWidth*.006));
				shapesGrid.setGravity(Gravity.CENTER);
				shapesGrid.setLayoutParams(gridParams);
				
				iconViews = new LinkedList<ImageView>();
				iconParams = new LinearLayout.LayoutParams(screenWidth/8, screenWidth/8);
				iconParams.setMargins(gridMargin,0,gridMargin, 0);
				// The grid opens on the first category with the same arguments onClick uses when
				// that category is chosen again.
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[0]),31,screenHeight));
				shapesGrid.setOnItemClickListener(this);
				
				// Each icon gets its tag before its click listener, since onClick reads that tag.
				for(int i = 0;i<shapeCount;i++)
				{
					categoryIcon = new ImageView(getActivity());
					// Every icon starts in unselectedColor, and case 0 then gives the first icon
					// selectedColor to match selectedTag.
					categoryIcon.setColorFilter(unselectedColor);
					label = new TextView(getActivity());
					label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8.6f);
					label.setGravity(Gravity.CENTER);
					label.setTextColor(lightColor);
					// The shared iconParams gives all icons the same size and margins.
					categoryIcon.setLayoutParams(iconParams);
					iconViews.add(categoryIcon);
					iconViews.get(i).setTag(categoryTags[i]);
					switch(i)
					{
					case 0:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.basic));
							  categoryIcon.setColorFilter(selectedColor);
							  break;
							  
					case 1:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circles));
					break;
								  
					case 2:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.complex));
					break;
									   
					case 3:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.stars));
					break;
					 
					case 4:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.filled));
					break;
									  
					case 5:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.three_d));
					break;
										  
					case 6:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.twisted));
					break;
								
					case 7:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.crystals));
					break;
										  
					case 8:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.superfine));
					break;
									   
					case 9:iconViews.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape));
					break;
					}
					// Without the container, icons are still built but are neither shown nor
					// clickable.
					if(categoryContainer != null)
					{
						iconViews.get(i).setOnClickListener(this);
						categoryContainer.addView(iconViews.get(i));
					}
				}
				// Slides the whole shape panel in over 170 ms, replacing the duration set in the
				// animation resource.
				Animation anim =  AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
				anim.setDuration(170);
				if(shapeParent != null)
				{
					shapeParent.startAnimation(anim);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * Throws ClassCastException when the host lacks OnShapeSelectedListener, so onItemClick can
	 * call listener directly.
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try
		{
			listener = (OnShapeSelectedListener)activity;
		}
		catch(ClassCastException cce)
		{
		     throw new ClassCastException(activity.toString() + " must implement onGridItemClickedListener");
		}
	}

	/**
	 * Does nothing until onActivityCreated has set shapesGrid. It then resets every icon's tint,
	 * tints the icon found by the tapped tag, and swaps in an adapter for that category.
	 */
	@Override
	public void onClick(View v) 
	{
		if(getActivity() != null && shapesGrid != null)
		{
			selectedTag = v.getTag().toString();
				
			// Indexes iconViews by the container's child count, so this relies on the container
			// holding only the icons, in iconViews order.
			for(int k = 0;k<categoryContainer.getChildCount();k++)
			{
				if(iconViews != null)
				{
					iconViews.get(k).setColorFilter(unselectedColor);
				}
			}
			((ImageView)categoryContainer.findViewWithTag(selectedTag)).setColorFilter(selectedColor);
			// The branches differ only in the tag and the fourth adapter argument. A tag with no
			// branch leaves the current adapter in place.
			if(v.getTag().toString().equals(categoryTags[0]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[0]),31,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[1]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[1]),24,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[2]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[2]),34,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[3]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[3]),14,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[4]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[4]),37,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[5]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[5]),10,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[6]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[6]),7,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[7]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[7]),11,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[8]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[8]),20,screenHeight));
			}
			else if(v.getTag().toString().equals(categoryTags[9]))
			{
				shapesGrid.setAdapter(new ShapeGridAdapter(getActivity(),screenWidth,Integer.parseInt(categoryTags[9]),20,screenHeight));
			}
		}
	}
	
	/**
	 * layerIndex receives the selected category tag as an int, and shapeIndex receives the grid
	 * position plus one.
	 */
	interface OnShapeSelectedListener
	{
		public void onShapeSelected(int layerIndex,int shapeIndex);
	}
	
	/**
	 * Inflates the layout without a parent and keeps rootView for onActivityCreated. Reading
	 * selectedColor here makes it apply to the icons built afterward.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.shape_category, null);
		selectedColor = getResources().getColor(R.color.SelectedColor);
		return rootView;
	}

	/**
	 * Reports 1-based positions, so the first cell of category "600" gives onShapeSelected(600,
	 * 1).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(getActivity() != null)
		{
			listener.onShapeSelected(Integer.parseInt(selectedTag),position+1);
		}
	}
}
