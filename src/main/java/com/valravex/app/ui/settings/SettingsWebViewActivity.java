package com.valravex.app.ui.settings;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valravex.app.R;
import com.valravex.app.ui.BaseActivity;

/**
 * Shows the web page whose address comes in the extra "settings_url" (help pages, legal pages,
 * the link of a business icon).
 */
public class SettingsWebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("settings_url"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and only leaves the screen when none remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
