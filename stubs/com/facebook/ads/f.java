// Stand-in for the ad network SDK: a banner view with no ad to serve; it shows nothing and takes
// no height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class f extends View {

    public f(Context context, String placementId, e size) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void a() {
    }
}
