/*
 * Clears the shown photo, resets the save directory and base name, reopens the camera and applies
 * the slider settings again.
 */
package com.cyvirix.autoblurcamera;

import android.view.View;

/**
 * Leaves photo mode: drops the photo and its save place and returns to the live camera.
 */
class CloseClickListener implements View.OnClickListener {

  final BlurCamMainActivity activity;

  CloseClickListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.cameraView.setBitmap(null);
    activity.saveDirectory = activity.baseDirectory;
    activity.savedBaseName = null;
    activity.cameraView.openCamera();
    // This comes after openCamera, so the current slider values reach the live view.
    activity.refreshControls();
  }

}
