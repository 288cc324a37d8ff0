package com.netease.bugo.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * A web screen shown as a dialog: the extras "width", "height" (default MATCH_PARENT), "left" and
 * "top" (default 0) place its pages.
 */
public abstract class BaseWebDialogActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWebView runs here, before the layout is set.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setWebViewLayout(intent.getIntExtra("width", ViewGroup.LayoutParams.MATCH_PARENT),
                intent.getIntExtra("height", ViewGroup.LayoutParams.MATCH_PARENT),
                intent.getIntExtra("left", 0),
                intent.getIntExtra("top", 0));
    }

    protected abstract void setWebViewLayout(int w, int h, int left, int top);
}
