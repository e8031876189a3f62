/*
 * Base for post feeds. Subclasses supply the page request and the parsing through
 * requestDynamicPage and parseDynamicList. This class builds the adapter, records which page is
 * being requested and reports an empty first page. The adapter fills the fields every row shares
 * and then calls the fragment's bindItem, which by default hides the hot badge and the options
 * button and which subclasses may override. A tap opens DynamicDetailActivity by post id, and
 * showOptions opens a report menu for one post.
 */
package com.pelnotia.gamebox.ui.circle;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.ui.common.ReportActivity;

import java.util.List;

import http.HttpCall;

/**
 * A feed of circle posts: each row shows the poster, the text, the time and the like and comment
 * counts; a tap opens the post, and its options offer a report.
 */
public abstract class CircleDynamicListFragment extends SimpleListFragment<CircleDynamicInfo> {
    /**
     * The page being loaded or last loaded, 1 for the first.
     */
    protected int currentPage;
    protected int selectedPosition = -1;

    /**
     * Turns one page's response into posts; a null or empty result for page 1 leads to
     * onEmptyData.
     */
    protected abstract List<CircleDynamicInfo> parseDynamicList(int requestId, ApiResponse response, HttpCall call);

    /**
     * Sends the request for the given page and returns its request id, which requestPage passes on
     * unchanged.
     */
    protected abstract int requestDynamicPage(int page, HttpRequest request);

    /**
     * Called when the first page holds no posts.
     */
    protected void onEmptyData() {
        listCallback.setEmptyText(R.string.tip_no_dynamic);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_circle_dynamic;
    }

    @Override
    protected BaseListAdapter<CircleDynamicInfo> createAdapter() {
        return new BaseListAdapter<CircleDynamicInfo>() {
            @Override
            public int getItemLayoutId(int viewType) {
                // Delegates to the fragment, so a subclass picks the row layout by overriding
                // getItemLayout.
                return getItemLayout(viewType);
            }

            @Override
            public void bindItem(ViewHolder holder, CircleDynamicInfo item, int position) {
                holder.setText(R.id.img_head, item.head_img);
                holder.setText(R.id.tv_user_name, item.nickname);
                holder.setText(R.id.tv_publish_time, item.create_time);
                holder.setText(R.id.tv_content, item.content);
                holder.setText(R.id.tv_like_count, StringUtils.formatCount(item.like_num));
                holder.setText(R.id.tv_comment_count, StringUtils.formatCount(item.review_num));
                // Runs after the shared fields are set, so an override can change or hide what was
                // just bound.
                CircleDynamicListFragment.this.bindItem(holder, item, position);
            }
        };
    }

    /**
     * A plain feed shows neither the hot badge nor the options button.
     */
    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, CircleDynamicInfo item, int position) {
        holder.getView(R.id.img_hot).setVisibility(View.GONE);
        holder.getView(R.id.img_options).setVisibility(View.GONE);
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        // Recorded before the request goes out, so parseList can tell whether the answer is the
        // first page.
        currentPage = page;
        return requestDynamicPage(page, request);
    }

    @Override
    protected List<CircleDynamicInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        List<CircleDynamicInfo> list = parseDynamicList(requestId, response, call);
        // Only an empty first page calls onEmptyData; an empty later page is returned without it.
        if (currentPage == 1 && (list == null || list.isEmpty())) onEmptyData();
        return list;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The post id is taken from the adapter item at the tapped position.
        DynamicDetailActivity.startWithId(adapter.getItem(position).id);
    }

    public void showOptions(View anchor, final CircleDynamicInfo item) {
        // A new menu is built on each call, with report as its only entry.
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(R.string.report);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The post captured above supplies its id, author name and text to the report
                // screen.
                ReportActivity.start(item.id, item.nickname, item.content, true);
                return true;
            }
        });
        menu.show();
    }
}
