/*
 * Builds a bottom editing panel whose upper row holds blur icons, shape icons or color swatches
 * and whose lower container holds one or two labelled seekbars, all sized from the host's screen
 * width and current category. The host must be a BlurCamMainActivity that also implements
 * EffectListener. onAttach stores it as the listener, and onActivityCreated reads its category,
 * seekbar mode, labels, saved progress and per-blur parameter arrays to build the views; user
 * input then flows back through the listener callbacks. Each seekbar's id minus 8745 is its index
 * in seekbarRows, so the progress callbacks and the add/remove code depend on that list staying in
 * step with the container's children. Picking a blur switches between one and two rows and reloads
 * that blur's saved parameters before reporting them.
 */
package com.cyvirix.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Space;
import android.widget.TextView;

import com.cyvirix.autoblurcamera.R;

import java.util.LinkedList;

/**
 * The fragment is its own click, touch and seekbar-change listener, so blur icons, shape icons and
 * every seekbar route back to the methods below.
 */
@SuppressLint("NewApi")
public class SeekbarFragment extends Fragment  implements OnClickListener,OnTouchListener,OnSeekBarChangeListener {
	
	/**
	 * Contract the host activity must implement; onAttach rejects any activity that does not.
	 */
	public interface EffectListener {
		/**
		 * Receives the blur tag and both saved parameters for that blur; single-row blurs still
		 * send their second value.
		 */
		public void onEffectParamsChanged(String effect,int param1,int param2);
		/**
		 * Receives the tapped shape icon's tag, which is shapeFragment or one of the two rotation
		 * tags.
		 */
		public void onShapeSelected(String shape);
		/**
		 * The first argument is the event name, onProgressChanged or onStopTrack, not an effect
		 * tag; seekName comes from the row's NamedSeekBar.
		 */
		public void onSeekbarEvent(String effect,String seekName, int value);
		/**
		 * Receives one argbColors entry as its "a,r,g,b" decimal string, left for the receiver to
		 * parse.
		 */
		public void onColorPicked(String color);
	}

		/**
		 * Set in onAttach to the host activity; every callback goes here, so it must be set before
		 * any icon or seekbar is touched.
		 */
		EffectListener listener;
		View rootView;
		
		
		/**
		 * Panel height in pixels, computed in onActivityCreated; availableHeight is what remains
		 * after the icon row and one thumb width per seekbar, and it is split into spacer heights
		 * and icon margins.
		 */
		double layoutHeight;
		int screenWidth;
		int availableHeight;
		
		/**
		 * Tint for unselected icons and for seekbar labels.
		 */
		int textColor     = Color.parseColor("#202743");
		/**
		 * Replaced by the SelectedColor resource in onCreateView, so this initial value is only
		 * used before the view is created.
		 */
		int activeColor  = Color.parseColor("#1ec9c9");
		int darkColor = Color.parseColor("#202743");
		/**
		 * Each entry is alpha,red,green,blue in 0–255. onActivityCreated parses it into a swatch
		 * fill, and ColorTouchListener sends the same string back, so array order sets both swatch
		 * order and the 136-based swatch ids.
		 */
		public String[] argbColors = new String[]{
							"255,255,255,255",
							"255,159,159,159",
							"255,109,109,109",
							"255,51,51,51",
							"255,0,0,0",
							"255,247,169,176",
							"255,233,76,86",
							"255,239,0,24",
							"255,174,9,31",
							"255,94,0,10",
							"255,236,212,182",
							"255,241,171,91",
							"255,246,131,30",
							"255,180,70,27",
							"255,105,45,12",
							"255,249,244,182",
							"255,248,233,127",
							"255,255,255,44",
							"255,187,181,31",
							"255,96,97,17",
							"255,196,226,171",
							"255,118,191,137",
							"255,28,152,58",
							"255,18,98,38",
							"255,12,64,34",
							"255,166,199,248",
							"255,113,170,208",
							"255,49,136,200",
							"255,13,68,132",
							"255,6,31,75",
							"255,252,153,252",
							"255,204,102,204",
							"255,204,51,204",
							"255,152,51,152",
							"255,102,0,102"
		}; 
		/**
		 * Scratch result of splitting the current argbColors entry; only meaningful inside the
		 * swatch loop.
		 */
		String[] colorParts;

		LinearLayout seekbarContainer;
		LinearLayout upperContainer;
		
		ImageView iconView;
		BitmapFactory.Options decodeOptions;
		
		/**
		 * Holds only the most recently built seekbar; each row keeps its own reference, so
		 * reassigning this field leaves earlier rows untouched.
		 */
		NamedSeekBar seekbar;
	
		TextView nameLabel;
		
		/**
		 * Rows in display order: index 0 is the main seekbar and index 1 exists only in
		 * two-seekbar mode. Its size is the only test used to decide whether to add or remove the
		 * second row.
		 */
		LinkedList<SeekbarIconLayout> seekbarRows;
		
		int segmentDivisor=11;
		int maxSeekbarSize=13;
		int startIndex=0;
		/**
		 * Starts as the activity's seekMode, may be cut to 1 for single-parameter blurs, and is
		 * set to 2 by addSecondSeekbar; spacer heights divide availableHeight by twice this count.
		 */
		int seekbarCount;
		int wideMargin;
		int narrowMargin;
		int tinyMargin;
		/**
		 * The wider of seek_thumb2's intrinsic width and 13dp in pixels; one of these is
		 * subtracted from the panel height per row.
		 */
		int thumbWidth;
		
		/**
		 * The weighted params are built once and set on the matching view in every row, so
		 * changing a weight changes all rows together.
		 */
		LinearLayout.LayoutParams iconParams;
		LinearLayout.LayoutParams seekbarParams;
		LinearLayout.LayoutParams labelParams;
		LinearLayout.LayoutParams gapParams;
		LinearLayout.LayoutParams trailingParams;
		LinearLayout.LayoutParams spacerParams;
		/**
		 * Only hold the newest spacer; every spacer is a fresh Space, and these fields are not
		 * used to find spacers later.
		 */
		Space topSpacer;
		Space middleSpacer;
		Space endSpacer;
		
		
		Typeface typeface;
		
		String noEffectLabel="no effect";
		
		String oneLabel="1";
		String twoLabel="2";
		String threeLabel="3";
		String fourLabel="4";
		String fiveLabel="5";
		String sixLabel="6";
		String sevenLabel="7";
		String eightLabel="8";
		String nineLabel="9";
		String tenLabel="10";
		
		String nineteenLabel="19";
		String twentyLabel="20";
		String twentyOneLabel="21";
		String twentyTwoLabel="22";
		String twentyThreeLabel="23";
		String twentyFourLabel="24";
		String twentyFiveLabel="25";
		String twentySixLabel="26";
		String twentySevenLabel="27";
		String twentyEightLabel="28";
		String twentyNineLabel="29";
		String thirtyLabel="30";
		String thirtyOneLabel="31";
		
		/**
		 * Tags on the two rotate icons in the shapes panel, passed unchanged to onShapeSelected.
		 */
		String rotationPlusTag="rotationPlus";
		String rotationMinusTag="rotationMinus";
		
		
	/**
	 * Binds the host as the listener; it must implement EffectListener, or attaching fails.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (EffectListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name so the failing host is identifiable; the fragment
			// cannot work without a listener.
			throw new ClassCastException(activity.toString() + " must implement onSeekBarChangedListener");
		}
	}
	
	
	
	/**
	 * Runs from onDestroy before the superclass call; its body is empty, so destroying the
	 * fragment releases nothing here.
	 */
	public void clearState(){
		
	}
	
	@Override
	public void onDestroy() {
		clearState();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, so the view is returned detached for the framework to attach;
		// the containers inside are looked up later, in onActivityCreated.
		rootView = inflater.inflate(R.layout.seekbar_layout, null);
		
		// Needs a live activity for resources, which is the case during onCreateView.
		activeColor=getResources().getColor(R.color.SelectedColor);
	
		return rootView;
	}
	
	
	
	   /**
	    * When two rows are shown, drops row 1 and its neighbouring spacers, then appends one
	    * spacer of half availableHeight so the single row still fills the panel. It works on fixed
	    * child positions 4 to 7 of seekbarContainer, so it relies on the spacer, row, spacer order
	    * built in onActivityCreated and addSecondSeekbar; changing that order means changing these
	    * positions. With one row it does nothing.
	    */
	   void removeSecondSeekbar(){
		   
		   if(seekbarRows.size()==2){
		   if(seekbarContainer!=null){
			  // The seekbar and label leave the row first, so the row is emptied before it leaves
			  // the container.
			  seekbarRows.get(1).removeView(seekbarRows.get(1).getSeekbar());
			  seekbarRows.get(1).removeView(seekbarRows.get(1).getIconName());
			  seekbarContainer.removeView(seekbarContainer.getChildAt(7));
			  seekbarContainer.removeView(seekbarRows.get(1));
			  if(seekbarContainer.getChildAt(7)!=null){
			      seekbarContainer.removeView(seekbarContainer.getChildAt(7));
			  }
			  if(seekbarContainer.getChildAt(6)!=null){
			      seekbarContainer.removeViewAt(6);
			  }
	          // Removed from the list only after its view is gone, because get(1) is used above to
	          // find that view.
	          seekbarRows.remove(1);
	          seekbarContainer.removeView(seekbarContainer.getChildAt(5));
	          seekbarContainer.removeView(seekbarContainer.getChildAt(4));
			  // Example: with availableHeight 217 the new closing spacer is 108 px tall.
			  topSpacer=new Space(getActivity());
			   spacerParams= new LinearLayout.LayoutParams(
				        LayoutParams.MATCH_PARENT, availableHeight/2);
			   topSpacer.setLayoutParams(spacerParams);	
		       seekbarContainer.addView(topSpacer);
		       Log.i("Seekbar", "gaussian  "+seekbarContainer.getChildCount());
		   }  
	   
		   
		}
	   }
		
	/**
	 * Handles taps on blur and shape icons, reading the category afresh from the activity each
	 * time.
	 */
	@Override
	public void onClick(View v) {
		
		// Taps arriving after the fragment is detached are ignored, since every branch reads the
		// activity.
		if(getActivity()==null){
			return;
		}
		// The effects category builds no icons, so nothing is handled for it.
		if(!((BlurCamMainActivity)getActivity()).selectedCategory.equals("effects")){
		if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("blur")){
		    // Blur taps are ignored while taskIdle is false, so the blur type cannot change while
		    // the activity is busy.
		    if(((BlurCamMainActivity)getActivity()).taskIdle){
			// Clears every icon's tint and then tints only the tapped one, so exactly one blur
			// icon appears selected.
			for (int i=0; i < upperContainer.getChildCount(); i++){
		    	    ImageView icons=(ImageView)upperContainer.getChildAt(i);
		    	    icons.setColorFilter(null);
			}		
			ImageView icon=(ImageView)v;
			icon.setColorFilter(activeColor);
		    
		    	// Radial, linear and zoom blurs use two parameters: row 0 shows index 0 of that
		    	// blur's saved array, addSecondSeekbar makes sure row 1 exists, row 1 shows index
		    	// 1, and both values go to the listener.
		    	if(v.getTag().toString().equalsIgnoreCase("RadialBlur")){			
			   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
			   // setProgress from code reports fromUser as false, so onProgressChanged does not
			   // echo this value to the listener.
			   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).radialParams[0]);
		    	  addSecondSeekbar();	  
		    	  if(seekbarRows.get(1).getSeekbar()!=null){
			      SeekBar seekCenter = seekbarRows.get(1).getSeekbar();
			      seekCenter.setProgress(((BlurCamMainActivity)getActivity()).radialParams[1]);
		    	  }
		          
		          listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).radialParams[0],((BlurCamMainActivity)getActivity()).radialParams[1]);
		    	}
		    	else if(v.getTag().toString().equalsIgnoreCase("LinearBlur")){
		    	   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
			   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).linearParams[0]);
		    	  addSecondSeekbar();	  
		    	  if(seekbarRows.get(1).getSeekbar()!=null){
			      SeekBar seekCenter = seekbarRows.get(1).getSeekbar();
			      seekCenter.setProgress(((BlurCamMainActivity)getActivity()).linearParams[1]);
		    	  }
		          listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).linearParams[0],((BlurCamMainActivity)getActivity()).linearParams[1]);	  
		    	}
		    	else if(v.getTag().toString().equalsIgnoreCase("ZoomBlur")){
		    	   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
			   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).zoomParams[0]);
		    	  addSecondSeekbar();	  
		    	  if(seekbarRows.get(1).getSeekbar()!=null){
			      SeekBar seekCenter = seekbarRows.get(1).getSeekbar();
			      seekCenter.setProgress(((BlurCamMainActivity)getActivity()).zoomParams[1]);
		    	  }
		          listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).zoomParams[0],((BlurCamMainActivity)getActivity()).zoomParams[1]);		  
		    	}
		    	else if(v.getTag().toString().equalsIgnoreCase("MedianBlur")){	
			    SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
			    seekRadius.setProgress(((BlurCamMainActivity)getActivity()).medianParams[0]);
		    	removeSecondSeekbar();
		    	listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).medianParams[0],((BlurCamMainActivity)getActivity()).medianParams[1]);
		    	}
		    else if(v.getTag().toString().equalsIgnoreCase("GaussianBlur")) {
			   
			   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
			    
			   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).gaussianParams[0]);	
		           removeSecondSeekbar();
		           listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).gaussianParams[0],((BlurCamMainActivity)getActivity()).gaussianParams[1]);	 
			  
		    }	   
		    }
		}
		else if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("shapes")){	
			// Shape icons only report their tag; the shapes panel has no selected-tint handling
			// here.
			listener.onShapeSelected(((ImageView)v).getTag().toString());
		}
	  }
	}
	
	/**
	 * Builds row 1 to match the rows from onActivityCreated, labelled seekLabels[1] and restored
	 * from seekProgress[1] unless that value is unset. It does nothing when two rows already
	 * exist, so switching between two-parameter blurs never stacks extra rows.
	 */
	void addSecondSeekbar(){
		if(getActivity()!=null){
		   if(seekbarRows.size()!=2 ){
		        
		seekbarRows.add(new SeekbarIconLayout(getActivity()) );
		
		Log.i("Seekbar", "start add missing seekbar   "+seekbarContainer.getChildCount()+"   x0   value start  "+availableHeight);
        
		// Set before the spacer below is sized, so that spacer is availableHeight/4; for example
		// 178/4 = 44 px.
		seekbarCount=2;
			
		seekbar = new NamedSeekBar(getActivity());
		seekbar.setMax(100);
		seekbar.setThumb(getResources().getDrawable(
				R.drawable.thumb_control));
		seekbar.setThumbOffset(1);
		seekbar.setProgressDrawable(getResources()
				.getDrawable(R.drawable.dialog_progress));
		seekbar.setVisibility(View.VISIBLE);
		
		nameLabel = new TextView(getActivity());
		nameLabel.setTypeface(typeface);
		nameLabel.setTextSize(  TypedValue.COMPLEX_UNIT_DIP, 13);
		nameLabel.setTextColor(textColor);
		nameLabel.setLayoutParams(labelParams);
		
		// The NamedSeekBar keeps its own name and value; the progress callbacks read these rather
		// than the SeekBar's progress.
		seekbar.setSeekbarName(((BlurCamMainActivity) getActivity()).seekLabels[1]);
		nameLabel.setText(((BlurCamMainActivity)getActivity()).seekLabels[1]);	
	
		
		// -1000 marks a value that was never set
		if(((BlurCamMainActivity)getActivity()).seekProgress[1]!=-1000){
			 seekbar.setProgress(((BlurCamMainActivity) getActivity()).seekProgress[1]);
			 seekbar.setSeekbarValue(((BlurCamMainActivity) getActivity()).seekProgress[1]);
		}
		// seekbar ids start at 8745, so id - 8745 is the row index
		seekbar.setId(8746);
		seekbarRows.get(1).setSeekbar(seekbar);
		seekbarRows.get(1).setIconName(nameLabel);
		seekbar.setOnSeekBarChangeListener(this);
		seekbar.setLayoutParams(seekbarParams);
		middleSpacer=new Space(getActivity());
		middleSpacer.setLayoutParams(gapParams);
		// Same gap, label, seekbar, gap order as the rows built in onActivityCreated but without
		// the trailing space, so weights total 96 instead of 110 and the seekbar gets 63/96 ≈ 66%
		// of the row instead of about 57%.
		seekbarRows.get(1).addView(middleSpacer);
		seekbarRows.get(1).addView(nameLabel);
		seekbarRows.get(1).addView(seekbar);
		middleSpacer=new Space(getActivity());
		middleSpacer.setLayoutParams(gapParams);
		seekbarRows.get(1).addView(middleSpacer);		
		// Appended at the end of seekbarContainer, after any spacers already there.
		seekbarContainer.addView(seekbarRows.get(1));
		
		// A closing spacer is added only while the container has fewer than seven children.
		if(seekbarContainer.getChildAt(6)==null){
		 topSpacer=new Space(getActivity());
		 spacerParams= new LinearLayout.LayoutParams(
			        LayoutParams.MATCH_PARENT, availableHeight/(seekbarCount*2));
		 topSpacer.setLayoutParams(spacerParams);	
		 seekbarContainer.addView(topSpacer);	
		}
		
		
		
	  }
	}
	}
	
	/**
	 * Builds the whole panel once the activity exists; it needs rootView from onCreateView and
	 * fills seekbarRows, which every other handler reads.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	// Any exception while building is caught and dropped, so a failure leaves the panel as far as
	// it got and also skips the slide-in animation.
	try{
		if(getActivity()==null){
			return;
		}
		
		screenWidth=((BlurCamMainActivity)getActivity()).screenWidth;
		upperContainer=rootView.findViewById(R.id.upperContainerOveramSeekbar);
		seekbarContainer=rootView.findViewById(R.id.overamSeekbarContainer);
		seekbarContainer.setBackgroundResource(R.color.botcolor);
		
		// Loaded from the app's assets and shared by every seekbar label.
		typeface=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		
		narrowMargin=screenWidth/48;
		wideMargin=screenWidth/8;
		tinyMargin=screenWidth/99;
		
		// Row weights are gap 5, label 23, seekbar 63, gap 5 and trailing 14, a total of 110; with
		// zero widths the row width is split in those proportions.
		seekbarParams=
		new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,  63);
		labelParams=
		new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,  23);
		gapParams=
		new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,  5);
		trailingParams=
		new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,  14);
		
		
		seekbarRows=new LinkedList<SeekbarIconLayout>();
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inMutable=true;
		
		
		
		// Number of seekbar rows the activity asks for; zero builds none.
		seekbarCount=((BlurCamMainActivity)getActivity()).seekMode;
		
		// Two icon heights of a tenth of the width at most, plus a strip and 45dp. Example: width
		// 1080 and density 3 give 196.36 + 33 + 135 ≈ 364.36 px; 3240/98 is integer division, so
		// it gives 33.
		layoutHeight=(screenWidth/11.0)*2+(screenWidth*3/98)+45*getResources().getDisplayMetrics().density;
		
		// Example: at density 3 the floor is 39 px, used unless seek_thumb2 is wider.
		if(getResources().getDrawable(R.drawable.seek_thumb2) .getIntrinsicWidth()>13*(getResources().getDisplayMetrics().density)){
			thumbWidth=getResources().getDrawable(R.drawable.seek_thumb2) .getIntrinsicWidth();
		    }
		else{
			thumbWidth=(int)(13*(getResources().getDisplayMetrics().density));
		    }
		
		// Blur panel: five icons a tenth of the width wide. With the numbers above and two rows,
		// availableHeight is 364.36 − 108 − 78 ≈ 178. The count used here is seekMode, before it
		// may be cut to 1 below.
		if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("blur")){
			availableHeight=(int)((layoutHeight-screenWidth/10.0)-seekbarCount*thumbWidth);
			for (int i=0; i < 5; i++) {
				
				iconView= new ImageView(getActivity());
				iconParams= new LinearLayout.LayoutParams(screenWidth/10,
						screenWidth/10);
				// Side margins share the leftover half width among ten margins: (1080 − 540)/10 =
				// 54, so five 108 px icons plus margins fill exactly 1080. Top and bottom margins
				// are a quarter of availableHeight.
				iconParams.setMargins((screenWidth-screenWidth*5/10)/10, availableHeight/4, (screenWidth-screenWidth*5/10)/10,
						availableHeight/4);
				iconView.setLayoutParams(iconParams);

				// Ids 0–4 are plain positions; the blur is identified by tag, not id.
				iconView.setId(i);
				

				// When activeEffect is set, only the icon matching it is tinted and the others
				// keep their drawable colors; when none is set, every icon gets textColor.
				if (i == 0) {
					iconView.setTag("GaussianBlur");
					iconView.setImageResource(R.drawable.gaussian);
					if(((BlurCamMainActivity)getActivity()).activeEffect!=null){
						if(((BlurCamMainActivity)getActivity()).activeEffect.equals("GaussianBlur")){
							iconView.setColorFilter(activeColor);
						}
					}
					else{
						iconView.setColorFilter(textColor);
					}
				
				} else if (i == 1) {
					iconView.setTag("ZoomBlur");
					iconView.setImageResource(R.drawable.zoom);
					if(((BlurCamMainActivity)getActivity()).activeEffect!=null){
						if(((BlurCamMainActivity)getActivity()).activeEffect.equals("ZoomBlur")){
							iconView.setColorFilter(activeColor);
						}
					}
					else{
						iconView.setColorFilter(textColor);
					}
				} else if (i == 2) {
					iconView.setTag("RadialBlur");
					iconView.setImageResource(R.drawable.radial);
					if(((BlurCamMainActivity)getActivity()).activeEffect!=null){
						if(((BlurCamMainActivity)getActivity()).activeEffect.equals("RadialBlur")){
						iconView.setColorFilter(activeColor);
						}
					}
					else{
						iconView.setColorFilter(textColor);
					}
				} else if (i == 3) {
					iconView.setTag("LinearBlur");
					iconView.setImageResource(R.drawable.linear);
					if(((BlurCamMainActivity)getActivity()).activeEffect!=null){
						if(((BlurCamMainActivity)getActivity()).activeEffect.equals("LinearBlur")){
							iconView.setColorFilter(activeColor);
						}
					}
					else{
						iconView.setColorFilter(textColor);
					}
				}
				else if (i == 4) {
					iconView.setTag("MedianBlur");
					iconView.setImageResource(R.drawable.median);
					if(((BlurCamMainActivity)getActivity()).activeEffect!=null){
						if(((BlurCamMainActivity)getActivity()).activeEffect.equals("MedianBlur")){
							iconView.setColorFilter(activeColor);
						}
					}
					else{
						iconView.setColorFilter(textColor);
					}
				}

				// Blur icons use onClick, not the touch handlers, so selection happens on a full
				// tap.
				iconView.setOnClickListener(this);	
				upperContainer.addView(iconView);
			}
				
		}	else if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("strokeWidth") || ((BlurCamMainActivity)getActivity()).selectedCategory.equals("glow") || ((BlurCamMainActivity)getActivity()).selectedCategory.equals("colorOverlay")){
			availableHeight=(int)((layoutHeight-screenWidth/9.0)-seekbarCount*thumbWidth);
			for (int i=0; i < argbColors.length; i++) {
				
				iconView= new ImageView(getActivity());
				// Example: width 1080 gives 120 px swatches with 10 px side margins, so each
				// swatch takes 140 px and the 35 swatches need 4900 px in total.
				iconParams= new LinearLayout.LayoutParams(screenWidth/9,
						screenWidth/9);
				colorParts=argbColors[i].split(",");

				// color swatch ids start at 136, so id - 136 is the index into argbColors
				iconView.setId(136+i);

				// mutate() gives each swatch its own drawable state, so setting one fill color
				// does not recolor the others built from round_image.
				GradientDrawable drawable=(GradientDrawable) getResources().getDrawable(R.drawable.round_image).mutate();
				 // A malformed entry makes parseInt throw; the outer catch then stops the loop at
				 // that swatch.
				 drawable.setColor(Color.argb(Integer.parseInt(colorParts[0]), Integer.parseInt(colorParts[1]), Integer.parseInt(colorParts[2]), Integer.parseInt(colorParts[3])));
				 iconView.setBackgroundDrawable(drawable);

				iconParams.setMargins(screenWidth/108, availableHeight/4, screenWidth/108,
						availableHeight/4);		
				// Swatches use their own listener, which picks on release; they have no click
				// listener.
				iconView.setOnTouchListener(new ColorTouchListener());
				iconView.setLayoutParams(iconParams);	
				upperContainer.addView(iconView);
				}
			}
		else if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("shapes")){	
			// Shapes reserve two thumb widths whatever seekbarCount is.
			availableHeight=(int)((layoutHeight-screenWidth/10.0)-thumbWidth*2);
			for (int i=0; i < 3; i++) {
				
				iconView= new ImageView(getActivity());
				iconView.setColorFilter(textColor);
				iconParams= new LinearLayout.LayoutParams(screenWidth/10,
						screenWidth/10);
				// Three icons share the leftover width over six margins: (1080 − 324)/6 = 126, so
				// three 108 px icons plus margins fill 1080.
				iconParams.setMargins((screenWidth-screenWidth*3/10)/6, availableHeight/4, (screenWidth-screenWidth*3/10)/6,
						availableHeight/4);
				iconView.setLayoutParams(iconParams);

				iconView.setId(i);
				

				if (i == 0) {
					iconView.setTag("shapeFragment");
					iconView.setImageResource(R.drawable.shape);
					iconView.setColorFilter(Color.parseColor("#202743"));
				} else if (i == 1) {
					iconView.setTag(rotationPlusTag);
					iconView.setImageResource(R.drawable.rotate_plus);
					iconView.setColorFilter(Color.parseColor("#202743"));
				} else if (i == 2) {
					iconView.setTag(rotationMinusTag);
					iconView.setImageResource(R.drawable.rotate_minus);	
					iconView.setColorFilter(Color.parseColor("#202743"));
				} 
				iconView.setOnClickListener(this);	
				upperContainer.addView(iconView);
			}
			
			
		
		}
	      else if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("effects")){	
		     // the effects panel adds no icons and keeps the current height
		      
		}
		else{
			// Categories without an icon row give the seekbars half the panel. Example: 364.36/2 −
			// 39 ≈ 143 for one row.
			availableHeight=(int) ((layoutHeight/2)-seekbarCount*thumbWidth);
		}
	
	// For each row the container gets a spacer, the row and another spacer, so two rows occupy
	// children 0–5; removeSecondSeekbar and the Gaussian and median branches rely on these
	// positions.
	if(seekbarCount!=0){
		
		if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("blur")){
			// One row is shown when effectEnabled is set, when no blur is active, or for Gaussian
			// and median blurs; otherwise the requested count stands.
			if(((BlurCamMainActivity)getActivity()).effectEnabled || ((BlurCamMainActivity)getActivity()).activeEffect==null || ((BlurCamMainActivity)getActivity()).activeEffect.equalsIgnoreCase("GaussianBlur") || ((BlurCamMainActivity)getActivity()).activeEffect.equalsIgnoreCase("MedianBlur")){	
			   seekbarCount=1;
			}
		}
		
		for(int i=0; i<seekbarCount;i++){
			topSpacer=new Space(getActivity());
			
			    
			// Under the same single-row condition, but in any category, the leading spacer is a
			// quarter of availableHeight; otherwise it matches the trailing spacer. Example with
			// one row and 217: leading 54 px, trailing 108 px.
			if(((BlurCamMainActivity)getActivity()).effectEnabled || ((BlurCamMainActivity)getActivity()).activeEffect==null || ((BlurCamMainActivity)getActivity()).activeEffect.equalsIgnoreCase("GaussianBlur") || ((BlurCamMainActivity)getActivity()).activeEffect.equalsIgnoreCase("MedianBlur")){	
			 spacerParams= new LinearLayout.LayoutParams(
				        LayoutParams.MATCH_PARENT, availableHeight/4);
			}
		    else  {
		     spacerParams= new LinearLayout.LayoutParams(
				        LayoutParams.MATCH_PARENT, availableHeight/(seekbarCount*2));
				   }
		    
			   topSpacer.setLayoutParams(spacerParams);	
		       seekbarContainer.addView(topSpacer);	
		       
		       seekbar = new NamedSeekBar(getActivity());
				seekbar.setMax(100);
				seekbar.setThumb(getResources().getDrawable(
						R.drawable.thumb_control));
				seekbar.setThumbOffset(1);
				seekbar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.dialog_progress));
				seekbar.setVisibility(View.VISIBLE);
				
				nameLabel = new TextView(getActivity());
				nameLabel.setTypeface(typeface);
				nameLabel.setTextSize(  TypedValue.COMPLEX_UNIT_DIP, 13);
			
		
				nameLabel.setLayoutParams(labelParams);
				seekbarRows.add(new SeekbarIconLayout(getActivity()) );
				seekbar.setSeekbarName(((BlurCamMainActivity) getActivity()).seekLabels[i]);
				nameLabel.setText(((BlurCamMainActivity)getActivity()).seekLabels[i]);	
				nameLabel.setTextColor(textColor);
				
				// Only the first two rows restore saved progress; any further row starts at
				// progress 0 with no stored value.
				if(i<2){
				if(((BlurCamMainActivity)getActivity()).seekProgress[i]!=-1000){
					 seekbar.setProgress(((BlurCamMainActivity) getActivity()).seekProgress[i]);
					 // SRC_IN paints the progress drawable solid #202743 while keeping its shape.
					 seekbar.getProgressDrawable().setColorFilter(Color.parseColor("#202743"), PorterDuff.Mode.SRC_IN);
					 seekbar.setSeekbarValue(((BlurCamMainActivity) getActivity()).seekProgress[i]);
					 if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("blur")){
						 // In the blur panel the row records the active blur; the fallback branch
						 // records GaussianBlur instead.
						 seekbarRows.get(i).setIconClickedDefault(((BlurCamMainActivity)getActivity()).activeEffect);
					 }
				}
				else{
					// With no saved progress, the activity's default seekValues entry is used.
					seekbar.setProgress(((BlurCamMainActivity) getActivity()).seekValues[i]);
					seekbar.getProgressDrawable().setColorFilter(Color.parseColor("#202743"), PorterDuff.Mode.SRC_IN);
					seekbar.setSeekbarValue(((BlurCamMainActivity) getActivity()).seekValues[i]);
					seekbarRows.get(i).setIconClickedDefault("GaussianBlur");
				} 
				}
				// Must follow seekbarRows order, because the progress callbacks index the list
				// with this id.
				seekbar.setId(8745+i);
				seekbarRows.get(i).setSeekbar(seekbar);
				seekbarRows.get(i).setIconName(nameLabel);
				seekbar.setOnSeekBarChangeListener(this);
				seekbar.setLayoutParams(seekbarParams);
				middleSpacer=new Space(getActivity());
				middleSpacer.setLayoutParams(gapParams);
				seekbarRows.get(i).addView(middleSpacer);
				seekbarRows.get(i).addView(nameLabel);
				seekbarRows.get(i).addView(seekbar);
				middleSpacer=new Space(getActivity());
				middleSpacer.setLayoutParams(gapParams);
				seekbarRows.get(i).addView(middleSpacer);		
				
				// Trailing weight 14 keeps the seekbar's right end clear of the screen edge.
				endSpacer=new Space(getActivity());
				endSpacer.setLayoutParams(trailingParams);
				seekbarRows.get(i).addView(endSpacer);
					
				seekbarContainer.addView(seekbarRows.get(i));
				topSpacer=new Space(getActivity());
				spacerParams= new LinearLayout.LayoutParams(
			        LayoutParams.MATCH_PARENT, availableHeight/(seekbarCount*2));
				topSpacer.setLayoutParams(spacerParams);	
				seekbarContainer.addView(topSpacer);	
   		}
   	}
	// Overrides the duration from the animation resource with 120 ms; the listener runs once the
	// slide ends.
	Animation slideIn = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in);
	slideIn.setDuration(120);
	slideIn.setAnimationListener(new SlideInAnimationListener());
	
		if(seekbarContainer!=null){
			seekbarContainer.startAnimation(slideIn);
		}	
	}

	catch(Exception e){
		
	}
	}
	
	/**
	 * Handles only user drags: row index is id − 8745, so id 8746 updates row 1. The value is
	 * stored on the NamedSeekBar before it is reported, and onStopTrackingTouch sends that stored
	 * value. Any exception, such as an id outside the list, is caught and dropped.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser){
		try{
			((NamedSeekBar) seekbarRows.get(seekBar.getId()-8745).getSeekbar()).setSeekbarValue(progress);
		      listener.onSeekbarEvent("onProgressChanged",((NamedSeekBar)seekbarRows.get(seekBar.getId()-8745).getSeekbar()).getSeekbarName(), progress);
		}
		catch(Exception e){
		}
	    }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Reports the row's stored value, which is the last value a user drag reached, not necessarily
	 * the SeekBar's current progress.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try{
			listener.onSeekbarEvent("onStopTrack",((NamedSeekBar)seekbarRows.get(seekBar.getId()-8745).getSeekbar()).getSeekbarName(), ((NamedSeekBar)seekbarRows.get(seekBar.getId()-8745).getSeekbar()).getSeekbarValue());
	    }
	    catch(Exception e){
	    	
	    }
	}

	/**
	 * Handles blur icons by press and release instead of click, with the same per-blur steps as
	 * onClick but without the taskIdle check or clearing the other icons.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		    // The icon is highlighted while pressed and the effect is applied on release.
		    if (event.getAction()==MotionEvent.ACTION_DOWN){
		    ImageView icon=(ImageView)v;
		    icon.setColorFilter(activeColor);
		
	
		    }
	        else if(event.getAction()==MotionEvent.ACTION_UP){
		    // On release the tint goes back to textColor, so no icon stays highlighted after this
		    // path.
		    ImageView icon=(ImageView)v;
		    icon.setColorFilter(textColor);
		    
			   if(v.getTag().toString().equalsIgnoreCase("RadialBlur")){			
				   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
				   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).radialParams[0]);
			    	  addSecondSeekbar();	  
			    	  if(seekbarRows.get(1).getSeekbar()!=null){
				      SeekBar seekCenter = seekbarRows.get(1).getSeekbar();
				      seekCenter.setProgress(((BlurCamMainActivity)getActivity()).radialParams[1]);
			    	  }
			          
			          listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).radialParams[0],((BlurCamMainActivity)getActivity()).radialParams[1]);
			    	}
			    	else if(v.getTag().toString().equalsIgnoreCase("LinearBlur")){
			    	   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
				   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).linearParams[0]);
			    	  addSecondSeekbar();	  
			    	  if(seekbarRows.get(1).getSeekbar()!=null){
				      SeekBar seekCenter = seekbarRows.get(1).getSeekbar();
				      seekCenter.setProgress(((BlurCamMainActivity)getActivity()).linearParams[1]);
			    	  }
			          listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).linearParams[0],((BlurCamMainActivity)getActivity()).linearParams[1]);	  
			    	}
			    	else if(v.getTag().toString().equalsIgnoreCase("ZoomBlur")){
			    	   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
				   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).zoomParams[0]);
			    	  addSecondSeekbar();	  
			    	  if(seekbarRows.get(1).getSeekbar()!=null){
				      SeekBar seekCenter = seekbarRows.get(1).getSeekbar();
				      seekCenter.setProgress(((BlurCamMainActivity)getActivity()).zoomParams[1]);
			    	  }
			          listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).zoomParams[0],((BlurCamMainActivity)getActivity()).zoomParams[1]);		  
			    	}
			    	else if(v.getTag().toString().equalsIgnoreCase("MedianBlur")){	
				    SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
				    seekRadius.setProgress(((BlurCamMainActivity)getActivity()).medianParams[0]);
				    // The median path removes row 1 and, when a child exists at position 5,
				    // removes the children at 5 and 6; unlike the Gaussian path it adds no
				    // replacement spacer.
				    if(seekbarRows.size()==2){	
				     Log.i("Seekbar", "medianblur  "+seekbarContainer.getChildCount());
					seekbarRows.get(1).removeView(seekbarRows.get(1).getSeekbar());
					seekbarRows.get(1).removeView(seekbarRows.get(1).getIconName());
				    seekbarContainer.removeView(seekbarRows.get(1));
				    seekbarRows.remove(1);	
				    if(seekbarContainer.getChildAt(5)!=null){
				      seekbarContainer.removeView(seekbarContainer.getChildAt(5));	
				      seekbarContainer.removeView(seekbarContainer.getChildAt(6));
				      Log.i("Seekbar", "medianblur  inside  "+seekbarContainer.getChildCount());
				    }
				    }
			    	listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).medianParams[0],((BlurCamMainActivity)getActivity()).medianParams[1]);
			    	}
			    
			    else if(v.getTag().toString().equalsIgnoreCase("GaussianBlur")) {
				   
				   SeekBar seekRadius = seekbarRows.get(0).getSeekbar();
				    
				   seekRadius.setProgress(((BlurCamMainActivity)getActivity()).gaussianParams[0]);	
			           // Same removal steps and half-height closing spacer as removeSecondSeekbar.
			           if(seekbarRows.size()==2){
					  seekbarRows.get(1).removeView(seekbarRows.get(1).getSeekbar());
					  seekbarRows.get(1).removeView(seekbarRows.get(1).getIconName());
					  seekbarContainer.removeView(seekbarContainer.getChildAt(7));
					  seekbarContainer.removeView(seekbarRows.get(1));
					  if(seekbarContainer.getChildAt(7)!=null){
					      seekbarContainer.removeView(seekbarContainer.getChildAt(7));
					  }
					  if(seekbarContainer.getChildAt(6)!=null){
					      seekbarContainer.removeViewAt(6);
					  }
			          seekbarRows.remove(1);
			          seekbarContainer.removeView(seekbarContainer.getChildAt(5));
			          seekbarContainer.removeView(seekbarContainer.getChildAt(4));
					  topSpacer=new Space(getActivity());
					   spacerParams= new LinearLayout.LayoutParams(
						        LayoutParams.MATCH_PARENT, availableHeight/2);
					   topSpacer.setLayoutParams(spacerParams);	
				       seekbarContainer.addView(topSpacer);
				        Log.i("Seekbar", "gaussian  "+seekbarContainer.getChildCount());
				   }  
			
				           listener.onEffectParamsChanged(icon.getTag().toString(),((BlurCamMainActivity)getActivity()).gaussianParams[0],((BlurCamMainActivity)getActivity()).gaussianParams[1]);	 
				  
			    }
	    }
		
		
		// Consuming every event is what lets ACTION_UP reach this handler after ACTION_DOWN.
		return true;
	}
	/**
	 * Sets row 0 from code: the stored value first, then the progress. Because the change is not
	 * from the user, no listener event is sent. It is ignored before the rows exist.
	 */
	public void applySeekbarValue(int progress){
		if(seekbarRows!=null){
			try{
				((NamedSeekBar)seekbarRows.get(0).getSeekbar()).setSeekbarValue(progress);
				seekbarRows.get(0).getSeekbar().setProgress(progress);
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Picks a color on release: the swatch id minus 136 indexes argbColors, so id 140 sends the
	 * fifth entry.
	 */
	class ColorTouchListener implements OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction()==MotionEvent.ACTION_DOWN){
			    
			    }
		        else if(event.getAction()==MotionEvent.ACTION_UP){
			    
			    listener.onColorPicked(argbColors[v.getId()-136]);
		        }
		        // Returning true on ACTION_DOWN is what keeps the following ACTION_UP coming to
		        // this listener.
		        return true;
	    	 }
	}
	
	/**
	 * After the panel slides in, clears the activity's effectEnabled flag for blur, so later
	 * builds fall back to checking activeEffect to choose between one and two rows.
	 */
	class SlideInAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// A detached fragment makes getActivity null; the resulting exception is caught and
			// the flag is left as it was.
			try{
			if(((BlurCamMainActivity)getActivity()).selectedCategory.equals("blur")){
				((BlurCamMainActivity)getActivity()).effectEnabled=false;
			}
			}
			catch(Exception e){
				
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		 }
    }
		
	}
