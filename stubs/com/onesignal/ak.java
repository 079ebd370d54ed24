// Stand-in for the push-notification SDK: accepts the set-up chain and does nothing.
package com.onesignal;

import android.content.Context;

public class ak {

    public enum l { Notification }

    public static ak b(Context context) {
        return new ak();
    }

    public ak a(l displayOption) {
        return this;
    }

    public ak a(boolean unsubscribeWhenNotificationsAreDisabled) {
        return this;
    }

    public void a() {
    }
}
