/*
 * Starts a picker for any image type after clearing pickingFromGallery, so the shared result
 * handler treats what comes back as a photo.
 */
package com.cyvirix.autoblurcamera;

import android.content.Intent;
import android.view.View;

/**
 * Lets the user pick a photo; onActivityResult receives it under request code 7.
 */
class OpenClickListener implements View.OnClickListener {

  final BlurCamMainActivity activity;

  OpenClickListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.pickingFromGallery = false;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    activity.startActivityForResult(intent, 7);
  }

}
