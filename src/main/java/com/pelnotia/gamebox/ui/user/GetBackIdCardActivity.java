/*
 * Lets a user recover an ID card by sending a real name, an ID number and a photo, after first
 * loading the account's audit status. onCreate sends the status request (id 1053); onSuccess then
 * shows either the entry form or a status panel. onCropped builds the UploadRequest that submit
 * needs. submit checks the fields, stores them in requestParams and opens the upload dialog.
 * onUploadResult then sends those params plus the uploaded path as request 1052, whose success
 * switches the panel to status 0. Upload failures offer a retry that reuses the same
 * UploadRequest.
 */
package com.pelnotia.gamebox.ui.user;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CacheUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.http.upload.FileUploadDialog;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.http.upload.UploadRequest;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GetBackIdCardActivity extends TitleActivity implements View.OnClickListener, PhotoPicker.PhotoCallback, UploadListener {
    /**
     * Filled by submit and read later in onUploadResult, so it carries the name and ID number of
     * the latest submit across the asynchronous upload.
     */
    private Map<String, Object> requestParams;

    private EditText realNameEdit;
    private EditText idCardEdit;

    /**
     * Null until a photo is cropped, and submit refuses to go on while it is null. A later crop
     * replaces it.
     */
    private UploadRequest uploadRequest;

    private FileUploadDialog uploadDialog;
    /**
     * Starts at 2, which means the form, and is overwritten by the status response. The response
     * also falls back to 2 when "status" is missing. Any other value makes submit add handle=edit;
     * for example, a loaded status of 1 or 0 sends "edit".
     */
    private int auditStatus = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_getback_idcard);
        titleBar.setTitle(R.string.getback_idcard);
        titleBar.setRightIcon(R.drawable.ic_red_packet_help);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(null, "http://api.example/app.php/HelpCenter/get_faq_info/type/1/faq_id/7.html");
            }
        });
        initViews();

        // initViews hid both panels, and they stay hidden until this request's answer reaches
        // onSuccess.
        HttpRequest request = newRequest();
        request.setPath("user/kysStatus");
        request.setId(1053);
        request.setLoadingView(getLoadingView());
        request.execute(this);
    }

    private void initViews() {
        realNameEdit = findView(R.id.edt_real_name);
        idCardEdit = findView(R.id.edt_idcard);
        setText(R.id.tv_upload_intro, Html.fromHtml(getString(R.string.upload_photo_notice)));

        bindClick(R.id.btn_commit, this);
        bindClick(R.id.iv_id_photo_example, this);
        bindClick(R.id.fl_id_example, this);
        bindClick(R.id.iv_id_photo, this);
        bindClick(R.id.btn_retry, this);
        hideView(R.id.rl_main);
        hideView(R.id.rl_audit_state);
    }

    /**
     * The right button reruns startUpload with the existing uploadRequest, and requestParams from
     * the last submit is kept, so a retry skips validation.
     */
    private void showUploadFailTip() {
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_upload_fail);
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the example overlay. Then, while the form is visible, it asks for
        // confirmation before finishing. Otherwise it finishes at once.
        if (findView(R.id.fl_id_example).getVisibility() == View.VISIBLE) {
            hideView(R.id.fl_id_example);
            return;
        }

        if (findView(R.id.rl_main).getVisibility() == View.VISIBLE) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContentRes(R.string.tip_find_idcard);
            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.show();
            return;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_id_photo_example:
                showView(R.id.fl_id_example);
                break;
            case R.id.fl_id_example:
                hideView(R.id.fl_id_example);
                break;
            case R.id.iv_id_photo:
                PhotoPicker.showFor(this, this);
                break;
            case R.id.btn_retry:
                // Only swaps back to the form. auditStatus keeps its server value, so the next
                // submit still sends handle=edit.
                showAuditState(2);
                break;
            case R.id.btn_commit:
                submit();
                break;
        }
    }

    private void startUpload() {
        // Posting defers the dialog to the UI thread's queue. A new dialog is built on every call,
        // so each retry gets a fresh dialog around the same request.
        idCardEdit.post(new Runnable() {
            @Override
            public void run() {
                uploadDialog = FileUploadDialog.newInstance(uploadRequest);
                uploadDialog.setUploadListener(GetBackIdCardActivity.this);
                uploadDialog.show();
            }
        });
    }

    private void submit() {
        String name = realNameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();

        if (CommonUtils.isEmpty(name)) {
            Toaster.showRes(R.string.tip_input_real_name);
            return;
        }

        if (!StringUtils.isValidInput(name)) {
            Toaster.showRes(R.string.tip_real_name_illegal);
            return;
        }

        if (CommonUtils.isEmpty(idCard)) {
            Toaster.showRes(R.string.tip_input_id_card_number);
            return;
        }

        // The ID number is rejected only when both checks fail, so passing either one is enough.
        if (!StringUtils.isValidEntry(idCard) && !StringUtils.isValidValue(idCard)) {
            Toaster.showRes(R.string.tip_id_card_number_illegal);
            return;
        }
        // The photo is checked last, so text errors are reported before a missing photo.
        if (uploadRequest == null) {
            Toaster.showRes(R.string.tip_upload_photo);
            return;
        }

        // A new map on each submit keeps values from an earlier submit out of this one.
        requestParams = new HashMap<>();

        requestParams.put("name", name);
        requestParams.put("idCardNumber", idCard);

        if (auditStatus != 2)
            requestParams.put("handle", "edit");

        startUpload();
    }

    private void showAuditState(int status) {
        // Status 2 shows the form and hides the status panel. Statuses 1 and 0 show the panel
        // without a retry button and differ only in image and text. Any other value, e.g. 3 or -1,
        // shows the retry button.
        if (status == 2) {
            showView(R.id.rl_main);
            hideView(R.id.rl_audit_state);
            return;
        }

        hideView(R.id.rl_main);
        showView(R.id.rl_audit_state);
        if (status == 1) {
            setText(R.id.iv_state, R.drawable.abnormal_success);
            setText(R.id.tv_state_tip, R.string.idcard_audit_state1);
            hideView(R.id.btn_retry);
        } else if (status == 0) {
            setText(R.id.iv_state, R.drawable.ic_message_empty);
            setText(R.id.tv_state_tip, R.string.idcard_audit_state3);
            hideView(R.id.btn_retry);
        } else {
            setText(R.id.iv_state, R.drawable.abnormal_lose);
            setText(R.id.tv_state_tip, R.string.idcard_audit_state2);
            showView(R.id.btn_retry);
        }
    }

    @Override
    public void onCropped(String mediaPath) {
        // Shows the cropped file in the photo view and replaces any earlier UploadRequest, so the
        // latest crop is what gets uploaded.
        setText(R.id.iv_id_photo, new File(mediaPath));
        uploadRequest = new UploadRequest();
        uploadRequest.url = "http://api.example/app.php/user/uploadPicture";
        uploadRequest.filePath = mediaPath;
        uploadRequest.type = "download";
    }

    @Override
    public boolean onImageSelected(Uri uri, String filePath) {
        return false;
    }

    @Override
    public void onUploadProgress(String path, long cur, long total) {
    }

    @Override
    public void onUploadResult(String path, ApiResponse response) {
        if (response.isSuccess()) {
            Toaster.showRes(R.string.upload_success);
            // After a successful upload, the uploaded path is removed through CacheUtils.
            CacheUtils.remove(path);

            HttpRequest request = newRequest();
            request.setPath("user/findIdCard");
            request.setId(1052);
            request.setLoadingView(getLoadingView());
            request.putParams(requestParams);
            // Sends the server's "data.path" value as postPaper, or an empty string if it is
            // absent.
            request.putParam("postPaper", response.getString("data.path", ""));
            request.execute(this);
        } else {
            response.showError();
            showUploadFailTip();
        }
    }

    @Override
    public void onUploadError(String path, int errorCode, Exception e) {
        showUploadFailTip();
    }

    @Override
    public void onSuccess(int requestCode, ApiResponse response, HttpCall httpCall) {
        // 1053 is the status lookup from onCreate. Any other successful request reaching here is
        // the submission, after which the panel shows status 0.
        if (requestCode == 1053) {
            auditStatus = response.getInt("status", 2);
            showAuditState(auditStatus);
        } else if (response.isSuccess()) {
            showAuditState(0);
        }
    }
}
