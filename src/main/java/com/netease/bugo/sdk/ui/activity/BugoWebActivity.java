package com.netease.bugo.sdk.ui.activity;

/**
 * The screen that the host starts.
 */
public class BugoWebActivity extends WebActivity {
}
