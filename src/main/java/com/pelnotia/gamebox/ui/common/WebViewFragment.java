/*
 * Hosts a WebView that loads a URL with channel and login parameters appended, and exposes a
 * JavaScript bridge named "gamebox" so page scripts can call into the app. onViewCreated must run
 * first: it configures the WebView, registers for EventBus events and loads the URL passed through
 * newInstance. ViewClient keeps the app's own hosts inside the view, where the bridge is, and
 * sends other web links to an external app. ChromeClient replaces script dialogs with app dialogs
 * and drives the progress bar. Results flow back to the page in two ways: bridge methods return
 * values directly, and PayEvent results are pushed to the page through callJs.
 */
package com.pelnotia.gamebox.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.GsonUtil;
import com.pelnotia.gamebox.base.util.ImageLoader;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.MineralPowerProgressInfo;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.channel.ChannelManager;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.helper.ApiRequest;
import com.pelnotia.gamebox.helper.CertificationHelper;
import com.pelnotia.gamebox.helper.LinkOpener;
import com.pelnotia.gamebox.helper.PayHelper;
import com.pelnotia.gamebox.helper.ShareHelper;
import com.pelnotia.gamebox.manager.CollectManager;
import com.pelnotia.gamebox.ui.contact.ContactActivity;
import com.pelnotia.gamebox.ui.dialog.InputDialog;
import com.pelnotia.gamebox.ui.dialog.RewardDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;
import com.pelnotia.gamebox.user.UserManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {
    private static final String TAG = WebViewFragment.class.getSimpleName();
    /** The app's own hosts: only their pages open here, where the bridge is. */
    private static final List<String> APP_HOSTS = Arrays.asList("api.sample-host.example", "api.example",
            "api.site.example", "portal.example", "game.portal.example", "agreement.example", "game.appsite.example",
            "game.coinbox.example", "game.example", "assets.example");

    /**
     * Null until onViewCreated runs, so reload, loadUrl and onBackPressed must not be called
     * before the view exists.
     */
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Optional; when it is null, page titles are dropped.
     */
    private TitleListener listener;
    /**
     * Holds the argument URL without the appended parameters, so a later reload can rebuild them
     * from the current login state.
     */
    private String url;

    /**
     * The promote_id parameter is always added through LinkOpener.append; token and userId are
     * added only while a user is logged in, so a logged-out page receives only the channel
     * parameter.
     */
    private String appendParams(String url) {
        url = LinkOpener.append(url, "promote_id", ChannelManager.getInstance().getPromoteId());
        if (!UserManager.isLoggedIn()) {
            return url;
        }
        url = LinkOpener.append(url, "token", UserManager.getToken());
        url = LinkOpener.append(url, "userId", UserManager.getUserId());
        return url;
    }

    /**
     * Puts the raw URL in the arguments under "url", where onViewCreated reads it back.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads whatever the WebView currently shows, without calling appendParams again.
     */
    public void reload() {
        webView.reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_web;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    /**
     * Every load goes through appendParams, so the caller passes the bare URL.
     */
    public void loadUrl(String url) {
        url = appendParams(url);
        Logger.d(TAG, "open url " + url);
        webView.loadUrl(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserEvent event) {
        if (event.type == 2) {
            loadUrl(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        switch (event.code) {
            case 0:
                callJs("onPayResult", 200);
                break;

            default:
                callJs("onPayResult", event.code);
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        webView = findView(R.id.webview);
        progressBar = findView(R.id.pb_progress);
        EventBusUtils.register(this);

        WebSettings settings = webView.getSettings();
        // Network images stay blocked until ViewClient.onPageFinished clears the flag, so page
        // text and layout load before the images.
        settings.setBlockNetworkImage(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Every load goes to the network and skips the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The page sees this as a global named gamebox; only methods annotated with
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JsBridge(), "gamebox");
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // Only image hits trigger a save; long presses on anything else fall straight through to
        // the final return.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    final String extra = result.getExtra();

                    // The download runs off the main thread; any Throwable is only printed, so a
                    // failed download shows no message to the user.
                    HttpRequest.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Bitmap bitmap = ImageLoader.downloadBitmap(extra);
                                if (bitmap != null) {
                                    // The save and the toast are posted back to the view's UI
                                    // thread; the toast appears only when saveImage returns a
                                    // path.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String filePath = ImageLoader.saveImage(getContext(), bitmap);
                                            if (filePath != null) {
                                                Toaster.showText(getString(R.string.save_success_to_path_, filePath));
                                            }
                                        }
                                    });
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Returning false leaves the long press unconsumed, so the WebView's default
                // long-press handling still runs.
                return false;
            }
        });

        // Without arguments the WebView is fully set up but loads nothing, and url stays null.
        if (getArguments() == null) {
            return;
        }

        url = getArguments().getString("url");
        loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public WebViewFragment setListener(TitleListener listener) {
        this.listener = listener;
        return this;
    }

    class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContent(message);
            builder.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.cancel();
                }
            });

            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.confirm();
                }
            });
            builder.show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContent(message);
            builder.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.cancel();
                }
            });

            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.confirm();
                }
            });
            builder.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            InputDialog.InputDialogBuilder builder = InputDialog.createBuilder();
            builder.setTitle(message);
            builder.setDefaultText(defaultValue);
            builder.setCallback(new InputDialog.InputCallback() {
                @Override
                public void onCancel() {
                    result.cancel();
                }

                @Override
                public boolean onConfirm(String text, EditText view) {
                    result.confirm(text);
                    return true;
                }
            });
            builder.build().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (CommonUtils.isNotEmpty(title) && listener != null) {
                listener.onTitleReceived(title);
            }
        }
    }

    class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Images are unblocked here, after the page has finished loading with them blocked;
            // the automatic-load flag is turned on only if it is off.
            view.getSettings().setBlockNetworkImage(false);
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(TAG, "url:%s", url);

            // another site opens in the browser, away from the bridge
            if (URLUtil.isNetworkUrl(url) && !APP_HOSTS.contains(Uri.parse(url).getHost())) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * The WebView calls these methods on a background thread, so the methods that touch the UI hop
     * to the main thread with runOnUiThread.
     */
    class JsBridge {
        @JavascriptInterface
        public void copy(String str) {
            StringUtils.copyToClipboard(str);
        }

        @JavascriptInterface
        public void getJson(int requestCode, String data) {
            new ApiRequest(getContext()).fetchJson(requestCode, data);
        }

        @JavascriptInterface
        public void close() {
            if (getActivity() != null) getActivity().finish();
        }

        @JavascriptInterface
        public void seegame(int gameId) {
            GameDetailActivity.start(gameId);
        }

        @JavascriptInterface
        public void reward() {
            if (!UserManager.isLoggedIn()) {
                Toaster.showRes(R.string.tip_unlogin);
                return;
            }
            RewardDialog dialog = new RewardDialog();
            dialog.show();
        }

        @JavascriptInterface
        public String onLoginSuccess() {
            return UserManager.getToken();
        }

        @JavascriptInterface
        public void gotoPage(final String url) {
            LinkOpener.open(getContext(), url, false);
        }

        @JavascriptInterface
        public void share(final String base64ShareInfo) {
            final Activity activity = getActivity();
            if (CommonUtils.isActivityValid(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareInfo shareInfo = GsonUtil.fromJson(new String(Base64.decode(base64ShareInfo, Base64.DEFAULT), StandardCharsets.UTF_8), ShareInfo.class);
                        if (shareInfo != null) {
                            shareInfo.isDirectShare = true;
                            ShareHelper.share(shareInfo);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void shareArticle() {
            final Activity activity = getActivity();
            if (activity instanceof TopLineDetailActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TopLineDetailActivity) getActivity()).share();
                    }
                });
            }
        }


        @JavascriptInterface
        public void gotoLogin() {
            UserManager.gotoLogin();
        }

        @JavascriptInterface
        public void headline_report(int headLineType, String headLineId, String title) {
            if (!UserManager.isLoggedIn()) {
                Toaster.showRes(R.string.tip_unlogin);
            } else {
                ReportActivity.start(true, headLineType, headLineId, title);
            }
        }

        @JavascriptInterface
        public void Certification() {
            if (!UserManager.isLoggedIn()) {
                Toaster.showRes(R.string.tip_unlogin);
            } else {
                new CertificationHelper().start();
            }
        }

        @JavascriptInterface
        public void getContacts() {
            if (!UserManager.isLoggedIn()) {
                Toaster.showRes(R.string.tip_unlogin);
            } else {
                CommonUtils.startActivity(ContactActivity.class);
            }
        }

        @JavascriptInterface
        public void pay(final int type, final String data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payOnMainThread(type, data);
                }
            });
        }

        private void payOnMainThread(int type, String data) {
            // data must be JSON with out_trade_no; type 0 also needs an orderInfo string, type 1
            // passes the whole object on, and other types parse but pay nothing; a missing key or
            // bad JSON shows parse_err.
            try {
                JSONObject object = new JSONObject(data);
                String outTradeNo = object.getString("out_trade_no");
                if (type == 0) {
                    PayHelper.pay(getActivity(), outTradeNo, object.getString("orderInfo"));
                } else if (type == 1) {
                    PayHelper.pay(getActivity(), outTradeNo, object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toaster.showRes(R.string.parse_err);
            }
        }

        @JavascriptInterface
        public void showMineralPowerTip(String result) {
            ApiResponse response = new ApiResponse(result);
            CollectManager.getInstance().setMineralPowerProgress(
                    response.getObject(MineralPowerProgressInfo.class, "mineral"));
        }
    }

    /** 调用js方法 */
    private void callJs(final String method, final Object... args) {
        // Each argument is appended with its toString value and no quoting, so
        // callJs("onPayResult", 200) runs javascript:onPayResult(200); the body is posted so it
        // runs on the view's thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("javascript:");
                builder.append(method);
                builder.append("(");

                // With no arguments the call becomes method() with empty parentheses.
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        builder.append(args[i]);
                        if (i != args.length - 1) builder.append(",");
                    }
                }
                builder.append(")");

                Logger.d(TAG, "callJsInterface " + builder.toString());
                // The null callback discards whatever the script returns.
                webView.evaluateJavascript(builder.toString(), null);
            }
        });
    }

    /**
     * Lets the host show each non-empty page title, for example in its toolbar.
     */
    public interface TitleListener {
        void onTitleReceived(String title);
    }
}
