/*
 * Opens the diamond VIP page in the shared web view screen. The page url comes from getPageUrl(),
 * so a subclass can show another page on the same screen.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;

import com.pelnotia.gamebox.ui.common.WebViewActivity;

/**
 * The diamond VIP page, where the user opens (buys) a diamond VIP; the page pays through the web
 * view's pay bridge.
 */
public class DVipActivity extends WebViewActivity {

    protected String getPageUrl() {
        return "http://game.portal.example/app.php/DiaVip/open";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be in the intent before super.onCreate, because that is where the page
        // is loaded. The null title leaves the title to the page.
        getIntent().putExtras(pageExtras(null, getPageUrl()));
        super.onCreate(savedInstanceState);
    }
}
