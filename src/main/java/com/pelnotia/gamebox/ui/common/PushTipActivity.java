/*
 * Shows a pushed title and content as a short-lived popup with a transparent status bar. A delayed
 * task closes it after three seconds unless the user taps the content first. In that case the
 * payload's data string is handed to PushActionActivity and the popup closes.
 */
package com.pelnotia.gamebox.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.StatusBarTinter;

/**
 * 推送消息弹窗
 */
public class PushTipActivity extends Activity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarTinter statusBar = new StatusBarTinter(this);
        statusBar.setTintColor(Color.TRANSPARENT);
        statusBar.setTintEnabled(true);

        setContentView(R.layout.toast_push_tip);

        // Auto-dismiss after 3000 ms, whether or not the user has interacted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);

        showContent();
    }

    private void showContent() {
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);

        findViewById(R.id.box_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time from the same launch intent and passed on unparsed.
                String data = getIntent().getStringExtra("data");
                PushActionActivity.start(data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-close so it cannot call finish after the activity is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
