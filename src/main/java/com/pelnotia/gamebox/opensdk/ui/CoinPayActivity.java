/*
 * Confirms an SDK coin payment. It reads the request and order data from the launching intent,
 * then checks login, age status and pay password, and runs an optional quota query before asking
 * for the pay password. Both the quota query (request 1043) and the user-info sync lead to the
 * balance check, which opens the password dialog only when the refreshed balance covers the price.
 * The password triggers one signed, Base64-encoded pay request. The noLogin extra picks its id,
 * 3002 or 3003, and that id routes the shared onSuccess and onFailure callbacks. Outcomes go out
 * as a posted PayEvent: 0 with a trade number on success, -1 when the user backs out.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.base.http.ResponseParser;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.util.AccountUtils;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.opensdk.pay.CoinPayRequest;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.pay.ForgetPayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import com.pelnotia.gamebox.ui.user.VipDetailActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinPayActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Filled from the intent extras in readIntent. Its title, appName, description, appId,
     * extData, token and openId feed the views, the pay parameters and the signature.
     */
    private CoinPayRequest payRequest;
    /**
     * The coin amount shown and charged, taken from the double extra price rather than
     * payRequest.price. It is compared as-is with the unused quota, compared with the balance
     * after the balance goes through toCoinValue, and sent after its own toCoinValue conversion.
     */
    private double price;
    /**
     * Sent unchanged as list_price; 0 when the extra is absent.
     */
    private int listPrice;
    /**
     * Echoed in every PayEvent so the receiver can match the result; an empty string when the
     * extra is missing.
     */
    private String orderNo;
    /**
     * When true, the no-login endpoint and request id 3003 are used and sdktoken is left out of
     * the parameters.
     */
    private boolean noLogin;
    /**
     * Sent as coupon_id; 0 when no coupon_id extra was given.
     */
    private int couponId;
    /**
     * Defaults to true, so the pay_limit query runs unless the launcher passes false explicitly.
     */
    private boolean limitedToPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sdk_coin_pay);
        titleBar.setTitle(R.string.confirm_pay);
        readIntent();
    }

    /**
     * With no intent the activity finishes before any view is filled. Otherwise it fills the
     * fields and views and binds the confirm button last.
     */
    private void readIntent() {
        if (getIntent() == null) {
            finish();
            return;
        }
        payRequest = new CoinPayRequest();
        payRequest.readFromBundle(getIntent().getExtras());
        orderNo = getIntent().getExtras().getString("order", "");
        noLogin = getIntent().getExtras().getBoolean("nologin");
        setText(R.id.tv_product_name, payRequest.title);
        setText(R.id.tv_payee, payRequest.appName);
        price = getIntent().getDoubleExtra("price", 0);
        listPrice = getIntent().getIntExtra("list_price", 0);
        setText(R.id.tv_price, ResUtils.getFormatted(R.string.x_sdk_coin, CoinFormatter.format(price)));
        couponId = getIntent().getIntExtra("coupon_id", 0);
        limitedToPay = getIntent().getBooleanExtra("isLimitedToPay", true);

        bindClick(R.id.btn_confirm, this);
    }

    /**
     * Reached from the balance check and again from the retry button after a 2057 or 2059 failure.
     * The retry path does not re-check the balance.
     */
    private void showPayPasswordDialog() {
        InputPayPasswordDialog.PayPasswordDialogBuilder builder = InputPayPasswordDialog.builder();
        builder.setTitle(payRequest.title);
        builder.setPrice(String.valueOf(price));
        builder.setListener(new InputPayPasswordDialog.PasswordListener() {

            @Override
            public void onPasswordInput(String password) {
                // Without valid user info no request is sent; only a toast is shown.
                if (UserManager.isUserInfoValid()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("boxtoken", UserManager.getToken());
                    map.put("sdk_version", "0");
                    map.put("title", payRequest.title);
                    // The price is converted with toCoinValue, while list_price is sent as
                    // received.
                    map.put("price", String.valueOf(CoinFormatter.toCoinValue(price)));
                    map.put("list_price", String.valueOf(listPrice));
                    map.put("body", payRequest.description);
                    map.put("game_appid", payRequest.appId);
                    map.put("extend", payRequest.extData);
                    map.put("coupon_id", String.valueOf(couponId));
                    // The SDK token is signed and sent only on the logged-in path.
                    if (!noLogin) {
                        map.put("sdktoken", payRequest.token);
                    }
                    // The password is added before signing, so it is part of both the encoded JSON
                    // and the signed value string.
                    map.put("pay_passwd", password);
                    // All fields travel inside this single body parameter, not as separate form
                    // fields.
                    String body = buildSignedPayload(map);
                    HttpRequest request = newRequest();
                    // The id chosen here is what onSuccess and onFailure check to tell a pay
                    // result apart from the quota query.
                    if (noLogin) {
                        request.setUrl("https://api.sdkhost.example/sdk.php/pay/nologin_bgcc_pay");
                        request.setId(3003);
                    } else {
                        request.setUrl("https://api.sdkhost.example/sdk.php/pay/platform_bgcc_pay");
                        request.setId(3002);
                    }
                    request.setMethod(5);
                    request.setParser(new ResponseParser());
                    request.putParam("body", body);
                    request.setLoadingView(getLoadingView());
                    request.execute(CoinPayActivity.this);
                } else {
                    Toaster.showRes(R.string.tip_user_info_outdate);
                }
            }
        });
        builder.build().show();
    }

    /**
     * Compares the price with the cached balance after toCoinValue. If the price is larger, it
     * shows a recharge dialog whose right button opens BuyCoinActivity and returns false. A price
     * equal to the balance passes.
     */
    private boolean hasEnoughBalance() {
        if (price > CoinFormatter.toCoinValue(UserManager.getUserInfo().bgcc_balance)) {
            String a = ResUtils.getFormatted(R.string.tip_x_pay, CoinFormatter.format(price), payRequest.title);
            String b = ResUtils.getFormatted(R.string.x_coin_not_enough, CoinFormatter.format(UserManager.getUserInfo().bgcc_balance));
            TipDialog.Builder builder = TipDialog.builder();
            builder.setTitleRes(R.string.recharge_tip);
            builder.setContent(a + b);
            builder.setGravity(Gravity.START);
            builder.setOnRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtils.startActivity(BuyCoinActivity.class);
                }
            });
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * 刷新用户信息后校验余额，余额足够时弹出支付密码输入框
     */
    private void checkAndShowPasswordDialog() {
        // User info is synced first so the balance check sees the latest balance. The password
        // dialog opens only from the success callback; a failed sync shows nothing.
        HttpRequest request = newRequest();
        UserManager.syncUserInfo(request, new HttpRequest.HttpCallback() {

            @Override
            public void onSuccess(int id, ApiResponse response, HttpCall call) {
                if (hasEnoughBalance()) {
                    showPayPasswordDialog();
                }

            }

            @Override
            public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {

            }
        });
    }

    /**
     * Posts a cancel result (code -1, no trade number, the caller's order number) before the
     * default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        PayEvent event = new PayEvent();
        event.setTradeNo((String) null);
        event.setOrderNo(orderNo);
        // 支付取消
        event.setResultCode(-1);
        event.post();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first one that fails: logged in, age_status
        // equal to 2, paypass_set equal to 1, then the optional quota query.
        if (!UserManager.isLoggedIn()) {
            Toaster.showRes(R.string.tip_unlogin);
        } else if (UserManager.getUserInfo().age_status != 2) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContentRes(R.string.tip_idcard_unrecognize);
            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivity(RealnameRecognizeActivity.class);
                }
            });
            builder.show();
        } else if (UserManager.getUserInfo().paypass_set != 1) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContentRes(R.string.tip_to_set_pay_pwd);
            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivity(SetPayPasswordActivity.class);
                }
            });
            builder.show();
        } else if (!limitedToPay) {
            //SDK未设置支付限额上限
            checkAndShowPasswordDialog();
        } else {
            // Limited payments first fetch the pay quota as request 1043. onSuccess continues to
            // the balance check only when the unused quota covers the price.
            HttpRequest request = newRequest();
            request.setPath("user/pay_limit");
            request.setId(1043);
            request.putParams(AccountUtils.getCommonParams());
            request.cancelFor(getRequestTag());
            request.execute(this);
        }
    }

    /**
     * 将md5_sign加入payload，并将payload字符串Base64加密
     *
     * @param payload 除md5_sign参数以外的接口参数(set结果应根据key排列)
     * @return Base64加密后的字符串
     */
    private String buildSignedPayload(Map<String, String> payload) {
        // Null or empty input yields an empty body.
        if (null == payload || payload.size() < 1) return "";
        List<Map.Entry<String, String>> entryList = new ArrayList<>(payload.entrySet());
        // Entries are sorted by key with String.compareTo, so the signing string has a fixed order
        // whatever the HashMap iteration order is.
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });

        JSONObject json = new JSONObject();
        try {
            String baseString = "";

            // Example: body B, price 5 and title A sort to body, price, title, which gives
            // baseString B5A. Sorting uses the raw keys; only the JSON uses the trimmed keys.
            for (Map.Entry<String, String> entry : entryList) {
                String key = entry.getKey().trim();
                String value = entry.getValue();
                // A null value is stored and signed as an empty string.
                if (null == value) value = "";
                json.put(key, value);
                baseString += value;
            }
            // The signature is the MD5 hex of the trimmed value string followed by openId. Keys do
            // not contribute, and a null openId is appended as the text null.
            json.put("md5_sign", md5Hex(baseString.trim() + payRequest.openId));
            // Base64.DEFAULT output is wrapped with line breaks and ends with a newline.
            return Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        } catch (JSONException e) {
            // A JSON failure also yields an empty body.
            return "";
        }
    }

    /**
     * Returns 32 lowercase hex characters for the 16-byte MD5 digest of the UTF-8 bytes, or null
     * when MD5 is unavailable.
     */
    private String md5Hex(String source) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder heXString = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                // Masking turns a signed byte such as -1 into 255, so toHexString never gets a
                // negative int and never returns the eight-digit ffffffff form.
                int byteValue = (b & 0xff);
                // Values below 16 get a leading zero, so byte 0x0a becomes 0a and every byte adds
                // exactly two digits.
                if (byteValue < 0x10) {
                    heXString.append("0");
                }
                heXString.append(Integer.toHexString(byteValue));
            }
            return heXString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One callback serves the quota query and both pay endpoints; the request id picks the branch.
     */
    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        if (id == 1043) {
            RedpacketQuotaInfo info = response.getData(RedpacketQuotaInfo.class);
            // A null quota payload ends the flow with nothing shown.
            if (info != null) {
                // The unused quota is compared with the raw price. With g_unused 50 and price 30
                // the flow continues. With g_unused 20 and price 30 it shows the limit dialog with
                // the VIP grade, the day limit and the remaining quota.
                if (info.g_unused >= price) {
                    checkAndShowPasswordDialog();
                } else {
                    String a = ResUtils.getFormatted(R.string.tip_x_pay, CoinFormatter.format(price), payRequest.title);
                    String b = ResUtils.getFormatted(R.string.content_pay_day_limit, UserManager.getUserInfo().vip_grade, info.g_day_limit, CoinFormatter.format(info.g_unused));
                    TipDialog.Builder builder = TipDialog.builder();
                    builder.setTitleRes(R.string.tip_pay_day_limit);
                    builder.setContent(Html.fromHtml(a + "<br></br>" + b));
                    builder.setGravity(Gravity.START);
                    builder.setOnRightClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommonUtils.startActivity(VipDetailActivity.class);
                        }
                    });
                    builder.show();
                }
            }
        } else if (id == 3002 || id == 3003) {
            // A pay response without out_trade_no keeps the screen open and only shows a toast.
            String out_trade_no = response.getString("out_trade_no", (String) null);
            if (TextUtils.isEmpty(out_trade_no)) {
                Toaster.showRes(R.string.tip_order_no_error);
            } else {
                // Finishes, then posts result 0 with the trade number and the caller's order
                // number.
                finish();
                PayEvent event = new PayEvent();
                event.setTradeNo(out_trade_no);
                event.setOrderNo(orderNo);
                event.setResultCode(0);
                event.post();
            }
        }
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        // Only pay requests get custom dialogs. Each handled code returns early; every other
        // failure, including the quota query, falls through to showError.
        if (3003 == id || 3002 == id) {
            // Code 1103 puts the server-reported balance, 0 if absent, into the same recharge
            // dialog that hasEnoughBalance uses.
            if (response.code == 1103) {
                long balance = response.getLong("balance", 0L);
                String a = ResUtils.getFormatted(R.string.tip_x_pay, CoinFormatter.format(price), payRequest.title);
                String b = ResUtils.getFormatted(R.string.x_coin_not_enough, CoinFormatter.format(balance));
                TipDialog.Builder builder = TipDialog.builder();
                builder.setTitleRes(R.string.recharge_tip);
                builder.setContent(a + b);
                builder.setGravity(Gravity.START);
                builder.setOnRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtils.startActivity(BuyCoinActivity.class);
                    }
                });
                builder.show();
                return;
            } else if (response.code == 2059 || response.code == 2057) {
                TipDialog.Builder builder = TipDialog.builder();
                builder.setContent((CharSequence) response.msg);
                builder.setLeftTextRes(R.string.input_again);
                builder.setRightTextRes(R.string.forget_password);
                builder.setOnRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtils.startActivity(ForgetPayPasswordActivity.class);
                    }
                });
                builder.setOnLeftClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPayPasswordDialog();
                    }
                });
                builder.show();
                return;
            } else if (response.code == 1105) {
                String a = ResUtils.getFormatted(R.string.tip_x_pay, CoinFormatter.format(price), payRequest.title);
                TipDialog.Builder builder = TipDialog.builder();
                builder.setTitleRes(R.string.tip_pay_day_limit);
                builder.setContent(Html.fromHtml(a + response.msg));
                builder.setGravity(Gravity.START);
                builder.setOnRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtils.startActivity(VipDetailActivity.class);
                    }
                });
                builder.show();
                return;
            }
        }
        response.showError();
    }
}
