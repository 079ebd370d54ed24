/*
 * Toggles the camera view's downscaleEnabled flag, reloads the same sourceBitmap through setBitmap
 * so the flag takes effect, then asks the activity to refresh its controls.
 */
package com.cyvirix.autoblurcamera;

import android.view.View;

/**
 * Switches the photo between the downscaled copy and its full size.
 */
class SizeClickListener implements View.OnClickListener {

  final BlurCamMainActivity activity;

  SizeClickListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.cameraView.downscaleEnabled = !activity.cameraView.downscaleEnabled;
    activity.cameraView.setBitmap(activity.cameraView.sourceBitmap);
    activity.refreshControls();
  }

}
