/*
 * Reuses the first-login reward dialog's layout and arguments but rewrites its texts to ask for
 * real-name verification, and its button both closes the dialog and opens
 * RealnameRecognizeActivity.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

/**
 * Asks the user to verify the real name, for the coins and mineral power activity/realNamePop offers.
 */
public class CertificationRewardDialog extends FirstLoginRewardDialog {

    public static CertificationRewardDialog newInstance(String beans, int mineral) {
        CertificationRewardDialog dialog = new CertificationRewardDialog();
        // The beans value is stored under the parent's "coin" key, which onViewCreated reads back.
        dialog.setArguments(rewardArgs(beans, mineral));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setText(R.id.tv_title, getString(R.string.certification_reward_title));
        setText(R.id.tv_content, getString(R.string.certification_reward_x,
                getArguments().getString("coin"), getArguments().getInt("power")));
        setText(R.id.btn_ok, getString(R.string.go_certification));
    }

    @Override
    public void onClick(View v) {
        // The parent's onClick dismisses the dialog before the verification screen starts.
        super.onClick(v);
        CommonUtils.startActivity(RealnameRecognizeActivity.class);
    }
}
