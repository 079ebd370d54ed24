/*
 * Shows the privacy policy in a JavaScript-enabled WebView inside a fullscreen, keep-awake window.
 * When a network is available it loads the remote page; otherwise it loads the bundled HTML asset
 * and shows a toast asking the user to connect. A non-cancelable progress dialog is shown before
 * either load. It is dismissed when the WebViewClient reports the page finished, or straight away
 * if loadUrl throws.
 */
package com.cyvirix.editor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvirix.autoblurcamera.R;
import com.cyvirix.utils.ConnectivityChecker;

public class BlurCamPrivacyPolicyActivity extends Activity {
    ImageView backButton;
    WebView webView;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.bluractivity_privacy_policy);
        this.progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        this.progressDialog.setMessage("Please wait...");
        // Because it cannot be cancelled, the progress dialog stays up until onPageFinished or a
        // catch block dismisses it.
        this.progressDialog.setCancelable(false);
        this.backButton = findViewById(R.id.fback);
        this.webView = findViewById(R.id.webView1);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlurCamPrivacyPolicyActivity.this.onBackPressed();
            }
        });
        this.webView.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                BlurCamPrivacyPolicyActivity.this.progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            // This shows the error text as a toast but does not touch the progress dialog.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        // The connectivity check picks the source: the remote page when online, the local asset
        // copy when offline.
        if (ConnectivityChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {
            this.progressDialog.show();
            try {
                this.webView.loadUrl("https://policy.example/privacy");
            } catch (Exception e) {
                this.progressDialog.dismiss();
            }
        } else {
            this.progressDialog.show();
            try {
                this.webView.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e2) {
                this.progressDialog.dismiss();
            }
            // The toast is shown even though the offline copy is loading.
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
        }
    }
}
