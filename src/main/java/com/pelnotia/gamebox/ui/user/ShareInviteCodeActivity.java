/*
 * Shows an invite code over a poster image fetched from the server and lets the user share a
 * snapshot of that layout. onCreate reads the code from the intent, deletes any cached poster file
 * for that code and calls requestPoster. onSuccess downloads the returned URL through Glide into
 * posterView, and falls back to a bundled drawable when the URL is empty or any step fails.
 * onClick renders shareBox to a bitmap, writes it to posterFile on a background task, then builds
 * and shows a ShareFragment. Later clicks reuse that fragment while the file still exists and is
 * non-empty.
 */
package com.pelnotia.gamebox.ui.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ImageLoader;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.manager.CacheManager;
import com.pelnotia.gamebox.ui.common.ShareFragment;

import java.io.File;

public class ShareInviteCodeActivity extends TitleActivity {

    private View shareBox;
    private Button shareButton;
    private ImageView posterView;
    private ShareFragment shareFragment;

    private String inviteCode;
    /**
     * Cache path built from the invite code plus ".jpg". It is deleted in onCreate, so the first
     * share in each session always renders a fresh image.
     */
    private File posterFile;

    /**
     * Loading stays on until onSuccess or onFailure hides it. Id 0x412 is set on the
     * request but neither callback checks it.
     */
    private void requestPoster() {
        showLoading(true);
        HttpRequest r = newRequest();
        r.setPath("invitation/invite_poster");
        r.setId(0x412);
        r.execute(this);
    }

    @Override
    public void onClick(View v) {
        // Rebuilds when the file is missing or empty, or when no fragment exists yet. Otherwise
        // the earlier fragment is shown again with the image it already points at.
        if (null == posterFile || !posterFile.exists() || posterFile.length() <= 0 || null == shareFragment) {
            showLoading(true);
            // The button is hidden before the capture so it is not drawn into the bitmap. It is
            // made visible again on the UI thread once the file is written.
            shareButton.setVisibility(View.INVISIBLE);
            // The capture reads live view state, so it stays on the UI thread. Only the file write
            // runs in the submitted task.
            Bitmap bitmap = ImageLoader.viewToBitmap(shareBox);
            HttpRequest.submitTask(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.saveBitmap(bitmap, posterFile.getAbsolutePath());

                    // The loading, visibility and fragment calls touch views, so they are posted
                    // back to the UI thread after the save finishes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            shareButton.setVisibility(View.VISIBLE);
                            ShareFragment.ShareBuilder builder = ShareFragment.builder();
                            builder.setType(2);
                            builder.setImagePath(posterFile.getAbsolutePath());
                            builder.setText(getString(R.string.text_share_invite_code, inviteCode));
                            shareFragment = builder.build();
                            shareFragment.show();
                        }
                    });
                }
            });
        } else {
            shareFragment.show();
        }
    }

    /**
     * super is not called, so the base class never writes its saved state into outState.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share_invite_code);
        titleBar.setTitle(R.string.share_to_friend);

        inviteCode = getIntent().getStringExtra("inviteCode");
        // With no code the activity shows an error and finishes. The return stops the cache path
        // and request from being built from an empty value.
        if (CommonUtils.isEmpty(inviteCode)) {
            Toaster.showRes(R.string.tip_data_error);
            finish();
            return;
        }

        shareBox = findView(R.id.box_share_root);
        shareButton = findView(R.id.btn_share);
        setText(R.id.tv_invite_code, inviteCode);
        posterView = findView(R.id.iv_pic);
        getSupportFragmentManager();

        String filePath = CacheManager.getCachePath() + inviteCode + ".jpg";
        posterFile = new File(filePath);
        // Clears a poster left from an earlier visit, so onClick's existence check cannot reuse an
        // image from a previous layout.
        if (posterFile.exists()) posterFile.delete();

        requestPoster();
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        // Defaults to an empty string, so a missing data.url takes the fallback branch below.
        String poster = response.getString("data.url", "");
        if (CommonUtils.isNotEmpty(poster)) {
            Glide.with(this).download(poster).listener(new RequestListener<File>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    posterView.setImageResource(R.drawable.pic_invite_share);
                    showLoading(false);
                    // Returning true marks the failure as handled, so Glide does not notify the
                    // target. The fallback image is set here directly.
                    return true;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    // The downloaded file is decoded by hand, because returning true below keeps
                    // Glide from passing it to any target.
                    posterView.setImageBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath()));
                    showLoading(false);
                    return true;
                }
            }).submit(KeyboardUtils.dp2px(281.0F), KeyboardUtils.dp2px(493.0F));
        } else {
            showLoading(false);
            posterView.setImageResource(R.drawable.pic_invite_share);
        }
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        // Same outcome as an empty URL: loading is hidden and the bundled image is shown.
        showLoading(false);
        posterView.setImageResource(R.drawable.pic_invite_share);
    }
}
