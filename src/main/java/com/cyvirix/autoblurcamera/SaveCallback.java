/*
 * Receives the captured frame and saves it under a timestamped JPEG name in the activity's save
 * directory. If that fails, it saves to the activity's base directory instead, then posts the
 * outcome to the UI thread.
 */
package com.cyvirix.autoblurcamera;

import android.graphics.Bitmap;

import java.io.File;

class SaveCallback implements BitmapCallback {

  final ShutterClickListener owner;

  SaveCallback(ShutterClickListener owner ) {
    this.owner = owner;
  }

  @Override
  public void onBitmap(Bitmap bitmap) {
    // Build the file name; if saving to the first directory fails, try the second one.
    String filename = (owner.activity.savedBaseName == null ? "BlurCam-" : owner.activity.savedBaseName + "-BlurCam-")
                      + System.currentTimeMillis() + ".jpg";
    File saveFile = new File(owner.activity.saveDirectory, filename);
    boolean success = owner.activity.saveBitmap(saveFile, bitmap);
    if (!success) {
      File privateFile = new File(owner.activity.baseDirectory, filename);
      success = owner.activity.saveBitmap(privateFile, bitmap);
    }
    // Only the file name, not the full path, is passed on as the success message.
    owner.activity.runOnUiThread(new SaveResultRunnable(this, success, filename));
  }

}
