/*
 * Shows a captured photo at full width above a bottom bar with share and delete buttons, and loads
 * an ad banner. onCreate reads the image path from the launching intent and decodes the file in
 * two steps: bounds first, then a power-of-two subsampled decode. It then scales the image to fit
 * above the bar and centres it. The share listener registers the file with the gallery and opens a
 * send chooser; the delete listener removes the file and closes the screen. Going back frees the
 * bitmap and registers the file if it still exists.
 */
package com.cyvirix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvirix.autoblurcamera.R;
import com.cyvirix.utils.StorageUtils;

import java.io.File;

public class BlurCamPreviewActivity extends Activity {
    public int screenWidth, screenHeight;
    Bitmap clickedBitmap;
    RelativeLayout mainContainer;
    LinearLayout.LayoutParams deleteIconParams, shareIconParams;
    RelativeLayout.LayoutParams clickedImageParams, shareContainerParams, deleteContainerParams;

    ImageView deleteImageView, shareImageView, clickedImageView;
    LinearLayout shareContainer, deleteContainer;
    String imgAddress;
    String effectName = "";
    DisplayMetrics displayMetrics;
    boolean isAvailedUpdate = true;
    String deleteLabel = "delete", saveLabel = "save", shareLabel = "share";
    String rotateLabel = "rotate", flipLabel = "flip", editLabel = "edit";

    int tintColor = Color.argb(255, 30, 160, 180);

    /**
     * Finds the largest power of two that keeps both halved dimensions above the request, so the
     * subsampled decode stays at least the requested size. Example: a 4000x3000 image for 1080x810
     * gives halves 2000x1500; at 1 both exceed, so it doubles to 2; at 2 the height 750 is not
     * above 810, so 2 is returned. An image no larger than requested returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    @Override
    public void onBackPressed() {
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        if (clickedImageView != null) {
            clickedImageView.setImageBitmap(null);
            if (clickedBitmap != null) {
                clickedBitmap.recycle();
                clickedBitmap = null;
            }

        }

        // A file removed by the delete button no longer exists and is skipped here.
        File imgFile = new File(imgAddress);
        if (imgFile.exists()) {
            StorageUtils.addImageToGallery(imgAddress, getApplicationContext());
        }

        finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_image_share);
        String fbBannerId = this.getResources().getString(R.string.fb_banner);

        // Loaded after setContentView, because loadBanner looks up banner_container in this
        // layout.
        AdBannerHelper ad = new AdBannerHelper(this, this, fbBannerId);
        ad.loadBanner();

        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // throws.
        imgAddress = getIntent().getExtras().getString("imageAddress");


        effectName = getIntent().getExtras().getString("effectNameTag");

        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        mainContainer = (RelativeLayout) findViewById(R.id.mainShareContainer);


        shareContainer = (LinearLayout) findViewById(R.id.shareClickedImageContainer);
        deleteContainer = (LinearLayout) findViewById(R.id.deleteClickedImageContainer);


        // Both bars are half the screen wide and one ninth of its width high, pinned to the
        // bottom; on a 1080-pixel-wide screen that is 540x120, with a side margin of 540 + 4 =
        // 544.
        shareContainerParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 9);
        shareContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        shareContainerParams.rightMargin = screenWidth / 2 + screenWidth / 250;


        deleteContainerParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 9);
        deleteContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        deleteContainerParams.leftMargin = screenWidth / 2 + screenWidth / 250;

        deleteContainer.setLayoutParams(deleteContainerParams);
        shareContainer.setLayoutParams(shareContainerParams);


        clickedImageView = (ImageView) findViewById(R.id.clickedImage);


        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgAddress, options);


        // Fits the image to the screen width, then caps its height to the space above the bar. On
        // a 1080x1920 screen the bar is 120 tall, leaving 1800: a 4000x3000 photo becomes
        // 1080x810, while a 1000x3000 one would be 3240 tall, so it is capped to 1800 with width
        // 600.
        int clickedImageWidth = screenWidth;
        double aspectRatio = options.outWidth * 1.0 / options.outHeight;
        int clickedImageHeight = (int) (clickedImageWidth / aspectRatio);

        if (clickedImageHeight > screenHeight - screenWidth / 9) {
            clickedImageHeight = screenHeight - screenWidth / 9;
            clickedImageWidth = (int) (clickedImageHeight * aspectRatio);
        }

        // inScaled false stops density scaling, so the sample size alone sets the decoded size.
        options.inSampleSize = calculateInSampleSize(options, clickedImageWidth, clickedImageHeight);
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inMutable = true;

        clickedBitmap = BitmapFactory.decodeFile(imgAddress, options);

        // Subsampling only shrinks by powers of two, so the decoded bitmap is then scaled to the
        // exact fitted size.
        clickedBitmap = Bitmap.createScaledBitmap(clickedBitmap, clickedImageWidth, clickedImageHeight, true);

        clickedImageView.setImageBitmap(clickedBitmap);

        // Centres the image in the area above the bar: 1080x810 on a 1080x1920 screen gets a top
        // margin of (1920 - 120 - 810) / 2 = 495 and a left margin of 0, while the 600-wide case
        // gets a left margin of 240.
        double marginTopF = screenHeight - screenWidth / 9 - clickedImageHeight;
        marginTopF = marginTopF / 2;

        clickedImageParams = new RelativeLayout.LayoutParams(clickedImageWidth, clickedImageHeight);

        clickedImageParams.setMargins((screenWidth - clickedImageWidth) / 2, (int) (marginTopF), 0, 0);

        clickedImageView.setLayoutParams(clickedImageParams);


        // Sizes follow the screen width: at 1080 the share icon is 90 pixels square with a 202
        // left and 15 top margin, and the delete icon is 93 square with a 13 top margin.
        shareIconParams = new LinearLayout.LayoutParams(screenWidth / 12, screenWidth / 12);
        shareIconParams.setMargins(screenWidth * 3 / 16, screenWidth / 72, 0, 0);

        deleteIconParams = new LinearLayout.LayoutParams((int) (screenWidth / 11.5), (int) (screenWidth / 11.5));
        deleteIconParams.setMargins(screenWidth * 3 / 16, (int) (screenWidth * 2.5 / 207), 0, 0);


        shareImageView = (ImageView) findViewById(R.id.shareClickedImage);
        shareImageView.setColorFilter(Color.parseColor("#ffffff"));
        shareImageView.setLayoutParams(shareIconParams);
        shareImageView.setTag("shareImage");

        shareContainer.setOnTouchListener(new ShareTouchListener());
        shareImageView.setImageResource(R.drawable.share);

        deleteImageView = (ImageView) findViewById(R.id.deleteClickedImage);
        deleteImageView.setColorFilter(Color.parseColor("#ffffff"));
        deleteImageView.setLayoutParams(deleteIconParams);
        deleteImageView.setTag("deleteImage");

        deleteImageView.setImageResource(R.drawable.delete);
        deleteContainer.setOnTouchListener(new DeleteTouchListener());
    }

    /**
     * Shows the pressed icon on ACTION_DOWN; on ACTION_UP it restores the icon and sends the image
     * as image/jpeg through a file Uri, with the sharetext string, via a chooser. Returning true
     * for every event keeps the gesture's later events, including ACTION_UP, coming to this
     * listener.
     */
    class ShareTouchListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    shareImageView.setImageResource(R.drawable.share_clicked);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    shareImageView.setImageResource(R.drawable.share);
                    File imgFile = new File(imgAddress);
                    if (imgFile.exists()) {
                        StorageUtils.addImageToGallery(imgAddress, getApplicationContext());
                    }


                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");

                    Uri uri = Uri.fromFile(new File(imgAddress));

                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TEXT, "" + getResources().getString(R.string.sharetext));

                    startActivity(Intent.createChooser(share, "Share to"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }


    /**
     * Acts only on ACTION_UP. The screen closes only if the file existed and was deleted;
     * otherwise the touch is consumed with no visible effect.
     */
    class DeleteTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {


                if (event.getAction() == MotionEvent.ACTION_UP) {
                    File file = new File(imgAddress);

                    if (file.exists())
                        if (file.delete()) {

                            Toast.makeText(getApplicationContext(), "Image deleted from Gallery",
                                    300).show();

                            finish();

                        }
                }
            } catch (Exception ex) {

            }
            return true;
        }

    }

}
