/*
 * Carries a camera failure to the UI thread and shows it through CropOverlayView.showMessage, with
 * the throwable's text inside the message.
 */
package com.cyvirix.autoblurcamera;

import android.app.Activity;

/**
 * Posted to the UI thread when the camera cannot be opened or set up; tells the user why.
 */
class CameraErrorHandler implements Runnable {

  final BlurCamCameraView view;
  final Throwable error;

  CameraErrorHandler(BlurCamCameraView view, Throwable error) {
    this.view = view;
    this.error = error;
  }

  @Override
  public void run() {
    // The cast only works while the view's context is an Activity.
    CropOverlayView.showMessage((Activity) view.getContext(), "Error: Camera not available (" + error + ")");
  }

}
