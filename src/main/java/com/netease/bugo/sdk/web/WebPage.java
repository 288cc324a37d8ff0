package com.netease.bugo.sdk.web;

import android.net.Uri;
import android.view.View;

import com.netease.bugo.sdk.ui.activity.BaseWebActivity;

/**
 * One page: a WebView with its handler and bridge object.
 */
public class WebPage {
    // 0: shown, 1: preloaded in the background, -1: retired by goBack
    public int state;
    // 0: system WebView, 1: X5 WebView
    public int kind;
    public Uri uri;
    public WebManager.PageHandler handler;
    public BugoJs bugoJs;
    public View view;
    // The screen that took a preloaded page
    public BaseWebActivity activity;

    public boolean matches(Uri uri) {
        return this.uri != null && this.uri.equals(uri);
    }
}
