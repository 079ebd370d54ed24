/*
 * Runs the first-launch setup screen: it copies the bundled asset folder "root" into
 * StorageUtils.storagePath, extracts installables.zip there, and meanwhile cycles preview images
 * every three seconds. CopyDataTask does the copy off the main thread and then sets dataReady.
 * FrameCycleRunnable polls dataReady together with its own framesDone flag, and only when both are
 * true does it swap the progress bar and text for the start button. Once the copy succeeds, the
 * DATA_COPIED preference makes onCreate skip straight to BlurCamFrontPageActivity on later
 * launches. The finished flag and removeCallbacks stop the frame loop whenever the screen is left.
 */
package com.cyvirix.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.assets.AssetCopier;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressLint("NewApi") public class BlurCamFirstActivity extends Activity
{
	ImageView frontImage = null;
	boolean finished = false;
	Handler handler = new Handler(Looper.getMainLooper());
	int frameIndex = 0;
	int frameCount = 5;
	boolean framesDone = false;
	/**
	 * One instance is reused, so every removeCallbacks(cycleRunnable) call cancels whatever tick
	 * is pending.
	 */
	Runnable cycleRunnable = new FrameCycleRunnable();
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String prefFileName = "MainActivityPrefFileOveram";
	/**
	 * Written by CopyDataTask in the background and read in onPostExecute, which AsyncTask runs on
	 * the main thread after doInBackground returns.
	 */
	boolean copySucceeded = true;
	boolean dataReady = false;
	ImageView startImage;
	TextView loadingText;
	RelativeLayout rootLayout;
	int screenWidth, screenHeight;
	DisplayMetrics displayMetrics;
	private ProgressBar progressBar;

	/**
	 * Paths are joined by plain concatenation, so location and StorageUtils.storagePath are
	 * expected to end with a separator. Any IOException, including one from isWithin, ends the
	 * whole extraction with false.
	 */
	private boolean unzip(final String location, final String zipname)
	{
		try
		{
			final BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(location + zipname));
			final ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
			ZipEntry zipEntry = null;
			final byte[] buffer = new byte[1024];
			int read = 0;
			while ((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				String fileName = zipEntry.getName();
				File storageDir = new File(StorageUtils.storagePath);
				if (!storageDir.exists())
				{
					storageDir.mkdirs();
				}

				final File target = new File(StorageUtils.storagePath + fileName);
				// Entries whose canonical path falls outside the storage folder are skipped. For
				// example, "../x" resolves to a sibling of the folder and fails the prefix test.
				if (!isWithin(storageDir, target))
				{
					zipInputStream.closeEntry();
					continue;
				}

				if (zipEntry.isDirectory())
				{
					// storageDir is rebuilt at the top of every entry, so this reassignment only
					// affects the current directory entry.
					storageDir = target;
					storageDir.mkdirs();
					Log.i("MainActiviyt unpack zip ", " fmd.getPath "
							+ storageDir.getAbsolutePath());
					continue;
				}

				// Parent folders are only created by earlier directory entries. If a file entry's
				// folder does not exist yet, this constructor throws and unzip returns false.
				final FileOutputStream fileoutputstream = new FileOutputStream(
						target);

				while ((read = zipInputStream.read(buffer)) != -1)
				{
					fileoutputstream.write(buffer, 0, read);
				}

				fileoutputstream.close();
				zipInputStream.closeEntry();
			}

			zipInputStream.close();
			return true;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private static boolean isWithin(final File base, final File target) throws IOException
	{
		final String basePath = base.getCanonicalPath();
		final String targetPath = target.getCanonicalPath();
		// The separator is appended so that a sibling such as "/data/xy" does not pass as being
		// inside "/data/x".
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Setting finished first makes a tick that is already running do nothing, while
	 * removeCallbacks drops the one still queued.
	 */
	public void openFrontPage()
	{
		finished = true;
		try
		{
			handler.removeCallbacks(cycleRunnable);
		} catch (Exception e)
		{
		}
		startActivity(new Intent(getApplicationContext(),
				BlurCamFrontPageActivity.class));
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		prefs = getSharedPreferences(prefFileName, MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Returning right after finish() keeps the layout and the copy task from being built on
		// launches after data was copied.
		if (prefs.getBoolean("DATA_COPIED", false))
		{
			startActivity(new Intent(getApplicationContext(),
					BlurCamFrontPageActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.first_launch_activity);

		rootLayout = findViewById(R.id.first_launch_papa);
		// Every size here is a fraction of the screen height. The ids set below only need to be
		// distinct so that the BELOW and ABOVE rules can refer to the views.
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 40);

		progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		progressParams.setMargins(0, screenHeight / 50, 0, 0);
		progressBar.setLayoutParams(progressParams);
		progressBar.setId(1234098);
		progressBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.dialog_progress));

		rootLayout.addView(progressBar);

		loadingText = new TextView(this);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		textParams.addRule(RelativeLayout.BELOW, progressBar.getId());
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textParams.setMargins(0, screenHeight / 50, 0, 0);
		loadingText.setLayoutParams(textParams);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setId(54368456);
		loadingText.setText("Loading... Preparing Application for the first time");
		float density = getResources().getDisplayMetrics().density;
		// textHeight is 14dp in pixels. It must match the dip text size set below, or the
		// layout sums drift.
		float textHeight = 14f * density;
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

		Typeface typeface = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Regular.ttf");

		loadingText.setTypeface(typeface);

		loadingText.setTextColor(Color.argb(255, 25, 25, 25));
		rootLayout.addView(loadingText);

		startImage = new ImageView(this);
		// Sums the bar height, its margins, the text height and one more margin. For example, at
		// 2000px height and density 3 it is 50+40+40+42+40 = 212, giving a width of 1172; on a
		// 1080px-wide screen that is capped at 972 and the height becomes 175, keeping the 5.53
		// aspect ratio.
		int imageHeight = (screenHeight / 40) + (screenHeight / 50) + (screenHeight) / 50 + (int) textHeight + (screenHeight / 50);
		int maxImageWidth = (int) (screenWidth * 0.9);
		int imageWidth = (int) (imageHeight * 5.53);

		if (imageWidth > maxImageWidth)
		{
			imageWidth = maxImageWidth;
			imageHeight = (int) (imageWidth / 5.53);
		}

		frontImage = new ImageView(this);
		frontImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		int frontHeight, frontWidth;
		// The preview gets the height left after the header. With the numbers above that is
		// 2000-212 = 1788, and 1080*1.5 = 1620 does not exceed it, so the else branch applies. On
		// a 1600px-wide screen 2400 > 1788, so the width becomes 1192 and is centred with a 204px
		// left margin.
		frontHeight = screenHeight - screenHeight / 40 - screenHeight / 50 - (screenHeight) / 50 - (int) textHeight - screenHeight / 50;
		frontWidth = (int) (screenWidth * 1.5);
		int leftPart = 0;
		if (frontWidth > frontHeight)
		{
			frontWidth = (int) (frontHeight / 1.5);
			leftPart = (screenWidth - frontWidth) / 2;
		} else
		{
			// Full screen width fits: height is width * 1.5
			frontHeight = frontWidth;
			frontWidth = screenWidth;
		}

		RelativeLayout.LayoutParams frontParams = new RelativeLayout.LayoutParams(
				frontWidth, frontHeight);

		frontParams.addRule(RelativeLayout.BELOW, loadingText.getId());
		frontParams.setMargins(leftPart, screenHeight / 50, 0, 0);

		frontImage.setImageResource(R.drawable.front_1);
		frontImage.setId(1796358);
		frontImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frontImage.setLayoutParams(frontParams);
		rootLayout.addView(frontImage);

		RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
				imageWidth, imageHeight);

		startParams.addRule(RelativeLayout.ABOVE, frontImage.getId());
		startParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		startParams.setMargins(0, screenHeight / 60, 0, 0);
		startImage.setImageResource(R.drawable.start_editing);
		startImage.setLayoutParams(startParams);
		// The button stays hidden and disabled until FrameCycleRunnable sees both dataReady and
		// framesDone.
		startImage.setVisibility(View.INVISIBLE);
		startImage.setClickable(false);
		startImage.setEnabled(false);
		startImage.setOnClickListener(new StartClickListener());
		rootLayout.addView(startImage);

		// The first frame change comes three seconds after onCreate, while the copy runs in
		// parallel.
		handler.postDelayed(cycleRunnable, 3000);

		new CopyDataTask().execute();

	}

	@Override
	protected void onDestroy()
	{
		// Clearing the drawable and removing the views releases the bitmaps before the activity
		// goes away.
		if (frontImage != null)
		{
			frontImage.setImageResource(0);
			frontImage.setImageDrawable(null);
			frontImage.setBackgroundResource(0);
			frontImage = null;
		}
		if (rootLayout != null)
		{
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		finished = true;
		try
		{
			if (handler != null)
			{
				handler.removeCallbacks(cycleRunnable);
			}
		} catch (Exception e)
		{
		}
		Log.i("PEHLI  Activity destroy", "PEHLI  Activity destroy");
		super.onDestroy();
	}

	class FrameCycleRunnable implements Runnable
	{
		@Override
		public void run()
		{
			if (!finished && frontImage != null)
			{
				try
				{
					// frameIndex goes 1, 2, 3, 4, 0, and so on. Index 4 has no branch, so front_4
					// stays on screen for that tick.
					frameIndex++;
					frameIndex %= frameCount;
					if (!framesDone)
					{
						// Progress is only updated before framesDone is set, so it shows 40, 60
						// and then 80 and stays there.
						progressBar
								.setProgress(100 * (frameIndex + 1) / frameCount);
					}
					if (frameIndex == 0)
					{
						frontImage.setImageResource(0);
						frontImage.setImageDrawable(null);
						frontImage.setImageResource(R.drawable.front_1);
					} else if (frameIndex == 1)
					{
						frontImage.setImageResource(0);
						frontImage.setImageDrawable(null);
						frontImage.setImageResource(R.drawable.front_2);
					} else if (frameIndex == 2)
					{
						frontImage.setImageResource(0);
						frontImage.setImageDrawable(null);
						frontImage.setImageResource(R.drawable.front_3);
					} else if (frameIndex == 3)
					{
						frontImage.setImageResource(0);
						frontImage.setImageDrawable(null);
						frontImage.setImageResource(R.drawable.front_4);
						framesDone = true;
					}

					// Both flags are needed: a fast copy still waits for the frames to reach
					// front_4, and a slow copy keeps the loading state until dataReady is set.
					if (dataReady && framesDone)
					{
						if (startImage != null && progressBar != null && loadingText != null)
						{
							startImage.setVisibility(View.VISIBLE);
							startImage.setClickable(true);
							startImage.setEnabled(true);
							progressBar.setVisibility(View.INVISIBLE);
							progressBar.setClickable(false);
							progressBar.setEnabled(false);
							loadingText.setVisibility(View.INVISIBLE);
							loadingText.setClickable(false);
							loadingText.setEnabled(false);
						}
					}
					frontImage.postInvalidate();
					// The loop continues only from here. Any Exception or Error thrown above skips
					// this line and ends the cycle; an Error also clears the image.
					handler.postDelayed(cycleRunnable, 3000);
				} catch (Exception e)
				{
					e.printStackTrace();
				} catch (Error e)
				{
					if (frontImage != null)
					{
						frontImage.setImageResource(0);
						frontImage.setImageDrawable(null);
					}
				}
			}
		}
	}

	public class CopyDataTask extends AsyncTask<Void, Void, Void>
	{

		protected void onPreExecute()
		{
		};

		protected Void copyData(Void... params)
		{
			try
			{
				// This check is repeated here, in the background, even though onCreate has already
				// returned early when the flag is set.
				if (!prefs.getBoolean("DATA_COPIED", false))
				{
					AssetCopier assetCopier = new AssetCopier(
							getApplicationContext());
					// Because of &&, the zip is only extracted after the asset copy reports
					// success, and a failure in either leaves copySucceeded false.
					copySucceeded = assetCopier.copyAssetDir(getAssets(),
							"root", StorageUtils.storagePath)
							&& unzip(StorageUtils.storagePath, "installables.zip");
					if (copySucceeded)
					{

						// DATA_COPIED is set only when the copy and the unzip succeed. Once set,
						// onCreate skips this screen on every later launch.
						prefsEditor.putBoolean("DATA_COPIED", true).apply();

						// Generating date of installation
						String installDate = null;
						try
						{
							SimpleDateFormat sdfDate = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.US);
							Date nowDate = new Date();
							installDate = sdfDate.format(nowDate);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						if (installDate == null)
						{
							// Stored as a fallback so that the preference always holds a string
							// even if formatting throws.
							installDate = "0-0-0";
						}

						prefsEditor.putBoolean("showTutonLaunch", true).apply();

						prefsEditor.putString("Date of installation", installDate)
								.apply();

					}
					
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		protected void onCopyFinished(Void result)
		{
			super.onPostExecute(result);
			try
			{
				// dataReady is set even when the copy failed. In that case finish() leads to
				// onDestroy, which sets finished and stops the frame loop before the button can
				// appear.
				dataReady = true;
				if (!copySucceeded)
				{
					Toast.makeText(
							getApplicationContext(),
							"Unable to copy data,  maybe due to insufficient space",
							Toast.LENGTH_LONG).show();
					finish();
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// doInBackground and onPostExecute only forward to copyData and onCopyFinished, which
			// hold the actual work.
			return copyData(params);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			onCopyFinished(result);
		}

	}

	class StartClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Only reachable once the start button has been enabled, that is, after both the data
			// and the frames are done.
			openFrontPage();
		}
	}
}
