/*
 * Full-screen dialog that shows one red packet, passed in as a RedPacketDetailInfo parcelable, and
 * lets the user open it. onViewCreated reads the argument and finds the views; it builds the
 * animators and binds data only when the info is present. Tapping the stamp goes to
 * RedpacketDetailActivity if the packet is already taken, emptied or expired. Otherwise the tap
 * spins the stamp and posts the open request. On success, the two halves slide apart, the detail
 * screen starts with the result, and the dialog dismisses. The opening flag keeps repeated taps
 * from sending a second request while one is pending.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.DismantlRedPacketInfo;
import com.pelnotia.gamebox.bean.RedPacketDetailInfo;
import com.pelnotia.gamebox.ui.redpacket.RedpacketDetailActivity;

import http.HttpCall;

/**
 * 拆红包对话框
 */
public class RedPacketOpeningDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeImage;
    private ImageView topImage, bottomImage;
    private VImageView headImage;
    private ImageView stampImage;
    private TextView fromText, descText;
    private View openBox;

    /**
     * Null when the arguments are missing. In that case no animators are built and the stamp tap
     * returns early.
     */
    private RedPacketDetailInfo detailInfo;
    private ValueAnimator scaleAnimator;
    private ObjectAnimator rotateAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_red_packet_opening, container, false);
    }

    /**
     * The info travels as a parcelable fragment argument, so it is restored along with the
     * fragment's arguments.
     */
    public static RedPacketOpeningDialog newInstance(RedPacketDetailInfo packetDetailInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("packetDetailInfo", packetDetailInfo);
        RedPacketOpeningDialog dialog = new RedPacketOpeningDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void initWindow(Window window) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is sized in pixels to KeyboardUtils' screen width and height.
            params.width = KeyboardUtils.getScreenWidth();
            params.height = KeyboardUtils.getScreenHeight();
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            detailInfo = getArguments().getParcelable("packetDetailInfo");
        }

        // bindClick returns the view, so the close and stamp views both get this click handler and
        // are kept for the animations.
        closeImage = bindClick(R.id.img_close, this);
        topImage = findView(R.id.iv_redpacket_top);
        bottomImage = findView(R.id.iv_redpacket_bottom);
        headImage = findView(R.id.img_head);
        stampImage = bindClick(R.id.iv_stamp, this);
        fromText = findView(R.id.tv_redpacket_from);
        descText = findView(R.id.tv_desc);
        openBox = findView(R.id.box_open_redpacket);

        // Views are found before this check, so the close button works even without info. Without
        // info, the stamp tap does nothing.
        if (detailInfo == null) {
            return;
        }

        initAnimators();
        bindData();
    }

    private void initAnimators() {
        // Three keyframes over 500 ms, linear: each 250 ms half moves between two values, so the
        // views reach 1.25 at 250 ms and settle at 1.0 at 500 ms.
        scaleAnimator = ValueAnimator.ofFloat(0.5f, 1.25f, 1.0f);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(500);
        // Each frame applies the same value to both axes of all seven views, so the packet grows
        // past full size and shrinks back as one piece. openBox is not scaled.
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                topImage.setScaleX(value);
                topImage.setScaleY(value);
                bottomImage.setScaleX(value);
                bottomImage.setScaleY(value);
                headImage.setScaleX(value);
                headImage.setScaleY(value);
                stampImage.setScaleX(value);
                stampImage.setScaleY(value);
                fromText.setScaleX(value);
                fromText.setScaleY(value);
                descText.setScaleX(value);
                descText.setScaleY(value);
                closeImage.setScaleX(value);
                closeImage.setScaleY(value);
            }
        });

        // 3600 degrees over 10000 ms is ten turns, 360 degrees per second. It repeats until a
        // request callback or the close tap cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(stampImage, View.ROTATION_Y, 0.0f, 3600.0f);
        // RESTART jumps from 3600 back to 0. Both are whole turns, so the spin continues without a
        // visible jump.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setDuration(10000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    private void bindData() {
        headImage.load(detailInfo.icon);
        // Circle name and nickname are joined by one space; for example, "A" and "B" give "A B".
        fromText.setText(detailInfo.circle_name + " " + detailInfo.nickname);

        // A packet counts as closed when got, status or overtime is exactly "1". The text checks
        // run in that order, so a packet that is both taken and expired shows the opened text.
        // onClick repeats the same three-way test, and the two must stay in step.
        if ("1".equals(detailInfo.got) || "1".equals(detailInfo.status) ||
                "1".equals(detailInfo.overtime)) {
            stampImage.setImageResource(R.drawable.ic_redpacket_look_detail);
            if ("1".equals(detailInfo.got)) {
                descText.setText(getString(R.string.tip_circle_red_packet_opened));
            } else if ("1".equals(detailInfo.status)) {
                descText.setText(getString(R.string.tip_circle_red_packet_empty));
            } else {
                descText.setText(getString(R.string.tip_circle_red_packet_out_of_data));
            }
        } else {
            descText.setText(getString(R.string.tip_circle_red_packet_desc));
            stampImage.setImageResource(R.drawable.ic_redpacket_stamp);
        }

        // Resets translation and rotation before the scale animation, so the halves and stamp
        // start at rest.
        topImage.setTranslationY(0f);
        bottomImage.setTranslationY(0f);
        stampImage.setRotationY(0.0f);
        closeImage.setRotationY(0.0f);
        scaleAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                if (rotateAnimator != null) rotateAnimator.cancel(); // the stamp may be spinning
                dismissAllowingStateLoss();
                break;
            case R.id.iv_stamp:
                // Without info or a packet number there is nothing to look up or open.
                if (detailInfo == null || CommonUtils.isEmpty(detailInfo.no)) {
                    return;
                }

                if ("1".equals(detailInfo.got) || "1".equals(detailInfo.status) ||
                        "1".equals(detailInfo.overtime)) {
                    // A closed packet opens the detail screen with its number and 2, then closes
                    // this dialog.
                    RedpacketDetailActivity.start(detailInfo.no, 2);
                    dismissAllowingStateLoss();
                } else {
                    // opening is set here and cleared in both request callbacks, so taps while a
                    // request is pending are ignored.
                    if (!opening) {
                        opening = true;
                        requestOpen();
                    }
                }
                break;
        }
    }

    /**
     * Starts the spin at once and sends the request 1000 ms later through the stamp view's post
     * queue, so the stamp spins for at least a second before any callback. The request carries id
     * 1048 and the packet number as "no".
     */
    private void requestOpen() {
        rotateAnimator.start();

        stampImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = HttpRequest.create();
                httpRequest.setPath("red_packet/open");
                httpRequest.setId(1048);
                httpRequest.putParam("no", detailInfo.no);
                httpRequest.execute(new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                        // Clears the flag and hands the data, parsed as DismantlRedPacketInfo, to
                        // the slide-out.
                        opening = false;
                        playOpenAnimation(response.getData(DismantlRedPacketInfo.class));
                    }

                    @Override
                    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
                        // On failure, shows the response's error, stops the spin and turns the
                        // stamp back face-on so it can be tapped again.
                        opening = false;
                        response.showError();
                        rotateAnimator.cancel();
                        stampImage.setRotationY(0f);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Guards against overlapping open requests. It is set only in onClick and reset only in the
     * request callbacks.
     */
    private boolean opening = false;

    private void playOpenAnimation(final DismantlRedPacketInfo info) {
        rotateAnimator.cancel();
        // The top half moves up by its own bottom coordinate within its parent, so its lower edge
        // ends at the parent's top; for example, a bottom of 600 px gives a translation of -600.
        topImage.animate().translationY(-topImage.getBottom())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The detail screen starts with the open result only when the top half's
                        // slide ends.
                        RedpacketDetailActivity.startWithResult(info);
                        // The transition is overridden only when getActivity() is non-null.
                        if (getActivity() != null) {
                            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                    }
                }).start();

        // The bottom half moves down by screen height minus its top. With a 1920 px screen and a
        // top of 1200, it moves 720 px, so its top edge ends at the screen's height.
        bottomImage.animate().translationY(KeyboardUtils.getScreenHeight() - bottomImage.getTop()).start();

        // dismissAllowingStateLoss() runs 200 ms after the slide starts, whether or not the top-half animation has
        // ended.
        openBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title full-screen style, set in onCreate so it applies before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
    }
}
