/*
 * Settings screen covering logout, account security, the about page, the version check and cache
 * cleanup. On creation it hides logout for signed-out users and asks the server for the latest
 * version to decide whether to show a dot. It also computes the cache size on a background task.
 * versionInfo links the version response to the version row's click. cacheTask links the first
 * size computation to clearCache, which cancels it if it is still running before clearing.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.session.SessionManager;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.manager.CacheManager;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.db.DaoManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.dialog.UpdateDialog;
import com.pelnotia.gamebox.ui.user.AccountSecurityActivity;

import java.util.concurrent.Future;

public class SettingActivity extends TitleActivity {

    private ImageView versionDot;
    private VersionInfo versionInfo;
    /**
     * Future of the first size computation; it is set in onCreate, so clearCache can query it.
     */
    private Future cacheTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);

        titleBar.setTitle(R.string.setting);
        if (!UserManager.isLoggedIn()) {
            hideView(R.id.btn_logout);
        }
        setText(R.id.tv_version, "2.6.4.9060");

        versionDot = findView(R.id.iv_version_dot);
        requestVersion();
        loadCacheSize();
    }

    private void loadCacheSize() {
        // The size is read off the main thread and then written to the view through runOnUiThread.
        cacheTask = HttpRequest.submitTask(new Runnable() {
            @Override
            public void run() {
                String cacheSize = CacheManager.getCacheSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setText(R.id.tv_cache_size, cacheSize);
                    }
                });
            }
        });
    }

    private void clearCache() {
        showLoading(true);
        // An unfinished first size task is cancelled, with interruption, before the clear starts.
        if (!cacheTask.isDone()) {
            cacheTask.cancel(true);
        }
        HttpRequest.submitTask(new Runnable() {
            @Override
            public void run() {
                CacheManager.clearCache();
                final String cacheSize = CacheManager.getCacheSize();
                // View.postDelayed runs this block on the main thread after 1000 ms. There the
                // download records are deleted, the new size is shown and the loading indicator is
                // hidden.
                versionDot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DaoManager.ins().getDaoSession().getDownloadInfoDao().deleteAll();
                        setText(R.id.tv_cache_size, cacheSize);
                        showLoading(false);
                    }
                }, 1000);
            }
        });
    }

    private void requestVersion() {
        HttpRequest request = newRequest();
        request.setPath("base/about_us");
        // Uses the same endpoint and id as the about page's version request.
        request.setId(1017);
        request.execute(this);
    }


    @Override
    public void onFailure(int reqCode, ApiResponse response, HttpCall call, Exception exception) {

    }

    @Override
    public void onSuccess(int reqCode, ApiResponse response, HttpCall call) {
        versionInfo = response.getData(VersionInfo.class);
        if (versionInfo == null) return;
        // Only a server version above 269060 shows the dot; otherwise the dot keeps its layout
        // visibility.
        if (versionInfo.version > 269060) {
            versionDot.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                TipDialog.Builder tipBuilder = TipDialog.builder();
                tipBuilder.setContentRes(R.string.tip_logout);
                // Confirming logs the user out, clears the session and closes the settings screen.
                tipBuilder.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserManager.logout();
                        SessionManager.clear();
                        finish();
                    }
                });
                tipBuilder.show();
                break;
            case R.id.tv_about_us:
                CommonUtils.startActivity(AboutUsActivity.class);
                break;
            case R.id.tv_current_version:
                // Does nothing until the version response has arrived, or when no newer version
                // exists.
                if (versionInfo == null) return;
                if (versionInfo.version <= 269060) return;
                UpdateDialog.newInstance(versionInfo).show();
                break;
            case R.id.tv_account_security:
                // Signed-out users get a toast instead of the security page.
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivity(AccountSecurityActivity.class);
                break;
            case R.id.tv_clean_cache:
                // Active downloads need confirmation first; confirming cancels them all and then
                // clears the cache.
                if (DownloadManager.getInstance().hasTask()) {
                    tipBuilder = TipDialog.builder();
                    tipBuilder.setContentRes(R.string.tip_has_download_task);
                    tipBuilder.setOnRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance().cancelAll(context);
                            clearCache();
                        }
                    });
                    tipBuilder.show();
                } else {
                    clearCache();
                }
                break;
        }
    }
}
