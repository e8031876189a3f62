/*
 * Builds a one-line text prompt through InputDialogBuilder, which puts the title and default text
 * in the arguments and hands the callback over directly. The buttons decide the outcome: the left
 * one reports a cancel and closes, and the right one passes the text and field to onConfirm,
 * closing only if it returns true or no callback exists.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;

/**
 * Asks for one line of text under a title; the callback hears cancel or confirm, and a confirm
 * that returns false keeps the dialog open.
 */
public class InputDialog extends BaseDialogFragment implements View.OnClickListener {
    private InputCallback callback;
    private EditText editText;

    public static InputDialogBuilder createBuilder() {
        return new InputDialogBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back and outside touches do not close it, so the dialog ends only through the two
        // buttons and the callback always hears the outcome.
        setCancelable(false);
        setText(R.id.tv_title, getArguments().getString("title"));
        // setText returns the field, which is kept so onClick can read the current text.
        editText = setText(R.id.edt_input, getArguments().getString("text"));
        bindClick(R.id.btn_left, this);
        bindClick(R.id.btn_right, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (callback != null) callback.onCancel();
                dismiss();
                break;
            case R.id.btn_right:
                // With no callback, confirm just closes. A callback that rejects the text, for
                // example an empty name, returns false and can use the passed EditText while the
                // dialog stays open.
                if (callback == null || callback.onConfirm(editText.getText().toString(), editText)) dismiss();
                break;
        }
    }

    public interface InputCallback {
        void onCancel();

        /**
         * @return true to close the dialog
         */
        boolean onConfirm(String text, EditText view);
    }

    public static class InputDialogBuilder {
        private String title;
        private String defaultText;
        private InputCallback callback;

        public InputDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public InputDialogBuilder setDefaultText(String defaultText) {
            this.defaultText = defaultText;
            return this;
        }

        public InputDialogBuilder setCallback(InputCallback callback) {
            this.callback = callback;
            return this;
        }

        public InputDialog build() {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("text", defaultText);
            InputDialog dialog = new InputDialog();
            dialog.setArguments(args);
            // The callback lives only on the instance, not in the arguments.
            dialog.callback = callback;
            return dialog;
        }
    }
}
