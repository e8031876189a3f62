/*
 * Shows the signed-in user's profile and routes edits from it. Tapping the avatar, nickname, sex
 * or signature rows opens the photo picker or EditNickAndSexActivity, and tapping the user number
 * copies it. A cropped avatar becomes an UploadRequest kept in a field, and startAvatarUpload
 * shows a FileUploadDialog whose listener callbacks come back to this activity. A failed upload
 * offers a retry dialog that resends the same stored request. On success, the response data is
 * saved as the user's head_img, and refreshUserInfo repopulates the views both at creation and
 * when a type 1 UserEvent arrives over EventBus.
 */
package com.pelnotia.gamebox.ui.user;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.upload.FileUploadDialog;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.http.upload.UploadRequest;
import com.pelnotia.gamebox.base.util.CacheUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoSettingActivity extends TitleActivity implements PhotoPicker.PhotoCallback, View.OnClickListener, UploadListener {
    private VImageView avatarView;
    private UserInfo userInfo;

    /**
     * Kept between calls so the retry button in showUploadError can resend the same file and
     * parameters without picking again.
     */
    private UploadRequest uploadRequest;
    /**
     * Holds the most recent dialog only; each startAvatarUpload replaces it, and onDestroy cancels
     * it.
     */
    private FileUploadDialog uploadDialog;

    @Override
    public boolean onImageSelected(Uri uri, String cropFile) {
        return false;
    }


    @Override
    public void onCropped(String path) {
        // The token goes as a form parameter, and the cropped file is sent under the field name
        // head_img.
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        uploadRequest = new UploadRequest();
        uploadRequest.url = "https://api.site.example/app.php/Files/upload_head";
        uploadRequest.filePath = path;
        uploadRequest.fieldName = "head_img";
        uploadRequest.params = params;
        startAvatarUpload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_avatar_title:
                PhotoPicker.showFor(this, this);
                break;
            case R.id.tv_nick_title:
                EditNickAndSexActivity.start(R.string.modify_nick);
                break;
            case R.id.tv_sex_title:
                EditNickAndSexActivity.start(R.string.modify_sex);
                break;
            case R.id.tv_signature_title:
                EditNickAndSexActivity.start(R.string.signature);
                break;
            case R.id.tv_aidou_id:
                // Copies the plain number, not the underlined HTML shown in the view.
                StringUtils.copyToClipboard(userInfo.user_number);
                break;
        }
    }

    @Override
    public void onUploadError(String key, int code, Exception e) {
        // Every transport error leads to the same retry dialog.
        showUploadError();
    }

    @Override
    public void onUploadProgress(String key, long current, long total) {

    }

    @Override
    public void onUploadResult(String key, ApiResponse response) {
        if (response.isSuccess()) {
            Toaster.showRes(R.string.upload_success);
            // Clears the CacheUtils entry under this upload's key, and only on a successful
            // response.
            CacheUtils.remove(key);
            UserInfo user = UserManager.getUserInfo();
            // The object read from UserManager is changed and then written back through
            // setUserInfo.
            user.head_img = response.getData();
            UserManager.setUserInfo(user);
        } else {
            // A rejected response shows the server's error first, then also offers the retry
            // dialog.
            response.showError();
            showUploadError();
        }
    }

    private void showUploadError() {
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_upload_fail);
        // The right button retries with the stored uploadRequest, which opens a new dialog.
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAvatarUpload();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info_setting);
        titleBar.setTitle(R.string.user_info);
        avatarView = findView(R.id.iv_avatar);
        refreshUserInfo();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        if (uploadDialog != null) {
            // Cancels any upload still running in the last dialog before the activity is torn
            // down.
            uploadDialog.cancelUpload();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        // Only type 1 reloads the fields. Other user events are ignored.
        if (event.type == 1) {
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        userInfo = UserManager.getUserInfo();
        // With no user stored, the views keep whatever text they already had.
        if (userInfo == null) return;
        avatarView.load(UserManager.getUserInfo().head_img);
        setText(R.id.tv_account, userInfo.account);
        setText(R.id.tv_nick, userInfo.nickname);
        // Any sex value other than SEX_MALE is shown as female.
        setText(R.id.tv_sex, (userInfo.sex == UserInfo.SEX_MALE ? R.string.male : R.string.female));
        // The number is underlined through HTML markup; its row copies the raw value when tapped.
        setText(R.id.tv_aidou_id, Html.fromHtml("<u>" + userInfo.user_number + "</u>"));
        String sign = userInfo.signature;
        setText(R.id.tv_signature, sign == null ? "" : sign);
    }

    private void startAvatarUpload() {
        // Posting to the view's queue runs the dialog setup on the UI thread after the current
        // callback returns. Both the crop callback and the retry button go through here.
        avatarView.post(new Runnable() {
            @Override
            public void run() {
                uploadDialog = FileUploadDialog.newInstance(uploadRequest);
                uploadDialog.setUploadListener(UserInfoSettingActivity.this);
                uploadDialog.show();
            }
        });
    }
}
