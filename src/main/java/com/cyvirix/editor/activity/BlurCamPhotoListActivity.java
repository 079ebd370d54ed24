/*
 * Shows a three-column grid of device images whose file path contains the app's folder name,
 * newest first by date taken, under a banner ad. onCreate creates the adapter and attaches it
 * before calling loadPhotos, because loadPhotos only passes its cursor to an adapter that already
 * exists.
 */
package com.cyvirix.editor.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvirix.activity.AdBannerHelper;
import com.cyvirix.autoblurcamera.R;

public class BlurCamPhotoListActivity extends Activity {
    PhotoGridAdapter adapter;
    RecyclerView recyclerView;
    String source = "photos";

    /**
     * The LIKE pattern wraps the folder name in % on both sides, so it matches that name anywhere
     * in the `_data` path, including subfolders.
     */
    public void loadPhotos() {
        // Only images saved under the app's own folder
        String selection = "_data like ? ";
        String[] selectionArgs = {"%" + "BlurCamera-EasyFocus" + "%"};
        String[] projection = {"_id", "_data", "_display_name", "_size", "date_added"};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken DESC");
        // If the adapter is still null, the cursor is not passed anywhere.
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluractivity_video_list);
        AdBannerHelper bannerHelper = new AdBannerHelper(this, this, getResources().getString(R.string.fb_banner));
        bannerHelper.loadBanner();
        findViewById(R.id.btn_back_gallary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlurCamPhotoListActivity.this.onBackPressed();
            }
        });
        this.recyclerView = findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter and the first load are set up only when an intent is present. source takes
        // the "activity" extra, which is null if that extra is absent.
        if (getIntent() != null) {
            this.source = getIntent().getStringExtra("activity");
            this.adapter = new PhotoGridAdapter(this);
            this.recyclerView.setAdapter(this.adapter);
            loadPhotos();
        }
    }
}
