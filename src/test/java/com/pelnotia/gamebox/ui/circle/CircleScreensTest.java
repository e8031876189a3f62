/*
 * Exercises the circle screens against StubServer, which is reset before each test with the user
 * logged out. login creates a server account and caches a matching UserInfo in UserManager. Tests
 * then add circle ids to the account's joined set, or read saved rows back with Seed.find. start
 * opens an activity with the given extras and runs it to resumed. text, toast and nextStarted read
 * back a label, the latest toast and the next started activity. Results that arrive later are
 * mostly awaited with TestUtil.waitFor.
 */
package com.pelnotia.gamebox.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.EventSender;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Account;
import stub.Accounts;
import stub.Seed;
import stub.StubServer;

/** The circle screens against the stand-in: feed, home pages, joining, editing, the reply thread. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        UserManager.logout();
    }

    /**
     * The server account is always registered and logged in with one fixed number. The phone
     * argument goes only into the cached UserInfo, and every test passes null, which leaves it
     * unset. The cached nickname is always me, which the home page test reads back.
     */
    static Account login(String phone) {
        Account account = Accounts.register("13700000099", "secret12");
        Accounts.login(account);
        UserInfo user = new UserInfo();
        user.user_id = account.userId;
        user.account = account.account;
        user.token = account.token;
        user.phone = phone;
        user.nickname = "me";
        user.user_number = account.userNumber;
        UserManager.setUserInfo(user);
        return account;
    }

    /**
     * Copies the extras into an intent aimed at cls and runs the activity to resumed. Nothing is
     * idled afterwards, so tests wait for loaded data themselves.
     */
    static <T extends Activity> T start(Class<T> cls, Intent extras) {
        Intent intent = new Intent(AppContext.getContext(), cls).putExtras(extras);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text from tv_text in the latest toast's custom view; this fails if no toast has
     * been shown yet.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Taken from the application's shadow, so starts made by any activity are seen, oldest first.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void myCircleFeedShowsRecentCirclesAndHotPostAndRefreshes() {
        Account account = login(null);
        account.joinedCircles.add(1);
        account.joinedCircles.add(2);
        // MyCircleFragment is hosted by FragmentHolderActivity, which gets the fragment's class
        // name through the fragment extra.
        Intent intent = new Intent(AppContext.getContext(), FragmentHolderActivity.class)
                .putExtra("fragment", MyCircleFragment.class.getName());
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        RecyclerView recent = activity.findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        BaseListAdapter<CircleDynamicInfo> feed = (BaseListAdapter<CircleDynamicInfo>)
                ((RecyclerView) activity.findViewById(R.id.simple_rcv_list)).getAdapter();

        // circles 1 and 2 hold posts 1, 2, 7 and 8; the hot post comes first
        TestUtil.waitFor(() -> feed.getCount() == 5 && recent.getAdapter().getItemCount() == 2);
        // The five items are the hot post plus the four posts. The hot post also appears again as
        // an ordinary item right after it, which is why index 1 has the same id.
        CircleDynamicInfo hot = feed.getItem(0);
        assertTrue(hot.isHot);
        assertEquals(hot.id, feed.getItem(1).id);

        // a circle event refreshes the page through the spring view
        account.joinedCircles.add(3);
        EventSender event = new EventSender();
        event.setType(4105);
        event.post();
        // Joining circle 3 adds one recent circle and two feed items, taking the feed from 5 to 7.
        TestUtil.waitFor(() -> feed.getCount() == 7 && recent.getAdapter().getItemCount() == 3);

        activity.findViewById(R.id.tv_circle_recently_visited).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_visited_list).getVisibility());
    }

    @Test
    public void refreshWhileTheNextPageLoadsStartsOverFromPageOne() throws InterruptedException {
        Account account = login(null);
        // Six joined circles give a first page of 11 items: the hot post plus posts 1 to 10.
        for (int circle = 1; circle <= 6; circle++) account.joinedCircles.add(circle);
        Intent intent = new Intent(AppContext.getContext(), FragmentHolderActivity.class)
                .putExtra("fragment", MyCircleFragment.class.getName());
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.simple_rcv_list);
        @SuppressWarnings("unchecked")
        BaseListAdapter<CircleDynamicInfo> feed = (BaseListAdapter<CircleDynamicInfo>) list.getAdapter();
        TestUtil.waitFor(() -> feed.getCount() == 11);

        // scrolled to the end, the list asks for page 2 (posts 11 and 12); its answer is back before the pull is handled
        list.scrollBy(0, 100000);
        Thread.sleep(500);
        EventSender event = new EventSender();
        event.setType(4105);
        event.post();
        // page 1 again, then, the list still being at its end, page 2 after it
        SwipeRefreshLayout pull = activity.findViewById(R.id.simple_rcv_refresh);
        // The wait ends once the pull indicator has stopped and the list holds 13 items, the hot
        // post plus posts 1 to 12.
        TestUtil.waitFor(() -> !pull.isRefreshing() && feed.getCount() == 13);
        // Index 0 is the hot post, and indexes 1 to 12 must hold posts 1 to 12 in order. So the
        // page 2 answered before the refresh is neither kept twice nor lost.
        for (int post = 1; post <= 12; post++) assertEquals("Post " + post, feed.getItem(post).content);
    }

    @Test
    public void myHomePageShowsTheCachedUser() {
        login(null);
        // The name, number and placeholder signature come straight from the cached UserInfo, so
        // only the empty-list text needs a wait.
        MyCircleHomePageActivity activity = start(MyCircleHomePageActivity.class, new Intent());
        assertEquals("me", text(activity, R.id.tv_user_name));
        assertEquals(UserManager.getUserInfo().user_number, text(activity, R.id.tv_aidou_id));
        assertEquals(activity.getString(R.string.tip_no_set_signature), text(activity, R.id.tv_signature));
        TestUtil.waitFor(() -> activity.getString(R.string.tip_no_dynamic).equals(text(activity, R.id.simple_rcv_empty_text)));
    }

    @Test
    public void hisHomePageSendsRedPacketOnlyWithVerifiedPhone() {
        login(null);
        // uid 902 loads player2's profile, number and single post from the server.
        HisCircleHomePageActivity activity = start(HisCircleHomePageActivity.class,
                new Intent().putExtra("uid", 902).putExtra("nickName", "player2"));
        TestUtil.waitFor(() -> "20000002".equals(text(activity, R.id.tv_aidou_id)));
        assertEquals("Hello from player2", text(activity, R.id.tv_signature));
        RecyclerView posts = activity.findViewById(R.id.simple_rcv_list);
        TestUtil.waitFor(() -> posts.getAdapter().getItemCount() == 1);

        // The cached user has no phone, so the red packet is refused with a toast.
        activity.findViewById(R.id.tv_send_red_packet).performClick();
        assertEquals(activity.getString(R.string.tip_is_not_authentic_phone_for_redpacket), toast());

        // Once a phone is set on the cached user, the same click starts SendRedPacketActivity with
        // the shown number as aidouId.
        UserInfo user = UserManager.getUserInfo();
        user.phone = "13700000099";
        UserManager.setUserInfo(user);
        activity.findViewById(R.id.tv_send_red_packet).performClick();
        Intent next = nextStarted();
        assertEquals(SendRedPacketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20000002", next.getStringExtra("aidouId"));
    }

    @Test
    public void joinCircleAppliesOnceAndShowsTheServerMessageAfter() {
        login(null);
        // circleId 2 shows that circle's name and its 20 members. Joining finishes the screen with
        // the apply-success toast.
        JoinCircleActivity activity = start(JoinCircleActivity.class, new Intent().putExtra("circleId", 2));
        TestUtil.waitFor(() -> "Circle 2".equals(text(activity, R.id.tv_name)));
        assertEquals("20", text(activity, R.id.tv_people_num));
        activity.findViewById(R.id.btn_join).performClick();
        TestUtil.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.circle_apply_success), toast());

        // Applying to the same circle a second time toasts the server's own message text instead.
        JoinCircleActivity again = start(JoinCircleActivity.class, new Intent().putExtra("circleId", 2));
        again.findViewById(R.id.btn_join).performClick();
        TestUtil.waitFor(() -> "already in this circle".equals(toast()));
    }

    @Test
    public void editNameAndIntroCheckTheInputAndSave() {
        login(null).joinedCircles.add(1);
        // type 2 together with a circleId makes the screen save to the server, which is checked
        // through Seed.find on circle 1's row.
        EditCircleNameActivity nameScreen = start(EditCircleNameActivity.class,
                new Intent().putExtra("type", 2).putExtra("circle_name", "Circle 1").putExtra("circleId", 1));
        EditText name = nameScreen.findViewById(R.id.ed_circle_name);
        assertEquals("Circle 1", name.getText().toString());
        // A one-letter name is refused with the input-requirement toast.
        name.setText("A");
        nameScreen.findViewById(R.id.tv_title_right).performClick();
        assertEquals(nameScreen.getString(R.string.tip_circle_input_requirement), toast());
        name.setText("Dragons");
        nameScreen.findViewById(R.id.tv_title_right).performClick();
        // An accepted name finishes the screen with RESULT_OK and returns the name as the
        // circle_name extra.
        TestUtil.waitFor(nameScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nameScreen).getResultCode());
        assertEquals("Dragons", shadowOf(nameScreen).getResultIntent().getStringExtra("circle_name"));
        assertEquals("Dragons", Seed.find("circles", 1).get("name"));

        // This screen gets no type or circleId and is checked only through its result intent. The
        // counter starts at 30 for an empty intro, and the 17 characters of We play every day
        // leave 13.
        EditCircleIntroActivity introScreen = start(EditCircleIntroActivity.class, new Intent().putExtra("circle_intro", ""));
        EditText intro = introScreen.findViewById(R.id.ed_circle_intro);
        assertEquals("30", text(introScreen, R.id.tv_remainder_count));
        // An empty intro is refused with a toast.
        introScreen.findViewById(R.id.tv_title_right).performClick();
        assertEquals(introScreen.getString(R.string.tip_input_circle_intro), toast());
        intro.setText("We play every day");
        assertEquals("13", text(introScreen, R.id.tv_remainder_count));
        introScreen.findViewById(R.id.tv_title_right).performClick();
        assertEquals("We play every day", shadowOf(introScreen).getResultIntent().getStringExtra("circle_intro"));

        // With type 2 and a circleId, the intro is saved to circle 1's row before the screen
        // finishes.
        EditCircleIntroActivity saveScreen = start(EditCircleIntroActivity.class,
                new Intent().putExtra("type", 2).putExtra("circle_intro", "").putExtra("circleId", 1));
        ((EditText) saveScreen.findViewById(R.id.ed_circle_intro)).setText("Raids at nine");
        saveScreen.findViewById(R.id.tv_title_right).performClick();
        TestUtil.waitFor(saveScreen::isFinishing);
        assertEquals("Raids at nine", Seed.find("circles", 1).get("intro"));
    }

    @Test
    public void replyThreadShowsCommentRepliesAndLikes() {
        login(null);
        // Comment 2 on post 2 loads, along with its five replies.
        CommentDetailActivity activity = start(CommentDetailActivity.class,
                new Intent().putExtra("commentId", 2).putExtra("dynamicId", 2));
        TestUtil.waitFor(() -> "Comment 2".equals(text(activity, R.id.tv_content)));
        RecyclerView replies = activity.findViewById(R.id.simple_rcv_list);
        TestUtil.waitFor(() -> replies.getAdapter().getItemCount() == 5);
        // The list is measured and laid out by hand so that its child views exist. The 4000 px
        // height leaves room for the rows read here.
        replies.measure(0, 0);
        replies.layout(0, 0, 1080, 4000);
        TextView reply = replies.getChildAt(1).findViewById(R.id.tv_content);
        // The second row is a reply to player2, so its text is the reply-to prefix for player2
        // followed by the reply itself.
        assertEquals(activity.getString(R.string.comment_reply_to_who, "player2") + "Reply 2", reply.getText().toString());

        TextView likes = activity.findViewById(R.id.tv_like_count);
        // Liking the comment raises its count to 3 and shows the success toast.
        likes.performClick();
        TestUtil.waitFor(() -> "3".equals(likes.getText().toString()));
        assertEquals(activity.getString(R.string.circle_dynamic_like_success), toast());
    }

    @Test
    public void deletedCommentShowsTipThatClosesTheScreen() {
        login(null);
        // For comment 99 the screen shows the TipDialog fragment and sets RESULT_OK before the tip
        // is answered. The tip's right button then finishes the screen.
        CommentDetailActivity activity = start(CommentDetailActivity.class,
                new Intent().putExtra("commentId", 99).putExtra("dynamicId", 2));
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        View tip = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TipDialog")).getView();
        tip.findViewById(R.id.btn_right).performClick();
        assertTrue(activity.isFinishing());
    }
}
