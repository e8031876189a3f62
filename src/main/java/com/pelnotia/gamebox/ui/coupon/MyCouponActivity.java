/*
 * Shows the user's own coupons as three tabs, unused, used and overdue, each a
 * MyCouponListFragment given status 1, 2 or 3 in title order. It reuses the coupon-center layout.
 * Its button opens CouponCenterActivity and finishes this screen, so this screen is not left under
 * the coupon center.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycoupon);
        titleBar.setTitle(R.string.my_coupon);
        initTabs();
    }

    private void initTabs() {
        SmartTabLayout tab = findView(R.id.tab);
        ViewPager viewPager = findView(R.id.vp_content);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.unused));
        titles.add(getString(R.string.used));
        titles.add(getString(R.string.overdue));

        // Each number is sent as the "coupon_status" parameter, so its position must match the
        // title at the same index.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MyCouponListFragment.newInstance(1));
        fragments.add(MyCouponListFragment.newInstance(2));
        fragments.add(MyCouponListFragment.newInstance(3));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);

        viewPager.setAdapter(adapter);
        // Keeps all three pages alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(2);

        tab.setViewPager(viewPager);
    }

    public void onClick(View view) {
        CommonUtils.startActivity(CouponCenterActivity.class);
        finish();
    }
}
