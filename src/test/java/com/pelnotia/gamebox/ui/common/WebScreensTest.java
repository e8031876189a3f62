/*
 * Exercises screens shared across the app against the stub server: an article page, push notices,
 * the message list, reports, the save-photo dialog and the contact list. A push runs in two steps:
 * GTService starts PushTipActivity, and a tap on it starts PushActionActivity, which reads the
 * payload's page and starts a screen. Every test begins logged out with the record of started
 * screens cleared. startedScreen reads back what was opened, naming the hosted fragment when the
 * target is FragmentHolderActivity. Contacts come from a small content provider, registered under
 * the contacts authority with the names a test gives it.
 */
package com.pelnotia.gamebox.ui.common;

import static com.pelnotia.gamebox.ui.common.WebTests.nextStarted;
import static com.pelnotia.gamebox.ui.common.WebTests.startNext;
import static com.pelnotia.gamebox.ui.common.WebTests.shown;
import static com.pelnotia.gamebox.ui.common.WebTests.text;
import static com.pelnotia.gamebox.ui.common.WebTests.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.third.GTService;
import com.pelnotia.gamebox.ui.circle.CircleMsgActivity;
import com.pelnotia.gamebox.ui.circle.CircleRecordListFragment;
import com.pelnotia.gamebox.ui.coin.RegularUnLockCoinActivity;
import com.pelnotia.gamebox.ui.contact.ContactActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.DVipTryOpenActivity;
import com.pelnotia.gamebox.ui.user.MyDVipActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.Seed;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void loggedOutWithNoScreens() {
        // Clearing both first keeps a user or a recorded start from an earlier test out of the
        // next assertions.
        UserManager.logout();
        WebTests.clearScreens();
    }

    private static String startedScreen() {
        Intent intent = nextStarted();
        // Null means nothing was started, which route relies on for payloads that open no page.
        if (intent == null) return null;
        String screen = intent.getComponent().getClassName();
        // Screens hosted in FragmentHolderActivity are named by their fragment extra, matching how
        // the app hosts them.
        return screen.equals(FragmentHolderActivity.class.getName()) ? intent.getStringExtra("fragment") : screen;
    }

    @Test
    public void articleShowsItsPageAndGameAndFadesTheTitleInAndABadIdCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", 1);
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TestUtil.waitFor(() -> "Star Legend".equals(text(activity, R.id.tv_game_name)));
        assertEquals("8.0", text(activity, R.id.tv_scores));
        // The page loads the article's seeded url with promote_id=0 appended as the query string.
        assertEquals(Seed.find("articles", "1").get("url") + "?promote_id=0",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // A 5000-px cover makes the content tall enough to scroll past twice the header height.
        activity.findViewById(R.id.iv_cover).getLayoutParams().height = 5000;
        activity.findViewById(R.id.iv_cover).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.box_content).scrollTo(0, KeyboardUtils.headerHeight / 2);
        // Alpha follows scroll over header height: half the header gives about 0.5 on the title
        // background, and twice the header still gives exactly 1 on the title, so the value is
        // clamped.
        assertEquals(0.5f, activity.findViewById(R.id.title_bg).getAlpha(), 0.05f);
        activity.findViewById(R.id.box_content).scrollTo(0, KeyboardUtils.headerHeight * 2);
        assertEquals(1f, activity.findViewById(R.id.tv_title).getAlpha(), 0f);

        // Without an id extra the screen finishes at once with a data error toast.
        assertTrue(Robolectric.buildActivity(ArticleDetailActivity.class).setup().get().isFinishing());
        assertTrue(toasted(R.string.tip_data_error));
    }

    @Test
    public void aPushShowsItsTipThatClosesItselfOrOpensThePayload() {
        String payload = "{\"title\":\"New gift\",\"content\":\"Come and get it\",\"page\":\"myNotice\"}";
        // The payload bytes go through GTService, which starts the tip screen; that intent is
        // reused below to build two tip instances.
        new GTService().onReceiveMessageData(RuntimeEnvironment.getApplication(), new GTTransmitMessage(payload.getBytes()));
        Intent tipIntent = nextStarted();
        PushTipActivity tip = Robolectric.buildActivity(PushTipActivity.class, tipIntent).setup().get();
        assertEquals("New gift", text(tip, R.id.tv_title));
        assertEquals("Come and get it", text(tip, R.id.tv_content));
        // Left alone for 3000 ms, the tip finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(tip.isFinishing());

        tip = Robolectric.buildActivity(PushTipActivity.class, tipIntent).setup().get();
        // A tap closes the tip instead and passes the payload unchanged to PushActionActivity
        // under data.
        tip.findViewById(R.id.box_content).performClick();
        assertTrue(tip.isFinishing());
        Intent action = nextStarted();
        assertEquals(PushActionActivity.class.getName(), action.getComponent().getClassName());
        assertEquals(payload, action.getStringExtra("data"));
    }

    private static String route(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushActionActivity.class).putExtra("data", data);
        // PushActionActivity finishes in every case, so the route result is only the screen it
        // started.
        assertTrue(Robolectric.buildActivity(PushActionActivity.class, intent).setup().get().isFinishing());
        return startedScreen();
    }

    @Test
    public void pushPayloadsOpenTheirPages() {
        assertEquals(GameDetailActivity.class.getName(), route("{\"page\":\"gameDetail\",\"gameId\":1}"));
        assertEquals(MessageFragment.class.getName(), route("{\"page\":\"myNotice\"}"));
        // Unknown page names fall back to the message list; unlock_coin for a guest, and text that
        // is not JSON, start nothing.
        assertEquals(MessageFragment.class.getName(), route("{\"page\":\"somethingNew\"}"));
        assertEquals(WebViewActivity.class.getName(), route("{\"page\":\"web\",\"url\":\"http://game.portal.example/a\"}"));
        assertEquals(CircleRecordListFragment.class.getName(), route("{\"page\":\"circleApply\"}"));
        assertEquals(CircleMsgActivity.class.getName(), route("{\"page\":\"circleNotice\"}"));
        assertEquals(DismantlRedEnvelopeActivity.class.getName(), route("{\"page\":\"redpacket\",\"red_packet_no\":\"R1\"}"));
        assertEquals(CouponCenterActivity.class.getName(), route("{\"page\":\"coupon_center\"}"));
        assertEquals(DVipActivity.class.getName(), route("{\"page\":\"dvip\"}"));
        assertEquals(DVipTryOpenActivity.class.getName(), route("{\"page\":\"dvip_try\"}"));
        assertNull(route("{\"page\":\"unlock_coin\"}"));
        assertNull(route("not json"));

        UserInfo vip = new UserInfo();
        vip.user_id = 9;
        vip.token = "t9";
        vip.is_dia_vip = 1;
        // With a diamond VIP user, dvip and dvip_try go to MyDVipActivity and unlock_coin is let
        // through.
        UserManager.setUserInfo(vip);
        // Discards any start already recorded, so the next route reads only its own.
        nextStarted();
        assertEquals(MyDVipActivity.class.getName(), route("{\"page\":\"dvip\"}"));
        assertEquals(MyDVipActivity.class.getName(), route("{\"page\":\"dvip_try\"}"));
        assertEquals(RegularUnLockCoinActivity.class.getName(), route("{\"page\":\"unlock_coin\"}"));
    }

    private static FragmentHolderActivity messages() {
        FragmentHolderActivity.builder(RuntimeEnvironment.getApplication()).setTitle(R.string.my_msg)
                .setFragment(MessageFragment.class).start();
        // Under Robolectric, start() only records the intent; the activity is then taken from that
        // record through startNext.
        return startNext(FragmentHolderActivity.class);
    }

    @Test
    public void messagesListTheNoticesAndOpenTheirLinks() {
        FragmentHolderActivity activity = messages();
        RecyclerView list = activity.findViewById(R.id.simple_rcv_list);
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() >= 10);
        MessageFragment fragment = (MessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The handler uses only the position, so a null view works; row 0 has no link, and row 1
        // opens notice 2 in the web view.
        fragment.onItemClick(null, 0);
        assertNull(nextStarted());
        fragment.onItemClick(null, 1);
        Intent web = nextStarted();
        assertEquals("http://game.portal.example/app.php/notice/2", web.getBundleExtra("args").getString("url"));
    }

    @Test
    public void noMessagesShowTheEmptyTip() {
        // Seed.list gives the live seeded list, so clearing it empties what the server returns;
        // the finally block restores it for later tests.
        List<Map<String, Object>> notices = Seed.list("notices");
        List<Map<String, Object>> kept = new ArrayList<>(notices);
        notices.clear();
        try {
            FragmentHolderActivity activity = messages();
            TestUtil.waitFor(() -> shown(activity, R.id.simple_rcv_empty));
            assertEquals(activity.getString(R.string.tip_message_empty), text(activity, R.id.simple_rcv_empty_text));
        } finally {
            notices.addAll(kept);
        }
    }

    @Test
    public void reportNeedsAReasonAndSendsIt() {
        ReportActivity.start(true, 3, "Bob", "bad words");
        ReportActivity activity = startNext(ReportActivity.class);
        assertTrue(text(activity, R.id.tv_report_x).contains("Bob"));
        RecyclerView reasons = activity.findViewById(R.id.rcv_reason);
        shadowOf(Looper.getMainLooper()).idle();
        // The first reason starts checked. The last one reveals the free-text field, and
        // submitting with that field empty gives the hint toast.
        assertTrue(((CheckedTextView) reasons.getChildAt(0)).isChecked());
        reasons.getChildAt(reasons.getChildCount() - 1).performClick();
        assertTrue(shown(activity, R.id.edt_other_reason));
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted(R.string.hint_other_reason));
        ((android.widget.EditText) activity.findViewById(R.id.edt_other_reason)).setText("rude");
        activity.findViewById(R.id.btn_submit).performClick();
        TestUtil.waitFor(activity::isFinishing);
        assertTrue(toasted(R.string.report_success));
    }

    @Test
    public void reportOfAGameReviewGoesToItsEndpointAndABadIdCloses() {
        TestUtil.login("13900000021");
        // This overload reports a game review and runs with a user logged in; an id of -1 closes
        // the screen with a data error.
        ReportActivity.start(1, "Ann", "spam");
        ReportActivity activity = startNext(ReportActivity.class);
        activity.findViewById(R.id.btn_submit).performClick();
        TestUtil.waitFor(activity::isFinishing);
        assertTrue(toasted(R.string.report_success));

        ReportActivity.start(-1, "Ann", "spam");
        assertTrue(startNext(ReportActivity.class).isFinishing());
        assertTrue(toasted(R.string.tip_data_error));
    }

    @Test
    public void savePhotoTellsItsCallerOnlyOnSave() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An array holds the count so the listener lambda can change it.
        int[] saved = {0};
        // Cancel and save both dismiss the dialog, but only save calls the listener, so the count
        // ends at 1.
        for (int button : new int[]{R.id.btn_cancel, R.id.btn_save}) {
            SavePhotoDialogFragment dialog = new SavePhotoDialogFragment();
            dialog.setListener(() -> saved[0]++);
            dialog.show(host.getSupportFragmentManager(), "save");
            shadowOf(Looper.getMainLooper()).idle();
            dialog.getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
        }
        assertEquals(1, saved[0]);
    }

    public static class Contacts extends ContentProvider {
        /**
         * Set by contacts before the provider is registered; query reads it on every call.
         */
        static String[] names = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row follows the requested projection, filled with the name and then a number
            // built from the name's length.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : names) cursor.addRow(new Object[]{name, "1380000" + name.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ContactActivity contacts(String... names) {
        // Grants READ_CONTACTS, fills the names and registers the provider under
        // ContactsContract.AUTHORITY before the screen is built, so the screen's query reaches
        // this provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Contacts.names = names;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        return Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    @Test
    public void contactsAreSortedAndGroupedByTheirPinyinLetter() {
        ContactActivity activity = contacts("张三", "Alice", "123", "李四", "Amy");
        RecyclerView list = activity.findViewById(R.id.rcv_contact);
        // Measuring and laying out at 480 by 5000 px attaches every row, so all five can be read
        // by child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        StringBuilder shownRows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_letter).getVisibility() == View.VISIBLE) {
                shownRows.append('[').append(((android.widget.TextView) row.findViewById(R.id.tv_letter)).getText()).append(']');
            }
            shownRows.append(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText()).append(' ');
        }
        // Names sort by letter, Latin and Chinese alike, and digits go last under #; the letter
        // shows only on the first row of each group.
        assertEquals("[A]Alice Amy [L]李四 [Z]张三 [#]123 ", shownRows.toString());
        assertFalse(shown(activity, R.id.tv_empty));

        // With no names, the empty view shows.
        assertTrue(shown(contacts(), R.id.tv_empty));
    }
}
