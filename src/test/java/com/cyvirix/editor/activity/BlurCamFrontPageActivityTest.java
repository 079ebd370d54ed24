/*
 * Drives the front page activity under Robolectric by tapping its buttons and feeding back
 * results, then checks which screen the app opens next. A fresh activity is built before each
 * test. Gallery imports go through a media store provider registered for the test. The helpers
 * replay taps as touch events, pop the recorded intents, and pick rows from the settings popup.
 */
package com.cyvirix.editor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvirix.autoblurcamera.R;
import com.cyvirix.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamFrontPageActivityTest {
    BlurCamFrontPageActivity front;

    @Before
    public void openFrontPage() {
        // AsyncTasks run inline on the calling thread, so background work such as the gallery
        // import ends before the next test step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The import writes into this folder, so it has to exist before the activity starts.
        new File(StorageUtils.storagePath).mkdirs();
        front = Robolectric.buildActivity(BlurCamFrontPageActivity.class).setup().get();
    }

    /**
     * Sends a real down and up pair at (1,1), 50 ms apart, so the view's touch handling runs and
     * not only its click listener.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    Intent pickerOpened() {
        // Pops the latest start-for-result and checks it is an image picker. It returns that same
        // intent so receiveResult can match it to the pending request.
        ShadowActivity.IntentForResult picker = shadowOf(front).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        return picker.intent;
    }

    /** The next screen of the app started, past the pickers and choosers the system shows. */
    String nextScreen() {
        Intent next;
        // Each call takes one recorded start. Intents with no component, such as choosers, are
        // skipped, so the first explicit screen wins. Once nothing is left, it returns null.
        while ((next = shadowOf(front).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    @Test
    public void aPickedPhotoIsCopiedToInputHdAndTheCropScreenOpens() throws Exception {
        // The provider is registered under the media authority, so the picked content URI resolves
        // to the 64 × 48 JPEG written here through its row id.
        FakeMediaStore store = FakeMediaStore.register();
        File photo = FakeMediaStore.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg"), 64, 48);
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, store.add(photo, 1000));

        tap(front.galleryButton);
        shadowOf(front).receiveResult(pickerOpened(), Activity.RESULT_OK, new Intent().setData(picked));
        // Runs the work the import posted to the main thread before the output is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The bytes must match exactly, so the file named input_hd.png holds the picked JPEG
        // unchanged and not a re-encode.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(StorageUtils.storagePath + "input_hd.png").toPath()));
        assertEquals(BlurCamCropActivity.class.getName(), nextScreen());
    }

    @Test
    public void anEmptyPickReopensThePickerAndAFailedImportOpensNoCrop() {
        tap(front.galleryButton);
        // A result with no data counts as a failed pick. It shows the failure toast and starts the
        // picker again, which the next pickerOpened call checks.
        shadowOf(front).receiveResult(pickerOpened(), Activity.RESULT_OK, null);
        assertEquals(front.getString(R.string.gallery_failure), ShadowToast.getTextOfLatestToast());

        Intent again = pickerOpened();
        // The toast record is cleared so the next assertion can only pass on a toast from the
        // second import.
        ShadowToast.reset();
        // This file URI points to a file that was never written, so the copy fails.
        Uri missing = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gone.jpg"));
        shadowOf(front).receiveResult(again, Activity.RESULT_OK, new Intent().setData(missing));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(front.getString(R.string.gallery_failure), ShadowToast.getTextOfLatestToast());
        // After a failed import no explicit screen may start, so the crop screen stays closed.
        assertNull(nextScreen());
    }

    /**
     * Opens the settings popup and clicks its list row at the given position. A null view is
     * passed, so only the item click listener sees the row.
     */
    void chooseFromSettings(int position) {
        tap(front.settingButton);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /**
     * Walks the tree depth-first and returns the first ListView it meets, or null if the tree has
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void settingsTellAFriendSharesTheStoreLinkAndPrivacyPolicyOpensItsScreen() {
        // Row 0 shares text through a chooser. The ACTION_SEND intent sits inside the chooser as
        // EXTRA_INTENT.
        chooseFromSettings(0);
        Intent chooser = shadowOf(front).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(front.getString(R.string.tellafriend_tilte), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.cyvirix.autoblurcamera"));

        // Row 2 opens the privacy policy screen.
        chooseFromSettings(2);
        assertEquals(BlurCamPrivacyPolicyActivity.class.getName(), nextScreen());
    }

    @Test
    public void rateUsFallsBackToTheWebLinkWhenNoStoreAppAnswers() {
        // With activity checks on, starting an intent that nothing resolves throws. The browser
        // added next resolves http VIEW intents only, so only the web fallback can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(front.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(front.getPackageManager()).addIntentFilterForActivity(browser, web);

        chooseFromSettings(1);

        Intent opened = shadowOf(front).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The fallback uses http, the scheme of the registered filter.
        assertEquals("http://play.google.com/store/apps/details?id=com.cyvirix.autoblurcamera",
                opened.getDataString());
    }

    @Test
    public void theButtonsOpenTheCamerasAndTheAlbumAndBackTwiceLeaves() {
        // Each button starts its screen directly. nextScreen consumes the starts in order.
        tap(front.cameraButton);
        assertEquals(com.cyvirix.overgram.camera.BlurCamCameraActivity.class.getName(), nextScreen());
        tap(front.blurCamButton);
        assertEquals(com.cyvirix.autoblurcamera.BlurCamMainActivity.class.getName(), nextScreen());
        tap(front.albumButton);
        assertEquals(BlurCamPhotoListActivity.class.getName(), nextScreen());

        // The first back press only warns with the toast. The second one, which follows right
        // away, finishes the activity.
        front.onBackPressed();
        assertEquals("Press once more back to exit!!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(front.isFinishing());
        front.onBackPressed();
        assertTrue(front.isFinishing());
    }
}
