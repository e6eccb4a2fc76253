/*
 * Mirrors a WebView's loading into WebViewActivity: the loading view is hidden once progress
 * reaches 100, and each received page title is copied into the title view.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TitleWebChromeClient extends WebChromeClient {

    final WebViewActivity activity;

    TitleWebChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress below 100 leaves the loading view as it is; nothing here shows it again.
        if (newProgress == 100 && activity.loadingView.getVisibility() == View.VISIBLE) {
            activity.loadingView.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.titleView.setText(title);
    }
}
