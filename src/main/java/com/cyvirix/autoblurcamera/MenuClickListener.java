/*
 * Starts a picker for any video type and marks the pick as a video before sending it.
 */
package com.cyvirix.autoblurcamera;

import android.content.Intent;
import android.view.View;

/**
 * Lets the user pick a video from the gallery; onActivityResult plays it through the tilt-shift
 * passes (pickingFromGallery, request code 7).
 */
class MenuClickListener implements View.OnClickListener {

  final BlurCamMainActivity activity;

  MenuClickListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    // The flag is set before launching because photo picks and video picks come back with the same
    // request code, 7.
    activity.pickingFromGallery = true;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("video/*");
    activity.startActivityForResult(intent, 7);
  }

}
