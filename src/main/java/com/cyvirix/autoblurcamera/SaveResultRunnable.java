/*
 * Shows either the saved file name or a fixed error text, depending on the save outcome, and
 * reaches the activity through the callback's owner.
 */
package com.cyvirix.autoblurcamera;

class SaveResultRunnable implements Runnable {

  final SaveCallback owner;
  final boolean saveSucceeded;
  final String message;

  SaveResultRunnable(SaveCallback owner, boolean saveSucceeded, String message) {
    this.owner = owner;
    this.saveSucceeded = saveSucceeded;
    this.message = message;
  }

  @Override
  public void run() {
    CropOverlayView.showMessage(owner.owner.activity, saveSucceeded ? message : "Error: Failed to save file");
  }

}
