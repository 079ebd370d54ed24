/*
 * Detects double taps on one slider. The first element of the handled array is shared with that
 * slider's SeekTouchListener, which clears it on each down event and reads it to decide whether to
 * consume the event.
 */
package com.cyvirix.autoblurcamera;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A double tap on a slider puts it back to its startup progress. The shared flag tells the
 * slider's touch listener to keep the rest of that gesture from the slider, so the tap does not
 * move the thumb again.
 */
class SeekGestureListener extends GestureDetector.SimpleOnGestureListener {

  final BlurCamMainActivity activity;
  final SeekBar seek;
  final int startupProgress;
  final boolean[] handled;

  SeekGestureListener(BlurCamMainActivity activity, SeekBar seek, int startupProgress, boolean[] handled) {
    this.activity = activity;
    this.seek = seek;
    this.startupProgress = startupProgress;
    this.handled = handled;
  }

  @Override public boolean onDoubleTap(MotionEvent e) {
    seek.setProgress(startupProgress);
    // The flag is set after setProgress, so the rest of this gesture, up to the release, is
    // withheld from the slider.
    handled[0] = true;
    return true;
  }

}
