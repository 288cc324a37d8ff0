/*
 * Builds pages on the X5 WebView, the same way as the system factory does. createListener makes
 * the handler, then createPage turns on JavaScript, sets that handler as the client, registers
 * bugoJs and starts the load.
 */
package com.netease.bugo.sdk.web.x5;

import android.content.Context;
import android.view.View;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebManager;

/**
 * Builds pages on the WebView of this package's kind.
 */
public class DefaultPageFactory implements WebManager.PageFactory {

    @Override
    public WebManager.PageHandler createListener() {
        return new DefaultPageHandler();
    }

    @Override
    public View createPage(Context context, View webView, WebManager.PageHandler handler, BugoJs bugoJs, String url) {
        WebView page = (WebView) webView;
        page.getSettings().setJavaScriptEnabled(true);
        // The cast only works for an X5 WebViewClient, which is what createListener here returns.
        page.setWebViewClient((WebViewClient) handler);
        page.addJavascriptInterface(bugoJs, "bugoJs");
        page.loadUrl(url);
        return page;
    }
}
