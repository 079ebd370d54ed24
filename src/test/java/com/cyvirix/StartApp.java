/*
 * Steps one simulated app start in rounds, keeping the current activity in screen. Each round
 * answers an unanswered permission request and advances the main looper by a second. It then
 * either opens the next activity of this package or clicks the first clickable image; a new screen
 * gets a round of idling before any tap. After 600 rounds without the front page the test fails.
 * On success the laid-out decor view is drawn to a PNG.
 */
package com.cyvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app under Robolectric and does only the host's part: it launches the manifest's
 * launcher activity, grants the permissions the app asks for as a user taps "allow", lets time
 * pass, taps what the first-run screen offers, and opens each screen the app starts, until the
 * front page shows. It prints each screen reached and writes front_page.png into the build folder.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final String FRONT_PAGE = "com.cyvirix.editor.activity.BlurCamFrontPageActivity";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // 600 rounds of one looper second each allow ten simulated minutes, plus about a minute of
        // real sleeping.
        for (int second = 0; second < 600 && !screen.getClass().getName().equals(FRONT_PAGE); second++) {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // The last request keeps being reported every round, so it is answered only while some
            // of its permissions are still missing.
            if (request != null && !granted(app, request.requestedPermissions)) {
                System.out.println("Allow: " + Arrays.toString(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros and PERMISSION_GRANTED is 0, so every permission is
                // reported as granted.
                int[] results = new int[request.requestedPermissions.length];
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // Runs tasks posted up to one second ahead, such as delayed screen changes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            // Each call takes one intent off the queue of activities started so far.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Screens of the system (the permission dialog) are the host's, answered above.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                screen = open(next);
                // Skips tapping so the new screen first gets a round of looper time.
                continue;
            }
            // Reached only when no screen of this package was started this round.
            View tappable = tappable(screen.getWindow().getDecorView());
            if (tappable != null) {
                System.out.println("Tap the image offered by " + screen.getClass().getSimpleName());
                tappable.performClick();
            }
        }
        if (!screen.getClass().getName().equals(FRONT_PAGE)) {
            throw new AssertionError("The front page was not reached; last screen: " + screen.getClass().getName());
        }
        // Lets pending layout work run so the decor view has a size; createBitmap rejects a zero
        // width or height.
        shadowOf(Looper.getMainLooper()).idle();
        View page = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        // Uses the buildDir system property, else target under the working directory; the folder
        // is created below if missing.
        File png = new File(System.getProperty("buildDir", "target"), "front_page.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Front page picture: " + png.getAbsolutePath());
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen reached: " + type.getSimpleName());
        return activity;
    }

    static boolean granted(Application app, String[] permissions) {
        for (String permission : permissions) {
            // An empty list counts as granted, so an empty request is never answered.
            if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** The one image on screen that answers a tap, if any. */
    static View tappable(View view) {
        // Hidden or gone views are skipped along with their whole subtree. The search is
        // depth-first and returns the first match in child order.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ImageView && view.isEnabled() && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tappable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
