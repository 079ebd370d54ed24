/*
 * Robolectric test of the share screen. It writes a small JPEG to the cache directory and marks
 * one sharing app's package as installed through the shadow package manager. It then launches the
 * activity with the file path under "imageToShareAddress". Each of the four tagged icons is
 * clicked in turn, checking the toast or the chooser intent it produces, and finally the back
 * arrow.
 */
package com.cyvirix.autoblurcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlurCamShareActivityTest {

    @Test
    public void iconsShareTheSavedImage() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Only this package is installed, so the instagram icon can target it while the fb icon
        // finds no app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), BlurCamShareActivity.class).putExtra("imageToShareAddress", image.getPath());
        BlurCamShareActivity activity = Robolectric.buildActivity(BlurCamShareActivity.class, launch).setup().get();

        LinearLayout icons = (LinearLayout) activity.findViewById(R.id.shareImagesContainer);
        // Four icons, found below by their tags: save, fb, instagram and more.
        assertEquals(4, icons.getChildCount());

        icons.findViewWithTag("save").performClick();
        assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
        icons.findViewWithTag("fb").performClick();
        assertEquals("Please Install Facebook App to share.", ShadowToast.getTextOfLatestToast());
        // A missing app gives only a toast; nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        icons.findViewWithTag("instagram").performClick();
        // Each share starts a chooser whose EXTRA_INTENT holds the send intent with its target
        // package and the image stream.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        icons.findViewWithTag("more").performClick();
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // more leaves the package unset so any app can answer, and adds the share text.
        assertNull(sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(activity.getString(R.string.sharetext), sent.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.shareArrow).performClick();
        // The arrow closes the screen.
        assertTrue(activity.isFinishing());
    }
}
