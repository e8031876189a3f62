/*
 * Base for the app's dialogs: a titleless dialog with a transparent background, four fifths of the
 * screen wide, shown over whatever activity ActivityStack has on top. Its key listener routes Back
 * through isForced and onBackPressed, which subclasses override. A failed request shows the
 * response's error while the dialog is added.
 */
package com.pelnotia.gamebox.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;

import http.HttpCall;

public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, HttpRequest.HttpCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 leaves the default dialog theme in place; only the title area goes.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists from onCreateDialog on; it is styled on each start, after the dialog
        // has been made.
        if (dialog != null && dialog.getWindow() != null) initWindow(dialog.getWindow());
    }

    /**
     * Styles the dialog's window: no frame, four fifths of the screen wide.
     */
    protected void initWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // For example a screen 1080 pixels wide gives a dialog 864 wide, and the height follows
        // the content.
        window.setLayout(KeyboardUtils.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the dialog over the current activity; callable from any thread.
     */
    public void show() {
        if (!CommonUtils.isMainThread()) {
            // Off the main thread the call reposts itself to the UI thread and returns; the repost
            // then takes the path below.
            ActivityStack.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        Activity activity = ActivityStack.getInstance().currentActivity();
        // Nothing happens when no FragmentActivity is on top or this dialog is already added, so
        // repeated calls do not show it twice.
        if (!(activity instanceof FragmentActivity) || isAdded()) return;
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getSimpleName());
    }

    /**
     * A forced dialog stays on screen when Back is pressed.
     */
    public boolean isForced() {
        return false;
    }

    /**
     * @return true when the dialog took the Back press
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        // A forced dialog consumes both the down and the up event, so neither onBackPressed nor
        // the dialog's own Back handling runs.
        if (isForced()) return true;
        // The down event always passes through; only the up event asks onBackPressed, and a false
        // answer leaves the event to the dialog.
        return event.getAction() == KeyEvent.ACTION_UP && onBackPressed();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    public <T extends View> T bindClick(int id, View.OnClickListener listener) {
        T view = findView(id);
        if (view != null) view.setOnClickListener(listener);
        return view;
    }

    public <T extends View> T setText(int id, Object value) {
        T view = findView(id);
        CommonUtils.setViewValue(view, value);
        return view;
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        if (!isAdded()) return;
        response.showError();
    }
}
