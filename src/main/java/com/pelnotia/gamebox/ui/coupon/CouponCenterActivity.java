/*
 * Shows the coupon center as three swipeable tabs, each a CouponCenterFragment given list type 1,
 * 2 or 3 in the same order as the tab titles. onCreate inflates the layout it shares with
 * MyCouponActivity, relabels that layout's button, and builds the tabs. onClick sends a logged-out
 * user to login, and otherwise opens MyCouponActivity.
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
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CouponCenterActivity extends TitleActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_mycoupon);
        titleBar.setTitle(R.string.coupon_center);
        // The layout is shared with MyCouponActivity, so the button text is replaced here to point
        // to the user's own coupons.
        setText(R.id.btn_get_coupon, R.string.my_coupon);
        initTabs();
    }

    private void initTabs() {
        SmartTabLayout tab = findView(R.id.tab);
        ViewPager viewPager = findView(R.id.vp_content);

        // Titles and fragments are matched by index, so their orders must stay in step. The number
        // given to newInstance is sent to the server as the "type" parameter.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.selected));
        titles.add(getString(R.string.com_coupon));
        titles.add(getString(R.string.ex_coupon));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CouponCenterFragment.newInstance(1));
        fragments.add(CouponCenterFragment.newInstance(2));
        fragments.add(CouponCenterFragment.newInstance(3));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);

        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
        // rebuild a page's list.
        viewPager.setOffscreenPageLimit(2);

        tab.setViewPager(viewPager);
    }

    public void onClick(View view) {
        // Returning after gotoLogin keeps the coupon page from opening until the user has logged
        // in.
        if (!UserManager.isLoggedIn()) {
            UserManager.gotoLogin();
            return;
        }
        CommonUtils.startActivity(MyCouponActivity.class);
    }
}
