/*
 * Shows a full-width, non-cancelable invite dialog and writes the seconds left to tv_time_left on
 * each timer tick. The countdown starts in onViewCreated. It is cancelled in onDestroyView and by
 * either button before those buttons dismiss the dialog. The open button also notifies the
 * caller's OpenListener and then starts WebViewActivity.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

/**
 * Invite-friend dialog with a 60-second countdown. When the timer finishes, it calls dismissAllowingStateLoss() on
 * itself.
 */
public class InviteFriendRedPacketDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView timeLeftText;
    /**
     * Shared by startCountdown, onClick and onDestroyView. The last two cancel it.
     */
    private CountDownTimer countDownTimer;

    public static InviteFriendRedPacketDialog newInstance() {
        return new InviteFriendRedPacketDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_invite_friend_red_packet, container, false);
    }

    /**
     * Width matches the parent and height wraps the content. A null window keeps its defaults.
     */
    @Override
    public void initWindow(Window window) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);

        timeLeftText = findView(R.id.tv_time_left);
        bindClick(R.id.img_close, this);
        bindClick(R.id.btn_open_now, this);

        startCountdown();
    }

    private void startCountdown() {
        // The null check means a second call on the same instance reuses this timer. start() then
        // runs the full 60000 ms again from the beginning.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates; for example, 59400 ms left is formatted as 59 by
                    // tip_time_left.
                    timeLeftText.setText(getString(R.string.tip_time_left, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    dismissAllowingStateLoss();
                }
            };
        }
        countDownTimer.start();
    }

    /** The countdown ends with the view; a recreated dialog starts its own. */
    @Override
    public void onDestroyView() {
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because setStyle only takes effect before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle_fullscreen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_now:
                // The timer is cancelled first so that onFinish cannot call dismissAllowingStateLoss() again later.
                countDownTimer.cancel();
                dismissAllowingStateLoss();
                // The listener is called after dismissal is requested, and WebViewActivity opens
                // after that.
                openListener.onOpenNow();
                WebViewActivity.start(null, "http://portal.example/app.php/landing/home_page");
                break;
            case R.id.img_close:
                countDownTimer.cancel();
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Set through setOpenListener and called only from the open-now button.
     */
    private OpenListener openListener;

    public void setOpenListener(OpenListener listener) {
        openListener = listener;
    }

    public interface OpenListener {
        void onOpenNow();
    }
}
