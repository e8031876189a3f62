/*
 * Shows one circle's page. start() passes the id in the "circleId" extra. onCreate requests
 * circle/info with that id, and onSuccess fills the title bar, icon, name, member count and post
 * count from the returned CircleDetailInfo.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.CircleDetailInfo;

import http.HttpCall;

/**
 * A circle's home page: its icon, name, members and posts.
 */
public class CircleHomePageActivity extends TitleActivity {

    public static void start(int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("circleId", circleId);
        CommonUtils.startActivity(CircleHomePageActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_circle_home_page);

        HttpRequest request = newRequest();
        request.setPath("circle/info");
        request.setId(1083);
        // A missing extra sends id -1.
        request.putParam("id", getIntent().getIntExtra("circleId", -1));
        request.execute(this);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        CircleDetailInfo info = response.getData(CircleDetailInfo.class);
        // A response with no parsable data leaves the page as it was.
        if (info == null) return;
        // The circle's name serves both as the screen title and as the text of tv_name.
        titleBar.setTitle(info.name);
        setText(R.id.iv_icon, info.icon);
        setText(R.id.tv_name, info.name);
        // Both counts are turned into strings before they are set.
        setText(R.id.tv_people_num, String.valueOf(info.people_number));
        setText(R.id.tv_post_num, String.valueOf(info.post_number));
    }
}
