/*
 * Shows the coins and mineral power of a reward from arguments built by rewardArgs; any bound
 * click closes it. CertificationRewardDialog extends it and depends on the same layout ids and
 * argument keys.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;

/**
 * The prize of the first login: the coins and mineral power that user/getPrize gave.
 */
public class FirstLoginRewardDialog extends BaseDialogFragment implements View.OnClickListener {

    public static FirstLoginRewardDialog newInstance(String coin, int power) {
        FirstLoginRewardDialog dialog = new FirstLoginRewardDialog();
        dialog.setArguments(rewardArgs(coin, power));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_login_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setText(R.id.tv_title, getString(R.string.first_login_reward_title));
        setText(R.id.tv_content, getString(R.string.first_login_reward_x,
                getArguments().getString("coin"), getArguments().getInt("power")));
        setText(R.id.btn_ok, getString(R.string.got_it));
        // Only the OK button is bound; a subclass overwrites its text after this runs.
        bindClick(R.id.btn_ok, this);
    }

    /**
     * Package-private so the subclass builds the same "coin" and "power" keys that onViewCreated
     * reads; renaming a key here breaks both dialogs.
     */
    static Bundle rewardArgs(String coin, int power) {
        Bundle args = new Bundle();
        args.putString("coin", coin);
        args.putInt("power", power);
        return args;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
