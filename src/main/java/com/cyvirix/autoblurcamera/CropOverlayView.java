package com.cyvirix.autoblurcamera;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the short messages of the tilt-shift screen (saved file name, errors).
 */
class CropOverlayView {

  static void showMessage(Activity activity, String message) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }

}
