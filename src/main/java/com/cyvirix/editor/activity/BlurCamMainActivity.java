/*
 * Runs the photo editing screen. It stacks a BlurPreviewView over a BackgroundView, builds a
 * toolbar of revert, blur-mode, apply and save icons, and swaps tagged fragments into containers
 * as the user picks a category. Slider and picker callbacks store their values in fields that use
 * -1000 to mean unset, then start EffectTask, which calls shapeView.applyEffect in the background.
 * ProcessImageTask handles revert, preview refresh, baking to a file and saving to the gallery.
 * The saveEnabled, applyEnabled, touchEnabled and taskIdle flags are dropped while a task runs and
 * restored in its onPostExecute. A single BlurAlertDialog field is reused for the exit, revert and
 * rate prompts, and onOk and onCancel tell them apart by the revertClicked and rateUsPending
 * flags.
 */
package com.cyvirix.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvirix.activity.AdBannerHelper;
import com.cyvirix.autoblurcamera.BackgroundView;
import com.cyvirix.autoblurcamera.BlurCamShareActivity;
import com.cyvirix.autoblurcamera.BlurCamTutorialActivity;
import com.cyvirix.autoblurcamera.BlurPreviewView;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.config.AppConfig;
import com.cyvirix.filters.picker.FilterFragment;
import com.cyvirix.filters.picker.FilterNames;
import com.cyvirix.processing.MasterProcessor;
import com.cyvirix.ui.LoadingDialog;
import com.cyvirix.utils.StorageUtils;


/**
 * The activity implements the callback interfaces of its dialog and fragments, so those pieces
 * report back by calling methods on it; the NewApi lint suppression covers the whole class.
 */
@SuppressLint("NewApi")
public class BlurCamMainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, BlurAlertDialog.DialogListener, Level1Fragment.Level1Listener, ShapeCategoryFragment.OnShapeSelectedListener, SeekbarFragment.EffectListener {

	/**
	 * Each blur type keeps a pair of values: index 0 is the first slider ("Amount") and index 1
	 * the second ("Strength"). The arrays stay null until the blur category is opened in
	 * onIconSelected, which allocates them again and reloads the defaults every time. This means
	 * earlier blur settings do not survive reopening the category.
	 */
	public int[] zoomParams, radialParams, linearParams, medianParams,
			gaussianParams;

	/**
	 * Derived from the screen width in onCreate. For a 1080 px wide screen: marginUnit = 1080*3/40
	 * = 81, iconSize = 108, and tinyMargin = 1080/99 = 10 (integer division drops .9).
	 */
	int iconSize, marginUnit, tinyMargin;
	/**
	 * These initial values are replaced in onCreate before any icon is touched. onTouch tints a
	 * button with pressedColor on ACTION_DOWN and restores defaultTint on ACTION_UP.
	 */
	int selectedColor = Color.parseColor("#e91e63"),
			pressedColor = Color.parseColor("#e91e63"),
			defaultTint = Color.parseColor("#202743");

	/**
	 * seekMode is set to 2, 1 or 0 before each fragment is created. It matches how many slider
	 * values onIconSelected fills, and 0 is used for the filter picker.
	 */
	public int screenHeight, screenWidth, seekMode;
	DisplayMetrics displayMetrics;

	/**
	 * Computed in onCreate from the screen width and density; see the worked example there.
	 */
	public double bottomMarginPx;

	// read by ShapeCategoryFragment, which keeps it but sizes nothing by it
	public double ratio;

	/**
	 * Only revert, blur mode, apply and save are added to topImagesContainer. Revert and blur mode
	 * react to clicks; the others react to raw touches in onTouch.
	 */
	ImageView applyButton, blurModeButton;
	ImageView saveButton, revertButton, magnifyButton;
	LinearLayout topImagesContainer;
	LinearLayout.LayoutParams iconLayoutParams;
	LinearLayout.LayoutParams saveParams, shapeLayoutParams, magnifyParams,
			revertParams, applyLayoutParams, blurModeParams;

	SharedPreferences prefs;

	/**
	 * Tag strings are matched with equals against View tags in onTouch and against the category
	 * string passed to onIconSelected. Their exact text must stay in step with whatever sets those
	 * tags and categories.
	 */
	String blurModeTag = "blurMode", magnifyTag = "magnify";
	String saveTag = "save", revertTag = "revertTag", shopTag = "shop";
	String applyTag = "applyShape";
	/**
	 * Preferences file holding FIRST_TIME_CLICKED, showTutonLaunch, SAVE_COUNT and
	 * DONT_SHOW_AGAIN; renaming it makes all of those read back as their defaults.
	 */
	String prefsFileName = "MainActivityPrefFileOveram";
	String cancelAdsTag = "cancelAds";

	/**
	 * Category names compared in onIconSelected, syncSeekValues, onSeekbarEvent and onColorPicked.
	 * Some of those checks ignore case and some do not.
	 */
	String shapesTag = "shapes", strokeWidthTag = "strokeWidth",
			blurTag = "blur";

	String effectsTag = "effects";
	String colorOverlayTag = "colorOverlay", glowTag = "glow";

	String tutorialsTag = "tutorials";

	/**
	 * -1000 marks a slider that has not been moved. syncSeekValues copies only values that are set
	 * into seekProgress; after a revert, an apply or a new shape selection, the fields go back to
	 * -1000.
	 */
	int secondSeekValue = -1000, firstSeekValue = -1000,
			strokeWidthValue = -1000, strokeAlphaValue = -1000;
	int glowAmountValue = -1000, overlayAmountValue = -1000;
	int shapeSizeValue = -1000;
	/**
	 * Slot 0 is the first slider and slot 1 the second. syncSeekValues refreshes it before a
	 * slider fragment is built, and onSeekbarEvent and setSeekProgress update it as values change.
	 */
	public int[] seekProgress = new int[] { -1000, -1000 };

	/**
	 * Null until the first onIconSelected, and reset to null by revert or apply. syncSeekValues
	 * and onColorPicked use it without a null check, while onSeekbarEvent and setSeekProgress
	 * return early when it is null.
	 */
	public String selectedCategory = null;
	public String[] seekLabels;
	/**
	 * Holds the initial slider values for the category being opened. The array length varies: two
	 * for blur and stroke, one for glow, overlay and shape size.
	 */
	int[] seekValues;

	/**
	 * Created in initGlFilter over the layout's GLSurfaceView. It is also handed to FilterFragment
	 * and used by the save and preset paths.
	 */
	com.seu.magicfilter.a.b glRenderer;

	/**
	 * Used only inside ProcessImageTask.doInBackground, through applyFilter.
	 */
	MasterProcessor imageProcessor;

	RelativeLayout.LayoutParams bottomLayoutParams;
	public LinearLayout level1Container;
	LinearLayout shapeContainer, seekFragmentContainer;
	RelativeLayout mainParent, imageViewsContainer;

	/**
	 * blurModeInverted mirrors the icon shown on blurModeButton. revertClicked marks the shared
	 * dialog as the revert confirmation so that onOk and onCancel route to the revert branch.
	 */
	boolean blurModeInverted = false, revertClicked = false;
	boolean adsHidden = false;
	/**
	 * taskIdle is false while an EffectTask runs. Opening the blur category starts its default
	 * Gaussian pass only while it is true.
	 */
	public boolean taskIdle = true;

	BackgroundView previewView;
	BlurPreviewView shapeView;

	/**
	 * One dialog reference is shared by the exit, revert and rate prompts, so whichever was built
	 * last is the one that onCancel closes.
	 */
	BlurAlertDialog dialog;
	/**
	 * When true, onCancel only clears it and closes the dialog, ahead of every other case.
	 */
	boolean dialogPending = false;

	/**
	 * Gates the automatic blur pass when the blur category opens; revert and apply set it back to
	 * true.
	 */
	public boolean effectEnabled = true;

	LoadingDialog loadingDialog;

	SharedPreferences.Editor prefsEditor;

	/**
	 * Cleared in onIconSelected. When it is true and no slider or filter panel is open, back runs
	 * the slide-out and clears it instead of reaching the shape picker or the exit dialog.
	 */
	boolean backPending = false;
	String noEffectName = "no effect";

	/**
	 * Passed as the filter name to ProcessImageTask on save and apply, so it decides which branch
	 * doInBackground takes. Revert and apply reset it to null.
	 */
	String effectName = null;

	/**
	 * While true, save and apply touches only restore the icon tint, and onOk keeps the screen
	 * open when firstTimeFlag is also true.
	 */
	boolean isPaidEffectUsed = false;
	public boolean touchEnabled = true;

	public String activeEffect = null;
	/**
	 * Loaded in onCreate: false if FIRST_TIME_CLICKED is stored as true, otherwise true.
	 */
	boolean firstTimeFlag = true;

	/**
	 * When the filter name is null, "no effect" here sends doInBackground to the branch that
	 * refreshes, saves or bakes using the renderer output.
	 */
	String currentEffect = "no effect";
	int defaultMode = 1, alternateMode = 2;

	/**
	 * Set by the save touch. The "apply" onPostExecute opens the share screen when it is set, then
	 * clears it together with savedImagePath.
	 */
	boolean shareAfterSave = false;
	/**
	 * Written by saveToGallery or processToFile in doInBackground and read in onPostExecute. A
	 * null value after a save leads to the error toast.
	 */
	String savedImagePath = null;

	boolean saveEnabled = true;
	boolean applyEnabled = true;

	/**
	 * True while the rate prompt is up. onOk and onCancel check it after revertClicked, and the
	 * share path does not finish the activity while it is set.
	 */
	boolean rateUsPending = false;

	String rotationPlusTag = "rotationPlus";
	String rotationMinusTag = "rotationMinus";

	static {
		// The native library is loaded only when OpenCV's debug init reports success. A load
		// failure is only printed, so the activity still starts without it.
		if (org.opencv.android.OpenCVLoader.initDebug()) {
			try {
				System.loadLibrary("EditFilters");
				Log.i("", "Successfully Loaded Libraries");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds glRenderer over the GL surface view and hands it input.png from
	 * StorageUtils.storagePath. BitmapFactory.decodeFile returns null when the file cannot be
	 * read, and that null is what gets passed on. onCreate calls this last, after setContentView,
	 * so findViewById can find the surface.
	 */
	private void initGlFilter() {
		GLSurfaceView surfaceView = findViewById(R.id.glsurfaceview_image);
		glRenderer = new com.seu.magicfilter.a.b(this, surfaceView);
		Bitmap bitmap = BitmapFactory.decodeFile(StorageUtils.storagePath
				+ "input.png");
		glRenderer.a(bitmap);
	}

	/**
	 * Runs one action on shapeView off the UI thread. "revert" clears the shape and effect,
	 * "execute" refreshes the source bitmap, "apply" saves to the gallery, and applyTag
	 * ("applyShape") bakes the image to a file and then clears the shape. The filter name and
	 * currentEffect together choose the branch. The task is always started from the UI thread,
	 * where the constructor and onPreExecute touch views.
	 */
	public class ProcessImageTask extends AsyncTask<Void, Void, Void> {

		String filterName, action;

		public ProcessImageTask(String filterName, String action) {

			this.filterName = filterName;
			this.action = action;

			// the "filter" pass reuses the dialog already shown by applyFilterPreset
			if (filterName != null && !filterName.equals("filter")) {
				loadingDialog = new LoadingDialog(BlurCamMainActivity.this);
			}
		}

		@Override
		protected void onPreExecute() {

			try {

				// The name "filter" marks the call from applyFilterPreset, whose dialog and
				// disabled flags are already in place. Setting filterName to null sends
				// doInBackground into a null-name branch. For example, with currentEffect at "no
				// effect" and action "execute", shapeView gets glRenderer.d() as its source.
				if (filterName != null && filterName.equals("filter")) {
					filterName = null;
				} else {
					// Every other caller gets its controls disabled and a non-cancelable progress
					// dialog sized to the screen; onPostExecute re-enables all three flags.
					saveEnabled = false;
					touchEnabled = false;
					applyEnabled = false;
					loadingDialog = new LoadingDialog(BlurCamMainActivity.this);
					loadingDialog.setShowProgress(true);
					loadingDialog
							.setDimensions(screenWidth, screenHeight);
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.show();
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// shapeView is null after onDestroy. In that case no branch runs and the task only
				// returns null.
				if (shapeView != null) {
					Bitmap temp = null;

					// Revert resets the shape type to -1, clears effectName and invertedFill, and
					// gives shapeView a null source with "no effect".
					if (action.equals("revert")) {

						shapeView.setType(-1);
						shapeView.effectName = null;
						shapeView.invertedFill = false;
						shapeView.setSourceBitmap(null, "no effect",
								StorageUtils.storagePath);

					} else {
						if (filterName != null) {

							// With a filter name, "execute" runs applyFilter on the file
							// storagePath + filterName and shows the result under currentEffect.
							if (action.equals("execute")) {

								shapeView
										.setSourceBitmap(
												imageProcessor.applyFilter(-1,
														null,
														StorageUtils.storagePath
																+ filterName,
														getApplicationContext(),
														null, "execute"),
												currentEffect,
												StorageUtils.storagePath);

							} else if (action.equals("apply")) {

								// The applyFilter result here only feeds the two log checks below.
								// The gallery copy comes from glRenderer.d(), and the save count
								// then goes up by one.
								temp = imageProcessor.applyFilter(-1, null,
										null, getApplicationContext(), null,
										"apply");

								if (temp != null) {

									Log.i("MainActivity",
											"+++++++++++temp!=null  save  1 ");
								}
								if (temp == null) {

									Log.i("MainActivity",
											"-----------temp==null  save 1 ");
								}

								savedImagePath = shapeView
										.saveToGallery(glRenderer.d());

								// SAVE_COUNT is read and incremented here, before onPostExecute
								// calls showRateDialog. The prompt checks the new value, so the
								// save that brings the count to 5 shows it.
								if (prefsEditor != null) {
									prefsEditor.putInt(
											"SAVE_COUNT",
											prefs.getInt("SAVE_COUNT", 0) + 1)
											.apply();

								}

							} else if (action.equals(applyTag)) {

								// applyTag bakes the applyFilter output into a file through
								// processToFile, then clears the shape and effect the same way
								// revert does.
								temp = imageProcessor.applyFilter(-1, null,
										null, getApplicationContext(), null,
										"apply");

								savedImagePath = shapeView.processToFile(temp);
								shapeView.setType(-1);
								shapeView.effectName = null;
								shapeView.invertedFill = false;
								shapeView.setSourceBitmap(null, "no effect",
										StorageUtils.storagePath);

							}
						} else if (filterName == null
								&& currentEffect.equals(noEffectName)) {

							// Filter name null and no effect chosen: the renderer output becomes
							// the preview. If that throws, the catch falls back to a null source.
							if (action.equals("execute")) {

								try {
									shapeView.setSourceBitmap(
											glRenderer.d(), "no effect",
											StorageUtils.storagePath);

								} catch (Exception e) {
									shapeView.setSourceBitmap(
											null, "no effect",
											StorageUtils.storagePath);
								}

							} else if (action.equals("apply")) {

								// The save here uses the renderer output directly, with no
								// applyFilter call, then bumps SAVE_COUNT like the filter branch.
								savedImagePath = shapeView
										.saveToGallery(glRenderer.d());

								if (prefsEditor != null) {
									prefsEditor.putInt(
											"SAVE_COUNT",
											prefs.getInt("SAVE_COUNT", 0) + 1)
											.apply();

								}

							} else if (action.equals(applyTag)) {

								// Baking with no filter passes a null overlay to processToFile,
								// then resets the shape state.
								savedImagePath = shapeView
										.processToFile(null);
								shapeView.setType(-1);
								shapeView.effectName = null;
								shapeView.invertedFill = false;
								shapeView.setSourceBitmap(null, "no effect",
										StorageUtils.storagePath);

							}

						} else if (filterName != null) {

							// This branch has the same "apply" and applyTag handling as the one
							// above, plus an applyFilter overlay for applyTag.
							if (action.equals("apply")) {
								savedImagePath = shapeView
										.saveToGallery(glRenderer.d());

								if (prefsEditor != null) {
									prefsEditor.putInt(
											"SAVE_COUNT",
											prefs.getInt("SAVE_COUNT", 0) + 1)
											.apply();

								}

							} else if (action.equals(applyTag)) {
								Bitmap shapeOverlayTemp = null;

								if (filterName != null) {
									shapeOverlayTemp = imageProcessor
											.applyFilter(-1, null, null,
													getApplicationContext(),
													null, "apply");
								}

								savedImagePath = shapeView
										.processToFile(shapeOverlayTemp);
								shapeView.setType(-1);
								shapeView.effectName = null;
								shapeView.invertedFill = false;
								shapeView
										.setSourceBitmap(
												null,
												"no effect",
												StorageUtils.storagePath);

							}

						} else if (filterName == null) {

							// Filter name null with an effect other than "no effect": only
							// "execute" is handled, so "apply" and applyTag do nothing here.
							if (action.equals("execute")) {

								shapeView
										.setSourceBitmap(
												glRenderer.d(),
												"no effect",
												StorageUtils.storagePath);

							}
						}
					}

				}
			} catch (Exception e) {

				// Any exception is swallowed and the task still returns null. onPostExecute then
				// runs as usual and re-enables the controls.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (result != null) {

				if (result.equals("hdException")) {

					Toast.makeText(getApplicationContext(),
							"Exception calling execute on master : ",
							Toast.LENGTH_LONG).show();
				}

			}

			try {

				// Dismisses the dialog no matter which caller created it, including the one shown
				// by applyFilterPreset.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// After a save that produced a path, the share flow opens BlurCamShareActivity
				// with the path as "imageToShareAddress", clears the share state and may show the
				// rate prompt. The activity finishes only if no prompt is now waiting. A plain
				// save just shows the prompt check and a toast. A null path without a paid effect
				// shows the error toast.
				if(action.equals("apply")){
				  if(savedImagePath!=null){
				    if(shareAfterSave){
					Intent shareIntent = new Intent(getApplicationContext(),
							BlurCamShareActivity.class);
					shareIntent.putExtra("imageToShareAddress",
							savedImagePath);
					startActivity(shareIntent);
					savedImagePath = null;
					shareAfterSave = false;
					showRateDialog();
					// the editor stays while its rate prompt waits for an answer
					if (!rateUsPending)
						finish();
				    }
				    else{
				    	showRateDialog();
				    	Toast.makeText(getApplicationContext(), "Image saved to Gallery", Toast.LENGTH_SHORT).show();
				    }
				  }
				  else if(savedImagePath==null&&!isPaidEffectUsed)	{
					  Toast.makeText(getApplicationContext(), "Some error occured while saving", Toast.LENGTH_SHORT).show();
				  }
				}

				else if (action.equals("revert") || action.equals(applyTag)) {

					 // Revert and apply both return the editor to its fresh state: icons reset,
					 // every slider value back to -1000, category, effect and inverted mode
					 // cleared.
					 Log.i("MainActivity", "do in bg, apply 4");
					
					if (revertButton != null) {
						revertButton
								.setImageResource(R.drawable.revert);
					}
					if (blurModeButton != null) {
						blurModeButton
								.setImageResource(R.drawable.blur_mode);
					}

					revertClicked = false;

					strokeAlphaValue = -1000;
					strokeWidthValue = -1000;
					shapeSizeValue = -1000;

					glowAmountValue = -1000;
					overlayAmountValue = -1000;

					firstSeekValue = -1000;
					secondSeekValue = -1000;

					seekProgress[0] = -1000;
					seekProgress[1] = -1000;
					currentEffect = "no effect";

					saveEnabled = true;
					applyEnabled = false;
					touchEnabled = true;
					taskIdle = true;
					filterName = null;
					effectName = null;
					selectedCategory = null;
					effectEnabled = true;
					isPaidEffectUsed = false;
					blurModeInverted = false;
					activeEffect = null;

				}
				// These run after every action, so after a revert or apply applyEnabled ends up
				// true even though the block above set it to false.
				touchEnabled = true;
				saveEnabled = true;
				applyEnabled = true;
				
			} catch (Exception e) {
				// Any failure in the post-processing re-enables the controls and drops a pending
				// share, so the next save starts clean.
				saveEnabled = true;
				touchEnabled = true;
				applyEnabled = true;
				shareAfterSave = false;
				savedImagePath = null;
				e.printStackTrace();

			}

		}
	}

	/**
	 * Loads a named filter into the renderer and refreshes the preview. The method shows a
	 * non-cancelable progress dialog and disables the controls, passes the filter id to
	 * glRenderer, and feeds it input_hd.png scaled to the size of glRenderer.c(). Two chained 1000
	 * ms delays follow before ProcessImageTask("filter", "execute") runs, and that task's
	 * onPostExecute closes the dialog and re-enables the controls, about two seconds later.
	 */
	public void applyFilterPreset(String filterName) {
		loadingDialog = new LoadingDialog(BlurCamMainActivity.this);
		saveEnabled = false;
		touchEnabled = false;
		applyEnabled = false;
		loadingDialog.setShowProgress(true);
		loadingDialog.setDimensions(screenWidth, screenHeight);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	
		int id = FilterNames.idByName
				.get(filterName);

		glRenderer.a(id);

		Bitmap preset;
		try {
			// If decoding fails, createScaledBitmap gets a null source and throws. The catch
			// leaves preset null, so the renderer keeps its previous bitmap.
			preset = Bitmap.createScaledBitmap(BitmapFactory
					.decodeFile(StorageUtils.storagePath + "input_hd.png"),
					glRenderer.c().getWidth(), glRenderer.c().getHeight(),
					false);
		} catch (Exception e) {
			e.printStackTrace();
			preset = null;
		}
		if (preset != null)
			glRenderer.a(preset);

		// The Handler is created on the UI thread, so both runnables and the task start run there.
		// The renderer call comes first and the task starts one second after it.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				glRenderer.a(null, null);
				handler.postDelayed(new Runnable() {
					public void run() {
						new ProcessImageTask("filter", "execute").execute();
						handler.removeCallbacks(this);
					}
				}, 1000);
				handler.removeCallbacks(this);
			}
		}, 1000);

	}

	/**
	 * Applies one effect to shapeView in the background under a progress dialog. The constructor
	 * replaces the shared loadingDialog, so it must be called on the UI thread. taskIdle is false
	 * from onPreExecute until onPostExecute.
	 */
	public class EffectTask extends AsyncTask<Void, Void, Void> {

		String effectName;
		int amount, secondaryAmount;

		public EffectTask(String effectName, int amount, int secondaryAmount) {
			this.effectName = effectName;
			this.amount = amount;
			this.secondaryAmount = secondaryAmount;
			loadingDialog = new LoadingDialog(BlurCamMainActivity.this);
		}

		@Override
		protected void onPreExecute() {
			try {
				taskIdle = false;
				loadingDialog.setShowProgress(true);
				loadingDialog.setDimensions(screenWidth, screenHeight);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				// With shapeView null after onDestroy, the task does nothing but still clears
				// taskIdle's busy state in onPostExecute.
				if(shapeView!=null){
				  shapeView.applyEffect(effectName, amount, secondaryAmount,
					null, false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// taskIdle is restored on both the normal and the failure path, so a failed
				// dismiss does not block later blur passes.
				taskIdle = true;

			} catch (Exception e) {
				taskIdle = true;
				e.printStackTrace();

			}
		}

	}

	/**
	 * Copies the stored values of the selected category into seekProgress, writing -1000 where a
	 * slider is unset. For stroke width, a set value is recomputed from shapeView.strokeWidth * 5,
	 * so a width of 4.0 gives 20. Categories with no branch here, such as effects, leave
	 * seekProgress as it was. selectedCategory must be non-null.
	 */
	void syncSeekValues() {

		if (selectedCategory.equalsIgnoreCase(strokeWidthTag)) {

			if (strokeWidthValue != -1000) {

				if (shapeView != null) {
					strokeWidthValue = (int) (shapeView.strokeWidth * 5);
				}

				seekProgress[0] = strokeWidthValue;
			} else {
				seekProgress[0] = -1000;
			}

			if (strokeAlphaValue != -1000) {
				seekProgress[1] = strokeAlphaValue;
			} else {
				seekProgress[1] = -1000;
			}

		} else if (selectedCategory.equalsIgnoreCase(glowTag)) {

			if (glowAmountValue != -1000) {
				seekProgress[0] = glowAmountValue;
			} else {
				seekProgress[0] = -1000;
			}

		} else if (selectedCategory.equalsIgnoreCase(colorOverlayTag)) {
			if (overlayAmountValue != -1000) {
				seekProgress[0] = overlayAmountValue;
			} else {
				seekProgress[0] = -1000;
			}

		} else if (selectedCategory.equalsIgnoreCase(blurTag)) {

			if (firstSeekValue != -1000) {
				seekProgress[0] = firstSeekValue;
			} else {
				seekProgress[0] = -1000;
			}

			if (secondSeekValue != -1000) {
				seekProgress[1] = secondSeekValue;
			} else {
				seekProgress[1] = -1000;
			}

		} else if (selectedCategory.equalsIgnoreCase(shapesTag)) {

			if (shapeSizeValue != -1000) {
				seekProgress[0] = shapeSizeValue;

			} else {
				seekProgress[0] = -1000;
			}
		}

	}

	@Override
	public void onClick(View v) {

		// getTag must be non-null on the clicked view, or toString throws.
		String tag = v.getTag().toString();

		tag.equals(cancelAdsTag);

	}

	/**
	 * Slides the seek panel out over 150 ms with an anticipate curve. SeekBarAnimationListener
	 * removes the fragment only when the animation ends. If seekFragmentContainer is null, the
	 * animation never starts and the fragment stays.
	 */
	void animateSeekBarOut() {

		Animation slideDown = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_out_seek_bottom);
		slideDown.setDuration(150);
		Interpolator interpolatorAnticipate = new AnticipateInterpolator();
		slideDown.setInterpolator(interpolatorAnticipate);
		if (seekFragmentContainer != null) {
			seekFragmentContainer.startAnimation(slideDown);
		}
		slideDown.setAnimationListener(new SeekBarAnimationListener());

	}

	/**
	 * Slides the shape picker out over 250 ms; ShapeCategoryAnimationListener removes it when the
	 * animation ends.
	 */
	void animateShapeCategoryOut() {

		Animation slideDown = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_out_down);
		slideDown.setDuration(250);
		if (shapeContainer != null) {
			shapeContainer.startAnimation(slideDown);
		}
		slideDown.setAnimationListener(new ShapeCategoryAnimationListener());

	}

	/**
	 * A picked shape's type is the sum of the two arguments, so id 10 with size 2 sets type 12.
	 * Stroke, glow, overlay and size values go back to -1000 so the next slider opens fresh. The
	 * picker slides out only if it is still attached.
	 */
	@Override
	public void onShapeSelected(int id, int size) {

		if (shapeView != null) {
			shapeView.setType(id + size);
		}

		glowAmountValue = -1000;
		strokeWidthValue = -1000;
		overlayAmountValue = -1000;
		strokeAlphaValue = -1000;
		shapeSizeValue = -1000;

		if (getFragmentManager().findFragmentByTag("ShapeCategory") != null) {

			if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag(
						"Level1Fragment")).highlightIcon(selectedCategory);

			}

			animateShapeCategoryOut();
		}

	}

	@Override
	public void onShapeSelected(String option) {

		// rotation tags turn the current shape, anything else reopens the shape picker
		if (!option.equals(rotationPlusTag) && !option.equals(rotationMinusTag)) {

			// An open slider is removed at once, without animation, before the shape picker
			// replaces the contents of shapeParentFragment.
			if (getFragmentManager().findFragmentByTag("SeekBarFragment") != null) {

				if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag(
							"Level1Fragment")).highlightIcon(selectedCategory);

				}

				getFragmentManager()
						.beginTransaction()
						.remove(getFragmentManager().findFragmentByTag(
								"SeekBarFragment")).commit();

				if (seekFragmentContainer != null) {
					seekFragmentContainer.removeAllViews();
				}
			}

			getFragmentManager().beginTransaction()
					.replace(R.id.shapeParentFragment,
							new ShapeCategoryFragment(), "ShapeCategory")
					.commit();

		} else if (shapeView != null) {
			shapeView.rotateByCommand(option);
		}

	}

	/**
	 * Entry point for a category chosen from the menu. The method records the category, syncs
	 * seekProgress, then for each category fills seekMode, seekLabels and seekValues and replaces
	 * the contents of R.id.seekFragment. The fragment tags "SeekBarFragment" and "FilterFragment"
	 * are the ones that back handling, the animation listeners and apply look up later.
	 */
	@Override
	public void onIconSelected(String category) {

		selectedCategory = category;

		backPending = false;

		syncSeekValues();

		bottomLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		
		// Blur reloads the defaults of every blur type each time. For example, radial starts at 18
		// and 70 and zoom at 30 and 70. A default Gaussian pass at 50, 50 runs only when effects
		// are enabled and no EffectTask is running.
		if (selectedCategory.equals(blurTag)) {

			radialParams = new int[2];
			linearParams = new int[2];
			zoomParams = new int[2];
			medianParams = new int[2];
			gaussianParams = new int[2];

			seekMode = 2;

			seekLabels = new String[2];
			seekLabels[0] = "Amount";
			seekLabels[1] = "Strength";

			zoomParams[0] = 30;
			zoomParams[1] = 70;

			radialParams[0] = 18;
			radialParams[1] = 70;

			linearParams[0] = 25;
			linearParams[1] = 70;

			medianParams[0] = 50;
			medianParams[1] = 50;

			seekValues = new int[] { 50, 50 };

			gaussianParams[0] = 50;
			gaussianParams[1] = 50;

			if (effectEnabled && taskIdle) {
				
				new EffectTask("Gaussianblur", 50, 50).execute();

			}

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			SeekbarFragment seekBarFragment = new SeekbarFragment();

			transaction.replace(R.id.seekFragment, seekBarFragment,
					"SeekBarFragment").commit();

		}

		else if (selectedCategory.equals(strokeWidthTag)) {

			// Stroke, like glow, needs a drawn shape. Without a shapePath the user gets a toast,
			// the menu icon is re-highlighted and no slider opens.
			if (shapeView == null) {
				return;
			}

			if (shapeView.shapePath == null) {
				Toast.makeText(getApplicationContext(),
						"Please choose a shape to apply the Stroke",
						200).show();

				if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag(
							"Level1Fragment"))
							.highlightIcon(strokeWidthTag);

				}

				return;
			}

			seekMode = 2;

			seekLabels = new String[2];
			seekLabels[0] = "Width";
			seekLabels[1] = "Opacity";

			seekValues = new int[2];

			// The initial width is the stroke width times five, truncated; 3.5 gives 17. Opacity
			// always starts at 100.
			seekValues[0] = (int) ((shapeView.strokeWidth) * 5.0);
			seekValues[1] = 100;

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			SeekbarFragment seekBarFragment = new SeekbarFragment();

			transaction.replace(R.id.seekFragment, seekBarFragment,
					"SeekBarFragment").commit();

		}

		else if (selectedCategory.equals(glowTag)) {

			if (shapeView == null) {
				return;
			}

			if (shapeView.shapePath == null) {
				Toast.makeText(getApplicationContext(),
						"Please choose a shape to apply the Glow",
						200).show();

				if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag(
							"Level1Fragment")).highlightIcon(glowTag);

				}

				return;
			}

			seekMode = 1;

			// The glow and overlay sliders start from a single value of 0, so seekValues has one
			// slot here, not two.
			seekLabels = new String[2];
			seekLabels[0] = "Amount";

			seekValues = new int[1];
			seekValues[0] = 0;

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			SeekbarFragment seekBarFragment = new SeekbarFragment();

			transaction.replace(R.id.seekFragment, seekBarFragment,
					"SeekBarFragment").commit();

		}

		else if (selectedCategory.equals(colorOverlayTag)) {

			seekMode = 1;

			seekLabels = new String[2];
			seekLabels[0] = "Amount";

			seekValues = new int[1];
			seekValues[0] = 0;

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			SeekbarFragment seekBarFragment = new SeekbarFragment();

			transaction.replace(R.id.seekFragment, seekBarFragment,
					"SeekBarFragment").commit();

		}

		else if (selectedCategory.equals(effectsTag)) {

			// Effects open the filter picker instead of a slider, built with this activity and the
			// renderer.
			seekMode = 0;
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			FilterFragment filterFragment = new FilterFragment(this, glRenderer);

			transaction.replace(R.id.seekFragment, filterFragment, "FilterFragment").commit();

		}

		else if (selectedCategory.equals(shapesTag)) {

			if (shapeView == null) {
				return;
			}

			// With no shape yet, the shapes icon opens the shape picker. Once a shape exists, it
			// opens a size slider that starts at the view's current size.
			if (shapeView.shapePath == null) {

				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				ShapeCategoryFragment shapeCategoryFragment = new ShapeCategoryFragment();

				transaction.replace(R.id.shapeParentFragment,
						shapeCategoryFragment, "ShapeCategory").commit();

				return;
			}

			seekMode = 1;

			seekLabels = new String[1];
			seekLabels[0] = "Size";
			seekValues = new int[1];
			seekValues[0] = shapeView.getSeekbarShapeSize();

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			SeekbarFragment seekBarFragment = new SeekbarFragment();

			transaction.replace(R.id.seekFragment, seekBarFragment,
					"SeekBarFragment").commit();

		}

		else if (selectedCategory.equals(tutorialsTag)) {

			// Tutorials start a separate activity with a fade and leave the current panels
			// untouched.
			Intent intent = new Intent(getApplicationContext(),
					BlurCamTutorialActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

	}

	/**
	 * Records which blur type is active and both of its values, then runs an EffectTask with them.
	 * It writes seekValues[0] and seekValues[1], so it relies on the two-slot array that the blur
	 * branch creates.
	 */
	@Override
	public void onEffectParamsChanged(String tag, int param1, int param2) {

		activeEffect = tag;

		seekValues[0] = param1;
		seekValues[1] = param2;

		firstSeekValue = param1;
		secondSeekValue = param2;

		
		Log.i("MainActivity", " tag   "+tag+ "  "+param1+"  "+param2);

		EffectTask effectTask = new EffectTask(activeEffect, param1, param2);
		effectTask.execute();

	}

	/**
	 * Receives slider changes. The effect name matches a label set in onIconSelected, ignoring
	 * case. Stroke, glow, overlay and size changes go to shapeView on every event. Blur changes
	 * are only stored until the event is "onStopTrack", and then an EffectTask runs with both
	 * values of the active type.
	 */
	@Override
	public void onSeekbarEvent(String event, String effectName, int progress) {

		if (selectedCategory == null)
			return;
		
		if (selectedCategory.equalsIgnoreCase(strokeWidthTag)) {

			if (effectName.equalsIgnoreCase("Width")) {

				strokeWidthValue = progress;

				// Stroke, glow, overlay and size setters run on every event, so they act on the UI
				// thread at the slider's pace.
				shapeView.setStrokeWidth(strokeWidthValue);

				seekProgress[0] = progress;

			}

			else if (effectName.equalsIgnoreCase("Opacity")) {
				strokeAlphaValue = progress;

				shapeView.setStrokeAlpha(strokeAlphaValue);

				seekProgress[1] = progress;

			}

		} else if (selectedCategory.equalsIgnoreCase(blurTag)) {
			
			Log.i("Main", " Seekchange    ");

			if (effectName.equalsIgnoreCase("Amount")) {

				firstSeekValue = progress;
				seekProgress[0] = progress;

				if (activeEffect == null) {

					// With no active blur type, only a finished "Amount" drag runs, as a Gaussian
					// pass using the amount and 0. For example, releasing at 40 runs
					// EffectTask("Gaussian", 40, 0).
					if (!event.equals("onStopTrack"))
						return;
					
					EffectTask effectTask_Gaussian = new EffectTask("Gaussian",
							progress, 0);
					effectTask_Gaussian.execute();
					return;
				}

				// The type is chosen by substring, checked in the order Radial, Zoom, Linear,
				// Median, Gaussian; the first match wins. With "Radial" active and the amount
				// released at 40, radialParams becomes {40, 70} and EffectTask("Radial", 40, 70)
				// runs.
				if (activeEffect.contains("Radial")) {

					radialParams[0] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Radial",
							radialParams[0], radialParams[1]);
					effectTask.execute();
				}

				else if (activeEffect.contains("Zoom")) {

					zoomParams[0] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Zoom",
							zoomParams[0], zoomParams[1]);
					effectTask.execute();
				}

				else if (activeEffect.contains("Linear")) {

					linearParams[0] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Linear",
							linearParams[0], linearParams[1]);
					effectTask.execute();
				}

				else if (activeEffect.contains("Median")) {

					medianParams[0] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Median",
							medianParams[0], medianParams[1]);
					effectTask.execute();
				}

				else if (activeEffect.contains("Gaussian")) {

					gaussianParams[0] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Gaussian",
							gaussianParams[0], gaussianParams[1]);
					effectTask.execute();
				}

			}

			else {

				// The second blur slider is stored in secondSeekValue and seekProgress[1] even
				// when no type is active. With no active type nothing else happens.
				secondSeekValue = progress;
				seekProgress[1] = progress;

				if(activeEffect == null)
					return;
				
				if (activeEffect.contains("Radial")) {

					radialParams[1] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Radial",
							radialParams[0], radialParams[1]);
					effectTask.execute();

				}

				else if (activeEffect.contains("Zoom")) {

					zoomParams[1] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Zoom",
							zoomParams[0], zoomParams[1]);
					effectTask.execute();
				}

				else if (activeEffect.contains("Linear")) {

					linearParams[1] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Linear",
							linearParams[0], linearParams[1]);
					effectTask.execute();
				}

				else if (activeEffect.contains("Median")) {

					medianParams[1] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Median",
							medianParams[0], medianParams[1]);
					effectTask.execute();
				}

				else if (activeEffect.contains("Gaussian")) {

					gaussianParams[1] = progress;

					if (!event.equals("onStopTrack"))
						return;

					EffectTask effectTask = new EffectTask("Gaussian",
							gaussianParams[0], gaussianParams[1]);
					effectTask.execute();
				}

			}

		}

		else if (selectedCategory.equalsIgnoreCase(glowTag)) {

			if (effectName.equalsIgnoreCase("Amount")) {
				glowAmountValue = progress;

				shapeView.setGlowAmount(glowAmountValue);

				seekProgress[0] = progress;
			}

		}

		else if (selectedCategory.equalsIgnoreCase(colorOverlayTag)) {

			if (effectName.equalsIgnoreCase("Amount")) {
				overlayAmountValue = progress;

				shapeView.setOverlayOpacity(overlayAmountValue);

				seekProgress[0] = progress;
			}
		}

		else if (selectedCategory.equalsIgnoreCase(shapesTag)) {

			if (effectName.equalsIgnoreCase("Size")) {
				shapeSizeValue = progress;

				shapeView.setSeekbarShapeSize(shapeSizeValue);

				seekProgress[0] = progress;
			}
		}

	}

	@Override
	public void onColorPicked(String color) {

		// color arrives as "alpha,red,green,blue"
		String[] parts = color.split(",");

		// Each part goes through Integer.parseInt, so parts with spaces or non-digits throw
		// NumberFormatException, and fewer than four parts throw on indexing. For example,
		// "255,0,128,255" becomes Color.argb(255, 0, 128, 255). Only the stroke, overlay and glow
		// categories act on the color.
		if (selectedCategory.equals(strokeWidthTag))
			shapeView.setPathColor(Color.argb(Integer.parseInt(parts[0]),
					Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
					Integer.parseInt(parts[3])));

		else if (selectedCategory.equals(colorOverlayTag)) {
			shapeView.setColorOverlay(Color.argb(Integer.parseInt(parts[0]),
					Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
					Integer.parseInt(parts[3])));

		} else if (selectedCategory.equals(glowTag)) {
			shapeView.setGlowColor(Color.argb(Integer.parseInt(parts[0]),
					Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
					Integer.parseInt(parts[3])));
		}

	}

	/**
	 * Order matters here. The layout is set first so the containers resolve. Screen size comes
	 * next because every margin and the loading dialog depend on it, then the preview views and
	 * the toolbar are built. The menu fragment follows, then the first-launch tutorial, and the GL
	 * renderer is created last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bluractivity_main);

		// The banner helper receives this activity twice and a placement string from resources;
		// loading starts at once.
		AdBannerHelper adBannerHelper = new
				AdBannerHelper(this, this,getResources().getString(R.string.fb_banner));
		adBannerHelper.loadBanner();

		seekFragmentContainer = findViewById(R.id.seekFragment);

		mainParent = findViewById(R.id.mainParent);

		level1Container = findViewById(R.id.level1Fragment);

		shapeContainer = findViewById(R.id.shapeParentFragment);

		imageViewsContainer = findViewById(R.id.ImageViews);
		topImagesContainer = findViewById(R.id.topImagesContainer);

		selectedColor = Color.parseColor("#1ec9c9");
		pressedColor = Color.parseColor("#1ec9c9");

		displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// previewView is added before shapeView, so shapeView is drawn on top of it in the
		// RelativeLayout. shapeView.initialize then gets the background view and this activity.
		previewView = new BackgroundView(getApplicationContext());
		shapeView = new BlurPreviewView(getApplicationContext());

		imageViewsContainer.addView(previewView);
		imageViewsContainer.addView(shapeView);

		try {
			// Initialization failures are only printed. The remaining setup and later calls still
			// use shapeView.
			shapeView.initialize(previewView, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		marginUnit = screenWidth * 3 / 40;
		iconSize = screenWidth / 10;
		tinyMargin = screenWidth / 99;

		// The middle term uses integer division. For 1080 px at density 3.0: 1080/11d*2 ≈ 196.36,
		// 1080*3/98 = 33, and 20*3 = 60, for a total of about 289.36.
		bottomMarginPx = screenWidth / 11d * 2 + screenWidth * 3 / 98 + 20
				* (getResources().getDisplayMetrics().density);

		// One twelfth of the screen width, for example 90 px on a 1080 px screen.
		iconLayoutParams = new LinearLayout.LayoutParams(screenWidth / 12,
				screenWidth / 12);

		imageProcessor = new MasterProcessor();

		prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// A stored true for FIRST_TIME_CLICKED turns the first-time exit handling in onOk off.
		if (prefs.getBoolean("FIRST_TIME_CLICKED", false)) {
			firstTimeFlag = false;

		} else {
			firstTimeFlag = true;
		}

		revertButton = new ImageView(this);
		revertButton.setPadding(9, 9, 9, 9);
		revertButton.setTag(revertTag);
		revertButton.setColorFilter(defaultTint);
		revertButton.setImageResource(R.drawable.revert);
		// The fixed ids 51549 to 51555 identify the toolbar views; onTouch tells them apart by
		// tag, not by id.
		revertButton.setId(51553);

		revertParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		// With marginUnit 81, revert gets a left margin of 81/14 = 5, while blur mode and apply
		// get (81*4)/3d = 108.
		revertParams.leftMargin = marginUnit / 14;
		revertParams.rightMargin = marginUnit;
		revertParams.topMargin = tinyMargin;

		revertButton.setOnClickListener(new RevertClickListener());

		revertButton.setLayoutParams(revertParams);

		blurModeButton = new ImageView(this);
		blurModeButton.setPadding(9, 9, 9, 9);
		blurModeButton.setTag(blurModeTag);
		blurModeButton.setColorFilter(defaultTint);
		blurModeButton.setImageResource(R.drawable.blur_mode);
		blurModeButton.setId(51552);

		blurModeParams = new LinearLayout.LayoutParams(iconSize, iconSize);

		blurModeParams.leftMargin = (int) ((marginUnit * 4) / 3d);
		blurModeParams.rightMargin = marginUnit;
		blurModeParams.topMargin = tinyMargin;

		blurModeButton.setOnClickListener(new BlurModeClickListener());

		blurModeButton.setLayoutParams(blurModeParams);

		magnifyButton = new ImageView(this);
		magnifyButton.setPadding(9, 9, 9, 9);
		magnifyButton.setColorFilter(defaultTint);
		magnifyButton.setImageResource(R.drawable.magnify);
		magnifyButton.setTag(magnifyTag);
		magnifyButton.setId(51551);

		magnifyParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		magnifyParams.leftMargin = marginUnit;
		magnifyParams.rightMargin = marginUnit;
		magnifyParams.topMargin = tinyMargin;

		magnifyButton.setLayoutParams(magnifyParams);
		magnifyButton.setOnTouchListener(this);

		applyButton = new ImageView(this);
		applyButton.setPadding(9, 9, 9, 9);
		applyButton.setColorFilter(defaultTint);
		applyButton.setImageResource(R.drawable.apply);
		applyButton.setTag(applyTag);
		applyButton.setId(51555);

		applyLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		applyLayoutParams.leftMargin = (int) ((marginUnit * 4) / 3d);
		applyLayoutParams.rightMargin = marginUnit;
		applyLayoutParams.topMargin = tinyMargin;

		applyButton.setLayoutParams(applyLayoutParams);

		saveButton = new ImageView(this);
		saveButton.setPadding(8, 8, 8, 8);
		saveButton.setId(51549);
		saveButton.setTag(saveTag);
		saveButton.setColorFilter(defaultTint);

		saveParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		shapeLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);

		shapeLayoutParams.leftMargin = (int) ((marginUnit * 4) / 3d);
		shapeLayoutParams.rightMargin = marginUnit;
		shapeLayoutParams.topMargin = tinyMargin;

		// With marginUnit 81, save gets a left margin of (int) 121.5 = 121 and a right margin of
		// 40.
		saveParams.leftMargin = (int) (marginUnit * 1.5);
		saveParams.rightMargin = marginUnit / 2;
		saveParams.topMargin = tinyMargin;

		saveButton.setLayoutParams(saveParams);
		saveButton.setImageResource(R.drawable.save);

		saveButton.setOnTouchListener(this);

		applyButton.setOnTouchListener(this);

		topImagesContainer.addView(revertButton);
		topImagesContainer.addView(blurModeButton);
		topImagesContainer.addView(applyButton);
		topImagesContainer.addView(saveButton);

		// The menu fragment is registered as "Level1Fragment", the tag every highlightIcon lookup
		// uses.
		getFragmentManager().beginTransaction()
				.replace(R.id.level1Fragment, new Level1Fragment(), "Level1Fragment")
				 .commit();
					
		

		// The flag defaults to true and is written with a synchronous commit before the tutorial
		// starts, so the tutorial opens on first launch only.
		if (prefs.getBoolean("showTutonLaunch", true)) {
			prefsEditor.putBoolean("showTutonLaunch", false).commit();
			Intent intent = new Intent(getApplicationContext(),
					BlurCamTutorialActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		
		initGlFilter();   
		
	}

	/**
	 * Runs when the seek panel's slide-out ends. It removes the slider fragment if present,
	 * otherwise the filter fragment, clears the container's views, and re-enables touch and idle
	 * state.
	 */
	class SeekBarAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

			try {
				FragmentTransaction transaction;
				if (getFragmentManager().findFragmentByTag("SeekBarFragment") != null) {
					transaction = getFragmentManager().beginTransaction()
							.remove(getFragmentManager().findFragmentByTag(
									"SeekBarFragment"));
					transaction.commit();

				}

				else if (getFragmentManager().findFragmentByTag("FilterFragment") != null) {
					transaction = getFragmentManager().beginTransaction()
							.remove(getFragmentManager().findFragmentByTag(
									"FilterFragment"));
					transaction.commit();
				}

				if (seekFragmentContainer != null) {
					seekFragmentContainer.removeAllViews();
				}

				touchEnabled = true;
				taskIdle = true;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	// removes the shape category fragment once its slide-out has ended
	class ShapeCategoryAnimationListener implements Animation.AnimationListener {

		/**
		 * Removes the picker fragment and then clears shapeContainer's views, so a later replace
		 * starts from an empty container.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {

			try {

				if (getFragmentManager().findFragmentByTag("ShapeCategory") != null) {
					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager()
									.findFragmentByTag("ShapeCategory"))
							.commit();
				}

				if (shapeContainer != null) {
					shapeContainer.removeAllViews();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Re-highlights the chosen category when the screen comes back, for example after the
	 * tutorial, as long as the menu fragment is attached.
	 */
	@Override
	protected void onPostResume() {

		super.onPostResume();

		if (selectedCategory != null) {
			if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag(
						"Level1Fragment")).highlightIcon(selectedCategory);

			}
		}
	}

	/**
	 * Back closes things in a fixed order. An open slider or filter panel slides out first, then a
	 * pending back slides the seek panel out, then the shape picker slides out. Only when none of
	 * these apply does the cancelable exit dialog appear, whose OK goes to the exit branch of
	 * onOk.
	 */
	@Override
	public void onBackPressed() {

		if (getFragmentManager().findFragmentByTag("SeekBarFragment") != null) {

			if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag(
						"Level1Fragment")).highlightIcon(selectedCategory);

			}

			animateSeekBarOut();

		}

		else if (getFragmentManager().findFragmentByTag("FilterFragment") != null) {

			if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
				((Level1Fragment) getFragmentManager().findFragmentByTag(
						"Level1Fragment")).highlightIcon(selectedCategory);

			}

			animateSeekBarOut();

		}

		else {

			if (backPending) {
				animateSeekBarOut();
				backPending = false;
				return;
			}
			if (getFragmentManager().findFragmentByTag("ShapeCategory") != null) {

				if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag(
							"Level1Fragment"))
							.highlightIcon(selectedCategory);

				}

				animateShapeCategoryOut();
				return;
			}

			try {
				dialog = new BlurAlertDialog(BlurCamMainActivity.this,
						R.style.Theme_Custom_Dialog);
				dialog.setCancelable(true);
				dialog.setHasCancelButton(true);

				dialog.setCanceledOnTouchOutside(false);
				dialog.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
				dialog.setScreenWidth(screenWidth);

				dialog.setTitleColor(getResources().getColor(
						R.color.SelectedColor));
				dialog.setTextColor(getResources().getColor(
						R.color.cameraBgColor));

				dialog.setContentPadding(screenHeight);

				try {
					// The title is copied from a string resource; if reading it fails, a fixed
					// "Exit" is used.
					StringBuilder builder = new StringBuilder(
							getText(R.string.exit).length());
					builder.append(getText(R.string.exit));
					dialog.setDialogTitle(builder.toString());
				} catch (Exception e) {
					dialog.setDialogTitle("Exit");
				}

				dialog.setMessage("Go back to the main page?");
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	/**
	 * Always records the size in shapeSizeValue, except when the slider is shown and no category
	 * is selected. Only while the size slider is shown for the shapes category does it also update
	 * seekProgress[0] and push the value to the fragment through applySeekbarValue.
	 */
	public void setSeekProgress(int progress) {

		Log.i("MainActivity", "MainActivity" + progress);
		if (getFragmentManager().findFragmentByTag("SeekBarFragment") != null) {
			Log.i("MainActivity", "SeekBarFragment " + progress);
			if (selectedCategory == null)
				return;

			if (selectedCategory.equals(shapesTag)) {

				seekProgress[0] = progress;
				shapeSizeValue = progress;

				((SeekbarFragment) getFragmentManager().findFragmentByTag(
						"SeekBarFragment")).applySeekbarValue(progress);
			} else {
				shapeSizeValue = progress;
			}

		} else {
			shapeSizeValue = progress;
		}

	}

	class RevertClickListener implements View.OnClickListener {

		// show the confirmation dialog
		public void onClick(View v) {

			try {
				// The pressed icon stays until the dialog is answered. The dialog is not
				// cancelable, so onOk or onCancel resets the icon and revertClicked.
				revertButton.setImageResource(R.drawable.revert_click);

				revertClicked = true;
				dialog = new BlurAlertDialog(BlurCamMainActivity.this,
						R.style.Theme_Custom_Dialog);
				dialog.setCancelable(false);
				dialog.setHasCancelButton(true);

				dialog.setCanceledOnTouchOutside(false);
				dialog.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
				dialog.setScreenWidth(screenWidth);

				dialog.setTitleColor(getResources().getColor(
						R.color.SelectedColor));
				dialog.setTextColor(getResources().getColor(
						R.color.cameraBgColor));

				dialog.setContentPadding(screenHeight);

				try {
					StringBuilder builder = new StringBuilder(
							getText(R.string.revertChanges).length());
					builder.append(getText(R.string.revertChanges));
					dialog.setDialogTitle(builder.toString());
				} catch (Exception e) {
					dialog.setDialogTitle("Revert");
				}

				dialog.setTitleTextSize(25);
				dialog.setMessageTextSize(16);

				dialog.setMessage("This option will undo all your changes");
				dialog.show();

			} catch (Exception e) {
				revertClicked = false;
				e.printStackTrace();
			}

		}

	}

	class BlurModeClickListener implements View.OnClickListener {

		/**
		 * Flips the flag, the icon and shapeView's inverted fill together. Revert and apply reset
		 * the flag and the view's invertedFill to false.
		 */
		public void onClick(View v) {
			blurModeInverted = !blurModeInverted;

			if (blurModeInverted) {
				blurModeButton.setImageResource(R.drawable.blur_mode_invert);

			} else {
				blurModeButton.setImageResource(R.drawable.blur_mode);
			}

			shapeView.toggleInvertedFill();

		}

	}

	/**
	 * Handles OK for whichever prompt is showing, checked in the order revert, rate, then exit.
	 * Revert closes any open panel at once and starts the revert task. Rate opens the store page.
	 * Exit finishes the activity unless this is a first-time session that used a paid effect.
	 */
	@Override
	public void onOk() {

		if (revertClicked) {

			Log.i("MainActivity", "in isRevertClciked");
			try {

				// Panels close without animation so the revert task starts from a bare editor; the
				// task's onPostExecute then resets every value.
				if (getFragmentManager().findFragmentByTag("SeekBarFragment") != null) {

					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager().findFragmentByTag(
									"SeekBarFragment")).commit();

					if (seekFragmentContainer != null) {
						seekFragmentContainer.removeAllViews();
					}

				} else if (getFragmentManager().findFragmentByTag(
						"FilterFragment") != null) {
					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager().findFragmentByTag(
									"FilterFragment")).commit();

					if (seekFragmentContainer != null) {
						seekFragmentContainer.removeAllViews();
					}

				}

				if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag(
							"Level1Fragment"))
							.highlightIcon(selectedCategory);

				}

				new ProcessImageTask(null, "revert").execute();

			} catch (Exception e) {
				// If closing panels or starting the task fails, the same reset is done here
				// directly so the editor is still usable.
				if (revertButton != null) {
					revertButton.setImageResource(R.drawable.revert);
				}
				revertClicked = false;

				glowAmountValue = -1000;
				strokeWidthValue = -1000;
				overlayAmountValue = -1000;
				strokeAlphaValue = -1000;

				glowAmountValue = -1000;
				overlayAmountValue = -1000;

				firstSeekValue = -1000;
				secondSeekValue = -1000;
				shapeSizeValue = -1000;

				seekProgress[0] = -1000;
				seekProgress[1] = -1000;
				if (shapeView != null) {
					shapeView.setType(-1);
					shapeView.effectName = null;
				}
				saveEnabled = true;
				touchEnabled = true;
				applyEnabled = true;
				taskIdle = true;

				if (getFragmentManager().findFragmentByTag("SeekBarFragment") != null) {

					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager().findFragmentByTag(
									"SeekBarFragment")).commit();

					if (seekFragmentContainer != null) {
						seekFragmentContainer.removeAllViews();
					}

				}
				e.printStackTrace();
			}

		}

		else if (rateUsPending) {

			Log.i("MainActivity", "in fromRateUs");
			try {

				rateUsPending = false;
				// Opens an ACTION_VIEW intent for a store page URL built from the package name,
				// then sets DONT_SHOW_AGAIN so the prompt stops.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName()));
				startActivity(i);
				if (prefsEditor != null) {
					prefsEditor.putBoolean("DONT_SHOW_AGAIN", true).apply();
				}

			} catch (Exception e) {
				rateUsPending = false;
				e.printStackTrace();
			}

		}

		else {

			// The activity finishes unless firstTimeFlag and isPaidEffectUsed are both true. For
			// example, a returning user (firstTimeFlag false) always leaves, and so does a
			// first-time user who used no paid effect.
			if (!firstTimeFlag || !isPaidEffectUsed) {
				if (firstTimeFlag && prefs != null) {
					if (prefsEditor != null) {
						// This edit is only staged on the shared editor; it is written when a
						// later apply or commit runs on prefsEditor.
						prefsEditor.putBoolean("FIRST_TIME_CLICKED", false);
					}
				}
				Log.i("MainActivity", "in else before finish");
				finish();
			}

			else {
				Log.i("MainActivity", "in firstTimePAid before if   value of isPaidEffectClciker"
						+ this.isPaidEffectUsed
						+ " value of firstTimePaid   " + this.firstTimeFlag);
				
				// A stored false for FIRST_TIME_CLICKED ends here, and the dialog stays up.
				if(!prefs.getBoolean("FIRST_TIME_CLICKED", true)){
					return;
				}
				
				try {
					Log.i("MainActivity", "in firstTimePaid");

					firstTimeFlag = false;
					
					if (prefsEditor != null) {
						prefsEditor.putBoolean("FIRST_TIME_CLICKED", false).apply();
					}

				} catch (Exception e) {
					firstTimeFlag = false;
					if (prefsEditor != null) {
						prefsEditor.putBoolean("FIRST_TIME_CLICKED", false).apply();
					}
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	public void onCancel() {

		
		try {
			// Cancel is routed by the same flags as OK, with dialogPending checked first.
			// Cancelling a revert only restores the icon and clears the flag.
			if (dialogPending) {

				dialogPending = false;
				if (dialog != null) {
					dialog.close();
				}
			} else if (revertClicked) {
				revertClicked = false;
				if (revertButton != null) {
					revertButton.setImageResource(R.drawable.revert);

				}

			}

			else if (rateUsPending) {
				Log.i("MainActivity", "in fromRateUs, in cancel");
				
				try {
					rateUsPending = false;
					// Declining the rate prompt also sets DONT_SHOW_AGAIN, so both answers stop
					// future prompts.
					if (prefsEditor != null) {
						prefsEditor.putBoolean("DONT_SHOW_AGAIN", true).apply();
					}

				} catch (Exception e) {
					rateUsPending = false;
					e.printStackTrace();
				}
				return;

			}

			else if (firstTimeFlag && isPaidEffectUsed) {

				firstTimeFlag = false;
				if (prefsEditor != null) {
					prefsEditor.putBoolean("FIRST_TIME_CLICKED", false);
					prefsEditor.apply();
				}
				if (dialog != null) {
					dialog.close();
				}
			}

			else {
				if (dialog != null) {
					dialog.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;

	}

	/**
	 * Toolbar buttons act on raw touches, not clicks. ACTION_DOWN shows the pressed tint unless
	 * the button is disabled, and ACTION_UP restores the tint and then acts. Returning true for
	 * ACTION_DOWN is what lets the view receive the later ACTION_UP, and every event is consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (view.getTag().toString().equals(magnifyTag)) {
				magnifyButton.setColorFilter(pressedColor);
			}

			else if (view.getTag().toString().equals(saveTag)) {
				// A disabled button still consumes the press but gets no pressed tint.
				if (!saveEnabled) {
					return true;
				}
				saveButton.setColorFilter(pressedColor);

			}

			else if (view.getTag().toString().equals(applyTag)) {
				if (!applyEnabled) {
					return true;
				}
				Log.i("MainActivity", "yes apply can be clicked");
				applyButton.setColorFilter(pressedColor);
			}

			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			if (view.getTag().toString().equals(magnifyTag)) {

				magnifyButton.setColorFilter(defaultTint);

			}

			else if (view.getTag().toString().equals(saveTag)) {

				saveButton.setColorFilter(defaultTint);

				if (isPaidEffectUsed || !saveEnabled)
					return true;

				// Save feeds input_hd.png, scaled to the size of glRenderer.c(), to the renderer,
				// then waits 1000 ms and 500 ms more. ProcessImageTask(effectName, "apply") then
				// saves and opens the share screen. The controls are not disabled until that
				// task's onPreExecute, about 1.5 s after the tap.
				shareAfterSave = true;

				Bitmap hdCopy = null;
				try {
					hdCopy = Bitmap.createScaledBitmap(
							BitmapFactory.decodeFile(StorageUtils.storagePath
									+ "input_hd.png"), glRenderer.c()
									.getWidth(), glRenderer.c().getHeight(),
							false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// If the HD file cannot be decoded, hdCopy stays null and the renderer keeps its
				// current bitmap.
				if (hdCopy != null)
					glRenderer.a(hdCopy);

				final Handler saveHandler = new Handler();
				saveHandler.postDelayed(new Runnable() {
					public void run() {

						glRenderer.a(null, null);
						saveHandler.postDelayed(new Runnable() {
							public void run() {
								new ProcessImageTask(effectName, "apply").execute();
								saveHandler.removeCallbacks(this);
							}
						}, 500);
						saveHandler.removeCallbacks(this);
					}
				}, 1000);

			}

			else if (view.getTag().toString().equals(applyTag)) {

				applyButton.setColorFilter(defaultTint);

				if (isPaidEffectUsed || !applyEnabled)
					return true;
				Log.i("MainActivity", "do in bg, apply --1");
				try {
				// Apply closes any open panel at once, re-highlights the category, and then bakes
				// the image with ProcessImageTask(effectName, applyTag). That task resets the
				// editor afterwards.
				if (getFragmentManager().findFragmentByTag("SeekBarFragment") != null) {

					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager().findFragmentByTag(
									"SeekBarFragment")).commit();

					if (seekFragmentContainer != null) {
						seekFragmentContainer.removeAllViews();
					}

				} else if (getFragmentManager().findFragmentByTag(
						"FilterFragment") != null) {
					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager().findFragmentByTag(
									"FilterFragment")).commit();

					if (seekFragmentContainer != null) {
						seekFragmentContainer.removeAllViews();
					}

				}

				if (getFragmentManager().findFragmentByTag("Level1Fragment") != null) {
					((Level1Fragment) getFragmentManager().findFragmentByTag(
							"Level1Fragment"))
							.highlightIcon(selectedCategory);

				}

				}catch (Exception e) {
				e.printStackTrace();
			}

				new ProcessImageTask(effectName, applyTag).execute();

			}

			return true;
		}

		return true;

	}

	@Override
	protected void onDestroy() {

		// Releases both views and nulls the fields, so a task still running skips its work. The
		// try also covers imageViewsContainer being null. Errors are ignored so super.onDestroy
		// always runs.
		try {

			if (shapeView != null) {
				shapeView.release();
			}
			if (previewView != null) {
				previewView.release();
			}
			shapeView = null;
			previewView = null;
			imageViewsContainer.removeAllViews();
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	/**
	 * Reads SAVE_COUNT, which doInBackground has already incremented. The prompt shows only when
	 * the count is exactly 5 or 12 and DONT_SHOW_AGAIN is unset. Above 12 it sets DONT_SHOW_AGAIN
	 * and pins the count at 35, so a count of 13 ends the prompts without showing one.
	 */
	void showRateDialog() {

		if (prefs != null) {

			Log.i("MainActivity", "Rate us k andar 1st line");
			if (!prefs.getBoolean("DONT_SHOW_AGAIN", false)) {

				int count = prefs.getInt("SAVE_COUNT", 0);

				Log.i("MainActivity", "Rate us k andar after count " + count);

				if (count > 12) {
					if (prefsEditor != null) {
						prefsEditor.putBoolean("DONT_SHOW_AGAIN", true).apply();
						prefsEditor.putInt("SAVE_COUNT", 35).apply();
					}

				} else if (count == 5 || count == 12) {

					try {
						Log.i("MainActivity", "Rate us k andar" + count);

						// The flag is set before the dialog appears, so onOk and onCancel take the
						// rate branch and the share path keeps the activity open. A failure while
						// building the dialog clears it again.
						rateUsPending = true;
						dialog = new BlurAlertDialog(this,
								R.style.Theme_Custom_Dialog);
						dialog.setHasCancelButton(true);

						dialog.setCanceledOnTouchOutside(false);
						dialog.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
						dialog.setScreenWidth(screenWidth);

						dialog.setTitleColor(getResources().getColor(
								R.color.SelectedColor));
						dialog.setTextColor(getResources().getColor(
								R.color.cameraBgColor));
						dialog.setContentPadding(screenHeight);

						try {
							StringBuilder builder = new StringBuilder(
									getText(R.string.rateUsDialog).length());
							builder.append(getText(R.string.rateUsDialog));
							dialog.setDialogTitle(builder.toString());
						} catch (Exception e) {
							dialog.setDialogTitle("Rate us :)");
						}
						dialog.setTitleTextSize(24);
						dialog.setMessageTextSize(14);

						dialog.setMessage("Thank you for using our app! If you like it, please rate us a 5 star review on play store :)");
						dialog.show();

					} catch (Exception e) {
						rateUsPending = false;
						e.printStackTrace();
					}

				}

			}

		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Publishes the current screen size to AppConfig's static fields on every resume; the
		// activity's own screenWidth and screenHeight are set only in onCreate.
		AppConfig.screenWidth = displayMetrics.widthPixels;
		AppConfig.screenHeight = displayMetrics.heightPixels;

	}


}
