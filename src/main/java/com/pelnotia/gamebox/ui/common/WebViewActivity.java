/*
 * Opens a web page inside FragmentHolderActivity: start packs the fragment class, title and URL
 * into the extras, and when no title is given the activity listens to the attached WebViewFragment
 * and puts the page's own title in the title bar.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;

/**
 * The in-app web page: loads the URL in a WebViewFragment under a title bar; without a given title
 * the page's own title shows.
 */
public class WebViewActivity extends FragmentHolderActivity implements WebViewFragment.TitleListener {

    public static void start(CharSequence title, String url) {
        CommonUtils.startActivity(WebViewActivity.class, pageExtras(title, url));
    }

    /**
     * Builds the extras the holder activity expects: the fragment class name, the title, and the
     * fragment's own arguments (here only the URL) nested as one Bundle; a null title stays null.
     */
    protected static Bundle pageExtras(CharSequence title, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        Bundle extras = new Bundle();
        extras.putString("fragment", WebViewFragment.class.getName());
        extras.putString("title", title == null ? null : title.toString());
        extras.putBundle("args", args);
        return extras;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The listener is set only when the title extra is missing or empty, so a title given to
        // start is never replaced by the page's.
        if (fragment instanceof WebViewFragment && TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            ((WebViewFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onTitleReceived(String title) {
        titleBar.setTitle(title);
    }
}
