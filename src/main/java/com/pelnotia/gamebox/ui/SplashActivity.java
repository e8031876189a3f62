/*
 * Launch screen that shows a saved splash image, then gates entry to MainActivity behind a
 * disk-space check, a permission notice and runtime permissions for phone state and storage. If
 * the app is already running, it simply finishes. When permissions are denied, it offers the app's
 * settings page, and needPermissionRecheck makes onResume run the check again when the user
 * returns. Once all permissions are held, it refreshes AppConfig and opens MainActivity, either
 * after 2.5 s or at once depending on the configured version code.
 */
package com.pelnotia.gamebox.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.config.AppConfig;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.util.AnimUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ImageLoader;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.PermissionUtils;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import java.io.File;

public class SplashActivity extends BaseActivity {

    /**
     * Set when the settings page is opened, and cleared in onResume after rechecking.
     */
    private boolean needPermissionRecheck;//权限配置重新检测
    /**
     * All three must be granted before proceedAfterInit runs; the same array is requested at
     * runtime.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        String imagePath = AppConfig.getInstance().getSplashImagePath();
        if (CommonUtils.isFileExists(imagePath)) {
            // 先加载已保存的启动图
            Bitmap b = ImageLoader.decodeBitmap(imagePath, KeyboardUtils.getScreenWidth(), KeyboardUtils.getScreenHeight());
            if (b != null) {
                ImageView ivBg = findView(R.id.iv_bg);
                ivBg.setImageBitmap(b);
                AnimUtils.showWithAnim(ivBg, R.anim.alpha_in, 500);
            }
        }

        // Checked after the image is shown, so an already-running app closes the splash without
        // any dialog.
        if (ActivityStack.getInstance().isAppRunning()) {
            finish();
            return;
        }

        // Below 10 MB, the dialog has no left button and cannot be cancelled, so its only action
        // finishes the splash.
        if (getAvailableDiskSpaceMb() < 10) {  //剩余空间小于10M
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContentRes(R.string.tip_disk_is_full);
            builder.setCancelable(false);
            builder.setLeftText(null);
            builder.setOnRightClickListener(v -> {
                finish();
            });
            builder.show();
        } else {
            // The notice's right button goes on to checkPermissions, and its left button finishes
            // the splash.
            if (AppConfig.getInstance().hasAgreedPermissionTip()) {
                checkPermissions();
            } else {
                TipDialog.Builder builder = TipDialog.builder();
                builder.setTitleRes(R.string.sp_tip);
                builder.setContentRes(R.string.tip_app_permission);
                builder.setGravity(Gravity.START);
                builder.setOnLeftClickListener(v -> {
                    finish();
                });
                builder.setOnRightClickListener(v -> {
                    checkPermissions();
                });
                builder.show();
            }
        }
    }

    /**
     * Free blocks times block size on the data partition, divided by 1024 twice; for example,
     * 5,242,880,000 bytes gives 5000. If StatFs throws, the fallback of 666 is returned, which
     * passes the 10 MB check.
     */
    public long getAvailableDiskSpaceMb() {
        long size = 666;
        try {
            File file = Environment.getDataDirectory();
            StatFs statFs = new StatFs(file.getPath());
            size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    protected void initStatusBar() {

    }

    private void checkPermissions() {
        if (PermissionUtils.hasPermissions(this, permissions)) {
            proceedAfterInit();
        } else {
            // Uses request code 0. onRequestPermissionsResult ignores the code and grant results
            // and re-queries the granted state instead.
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.hasPermissions(this, SplashActivity.this.permissions)) {
            proceedAfterInit();
        } else {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContentRes(R.string.alert_BASE_PERMISSION_DENIFY);
            builder.setLeftTextRes(R.string.cancel);
            builder.setRightTextRes(R.string.go_setting);
            builder.setOnRightClickListener(v -> {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", AppContext.getContext().getPackageName(), null));
                startActivity(intent);
                // Flagged so that coming back from settings triggers a recheck in onResume.
                needPermissionRecheck = true;
            });
            builder.setOnLeftClickListener(v -> {
                finish();
            });
            builder.show();
        }
    }

    private void proceedAfterInit() {

        AppConfig.getInstance().refresh();

        int usingVersion = AppConfig.getInstance().getVersionCode();
        // At version code 269060 or above, MainActivity opens after 2500 ms through
        // openMainActivity; below it, MainActivity opens immediately.
        if (usingVersion >= 269060) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMainActivity();
                }
            }, 2500);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored here; the splash is left only through the dialogs' finish or by opening
        // MainActivity.
        return;
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the check, so only the first resume after visiting settings
        // rechecks.
        if (needPermissionRecheck) {
            checkPermissions();
            needPermissionRecheck = false;
        }
    }
}
