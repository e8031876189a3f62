/*
 * A WebViewFragment fixed to the favourite-headlines page; the constructor sets the same "url"
 * argument that WebViewActivity passes to WebViewFragment.
 */
package com.pelnotia.gamebox.ui.topline;

import android.os.Bundle;

import com.pelnotia.gamebox.ui.common.WebViewFragment;

/**
 * The headlines the user keeps as favourites, as the web page lists them.
 */
public class MyTopLineListFragment extends WebViewFragment {

    public MyTopLineListFragment() {
        Bundle args = new Bundle();
        args.putString("url", "http://game.portal.example/app.php/headline/my_collect");
        setArguments(args);
    }
}
