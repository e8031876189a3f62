/*
 * Shows the VIP growth value history as a paged list under a header with the current and the
 * highest growth values. Each page is fetched with a GET request, and parseList updates both
 * header texts from that same response before returning the records, so the header follows the
 * most recently loaded page.
 */
package com.pelnotia.gamebox.ui.coin;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.VipGrowthRecordInfo;

import java.util.List;

import http.HttpCall;

public class MyVipGrowthRecordFragment extends SimpleListFragment<VipGrowthRecordInfo> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageSize(20);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_my_vip_growth_record;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_my_vip_growth_record;
    }

    @Override
    protected List<VipGrowthRecordInfo> parseList(int page, ApiResponse response, HttpCall call) {
        // Missing values default to 0; the formatted strings pass through Html.fromHtml, so they
        // may carry markup.
        int vipPoint = response.getInt("data.vip_point", 0);
        int maxPoint = response.getInt("data.max_point", 0);
        setText(R.id.tv_current_value, Html.fromHtml(ResUtils.getFormatted(R.string.current_growth_value_of_x, vipPoint)));
        setText(R.id.tv_maximum_value, Html.fromHtml(ResUtils.getFormatted(R.string.history_maximum_value_of_x, maxPoint)));
        return response.getList("data.point_record", VipGrowthRecordInfo.class);
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, VipGrowthRecordInfo info, int position) {
        holder.setText(R.id.tv_remark, info.remark);
        holder.setText(R.id.tv_time, info.create_time);
        holder.setText(R.id.tv_result, info.points);
        // Hide the divider under the last item when the list is shorter than one page
        if (adapter.getItemCount() < SimpleListFragment.PAGE_SIZE) {
            // When the adapter holds 5 items and PAGE_SIZE is larger, position 4 gets an invisible
            // divider; other rows set it back to visible because holders are reused.
            if (position == adapter.getItemCount() - 1)
                holder.getView(R.id.v_line).setVisibility(View.INVISIBLE);
            else
                holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        request = newRequest();
        request.setPath("Vip/getVipPointRecord");
        request.setId(1352);
        request.putParam("page", page);
        request.putParam("row", SimpleListFragment.PAGE_SIZE);
        request.setMethod(HttpRequest.GET);
        request.execute(this);
        // Returns the request id 1352 directly rather than the value from execute.
        return 1352;
    }
}
