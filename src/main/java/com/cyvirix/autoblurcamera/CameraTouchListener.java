/*
 * Sends every preview touch first to the activity's overlay handler, then to the pinch detector,
 * then to the drag detector, and keeps the whole gesture for the preview.
 */
package com.cyvirix.autoblurcamera;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touches on the preview show the focus markers and go to the pinch and drag detectors.
 */
class CameraTouchListener implements View.OnTouchListener {

  final BlurCamMainActivity activity;
  final ScaleGestureDetector scaleDetector;
  final GestureDetector gestureDetector;

  CameraTouchListener(BlurCamMainActivity activity, ScaleGestureDetector scaleDetector, GestureDetector gestureDetector) {
    this.activity = activity;
    this.scaleDetector = scaleDetector;
    this.gestureDetector = gestureDetector;
  }

  @Override public boolean onTouch(View view, MotionEvent e) {
    activity.handleOverlayTouch(e);
    scaleDetector.onTouchEvent(e);
    gestureDetector.onTouchEvent(e);
    // Returning true for the down event is what makes the view deliver the moves and the release
    // that follow it.
    return true;
  }

}
