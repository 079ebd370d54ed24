/*
 * Full-screen viewer for one saved image, whose file path arrives in the "imagepath" intent extra.
 * It decodes and shows the file and offers back, delete and a share popup. Delete removes the file
 * and its MediaStore row, then returns to the photo list. Both popup actions first write the
 * in-memory bitmap back over the same path as PNG through saveBitmap, which also sets imageUri,
 * and then pass a file Uri to a share or set-as chooser. An interstitial is requested as soon as
 * the screen is created.
 */
package com.cyvirix.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvirix.activity.AdBannerHelper;
import com.cyvirix.autoblurcamera.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlurCamImage_Activity extends Activity implements View.OnClickListener
{

	/**
	 * The decoded image, held so saveBitmap can compress it back to imagePath.
	 */
	Bitmap bitmap;
	String imagePath;
	/**
	 * Null until saveBitmap runs; both popup actions call saveBitmap before they read it.
	 */
	Uri	imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		setContentView(R.layout.image_effect_act);
		
		
		
		AdBannerHelper bannerHelper = new AdBannerHelper(this,this,getResources().getString(R.string.fb_banner));
		bannerHelper.loadBanner();

		adManager = new ImageAdHelper(this, getResources().getString(R.string.fb_full));
		// Unlike the front page helper, showAd here creates, loads and shows the interstitial in
		// one call.
		adManager.showAd();
		
		context = this;
		
		Bundle extras = getIntent().getExtras();
		// The extra must be present; if the intent carries no extras bundle, this line throws
		// during onCreate.
		imagePath = extras.getString("imagepath");

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Default options decode the full-size image. If decoding fails the result is null, so the
		// view stays empty and bitmap is null.
		Bitmap originalImageBitmap  = BitmapFactory.decodeFile(imagePath, bmOptions);

		
		ImageView previewImageView = findViewById(R.id.displayimage);
		previewImageView.setImageBitmap(originalImageBitmap);

		bitmap = originalImageBitmap;
		
		appName = getResources().getString(R.string.app_name);
		
		backButton = findViewById(R.id.btn_back_gallary);
		backButton.setOnClickListener(this);

		shareButton = findViewById(R.id.btn_share);

		// mutate() gives this drawable its own state, so the white SRC_IN tint does not alter
		// other uses of the same resource.
		Drawable colorDrawable = context.getResources().getDrawable(R.drawable.morepop_unpress).mutate();
		colorDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN));
		shareButton.setBackground(colorDrawable);
		shareButton.setOnClickListener(this);

		deleteButton = findViewById(R.id.btn_delete);

		Drawable deleteIcon = context.getResources().getDrawable(R.drawable.delete).mutate();
		deleteIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN));
		deleteButton.setBackground(deleteIcon);
		deleteButton.setOnClickListener(this);

		
	}
	
	ImageButton backButton;
	ImageButton shareButton;
	ImageButton deleteButton;
	
	Context context;
	String appName;
	
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The path is read again from the intent rather than from imagePath. The MediaStore row is
		// removed only when File.delete() succeeds.
		case R.id.btn_delete:
			{
				Bundle extras = getIntent().getExtras();
				String delete_path = extras.getString("imagepath");
				
				File file = new File(delete_path);
				if (file.exists()) 
				{
					if (file.delete()) 
					{
						Log.e("-->", "file Deleted :" + delete_path);
	
						Intent i = new Intent(getApplicationContext(), BlurCamPhotoListActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						deleteFromMediaStore(getContentResolver(), file);
						onBackPressed();
					} 
					else 
					{
						Log.e("-->", "file not Deleted :" + delete_path);
					}
				}
			}

			// Reached whether or not the file existed or was deleted, so pressing delete always
			// closes the viewer.
			onBackPressed();
			break;

		case R.id.btn_share:
			showPopup(getApplicationContext(), shareButton);
			break;

		case R.id.btn_back_gallary:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	PopupWindow popupWindow;
	
	/**
	 * Builds a new popup from pop_window on each call, anchored 20 px below the given button. It
	 * is focusable and outside-touchable, with an empty BitmapDrawable background, so a tap
	 * outside it dismisses it.
	 */
	public void showPopup(Context context, final ImageButton button) 
	{
		popupWindow = new PopupWindow(BlurCamImage_Activity.this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View popupView = getLayoutInflater().inflate(R.layout.pop_window, null);
		popupWindow.setContentView(popupView);
		LinearLayout ll_shareimage = popupView.findViewById(R.id.llshareimg);
		LinearLayout ll_setas = popupView.findViewById(R.id.llsetas);

		ll_shareimage.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				// On Honeycomb and later the task runs on the thread pool, so it does not wait
				// behind other AsyncTasks on the serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new ShareImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				else
					new ShareImageTask().execute(new Void[0]);
				
				popupWindow.dismiss();
			}
		});
		ll_setas.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// saveBitmap sets imageUri, which the set-as intent reads next; a failing chooser
				// launch is ignored.
				saveBitmap();

				try
				{
					Uri path = Uri.fromFile(new File(imageUri.getPath()));
					Intent setAsIntent = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(path, "image/*");
					setAsIntent.putExtra("png", "image/*");
					startActivity(Intent.createChooser(setAsIntent, "Set as..."));

				} catch (Exception e)
				{
				}

				popupWindow.dismiss();
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(button, 0, 20);
	}
	
	/**
	 * Writes the bitmap on a background thread, then builds the share intent on the UI thread.
	 * doInBackground returns null, so shareImage takes the file from imageUri rather than from its
	 * argument.
	 */
	private class ShareImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        protected void onPreExecute()
        { 
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
        	saveBitmap();
    		return null;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        { 
            shareImage(result);
        }

        protected void shareImage(Bitmap img)
        {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

			shareUri = Uri.fromFile(new File(imageUri.getPath()));
			shareIntent.setType("image/*");
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
			startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }
	
	Uri	shareUri;
	File imageFile;


	/**
	 * Deletes the MediaStore Files row whose DATA column equals the canonical path. If no row
	 * matched and the absolute path differs, it retries with the absolute path. When
	 * canonicalisation fails, both paths are the absolute one, so no second query runs. Every
	 * exception is swallowed.
	 */
	@SuppressLint("NewApi")
	public static void deleteFromMediaStore(ContentResolver contentResolver,File file){
		try {
			String canonicalPath;
			try {
				canonicalPath = file.getCanonicalPath();
			} catch (IOException e) {
				canonicalPath = file.getAbsolutePath();
			}
			Uri uri = MediaStore.Files.getContentUri("external");
			int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
			if (result == 0) {
				String absolutePath = file.getAbsolutePath();
				if (!absolutePath.equals(canonicalPath)) {
					contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
				}
			}
		}       
		catch(Exception e){

		}
	}
	

	/**
	 * Overwrites the file at imagePath with the current bitmap and returns true on success, or
	 * logs and returns false. imageUri and imageFile are set before anything that can throw. PNG
	 * is lossless, so the quality value of 70 does not change the output.
	 */
	private Boolean saveBitmap()
	{
		boolean saved;
		FileOutputStream out;
		try
		{
			imageUri = Uri.parse("file://" + imagePath);
			imageFile = new File(imagePath);
			out = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
			out.flush();
			out.close();
			saved = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			saved = false;
		}

		return saved;
	}
	
	
	/**
	 * Follows the same progress-then-show flow as the front page helper, but its single showAd
	 * call both creates and loads the interstitial.
	 */
	public class ImageAdHelper
	{
		Activity activity;
		String placementId;

		public ImageAdHelper(Activity activity, String placementId)
		{
			this.activity = activity;
			this.placementId = placementId;
		}

		private InterstitialAd interstitialAd;

		public void showAd()
		{
			interstitialAd = new InterstitialAd(activity, placementId);
			interstitialAd.setAdListener(new InterstitialAdListener()
			{
				@Override
				public void onAdLoaded(Ad ad)
				{
					showProgress();
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							hideProgress();
							// The field is read when the runnable runs, so a second showAd call
							// within that second would show the newer instance.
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

			interstitialAd.loadAd();
		}

		public ProgressDialog progressDialog;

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
	ImageAdHelper adManager;
}
