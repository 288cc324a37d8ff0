package com.netease.bugo.sdk.web.x5;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.netease.bugo.sdk.ui.activity.BaseWebActivity;
import com.netease.bugo.sdk.web.WebManager;

/**
 * The WebViewClient of a page: hands its load and navigation events to the screen's listener.
 */
public class DefaultPageHandler extends WebViewClient implements WebManager.PageHandler {

    private BaseWebActivity activity;
    private String vid;
    private WebManager.PageListener pageListener;

    @Override
    public void setActivity(BaseWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public void setPageListener(WebManager.PageListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) {
            pageListener.onPageLoaded();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // No listener while preloading: the page loads the url itself.
        if (pageListener == null) {
            return false;
        }
        return pageListener.shouldOverrideUrlLoading(view, url);
    }
}
