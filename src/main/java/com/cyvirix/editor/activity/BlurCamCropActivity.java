/*
 * Shows a crop screen for the image at StorageUtils.storagePath plus "input_hd.png". It decodes
 * that file downsampled to fit the area between the toolbars and stacks a BackgroundView holding
 * the bitmap under a CropOverlayView that draws the crop. onCreate builds a top row of rotate,
 * flip and apply buttons and a row of aspect-ratio buttons in code, then loads the image. Every
 * button routes to onClick, which dispatches on the view's tag string. The apply tag starts
 * CropTask, which saves the crop off the UI thread behind a modal dialog, then opens
 * BlurCamMainActivity and finishes this screen.
 */
package com.cyvirix.editor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvirix.activity.AdBannerHelper;
import com.cyvirix.autoblurcamera.BackgroundView;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.config.AppConfig;
import com.cyvirix.errors.FilterException;
import com.cyvirix.ui.LoadingDialog;
import com.cyvirix.utils.StorageUtils;

import org.opencv.android.OpenCVLoader;

public class BlurCamCropActivity extends Activity implements View.OnClickListener {
    /**
     * Crop layer, added above cropView; it receives the ratio and rotate/flip tags and performs
     * the save.
     */
    CropOverlayView overlayView;
    /**
     * Bottom layer, linked to the overlay through setLowerView; it holds the scaled bitmap and a
     * mutable ARGB_8888 copy of it.
     */
    BackgroundView cropView;
    /**
     * Created by each CropTask constructor and reused by that task's callbacks.
     */
    LoadingDialog loadingDialog;
    DisplayMetrics displayMetrics;
    RelativeLayout cropContainer, mainLayout;
    LinearLayout ratiosContainer;
    ImageView cropFreeButton, instaButton, crop1x2Button, crop3x4Button, crop16x9Button,
            crop4x3Button, crop2x1Button, crop9x16Button, crop1x1Button,
            flipHorizontalButton, flipVerticalButton, rotateLeftButton, rotateRightButton,
            applyButton;
    LinearLayout.LayoutParams ratioLayoutParams;
    RelativeLayout.LayoutParams applyLayoutParams;
    int ratioButtonSize, buttonMargin, smallMargin, screenWidth, screenHeight;
    /**
     * Each tag is set on its button in onCreate and compared in onClick. Ratio tags reach
     * CropOverlayView.setCropRatio as these exact strings, so a changed value changes what the
     * overlay receives.
     */
    String freeRatioTag = "free", instaRatioTag = "insta",
            ratio1x1Tag = "1:1", ratio1x2Tag = "1:2",
            ratio3x4Tag = "3:4", ratio16x9Tag = "16:9",
            ratio4x3Tag = "4:3", ratio2x1Tag = "2:1",
            ratio9x16Tag = "9:16", applyTag = "APPLY";
    /**
     * Passed unchanged to CropOverlayView.setRotationFlip when the matching button is tapped.
     */
    final String rotateLeftTag = "RotateLeft", rotateRightTag = "RotateRight",
            flipVerticalTag = "FlipVertical", flipHorizontalTag = "FlipHorizontal";
    /**
     * selectedTint is replaced in onCreate by R.color.SelectedColor, so this initial value is not
     * used after onCreate.
     */
    int defaultTint = Color.parseColor("#202743"), selectedTint = Color.parseColor("#1ec9c9");
    /**
     * Set false in CropTask.onPreExecute and true again in onPostExecute, so taps on apply during
     * a crop start no second task.
     */
    boolean applyEnabled = true;

    static {
        // The native filter library is loaded only when OpenCV initialized, since it is loaded
        // after it.
        // A library that cannot be loaded (an Error) is only logged, as this screen calls none.
        if (OpenCVLoader.initDebug()) {
            try {
                System.loadLibrary("EditFilters");
                Log.i("", "Successfully Loaded Libraries");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example: a 4000×3000 bounds decode with a 1026×768 request halves to 2000×1500; 2000 > 1026
     * and 1500 > 768, so the sample becomes 2; 1000 is not above 1026, so the loop stops and 2 is
     * returned. An image no larger than the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Must run after cropContainer and screenWidth/screenHeight are set, which onCreate does
     * before calling it.
     */
    public void loadCropImage() {
        Bitmap cropBitmap;
        float density = getResources().getDisplayMetrics().density;
        // The space left after two toolbar bands of 0.185 × screen width and 10 dp. On a 1080×1920
        // screen at density 3: 1920 − 199.8 − 199.8 − 30 = 1490.4, cast to 1490.
        int dynamicHeight = (int) (screenHeight - screenWidth * 0.1850000023841858D - screenWidth * 0.1850000023841858D - 10.0F * density);
        // 95% of the width. The factor is a bit above 0.05, so 1080 gives 1025.9999…, which the
        // cast cuts to 1025.
        int dynamicWidth = (int) (screenWidth - screenWidth * 0.05000000074505806D);
        BitmapFactory.Options uniOptions = new BitmapFactory.Options();
        uniOptions.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        String storagePath = StorageUtils.storagePath;
        String photoPath = storagePath + "input_hd.png";

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(photoPath, uniOptions);
        // Fit the image inside the available area while keeping its aspect ratio
        double ratio = (1.0 * uniOptions.outWidth) / (uniOptions.outHeight);
        // The fitted height. Example: 4000×3000 gives ratio 1.333, so 1026 / 1.333 = 769.
        int targetHeight = (int) (dynamicWidth / ratio);
        // A tall image would overflow the height, so the height is clamped and the width is
        // derived from it, keeping the ratio.
        if (targetHeight > dynamicHeight) {
            targetHeight = dynamicHeight;
            dynamicWidth = (int) (targetHeight * ratio);
        }

        // Keep both dimensions even
        if (dynamicWidth % 2 == 1) {
            dynamicWidth++;
        }

        if (targetHeight % 2 == 1) {
            targetHeight++;
        }

        // The sample is computed from the even-rounded size. On the 1080 screen with a 4000×3000
        // file this is 1026×768, giving a sample of 2 and a 2000×1500 decode.
        int imageSample = calculateInSampleSize(uniOptions, dynamicWidth, targetHeight);
        uniOptions.inJustDecodeBounds = false;
        uniOptions.inSampleSize = imageSample;
        // inScaled false stops density scaling, so the decoded size depends only on inSampleSize.
        uniOptions.inScaled = false;
        try {
            bitmap = BitmapFactory.decodeFile(photoPath, uniOptions);
        } catch (OutOfMemoryError e) {
            try {
                uniOptions.inSampleSize = imageSample * 2;
                bitmap = BitmapFactory.decodeFile(photoPath, uniOptions);
                e.printStackTrace();
            } catch (OutOfMemoryError e2) {
                uniOptions.inSampleSize = imageSample * 4;
                bitmap = BitmapFactory.decodeFile(photoPath, uniOptions);
                e2.printStackTrace();
            }
        }
        // Stretches the downsampled decode to exactly the fitted, even-sized target, such as
        // 2000×1500 down to 1026×768.
        cropBitmap = Bitmap.createScaledBitmap(bitmap, dynamicWidth, targetHeight, true);
        cropView = new BackgroundView(getApplicationContext());
        cropView.bitmap = cropBitmap;
        cropView.editableBitmap = cropBitmap.copy(Bitmap.Config.ARGB_8888, true);
        overlayView = new CropOverlayView(getApplicationContext());
        overlayView.setImage(cropBitmap, screenWidth, screenHeight, false);
        overlayView.setLowerView(cropView);
        // Order matters: in a RelativeLayout a later child draws on top, so the overlay covers the
        // image.
        cropContainer.addView(cropView);
        cropContainer.addView(overlayView);
    }

    /**
     * finish() removes the crop screen, so back from the main screen does not return here.
     */
    void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), BlurCamMainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaves without opening the main screen and without saving a crop.
        finish();
    }

    @Override
    public void onClick(View v) {
        // All four rotate/flip tints are reset on every click, so at most one of them shows the
        // highlight afterwards.
        rotateLeftButton.setColorFilter(defaultTint);
        rotateRightButton.setColorFilter(defaultTint);
        flipVerticalButton.setColorFilter(defaultTint);
        flipHorizontalButton.setColorFilter(defaultTint);
        // Every view given this listener in onCreate has a tag, so getTag() is not null here.
        if (v.getTag().toString().equals(rotateLeftTag) || v.getTag().toString().equals(rotateRightTag) ||
                v.getTag().toString().equals(flipVerticalTag) || v.getTag().toString().equals(flipHorizontalTag)) {
            if (v.getTag().toString().equals(rotateLeftTag)) {
                rotateLeftButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
            } else if (v.getTag().toString().equals(rotateRightTag)) {
                rotateRightButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
            } else if (v.getTag().toString().equals(flipVerticalTag)) {
                flipVerticalButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
            } else if (v.getTag().toString().equals(flipHorizontalTag)) {
                flipHorizontalButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
            }

            if (overlayView != null) {
                Log.i("tag", "**** " + v.getTag().toString());
                // Each tap forwards the tag once, so repeated taps send repeated rotate or flip
                // requests.
                overlayView.setRotationFlip(v.getTag().toString());
            }
        } else if (v.getTag().toString().equals(applyTag)) {
            // Only the first tap starts a task. execute runs onPreExecute synchronously, which
            // clears the flag before the next tap can be handled.
            if (applyEnabled) {
                applyButton.setColorFilter(getResources().getColor(R.color.SelectedColor));
                // Clears the ratio highlight because the crop is about to be committed.
                for (int i = 0; i < ratiosContainer.getChildCount(); i++) {
                    ImageView imageView = (ImageView) ratiosContainer.getChildAt(i);
                    imageView.setColorFilter(defaultTint);
                }
                new CropTask().execute();
            }
        } else {
            // Any tag that is not a rotate, flip or apply tag is treated as a ratio tag. The cast
            // is valid because every child of ratiosContainer is an ImageView created in onCreate.
            for (int i = 0; i < ratiosContainer.getChildCount(); i++) {
                ImageView imageView = (ImageView) ratiosContainer.getChildAt(i);
                imageView.setColorFilter(defaultTint);
            }
            if (overlayView != null) {
                ImageView imageView = (ImageView) v;
                imageView.setColorFilter(selectedTint);
                overlayView.setCropRatio(v.getTag().toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply mainCrop, applyCrop, cropRatiosContainer and cropImageView, which
        // are all looked up below.
        setContentView(R.layout.blurbluractivity_crop);

        //LOAD BANNER
        new AdBannerHelper(this, this, getResources().getString(R.string.fb_banner)).loadBanner();

        mainLayout = findViewById(R.id.mainCrop);
        mainLayout.setBackgroundColor(Color.parseColor("#8b99af"));

        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        selectedTint = getResources().getColor(R.color.SelectedColor);
        // On a 1080-pixel-wide screen: ratio buttons are 135 px, margins 30 px, the small margin
        // 10 px, and top-row buttons 120 px.
        ratioButtonSize = screenWidth / 8;
        buttonMargin = screenWidth / 36;

        smallMargin = screenWidth / 99;


        // The apply button sits alone at the top right. The rotate and flip buttons sit at the top
        // left.
        applyLayoutParams = new RelativeLayout.LayoutParams(screenWidth / 9, screenWidth / 9);
        applyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        applyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        applyLayoutParams.rightMargin = buttonMargin;

        applyButton = findViewById(R.id.applyCrop);
        applyButton.setColorFilter(Color.parseColor("#202743"));
        applyButton.setPadding(9, 9, 9, 9);
        applyButton.setImageResource(R.drawable.apply);
        applyButton.setLayoutParams(applyLayoutParams);
        applyButton.setTag(applyTag);
        applyButton.setOnClickListener(this);

        RelativeLayout.LayoutParams rotateLeftParams = new RelativeLayout.LayoutParams(screenWidth / 9, screenWidth / 9);
        rotateLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rotateLeftParams.leftMargin = buttonMargin;
        rotateLeftButton = new ImageView(this);
        rotateLeftButton.setPadding(8, 8, 8, 8);
        rotateLeftButton.setColorFilter(Color.parseColor("#202743"));
        rotateLeftButton.setImageResource(R.drawable.rotate_minus);
        rotateLeftButton.setLayoutParams(rotateLeftParams);
        rotateLeftButton.setTag(rotateLeftTag);
        rotateLeftButton.setOnClickListener(this);

        RelativeLayout.LayoutParams rotateRightParams = new RelativeLayout.LayoutParams(screenWidth / 9, screenWidth / 9);
        rotateRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top-row buttons use leftMargin = buttonMargin × (k + 1) + k × (screenWidth / 9) for
        // slot k. On 1080 px the four slots start at 30, 180, 330 and 480.
        rotateRightParams.leftMargin = buttonMargin * 2 + screenWidth / 9;
        rotateRightButton = new ImageView(this);
        rotateRightButton.setPadding(8, 8, 8, 8);
        rotateRightButton.setImageResource(R.drawable.rotate_plus);
        rotateRightButton.setLayoutParams(rotateRightParams);
        rotateRightButton.setTag(rotateRightTag);
        rotateRightButton.setColorFilter(Color.parseColor("#202743"));
        rotateRightButton.setOnClickListener(this);

        RelativeLayout.LayoutParams flipVerticalParams = new RelativeLayout.LayoutParams(screenWidth / 9, screenWidth / 9);
        flipVerticalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flipVerticalParams.leftMargin = buttonMargin * 3 + 2 * (screenWidth / 9);
        flipVerticalButton = new ImageView(this);
        flipVerticalButton.setPadding(8, 8, 8, 8);
        flipVerticalButton.setImageResource(R.drawable.flip_horizontal);
        flipVerticalButton.setLayoutParams(flipVerticalParams);
        flipVerticalButton.setTag(flipVerticalTag);
        flipVerticalButton.setColorFilter(Color.parseColor("#202743"));
        flipVerticalButton.setOnClickListener(this);

        RelativeLayout.LayoutParams flipHorizontalParams = new RelativeLayout.LayoutParams(screenWidth / 9, screenWidth / 9);
        flipHorizontalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flipHorizontalParams.leftMargin = buttonMargin * 4 + 3 * (screenWidth / 9);
        flipHorizontalButton = new ImageView(this);
        flipHorizontalButton.setPadding(8, 8, 8, 8);
        flipHorizontalButton.setImageResource(R.drawable.flip_vertical);
        flipHorizontalButton.setLayoutParams(flipHorizontalParams);
        flipHorizontalButton.setTag(flipHorizontalTag);
        flipHorizontalButton.setColorFilter(Color.parseColor("#202743"));
        flipHorizontalButton.setOnClickListener(this);
        // These four buttons are built in code, unlike the apply button. Their order in addView
        // only sets draw order, because their positions come from the margins.
        mainLayout.addView(flipVerticalButton);
        mainLayout.addView(flipHorizontalButton);
        mainLayout.addView(rotateLeftButton);
        mainLayout.addView(rotateRightButton);

        ratiosContainer = findViewById(R.id.cropRatiosContainer);
        ratiosContainer.setBackgroundColor(Color.parseColor("#8b99af"));

        cropContainer = findViewById(R.id.cropImageView);

        //RATIOS BUTTONS
        ratioLayoutParams = new LinearLayout.LayoutParams(ratioButtonSize, ratioButtonSize);
        // One LayoutParams object is shared by all nine ratio buttons, so a change to it affects
        // every one of them.
        ratioLayoutParams.leftMargin = buttonMargin;
        ratioLayoutParams.rightMargin = buttonMargin;

        cropFreeButton = new ImageView(this);
        // Ids are set in code because these views are not inflated. The ratio buttons appear in
        // the row in the order they are added here.
        cropFreeButton.setId(81120);
        cropFreeButton.setImageResource(R.drawable.crop_free);
        cropFreeButton.setTag(freeRatioTag);
        cropFreeButton.setColorFilter(Color.parseColor("#202743"));
        cropFreeButton.setLayoutParams(ratioLayoutParams);
        cropFreeButton.setOnClickListener(this);
        ratiosContainer.addView(cropFreeButton);

        instaButton = new ImageView(this);
        instaButton.setId(81121);
        instaButton.setImageResource(R.drawable.insta_size);
        instaButton.setTag(instaRatioTag);
        instaButton.setColorFilter(Color.parseColor("#202743"));
        instaButton.setLayoutParams(ratioLayoutParams);
        instaButton.setOnClickListener(this);
        ratiosContainer.addView(instaButton);

        crop1x1Button = new ImageView(this);
        crop1x1Button.setId(81122);
        crop1x1Button.setImageResource(R.drawable.crop_1_1);
        crop1x1Button.setTag(ratio1x1Tag);
        crop1x1Button.setColorFilter(Color.parseColor("#202743"));
        crop1x1Button.setLayoutParams(ratioLayoutParams);
        crop1x1Button.setOnClickListener(this);
        ratiosContainer.addView(crop1x1Button);

        crop1x2Button = new ImageView(this);
        crop1x2Button.setId(81123);
        crop1x2Button.setImageResource(R.drawable.crop_1_2);
        crop1x2Button.setTag(ratio1x2Tag);
        crop1x2Button.setColorFilter(Color.parseColor("#202743"));
        crop1x2Button.setLayoutParams(ratioLayoutParams);
        crop1x2Button.setOnClickListener(this);
        ratiosContainer.addView(crop1x2Button);

        crop3x4Button = new ImageView(this);
        crop3x4Button.setId(81124);
        crop3x4Button.setImageResource(R.drawable.crop_3_4);
        crop3x4Button.setTag(ratio3x4Tag);
        crop3x4Button.setColorFilter(Color.parseColor("#202743"));
        crop3x4Button.setLayoutParams(ratioLayoutParams);
        crop3x4Button.setOnClickListener(this);
        ratiosContainer.addView(crop3x4Button);

        crop9x16Button = new ImageView(this);
        crop9x16Button.setId(81125);
        crop9x16Button.setImageResource(R.drawable.crop_9_16);
        crop9x16Button.setTag(ratio9x16Tag);
        crop9x16Button.setColorFilter(Color.parseColor("#202743"));
        crop9x16Button.setLayoutParams(ratioLayoutParams);
        crop9x16Button.setOnClickListener(this);
        ratiosContainer.addView(crop9x16Button);

        crop2x1Button = new ImageView(this);
        crop2x1Button.setId(81126);
        crop2x1Button.setImageResource(R.drawable.crop_2_1);
        crop2x1Button.setTag(ratio2x1Tag);
        crop2x1Button.setColorFilter(Color.parseColor("#202743"));
        crop2x1Button.setLayoutParams(ratioLayoutParams);
        crop2x1Button.setOnClickListener(this);
        ratiosContainer.addView(crop2x1Button);

        crop4x3Button = new ImageView(this);
        crop4x3Button.setId(81127);
        crop4x3Button.setImageResource(R.drawable.crop_4_3);
        crop4x3Button.setTag(ratio4x3Tag);
        crop4x3Button.setColorFilter(Color.parseColor("#202743"));
        crop4x3Button.setLayoutParams(ratioLayoutParams);
        crop4x3Button.setOnClickListener(this);
        ratiosContainer.addView(crop4x3Button);

        crop16x9Button = new ImageView(this);
        crop16x9Button.setId(81128);
        crop16x9Button.setImageResource(R.drawable.crop_16_9);
        crop16x9Button.setTag(ratio16x9Tag);
        crop16x9Button.setColorFilter(Color.parseColor("#202743"));
        crop16x9Button.setLayoutParams(ratioLayoutParams);
        crop16x9Button.setOnClickListener(this);
        ratiosContainer.addView(crop16x9Button);


        // Runs last because it adds the image views to cropContainer and reads the screen size
        // computed above.
        loadCropImage();
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are released before the references are cleared and the views are removed; once
        // cleared, nothing here can reach them.
        if (overlayView != null) {
            overlayView.releaseBitmaps();
        }
        if (cropView != null) {
            cropView.releaseBitmaps();
        }
        overlayView = null;
        cropView = null;
        if (cropContainer != null) {
            cropContainer.removeAllViews();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (overlayView != null) {
            // Undoes a previous releaseBitmaps, so the overlay can draw again after the screen
            // returns.
            overlayView.prepareBitmaps();
        }
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Publishes the current screen size into the static AppConfig fields on every resume.
        AppConfig.screenWidth = displayMetrics.widthPixels;
        AppConfig.screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Non-static inner task: it reads and writes the activity's fields (applyEnabled, overlayView,
     * loadingDialog) from its callbacks.
     */
    public class CropTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the string returned by saveCroppedImage. It stays null if overlayView is null or
         * the save throws FilterException.
         */
        String resultStatus = null;

        public CropTask() {
            // The constructor runs on the UI thread in onClick, so the dialog is created there and
            // not on the worker.
            loadingDialog = new LoadingDialog(BlurCamCropActivity.this);
        }

        @Override
        protected void onPreExecute() {
            try {
                applyEnabled = false;
                loadingDialog.setShowProgress(true);
                loadingDialog.setDimensions(screenWidth, screenHeight);
                // The dialog cannot be dismissed by back or outside taps, so the user waits until
                // onPostExecute closes it.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (overlayView != null) {
                try {
                    resultStatus = overlayView.saveCroppedImage();
                    // Bitmaps are released only after a save that returned normally; a
                    // FilterException skips this step.
                    overlayView.releaseBitmaps();

                } catch (FilterException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Apply is re-enabled before navigation, whether or not the crop succeeded.
                    applyEnabled = true;
                    if (applyButton != null) {
                        applyButton.setImageResource(R.drawable.apply);
                    }
                }

                // Only an "error" result, in any letter case, shows the toast. A null status, such
                // as after a FilterException, shows nothing.
                if ("error".equalsIgnoreCase(resultStatus)) {
                    Toast.makeText(getApplicationContext(), "ERROR!! Continuing Without Crop", Toast.LENGTH_LONG).show();
                }

                // Runs on every path that reaches it, success or error, so the flow always
                // continues to the main screen unless an exception above is caught.
                openMainActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
