/*
 * A paged list of the circles the user applied to join. Each page requests circle_apply/lists with
 * its page number, the response's list becomes the CircleInfo rows, and each row shows an icon and
 * a name in item_circle.
 */
package com.pelnotia.gamebox.ui.circle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.CircleInfo;

import java.util.List;

import http.HttpCall;

/**
 * The circles the user applied to join.
 */
public class CircleRecordListFragment extends SimpleListFragment<CircleInfo> {

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_circle;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, CircleInfo item, int position) {
        holder.setText(R.id.iv_icon, item.icon);
        holder.setText(R.id.tv_name, item.name);
    }

    @Override
    protected List<CircleInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        // Each page's rows are exactly the list the response parses as CircleInfo.
        return response.getList(CircleInfo.class);
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        request.setPath("circle_apply/lists");
        request.setId(1077);
        // The page number is the one the list base asks for.
        request.putParam("page", page);
        request.execute(this);
        // The value returned repeats the id set on the request above.
        return 1077;
    }
}
