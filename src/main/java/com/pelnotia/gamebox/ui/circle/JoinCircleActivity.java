/*
 * Shows a circle's icon, name, member count and post count, and lets the user apply to join it.
 * onCreate closes the screen at once for a missing or non-positive circleId. Otherwise it loads
 * circle/info as request 1083, and onClick sends circle_apply/apply as request 1076. onSuccess and
 * onFailure tell the two apart by request id.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.view.View;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.CircleDetailInfo;

public class JoinCircleActivity extends TitleActivity
{
	private int circleId;

	public static void start(int circleId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("circleId", circleId);
		CommonUtils.startActivity(JoinCircleActivity.class, bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_join_circle);
		titleBar.setTitle(R.string.join_circle);

		circleId = getIntent().getIntExtra("circleId", -1);
		// Returning after finish keeps loadCircleInfo from sending a request for an invalid id.
		if (circleId <= 0)
		{
			finish();
			return;
		}

		loadCircleInfo();
	}

	private void loadCircleInfo()
	{
		HttpRequest request = newRequest();
		request.setPath("circle/info");
		request.setId(1083);
		request.setLoadingView(getLoadingView());

		request.putParam("id", circleId);
		request.execute(this);
	}

	@Override
	public void onSuccess(int requestId, ApiResponse response, HttpCall call)
	{
		switch (requestId)
		{
			// A successful application shows a toast and closes the screen.
			case 1076:
				Toaster.showText(getString(R.string.circle_apply_success));
				finish();
				break;

			case 1083:
				CircleDetailInfo info = response.getData(CircleDetailInfo.class);
				bindCircleInfo(info);
				break;
		}
	}

	@Override
	public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error)
	{
		if (1076 == requestId)
		{
			int code = response.getCode();
			// Only these three codes show the server's message. Other failures of the apply
			// request show nothing here, and failures of the info request are ignored.
			if (code==2081||code==2084||2085==code)
				Toaster.showText(response.msg);
		}
	}

	/**
	 * Every click sends a fresh apply request with a loading indicator; it does not check which
	 * view was clicked.
	 */
	public void onClick(View view)
	{
		HttpRequest request = newRequest();
		request.setPath("circle_apply/apply");
		request.setId(1076);
		request.putParam("circle_id", circleId);
		request.setShowLoading(true);
		request.execute(this);
	}

	private void bindCircleInfo(CircleDetailInfo info)
	{
		setText(R.id.iv_icon, info.icon);
		setText(R.id.tv_name, info.name);
		setText(R.id.tv_people_num, String.valueOf(info.people_number));
		setText(R.id.tv_post_num, String.valueOf(info.post_number));
	}
}
