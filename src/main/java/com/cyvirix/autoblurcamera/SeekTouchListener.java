/*
 * Runs every slider touch through the overlay handler and the slider's gesture detector, then
 * consumes the event only if a double tap was seen.
 */
package com.cyvirix.autoblurcamera;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the focus markers while a slider is touched and feeds the slider's gesture detector.
 * The event reaches the slider unless the detector has taken the gesture.
 */
class SeekTouchListener implements View.OnTouchListener {

  final BlurCamMainActivity activity;
  final boolean[] handled;
  final GestureDetector gestureDetector;

  SeekTouchListener(BlurCamMainActivity activity, boolean[] handled, GestureDetector gestureDetector) {
    this.activity = activity;
    this.handled = handled;
    this.gestureDetector = gestureDetector;
  }

  @Override public boolean onTouch(View view, MotionEvent e) {
    // A new gesture starts unclaimed, so a double tap in an earlier gesture does not block this
    // one.
    if (e.getAction() == MotionEvent.ACTION_DOWN)
      handled[0] = false;
    activity.handleOverlayTouch(e);
    gestureDetector.onTouchEvent(e);
    // false lets the slider handle the event as usual; true hides the event from the slider.
    return handled[0];
  }

}
