/*
 * Forwards a click on the rotate button to the activity's rotatePhoto.
 */
package com.cyvirix.autoblurcamera;

import android.view.View;

class RotateClickListener implements View.OnClickListener {

  final BlurCamMainActivity activity;

  RotateClickListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.rotatePhoto();
  }

}
