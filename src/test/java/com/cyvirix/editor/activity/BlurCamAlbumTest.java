/*
 * Drives the album list, the photo viewer and the privacy policy screen as Robolectric activities.
 * setUp runs AsyncTask bodies inline and registers a FakeMediaStore, whose rows are what the album
 * lists and what the viewer's delete removes; the photos are real image files written by
 * FakeMediaStore.photo. The album passes the tapped photo to the viewer in the "imagepath" extra,
 * which openViewer reuses, and the share tests open the viewer's popup and unwrap the chooser
 * intent it starts.
 */
package com.cyvirix.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cyvirix.autoblurcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The album, the viewer and the privacy policy screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamAlbumTest {
    /**
     * Rows added here are what the album lists; count() shows whether the viewer's delete also
     * removed the row.
     */
    FakeMediaStore store;
    /**
     * Only photos inside this folder belong to the album: the first test adds one elsewhere and
     * expects it left out.
     */
    File folder;

    @Before
    public void setUp() {
        // Every AsyncTask body now runs synchronously on the calling thread, so loading is
        // finished by the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        store = FakeMediaStore.register();
        folder = new File(Environment.getExternalStorageDirectory(), "BlurCamera-EasyFocus");
    }

    @Test
    public void theAlbumListsTheAppsPhotosNewestFirstThreeToARowAndOpensTheTappedOne() throws Exception {
        // The second argument orders the rows: newest.jpg at 3000 must come first, and other.jpg
        // at 2000 lies outside the folder, so it must not appear at all.
        store.add(FakeMediaStore.photo(new File(folder, "older.jpg"), 40, 30), 1000);
        File newest = FakeMediaStore.photo(new File(folder, "newest.jpg"), 40, 30);
        store.add(newest, 3000);
        store.add(FakeMediaStore.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/other.jpg"), 40, 30), 2000);

        BlurCamPhotoListActivity album = Robolectric.buildActivity(BlurCamPhotoListActivity.class).setup().get();
        RecyclerView grid = album.recyclerView;

        // Two of the three rows pass the folder filter, and both are laid out as children of the
        // grid.
        assertEquals(2, album.adapter.getItemCount());
        assertEquals(2, grid.getChildCount());
        // Three to a row means each cell is a third of the grid's width, with 1 px allowed for
        // rounding; a 320 px grid gives cells of 106 or 107 px.
        assertEquals(grid.getWidth() / 3, grid.getChildAt(0).getWidth(), 1);
        // Equal tops put the two cells in the same row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        // Glide decodes the thumbnail on its own threads.
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.ivPhoto);
        // Polls for up to 1000 × 20 ms, about 20 s, idling the main looper each round so the
        // decoded thumbnail posted back can reach the view.
        for (int i = 0; i < 1000 && thumb.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumb.getDrawable());
        // The first cell holds the newest photo, so the started viewer must carry that photo's
        // path.
        grid.getChildAt(0).findViewById(R.id.flGridCell).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(BlurCamImage_Activity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newest.getPath(), viewer.getStringExtra("imagepath"));
    }

    /**
     * Starts the viewer with the same "imagepath" extra the album sends, running it through
     * setup() so its views are ready.
     */
    BlurCamImage_Activity openViewer(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurCamImage_Activity.class)
                .putExtra("imagepath", photo.getPath());
        return Robolectric.buildActivity(BlurCamImage_Activity.class, intent).setup().get();
    }

    @Test
    public void theViewerShowsThePhotoAndDeleteRemovesFileAndRowAndReturnsToTheAlbum() throws Exception {
        File photo = FakeMediaStore.photo(new File(folder, "shown.jpg"), 40, 30);
        store.add(photo, 1000);
        BlurCamImage_Activity viewer = openViewer(photo);
        ImageView shown = viewer.findViewById(R.id.displayimage);
        // The 40 × 30 file is shown at its own width of 40.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // Nothing is idled after the tap, so the file removal, the row removal, the album start
        // and finishing must all happen during the click.
        viewer.findViewById(R.id.btn_delete).performClick();

        assertFalse(photo.exists());
        assertEquals(0, store.count());
        assertEquals(BlurCamPhotoListActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    /**
     * Taps share, then the given popup item, and idles so posted work runs. The started intent
     * must be a chooser; the intent that is actually offered is its EXTRA_INTENT.
     */
    Intent chooseFromSharePopup(BlurCamImage_Activity viewer, int item) {
        viewer.findViewById(R.id.btn_share).performClick();
        viewer.popupWindow.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsThePhotoThroughAChooser() throws Exception {
        File photo = FakeMediaStore.photo(new File(folder, "shared.jpg"), 40, 30);
        Intent send = chooseFromSharePopup(openViewer(photo), R.id.llshareimg);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The photo travels as a file Uri of its own path in EXTRA_STREAM.
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsOffersThePhotoWithAttachData() throws Exception {
        File photo = FakeMediaStore.photo(new File(folder, "wallpaper.jpg"), 40, 30);
        Intent attach = chooseFromSharePopup(openViewer(photo), R.id.llsetas);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // For "set as", the same file Uri is the intent's data rather than an extra.
        assertEquals(Uri.fromFile(photo), attach.getData());
    }

    @Test
    public void offlineThePrivacyPolicyShowsTheBundledCopyAndTheBackArrowCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the device looks offline to the policy screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Opening and closing the asset makes the test fail at once if the bundled page is
        // missing.
        app.getAssets().open("Privacypolicy.html").close();

        BlurCamPrivacyPolicyActivity policy = Robolectric.buildActivity(BlurCamPrivacyPolicyActivity.class).setup().get();

        // Offline, the screen loads the bundled asset page and shows a toast, both checked here.
        assertEquals("file:///android_asset/Privacypolicy.html", shadowOf(policy.webView).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        policy.backButton.performClick();
        assertTrue(policy.isFinishing());
    }
}
