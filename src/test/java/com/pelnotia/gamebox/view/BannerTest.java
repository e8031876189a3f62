/*
 * Checks Banner's two children, a ViewPager and a RadioGroup of dots, across banner counts.
 * setBanners doubles a list of two or three in place, so the caller's list grows, while the dots
 * stay one per original banner and follow the pager modulo that count. Four banners are left as
 * they are. A single banner gets no dots and a one-page adapter that shows its title.
 */
package com.pelnotia.gamebox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.BannerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Builds n banners with only the title set, "banner 0" onward.
     */
    private static List<BannerInfo> banners(int n) {
        List<BannerInfo> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            BannerInfo info = new BannerInfo();
            info.title = "banner " + i;
            list.add(info);
        }
        return list;
    }

    @Test
    public void twoOrThreeBannersAreDoubledAndLoopWithOneDotPerBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner(activity);
        activity.setContentView(banner);
        // Idling lets the banner attach and lay out before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        RadioGroup dots = (RadioGroup) banner.getChildAt(1);

        List<BannerInfo> three = banners(3);
        banner.setBanners(three, null);
        // The list passed in now holds six entries, the three banners added twice.
        assertEquals(6, three.size());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, dots.getCheckedRadioButtonId());
        shadowOf(Looper.getMainLooper()).idle();
        int start = pager.getCurrentItem();
        // With three real banners and start on dot 0, jumping 4 ahead gives (0 + 4) mod 3 = 1, and
        // stepping 1 back gives (0 - 1) mod 3 = 2.
        pager.setCurrentItem(start + 4, false);
        assertEquals(1, dots.getCheckedRadioButtonId());
        pager.setCurrentItem(start - 1, false);
        assertEquals(2, dots.getCheckedRadioButtonId());
        // the current page and one each side stay attached across the jumps
        assertEquals(3, pager.getChildCount());

        List<BannerInfo> two = banners(2);
        banner.setBanners(two, null);
        // Two banners double to four; the pager still holds three attached pages.
        assertEquals(4, two.size());
        assertEquals(2, dots.getChildCount());
        assertEquals(3, pager.getChildCount());

        List<BannerInfo> four = banners(4);
        banner.setBanners(four, null);
        assertEquals(4, four.size());
        assertEquals(4, dots.getChildCount());

        Banner single = new Banner(activity);
        activity.setContentView(single);
        single.setBanners(banners(1), null);
        shadowOf(Looper.getMainLooper()).idle();
        // One banner shows no dots and has a single page carrying its title.
        assertTrue(single.isDotsEmpty());
        assertEquals(1, ((ViewPager) single.getChildAt(0)).getAdapter().getCount());
        assertEquals("banner 0", ((TextView) single.findViewById(R.id.tv_title)).getText().toString());
    }
}
