/*
 * Runs a payment in three steps. It creates the order on the server, then queries the result on
 * the channel's path, then posts a PayEvent for whoever waits. A PayCallback, when given, adds
 * params before the order is sent and learns the trade number as soon as it exists. Every failure
 * shows the response's error and posts a non-zero code, so a listener gets a PayEvent whether the
 * payment passes or fails.
 */
package com.pelnotia.gamebox.helper;

import android.app.Activity;

import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.event.PayEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import http.HttpCall;

/**
 * Alipay and WeChat payments: creates the order on the server, takes it through the channel and posts the result as
 * a PayEvent (code 0 paid; otherwise the server's code). No payment SDK is served, so the channel step asks the
 * server for the order's result (pay/alipay_result, pay/wechat_result).
 */
public class PayHelper {
    public static final int PAY_WAY_ALIPAY = 1;
    public static final int PAY_WAY_WECHAT = 2;

    /**
     * The form with no callback; the int amount widens to double.
     */
    public static void pay(Activity activity, boolean isAlipay, int amount, String type) {
        pay(activity, isAlipay, amount, type, null);
    }

    /**
     * @param amount the coins a coin order buys (BuyCoinActivity; RechargeActivity, at 1 yuan a coin), else the yuan
     *               the order costs (a game's order, an unlock)
     * @param type   the order's kind, also sent in the JSON params unless the callback sets it
     */
    public static void pay(final Activity activity, final boolean isAlipay, double amount, String type, final PayCallback callback) {
        // params go to the request's top level, while json goes whole into its "extra" field as
        // one string.
        Map<String, Object> params = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // The callback runs after "type" is put in json, so it may replace it there. amount,
            // pay_way, type and extra are put on the request after the callback's params.
            if (callback != null) {
                callback.fillPayParams(params);
                callback.fillJsonParams(json);
            }
        } catch (JSONException e) {
            // A JSONException from the callback is thrown to the caller as an unchecked
            // IllegalArgumentException, before any request is sent.
            throw new IllegalArgumentException(e);
        }
        HttpRequest request = newRequest(activity);
        request.setPath("pay/create_order");
        request.setId(3004);
        request.putParams(params);
        request.putParam("amount", amount);
        request.putParam("pay_way", isAlipay ? PAY_WAY_ALIPAY : PAY_WAY_WECHAT);
        request.putParam("type", type);
        request.putParam("extra", json.toString());
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int id, ApiResponse response, HttpCall call) {
                // An answer without data.out_trade_no counts as a failure: code -1 and no order
                // number.
                String outTradeNo = response.getString("data.out_trade_no", null);
                if (outTradeNo == null) {
                    response.showError();
                    postResult(-1, null);
                    return;
                }
                // onOrderCreated runs before the channel step, so the caller knows the order even
                // if that step fails.
                if (callback != null) callback.onOrderCreated(outTradeNo);
                if (isAlipay) {
                    pay(activity, outTradeNo, response.getString("data.orderInfo", null));
                } else {
                    JSONObject data;
                    try {
                        // For WeChat the whole data object holds the pay params; if it cannot be
                        // read, data is null and an empty prepayid is sent.
                        data = new JSONObject(response.getData());
                    } catch (JSONException | RuntimeException e) {
                        data = null;
                    }
                    pay(activity, outTradeNo, data);
                }
            }

            @Override
            public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
                response.showError();
                postResult(failureCode(response), null);
            }
        });
    }

    /**
     * Pays an order through Alipay with the order string the server signed.
     */
    public static void pay(Activity activity, String outTradeNo, String orderInfo) {
        HttpRequest request = newRequest(activity);
        request.setPath("pay/alipay_result");
        request.putParam("orderInfo", orderInfo == null ? "" : orderInfo);
        queryResult(request, 3005, outTradeNo);
    }

    /**
     * Pays an order through WeChat with the pay request params (appid, partnerid, prepayid, ...) the server gave.
     */
    public static void pay(Activity activity, String outTradeNo, JSONObject params) {
        HttpRequest request = newRequest(activity);
        request.setPath("pay/wechat_result");
        request.putParam("prepayid", params == null ? "" : params.optString("prepayid"));
        queryResult(request, 3006, outTradeNo);
    }

    /**
     * Both channel paths end here: any success posts code 0 with the trade number, and any failure
     * posts the server's code.
     */
    private static void queryResult(HttpRequest request, int id, final String outTradeNo) {
        request.setId(id);
        request.putParam("out_trade_no", outTradeNo);
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int id, ApiResponse response, HttpCall call) {
                postResult(0, outTradeNo);
            }

            @Override
            public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
                response.showError();
                postResult(failureCode(response), outTradeNo);
            }
        });
    }

    private static HttpRequest newRequest(Activity activity) {
        HttpRequest request = HttpRequest.create();
        if (activity instanceof BaseActivity) request.setLoadingView(((BaseActivity) activity).getLoadingView());
        return request;
    }

    /**
     * A failure carrying code 0 would read as paid, so it becomes -1; code 5, for example, stays
     * 5.
     */
    private static int failureCode(ApiResponse response) {
        return response.code == 0 ? -1 : response.code;
    }

    private static void postResult(int code, String outTradeNo) {
        PayEvent event = new PayEvent();
        event.setResultCode(code);
        event.setOrderNo(outTradeNo);
        event.setTradeNo(outTradeNo);
        event.post();
    }

    /**
     * A pay password is too simple when its digits are all the same or run up or down by one (111111, 123456, 654321).
     */
    public static boolean isStrongPassword(String password) {
        // null and strings shorter than two characters are not strong.
        if (password == null || password.length() < 2) return false;
        // The first two characters set the step; any larger step makes the password strong at
        // once. Otherwise every later pair must keep that same step for the password to be weak.
        // "123457" has step 1 until 5 to 7, so it is strong; "2345" keeps step 1 throughout and is
        // weak.
        int step = password.charAt(1) - password.charAt(0);
        if (Math.abs(step) > 1) return true;
        for (int i = 2; i < password.length(); i++) {
            if (password.charAt(i) - password.charAt(i - 1) != step) return true;
        }
        return false;
    }

    /**
     * fillPayParams and fillJsonParams run synchronously before the order request is sent;
     * onOrderCreated runs when the server's answer carries a trade number.
     */
    public interface PayCallback {
        void onOrderCreated(String orderId);

        void fillPayParams(Map<String, Object> params);

        void fillJsonParams(JSONObject params) throws JSONException;
    }
}
