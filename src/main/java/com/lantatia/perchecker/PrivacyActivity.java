/*
 * Opens a fixed privacy-policy page in a WebView created in code, with JavaScript and DOM storage
 * enabled. Links are followed inside the same view. A progress dialog is shown while a page loads
 * and dismissed when it finishes.
 */
package com.lantatia.perchecker;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyActivity extends AppCompatActivity{

    WebView webView;
    String url;
    boolean pageLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        //setup webview
        webView = (WebView) findViewById(R.id.webView);
        webView = new WebView(getApplicationContext());
        url = "https://policy.example/privacy.html";
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // pageLoading gates the dialog. onPageStarted clears it, so the first resource load of a
        // page shows the dialog, and onPageFinished sets it again while dismissing the dialog.
        webView.setWebViewClient(new WebViewClient() {

            ProgressDialog loadingDialog;

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every followed link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                pageLoading = true;
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = false;
            }

            public void onLoadResource(WebView view, String url) {
                if (!pageLoading && loadingDialog == null) {
                    // The dialog is built on the activity, not on the view's application context,
                    // because a dialog needs an activity window to attach to.
                    loadingDialog = new ProgressDialog(PrivacyActivity.this);
                    loadingDialog.setMessage("Loading...");
                    loadingDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url)
            {
                try{
                    pageLoading = true;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        webView.loadUrl(url);
        // Replaces the inflated layout with the WebView created above as the activity's whole
        // content.
        setContentView(webView);
    }
}
