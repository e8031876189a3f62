/*
 * Shows the user's favorites in two tabs, games and topline items. Each tab holds a fragment in a
 * ViewPager linked to a tab strip. The fragment list and the title list are matched by index, so
 * both must keep the same order and length.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.ui.game.FavorityGameFragment;
import com.pelnotia.gamebox.ui.topline.MyTopLineListFragment;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFavorityActivity extends TitleActivity {

    private List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<>();
        list.add(new FavorityGameFragment());
        list.add(new MyTopLineListFragment());
        return list;
    }

    private List<String> createTitles() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.game));
        list.add(getString(R.string.topline));
        return list;
    }

    private void setupViewPager() {
        ViewPager viewPager = findView(R.id.vp_favs);
        SmartTabLayout tabLayout = findView(R.id.tab_favs);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(createFragments());
        adapter.setTitles(createTitles());
        viewPager.setAdapter(adapter);
        // A limit of 3 is more than the two pages, so both fragments stay alive when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // The tab strip is attached only after the adapter and its titles are set.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_favority);
        titleBar.setTitle(R.string.my_fav);
        setupViewPager();
    }
}
