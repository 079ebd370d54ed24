/*
 * A full-screen, translucent dark overlay that shows three hint images: effects at the top left,
 * settings at the top right and zoom in the centre. Nothing is shown until setDimensions stores
 * the size and builds the icons, and each call adds another three views. All sizes derive from the
 * width alone.
 */
package com.cyvirix.activity;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvirix.autoblurcamera.R;

public class DemoOverlayView extends RelativeLayout {
    int width, height;
    ImageView settingsDemoView, effectsDemoView, zoomDemoView;
    LayoutParams settingsParams, effectsParams, zoomParams;

    int iconTint = Color.argb(255, 255, 255, 255);

    public DemoOverlayView(Context context) {
        super(context);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Alpha 175 of 255 lets the screen behind show through dimly.
        setBackgroundColor(Color.argb(175, 25, 25, 25));
    }

    public void layoutDemoIcons() {
        // At width 1080 the settings hint is 246x61 and the effects hint 216x54, both 122 below
        // the top; the settings hint is 1.143 times the effects hint in each direction.
        settingsParams = new LayoutParams((int) (1.143 * width / 5f), (int) (width * .05f * 1.143));
        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        settingsParams.topMargin = (int) (width / 8.85);


        effectsParams = new LayoutParams(width / 5, (int) (width * .05f));
        effectsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        effectsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        effectsParams.topMargin = (int) (width / 8.85);


        // At width 1080 the zoom hint is 432x287, centred in the overlay.
        zoomParams = new LayoutParams((int)(width / 2.5), (int) (width * .133f * 2));

        zoomParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        settingsDemoView = new ImageView(getContext());
        settingsDemoView.setId(89898 + 1);
        settingsDemoView.setColorFilter(iconTint);


        settingsDemoView.setLayoutParams(settingsParams);
        settingsDemoView.setImageResource(R.drawable.settings_demo);

        effectsDemoView = new ImageView(getContext());
        effectsDemoView.setId(89898);
        effectsDemoView.setColorFilter(iconTint);


        effectsDemoView.setLayoutParams(effectsParams);
        effectsDemoView.setImageResource(R.drawable.effects_demo);

        zoomDemoView = new ImageView(getContext());
        zoomDemoView.setId(89898 - 1);
        zoomDemoView.setColorFilter(iconTint);


        zoomDemoView.setLayoutParams(zoomParams);
        zoomDemoView.setImageResource(R.drawable.zoom_demo);

        addView(effectsDemoView);
        addView(settingsDemoView);
        addView(zoomDemoView);
    }


    public void setDimensions(int widthPixels, int heightPixels) {
        width = widthPixels;
        height = heightPixels;
        layoutDemoIcons();
    }

}
