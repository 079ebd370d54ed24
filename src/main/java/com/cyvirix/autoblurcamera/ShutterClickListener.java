package com.cyvirix.autoblurcamera;

import android.annotation.SuppressLint;
import android.media.MediaActionSound;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Handles a shutter tap: plays the click sound, flashes the overlay view, and starts a capture
 * whose bitmap goes to SaveCallback.
 */
class ShutterClickListener implements View.OnClickListener {

  final BlurCamMainActivity activity;
  final MediaActionSound shutterSound;
  final View fadeView;

  ShutterClickListener(BlurCamMainActivity activity, MediaActionSound shutterSound, View fadeView) {
    this.activity = activity;
    this.shutterSound = shutterSound;
    this.fadeView = fadeView;
  }

  @SuppressLint("NewApi")
  @Override public void onClick(View view) {
    // Play the shutter sound.
    shutterSound.play(MediaActionSound.SHUTTER_CLICK);

    // Show the flash view and fade it out.
    fadeView.setVisibility(View.VISIBLE);
    // The flash starts fully opaque and fades to transparent over 500 ms. FadeOutListener hides
    // the view when the fade ends.
    Animation fadeToBlack = new AlphaAnimation(1f, 0f);
    fadeToBlack.setInterpolator(new DecelerateInterpolator());
    fadeToBlack.setDuration(500);
    fadeToBlack.setAnimationListener( new FadeOutListener(this));
    fadeView.startAnimation(fadeToBlack);

    // Capture a picture and hand the resulting bitmap to the save callback.
    activity.cameraView.setFrameCallback(new SaveCallback(this));
  }

}
