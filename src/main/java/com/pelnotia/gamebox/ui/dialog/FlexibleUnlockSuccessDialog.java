/*
 * Tells the user how many coins a paid unlock freed, reading the UnLockSuccessInfo handed in as a
 * serializable argument; the single button closes the dialog.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.bean.UnLockSuccessInfo;

/**
 * Tells how many locked coins a paid unlock has freed.
 */
public class FlexibleUnlockSuccessDialog extends BaseDialogFragment implements View.OnClickListener {

    public static FlexibleUnlockSuccessDialog newInstance(UnLockSuccessInfo info) {
        Bundle args = new Bundle();
        // Passed as Serializable in the arguments so it is kept with them; onViewCreated reads it
        // back under the same key and type.
        args.putSerializable("unlockSuccessInfo", info);
        FlexibleUnlockSuccessDialog dialog = new FlexibleUnlockSuccessDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_flexible_unlock_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UnLockSuccessInfo info = (UnLockSuccessInfo) getArguments().getSerializable("unlockSuccessInfo");
        // Only unlock_coin is shown; the argument must be present, since info is used without a
        // null check.
        setText(R.id.tv_message, getString(R.string.coins_unlock_success, info.unlock_coin));
        bindClick(R.id.btn_confirm, this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
