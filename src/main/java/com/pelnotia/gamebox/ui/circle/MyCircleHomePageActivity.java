/*
 * Shows the signed-in user's own circle home page from UserManager's stored profile, without a
 * request, and adds a PrivateDynamicListFragment for the current user id. onCreate sets the layout
 * and title before bindUserInfo, because bindUserInfo looks up views in that layout.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.user.UserManager;

/**
 * 我的圈子
 */
public class MyCircleHomePageActivity extends TitleActivity
{
	private TextView aidouIdView;

	private void bindUserInfo()
	{
		setText(R.id.img_head, UserManager.getUserInfo().head_img);
		setText(R.id.tv_user_name, UserManager.getUserInfo().nickname);
		String signature = UserManager.getUserInfo().signature;
		// An empty signature shows the no-signature tip string instead.
		setText(R.id.tv_signature, CommonUtils.isNotEmpty(signature) ? signature : R.string.tip_no_set_signature);
		// bindClick returns the view. It is kept so the click can copy the trimmed aidou id.
		aidouIdView = bindClick(R.id.tv_aidou_id, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StringUtils.copyToClipboard(aidouIdView.getText().toString().trim());
			}
		});
		aidouIdView.setText(UserManager.getUserInfo().user_number);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_private_circle_home_page);

		titleBar.setTitle(R.string.circle_my_homepage);

		bindUserInfo();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Uses the same layout as the other user's home page and fills the same fragment slot.
		transaction.add(R.id.frag_dynamic, PrivateDynamicListFragment.newInstance(UserManager.getUserId()));
		transaction.commit();
	}
}
