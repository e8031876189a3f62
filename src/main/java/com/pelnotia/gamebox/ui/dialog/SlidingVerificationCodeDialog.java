/*
 * Wraps a Captcha slider in a non-cancelable dialog that spans the screen width and reports the
 * outcome to an OnVerificationListener. Each Captcha callback calls the listener and then
 * dismisses the dialog, so one failed slide ends the dialog just as reaching the failure limit
 * does. The listener is called without a null check, so it must be set before the user finishes a
 * slide.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.luozm.captcha.Captcha;

public class SlidingVerificationCodeDialog extends BaseDialogFragment {

    private OnVerificationListener verificationListener;
    private Captcha captcha;

    /**
     * The Bundle stays empty; the dialog needs no arguments.
     */
    public static SlidingVerificationCodeDialog newInstance() {
        Bundle args = new Bundle();

        SlidingVerificationCodeDialog fragment = new SlidingVerificationCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setVerificationListener(OnVerificationListener verificationListener) {
        this.verificationListener = verificationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_verification_code, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Full width and content height, with the window background removed so only the layout's
        // own background shows.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(null);

        setCancelable(false);
        captcha = findView(R.id.captCha);
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {

            @Override
            public String onAccess(long result) {
                verificationListener.onVerified();
                dismiss();
                return "success";
            }

            @Override
            public String onFailed(int errorCode) {
                verificationListener.onVerificationFailed();
                dismiss();
                return "fail";
            }

            @Override
            public String onMaxFailed() {
                verificationListener.onVerificationFailed();
                dismiss();
                return "fail";
            }


        });
    }


    public interface OnVerificationListener {
        void onVerified();

        void onVerificationFailed();
    }
}
