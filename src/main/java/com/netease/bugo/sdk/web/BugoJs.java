package com.netease.bugo.sdk.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.netease.bugo.sdk.ui.activity.BaseWebActivity;

/**
 * The object that pages call, registered as bugoJs.
 */
public class BugoJs {

    private BaseWebActivity activity;
    private String vid;
    private volatile boolean preloadFinish = false;

    public void setActivity(BaseWebActivity activity) {
        this.activity = activity;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public boolean isPreloadFinish() {
        return preloadFinish;
    }

    /**
     * The page says that its background preload is done.
     */
    @JavascriptInterface
    public void preloadFinish() {
        preloadFinish = true;
    }

    /**
     * Answers in the page's callback with {"type":N}, N from getWebCoreType.
     */
    @JavascriptInterface
    public void getWebCoreType(final String callbackId) {
        final BaseWebActivity activity = this.activity;
        if (activity == null) {
            // 预加载中的页面还没有界面
            Log.e("webview", "getWebCoreType: no activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.invokeCallback(callbackId, "{\"type\":" + activity.getWebCoreType() + "}");
            }
        });
    }
}
