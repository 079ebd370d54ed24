/*
 * Shows a seven-page tutorial pager that fills 90% of the screen height, with a skip button that
 * closes the activity. The pager starts on the page given by the "currentPosition" extra, or 0 if
 * it is absent. Screen size is measured on create for layout, and again on each resume, when it is
 * also copied into AppConfig.
 */
package com.cyvirix.autoblurcamera;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvirix.config.AppConfig;

public class BlurCamTutorialActivity extends FragmentActivity {
	
	DisplayMetrics displayMetrics;
	public int screenWidth;
	public int screenHeight;
	TutorialPagerAdapter pagerAdapter;
	ViewPager tutorialPager;
	ImageView skipButton;
	LinearLayout.LayoutParams pagerParams;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluractivity_tutorial);
		
    	// Get device display width
    	displayMetrics = new DisplayMetrics();
    	((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
    	screenWidth = displayMetrics.widthPixels;
    	screenHeight = displayMetrics.heightPixels;
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The adapter is given a fixed page count of 7.
		pagerAdapter = new TutorialPagerAdapter(fragmentManager, 7);
		
		pagerParams = new LinearLayout.LayoutParams(screenWidth, (int)(0.90*screenHeight));
		tutorialPager = (ViewPager) findViewById(R.id.tutorialPager);
		tutorialPager.setLayoutParams(pagerParams);
		tutorialPager.setAdapter(pagerAdapter);
		
		int receivedPosition = getIntent().getIntExtra("currentPosition", 0);
		
		tutorialPager.setCurrentItem(receivedPosition);
		
		// skip button
		LinearLayout.LayoutParams skipButtonParams = new LinearLayout.LayoutParams((int)(0.3*screenWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The button is 30% of the width with a 35% left margin, leaving 35% on each side. On a
		// 1080 px screen it is 324 px wide after 378 px.
		skipButtonParams.leftMargin = (int)(screenWidth * 0.35);
		skipButton = (ImageView) findViewById(R.id.skipTutorial);
		skipButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		skipButton.setImageResource(R.drawable.skip_tutorial);
		skipButton.setLayoutParams(skipButtonParams);
		skipButton.setOnClickListener(new SkipClickListener());		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
    	// Get device display width
    	displayMetrics = new DisplayMetrics();
    	((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
    	screenWidth = displayMetrics.widthPixels;
    	screenHeight = displayMetrics.heightPixels;
	
		AppConfig.screenWidth = screenWidth;
    	AppConfig.screenHeight = screenHeight;
	}
	
	class SkipClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
