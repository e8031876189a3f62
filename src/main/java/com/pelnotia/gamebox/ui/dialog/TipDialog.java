/*
 * Shows a tip dialog with two buttons. Builder puts its texts, flags and gravity into a Bundle of
 * arguments, and onViewCreated reads them back. The click listeners, key listener and view binder
 * go straight into fields through setters. onViewCreated either hands the views to a ViewBinder or
 * fills the title, content and buttons itself and sends button clicks to onClick. onClick runs
 * that side's listener and then dismisses if that side's auto-dismiss flag is set.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResUtils;

/**
 * 提示弹窗
 */
public class TipDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Copied from the arguments in onViewCreated, so they hold the Builder values only after that
     * call.
     */
    private boolean autoDismissLeft;
    private boolean autoDismissRight;
    /**
     * Read from the arguments, passed to setCancelable, and checked again in onKey for the back
     * key.
     */
    private boolean cancelable;
    /**
     * Set by setButtonListeners, outside the Bundle. When null, a click only dismisses if its
     * side's flag allows.
     */
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    /**
     * When non-null it decides every key in onKey, so the back-key rule below it is skipped.
     */
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Gets the views before any default binding. A true result leaves them as the layout inflated
     * them.
     */
    private ViewBinder viewBinder;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_tip, container, false);
    }

    @Override
    public void onClick(View v) {
        // The button's own listener always runs first. dismiss() follows only if that side's
        // auto-dismiss flag is set, and Builder defaults both flags to true.
        switch (v.getId()) {
            case R.id.btn_left:
                if (leftListener != null) leftListener.onClick(v);
                if (autoDismissLeft) dismiss();
                break;
            case R.id.btn_right:
                if (rightListener != null) rightListener.onClick(v);
                if (autoDismissRight) dismiss();
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A set key listener's result is returned as is, so the cancelable check is not applied.
        if (keyListener != null) return keyListener.onKey(dialog, keyCode, event);
        // Returning true consumes the back key. For example, cancelable = false (the Builder
        // default) keeps the dialog open on back.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) return true;
        return super.onKey(dialog, keyCode, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the dialog is dismissed and no view is bound.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return;
        }

        autoDismissLeft = bundle.getBoolean("autoDismissL");
        autoDismissRight = bundle.getBoolean("autoDismissR");

        cancelable = bundle.getBoolean("cancelable");
        setCancelable(cancelable);

        TextView tvTitle = findView(R.id.tv_title);
        TextView tvContent = findView(R.id.tv_content);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button btnLeft = findView(R.id.btn_left);
        Button btnRight = findView(R.id.btn_right);
        View devider = findView(R.id.devider_line);
        // When the binder returns true the method stops here. The buttons then get no click
        // listener from this class, and onClick is reached only if the binder wires it.
        if (viewBinder != null && viewBinder.onBindViews(tvTitle, tvContent, btnLeft, btnRight, devider)) return;

        String title = bundle.getString("title");
        // A null or empty title leaves the title view's visibility as the layout sets it.
        if (CommonUtils.isNotEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        tvContent.setText(bundle.getCharSequence("content"));
        // The gravity is Gravity.CENTER unless the Builder's setGravity changed it.
        tvContent.setGravity(bundle.getInt("contentGravity"));

        btnRight.setText(bundle.getString("rightBtnTxt"));
        btnRight.setOnClickListener(this);
        String left = bundle.getString("leftBtnTxt");
        // An empty left text, for example setLeftText(""), hides the left button and the divider.
        // The right button gets a different background, leaving a single button.
        if (CommonUtils.isEmpty(left)) {
            btnLeft.setVisibility(View.GONE);
            devider.setVisibility(View.GONE);
            btnRight.setBackgroundResource(R.drawable.white_blrr12_selector);
        } else {
            btnLeft.setText(left);
            btnLeft.setOnClickListener(this);
        }
    }

    /**
     * The listeners are stored on the instance and are not part of the arguments.
     */
    public void setButtonListeners(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Collects values. build() writes texts, flags and gravity into the Bundle under the keys
     * onViewCreated reads, and hands the listeners and binder to the dialog's setters.
     */
    public static class Builder {
        private String title;
        private CharSequence content;
        /**
         * Both button texts are resolved when the Builder is created, so a new Builder gives
         * cancel and confirm buttons unless overridden.
         */
        private String leftText = ResUtils.getText(R.string.cancel);
        private String rightText = ResUtils.getText(R.string.confirm);
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;
        /**
         * With these defaults the dialog ignores back presses and dismisses after either button's
         * listener runs.
         */
        private boolean cancelable = false;
        private boolean autoDismissLeft = true;
        private boolean autoDismissRight = true;
        private ViewBinder viewBinder;
        private DialogInterface.OnKeyListener keyListener;
        private int gravity = Gravity.CENTER;

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setRightTextRes(int resId) {
            this.rightText = ResUtils.getText(resId);
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setLeftTextRes(int resId) {
            this.leftText = ResUtils.getText(resId);
            return this;
        }

        public Builder setTitleRes(int resId) {
            this.title = ResUtils.getText(resId);
            return this;
        }

        public Builder setContentRes(int resId) {
            this.content = ResUtils.getText(resId);
            return this;
        }

        public Builder setOnLeftClickListener(View.OnClickListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public Builder setOnRightClickListener(View.OnClickListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Example: setAutoDismiss(false, true) keeps the dialog open after a left click, while a
         * right click still dismisses it.
         */
        public Builder setAutoDismiss(boolean autoDismissLeft, boolean autoDismissRight) {
            this.autoDismissLeft = autoDismissLeft;
            this.autoDismissRight = autoDismissRight;
            return this;
        }

        public TipDialog build() {
            TipDialog dialog = new TipDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putCharSequence("content", content);
            args.putString("leftBtnTxt", leftText);
            args.putString("rightBtnTxt", rightText);
            args.putBoolean("cancelable", cancelable);
            args.putBoolean("autoDismissL", autoDismissLeft);
            args.putBoolean("autoDismissR", autoDismissRight);
            args.putInt("contentGravity", gravity);
            dialog.setArguments(args);

            dialog.setOnKeyListener(keyListener);
            dialog.setButtonListeners(leftListener, rightListener);
            dialog.setViewBinder(viewBinder);
            return dialog;
        }

        /**
         * Builds a new dialog on each call and shows it at once.
         */
        public void show() {
            build().show();
        }
    }

    /**
     * The views passed in are already found from the inflated layout, and the content view is
     * already set to scroll.
     */
    public interface ViewBinder {
        /**
         * Binds the dialog views itself.
         *
         * @return true to skip the default binding
         */
        boolean onBindViews(TextView tvTitle, TextView tvContent, Button btnLeft, Button btnRight, View devider);
    }
}
