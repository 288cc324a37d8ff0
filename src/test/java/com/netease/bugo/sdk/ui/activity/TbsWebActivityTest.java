package com.netease.bugo.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TbsWebActivityTest {

    @Test
    public void opensUrl() {
        String url = "https://example.com/tbs";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugoTbsWebActivity.class)
                .putExtra("url", url).putExtra("vid", "v1");
        BugoTbsWebActivity activity = Robolectric.buildActivity(BugoTbsWebActivity.class, intent).setup().get();
        FrameLayout wrapper = activity.findViewById(R.id.webview_wrapper);
        assertEquals(1, wrapper.getChildCount());
        android.webkit.WebView core = (android.webkit.WebView) ((WebView) wrapper.getChildAt(0)).getView();
        assertEquals(url, shadowOf(core).getLastLoadedUrl());
        assertNotNull(shadowOf(core).getJavascriptInterface("bugoJs"));
        String show = Base64.encodeToString(("{\"url\" : \"" + url + "\"}").getBytes(), Base64.NO_WRAP);
        assertEquals("javascript:bugoBridge.run('webview_show', '" + show + "')",
                shadowOf(core).getLastEvaluatedJavascript());
        assertEquals(0, activity.getWebCoreType());
    }

    @Test
    public void dialogTakesGivenPlaceAndSize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugoTbsWebDialogActivity.class)
                .putExtra("url", "https://example.com/dialog")
                .putExtra("width", 300).putExtra("height", 200).putExtra("left", 10).putExtra("top", 20);
        FrameLayout wrapper = Robolectric.buildActivity(BugoTbsWebDialogActivity.class, intent).setup().get()
                .findViewById(R.id.webview_wrapper);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        intent = new Intent(RuntimeEnvironment.getApplication(), BugoTbsWebDialogActivity.class)
                .putExtra("url", "https://example.com/dialog2");
        params = (FrameLayout.LayoutParams) Robolectric.buildActivity(BugoTbsWebDialogActivity.class, intent).setup().get()
                .findViewById(R.id.webview_wrapper).getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(0, params.leftMargin);
        assertEquals(0, params.topMargin);
    }
}
