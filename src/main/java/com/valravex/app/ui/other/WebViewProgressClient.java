/*
 * Forwards WebViewClient's page-finished callback to an optional listener after the default
 * handling has run.
 */
package com.valravex.app.ui.other;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that keeps followed links in the WebView and tells a listener when a page has
 * finished loading, so the screen can hide its progress view.
 */
public class WebViewProgressClient extends WebViewClient {

    private OnPageFinishedListener mOnPageFinishedListener;

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        mOnPageFinishedListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // With no listener set, the callback only runs the default handling.
        if (mOnPageFinishedListener != null) {
            mOnPageFinishedListener.onPageFinished(view, url);
        }
    }

    public interface OnPageFinishedListener {
        void onPageFinished(WebView view, String url);
    }
}
