/*
 * Builds and sends HTTP requests through one shared OkHttp client, working as a reusable fluent
 * builder. setUrl or setPath starts a new request: it draws a fresh id and resets the per-request
 * state. The setters then fill the request, and execute adds common identity parameters, encodes
 * the params as a query string, form, JSON or plain-text body, and enqueues the call. Pending
 * calls are kept per instance, keyed by request id, so execute will not start the same id twice
 * and cancel can find a call. Responses arrive on OkHttp threads and are posted to the main
 * thread, which hides the loading view and calls the callback unless the instance was canceled.
 */
package com.pelnotia.gamebox.base.http;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.channel.ChannelManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import http.HttpCall;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpRequest {
    public static final String TAG = "HttpRequest";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Shared id source for all instances; setUrl draws the next id for every new request.
     */
    private static final RequestIdCounter requestIds = new RequestIdCounter(100000);
    /**
     * Weak keys and weak values, so this map alone keeps neither an owner nor its request alive;
     * getInstance fills it and cancelFor removes from it.
     */
    private static WeakHashMap<Object, WeakReference<HttpRequest>> requestsByOwner = new WeakHashMap<>();
    private static final OkHttpClient client;
    private static ExecutorService threadPool;
    private static ExecutorService serialExecutor;
    /**
     * Set by cancelAll; once true, every later response, failure and main-thread notification of
     * this instance is dropped, and nothing in the code sets it back.
     */
    private boolean canceled;
    private int requestId;
    /**
     * Extra headers for the next request only, since buildRequestBuilder copies them and then
     * clears the map.
     */
    private Map<String, String> headers;
    /**
     * Cleared after each send by buildBody or sendGet, and again by setUrl.
     */
    private Map<String, Object> params = new HashMap<>();
    private boolean saveSession = true;
    private String url;
    private int method = POST;
    /**
     * Pending calls keyed by request id, accessed under this instance's monitor from both the
     * caller's thread and OkHttp's callback threads.
     */
    private SparseArray<HttpCall> calls = new SparseArray<>();
    /**
     * Bound to the main looper so that callbacks and loading-view changes run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private View loadingView;
    private ResponseParser parser;
    private boolean showLoading = true;

    static {
        // Every request goes direct, bypassing any system proxy, with a 10 s connect timeout and
        // 30 s read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ClientHook());
        builder.proxy(Proxy.NO_PROXY);
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        builder.cookieJar(new ClientExtension());
        client = builder.build();

        // These pools serve submitTask and runSerial only; the HTTP calls themselves run on
        // OkHttp's own dispatcher.
        threadPool = Executors.newFixedThreadPool(12);
        serialExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns the request cached for this owner, or creates and caches one if none exists or the
     * old one was collected; a null owner gets a fresh, uncached instance.
     */
    public static HttpRequest getInstance(Object owner) {
        if (owner == null)
            return create();

        WeakReference<HttpRequest> reference = requestsByOwner.get(owner);
        HttpRequest request = reference != null ? reference.get() : null;
        if (request == null) {
            request = create();
            requestsByOwner.put(owner, new WeakReference<>(request));
        }
        return request;
    }

    public static HttpRequest create() {
        return new HttpRequest();
    }

    private Request.Builder buildRequestBuilder() {
        Request.Builder builder = new Request.Builder();

        builder.header("HTTP_ACCEPT", "text/json");

        // add any custom headers, then clear
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet())
                builder.header(entry.getKey(), entry.getValue());
            // Cleared so these headers are not sent again with the next request built by this
            // instance.
            headers.clear();
        }

        return builder;
    }

    /**
     * Removing the mapping matters because the canceled instance drops all later results; the next
     * getInstance for this owner therefore builds a new one.
     */
    public static void cancelFor(Object owner) {
        WeakReference<HttpRequest> reference = requestsByOwner.remove(owner);
        HttpRequest request = reference != null ? reference.get() : null;
        if (request != null) {
            request.cancelAll();
        }
    }

    /**
     * Forgets the pending call under this id without canceling it, so execute accepts this id
     * again, and returns -1 as documented for DROP.
     */
    private synchronized int dropCall(int id, HttpCallback callback) {
        calls.remove(id);
        return -1;
    }

    private RequestBody buildBody(boolean asJson) {
        FormBody.Builder formBuilder = null;
        JSONObject json = null;
        if (asJson) {
            json = new JSONObject();
        } else {
            formBuilder = new FormBody.Builder();
        }

        if (params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    if (asJson) {
                        json.put(entry.getKey(), entry.getValue());
                    } else {
                        // A null value throws here; the catch logs it and skips just that entry.
                        formBuilder.add(entry.getKey(), entry.getValue().toString());
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "parseRequestDataErr", e);
                    e.printStackTrace();
                }
            }
            // Params are consumed here, so a second execute without new putParam calls sends only
            // the common fields.
            params.clear();
        }

        return asJson ? RequestBody.create(JSON_TYPE, json.toString()) : formBuilder.build();
    }

    /**
     * @param callback 回调接口
     * @return 请求id；该id的请求仍在进行时返回0，REMOVE、DROP方式返回-1
     */
    public synchronized int execute(HttpCallback callback) {
        // The id only changes in setUrl or setId, so calling execute twice in a row while the
        // first call is still pending returns 0 the second time and sends nothing.
        if (calls.get(requestId) != null) {
            return 0;
        }

        if (showLoading && loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Overwrites any caller-supplied values for these keys, except token.
        fillCommonParams();

        int id;
        switch (method) {
            case GET:
                id = requestId;
                sendGet(id, callback);
                break;
            case POST:
                id = requestId;
                sendPost(id, callback, false);
                break;
            case POST_JSON:
                id = requestId;
                sendPost(id, callback, true);
                break;
            // REMOVE and DROP send nothing; they only drop the entry for the current id and return
            // -1.
            case REMOVE:
                id = removeCall(requestId, callback);
                break;
            case DROP:
                id = dropCall(requestId, callback);
                break;
            // Routed through the form path, but sendPost checks the method itself and builds a
            // text body instead.
            case POST_TEXT:
                id = requestId;
                sendPost(id, callback, false);
                break;
            default:
                id = requestId;
                sendPost(id, callback, false);
                break;
        }

        return id;
    }

    private void fillCommonParams() {
        params.put("promote_id", ChannelManager.getInstance().getPromoteId());
        // A caller can send a different token by putting one before execute.
        if (params.get("token") == null)
            params.put("token", UserManager.getToken());
        params.put("user_id", UserManager.getUserId());
        params.put("user_account", UserManager.getAccount());
        params.put("device_id", DeviceConfig.getDeviceId(AppContext.get()));
        params.put("mac", DeviceConfig.getMac(AppContext.get()));
        params.put("app_version_code", 269060);
        params.put("app_version_name", "2.6.4.9060");
    }

    /**
     * Must follow setUrl, because setUrl replaces the id with a new one from the counter.
     */
    public HttpRequest setId(int id) {
        this.requestId = id;
        return this;
    }

    /**
     * Must follow setUrl, because setUrl resets the method to POST.
     */
    public HttpRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    private int sendPost(final int id, HttpCallback callback, boolean asJson) {
        RequestBody body;
        // Only the "body" param is sent as the text, so the common fields are left out, and params
        // are not cleared on this path until the next setUrl.
        if (method == POST_TEXT) {
            body = RequestBody.create(TEXT_TYPE, params.get("body").toString());
        } else {
            body = buildBody(asJson);
        }

        Request.Builder builder = buildRequestBuilder();
        builder.url(url);
        builder.post(body);
        Request request = builder.build();

        return enqueue(request, id, callback);
    }

    private int sendGet(final int id, HttpCallback callback) {
        StringBuilder urlBuilder = new StringBuilder(url);
        // append the params to the url
        if (params.size() > 0) {
            // Keys are appended as they are and values are URL-encoded, so {a=1, b="x y"} gives
            // url?a=1&b=x+y in HashMap order.
            urlBuilder.append("?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    urlBuilder.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
                            .append("&");
                } catch (Exception e) {
                    Logger.error(TAG, "parseRequestDataErr", e);
                    e.printStackTrace();
                }
            }
            params.clear();
            // Removes the trailing "&" left by the last pair.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }

        Request.Builder builder = buildRequestBuilder();
        builder.url(urlBuilder.toString());
        builder.get();

        return enqueue(builder.build(), id, callback);
    }

    private synchronized int removeCall(int id, HttpCallback callback) {
        calls.remove(id);
        return -1;
    }

    /**
     * The call is recorded before it is enqueued, so a cancel made right after execute can always
     * find it.
     */
    private synchronized int enqueue(Request request, final int id, final HttpCallback callback) {
        final HttpCall call = new HttpCall(client.newCall(request));
        calls.put(id, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // After cancelAll, results are dropped silently, and the calls map is not touched
                // here.
                if (canceled) return;

                // 从列队中删除
                synchronized (HttpRequest.this) { calls.remove(id); }

                // OkHttp reports a canceled call as an IOException with the message "Canceled"; it
                // goes to the onCanceled hook rather than to the callback.
                if (e != null && "Canceled".equalsIgnoreCase(e.getMessage())) {
                    onCanceled(id);
                } else if (callback != null) {
                    notifyFailure(id, callback, call, e);
                }
            }

            @Override
            public void onResponse(Call httpCall, Response response) {
                if (canceled) return;

                // 从列队中删除
                synchronized (HttpRequest.this) { calls.remove(id); }

                if (callback != null) {
                    // Parsing runs on the OkHttp thread, before the result is posted to the main
                    // thread.
                    ApiResponse apiResponse = wrapResponse(response);
                    notifySuccess(id, callback, apiResponse, call);
                }
            }
        });
        return id;
    }

    private ApiResponse wrapResponse(Response response) {
        return parser != null ? parser.parse(response) : new ApiResponse(response);
    }

    /**
     * Starts a new request: it takes a new id and resets headers, params, parser, showLoading and
     * method. The loading view and saveSession carry over to the next request.
     */
    public HttpRequest setUrl(String url) {
        requestId = requestIds.nextId();

        if (headers != null)
            headers.clear();
        params.clear();
        parser = null;
        showLoading = true;
        this.url = url;
        method = POST;
        return this;
    }

    /**
     * Prefixes a fixed API base URL to the path.
     */
    public HttpRequest setPath(String path) {
        setUrl("https://api.sample-host.example/app.php/" + path);
        return this;
    }

    public HttpRequest putParam(String key, Object value) {
        params.put(key, value);
        return this;
    }


    public HttpRequest putParams(Map<String, Object> map) {
        if (map == null) return this;

        params.putAll(map);
        return this;
    }

    public HttpRequest setLoadingView(View view) {
        loadingView = view;
        return this;
    }

    public HttpRequest setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest setSaveSession(boolean save) {
        this.saveSession = save;
        return this;
    }

    /**
     * Removes the entry even if the call was already canceled or was never there.
     */
    public synchronized void cancel(int id) {
        HttpCall call = calls.get(id);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        calls.remove(id);
    }

    public HttpRequest setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    // add tasks, return Future which can get task status and result
    public static Future<?> submitTask(Runnable task) {
        return threadPool.submit(task);
    }

    /**
     * Empty hook for subclasses; it runs on the OkHttp thread.
     */
    protected void onCanceled(int id) {
    }

    public synchronized void cancelAll() {
        // Set before the calls are canceled, so their "Canceled" failures are dropped rather than
        // reaching onCanceled.
        canceled = true;
        int size = calls.size();
        // cancel()会从calls中移除，因此倒序遍历
        for (int i = size - 1; i >= 0; i--) {
            cancel(calls.keyAt(i));
        }
    }

    protected void notifySuccess(final int id, final HttpCallback callback, final ApiResponse response,
                                 final HttpCall call) {
        // Runs on the main thread, and the loading view is hidden even when the instance was
        // canceled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
                        loadingView.setVisibility(View.GONE);
                    if (canceled) return;

                    if (response.isSuccess()) {
                        callback.onSuccess(id, response, call);
                    } else {
                        // The response code is passed to UserManager only when saveSession is on,
                        // and only for unsuccessful responses.
                        if (saveSession) UserManager.handleResponseCode(response.code);
                        callback.onFailure(id, response, call, response.exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    Logger.error(TAG, e);
                    // An exception thrown by onSuccess itself also ends up here, so a callback can
                    // get onSuccess followed by onFailure for the same response.
                    callback.onFailure(id, response, call, e);
                }
            }
        });
    }

    protected void notifyFailure(final int id, final HttpCallback callback, final HttpCall call,
                                 final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
                        loadingView.setVisibility(View.GONE);
                    if (canceled) return;
                    // A transport failure carries the shared ApiResponse.FAILURE rather than a
                    // parsed response.
                    callback.onFailure(id, ApiResponse.FAILURE, call, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    Logger.error(TAG, e);
                }

            }
        });
    }

    /**
     * Tasks run one at a time, in the order they were submitted.
     */
    public static Future<?> runSerial(Runnable task) {
        return serialExecutor.submit(task);
    }

    /**
     * Values accepted by setMethod; REMOVE and DROP send no request.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int POST_JSON = 2;
    public static final int REMOVE = 3;
    public static final int DROP = 4;
    public static final int POST_TEXT = 5;

    /**
     * Both methods are called on the main thread.
     */
    public interface HttpCallback {
        void onSuccess(int id, ApiResponse response, HttpCall call);

        void onFailure(int id, ApiResponse response, HttpCall call, Exception e);
    }

}
