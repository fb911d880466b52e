/*
 * Shows the blog site in a WebView with a progress view that is hidden once a page finishes
 * loading. The back key steps back through the WebView history before the host handles it.
 */
package com.valravex.app.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valravex.app.R;
import com.valravex.app.ui.BaseFragment;

public class BlogFragment extends BaseFragment {

    public static final String BLOG_CUZZAPP = "http://blog.photoapp.example";
    private WebView mWebView;
    private View mProgress;

    public static BaseFragment newInstance() {
        return new BlogFragment();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_blog, container, false);

        if (v != null) {
            mWebView = (WebView) v.findViewById(R.id.blogWebView);
            // The page-finished callback comes from the client set on the next line, which
            // replaces the default WebView client.
            mWebView.loadUrl(BLOG_CUZZAPP);
            mWebView.setWebViewClient(initWebViewClient());

            mProgress = v.findViewById(R.id.progress);
        }

		return v;
	}

    private WebViewClient initWebViewClient() {
        WebViewProgressClient client = new WebViewProgressClient();
        client.setOnPageFinishedListener(new WebViewProgressClient.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // INVISIBLE keeps the progress view's space in the layout; nothing here shows it
                // again for later pages.
                mProgress.setVisibility(View.INVISIBLE);
            }
        });
        return client;
    }

    @Override
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

}
