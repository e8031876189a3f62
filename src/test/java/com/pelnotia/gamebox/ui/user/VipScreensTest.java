/*
 * Checks MyDVipActivity against the stub server's diamond VIP data for an active, an expired and a
 * logged-out user. It also checks VipDetailActivity, which hosts a WebViewFragment. For that page,
 * titles are fed in directly to toggle the levels button and the bar title. A UserEvent and the
 * back key are then checked against the WebView's reload and history. Each test resets the server
 * and logs out first.
 */
package com.pelnotia.gamebox.ui.user;

import static com.pelnotia.gamebox.ui.user.MineTestSupport.dvip;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.login;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.ui.common.WebViewFragment;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** My diamond VIP (DiaVip/mine) and the VIP level web page. */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        UserManager.logout();
    }

    @Test
    public void myDVipShowsLevelExpiryAndRights() {
        login(a -> dvip(a, 2, 30 * 86400L));
        MyDVipActivity activity = Robolectric.buildActivity(MyDVipActivity.class).setup().get();
        RecyclerView rights = activity.findViewById(R.id.rv_right);
        // Waits for two rights rows. The first row has no action button, and the second row's
        // button reads "See".
        TestUtil.waitFor(() -> rights.getAdapter() != null && rights.getChildCount() == 2);
        assertEquals("Diamond VIP 2", text(activity.findViewById(android.R.id.content), R.id.tv_dvip_lv));
        // Only the text's prefix is checked, because the expiry date depends on the current time.
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.tv_outdate).startsWith("Expires: 20"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_open_now).getVisibility());
        assertEquals(View.GONE, rights.getChildAt(0).findViewById(R.id.btn_action).getVisibility());
        assertEquals("See", text(rights.getChildAt(1), R.id.btn_action));
    }

    @Test
    public void expiredDVipOffersToOpenAgain() {
        // Level 7 ending a minute ago shows the outdated tip and the open button, and that button
        // starts DVipActivity.
        login(a -> dvip(a, 7, -60));
        MyDVipActivity activity = Robolectric.buildActivity(MyDVipActivity.class).setup().get();
        TestUtil.waitFor(() -> activity.findViewById(R.id.btn_open_now).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.tip_vip_outdate), text(activity.findViewById(android.R.id.content), R.id.tv_outdate));
        activity.findViewById(R.id.btn_open_now).performClick();
        assertEquals(DVipActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestClosesTheScreen() {
        // With no user logged in, the request fails and the screen closes itself.
        MyDVipActivity activity = Robolectric.buildActivity(MyDVipActivity.class).setup().get();
        TestUtil.waitFor(activity::isFinishing);
    }

    @Test
    public void vipPageKeepsItsLevelButtonOnTheFirstPageOnly() {
        VipDetailActivity activity = Robolectric.buildActivity(VipDetailActivity.class).setup().get();
        WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        WebView web = page.getView().findViewById(R.id.webview);
        // The first page loaded is the my_vip page; clicking the levels button loads the vip_set
        // page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.site.example/app.php/vip/my_vip"));
        View levels = activity.findViewById(R.id.tv_title_right);
        // The levels button shows for this first title and hides for a different one, while the
        // bar title follows the last title received.
        activity.onTitleReceived("My VIP");
        assertEquals(View.VISIBLE, levels.getVisibility());
        levels.performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.site.example/app.php/Vip/vip_set"));
        activity.onTitleReceived("VIP levels");
        assertEquals(View.GONE, levels.getVisibility());
        assertEquals("VIP levels", text(activity.findViewById(android.R.id.content), R.id.tv_bar_title));

        UserEvent growth = new UserEvent();
        // A UserEvent of type 5 makes the page reload exactly once.
        growth.setType(5);
        growth.post();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).setCanGoBack(true);
        // While the WebView can go back, back navigates its history instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!activity.isFinishing());
    }
}
