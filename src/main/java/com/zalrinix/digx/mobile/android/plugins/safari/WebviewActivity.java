/*
 * Loads the intent's "url" extra in a WebView and watches each navigation. When a page whose URL
 * starts with "zigbank" begins loading, it saves that URL under "redirectURL" in default shared
 * preferences. It then finishes with RESULT_OK, returning control to SafariController.
 */
package com.zalrinix.digx.mobile.android.plugins.safari;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrinix.digx.mobile.android.R;

public class WebviewActivity extends Activity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webVw);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
    public class CustomWebViewClient extends WebViewClient{
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            Log.i("Listener", "url start "+url);
            if(url.startsWith("zigbank")) {
                // commit writes synchronously, so the value is saved before finish runs.
                PreferenceManager.getDefaultSharedPreferences(WebviewActivity.this).edit().putString("redirectURL", url).commit();
                setResult(RESULT_OK);
                finish();
            }
        }
        public void onPageFinished(WebView view, String url){
            Log.i("Listener", "url finish "+url);
        }
    }
}
