/*
 * Paged list of the user's notices. Each page is requested from the notice list endpoint with its
 * page number, parsed into MessageInfo items and bound to rows showing content, time and icon. The
 * list setup replaces the default empty state with a message-specific image and text. Tapping a
 * row opens its link if it has one.
 */
package com.pelnotia.gamebox.ui.common;

import android.text.TextUtils;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.MessageInfo;
import com.pelnotia.gamebox.helper.LinkOpener;

import http.HttpCall;

import java.util.List;

public class MessageFragment extends SimpleListFragment<MessageInfo> {

    @Override
    protected List<MessageInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        return response.getList(MessageInfo.class);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_message;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, MessageInfo item, int position) {
        holder.setText(R.id.tv_title, item.content);
        holder.setText(R.id.tv_time, item.time);
        holder.setText(R.id.iv_icon, item.icon);
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        // Builds and sends the request for one page under parameter p, then returns 1032, the same
        // id set on the request.
        request = newRequest();
        request.setPath("notice/lists");
        request.setId(1032);
        request.putParam("p", page);
        request.execute(this);
        return 1032;
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        // reset runs after the base setup and before the empty image and text are applied.
        callback.reset();
        callback.setEmptyImage(R.drawable.ic_message_empty);
        callback.setEmptyText(R.string.tip_message_empty);
    }

    @Override
    public void onItemClick(View view, int position) {
        MessageInfo messageInfo = adapter.getItem(position);
        // A row whose message is missing or has no URL does nothing on tap.
        if (messageInfo == null || TextUtils.isEmpty(messageInfo.url)) return;
        LinkOpener.open(getContext(), messageInfo.url, false);
    }
}
