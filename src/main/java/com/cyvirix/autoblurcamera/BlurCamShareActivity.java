/*
 * Shows a finished image with four share icons and a banner ad. onCreate reads the image path from
 * the launching intent's "imageToShareAddress" extra, builds the icons in a loop and tags each
 * with its action word. onClick routes a tap by that tag. Two tags target a fixed app package
 * after checking it is installed, the last opens a general chooser, and the save tag only shows a
 * toast. Screen size is measured and copied into AppConfig on create and on every resume.
 */
package com.cyvirix.autoblurcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import com.cyvirix.activity.AdBannerHelper;
import com.cyvirix.config.AppConfig;

public class BlurCamShareActivity extends Activity implements View.OnClickListener {
	
	DisplayMetrics displayMetrics;
	public int screenWidth;
	public int screenHeight;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	ImageView[] shareIcons;
	/**
	 * shareIconIds and shareTags are parallel: index i gives the drawable and the tag of the ith
	 * icon, so both must keep the same length and order.
	 */
	int[] shareIconIds = {R.drawable.share_save, R.drawable.share_fb, R.drawable.share_insta, R.drawable.share_more};
	String[] shareTags = {"save", "fb", "instagram", "more"};
	int iconMargin;
	int gap;
	LinearLayout.LayoutParams iconParams; 
	RelativeLayout.LayoutParams imageParams;
	LinearLayout shareContainer;
	ImageView arrowView;
	
	int rowInset;
	
	private String imagePath = null;
	
	String prefsFileName = "MainActivityPrefFileOveram";
	
	private void shareImage(String packageName, String imagePath, String shareText,String pref) { 
		// With a path, the intent carries the file as a JPEG stream; with null it is text only.
		// setPackage limits the chooser to that one app.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (imagePath != null) {
			 shareIntent.setType("image/jpeg");
			 shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(imagePath)));
		} else {
			shareIntent.setType("text/plain");
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareIntent.setPackage(packageName);
		startActivity(Intent.createChooser(shareIntent, "Share to")); 
		
	} 

	// for checking app installed or nt by package name 
	private boolean isAppInstalled(String packageName, Context context) {
		try {
			// Returns false only when the package manager reports the name as unknown.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void shareToFacebook() {
		if(isAppInstalled("com.facebook.katana", getApplicationContext())) {
        	shareImage("com.facebook.katana", imagePath, getResources().getString(R.string.sharetext), "sharedToInstagram");
    	} else {
    		Toast.makeText(getApplicationContext(), "Please Install Facebook App to share.", Toast.LENGTH_SHORT).show();
    	}			
	}
	
	public void shareToInstagram() {
		if(isAppInstalled("com.instagram.android", getApplicationContext())) {
        	shareImage("com.instagram.android", imagePath, getResources().getString(R.string.sharetext), "sharedToInstagram");
    	} else {
    		Toast.makeText(getApplicationContext(), "Please Install Instagram App to share.", Toast.LENGTH_SHORT).show();
    	}			
	}
	
	public void shareWithChooser() {
		// No package is set, so any app accepting JPEG sends is offered. imagePath must be
		// non-null since it is wrapped in a File.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(imagePath)));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharetext));
		startActivity(Intent.createChooser(shareIntent, "Share to")); 		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Tags are compared as strings in array order, and anything not matching the first three
		// falls to the chooser. Only the second branch catches exceptions, and it shows the
		// install toast.
		if(v.getTag().toString().equals(shareTags[0])) {
			Toast.makeText(getApplicationContext(), "Image Saved to Gallery", Toast.LENGTH_SHORT).show();
		} else if(v.getTag().toString().equals(shareTags[1])) {
			try {
				shareToFacebook();
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), "Please Install Facebook App to share.", Toast.LENGTH_SHORT).show();
			}
		} else if(v.getTag().toString().equals(shareTags[2])) {
			shareToInstagram();
		} else {
			shareWithChooser();
		}
	}
	
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			BlurCamShareActivity.this.onBackPressed();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluractivity_share_my);
		
		// show ads from facebook
        AdBannerHelper adBannerHelper = new AdBannerHelper(this, this, getResources().getString(R.string.fb_banner));
        adBannerHelper.loadBanner();
        
        prefs = getSharedPreferences(prefsFileName, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
    	// Get device display width
    	displayMetrics = new DisplayMetrics();
    	((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
    	screenWidth = displayMetrics.widthPixels;
    	screenHeight = displayMetrics.heightPixels;
    	
    	AppConfig.screenWidth = screenWidth;
    	AppConfig.screenHeight = screenHeight;
    	
    	// Sizes scale with screen width. On a 1080 px wide screen, icons are 135 px square with 67
    	// px side and top margins.
    	rowInset = (int)(screenWidth * 0.2);
    	gap = screenWidth/50;
    	iconMargin = screenWidth/16;
    	
		arrowView = (ImageView) findViewById(R.id.shareArrow);
		arrowView.setOnClickListener(new BackClickListener());
    	
    	shareContainer = (LinearLayout) findViewById(R.id.shareImagesContainer);
    	imageParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth/4);
    	iconParams = new LinearLayout.LayoutParams(screenWidth/8, screenWidth/8);
    	iconParams.leftMargin = iconMargin;
    	iconParams.rightMargin = iconMargin;
    	iconParams.topMargin = iconMargin;
    	// One LayoutParams instance is shared by all four icons.
    	shareIcons = new ImageView[shareTags.length];
    	
    	for(int i = 0;i < shareTags.length;i++) {
    		shareIcons[i] = new ImageView(this);
    		shareIcons[i].setTag(shareTags[i]);
    		shareIcons[i].setLayoutParams(iconParams);
    		shareIcons[i].setImageResource(shareIconIds[i]);
    		shareIcons[i].setOnClickListener(this);
    		shareContainer.addView(shareIcons[i]);
    	}    	
    	
    	// The launching intent must carry extras, or getExtras returns null here.
    	imagePath = getIntent().getExtras().getString("imageToShareAddress");    	
    	
        ImageView finalImage = (ImageView) findViewById(R.id.iv_image);
        finalImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-measures the display on each resume so AppConfig holds the current size, for example
		// after a rotation.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
	
		AppConfig.screenWidth = dm.widthPixels;
    	AppConfig.screenHeight = dm.heightPixels;
	}
 
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	}
}
