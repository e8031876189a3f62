/*
 * Shows the app's version label, fetches the latest version record from the server once, and draws
 * its download link as a QR code. checkUpdate does two jobs. While no response has been stored
 * yet, it sends the request. Once onSuccess has stored versionInfo, it offers the update dialog,
 * and a tap on the page calls it again.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.tools.QrCodeUtils;
import com.pelnotia.gamebox.ui.dialog.UpdateDialog;

public class AboutUsActivity extends TitleActivity {

    private ImageView qrCodeView;
    /**
     * Null until a successful response arrives; while it is null, checkUpdate sends the request
     * instead of comparing versions.
     */
    private VersionInfo versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);

        titleBar.setTitle(R.string.about_us);
        setText(R.id.tv_version, getString(R.string.version_x, "2.6.4.9060"));
        checkUpdate();

        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
    }

    public void checkUpdate() {
        if (versionInfo == null) {
            HttpRequest request = newRequest();
            request.setPath("base/about_us");
            request.setId(1017);
            request.execute(this);
            return;
        }

        // A server version at or below the fixed threshold 269060 counts as current, so no dialog
        // opens.
        if (versionInfo.version <= 269060) return;
        UpdateDialog.newInstance(versionInfo).show();
    }

    @Override
    public void onFailure(int reqCode, ApiResponse response, HttpCall call, Exception exception) {

    }

    @Override
    public void onSuccess(int reqCode, ApiResponse response, HttpCall call) {
        versionInfo = response.getData(VersionInfo.class);
        if (versionInfo == null) return;
        if (versionInfo.version <= 269060) {
            setText(R.id.tv_version_check, R.string.tip_latest_version);
        }

        // The QR bitmap is built only while the activity is still active, at a size of 180 dp
        // converted to pixels.
        if (isActive()) {
            int qrSize = KeyboardUtils.dp2px(180.0F);
            qrCodeView.setImageBitmap(QrCodeUtils.createQrCode(versionInfo.app_download, qrSize));
        }

    }

    public void onClick(View v) {
        checkUpdate();
    }
}
