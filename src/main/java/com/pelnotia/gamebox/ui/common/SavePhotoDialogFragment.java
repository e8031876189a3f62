/*
 * Small dialog with save and cancel buttons. It forwards a save tap to an optional OnSaveListener
 * and closes itself after either button. The listener is a plain field set through setListener;
 * without it, save just dismisses the dialog.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;

public class SavePhotoDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private OnSaveListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_save_photo, container, false);
    }

    /**
     * Save notifies the listener if one is set. Both buttons then run dismissAllowingStateLoss(), and any other click
     * does the same.
     */
    @Override
    public void onClick(View v) {
        if (R.id.btn_save == v.getId()) {
            if (listener != null) listener.onSave();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons go to the same onClick, which tells them apart by view id.
        bindClick(R.id.btn_save, this);
        bindClick(R.id.btn_cancel, this);
    }

    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public interface OnSaveListener {
        void onSave();
    }
}
