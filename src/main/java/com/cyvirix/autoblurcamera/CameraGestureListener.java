/*
 * Turns vertical drags on the preview into focus slider steps, so the slider's change listener
 * moves the focus line.
 */
package com.cyvirix.autoblurcamera;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Dragging on the preview moves the focus line with the finger, through the focus slider.
 */
class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {

  final BlurCamMainActivity activity;

  CameraGestureListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onDown(MotionEvent e) {
    return true;
  }

  @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // The slider's 1000 steps span the viewport height (offsetY -1 at the top, 1 at the bottom).
    activity.focusSeek.setProgress(activity.focusSeek.getProgress() - Math.round(distanceY * 1000 / activity.cameraView.viewportHeight));
    return true;
  }

}
