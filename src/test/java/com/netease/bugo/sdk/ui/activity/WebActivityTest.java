/*
 * Robolectric tests of the system WebView screen and of the WebManager pool it takes pages from.
 * Helpers build the launch intent, the expected show call and running screens. Each test drives
 * lifecycle steps, new intents, back presses or client callbacks. It then reads the shadow WebView
 * for the last url loaded and the last javascript evaluated.
 */
package com.netease.bugo.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The system WebView screen. WebManager keeps its pages between tests, so each test has its own
 * urls.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The javascript that follows onPageReady: the webview_ready bridge call with its encoded
     * param.
     */
    static final String READY = "javascript:bugoBridge.run('webview_ready', 'e30=')";

    /**
     * Every screen gets vid v1. The url extra is what the screen opens or stacks.
     */
    static Intent intent(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url).putExtra("vid", "v1");
    }

    /**
     * Bridge params travel Base64-encoded without line wraps inside a bugoBridge.run javascript
     * url. The JSON here has to match the screen's text exactly, spaces included.
     */
    static String show(String url) {
        String data = Base64.encodeToString(("{\"url\" : \"" + url + "\"}").getBytes(), Base64.NO_WRAP);
        return "javascript:bugoBridge.run('webview_show', '" + data + "')";
    }

    /**
     * setup runs create, start, post-create, resume and visible, so the screen has built its first
     * page before this returns.
     */
    private static ActivityController<BugoWebActivity> open(String url) {
        return Robolectric.buildActivity(BugoWebActivity.class, intent(BugoWebActivity.class, url)).setup();
    }

    private static FrameLayout wrapper(ActivityController<? extends BaseWebActivity> controller) {
        return controller.get().findViewById(R.id.webview_wrapper);
    }

    /**
     * Pages stack in the wrapper in order; index 1 is the top one once a second url has arrived.
     */
    private static WebView page(ActivityController<? extends BaseWebActivity> controller, int index) {
        return (WebView) wrapper(controller).getChildAt(index);
    }

    /**
     * Preloads url on the system kind and returns the page found again by url and kind; each test
     * uses its own urls, so that page is the one this call made.
     */
    private static View preload(String url) {
        WebManager.getInstance().preload(RuntimeEnvironment.getApplication(), url, 0);
        return WebManager.getInstance().takePreloaded(url, 0).view;
    }

    @Test
    public void opensUrl() {
        String url = "https://example.com/open";
        ActivityController<BugoWebActivity> controller = open(url);
        assertEquals(1, wrapper(controller).getChildCount());
        WebView webView = page(controller, 0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("bugoJs"));
        assertEquals(show(url), shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void showsPreloadedPageOfSameUrlAndKind() {
        String url = "https://example.com/preloaded";
        View preloaded = preload(url);
        assertEquals(url, shadowOf((WebView) preloaded).getLastLoadedUrl());

        // A different url of the same kind, and the same url on the X5 screen, each get a new
        // page. The preloaded one waits for a match on both.
        assertNotSame(preloaded, page(open("https://example.com/other"), 0));
        ActivityController<BugoTbsWebActivity> x5 = Robolectric.buildActivity(BugoTbsWebActivity.class,
                intent(BugoTbsWebActivity.class, url)).setup();
        assertNotSame(preloaded, wrapper(x5).getChildAt(0));

        ActivityController<BugoWebActivity> controller = open(url);
        assertEquals(1, wrapper(controller).getChildCount());
        assertSame(preloaded, page(controller, 0));
        // A taken preloaded page still gets the show call.
        assertEquals(show(url), shadowOf((WebView) preloaded).getLastEvaluatedJavascript());
    }

    @Test
    public void stacksPagesAndGoesBack() {
        ActivityController<BugoWebActivity> controller = open("https://example.com/a");
        WebView first = page(controller, 0);
        // The new intent reaches the running screen, which stacks a second page on top instead of
        // starting another screen.
        controller.newIntent(intent(BugoWebActivity.class, "https://example.com/b"));
        assertEquals(2, wrapper(controller).getChildCount());
        WebView second = page(controller, 1);
        assertEquals("https://example.com/b", shadowOf(second).getLastLoadedUrl());

        // While the top page has history, back goes back inside that page and leaves the stack as
        // it is.
        shadowOf(second).setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(second).getGoBackInvocations());
        assertSame(second, page(controller, 1));

        // With no history, back takes the top page off, so the first page is on top again and the
        // screen stays open.
        shadowOf(second).setCanGoBack(false);
        controller.get().onBackPressed();
        assertSame(first, page(controller, 1));
        assertFalse(controller.get().isFinishing());

        // Back on the last page finishes the screen.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void swapsInPageReloadedInBackground() {
        String urlP = "https://example.com/swap-p";
        String urlQ = "https://example.com/swap-q";
        // Preload P, open A, then push P: the screen takes the preloaded page, and back retires it
        // again.
        View preloaded = preload(urlP);
        ActivityController<BugoWebActivity> controller = open("https://example.com/swap-a");
        WebView shown = page(controller, 0);
        controller.newIntent(intent(BugoWebActivity.class, urlP));
        assertSame(preloaded, page(controller, 1));
        controller.get().onBackPressed();
        assertSame(shown, page(controller, 1));

        // Preloading Q finds P's retired page of the same kind and loads Q into that same view.
        // The wrapper still holds two children.
        WebManager.getInstance().preload(RuntimeEnvironment.getApplication(), urlQ, 0);
        assertEquals(urlQ, shadowOf((WebView) preloaded).getLastLoadedUrl());
        assertEquals(2, wrapper(controller).getChildCount());

        // The shown page's client returns false for a url that no background page holds, so the
        // page navigates itself. For Q it returns true, the reloaded page comes on top and gets
        // the ready call.
        WebViewClient client = shadowOf(shown).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(shown, "https://example.com/swap-none"));
        assertSame(shown, page(controller, 1));
        assertTrue(client.shouldOverrideUrlLoading(shown, urlQ));
        assertSame(preloaded, page(controller, 1));
        assertEquals(READY, shadowOf((WebView) preloaded).getLastEvaluatedJavascript());
    }

    @Test
    public void retiredPageOfDestroyedScreenIsNotReused() {
        // Once the screen is destroyed, its retired page is no longer reused: the next preload
        // gives a different view.
        View preloaded = preload("https://example.com/gone-p");
        ActivityController<BugoWebActivity> controller = open("https://example.com/gone-a");
        controller.newIntent(intent(BugoWebActivity.class, "https://example.com/gone-p"));
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        assertNotSame(preloaded, preload("https://example.com/gone-q"));
    }

    @Test
    public void bridge() {
        ActivityController<BugoWebActivity> controller = open("https://example.com/bridge");
        WebView webView = page(controller, 0);
        ((BugoJs) shadowOf(webView).getJavascriptInterface("bugoJs")).getWebCoreType("7");
        // The callback is posted to the main thread, so the looper must run before it shows up. It
        // goes to WVJBCallbacks under the id 7, with its param Base64-encoded.
        shadowOf(Looper.getMainLooper()).idle();
        String type = Base64.encodeToString("{\"type\":0}".getBytes(), Base64.NO_WRAP);
        assertEquals("javascript:WVJBCallbacks['7']('" + type + "')", shadowOf(webView).getLastEvaluatedJavascript());

        // A null param is passed on as the text null, without encoding.
        controller.get().runBridge("event", null);
        assertEquals("javascript:bugoBridge.run('event', 'null')", shadowOf(webView).getLastEvaluatedJavascript());

        String url = "https://example.com/bridge-finished";
        View preloaded = preload(url);
        ((BugoJs) shadowOf((WebView) preloaded).getJavascriptInterface("bugoJs")).preloadFinish();
        // A page whose script called preloadFinish is still taken by a matching screen, but gets
        // no javascript at all, not even the show call.
        assertSame(preloaded, page(open(url), 0));
        assertNull(shadowOf((WebView) preloaded).getLastEvaluatedJavascript());
    }

    @Test
    public void pageLoadedSendsReady() {
        WebView webView = page(open("https://example.com/loaded"), 0);
        // Firing the client's onPageFinished makes the screen send the ready call to that page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/loaded");
        assertEquals(READY, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void lifecycleReachesEveryPage() {
        ActivityController<BugoWebActivity> controller = open("https://example.com/life-a");
        controller.newIntent(intent(BugoWebActivity.class, "https://example.com/life-b"));
        WebView first = page(controller, 0);
        WebView second = page(controller, 1);

        // Pause and resume of the screen reach every stacked page, not only the top one.
        controller.pause();
        assertTrue(shadowOf(first).wasOnPauseCalled() && shadowOf(second).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(first).wasOnResumeCalled() && shadowOf(second).wasOnResumeCalled());

        // On destroy the top page gets the closing bridge call with an empty param, and each
        // stacked page is destroyed.
        controller.pause().stop().destroy();
        assertEquals("javascript:bugoBridge.run('closing', '')", shadowOf(second).getLastEvaluatedJavascript());
        assertTrue(shadowOf(first).wasDestroyCalled() && shadowOf(second).wasDestroyCalled());
    }

    @Test
    public void fullScreenPinsWrapperWidthAndSendsResize() {
        String url = "https://example.com/full";
        ActivityController<BugoWebActivity> controller = open(url);
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with the flags that onCreate sets keeps just those bits, whatever else the decor
        // view holds.
        assertEquals(flags, controller.get().getWindow().getDecorView().getSystemUiVisibility() & flags);

        FrameLayout wrapper = wrapper(controller);
        // Idling the looper lets layout run, so the wrapper has a real width. The first global
        // layout sends no resize, so show is still the last call.
        shadowOf(Looper.getMainLooper()).idle();
        wrapper.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(wrapper.getWidth() > 0);
        assertEquals(show(url), shadowOf(page(controller, 0)).getLastEvaluatedJavascript());

        // Widening the wrapper by 100 and dispatching again pins the new width into its
        // LayoutParams and sends webview_resize.
        int width = wrapper.getWidth() + 100;
        wrapper.layout(0, 0, width, wrapper.getHeight());
        wrapper.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(width, wrapper.getLayoutParams().width);
        assertEquals("javascript:bugoBridge.run('webview_resize', 'e30=')",
                shadowOf(page(controller, 0)).getLastEvaluatedJavascript());
    }
}
