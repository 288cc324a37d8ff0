package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the web screens. The host starts a screen with the extras "url" and "vid"; a new Intent
 * reaching the running screen (singleTop) stacks a page for its url on top.
 */
public abstract class BaseWebActivity extends Activity {

    protected String vid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        vid = getIntent().getStringExtra("vid");

        // 隐藏导航栏和状态栏
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                BaseWebActivity.this.onSystemUiVisibilityChange(visibility);
            }
        });

        initWebView(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initWebView(intent.getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void onSystemUiVisibilityChange(int visibility) {
    }

    /**
     * Tells the current page that it is ready.
     */
    void onPageReady() {
        runBridge("webview_ready", "{}");
    }

    abstract void initWebView(String url);

    abstract void loadUrl(String data);

    public abstract void runBridge(String func, String param);

    abstract void evaluateJavascript(String data);

    public abstract void invokeCallback(String id, String param);

    abstract int getLayoutId();

    abstract boolean canGoBack();

    abstract void goBack();

    abstract View getWebView();

    public abstract int getWebCoreType();
}
