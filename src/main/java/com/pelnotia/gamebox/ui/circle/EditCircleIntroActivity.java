/*
 * Lets the user edit a circle's intro, shows how many of 30 characters remain, and hands the
 * trimmed text back to the caller. The caller opens it through start or startWithCircleId, which
 * put type, circle_intro and optionally circleId into the extras. onCreate reads those extras
 * before initView runs. On save, type 1 returns the text at once as a RESULT_OK extra. Any other
 * type with a circleId other than -1 first posts the text to circle/edit_info, and only onSuccess
 * returns it and posts event 4099.
 */
package com.pelnotia.gamebox.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseEvent;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.event.EventSender;

/**
 * <p/>
 * 圈子简介编辑框
 */
public class EditCircleIntroActivity extends TitleActivity implements View.OnClickListener
{
	private TextView remainderCountView;
	private EditText introEdit;
	/**
	 * Starts as the extra passed in and is overwritten with the trimmed text on save, so
	 * finishWithIntro returns what was saved.
	 */
	private String intro;
	/**
	 * Defaults to 1 when the extra is absent, which makes save return locally without a request.
	 */
	private int type;
	private int circleId;

	private void initView()
	{
		remainderCountView = findView(R.id.tv_remainder_count);
		bindClick(R.id.img_clear, this);
		introEdit = findView(R.id.ed_circle_intro);

		// An intro equal to the placeholder string counts as empty, so the box starts blank with
		// the full count instead of showing the placeholder as text.
		if (CommonUtils.isEmpty(intro) || getString(R.string.edit_circle_intro).equals(intro))
			remainderCountView.setText("30");
		else
		{
			introEdit.setText(intro);
			introEdit.setSelection(intro.length());
			showView(R.id.img_clear);

			// The count is 30 minus the length, e.g. an intro of 12 characters shows 18.
			remainderCountView.setText(String.valueOf(30 - intro.length()));
		}

		introEdit.addTextChangedListener(new SimpleTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Keeps the clear button and the counter in step with every edit, including the
				// empty text set by the clear button.
				if (s.length() == 0)
				{
					hideView(R.id.img_clear);
					remainderCountView.setText("30");
				}
				else
				{
					showView(R.id.img_clear);

					remainderCountView.setText(String.valueOf(30 - s.length()));
				}
			}
		});

		KeyboardUtils.showKeyboard(introEdit);
	}

	private void finishWithIntro()
	{
		Intent intent = new Intent();
		intent.putExtra("circle_intro", intro);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish()
	{
		// Hides the keyboard that initView opened before the activity closes, whichever path calls
		// finish.
		KeyboardUtils.hideKeyboard(introEdit);
		super.finish();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_title_right:
			{
				intro = introEdit.getText().toString().trim();
				// Trimming first means input of only spaces counts as empty and is refused with a
				// toast.
				if (intro.length() == 0) Toaster.showRes(R.string.tip_input_circle_intro);
				else
				{
					// Type 1 returns the text locally. With any other type and circleId still -1,
					// save does nothing and the screen stays open.
					if (1 == type)finishWithIntro();
					else if (-1 != circleId)
					{
						HttpRequest request = newRequest();
						request.setPath("circle/edit_info");
						// onSuccess matches on id 1084 to finish and post the change event.
						request.setId(1084);
						request.putParam("id", circleId);
						request.putParam("intro", intro);
						request.execute(this);
					}
				}
				break;
			}

			case R.id.img_clear:
			{
				hideView(R.id.img_clear);
				remainderCountView.setText("30");
				introEdit.setText("");
				break;
			}
		}
	}

	public static void start(Activity activity,int type,String circle_intro)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putString("circle_intro", circle_intro);
		CommonUtils.startActivityForResult(activity, EditCircleIntroActivity.class, 48, bundle);
	}

	public static void startWithCircleId(Activity activity,int type,String circle_intro,int circleId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putString("circle_intro", circle_intro);
		bundle.putInt("circleId",circleId);
		CommonUtils.startActivityForResult(activity, EditCircleIntroActivity.class, 48, bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_circle_intro);

		titleBar.setTitle(R.string.circle_intro);
		titleBar.setRightText(R.string.save);
		titleBar.setRightClickListener(this);

		type = getIntent().getIntExtra("type",1);
		intro = getIntent().getStringExtra("circle_intro");
		circleId = getIntent().getIntExtra("circleId",-1);

		initView();
	}

	@Override
	public void onSuccess(int requestId, ApiResponse response, HttpCall call)
	{
		if (1084 == requestId)
		{
			Toaster.showRes(R.string.save_success);
			// Returns the intro stored at save time, not a value taken from the response.
			finishWithIntro();
			BaseEvent event = new EventSender();
			event.setType(4099);
			event.post();
		}
	}

	@Override
	public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error)
	{
		super.onFailure(requestId,response,call,error);
	}
}
