/*
 * Applies every control again through refreshControls on each progress change, and ignores the
 * start and end of a drag.
 */
package com.cyvirix.autoblurcamera;

import android.widget.SeekBar;

/**
 * Any slider change maps all four sliders to the camera view's settings again.
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

  final BlurCamMainActivity activity;

  SeekBarChangeListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // This also fires for setProgress calls made in code, so pinches, drags and double-tap resets
    // reach the camera view too.
    activity.refreshControls();
  }
  @Override public void onStartTrackingTouch(SeekBar seekBar) {
  }
  @Override public void onStopTrackingTouch(SeekBar seekBar) {
  }

}
