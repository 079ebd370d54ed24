/*
 * Listens to an animation and, once it finishes, hides the activity's overlay view and clears the
 * camera view's debugMode flag. The start and repeat callbacks do nothing.
 */
package com.cyvirix.autoblurcamera;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the overlay fade that handleOverlayTouch starts on release: hides the markers and turns
 * debugMode off again, since the finger has lifted.
 */
class AnimationEndListener implements Animation.AnimationListener {

  final BlurCamMainActivity activity;

  AnimationEndListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onAnimationStart(Animation animation) {
  }
  @Override public void onAnimationRepeat(Animation animation) {
  }
  @Override public void onAnimationEnd(Animation animation) {
    // This runs after the last frame, so the markers stay drawn for the whole fade.
    activity.overlayView.setVisibility(View.INVISIBLE);
    activity.cameraView.debugMode = false;
  }

}
