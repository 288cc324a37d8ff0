/*
 * Robolectric tests of the X5 screens, the full screen and the dialog one. They reuse the intent
 * builder, READY and show() from WebActivityTest. Each test reaches the system WebView under an X5
 * view through core() and reads what its shadow recorded: the loaded url, the bridge object and
 * the last evaluated javascript. The dialog test reads the layout params of the wrapper instead.
 */
package com.netease.bugo.sdk.ui.activity;

import static com.netease.bugo.sdk.ui.activity.WebActivityTest.READY;
import static com.netease.bugo.sdk.ui.activity.WebActivityTest.intent;
import static com.netease.bugo.sdk.ui.activity.WebActivityTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.WebManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The X5 screens. No X5 core is installed here, so each X5 WebView runs on the system WebView
 * that getView() returns.
 */
@RunWith(RobolectricTestRunner.class)
public class TbsWebActivityTest {

    /**
     * Runs the screen through setup and returns the frame that holds its stacked pages.
     */
    private static FrameLayout open(String url) {
        return Robolectric.buildActivity(BugoTbsWebActivity.class, intent(BugoTbsWebActivity.class, url))
                .setup().get().findViewById(R.id.webview_wrapper);
    }

    /**
     * The X5 view's getView() is the system WebView it runs on here, so that view's shadow records
     * what the X5 page did.
     */
    private static android.webkit.WebView core(Object x5WebView) {
        return (android.webkit.WebView) ((WebView) x5WebView).getView();
    }

    @Test
    public void opensUrl() {
        String url = "https://example.com/tbs";
        BugoTbsWebActivity activity = Robolectric.buildActivity(BugoTbsWebActivity.class,
                intent(BugoTbsWebActivity.class, url)).setup().get();
        FrameLayout wrapper = activity.findViewById(R.id.webview_wrapper);
        assertEquals(1, wrapper.getChildCount());
        android.webkit.WebView core = core(wrapper.getChildAt(0));
        assertEquals(url, shadowOf(core).getLastLoadedUrl());
        assertNotNull(shadowOf(core).getJavascriptInterface("bugoJs"));
        // Opening a screen ends with the show bridge call for its url.
        assertEquals(show(url), shadowOf(core).getLastEvaluatedJavascript());
        // With no X5 core installed, the X5 screen reports core type 0.
        assertEquals(0, activity.getWebCoreType());
    }

    @Test
    public void dialogTakesGivenPlaceAndSize() {
        // The four extras land on the wrapper's FrameLayout.LayoutParams as width 300, height 200,
        // leftMargin 10 and topMargin 20.
        Intent intent = intent(BugoTbsWebDialogActivity.class, "https://example.com/dialog")
                .putExtra("width", 300).putExtra("height", 200).putExtra("left", 10).putExtra("top", 20);
        FrameLayout wrapper = Robolectric.buildActivity(BugoTbsWebDialogActivity.class, intent).setup().get()
                .findViewById(R.id.webview_wrapper);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        // A second dialog without those extras gets the defaults: MATCH_PARENT for both sizes and
        // 0 for both margins.
        intent = intent(BugoTbsWebDialogActivity.class, "https://example.com/dialog-full");
        params = (FrameLayout.LayoutParams) Robolectric.buildActivity(BugoTbsWebDialogActivity.class, intent).setup().get()
                .findViewById(R.id.webview_wrapper).getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(0, params.leftMargin);
        assertEquals(0, params.topMargin);
    }

    @Test
    public void showsPreloadedPage() {
        String url = "https://example.com/tbs-preloaded";
        // Kind 1 preloads on an X5 WebView. takePreloaded with the same url and kind finds that
        // page while no screen holds it.
        WebManager.getInstance().preload(RuntimeEnvironment.getApplication(), url, 1);
        WebView preloaded = (WebView) WebManager.getInstance().takePreloaded(url, 1).view;
        assertEquals(url, shadowOf(core(preloaded)).getLastLoadedUrl());

        FrameLayout wrapper = open(url);
        assertEquals(1, wrapper.getChildCount());
        // The screen shows the preloaded view itself, not a new one, because both its url and its
        // kind match.
        assertSame(preloaded, wrapper.getChildAt(0));
    }

    @Test
    public void pageLoadedSendsReady() {
        android.webkit.WebView core = core(open("https://example.com/tbs-loaded").getChildAt(0));
        // Fires the page's own client as a finished load would; the screen answers with the ready
        // bridge call.
        shadowOf(core).getWebViewClient().onPageFinished(core, "https://example.com/tbs-loaded");
        assertEquals(READY, shadowOf(core).getLastEvaluatedJavascript());
    }
}
