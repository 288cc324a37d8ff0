package com.netease.bugo.sdk.web;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.netease.bugo.sdk.ui.activity.BaseWebActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the pages it preloaded until a screen takes them. A page keeps its place here while a
 * screen shows it, so that it can be preloaded again once goBack retired it.
 */
public class WebManager {

    public interface PageFactory {
        PageHandler createListener();

        View createPage(Context context, View webView, PageHandler handler, BugoJs bugoJs, String url);
    }

    public interface PageHandler {
        void setActivity(BaseWebActivity activity);

        void setVid(String vid);

        void setPageListener(PageListener listener);
    }

    public interface PageListener {
        void onPageLoaded();

        boolean shouldOverrideUrlLoading(View webView, String url);
    }

    private static WebManager instance;

    private ArrayList<WebPage> pages = new ArrayList<>();

    public static synchronized WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    /**
     * Loads url in the background in a page of the given kind (0 system WebView, 1 X5). A page of
     * that kind retired by goBack is reused in place: it still lies in its screen's pages.
     */
    public void preload(Context context, String url, int kind) {
        for (WebPage page : pages) {
            if (page.state == -1 && page.kind == kind) {
                Log.v("webview", "复用预加载页面:" + url);
                page.state = 1;
                page.uri = Uri.parse(url);
                if (kind == 1) {
                    ((com.tencent.smtt.sdk.WebView) page.view).loadUrl(url);
                } else {
                    ((android.webkit.WebView) page.view).loadUrl(url);
                }
                return;
            }
        }

        Log.v("webview", "预加载:" + url);
        PageFactory pageFactory;
        View webView;
        if (kind == 1) {
            pageFactory = new com.netease.bugo.sdk.web.x5.DefaultPageFactory();
            webView = new com.tencent.smtt.sdk.WebView(context);
        } else {
            pageFactory = new com.netease.bugo.sdk.web.webkit.DefaultPageFactory();
            webView = new android.webkit.WebView(context);
        }

        WebPage page = new WebPage();
        page.state = 1;
        page.kind = kind;
        page.uri = Uri.parse(url);
        page.handler = pageFactory.createListener();
        page.bugoJs = new BugoJs();
        page.view = pageFactory.createPage(context, webView, page.handler, page.bugoJs, url);
        page.activity = null;
        pages.add(page);
    }

    /**
     * The first preloaded page of that kind for url that no screen took yet, or null. It stays
     * held.
     */
    public WebPage takePreloaded(String url, int kind) {
        Uri uri = Uri.parse(url);
        for (WebPage page : pages) {
            if (page.state == 1 && page.kind == kind && page.activity == null && page.matches(uri)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Drops the held page of this view once its screen is destroyed. A page that goBack retired
     * stays for reuse.
     */
    public void recycle(View view) {
        Iterator<WebPage> iterator = pages.iterator();
        while (iterator.hasNext()) {
            WebPage page = iterator.next();
            if (page.view == view && page.activity != null && page.activity.isDestroyed()) {
                Log.v("webview", "回收页面");
                iterator.remove();
            }
        }
    }
}
