/*
 * Shows the user's games in two swipeable tabs, installed first and downloading second. It pairs a
 * fragment list and a title list in one TabPagerAdapter, which is attached to both the pager and
 * the tab strip. A boolean "isFromDownload" intent extra opens the downloading tab instead of the
 * first one.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.ui.game.MyDownloadGameFragment;
import com.pelnotia.gamebox.ui.game.MyLocalGameFragment;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyGameActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_game);
        titleBar.setTitle(R.string.my_game);
        setupViewPager();
    }

    /**
     * Order matters: index 0 is the installed-games page and index 1 the downloads page, and
     * createTabTitles must list its titles in the same order.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MyLocalGameFragment());
        fragments.add(new MyDownloadGameFragment());
        return fragments;
    }

    private List<String> createTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.installed));
        titles.add(getString(R.string.downloading));
        return titles;
    }

    private void setupViewPager() {
        ViewPager vp = findView(R.id.vp_games);
        SmartTabLayout tabLayout = findView(R.id.tab_games);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(createFragments());
        adapter.setTitles(createTabTitles());

        vp.setAdapter(adapter);
        tabLayout.setViewPager(vp);

        // The extra defaults to false, so callers that omit it land on tab 0; index 1 is the
        // MyDownloadGameFragment added second in createFragments.
        if (getIntent().getBooleanExtra("isFromDownload", false)) {
            vp.setCurrentItem(1);
        }
    }
}
