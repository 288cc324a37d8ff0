package com.netease.bugo.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensUrl() {
        String url = "https://example.com/open";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugoWebActivity.class)
                .putExtra("url", url).putExtra("vid", "v1");
        ActivityController<BugoWebActivity> controller = Robolectric.buildActivity(BugoWebActivity.class, intent).setup();
        FrameLayout wrapper = controller.get().findViewById(R.id.webview_wrapper);
        assertEquals(1, wrapper.getChildCount());
        WebView webView = (WebView) wrapper.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("bugoJs"));
        String show = Base64.encodeToString(("{\"url\" : \"" + url + "\"}").getBytes(), Base64.NO_WRAP);
        assertEquals("javascript:bugoBridge.run('webview_show', '" + show + "')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
