/*
 * Answers the rate prompt's yes button by passing straight on to the activity's openStoreRating.
 */
package com.cyvirix.autoblurcamera;

import android.content.DialogInterface;

class RateYesClickListener implements DialogInterface.OnClickListener {

  final BlurCamMainActivity activity;

  RateYesClickListener(BlurCamMainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.openStoreRating();
  }

}
