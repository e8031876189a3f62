/*
 * Tests GameDetailActivity and its info and comment fragments against StubServer. Each test opens
 * the activity with a gameId extra of Integer or String type and polls until the game name
 * appears. It then acts on the screen and reads results from recorded intents, toasts, and the
 * Account records StubServer keeps. Before every test the server is reset and the user logged out,
 * so login-gated actions start from the logged-out state.
 */
package com.pelnotia.gamebox.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.GameDetailInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.DownloadButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.Account;
import stub.StubServer;

/** The game detail screen (game/get_game_detail) with its info and comment tabs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        UserManager.logout();
    }

    private static GameDetailActivity open(Object gameId) {
        Intent intent = new Intent(AppContext.getContext(), GameDetailActivity.class);
        // The extra is put as Integer or String depending on the argument, so both forms the
        // activity may receive are covered. Any other argument type would fail the String cast.
        if (gameId instanceof Integer) intent.putExtra("gameId", (Integer) gameId);
        else intent.putExtra("gameId", (String) gameId);
        return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Toasts here use a custom view, so the text comes from the latest toast's tv_text child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void detailShowsTheGameAndItsTagOpensTheTagList() {
        // Passing "3" as a String checks that a numeric string id leads to the same game as the
        // integer 3.
        GameDetailActivity activity = open("3");
        TestUtil.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_game_name).equals("Sky Racer"));
        FlexboxLayout tags = activity.findViewById(R.id.box_tag);
        // "Sky Racer" is expected to carry exactly one tag and no coupon box.
        assertEquals(1, tags.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.box_coupon_info).getVisibility());

        tags.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagGameListFragment.class.getName(), next.getStringExtra("fragment"));
        // The tag list opens through a host activity. The fragment name and a nested "args" bundle
        // carry the tag.
        assertEquals("Racing", next.getBundleExtra("args").getString("tag"));
    }

    @Test
    public void downloadButtonFollowsTheGamesDownloadToInstall() {
        GameDetailActivity activity = open(3);
        TestUtil.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_game_name).equals("Sky Racer"));
        DownloadButton button = activity.findViewById(R.id.dbtn_download);
        button.performClick();
        GameTestSupport.completeDownload(button);
        assertEquals(ResUtils.getText(R.string.install), button.getText().toString());
    }

    @Test
    public void nonPositiveIdClosesWithDataError() {
        GameDetailActivity activity = open("abc");
        // No polling is used, so both the finish and the data-error toast are expected by the time
        // setup() returns.
        assertTrue(activity.isFinishing());
        assertEquals(ResUtils.getText(R.string.tip_data_error), toast());
    }

    @Test
    public void collectNeedsLoginThenTogglesOnTheServer() {
        GameDetailActivity activity = open(3);
        TestUtil.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_game_name).length() > 0);
        View collect = activity.findViewById(R.id.iv_collect);
        collect.performClick();
        // While logged out, the click is expected only to show the unlogin toast.
        assertEquals(ResUtils.getText(R.string.tip_unlogin), toast());

        Account account = GameTestSupport.login();
        collect.performClick();
        // The wait needs both the button re-enabled and game 3 present in the server-side
        // account's collected set.
        TestUtil.waitFor(() -> collect.isEnabled() && account.collectedGames.contains(3));
        assertEquals(ResUtils.getText(R.string.collecte_success), toast());
    }

    @Test
    public void shareWithoutWechatSaysSo() {
        GameDetailActivity activity = open(3);
        TestUtil.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_game_name).length() > 0);
        activity.findViewById(R.id.iv_share).performClick();
        // The share sheet is a DialogFragment tagged ShareFragment, so the test waits for it to be
        // added before clicking the WeChat entry. Robolectric's package manager has no WeChat
        // installed, hence the not-installed toast.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareFragment") != null);
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareFragment"))
                .getDialog().findViewById(R.id.tv_share_wechat).performClick();
        assertEquals(ResUtils.getText(R.string.tip_wechat_not_install), toast());
    }

    @Test
    public void commentsListAndSend() {
        GameDetailActivity activity = open(3);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        GameDetailCommentFragment comments = (GameDetailCommentFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        RecyclerView list = GameTestSupport.list(comments);
        // Five comments from the server are expected to fill the list.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 5);

        View box = comments.getView().findViewById(R.id.box_send_comment);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.findViewById(R.id.tv_send).performClick();
        // Sending is checked in order. Logged out gives the unlogin toast, logged in with an empty
        // field gives the empty-comment toast, and real text is sent.
        assertEquals(ResUtils.getText(R.string.tip_unlogin), toast());

        GameTestSupport.login();
        box.findViewById(R.id.tv_send).performClick();
        assertEquals(ResUtils.getText(R.string.tip_comment_empty_err), toast());
        ((EditText) box.findViewById(R.id.edt_comment)).setText("Fun racing");
        box.findViewById(R.id.tv_send).performClick();
        // The field clearing is what signals the send finished, so the wait polls its length.
        TestUtil.waitFor(() -> ((EditText) box.findViewById(R.id.edt_comment)).length() == 0);
        assertEquals(ResUtils.getText(R.string.send_success), toast());
    }

    @Test
    public void moreThanThreeWelfareItemsCollapseBehindTheToggle() {
        // The info fragment is hosted without arguments and fed a GameDetailInfo built here, so
        // the welfare list depends only on this data.
        GameDetailInfoFragment info = GameTestSupport.host(GameDetailInfoFragment.class, null);
        GameDetailInfo detail = new GameDetailInfo();
        // Empty screenshot and other_info lists are supplied alongside the welfare items, so only
        // welfare has content.
        detail.screenshot = new ArrayList<>();
        detail.other_info = new ArrayList<>();
        detail.welfare_list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            GameDetailInfo.Welfare welfare = new GameDetailInfo.Welfare();
            welfare.desc = "gift " + i;
            detail.welfare_list.add(welfare);
        }
        info.bindDetail(detail);
        RecyclerView welfare = info.getView().findViewById(R.id.rcv_welfare);
        View toggle = info.getView().findViewById(R.id.tv_show_all_welfare);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // With 5 items, only the first 3 are expected until the toggle is clicked, which then
        // shows all 5.
        assertEquals(3, welfare.getAdapter().getItemCount());
        toggle.performClick();
        assertEquals(5, welfare.getAdapter().getItemCount());
    }
}
