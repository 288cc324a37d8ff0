/*
 * Hosts a stack of X5 WebView pages in the webview_wrapper layout and sends the base activity's
 * bridge calls to the page on top. initWebView must run first. It finds the wrapper, then either
 * adopts a preloaded page from WebManager or builds a new one through the page factory, and binds
 * that page's listener and BugoJs to this activity. Every method shares the pages list: its last
 * entry is the current page and is drawn topmost, and navigation events can swap a preloaded page
 * in. goBack pops pages by recycling the current one, and the lifecycle methods pause, resume and
 * destroy every listed view.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebManager;
import com.netease.bugo.sdk.web.WebPage;
import com.netease.bugo.sdk.web.x5.DefaultPageFactory;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public abstract class TbsWebActivity extends BaseWebActivity {

    private FrameLayout webviewWrapper;
    /**
     * Ordered stack of pages. refreshWebViews adds views in this order, so the last entry sits on
     * top in the FrameLayout, and each path that changes the list makes that last entry current.
     */
    private ArrayList<WebPage> pages = new ArrayList<>();
    /**
     * Target of every load, bridge call and back step; it is null until initWebView, so those
     * methods depend on it having run.
     */
    private WebPage currentPage;
    /**
     * Built in the constructor so it is ready before initWebView asks it for a listener and a page
     * view.
     */
    private WebManager.PageFactory pageFactory;


    public TbsWebActivity() {
        super();
        pageFactory = new DefaultPageFactory();
    }

    /**
     * Brings a preloaded page to the front when a shown page navigates to a URL it matches. The
     * first loop makes sure the navigating view belongs to a page with state 0, so events from any
     * other view return false. The second loop promotes the first state-1 page, in list order,
     * whose matches accepts the URL. A true result makes the listener return true, so the old view
     * does not load the URL itself.
     */
    private boolean consumePreloadedPage(WebView view, String url) {
        // state 0: page is shown, 1: page is preloaded in the background
        boolean found = false;
        for (WebPage webPage : pages) {
            if (webPage.state == 0 && webPage.view == view) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        boolean bFind = false;
        for (WebPage webPage : pages) {
            if (webPage.state == 1 && webPage.matches(Uri.parse(url))) {
                webPage.state = 0;
                currentPage = webPage;
                bFind = true;
                break;
            }
        }

        if (bFind) {
            Log.v("webview", "显示预载入url" + currentPage.uri.toString());
            // Moving the page to the end makes it the top of the stack, in step with currentPage,
            // before the views are rebuilt.
            pages.remove(currentPage);
            pages.add(currentPage);
            refreshWebViews();
        }
        return bFind;
    }

    /**
     * Rebuilds the wrapper's children from pages. Removing all views first keeps each view added
     * once, and the list order sets the drawing order.
     */
    private void refreshWebViews() {
        webviewWrapper.removeAllViews();
        for (WebPage page : pages) {
            webviewWrapper.addView(page.view);
        }
    }

    @Override
    void initWebView(String url) {
        // Must be looked up before anything else, since both branches below and later
        // refreshWebViews calls add views to it.
        webviewWrapper = findViewById(R.id.webview_wrapper);

        // The second argument equals the kind given to pages built below (1), so only a preloaded
        // page of that kind is adopted.
        WebPage preloadPage = WebManager.getInstance().takePreloaded(url, 1);
        if (preloadPage == null) {
            WebPage webPage = new WebPage();
            webPage.state = 0;
            webPage.kind = 1;
            webPage.uri = Uri.parse(url);
            webPage.handler = pageFactory.createListener();
            webPage.bugoJs = new BugoJs();

            // The raw view goes into the wrapper first; the page keeps whatever createPage returns
            // as its view.
            WebView webView = new WebView(TbsWebActivity.this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webviewWrapper.addView(webView, params);
            webPage.view = pageFactory.createPage(TbsWebActivity.this,
                    webView,
                    webPage.handler,
                    webPage.bugoJs, url);


            pages.add(webPage);

            webPage.handler.setActivity(this);
            webPage.handler.setVid(vid);
            // Both branches install the same listener, so load and navigation events reach this
            // activity whichever page is shown.
            webPage.handler.setPageListener(new WebManager.PageListener() {
                @Override
                public void onPageLoaded() {
                    onPageReady();
                }

                @Override
                public boolean shouldOverrideUrlLoading(View webView, String url) {
                    // 是否被预加载的页面拦截
                    boolean pageConsumed = consumePreloadedPage((WebView)webView, url);
                    if (pageConsumed) {
                        onPageReady();
                        return true;
                    }
                    return false;
                }
            });

            webPage.bugoJs.setActivity(this);
            webPage.bugoJs.setVid(vid);

            webPage.activity = null;
        } else {
            Log.v("webview", "找到预加载:" + url);
            //把预加载获取到的对象加入到列表
            preloadPage.state = 0;
            webviewWrapper.addView(preloadPage.view);

            // 重新设置页面状态处理事件
            pages.add(preloadPage);
            // Rebinds the adopted page so its events and bridge calls come to this activity and
            // carry its vid.
            preloadPage.activity = this;
            preloadPage.handler.setActivity(this);
            preloadPage.handler.setVid(vid);
            preloadPage.handler.setPageListener(new WebManager.PageListener() {
                @Override
                public void onPageLoaded() {
                    onPageReady();
                }

                @Override
                public boolean shouldOverrideUrlLoading(View webView, String url) {
                    // 是否被预加载的页面拦截
                    boolean pageConsumed = consumePreloadedPage((WebView)webView, url);
                    if (pageConsumed) {
                        onPageReady();
                        return true;
                    }
                    return false;
                }
            });

            preloadPage.bugoJs.setActivity(this);

            preloadPage.bugoJs.setVid(vid);
        }

        // The page just added is last in the list in either branch, so it becomes current.
        currentPage = pages.get(pages.size() - 1);
        // webview_show is sent with the URL only while the page's BugoJs does not report its
        // preload as finished.
        if(!currentPage.bugoJs.isPreloadFinish()) {
            Log.v("webview", "webview_show");
            runBridge("webview_show", "{\"url\" : \"" + url + "\"}");
        }

        ((WebView)currentPage.view).getX5WebViewExtension();
    }

    @Override
    void loadUrl(String data) {
        if (currentPage.view != null) {
            ((WebView)currentPage.view).stopLoading();
            ((WebView)currentPage.view).loadUrl(data);
        }
    }

    @Override
    public void runBridge(String func, String param) {
        if (currentPage.view != null) {
            // Base64 with NO_WRAP gives one line of Base64 characters only, so any param text fits
            // inside the single-quoted JS string.
            String data = param == null ? null : Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);

            // func is inserted as is, so it must not contain a single quote.
            String javascript = String.format("javascript:bugoBridge.run('%s', '%s')", func, data);
            Log.e("callback", javascript);
            ((WebView)currentPage.view).evaluateJavascript(javascript, null);
        }
    }

    @Override
    void evaluateJavascript(String data) {
        if (currentPage.view != null) {
            ((WebView)currentPage.view).evaluateJavascript(data, null);
        }
    }

    @Override
    public void invokeCallback(String id, String param) {
        if (currentPage.view != null) {
            String data = param == null ? null : Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
            // Calls the JS callback stored under id, passing the param encoded the same way as in
            // runBridge.
            String javascript = String.format("javascript:WVJBCallbacks['%s']('%s')", id, data);
            Log.v("callback", javascript);
            ((WebView)currentPage.view).evaluateJavascript(javascript, null);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.bugo_activity_web_tbs;
    }

    /**
     * True if the current view has history, or if the page below it in the stack is shown (state
     * 0). Example: pages [A(0), B(0)] with B having no history gives true. After goBack the list
     * is [B(-1), A(0)], so the page below A has state -1 and the result is false.
     */
    @Override
    boolean canGoBack() {
        // 看本页面能否返回
        if (((WebView)currentPage.view).canGoBack()) {
            return true;
        }

        // 看上一个页面能否关闭

        if (pages.size() >= 2) {
            WebPage page = pages.get(pages.size() - 2);
            if (page.state == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    void goBack() {
        if (((WebView)currentPage.view).canGoBack()) {
            ((WebView)currentPage.view).goBack();
        } else {
            if (pages.size() >= 2) {
                WebPage page = pages.get(pages.size() - 2);
                if (page.state == 0) {

                    // 回收当前页面
                    currentPage.state = -1;
                    currentPage.uri = null;
                    WebManager.getInstance().recycle(currentPage.view);

                    // The recycled page is parked at index 0 rather than dropped, so the previous
                    // page becomes the last entry and therefore the current one.
                    pages.remove(currentPage);
                    pages.add(0, currentPage);

                    currentPage = pages.get(pages.size() - 1);
                    refreshWebViews();
                }
            }
        }
    }

    @Override
    View getWebView() {
        return currentPage.view;
    }

    @Override
    public int getWebCoreType() {
        // A non-null X5 extension object is the sign used here for core type 1.
        if (((WebView)currentPage.view).getX5WebViewExtension() != null) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Goes through evaluateJavascript, not runBridge, so the empty argument reaches JS without
        // Base64 encoding. It must run before the loop below destroys the views.
        evaluateJavascript(String.format("javascript:bugoBridge.run('%s', '%s')", "closing", ""));

        // Each listed view, including recycled ones parked at the front, is handed to recycle and
        // then destroyed.
        for (WebPage page : pages) {
            if (page.view != null) {
                WebManager.getInstance().recycle(page.view);
                ((WebView)page.view).destroy();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Views are paused before super.onPause, while onResume resumes them after super.onResume.
        for (WebPage page : pages) {
            if (page.view != null) {
                ((WebView)page.view).pauseTimers();
                ((WebView)page.view).onPause();
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        for (WebPage page : pages) {
            if (page.view != null) {
                ((WebView)page.view).onResume();
                ((WebView)page.view).resumeTimers();
            }
        }
    }


}
