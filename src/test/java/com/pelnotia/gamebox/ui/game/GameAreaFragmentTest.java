/*
 * Tests GameAreaFragment against StubServer. The pager's adapter appears once the regions load.
 * Page 0 is GameRecommendFragment, and each further page is a GameAreaListFragment for one region.
 * Helpers wait for the adapter and look up child pages through the child fragment manager. The
 * server starts once per class and is reset before each test, so data changed in one test doesn't
 * leak into the next.
 */
package com.pelnotia.gamebox.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.opensdk.EntryActivityTest;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.view.Banner;
import com.pelnotia.gamebox.view.DownloadButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** The game area (GameArea/getGameRegion) with its recommend page and one page a region, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameAreaFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
    }

    private static ViewPager open(GameAreaFragment fragment) {
        ViewPager pager = fragment.getView().findViewById(R.id.viewpager);
        // The adapter is set only after the region request returns, so the pager is handed back
        // only once it is non-null.
        TestUtil.waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    private static Fragment page(GameAreaFragment fragment, Class<?> type) {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            // For GameAreaListFragment, only the page whose "index" argument is 0 matches, because
            // several region pages can be attached at once. Any other type matches its first
            // instance.
            if (type.isInstance(f) && (type != GameAreaListFragment.class || f.getArguments().getInt("index") == 0)) return f;
        }
        // Throwing here makes a missing page fail with a readable message instead of a later
        // NullPointerException.
        throw new AssertionError("no page " + type);
    }

    @Test
    public void regionsBecomeTabsAndSelectAreaByIdOpensThatRegion() {
        GameAreaFragment fragment = GameTestSupport.host(GameAreaFragment.class, null);
        ViewPager pager = open(fragment);
        // Four pages: the recommend page plus one per region, so the first region's title sits at
        // position 1.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Role play", pager.getAdapter().getPageTitle(1));

        // Selection goes by region id, not by position: region id 8 is expected at pager position
        // 3.
        fragment.selectAreaById(8);
        assertEquals(3, pager.getCurrentItem());

        fragment.getView().findViewById(R.id.iv_search).performClick();
        // getNextStartedActivity pops the intent Robolectric recorded for the search click.
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.pelnotia.gamebox.ui.search.SearchActivity", next.getComponent().getClassName());
    }

    @Test
    public void regionPageLoadsItsGamesAndHeaderWhenShown() {
        // The preference is written before the fragment is hosted. The test then expects the
        // description box of the first region's page to be visible.
        AppContext.getContext().getSharedPreferences("app_config", 0).edit().putBoolean("desc_expanded_2", true).commit();
        GameAreaFragment fragment = GameTestSupport.host(GameAreaFragment.class, null);
        ViewPager pager = open(fragment);
        // Showing position 1 brings up the first region's page, which page() locates by its index
        // argument of 0.
        pager.setCurrentItem(1);
        Fragment region = page(fragment, GameAreaListFragment.class);
        RecyclerView list = GameTestSupport.list(region);
        // Five items: one header row plus the four games listed below.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 5);

        assertEquals("Role-playing games", ((TextView) region.getView().findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, region.getView().findViewById(R.id.box_desc).getVisibility());
        Banner banner = region.getView().findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Robolectric does no layout pass by itself. Measuring and laying out at 1080 by 4000
        // creates the child views, and getChildAt(1) is then the first game row after the header.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // rows: header, then games 1 (no downloads), 4 (150 000 000 downloads), 7, 10
        assertEquals("8.0", ((TextView) list.getChildAt(1).findViewById(R.id.tv_scores)).getText().toString());
        // For 150 000 000 downloads the expected count is "1.5" with the unit_y suffix, i.e. the
        // count over 100 000 000 to one decimal. The game with no downloads at row 1 shows only
        // its score "8.0".
        assertEquals(ResUtils.getFormatted(R.string.game_player_num_x, "8.0", "1.5" + ResUtils.getText(R.string.unit_y)),
                ((TextView) list.getChildAt(2).findViewById(R.id.tv_scores)).getText().toString());
    }

    @Test
    public void recommendPageShowsNewServersRecommendedGamesAndCircleBanner() {
        GameAreaFragment fragment = GameTestSupport.host(GameAreaFragment.class, null);
        open(fragment);
        Fragment recommend = page(fragment, GameRecommendFragment.class);
        RecyclerView recommended = recommend.getView().findViewById(R.id.rcv_recommend_game);
        RecyclerView newServers = recommend.getView().findViewById(R.id.rcv_new_server);
        // The recommend page fills three parts independently, so the wait covers both lists and
        // the banner together.
        TestUtil.waitFor(() -> recommended.getAdapter() != null && newServers.getAdapter() != null
                && ((Banner) recommend.getView().findViewById(R.id.circle_banner)).getVisibility() == View.VISIBLE);
        assertEquals(6, recommended.getAdapter().getItemCount());
        assertEquals(6, newServers.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recommend.getView().findViewById(R.id.ll_new_server).getVisibility());
        // The coupon count is expected hidden here, and no user is logged in at this point.
        assertEquals(View.GONE, recommend.getView().findViewById(R.id.tv_coupon_num).getVisibility());

        recommend.getView().findViewById(R.id.tv_more).performClick();
        Intent next = shadowOf(recommend.getActivity()).getNextStartedActivity();
        // The "more" link opens a generic host activity, so the target is identified by the
        // fragment class name extra rather than by the component.
        assertEquals(NewServerListFragment.class.getName(), next.getStringExtra("fragment"));
        assertTrue(next.getStringExtra("title").length() > 0);

        // The banner click happens after a login, and the intent it opens must carry a positive
        // circleId.
        TestUtil.login("13700000031");
        recommend.getView().findViewById(R.id.circle_banner).findViewById(R.id.iv_banner).performClick();
        next = shadowOf(recommend.getActivity()).getNextStartedActivity();
        assertEquals(CircleHomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("circleId", 0) > 0);
    }

    @Test
    public void aDownloadFromTheRecommendPageReachesInstall() {
        GameAreaFragment fragment = GameTestSupport.host(GameAreaFragment.class, null);
        open(fragment);
        RecyclerView recommended = page(fragment, GameRecommendFragment.class).getView().findViewById(R.id.rcv_recommend_game);
        TestUtil.waitFor(() -> recommended.getAdapter() != null);
        // Ocean Tales: a game only this list shows (a game in both lists keeps the button bound last)
        DownloadButton button = EntryActivityTest.row(recommended, 3).findViewById(R.id.dbtn_download);
        button.performClick();
        // completeDownload runs the service the click requested and waits for it, after which the
        // same button is expected to read install.
        GameTestSupport.completeDownload(button);
        assertEquals(ResUtils.getText(R.string.install), button.getText().toString());
    }
}
