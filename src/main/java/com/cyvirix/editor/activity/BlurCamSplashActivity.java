/*
 * A splash screen that checks the storage and camera permissions and asks for any that are
 * missing. Once they are granted, it waits four seconds, opens BlurCamFirstActivity and finishes
 * itself. The launch can start from onCreate when the permissions are already held, or from
 * onRequestPermissionsResult when all three are granted. Pressing Back cancels the pending launch,
 * and a denial closes the splash.
 */
package com.cyvirix.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.cyvirix.autoblurcamera.R;

public class BlurCamSplashActivity extends Activity {
    Handler handler = new Handler();
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(BlurCamSplashActivity.this, BlurCamFirstActivity.class);
            BlurCamSplashActivity.this.startActivity(i);
            BlurCamSplashActivity.this.finish();
        }
    };

    /**
     * Posts to a Handler created on the main thread, so the launch runs there after 4000 ms. The
     * runnable finishes the splash, so Back from the next screen does not return to it.
     */
    public void scheduleLaunch() {
        this.handler.postDelayed(this.launchRunnable, 4000);
    }

    /**
     * Returns true without asking below Android M. On M and above it returns false after
     * requesting, and scheduling then waits for the permission callback.
     */
    boolean checkPermissions() {
        // Any result other than PERMISSION_GRANTED counts as denied.
        boolean writeDenied = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
        boolean readDenied = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
        boolean cameraDenied = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (writeDenied || readDenied || cameraDenied)) {
            // Request code 201 must match the one checked in onRequestPermissionsResult. The
            // results come back in this order: write, read, camera.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 201);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // Removing the callback stops the delayed launch from opening the next screen after
            // the user has backed out.
            this.handler.removeCallbacks(this.launchRunnable);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluractivity_splash);
        if (checkPermissions()) {
            scheduleLaunch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 201) {
            // All three permissions must be granted. An empty result array, as happens when the
            // request is interrupted, takes the toast-and-finish path.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                scheduleLaunch();
                return;
            }
            Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
