/*
 * A bottom share sheet. builder() collects a ShareInfo field by field, and build() puts it into
 * the fragment's arguments. A tap on WeChat or Moments reads it back and hands it to
 * ShareHelper.shareToWeChat with the matching scene. Only when that call returns true is the
 * listener told and the sheet dismissed; otherwise the sheet stays open. Cancel only dismisses.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.helper.ShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * A share sheet at the bottom of the screen: the ShareInfo goes to WeChat (a chat or Moments)
 * through ShareHelper and the WeChat SDK.
 */
public class ShareFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional, and not stored in the arguments, so it has to be set again on a fragment the
     * system recreates.
     */
    private ShareListener shareListener;

    public static ShareBuilder builder() {
        return new ShareBuilder();
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClick(R.id.tv_share_wechat, this);
        bindClick(R.id.tv_share_moments, this);
        bindClick(R.id.tv_cancel, this);
    }

    @Override
    protected void initWindow(Window window) {
        super.initWindow(window);
        // Full width, height of its content and pinned to the bottom, which makes the dialog
        // appear as a sheet.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_wechat:
                // WXSceneSession shares to a chat, while WXSceneTimeline below shares to Moments.
                share(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.tv_share_moments:
                share(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private void share(int scene) {
        // The ShareInfo that ShareBuilder.build() stored under "shareInfo".
        ShareInfo info = getArguments().getParcelable("shareInfo");
        if (!ShareHelper.shareToWeChat(info, scene)) return;
        // Reached only after a successful share, so the listener never hears of a failed attempt.
        if (shareListener != null) shareListener.onShared();
        dismiss();
    }

    public interface ShareListener {
        void onShared();
    }

    public static class ShareBuilder {
        /**
         * Starts from an empty ShareInfo, so the setters can be used without calling setShareInfo
         * first.
         */
        private ShareInfo shareInfo = new ShareInfo();

        public ShareBuilder setShareInfo(ShareInfo shareInfo) {
            // Replaces the whole object: values set earlier are lost, and later setters change the
            // object passed in.
            this.shareInfo = shareInfo;
            return this;
        }

        public ShareBuilder setType(int type) {
            shareInfo.type = type;
            return this;
        }

        public ShareBuilder setUrl(String url) {
            shareInfo.url = url;
            return this;
        }

        public ShareBuilder setTitle(String title) {
            shareInfo.title = title;
            return this;
        }

        public ShareBuilder setText(String text) {
            shareInfo.text = text;
            return this;
        }

        public ShareBuilder setImage(String imageUrl) {
            shareInfo.imageUrl = imageUrl;
            return this;
        }

        public ShareBuilder setImagePath(String imagePath) {
            shareInfo.imagePath = imagePath;
            return this;
        }

        public ShareFragment build() {
            Bundle args = new Bundle();
            // The info travels in the arguments, so a fragment the system recreates still has it.
            args.putParcelable("shareInfo", shareInfo);
            ShareFragment fragment = new ShareFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public void show() {
            // A shortcut for build() followed by show().
            build().show();
        }
    }
}
