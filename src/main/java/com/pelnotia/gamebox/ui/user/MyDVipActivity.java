/*
 * Shows the user's diamond VIP status. onCreate sends one GET request; its reply is parsed into
 * MyDVipInfo and bound to the expiry text, level name and icon, and the list of rights. If the
 * reply has no usable data, or the request fails, the screen closes.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.MyDVipInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.helper.LinkOpener;

public class MyDVipActivity extends TitleActivity {
    private MyDVipInfo dvipInfo;
    /**
     * Indexed by level minus one and capped at the last entry. Level 1 uses the first icon, and
     * level 7 gives min(6, 4) = 4, the fifth icon. Levels are expected to start at 1.
     */
    private int[] levelIcons = new int[]{
            R.drawable.ic_diamond1,
            R.drawable.ic_diamond2,
            R.drawable.ic_diamond3,
            R.drawable.ic_diamond4,
            R.drawable.ic_diamond5};

    private void requestDvipInfo() {
        HttpRequest request = newRequest();
        request.setPath("DiaVip/mine");
        request.setId(1356);
        request.setMethod(HttpRequest.GET);
        request.setParser(createParser());
        request.execute(this);
    }

    private void bindDvipInfo() {
        // An expires value of 1 shows the expired tip and reveals the open-now button. Any other
        // value formats expires_in into the outdated_time text.
        if (dvipInfo.expires == 1) {
            setText(R.id.tv_outdate, getString(R.string.tip_vip_outdate));
            showView(R.id.btn_open_now);
        } else {
            setText(R.id.tv_outdate, getString(R.string.outdated_time, dvipInfo.expires_in));
        }

        TextView dvipLvView = findView(R.id.tv_dvip_lv);
        setText(R.id.iv_bg, dvipInfo.dia_vip_background);
        setText(R.id.tv_name, UserManager.getUserInfo().nickname);
        setText(R.id.iv_avatar, UserManager.getUserInfo().head_img);
        dvipLvView.setText(dvipInfo.dia_vip_name);
        dvipLvView.setCompoundDrawablesRelativeWithIntrinsicBounds(levelIcons[Math.min(dvipInfo.dia_vip_level - 1, levelIcons.length - 1)], 0, 0, 0);

        RecyclerView rightListView = findView(R.id.rv_right);
        // A new adapter is built on every bind and given the interest list as its rows.
        BaseListAdapter<MyDVipInfo.Right> rightAdapter = new DVipRightAdapter();
        rightAdapter.setData(dvipInfo.interest);
        rightListView.setLayoutManager(new LinearLayoutManager(this));
        rightListView.setAdapter(rightAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_dvip);
        titleBar.setTitle(R.string.dvip);

        requestDvipInfo();
    }

    /**
     * Every call opens DVipActivity, whatever view triggered it.
     */
    public void onClick(View view) {
        CommonUtils.startActivity(DVipActivity.class);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        super.onSuccess(id, response, call);
        // Only one request is sent, so the id is not checked here. A reply that does not parse
        // into MyDVipInfo ends the screen with a data-error toast.
        dvipInfo = response.getData(MyDVipInfo.class);
        if (dvipInfo == null) {
            Toaster.showRes(R.string.tip_data_error);
            finish();
            return;
        }

        bindDvipInfo();
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
        // The screen closes on any failure, since there is nothing to show without data.
        super.onFailure(requestId, response, call, error);
        finish();
    }

    /**
     * A row's action button is shown only when both its button text and its url are non-empty. The
     * url is kept in the view tag and read back when the button is clicked.
     */
    public class DVipRightAdapter extends BaseListAdapter<MyDVipInfo.Right> {

        @Override
        public void bindItem(ViewHolder holder, MyDVipInfo.Right item, int position) {
            holder.setText(R.id.iv_icon, item.image);
            holder.setText(R.id.tv_title, item.title);
            Button actionView = holder.getView(R.id.btn_action);
            if (CommonUtils.isNotEmpty(item.btn_txt) && CommonUtils.isNotEmpty(item.url)) {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(item.btn_txt);
                actionView.setTag(item.url);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkOpener.open(MyDVipActivity.this.context, (String) v.getTag(), false);
                    }
                });
            } else {
                actionView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_dvip_right;
        }
    }

}
