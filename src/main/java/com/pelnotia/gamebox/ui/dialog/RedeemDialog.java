/*
 * Runs a three-step redeem flow in a dialog, with the step field deciding what the back and next
 * buttons do. In step 0 the text watcher enables next only for a positive amount and cuts it back
 * to quota. Next then slides the box out and back in as step 1, where next posts dia_vip/redeem
 * with the amount, pay way and expires. A successful reply hands the order data to PayHelper.pay,
 * and a PayEvent with code 0 slides to step 2, from which either button dismisses and calls
 * RedeemCallback.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.anim.AnimatorEndListener;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import http.HttpCall;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.PayHelper;
import com.pelnotia.gamebox.helper.PriceCalculator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as both click listener and HTTP callback, so the one instance handles the two buttons and
 * the single redeem request it sends.
 */
public class RedeemDialog extends BaseDialogFragment implements View.OnClickListener, HttpRequest.HttpCallback {

    // 0: input amount, 1: choose pay way, 2: redeem finished
    private int step = 0;
    /**
     * Seconds the diamond VIP has left (VipRecordInfo.expires_in); none left is outdated. It is
     * sent unchanged as "expires_in".
     */
    private long expires;
    /**
     * Never negative once onCreate has run, and it is the upper cap for the typed amount.
     */
    private int quota;

    private EditText amountInput;
    private TextView outdateTipText, successText;
    private RadioGroup payWayGroup;
    private RadioButton alipayButton;
    private Button nextButton;
    private TextView titleText;
    private Group group;
    /**
     * True when expires is zero or less; set in onViewCreated and read by the text watcher and
     * goPrevStep to decide whether the expiry tip shows.
     */
    private boolean outdate;
    /**
     * The container slid sideways on every step change: it moves off one edge, its content is
     * swapped, then it comes back from the other edge.
     */
    private View boxRoot;

    /**
     * Created in onViewCreated, so the step-1 request needs the view to exist; onDestroyView
     * cancels what it still has running.
     */
    private HttpRequest requestManager;
    /**
     * Optional; when null, finishing step 2 only dismisses.
     */
    private RedeemCallback callback;

    private void goNextStep() {
        switch (step) {
            case 0:
                // slide the content out to the left, then bring the pay way step in from the right
                boxRoot.animate().setDuration(200L).translationX(-KeyboardUtils.getScreenWidth()).setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // step changes only when the slide-out ends, so a tap on next during those
                        // 200 ms still runs case 0.
                        step = 1;
                        // INVISIBLE rather than GONE keeps the input views' space, so the box
                        // keeps its height while the pay ways show.
                        group.setVisibility(View.INVISIBLE);
                        payWayGroup.setVisibility(View.VISIBLE);
                        outdateTipText.setVisibility(View.GONE);
                        titleText.setText(R.string.tip_choose_pay_way);
                        // Jump off the right edge, then animate back to 0 so the new content
                        // enters from the right.
                        boxRoot.setTranslationX(KeyboardUtils.getScreenWidth());
                        // setListener(null) matters: the view's animator keeps its last listener,
                        // and without clearing it this end handler would run again when the
                        // slide-in ends.
                        boxRoot.animate().setDuration(200L).translationX(0).setListener(null).start();
                    }
                }).start();
                break;
            case 1:
                HttpRequest requestManager = this.requestManager;
                requestManager.setPath("dia_vip/redeem");
                requestManager.setId(1362);
                // pay_way is 1 when alipayButton is checked and 2 otherwise; onSuccess branches on
                // the same button.
                requestManager.putParam("pay_way", alipayButton.isChecked() ? 1 : 2);
                // Sent as the raw text, which the watcher only lets through when it parses to a
                // positive value no greater than quota.
                requestManager.putParam("redeem_amount", amountInput.getText().toString());
                requestManager.putParam("expires_in", expires);
                // The reply goes to onSuccess or onFailure; step stays 1 until a PayEvent arrives.
                requestManager.execute(this);
                break;
            case 2:
                // Step 2 is reached only after a code-0 PayEvent, so dismissing here reports
                // success.
                dismiss();
                if (callback != null) {
                    callback.onRedeemSuccess();
                }
                break;
        }
    }

    /**
     * Only step 1 slides back. Steps 0 and 2 call dismiss(), and step 2 still reports success because
     * payment already went through.
     */
    private void goPrevStep() {
        if (step == 1) {
            boxRoot.animate().setDuration(200L).translationX(KeyboardUtils.getScreenWidth()).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    step = 0;
                    group.setVisibility(View.VISIBLE);
                    payWayGroup.setVisibility(View.GONE);
                    // The tip returns only when outdate, with whatever text the watcher last gave
                    // it.
                    outdateTipText.setVisibility(outdate ? View.VISIBLE : View.GONE);
                    titleText.setText(R.string.tip_input_redeem_count);
                    // Mirror of the forward slide: the content comes back in from the left.
                    boxRoot.setTranslationX(-KeyboardUtils.getScreenWidth());
                    boxRoot.animate().setDuration(200L).translationX(0).setListener(null).start();
                }
            }).start();
        } else {
            dismiss();
            if (step == 2 && callback != null) {
                callback.onRedeemSuccess();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Null if onViewCreated never ran.
        if (requestManager != null) {
            requestManager.cancelAll();
        }
        // Stops PayEvent delivery once the views that onPayEvent animates are gone.
        EventBusUtils.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                goPrevStep();
                break;
            case R.id.btn_next:
                goNextStep();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        // Any other code leaves the dialog on step 1, so another pay way can be tried.
        if (event.code == 0) {
            boxRoot.animate().setDuration(200L).translationX(-KeyboardUtils.getScreenWidth()).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    step = 2;
                    group.setVisibility(View.INVISIBLE);
                    payWayGroup.setVisibility(View.GONE);
                    titleText.setText(R.string.redeem_success);
                    // Next now reads as complete; goNextStep's case 2 dismisses and reports
                    // success.
                    nextButton.setText(R.string.complete);
                    successText.setVisibility(View.VISIBLE);
                    boxRoot.setTranslationX(KeyboardUtils.getScreenWidth());
                    boxRoot.animate().setDuration(200L).translationX(0).setListener(null).start();
                }
            }).start();
        }
    }

    /**
     * endTime, the seconds the VIP has left, is stored under "expires".
     */
    public static RedeemDialog newInstance(int quota, long endTime) {
        RedeemDialog dialog = new RedeemDialog();
        Bundle args = new Bundle();
        args.putInt("quota", quota);
        args.putLong("expires", endTime);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            quota = args.getInt("quota");
            expires = args.getLong("expires");
            // Clamp: a quota of -5 becomes 0, and with 0 the watcher turns any typed positive
            // number into "0", which disables next.
            quota = Math.max(0, quota);
            EventBusUtils.register(this);
        } else {
            // Without arguments the dialog toasts and dismisses, leaving quota and expires at 0.
            Toaster.showRes(R.string.tip_data_error);
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_redeem, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back key and outside taps can't close it; leaving goes through iv_back and goPrevStep,
        // so a step-2 exit still reports success.
        setCancelable(false);

        bindClick(R.id.iv_back, this);
        nextButton = bindClick(R.id.btn_next, this);
        amountInput = findView(R.id.edt_amount);
        TextView quotaText = findView(R.id.tv_quota);
        group = findView(R.id.group);
        payWayGroup = findView(R.id.rg_pay_way);
        alipayButton = findView(R.id.rb_alipay);
        titleText = findView(R.id.tv_borrow_title);
        successText = findView(R.id.tv_redeem_success);
        outdateTipText = findView(R.id.tv_outdate_tip);
        boxRoot = findView(R.id.box_root);
        // Computed before the watcher can run; e.g. expires 0 gives outdate true, and the tip
        // appears once a positive amount is typed.
        outdate = expires <= 0;
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text parses to -1 and disables next.
                int amount = StringUtils.parseIntOrDefault(s.toString(), -1);
                if (amount <= 0) {
                    nextButton.setEnabled(false);
                    if (outdate) {
                        outdateTipText.setVisibility(View.GONE);
                    }
                } else {
                    nextButton.setEnabled(true);
                    if (outdate) {
                        outdateTipText.setVisibility(View.VISIBLE);
                        // The tip is formatted from amount times 0.95, e.g. 100 typed gives the
                        // product 100 × 0.95.
                        outdateTipText.setText(ResUtils.getFormatted(R.string.tip_dvip_outdate_redeem, CoinFormatter.format(PriceCalculator.multiply(amount, 0.95))));
                    }
                    if (amount > quota) {
                        // Example: quota 50 and 80 typed; the text becomes "50", the cursor goes
                        // to its end, and this watcher runs again with 50, which passes.
                        amountInput.setText(String.valueOf(quota));
                        amountInput.setSelection(String.valueOf(quota).length());
                    }
                }
            }
        });
        // Shows the clamped quota, so a negative argument displays as 0.
        quotaText.setText(ResUtils.getFormatted(R.string.can_redeem_, quota));
        requestManager = new HttpRequest();
        requestManager.setLoadingView(findView(R.id.box_loading));
        KeyboardUtils.showKeyboard(amountInput);
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, http.HttpCall call) {
        // out_trade_no falls back to an empty string when missing.
        final String outTradeNo = response.getString("data.out_trade_no", "");
        // The alipayButton path passes the data.orderInfo string (null when absent); the other pay
        // way gets the whole data object.
        if (alipayButton.isChecked()) {
            PayHelper.pay(getActivity(), outTradeNo, response.getString("data.orderInfo", (String) null));
        } else {
            PayHelper.pay(getActivity(), outTradeNo, response.getObject(JSONObject.class, "data"));
        }
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, http.HttpCall call, Exception error) {
        // The error is shown and step stays 1, so next can send the request again.
        response.showError();
    }

    public RedeemDialog setCallback(RedeemCallback callback) {
        // Returns this so it chains after newInstance.
        this.callback = callback;
        return this;
    }

    @Override
    public void initWindow(Window window) {

    }

    public interface RedeemCallback {
        /**
         * Called from both step-2 exits, next in goNextStep and back in goPrevStep, right after
         * dismiss().
         */
        void onRedeemSuccess();
    }
}
