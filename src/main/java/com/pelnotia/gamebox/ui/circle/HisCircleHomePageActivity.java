/*
 * Shows another user's circle home page for a uid taken from the extras, and lists that user's
 * posts in a PrivateDynamicListFragment. onCreate reads the extras, fires request 1103 for the
 * profile and adds the fragment in one pass. The profile fields are filled only when onSuccess
 * passes the response to bindHomePage. Clicks on the id row and the red packet button are bound in
 * bindHomePage, so onClick can read aidouIdView only after a profile has loaded.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.config.AppConfig;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;

/**
 * <p/>
 * 圈子 - 别人的圈子主页
 */
public class HisCircleHomePageActivity extends TitleActivity implements View.OnClickListener
{
	private int uid;
	private String nickName;
	private TextView userNameView;
	private TextView aidouIdView;

	private void initData()
	{
		// A missing uid becomes -1, which is still sent both to the request and to the fragment.
		uid = getIntent().getIntExtra("uid", -1);
		nickName = getIntent().getStringExtra("nickName");
		// Without a nickname, as from startWithUid, the title is left unchanged here.
		if (CommonUtils.isNotEmpty(nickName))
			titleBar.titleView.setText(getResources().getString(R.string.circle_his_homepage, nickName));
	}

	private void loadHomePage()
	{
		HttpRequest request = newRequest();
		request.setPath("CirclePublish/getHomePageInfo");
		request.setId(1103);
		request.setMethod(HttpRequest.GET);
		request.putParam("uid", uid);
		request.execute(this);
	}

	public static void start(int uid, String nickName)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("uid", uid);
		bundle.putString("nickName", nickName);
		CommonUtils.startActivity(HisCircleHomePageActivity.class, bundle);
	}

	public static void startWithUid(int uid)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("uid", uid);
		CommonUtils.startActivity(HisCircleHomePageActivity.class, bundle);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_private_circle_home_page);

		initData();
		loadHomePage();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.frag_dynamic, PrivateDynamicListFragment.newInstance(uid));
		transaction.commit();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_aidou_id:
			{
				// Copies the id as shown, with surrounding spaces trimmed.
				StringUtils.copyToClipboard(aidouIdView.getText().toString().trim());
				break;
			}

			case R.id.tv_send_red_packet:
			{
				// Red packets need a verified phone; otherwise only a toast is shown and no screen
				// opens.
				if (!AppConfig.getInstance().isPhoneVerified())
				{
					Toaster.showRes(R.string.tip_is_not_authentic_phone_for_redpacket);
				}
				else SendRedPacketActivity.start(aidouIdView.getText().toString().trim());
				break;
			}
		}
	}

	private void bindHomePage(ApiResponse response)
	{
		if (response == null) return;
		// The nickname already known is the fallback, so a response without one keeps the name
		// passed in.
		nickName = response.getString("data.nickname", nickName);
		String aidouId = response.getString("data.number", "");
		String headUrl = response.getString("data.head_img", "");
		int sex = response.getInt("data.sex", 0);
		String signature = response.getString("data.signature", "");

		// The red packet button appears only once a profile has loaded.
		showView(R.id.tv_send_red_packet);
		bindClick(R.id.tv_send_red_packet, this);
		setText(R.id.img_head, headUrl);
		setText(R.id.tv_signature, CommonUtils.isNotEmpty(signature)? signature: R.string.tip_no_set_signature);
		userNameView = findView(R.id.tv_user_name);
		userNameView.setText(nickName);
		// Any sex value other than 0 gets the female icon.
		if(sex==0)//男
		{
			userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_male, 0);
		}else//女
		{
			userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_female, 0);
		}
		aidouIdView = findView(R.id.tv_aidou_id);
		aidouIdView.setText(aidouId);
		bindClick(R.id.ll_aidou_id, this);
	}

	@Override
	public void onSuccess(int requestId, ApiResponse response, HttpCall call)
	{
		if (1103 == requestId)
		{
			bindHomePage(response);
		}
	}
}
