/*
 * Front screen of the app with five image buttons: each touch listener tints its button on press
 * and, on release, starts the camera, blur, photo list or system image picker screen, or opens a
 * settings popup menu. A picked image comes back through onActivityResult with request code 1,
 * where ImportImageTask copies it into input_hd.png under StorageUtils.storagePath on a background
 * thread and then opens the crop screen. FrontPageAdHelper starts loading an interstitial when the
 * album or gallery button is released, and shows it once it loads, behind a one-second progress
 * dialog. onActivityResult also stores the screen size in AppConfig before it handles either
 * result.
 */
package com.cyvirix.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvirix.activity.AdBannerHelper;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.config.AppConfig;
import com.cyvirix.overgram.camera.BlurCamCameraActivity;
import com.cyvirix.utils.StorageUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.opencv.android.OpenCVLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class BlurCamFrontPageActivity extends AppCompatActivity
{
	/**
	 * Holds one interstitial at a time for the given activity and placement. loadAd creates it,
	 * loads it and shows it itself once it loads, while showAd acts on whatever loadAd created
	 * last.
	 */
	public class FrontPageAdHelper
	{
		Activity activity;
		String placementId;

		public FrontPageAdHelper(Activity activity, String placementId)
		{
			this.activity = activity;
			this.placementId = placementId;
		}

		private InterstitialAd interstitialAd;

		/**
		 * Does nothing until loadAd has created an instance; onBackPressed calls it just before
		 * finish().
		 */
		public void showAd()
		{
			if (interstitialAd != null) interstitialAd.b();
		}

		public void loadAd()
		{
			// Each call replaces the previous instance. The delayed runnable reads this field when
			// it runs, so if loadAd ran again in between, show() is called on the newer instance.
			interstitialAd = new InterstitialAd(activity, placementId);
			// Only onAdLoaded acts; errors and every other callback are ignored, so a failed load
			// shows neither the dialog nor an ad.
			interstitialAd.setAdListener(new InterstitialAdListener()
			{
				@Override
				public void onAdLoaded(Ad ad)
				{
					// The dialog cannot be cancelled by the user, so it stays until the delayed
					// runnable calls hideProgress.
					showProgress();
					// The progress dialog stays up for 1000 ms, then it is dismissed and show() is
					// called.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							hideProgress();
							interstitialAd.show();

						}
					}, 1000);
				}

				@Override
				public void onError(Ad ad, AdError error)
				{
				}

				@Override
				public void onInterstitialDisplayed(Ad ad)
				{
				}

				@Override
				public void onInterstitialDismissed(Ad ad)
				{
				}

				@Override
				public void onAdClicked(Ad ad)
				{
				}

				@Override
				public void onLoggingImpression(Ad ad)
				{
				}
			});

			// The listener is attached before loading starts so that it receives the load result.
			interstitialAd.loadAd();
		}

		public ProgressDialog progressDialog;

		/**
		 * Each call makes a new dialog and overwrites the field, so hideProgress dismisses the
		 * most recent one; any exception while creating or showing it is swallowed.
		 */
		public void showProgress()
		{
			try
			{
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("Ads Loading..");
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e)
			{
			}
		}

		/**
		 * Does nothing when no dialog has been made yet; an exception from dismiss is swallowed.
		 */
		public void hideProgress()
		{
			try
			{
				if (progressDialog != null) progressDialog.dismiss();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Created in onCreate; the album and gallery listeners call loadAd on it and onBackPressed
	 * calls showAd.
	 */
	FrontPageAdHelper adManager;
	/**
	 * Filled from the default display in onCreate; onActivityResult refreshes the width and height
	 * through a local DisplayMetrics, not this field.
	 */
	DisplayMetrics	dm;
	int				screenWidth, screenHeight;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String prefFileName = "MainActivityPrefFileOveram";
	
	ImageView galleryButton, cameraButton, blurCamButton, albumButton,settingButton;

	/**
	 * Runs once when the class loads. The EditFilters native library is loaded only if
	 * OpenCVLoader.initDebug() returns true; otherwise the block does nothing. A library that
	 * cannot be loaded (an Error) is only logged, as this screen calls none of it.
	 */
	static
	{
		if (OpenCVLoader.initDebug())
			try
			{
				System.loadLibrary("EditFilters");
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.front_screen);
		
		containerLayout = findViewById(R.id.frontPageContainer);
		
		// On API 17 and lower the container is drawn with a software layer instead of hardware
		// acceleration.
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 )containerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		AdBannerHelper bannerHelper = new AdBannerHelper(this,this,getResources().getString(R.string.fb_banner));
		bannerHelper.loadBanner();

		adManager = new FrontPageAdHelper(this, getResources().getString(R.string.fb_full));

		prefs 		= getSharedPreferences(prefFileName, MODE_PRIVATE);
		prefsEditor = prefs.edit();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		
		galleryButton = findViewById(R.id.iv_gallery);
		galleryButton.setOnTouchListener(new GalleryTouchListener());
		
		
		cameraButton = findViewById(R.id.iv_camera);
		cameraButton.setOnTouchListener(new CameraTouchListener());
		

		blurCamButton = findViewById(R.id.iv_blurcam);
		blurCamButton.setOnTouchListener(new BlurCamTouchListener());
		
		albumButton = findViewById(R.id.iv_album);
		albumButton.setOnTouchListener(new AlbumTouchListener());
		
		settingButton 	= findViewById(R.id.iv_setting_btn);
		settingButton.setOnTouchListener(new SettingTouchListener());
		
	}
	
	/**
	 * Press and release both apply the same top colour, and the menu opens on release. Returning
	 * true consumes every event, so no click listener on the view fires.
	 */
	class SettingTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				settingButton.setColorFilter(getResources().getColor(R.color.topcolor));
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				settingButton.setColorFilter(getResources().getColor(R.color.topcolor));
				showPopupMenu(settingButton);
			}
			return true;
		}
	}

	/**
	 * Inflates R.menu.main anchored to the given view. Each item handler swallows its own
	 * exceptions, and every click is reported as handled, including ids the switch does not list.
	 */
	void showPopupMenu(View sender) 
	{
		PopupMenu popup = new PopupMenu(BlurCamFrontPageActivity.this, sender);

	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.main, popup.getMenu());
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
	    {
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId()) 
	    		{
	    			case R.id.menu_tellafriend:
	    			{
	    				
						try
						{
							Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.tellafriend_tilte));
                            // The store link is built at run time from this app's own package
                            // name.
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.tellafriend) +" https://play.google.com/store/apps/details?id=" +getPackageName());
                            startActivity(Intent.createChooser(sharingIntent, "Share Application"));
						} catch (Exception e)
						{
						}
	    				
	    				break;
	    			}
	    			
	    			case R.id.menu_rateus:
	    			{
						try
						{
							// openPlayStore catches its own exceptions as well.
							openPlayStore(getPackageName());
						} catch (Exception e)
						{
						}
	    				
	    				break;
	    			}
	    			
	                case R.id.menu_privacyurl:
	                {
	    			  	Intent intent = new Intent(getApplicationContext(), BlurCamPrivacyPolicyActivity.class);
	    	            startActivity(intent);
                        break;
	                }
	    		}
				return true;
			}
		});
	    popup.show();
	}

	/**
	 * Tries the market: scheme first; if no activity handles it, it opens the same details page
	 * over http. Any other failure, including one from the fallback launch, is swallowed by the
	 * outer catch.
	 */
	private void openPlayStore(String appPkgName)
	{
		try
		{
			Uri uri = Uri.parse("market://details?id="+appPkgName);
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
			// MULTIPLE_TASK opens it as a separate task.
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try
			{
				startActivity(myAppLinkToMarket);
			} catch (ActivityNotFoundException e)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appPkgName)));
			}

		} catch (Exception e)
		{
		}
	}

	/**
	 * On release the button returns to opaque white (argb 255,255,255,255), the photo list starts,
	 * and the interstitial then begins loading.
	 */
	class AlbumTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				albumButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				albumButton.setColorFilter(Color.argb(255, 255, 255, 255));
			    Intent intent = new Intent(getApplicationContext(), BlurCamPhotoListActivity.class);
				startActivity(intent);
				
				adManager.loadAd();
			}
			return true;
		}
	}
	
	/**
	 * Unlike the album and gallery buttons, the camera and blur buttons start no ad load.
	 */
	class CameraTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				cameraButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				cameraButton.setColorFilter(Color.argb(255, 255, 255, 255));
			    Intent intent = new Intent(getApplicationContext(), BlurCamCameraActivity.class);
				startActivity(intent);
			}
			return true;
		}
	}
	

	class BlurCamTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				blurCamButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				blurCamButton.setColorFilter(Color.argb(255, 255, 255, 255));
			    Intent intent = new Intent(getApplicationContext(), com.cyvirix.autoblurcamera.BlurCamMainActivity.class);
				startActivity(intent);
			}
			return true;
		}
	}
	

	/**
	 * Opens the system picker for any image type with request code 1, which onActivityResult
	 * routes to ImportImageTask. The ad load starts right after the picker is launched.
	 */
	class GalleryTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				galleryButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				galleryButton.setColorFilter(Color.argb(255, 255, 255, 255));
				Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
	            intent.setType("image/*");
				startActivityForResult(intent, 1);
				adManager.loadAd();
			}
			return true;
		}
	}

	
	/**
	 * Runs for every returned request: the screen size is refreshed and copied into AppConfig
	 * first, whatever the code or result. Request 100 copies temp-input.jpg from the external
	 * cache on the UI thread, while request 1 hands the picked Uri to ImportImageTask.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// This local shadows the dm field, so the field keeps the value from onCreate.
		DisplayMetrics	dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		AppConfig.screenWidth = screenWidth;
		AppConfig.screenHeight = screenHeight;
		
		if (requestCode == 100
				 && resultCode == RESULT_OK)
		{
			try
			{
				Uri tempUri = Uri.fromFile(new File(getExternalCacheDir()+ "/temp-input.jpg"));

				FileInputStream fileStream = null;
				try
				{
					// The cast requires the resolver to return a FileInputStream; any other stream
					// type throws, and the inner catch only prints the stack trace.
					fileStream = (FileInputStream)getApplicationContext().getContentResolver().openInputStream(tempUri);

					File temp = new File(StorageUtils.storagePath+"input_hd.png");
					// An existing target is replaced by a fresh empty file before the copy.
					if(temp.exists())
					{
						temp.delete();
						temp.createNewFile();
					}
					StorageUtils.copyStream(fileStream, new FileOutputStream(temp));

					// The cache file is removed only after the copy succeeds; on failure it stays
					// in place and the crop screen does not open.
					new File(getExternalCacheDir() +"/temp-input.jpg").delete();

					Intent intent = new Intent(getApplicationContext(),BlurCamCropActivity.class);
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
			}
			catch(Exception e)
			{
				// Failures inside the inner try are only logged and never reach this catch. Here
				// the user gets a toast and the picker reopens with request code 1.
				Toast.makeText(getApplicationContext(), R.string.gallery_failure, Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			
				e.printStackTrace();
			}
		}
		if (requestCode == 1
				 && resultCode == RESULT_OK)
		{
			try
			{
				// A null data intent throws here and is handled like a failed pick: a toast, then
				// the picker opens again. A null Uri instead fails in the task and shows only the
				// toast.
				Uri uri = data.getData();
				new ImportImageTask(uri).execute();
			} catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.gallery_failure, Toast.LENGTH_LONG).show();

				Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the picked image into input_hd.png off the UI thread, then opens the crop screen from
	 * onPostExecute on the UI thread. It holds the Uri given at construction and, like any
	 * AsyncTask, can be executed only once.
	 */
	class ImportImageTask extends AsyncTask<Void, Void, Boolean> 
	{
		Uri imageUri;
	    public ImportImageTask(Uri imageUri)
	    {
	        this.imageUri = imageUri;
	    }

	    @Override
	    protected Boolean doInBackground(Void... params)
	    {
	    	// A failed copy answers false, so the crop screen does not open on a missing picture.
	    	try
	    	{
				// Uses the same FileInputStream cast as the request-100 path; a provider that
				// returns another stream type makes the task answer false.
				FileInputStream fileStream = (FileInputStream)getApplicationContext().getContentResolver().openInputStream(imageUri);

				File temp = new File(StorageUtils.storagePath+"input_hd.png");
				if(temp.exists())
				{
					temp.delete();
					temp.createNewFile();
				}

				StorageUtils.copyStream(fileStream, new FileOutputStream(temp));
			}
	    	catch(Exception e)
	    	{
	    		return false;
	    	}
	    	
	    	
			return true;
	    }

	    @Override
	    protected void onPostExecute(Boolean result)
	    {
	        super.onPostExecute(result);
	        if (!result)
	        {
	        	Toast.makeText(getApplicationContext(), R.string.gallery_failure, Toast.LENGTH_LONG).show();
	        	return;
	        }
	        
	        Intent intent = new Intent(getApplicationContext(), BlurCamCropActivity.class);
			startActivity(intent);
	    }
	}
	
	/**
	 * The counter only grows, so the first press just warns. Every press from the second on shows
	 * the ad if loadAd has created one, shows a toast and finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		backPressCount++;
		if(backPressCount >= 2)
		{
			if(adManager != null) adManager.showAd();
			Toast.makeText(getApplicationContext(), "Health Advisory >> Smoking/Tobacco kills...", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		Toast.makeText(getApplicationContext(), "Press once more back to exit!!!!", Toast.LENGTH_LONG).show();
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	
	
	/**
	 * Counts back presses for the whole life of this activity, starting at zero.
	 */
	int backPressCount = 0;
	/**
	 * Set in onCreate from frontPageContainer; used only for the software-layer switch on old API
	 * levels.
	 */
	RelativeLayout containerLayout;
}
