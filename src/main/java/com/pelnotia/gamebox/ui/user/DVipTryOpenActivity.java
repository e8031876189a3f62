/*
 * Shows the diamond VIP trial page on the same screen, changing only the url.
 */
package com.pelnotia.gamebox.ui.user;

/**
 * The diamond VIP trial offer page.
 */
public class DVipTryOpenActivity extends DVipActivity {

    @Override
    protected String getPageUrl() {
        return "http://game.portal.example/app.php/DiaVip/try_open";
    }
}
