/*
 * Covers the first launch path. The data install and its stored flag are checked, then the splash
 * screen's handling of a refused permission. AsyncTasks run inline and the main looper is advanced
 * by hand, so timed frames and delayed work can be stepped through.
 */
package com.cyvirix.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.cyvirix.utils.StorageUtils;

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
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCamStartTest {

    @Test
    public void firstRunInstallsTheDataAndTheNextStartGoesStraightToTheFrontPage() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the install begins as soon as the activity
        // comes up.
        BlurCamFirstActivity first = Robolectric.buildActivity(BlurCamFirstActivity.class).setup().get();
        // The frames change every 3 s; the start image shows with the fourth.
        for (int second = 0; second < 9; second++) {
            // Advances the clock one second at a time so the timed frames fire in order across
            // nine seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // The archive is copied into storage and unpacked into Resources, and afterwards the flag
        // below is stored.
        assertTrue(new File(StorageUtils.storagePath, "installables.zip").isFile());
        assertTrue(new File(StorageUtils.storagePath, "Resources").isDirectory());
        SharedPreferences prefs = app.getSharedPreferences("MainActivityPrefFileOveram", 0);
        assertTrue(prefs.getBoolean("DATA_COPIED", false));
        assertEquals(View.VISIBLE, first.startImage.getVisibility());
        // The start image opens the front page once clicked.
        first.startImage.performClick();
        assertEquals(BlurCamFrontPageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the flag already stored, a second launch finishes at once and forwards straight to
        // the front page.
        BlurCamFirstActivity again = Robolectric.buildActivity(BlurCamFirstActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(BlurCamFrontPageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedPermissionShowsTheMessageAndClosesTheSplash() {
        BlurCamSplashActivity splash = Robolectric.buildActivity(BlurCamSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The splash asks for three permissions together.
        assertEquals(3, request.requestedPermissions.length);

        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so one refusal among the three is
        // enough for the refusal path.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1, 0});

        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Five seconds of posted work run here. After that the only start recorded on the splash
        // is the system permission request, and nothing follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent asked = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
