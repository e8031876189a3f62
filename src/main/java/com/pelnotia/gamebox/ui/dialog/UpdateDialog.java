/*
 * Shows an update prompt for a VersionInfo passed in the arguments. A tap on the update button
 * downloads the new APK through DownloadManager, and a later tap installs it. The dialog registers
 * itself as a DownloadListener when a download starts and unregisters in onDestroy.
 * onDownloadUpdate restyles the button or dismisses, and sets onDownload so the next tap installs
 * instead of downloading. A base_version above 269060 selects the forced flow, which isForced
 * reports and which keeps the dialog up and hides close.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.manager.CacheManager;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.service.DownloadListener;

import java.io.File;

public class UpdateDialog extends BaseDialogFragment implements View.OnClickListener, DownloadListener {
    /**
     * Read from the arguments in onCreate and read again by each later callback.
     */
    private VersionInfo mVersionInfo;
    private Button mDownloadBtn;
    /**
     * Set true only by download status 16. It switches the update button from starting a download
     * to installing the file.
     */
    private boolean onDownload;

    public static UpdateDialog newInstance(VersionInfo versionInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("versionInfo", versionInfo);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Unregisters so DownloadManager stops calling back into this dialog. The listener is
        // added each time a download starts.
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mVersionInfo = getArguments().getParcelable("versionInfo");
        }
        // dismiss() runs when no versionInfo was passed.
        if (mVersionInfo == null) dismiss();
    }

    @Override
    public boolean isForced() {
        // Uses the same base_version threshold as onViewCreated and onDownloadUpdate.
        return mVersionInfo.base_version > 269060;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                if (onDownload) {
                    // The path is rebuilt from the download URL. A missing or zero-length file, or
                    // getActivity() returning null, makes the tap do nothing.
                    String path = CacheManager.getDownloadDir() + StringUtils.hashHex(mVersionInfo.app_download) + ".apk";
                    File file = new File(path);
                    if (getActivity() == null || !file.exists() || file.length() <= 0) break;
                    CommonUtils.installApk(getActivity(), file);
                } else {
                    DownloadInfo task = new DownloadInfo();
                    task.downloadUrl = mVersionInfo.app_download;
                    task.name = getString(R.string.app_name);
                    task.gameId = -1024;
                    // addListener comes before download() so that status updates for this task
                    // reach onDownloadUpdate.
                    DownloadManager.getInstance().addListener(this);
                    DownloadManager.getInstance().download(task);
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setText(R.id.tv_upadte_title, getString(R.string.tip_update_to_x, mVersionInfo.version_name));
        setText(R.id.tv_update_detail, mVersionInfo.version_desc);
        bindClick(R.id.iv_close, this);
        mDownloadBtn = bindClick(R.id.btn_update, this);

        setCancelable(false);
        // A base_version above 269060 is the forced path. The close icon is hidden, and on status
        // 1 and 16 the button is restyled instead of calling dismiss().
        if (mVersionInfo.base_version > 269060) {
            findView(R.id.iv_close).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadUpdate(DownloadInfo downloadTask) {
        // Statuses other than 16, 8 and 1 are ignored.
        switch (downloadTask.status) {
            case 16:
                onDownload = true;
                if (mVersionInfo.base_version > 269060) {
                    mDownloadBtn.setEnabled(true);
                    mDownloadBtn.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
                    mDownloadBtn.setTextColor(Color.WHITE);
                    mDownloadBtn.setText(R.string.update_now);
                } else {
                    dismiss();
                }
                break;
            // Status 8 re-enables the button in both flows and shows a retry toast. onDownload
            // keeps its value, so a later tap starts a new download unless status 16 arrived
            // earlier.
            case 8:
                mDownloadBtn.setEnabled(true);
                mDownloadBtn.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
                mDownloadBtn.setText(R.string.update_now);
                mDownloadBtn.setTextColor(Color.WHITE);
                Toaster.showRes(R.string.tip_download_fail_retry);
                break;
            // Example: in the forced flow, status 1 then status 16 turns the button from disabled
            // "updating" back to an enabled "update now" that installs the file.
            case 1:
                Toaster.showRes(R.string.downloading);
                if (mVersionInfo.base_version > 269060) {
                    mDownloadBtn.setEnabled(false);
                    mDownloadBtn.setBackgroundResource(R.drawable.white_hcrect_fshape);
                    mDownloadBtn.setText(R.string.updating);
                    mDownloadBtn.setTextColor(Color.parseColor("#09d69e"));
                } else {
                    dismiss();
                }
                break;
        }
    }
}
