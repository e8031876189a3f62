package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

/**
 * Asks the user to verify the real name, for the coins and mineral power activity/realNamePop offers.
 */
public class CertificationRewardDialog extends BaseDialogFragment implements View.OnClickListener {

    public static CertificationRewardDialog newInstance(String beans, int mineral) {
        CertificationRewardDialog dialog = new CertificationRewardDialog();
        Bundle args = new Bundle();
        args.putString("beans", beans);
        args.putInt("mineral", mineral);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_login_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setText(R.id.tv_title, getString(R.string.certification_reward_title));
        setText(R.id.tv_content, getString(R.string.certification_reward_x,
                getArguments().getString("beans"), getArguments().getInt("mineral")));
        setText(R.id.btn_ok, getString(R.string.go_certification));
        bindClick(R.id.btn_ok, this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        CommonUtils.startActivity(RealnameRecognizeActivity.class);
    }
}
