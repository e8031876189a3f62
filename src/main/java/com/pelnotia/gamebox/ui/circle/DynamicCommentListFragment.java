/*
 * Shows a post above its comments. The post comes from CirclePublish/getPublishInfo (request 1102)
 * and is written into a header view inflated from the post row layout. Comment pages come from
 * CirclePublish/getCommentList (request 1105) through SimpleListFragment's paging. Both answers
 * arrive in onSuccess: the base handles them first, and then a 1102 answer fills the header. The
 * post is loaded once the view is created and again on every refresh, and dynamicId from the
 * arguments drives both requests.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.bean.DynamicCommentInfo;

import java.util.List;

import http.HttpCall;

/**
 * A post with its comments: the post in the list's header, the comments page by page below it.
 */
public class DynamicCommentListFragment extends SimpleListFragment<DynamicCommentInfo> {
    /**
     * Read from the "dynamicId" argument in onCreate: -1 when the key is missing, 0 when there are
     * no arguments at all.
     */
    protected int dynamicId;
    /**
     * Kept so that onSuccess can fill the header; while it is null, post answers are ignored.
     */
    private View headerView;

    public static DynamicCommentListFragment newInstance(int dynamicId) {
        Bundle bundle = new Bundle();
        bundle.putInt("dynamicId", dynamicId);
        DynamicCommentListFragment fragment = new DynamicCommentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) dynamicId = getArguments().getInt("dynamicId", -1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requested after the base view setup has run, so the header answer has a view to fill.
        loadExtraData();
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        // Reuses the post row layout so the header looks like a feed row; it is returned
        // unattached for the list to place.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_dynamic, parent, false);
        return headerView;
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        // A footer layout for the end of the comments, enabled from the start.
        callback.setFooterLayout(R.layout.def_nomore_footer);
        callback.setFooterEnabled(true);
    }

    /**
     * Loads the post shown above the comments.
     */
    public void loadExtraData() {
        HttpRequest request = newRequest();
        request.setPath("CirclePublish/getPublishInfo");
        request.setId(1102);
        request.setMethod(HttpRequest.GET);
        request.putParam("id", dynamicId);
        request.execute(this);
    }

    @Override
    public void onRefresh() {
        // The post is requested again together with the comments, so its counts are refreshed as
        // well.
        loadExtraData();
        super.onRefresh();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_dynamic_comment;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, DynamicCommentInfo item, int position) {
        holder.setText(R.id.img_head, item.head_img);
        holder.setText(R.id.tv_user_name, item.nickname);
        holder.setText(R.id.tv_publish_time, item.create_time);
        // This overload fills the comment text, so a subclass can override just that part.
        bindItem(holder, item);
    }

    protected void bindItem(BaseListAdapter.ViewHolder holder, DynamicCommentInfo item) {
        // A comment's text is in review, not in content.
        holder.setText(R.id.tv_content, item.review);
    }

    @Override
    protected List<DynamicCommentInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        return response.getList(DynamicCommentInfo.class);
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        request.setPath("CirclePublish/getCommentList");
        request.setId(1105);
        request.setMethod(HttpRequest.GET);
        request.putParam("publish_id", dynamicId);
        // The page number comes from the base paging, and publish_id ties every page to this post.
        request.putParam("page", page);
        request.execute(this);
        return 1105;
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        // The base sees every response first, the 1102 header answer included.
        super.onSuccess(id, response, call);
        // Any other id, or data that does not parse, leaves the header unchanged.
        CircleDynamicInfo info = 1102 == id ? response.getData(CircleDynamicInfo.class) : null;
        if (info == null || headerView == null) return;
        // The avatar is set through CommonUtils.setViewValue and the texts directly; the counts
        // use StringUtils.formatCount as the feed rows do.
        CommonUtils.setViewValue(headerView.findViewById(R.id.img_head), info.head_img);
        ((TextView) headerView.findViewById(R.id.tv_user_name)).setText(info.nickname);
        ((TextView) headerView.findViewById(R.id.tv_publish_time)).setText(info.create_time);
        ((TextView) headerView.findViewById(R.id.tv_content)).setText(info.content);
        ((TextView) headerView.findViewById(R.id.tv_like_count)).setText(StringUtils.formatCount(info.like_num));
        ((TextView) headerView.findViewById(R.id.tv_comment_count)).setText(StringUtils.formatCount(info.review_num));
    }
}
