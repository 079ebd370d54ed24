// Stand-in for the ad network SDK: a banner view with no ad to serve; it shows nothing and takes
// no height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /**
     * Does nothing here; the SDK's loadAd requests an ad.
     */
    public void loadAd() {
    }
}
