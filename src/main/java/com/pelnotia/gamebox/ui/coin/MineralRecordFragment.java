/*
 * Shows the user's mineral power history as a paged list of twenty rows per page, each with the
 * behaviour's icon and name, the times it became valid and invalid, and the amount gained.
 * requestPage sends the page number and row count, and parseList reads the list from the response
 * root.
 */
package com.pelnotia.gamebox.ui.coin;

import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.MineralRecordInfo;

import java.util.List;

import http.HttpCall;

public class MineralRecordFragment extends SimpleListFragment<MineralRecordInfo> {

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_mineral_record;
    }

    @Override
    protected List<MineralRecordInfo> parseList(int page, ApiResponse response, HttpCall call) {
        return response.getList(MineralRecordInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page size is set at creation, before any page is requested.
        setPageSize(20);
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, MineralRecordInfo info, int position) {
        holder.setText(R.id.iv_icon, info.icon);
        holder.setText(R.id.tv_name, info.behavior_name);
        holder.setText(R.id.tv_create_time, ResUtils.getFormatted(R.string.time_x_valid, info.create_time));
        holder.setText(R.id.tv_valid_time, ResUtils.getFormatted(R.string.time_x_invalid, info.valid_time));
        // The count gets a leading plus sign whatever its value.
        holder.setText(R.id.tv_count, "+" + info.behavior_count);
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        request = newRequest();
        request.setPath("mineralPower/get_mineral_power_list");
        request.setId(1108);
        // The page number comes from the list base class; row uses the shared PAGE_SIZE constant.
        request.putParam("page", page);
        request.putParam("row", SimpleListFragment.PAGE_SIZE);
        return request.execute(this);
    }
}
