/*
 * Base for the app's screens: it registers the screen in ActivityStack, cancels the screen's HTTP
 * requests and its EventBus registration when destroyed, and offers shortcuts for finding, filling
 * and showing views. Results from other activities and from permission prompts go to the added
 * BaseHelper objects in turn. A failed request shows the response's error unless the screen is
 * finishing; subclasses override onSuccess and the other hooks they need.
 */
package com.pelnotia.gamebox.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.http.ResponseParser;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import http.HttpCall;

public class BaseActivity extends FragmentActivity implements HttpRequest.HttpCallback, View.OnClickListener {

    protected Context context;

    private final List<BaseHelper> helpers = new ArrayList<>();
    private final List<HttpRequest> requests = new ArrayList<>();
    private View loadingView;
    /**
     * True between onResume and onPause; isActive also requires that the screen is not finishing.
     */
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStack.getInstance().push(this);
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Pushing again on every resume moves this screen back to the top of the stack, so
        // currentActivity finds it again after another screen has closed.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        active = false;
        // Cancels every request made through newRequest, the only way requests enter this list.
        for (HttpRequest request : requests) {
            request.cancelAll();
        }
        requests.clear();
        EventBusUtils.unregister(this);
        // Removed before super.onDestroy, so from here on ActivityStack no longer returns this
        // screen.
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Colours the status bar with the app's main colour.
     */
    protected void initStatusBar() {
        // API 21 is the first level with setStatusBarColor; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_main));
        }
    }

    /**
     * Lets the content draw under a transparent status bar; screens then pad their own status bar
     * view (initStatusBarView).
     */
    public void setupWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up the layout flags let the content extend under the bar while the bar
            // itself turns transparent; older devices fall back to the translucent status flag.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Draws the content under the status bar and gives the view standing for it the status bar's
     * height.
     */
    public void initStatusBarView(View statusBarView) {
        setupWindow();
        if (statusBarView == null) return;
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        // Relies on the view already having layout params, which it has once it sits in an
        // inflated layout.
        lp.height = KeyboardUtils.getStatusBarHeight();
        statusBarView.setLayoutParams(lp);
    }

    /**
     * Draws the content under the status bar; the layout's status_bar view gets the given height,
     * or the status bar's own height when it is negative.
     */
    public void setStatusBarHeight(int height) {
        setupWindow();
        View statusBarView = findViewById(R.id.status_bar);
        if (statusBarView == null) return;
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        // For example -1 gives the bar's own height, while 0 collapses the view.
        lp.height = height < 0 ? KeyboardUtils.getStatusBarHeight() : height;
        statusBarView.setLayoutParams(lp);
    }

    public boolean isActive() {
        return active && !isFinishing();
    }

    /**
     * Unchecked cast: the caller's declared type must match the view, or a ClassCastException is
     * thrown where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T bindClick(int id, View.OnClickListener listener) {
        T view = findView(id);
        if (view != null) view.setOnClickListener(listener);
        return view;
    }

    /**
     * Sets a view's value: text (a CharSequence, a string resource or any other value as text) on
     * a TextView, an image (URL, file or drawable resource) on an ImageView.
     */
    public <T extends View> T setText(int id, Object value) {
        T view = findView(id);
        CommonUtils.setViewValue(view, value);
        return view;
    }

    public void showView(int id) {
        View view = findView(id);
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public void hideView(int id) {
        View view = findView(id);
        if (view != null) view.setVisibility(View.GONE);
    }

    /**
     * A loading cover over the whole content, made on first use.
     */
    public View getLoadingView() {
        if (loadingView == null) {
            // android.R.id.content is the frame that holds the screen's layout; adding the cover
            // to it last puts it above everything already there. Inflating with the parent but
            // without attaching gives it the frame's layout params.
            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            loadingView = LayoutInflater.from(this).inflate(R.layout.layout_loading, content, false);
            loadingView.setVisibility(View.GONE);
            content.addView(loadingView);
        }
        return loadingView;
    }

    public void showLoading(boolean show) {
        getLoadingView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A new request of this screen; open requests are cancelled when the screen is destroyed.
     */
    public HttpRequest newRequest() {
        HttpRequest request = HttpRequest.create();
        requests.add(request);
        return request;
    }

    /**
     * Tag for this screen's requests: the class name, so all instances of the same screen share
     * it.
     */
    public Object getRequestTag() {
        return getClass().getName();
    }

    public ResponseParser createParser() {
        return new ResponseParser();
    }

    public Map<String, Object> commonParams() {
        return AccountUtils.getCommonParams();
    }

    public BaseHelper getHelper(Class<? extends BaseHelper> cls) {
        for (BaseHelper helper : helpers) {
            if (cls.isInstance(helper)) return helper;
        }
        return null;
    }

    public void addHelper(BaseHelper helper) {
        // A helper is added at most once, and the order of adding is the order in which results
        // reach helpers.
        if (!helpers.contains(helper)) helpers.add(helper);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterating over a copy lets a helper add or remove helpers while a result is handed out;
        // the first helper that returns true ends the loop.
        for (BaseHelper helper : new ArrayList<>(helpers)) {
            if (helper.onActivityResult(requestCode, resultCode, data)) return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (BaseHelper helper : new ArrayList<>(helpers)) {
            if (helper.onRequestPermissionsResult(requestCode, permissions, grantResults)) return;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; a subclass that sets itself as click listener for
        // other views must handle those ids itself.
        if (v.getId() == R.id.iv_back) onBackPressed();
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        // A finishing screen shows no error.
        if (isFinishing()) return;
        response.showError();
    }
}
