/*
 * Answers the rate prompt's later button by closing the dialog; no stored setting changes here.
 */
package com.cyvirix.autoblurcamera;

import android.content.DialogInterface;

/**
 * "Later" only closes the dialog; showRateDialog has already stamped ratetime, so the prompt
 * waits another 12 hours.
 */
class RateLaterClickListener implements DialogInterface.OnClickListener {

  final BlurCamMainActivity activity;

  RateLaterClickListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

}
