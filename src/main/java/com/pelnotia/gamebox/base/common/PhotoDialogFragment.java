/*
 * Shows a full-width dialog pinned to the bottom of the window with take, pick and cancel rows,
 * all routed to one onClick that closes the dialog and then reports the choice to the listener
 * given to newInstance.
 */
package com.pelnotia.gamebox.base.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;

/**
 * Bottom dialog offering to take a photo or to pick one from the album.
 */
public class PhotoDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private OnPhotoOptionListener listener;

    public static PhotoDialogFragment newInstance(OnPhotoOptionListener listener) {
        PhotoDialogFragment fragment = new PhotoDialogFragment();
        // The listener is held only in this field, not in the arguments, so an instance created
        // any other way reports nothing.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_photo_option, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClick(R.id.tv_take_photo, this);
        bindClick(R.id.tv_pick_photo, this);
        bindClick(R.id.tv_cancel, this);
    }

    @Override
    protected void initWindow(Window window) {
        super.initWindow(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first for every row, cancel included; the state-loss variant avoids an
        // IllegalStateException when clicked after the host saved its state.
        dismissAllowingStateLoss();
        if (listener == null) return;
        if (v.getId() == R.id.tv_take_photo) {
            listener.onTakePhoto();
        } else if (v.getId() == R.id.tv_pick_photo) {
            listener.onPickPhoto();
        }
    }

    public interface OnPhotoOptionListener {
        void onTakePhoto();

        void onPickPhoto();
    }
}
