/*
 * Robolectric tests of the web screen and of the JavaScript object it registers as "gamebox", run
 * against the stub server. Each test opens WebViewActivity through its static start method and
 * then builds the requested activity from the queued intent. Chrome and view clients are pulled
 * from the WebView's shadow and called directly, and dialogs are found by tag after the main
 * looper is idled. Bridge methods are called from the test thread, except in one test that calls
 * pay from its own thread. Screens the bridge opens are checked by taking intents off the shared
 * started-activity queue.
 */
package com.pelnotia.gamebox.ui.common;

import static com.pelnotia.gamebox.ui.common.WebTests.nextStarted;
import static com.pelnotia.gamebox.ui.common.WebTests.startNext;
import static com.pelnotia.gamebox.ui.common.WebTests.text;
import static com.pelnotia.gamebox.ui.common.WebTests.toast;
import static com.pelnotia.gamebox.ui.common.WebTests.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.ui.contact.ContactActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * Every test that uses open loads this address, and the page appends its query parameters to
     * it.
     */
    private static final String PAGE = "http://game.portal.example/app.php/HelpCenter/get_faq_list";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void loggedOutWithNoScreens() {
        // Each test starts logged out with an empty screen stack, so tests that need a user log in
        // themselves.
        UserManager.logout();
        WebTests.clearScreens();
    }

    private static WebViewActivity open(CharSequence title) {
        // start only queues an intent; startNext builds and sets up the activity from it.
        WebViewActivity.start(title, PAGE);
        return startNext(WebViewActivity.class);
    }

    private static WebView webView(FragmentActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewFragment.JsBridge bridge(FragmentActivity activity) {
        // The object registered under the JavaScript name "gamebox" is cast to JsBridge so its
        // methods can be called as the page would call them.
        return (WebViewFragment.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("gamebox");
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // Idling runs the pending fragment transactions, so a dialog that was just shown can be
        // found by its tag; no dialog with that tag gives null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    private static String started() {
        Intent intent = nextStarted();
        // Takes the next queued intent, so two calls in a row report two different started
        // screens, or null once the queue is empty.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void loadsTheUrlWithPromoteIdAndReloadsWithTheTokenOnLogin() {
        WebViewActivity activity = open("Help");
        assertEquals("Help", text(activity, R.id.tv_bar_title));
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        // promote_id is the first query parameter, and a logged-out load carries no token.
        assertTrue(url, url.startsWith(PAGE + "?promote_id="));
        assertFalse(url, url.contains("token="));

        // Logging in with the page already open is expected to reload it with token and userId
        // added, which is read back from the last loaded URL.
        TestUtil.login("13900000011");
        url = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(url, url.contains("token=" + UserManager.getToken()) && url.contains("userId=" + UserManager.getUserId()));
    }

    @Test
    public void showsProgressAndThePageTitleAndGoesBackThroughHistory() {
        WebViewActivity activity = open(null);
        ShadowWebView shadow = shadowOf(webView(activity));
        WebChromeClient chrome = shadow.getWebChromeClient();
        // Progress below 100 shows the bar, and 100 hides it again.
        chrome.onProgressChanged(webView(activity), 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_progress).getVisibility());
        chrome.onProgressChanged(webView(activity), 100);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_progress).getVisibility());
        chrome.onReceivedTitle(webView(activity), "FAQ");
        assertEquals("FAQ", text(activity, R.id.tv_bar_title));

        // With history, back calls goBack once and keeps the activity open; without history, back
        // finishes it.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherSiteOpensInTheBrowserAndTheAppsPagesStay() {
        WebView view = webView(open("Help"));
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // A URL on the app's host returns false and starts nothing, so the WebView loads it
        // itself; another host returns true and queues an ACTION_VIEW intent for that URL.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://game.portal.example/app.php/notice/2"));
        assertNull(nextStarted());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/page"));
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " https://other.example/page", browse.getAction() + " " + browse.getDataString());
    }

    @Test
    public void answersAlertAndPromptThroughTheAppsDialogs() {
        WebViewActivity activity = open("Help");
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        // The result's receiver does nothing; getResult reads back whether confirm was called on
        // it.
        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(webView(activity), PAGE, "Saved!", alert));
        View tip = dialogView(activity, "TipDialog");
        assertEquals("Saved!", ((android.widget.TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.btn_right).performClick();
        // The dialog's right button confirms the alert.
        assertTrue(alert.getResult());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        // The prompt's default value fills the input, and whatever the input holds when the right
        // button is clicked becomes the prompt's string result.
        chrome.onJsPrompt(webView(activity), PAGE, "Your name?", "Ann", prompt);
        View input = dialogView(activity, "InputDialog");
        EditText edit = input.findViewById(R.id.edt_input);
        assertEquals("Ann", edit.getText().toString());
        edit.setText("Bob");
        input.findViewById(R.id.btn_right).performClick();
        assertEquals("Bob", prompt.getStringResult());
    }

    @Test
    public void handsThePayResultToThePage() {
        WebViewActivity activity = open("Pay");
        PayEvent event = new PayEvent();
        EventBus.getDefault().post(event);
        // The event's handler evaluates JavaScript through the main looper, so it has to be idled
        // before the last evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A freshly built PayEvent is expected to reach the page as result 200.
        assertEquals("javascript:onPayResult(200)", shadowOf(webView(activity)).getLastEvaluatedJavascript());
        // The same event object is posted again with -1, and the page must receive the new code.
        event.setResultCode(-1);
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onPayResult(-1)", shadowOf(webView(activity)).getLastEvaluatedJavascript());
    }

    @Test
    public void savesALongPressedImage() {
        WebViewActivity activity = open("Help");
        // The hit test is set to an image so the long-click listener takes the image branch and
        // saves the file in the background; the test waits until a toast appears.
        shadowOf(webView(activity)).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "http://assets.example/icon/game1.png"));
        shadowOf(webView(activity)).getOnLongClickListener().onLongClick(webView(activity));
        TestUtil.waitFor(() -> toast() != null);
        // Formatting save_success_to_path_ with an empty argument gives the text that comes before
        // the path, so cutting that many characters leaves only the path. This works only while
        // the argument sits at the end of the string.
        String path = toast().substring(activity.getString(R.string.save_success_to_path_, "").length());
        assertTrue(path, new java.io.File(path).length() > 0);
    }

    @Test
    public void bridgeCallsThatNeedAUserSayLoginFirst() {
        WebViewActivity activity = open("Help");
        WebViewFragment.JsBridge bridge = bridge(activity);
        // Four bridge calls that need a logged-in user; each is expected to toast tip_unlogin.
        Runnable[] calls = {bridge::reward, () -> bridge.headline_report(1, "7", "T"), bridge::Certification, bridge::getContacts};
        for (Runnable call : calls) {
            // Clearing the toast makes toasted check this call's message and not one left from the
            // previous call.
            ShadowToast.reset();
            call.run();
            assertTrue(toasted(R.string.tip_unlogin));
        }
        // None of the refused calls may queue a screen.
        assertNull(started());
        ShadowToast.reset();
        // pay is not refused for a logged-out user here; this JSON is expected to end in
        // parse_err, which appears only after the main looper runs.
        bridge.pay(0, "{\"orderInfo\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasted(R.string.parse_err));
    }

    @Test
    public void payCalledOnTheBridgesThreadHandsTheResultToThePage() throws InterruptedException {
        TestUtil.login("13900000013");
        WebViewActivity activity = open("Pay");
        // pay is called off the main thread, as the WebView calls bridge methods, so the page
        // result must still arrive; join and then waitFor check exactly that.
        Thread bridgeThread = new Thread(() -> bridge(activity).pay(0, "{\"out_trade_no\":\"SO-web\",\"orderInfo\":\"x\"}"));
        bridgeThread.start();
        bridgeThread.join();
        TestUtil.waitFor(() -> String.valueOf(shadowOf(webView(activity)).getLastEvaluatedJavascript()).startsWith("javascript:onPayResult("));
    }

    @Test
    public void bridgeOpensTheAppsScreens() {
        TestUtil.login("13900000012");
        WebViewActivity activity = open("Help");
        WebViewFragment.JsBridge bridge = bridge(activity);
        // onLoginSuccess hands the current token back to the page as its return value.
        assertEquals(UserManager.getToken(), bridge.onLoginSuccess());
        bridge.seegame(1);
        assertEquals(GameDetailActivity.class.getName(), started());
        bridge.headline_report(3, "42", "Title");
        // headline_report's intent carries isReportTopLine and takes targetId from the first
        // argument, 3.
        Intent report = nextStarted();
        assertTrue(report.getBooleanExtra("isReportTopLine", false));
        assertEquals(3, report.getIntExtra("targetId", 0));
        bridge.Certification();
        assertEquals(RealnameRecognizeActivity.class.getName(), started());
        bridge.getContacts();
        assertEquals(ContactActivity.class.getName(), started());
        bridge.gotoPage("http://game.portal.example/app.php/notice/2");
        assertEquals(WebViewActivity.class.getName(), started());
        bridge.reward();
        assertNotNull(dialogView(activity, "RewardDialog"));

        String share = "{\"text\":\"Come play\",\"shareType\":2}";
        // share expects its JSON encoded as Base64; in this setup it ends in the not-installed
        // tip.
        bridge.share(Base64.encodeToString(share.getBytes(), Base64.DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasted(R.string.tip_wechat_not_install));
        bridge.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getJsonSendsThePagesRequestAndShowsTheAnswer() {
        WebViewActivity activity = open("Help");
        // getJson sends the request to the stub server and toasts the answer: the full request
        // gets "reported", and the request without params gets the server's complaint.
        bridge(activity).getJson(77, "{\"url\":\"headline/commentReport\",\"params\":{\"commentId\":3,\"reason\":\"spam\"}}");
        TestUtil.waitFor(() -> "reported".equals(toast()));
        bridge(activity).getJson(78, "{\"url\":\"headline/commentReport\"}");
        TestUtil.waitFor(() -> "comment and reason needed".equals(toast()));
        bridge(activity).getJson(79, "not json");
        // Input that is not JSON is refused at once with parse_err, without waiting for any
        // answer.
        assertTrue(toasted(R.string.parse_err));
    }

    @Test
    public void aHeadlineSharesItsLinkThroughTheShareSheet() {
        // The arguments are the page to load, the link to share, the bar title, the share text and
        // an image address. shareArticle must pass the link and text on to the share sheet through
        // its "shareInfo" argument.
        TopLineDetailActivity.start(PAGE, "http://game.portal.example/share/1", "Big news", "Read it", "http://assets.example/c.png");
        TopLineDetailActivity activity = startNext(TopLineDetailActivity.class);
        assertEquals("Big news", text(activity, R.id.tv_bar_title));
        bridge(activity).shareArticle();
        View sheet = dialogView(activity, "ShareFragment");
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareFragment");
        com.pelnotia.gamebox.bean.ShareInfo info = fragment.getArguments().getParcelable("shareInfo");
        assertEquals("http://game.portal.example/share/1", info.url);
        assertEquals("Read it", info.text);
        sheet.findViewById(R.id.tv_share_wechat).performClick();
        assertTrue(toasted(R.string.tip_wechat_not_install));
    }
}
