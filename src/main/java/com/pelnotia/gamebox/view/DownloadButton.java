/*
 * Shows a game's download task on a button and acts on it when tapped. It is bound either to a
 * GameInfo, finding its task by download url, or directly to a DownloadInfo. refresh() picks the
 * label from the task's status and the idle flag, and onDraw fills a progress bar behind the text.
 * A tap starts a new task from the game, pauses a running one, installs a finished file, or
 * downloads again, always through DownloadManager, and then keeps the task it returns.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.manager.DownloadManager;

import java.io.File;
import java.util.Locale;

/**
 * A game's download button: it shows its task's state and progress, and a tap starts, pauses,
 * resumes or installs the download through DownloadManager.
 */
public class DownloadButton extends TextView implements View.OnClickListener {

    /**
     * Semi-transparent main color, drawn behind the text as the progress fill.
     */
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as the download label.
     */
    private String stateText;
    private GameInfo game;
    private DownloadInfo info;
    /**
     * The bound task is not running in the service, whatever its stored status says.
     */
    private boolean idle;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(ResUtils.getColor(R.color.color_main));
        progressPaint.setAlpha(80);
        stateText = ResUtils.getText(R.string.download);
        setOnClickListener(this);
        // With no task bound yet, this shows stateText.
        refresh();
    }

    /**
     * The label shown while there is no task to show (or it failed).
     */
    public void setStateText(String text) {
        stateText = text;
        refresh();
    }

    /**
     * Binds the game and the task known for its download url, if any.
     */
    public void setInfo(GameInfo game) {
        this.game = game;
        // findTask may return null. The button then shows stateText, and a tap starts a new
        // download.
        info = DownloadManager.getInstance().findTask(game.down_url);
        idle = false;
        refresh();
    }

    public void setInfo(DownloadInfo info) {
        setInfo(info, false);
    }

    public void setInfo(DownloadInfo info, boolean notInitialised) {
        // No game is kept, so a tap can never build a new task from game fields here.
        this.game = null;
        this.info = info;
        idle = notInitialised;
        refresh();
    }

    public DownloadInfo getDownloadInfo() {
        return info;
    }

    public void updateState(DownloadInfo update) {
        // An update is accepted when no task is bound, when it is the same object, or when it has
        // the same download url; updates for other tasks are ignored.
        if (info != null && info != update && !info.downloadUrl.equals(update.downloadUrl)) return;
        info = update;
        idle = false;
        refresh();
    }

    private boolean isActive() {
        return info != null && !idle && (info.status == 1 || info.status == 2);
    }

    private boolean isPaused() {
        // Status 4, or status 1 or 2 while idle, shows the resume label and still draws the
        // progress fill.
        return info != null && (info.status == 4 || (idle && (info.status == 1 || info.status == 2)));
    }

    /**
     * Shows the bound task's current state.
     */
    public void refresh() {
        // Checked in order: status 2 shows a percentage, status 1 the pending label, a paused task
        // the resume label, status 16 the install label, and anything else, including no task,
        // stateText.
        if (isActive() && info.status == 2) {
            setText(String.format(Locale.getDefault(), "%d%%", percent()));
        } else if (isActive()) {
            setText(R.string.pending);
        } else if (isPaused()) {
            setText(R.string.download_resume);
        } else if (info != null && info.status == 16) {
            setText(R.string.install);
        } else {
            setText(stateText);
        }
        invalidate();
    }

    private int percent() {
        // A total of 0 or below gives 0. For example, 2,500,000 of 10,000,000 bytes gives 25,
        // shown as "25%".
        return info.totalSize <= 0 ? 0 : (int) (info.hasRead * 100 / info.totalSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isActive() || isPaused()) {
            // The fill is drawn before super.onDraw, so the text sits on top of it. At 25%, a
            // 200px wide button fills 50px.
            canvas.drawRect(0, 0, getWidth() * percent() / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        DownloadManager manager = DownloadManager.getInstance();
        // A new task is built when none is bound, or when status is 32 and a game is bound.
        // Without a game or its download url, the tap does nothing.
        if (info == null || (info.status == 32 && game != null)) {
            if (game == null || CommonUtils.isEmpty(game.down_url)) return;
            DownloadInfo task = new DownloadInfo();
            task.downloadUrl = game.down_url;
            task.name = game.game_name;
            task.gameId = game.id;
            task.imgUrl = game.icon;
            task.versionName = game.version;
            task.packageName = game.pack_name;
            info = manager.download(task);
        } else if (isActive()) {
            manager.pause(info);
        } else if (info.status == 16 && new File(info.filePath).exists()) {
            CommonUtils.installApk(getContext(), new File(info.filePath));
        } else {
            info = manager.download(info);
        }
        // The state is redrawn right away from the task the manager returned.
        idle = false;
        refresh();
    }
}
