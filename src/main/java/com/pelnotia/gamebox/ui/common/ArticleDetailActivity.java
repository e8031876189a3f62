/*
 * Loads an article by the integer id passed in the launch intent, then shows its cover, its web
 * page and the game it covers. onCreate hosts a WebViewFragment, wires scroll-driven fading of the
 * title bar and sends one request. onSuccess feeds the article URL to the fragment and the game
 * data to showGameInfo. The fragment reports the page title back through onTitleReceived.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.ArticleInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.view.DownloadButton;
import com.pelnotia.gamebox.view.ScrollViewEx;

public class ArticleDetailActivity extends BaseActivity implements WebViewFragment.TitleListener {

    private WebViewFragment webFragment;
    private View titleBackground;
    private TextView titleView;
    private GameInfo gameInfo;
    /**
     * Scroll distance over which the title fades in, taken from KeyboardUtils.headerHeight.
     */
    private float titleScrollThreshold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_article_detail);
        initStatusBarView(findView(R.id.status_bar));

        initViews();
        requestArticle();
    }

    private void showGameInfo() {
        // An article without game info is treated as bad data: a toast is shown and the screen
        // closes.
        if (gameInfo == null) {
            Toaster.showRes(R.string.tip_data_error);
            finish();
            return;
        }
        setText(R.id.iv_icon, gameInfo.icon);
        setText(R.id.tv_game_name, gameInfo.game_name);
        setText(R.id.tv_scores, String.valueOf(gameInfo.game_score));
        DownloadButton button = findView(R.id.dbtn_download);
        button.setInfo(gameInfo);
    }

    private void requestArticle() {
        int id = getIntent().getIntExtra("id", -1);
        // A missing extra yields -1, so a zero or negative id closes the screen before any request
        // is sent.
        if (id <= 0) {
            Toaster.showRes(R.string.tip_data_error);
            finish();
            return;
        }
        HttpRequest request = newRequest();
        request.setPath("article/show_game_article");
        request.setId(1031);
        request.cancelFor(getRequestTag());
        request.putParam("id", id);
        request.execute(this);
    }

    private void initViews() {
        webFragment = new WebViewFragment();
        webFragment.setListener(this);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.box_web, webFragment);
        transaction.commit();

        titleBackground = findView(R.id.title_bg);
        titleView = findView(R.id.tv_title);
        ScrollViewEx scrollView = findView(R.id.box_content);
        titleScrollThreshold = KeyboardUtils.headerHeight;
        scrollView.setOnScollChangedListener((view, l, t, oldl, oldt) -> {
            float alpha = 1F;
            // Below the threshold, alpha equals t divided by the threshold. With a threshold of
            // 200 and t of 50, alpha is 1 - 150/200 = 0.25; at 200 or beyond it stays 1.
            if (t < titleScrollThreshold) {
                alpha -= (titleScrollThreshold - t) / titleScrollThreshold;
            }
            titleBackground.setAlpha(alpha);
            titleView.setAlpha(alpha);
        });
    }

    @Override
    public void onTitleReceived(String title) {
        // Skips the update while the title view has not been looked up yet.
        if (titleView != null) titleView.setText(title);
    }

    @Override
    public void onSuccess(int reqCode, ApiResponse response, HttpCall call) {
        if (reqCode == 1031) {
            ArticleInfo articleInfo = response.getData(ArticleInfo.class);
            // A response without data leaves the screen without a cover, page or game.
            if (articleInfo == null) return;
            setText(R.id.iv_cover, articleInfo.cover);
            webFragment.loadUrl(articleInfo.url);
            gameInfo = articleInfo.game_info;
            showGameInfo();
        }
    }

    public void onClick(View v) {
        onBackPressed();
    }

}
