/*
 * Shows the headlines web page as a tab, with a fixed page url.
 */
package com.pelnotia.gamebox.ui.topline;

import android.os.Bundle;

import com.pelnotia.gamebox.ui.common.WebViewFragment;

/**
 * The headlines tab of the main screen, as the web page lists them.
 */
public class TopLineFragment extends WebViewFragment {

    public TopLineFragment() {
        // The url is set as the fragment arguments in the constructor, so every instance,
        // including one the system recreates, loads the same page.
        Bundle args = new Bundle();
        args.putString("url", "http://game.portal.example/app.php/headline/index");
        setArguments(args);
    }
}
