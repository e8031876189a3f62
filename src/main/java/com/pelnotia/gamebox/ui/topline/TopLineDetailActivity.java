/*
 * Opens one headline as a web page and shares it from the title bar. start() packs the page url
 * and title along with the share fields (shareUrl, content, cover) into the launch extras. share()
 * later reads those same extras back from the intent, so the keys in both methods must match.
 */
package com.pelnotia.gamebox.ui.topline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.helper.ShareHelper;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

/**
 * A headline's page with a share button in the title bar; the page may ask for the share itself
 * (shareArticle).
 */
public class TopLineDetailActivity extends WebViewActivity {

    /**
     * Builds the base page extras with pageExtras(title, url), then adds the three share fields
     * that share() reads back under the same keys.
     */
    public static void start(String url, String shareUrl, String title, String content, String cover) {
        Bundle extras = pageExtras(title, url);
        extras.putString("shareUrl", shareUrl);
        extras.putString("content", content);
        extras.putString("cover", cover);
        CommonUtils.startActivity(TopLineDetailActivity.class, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right icon and its listener are set after super.onCreate, once titleBar exists.
        titleBar.setRightIcon(R.drawable.ic_share);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * Builds a ShareInfo from the launch extras and hands it to ShareHelper; any extra that was
     * not passed arrives as null.
     */
    public void share() {
        Intent intent = getIntent();
        ShareInfo info = new ShareInfo();
        info.url = intent.getStringExtra("shareUrl");
        // A missing title leaves info.title as ShareInfo sets it rather than overwriting it with
        // null.
        if (intent.getStringExtra("title") != null) info.title = intent.getStringExtra("title");
        info.text = intent.getStringExtra("content");
        info.imageUrl = intent.getStringExtra("cover");
        ShareHelper.share(info);
    }
}
