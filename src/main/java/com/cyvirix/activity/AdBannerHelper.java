/*
 * Builds a Facebook ads banner of fixed height 50 for the given placement id and adds it to the
 * activity's banner_container. loadBanner needs the activity's content view already set, because
 * it looks that container up; each call adds a new AdView, kept in adView.
 */
package com.cyvirix.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.cyvirix.autoblurcamera.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class AdBannerHelper {

    Context context;
    public AdView adView;
    String placementId;
    Activity activity;

    public AdBannerHelper(Context context, Activity activity, String placementId) {

        this.context = context;
        this.placementId = placementId;
        this.activity = activity;
    }

    public void loadBanner() {

        adView = new AdView(context, placementId, AdSize.BANNER_HEIGHT_50);
        LinearLayout ad_container = (LinearLayout) activity.findViewById(R.id.banner_container);
        ad_container.addView(adView);
        adView.loadAd();
    }

}
