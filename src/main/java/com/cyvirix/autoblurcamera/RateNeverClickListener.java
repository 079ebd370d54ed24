/*
 * Answers the rate prompt's never button by storing ratenever as true. apply writes the preference
 * in the background, without blocking the UI thread.
 */
package com.cyvirix.autoblurcamera;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RateNeverClickListener implements DialogInterface.OnClickListener {

  final BlurCamMainActivity activity;
  final SharedPreferences prefs;

  RateNeverClickListener(BlurCamMainActivity activity, SharedPreferences prefs) {
    this.activity = activity;
    this.prefs = prefs;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    prefs.edit().putBoolean("ratenever", true).apply();
  }

}
