/*
 * Scales the strength slider's progress by each step of a pinch. onScaleBegin seeds lastScale from
 * the slider, onScale multiplies it and writes the rounded value back, and onScaleEnd resets it.
 */
package com.cyvirix.autoblurcamera;

import android.view.ScaleGestureDetector;

/**
 * Pinching on the preview widens or narrows the sharp band, through its slider. The view's
 * lastScale holds the unrounded band progress while the pinch lasts, -1 otherwise.
 */
class CameraScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

  final BlurCamMainActivity activity;

  CameraScaleListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
    activity.cameraView.lastScale = activity.strengthSeek.getProgress();
    return true;
  }

  @Override public boolean onScale(ScaleGestureDetector detector) {
    // Multiplying the unrounded value keeps small steps. At progress 100, a factor of 1.004 would
    // round back to 100 every time, while lastScale grows to 100.4, then 100.8, and so on.
    activity.cameraView.lastScale *= detector.getScaleFactor();
    activity.strengthSeek.setProgress(Math.round(activity.cameraView.lastScale));
    return true;
  }

  @Override public void onScaleEnd(ScaleGestureDetector detector) {
    activity.cameraView.lastScale = -1;
  }

}
