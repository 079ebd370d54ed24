/*
 * Hands one rendered frame to the receiver, which must copy whatever it keeps before returning.
 */
package com.cyvirix.autoblurcamera;

import android.graphics.Bitmap;

/**
 * Receives one composited frame on the GL thread. The bitmap is recycled when onBitmap returns.
 */
interface BitmapCallback {
  void onBitmap(Bitmap bitmap);
}
