/*
 * Edits a circle's name and returns the trimmed result to the caller as the circle_name extra with
 * RESULT_OK. start and startWithCircleId pack type, circle_name and optionally circleId. onCreate
 * reads them before initView fills the box and opens the keyboard. On save, names shorter than two
 * characters are refused and type 1 returns at once. Any other type with a circleId other than -1
 * sends the name to circle/edit_info as request 1084, whose onSuccess returns the name and posts
 * event 4100.
 */
package com.pelnotia.gamebox.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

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
 * 圈子名称编辑框
 */
public class EditCircleNameActivity extends TitleActivity implements View.OnClickListener
{
	private EditText nameEdit;
	private String name;
	private int type;
	private int circleId;

	private void initView()
	{
		bindClick(R.id.img_clear, this);
		nameEdit = findView(R.id.ed_circle_name);

		// The empty branch leaves the box blank when the name is missing or equals the input hint
		// string, so the hint is never loaded as text.
		if (CommonUtils.isEmpty(name) || getString(R.string.tip_input_circle_name).equals(name)) ;
		else
		{
			nameEdit.setText(name);
			nameEdit.setSelection(name.length());
			showView(R.id.img_clear);
		}

		nameEdit.addTextChangedListener(new SimpleTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Only the clear button follows the text; this screen has no remaining-count view.
				if (s.length() == 0) hideView(R.id.img_clear);
				else showView(R.id.img_clear);
			}
		});

		KeyboardUtils.showKeyboard(nameEdit);
	}

	private void finishWithName()
	{
		Intent intent = new Intent();
		intent.putExtra("circle_name", name);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public static void start(Activity activity,int type,String circle_name)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putString("circle_name", circle_name);
		CommonUtils.startActivityForResult(activity, EditCircleNameActivity.class, 16, bundle);
	}

	public static void startWithCircleId(Activity activity,int type,String circle_name,int circleId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putString("circle_name", circle_name);
		bundle.putInt("circleId",circleId);
		CommonUtils.startActivityForResult(activity, EditCircleNameActivity.class, 16, bundle);
	}

	@Override
	public void finish()
	{
		// Hides the keyboard opened by initView before the activity closes, whichever path calls
		// finish.
		KeyboardUtils.hideKeyboard(nameEdit);
		super.finish();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_title_right:
			{
				name = nameEdit.getText().toString().trim();
				// After trimming, a name of only spaces is refused as empty, and a one-character
				// name such as " a " gets the requirement toast.
				if (name.length() == 0) Toaster.showRes(R.string.tip_input_circle_name);
				else if (2 > name.length()) Toaster.showRes(R.string.tip_circle_input_requirement);
				else
				{
					// If type is not 1 and circleId is still the default -1, nothing is sent and
					// the screen stays open.
					if (1 == type)finishWithName();
					else if (-1 != circleId)
					{
						HttpRequest request = newRequest();
						request.setPath("circle/edit_info");
						request.setId(1084);
						request.putParam("id", circleId);
						request.putParam("name", name);
						request.execute(this);
					}
				}
				break;
			}

			case R.id.img_clear:
			{
				hideView(R.id.img_clear);
				nameEdit.setText("");
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_circle_name);

		titleBar.setTitle(R.string.circle_name);
		titleBar.setRightText(R.string.save);
		titleBar.setRightClickListener(this);

		type = getIntent().getIntExtra("type",1);
		name = getIntent().getStringExtra("circle_name");
		circleId = getIntent().getIntExtra("circleId",-1);

		initView();
	}

	@Override
	public void onSuccess(int requestId, ApiResponse response, HttpCall call)
	{
		if (1084 == requestId)
		{
			Toaster.showRes(R.string.save_success);
			// finishWithName returns the name saved in onClick; the event is posted after finish
			// is called.
			finishWithName();
			BaseEvent event = new EventSender();
			event.setType(4100);
			event.post();
		}
	}

	@Override
	public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error)
	{
		super.onFailure(requestId,response,call,error);
	}
}
