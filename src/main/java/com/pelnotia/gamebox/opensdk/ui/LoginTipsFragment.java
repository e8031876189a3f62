/*
 * Shows the login tips layout, and two seconds after its view is created tells the hosting
 * EntryActivity through onLoginTipsShown.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.opensdk.EntryActivity;

/**
 * 登录提示界面
 */
public class LoginTipsFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.tv_text).postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // The delayed task runs on the text view. If by then the fragment is not attached
                // to an EntryActivity, getActivity gives null or another type and nothing is
                // reported.
                if (activity instanceof EntryActivity)
                    ((EntryActivity) activity).onLoginTipsShown();
            }
        }, 2000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_sdk_login_tips;
    }
}
