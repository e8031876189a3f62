/*
 * Shows the signed-in user's circle feed with a pull-to-refresh header and a collapsible
 * horizontal strip of recently visited circles. Feed paging comes from CircleDynamicListFragment.
 * requestDynamicPage sends request 1094, and parseDynamicList turns each response into items, with
 * the hot post placed first on page 1. The recent strip is filled by request 1073, which is
 * reloaded on page 1, on refresh and on several bus events. onSuccess and onFailure route by
 * request id: 1073 is handled here and other successes go to the parent.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseEvent;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.AnimUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.bean.CircleInfo;
import com.pelnotia.gamebox.ui.adapter.CircleAdapter;
import com.pelnotia.gamebox.user.UserManager;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p/>
 * 圈子 - 我的圈子界面
 */
public class MyCircleFragment extends CircleDynamicListFragment implements View.OnClickListener, SpringView.OnFreshListener
{
	private RecyclerView recentRecyclerView;
	private CircleAdapter circleAdapter;
	private SpringView springView;
	private RelativeLayout visitedListLayout;
	private TextView recentlyVisitedView;
	/**
	 * Holds the last recent-circles request so loadRecentCircles can cancel it before sending
	 * another.
	 */
	private HttpRequest recentRequest;
	/**
	 * This list is cleared and refilled, and handed to the adapter again each time.
	 */
	private List<CircleInfo> circleList = new ArrayList<>();

	private void initRecentRecycler()
	{
		recentRecyclerView = findView(R.id.recyclerView);
		LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recentRecyclerView.setLayoutManager(manager);
		circleAdapter = new CircleAdapter();
		circleAdapter.setData(circleList);
		circleAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// Ignores a click on a position the list no longer holds after it was cleared.
				if (position < circleList.size())
				{
					openCircleHome(circleList.get(position).id);
				}
			}
		});
		recentRecyclerView.setAdapter(circleAdapter);
	}

	private void loadRecentCircles()
	{
		// A newer request drops the one in flight, so an older answer never replaces a newer one.
		if (recentRequest != null) recentRequest.cancelAll();
		HttpRequest request = recentRequest = newRequest();
		request.setPath("circle/lists");
		request.setId(1073);
		request.putParam("type", 4);
		request.putParam("orderby", "visit");
		request.execute(this);
	}

	private void setRecentList(List<CircleInfo> infoList)
	{
		circleList.clear();
		circleList.addAll(infoList);
		circleAdapter.setData(circleList);
	}

	/**
	 * Clears the recent strip and puts the feed in its empty state. It also collapses the strip
	 * and restores the down arrow.
	 */
	private void resetRecentList()
	{
		listCallback.showEmpty();

		// circleAdapter is created in initRecentRecycler, which runs in onViewCreated; the null
		// check skips clearing before that.
		if (circleAdapter != null)
		{
			circleList.clear();
			circleAdapter.setData(circleList);
		}
		recentlyVisitedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_arrow_down, 0);
		visitedListLayout.setVisibility(View.GONE);
	}

	private void openCircleHome(int circleId)
	{
		// Circle pages open only for a logged-in user; otherwise a toast is shown.
		if (!UserManager.isLoggedIn())
		{
			Toaster.showRes(R.string.tip_unlogin);
			return;
		}
		CircleHomePageActivity.start(circleId);
	}


	@Override
	protected int getLayoutId()
	{
		return R.layout.frag_my_circle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBusUtils.register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleCircleEvent(BaseEvent event)
	{
		// Types 4097, 4098, 4100, 4103 and 4104 reload only the recent strip; 4100 is the type
		// EditCircleNameActivity posts after a rename. Type 3 clears the strip, and 2, 4105 and
		// 4110 start a full refresh through the spring header.
		switch (event.type)
		{
			case 4097:
			case 4098:
			case 4100:
			case 4103:
			case 4104:
				loadRecentCircles();
				break;

			case 3:
				resetRecentList();
				break;

			case 2:
			case 4105:
			case 4110:
				listCallback.setRefreshing(true);
				springView.callFresh();
				break;

		}
	}

	@Override
	public void setupList(BaseCallback callback)
	{
		super.setupList(callback);
		// Routes clicks on the list's empty view to this fragment's onClick.
		callback.setOnEmptyClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		recentlyVisitedView = bindClick(R.id.tv_circle_recently_visited, this);
		visitedListLayout = findView(R.id.rl_visited_list);
		bindClick(R.id.img_pack_up, this);

		// The recycler and adapter must exist before loadRecentCircles, since its success path
		// shows the recycler and fills the adapter.
		initRecentRecycler();

		springView = findView(R.id.springview);
		springView.setEnableHeader(true);
		springView.setHeader(new com.liaoinstan.springview.container.DefaultHeader(getContext(), R.drawable.default_loading, R.drawable.arrow));
		springView.setListener(this);

		loadRecentCircles();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_circle_recently_visited:
			{
				// Only a collapsed strip expands; a tap while it is open does nothing, and
				// img_pack_up collapses it.
				if (View.GONE == visitedListLayout.getVisibility())
				{
					if (!UserManager.isLoggedIn())
					{
						Toaster.showRes(R.string.tip_unlogin);
						return;
					}
					// The arrow icon is removed while the strip is open and restored when it is
					// packed up or reset.
					recentlyVisitedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					AnimUtils.showWithAnim(visitedListLayout, R.anim.slide_top_in, 500L);
				}
				break;
			}

			case R.id.img_pack_up:
			{
				recentlyVisitedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_arrow_down, 0);
				AnimUtils.hideWithAnim(visitedListLayout, R.anim.slide_top_out, 500L, null);
				break;
			}

			case R.id.simple_rcv_empty:
				if (!UserManager.isLoggedIn())
				{
					Toaster.showRes(R.string.tip_unlogin);
					return;
				}
				onRefresh();
				break;
		}
	}

	@Override
	protected void bindItem(BaseListAdapter.ViewHolder holder, final CircleDynamicInfo item, int position)
	{
		if (item.isHot) holder.getView(R.id.img_hot).setVisibility(View.VISIBLE);
		else holder.getView(R.id.img_hot).setVisibility(View.GONE);

		final ImageView optionsView = holder.getView(R.id.img_options);
		optionsView.setVisibility(View.VISIBLE);
		// The position is stored on the view at bind time and read back on click to pick the item
		// and keep it in selectedPosition.
		optionsView.setTag(position);
		optionsView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedPosition = (Integer) v.getTag();
				CircleDynamicInfo dynamicInfo = adapter.getData().get(selectedPosition);
				showOptions(optionsView, dynamicInfo);
			}
		});
	}

	@Override
	protected List<CircleDynamicInfo> parseDynamicList(int requestId, ApiResponse response, HttpCall call)
	{
		List<CircleDynamicInfo> dynamicInfoList = response.getList("data.data", CircleDynamicInfo.class);
		// Only page 1 carries the hot post. If present, it is marked isHot and inserted at index
		// 0, so a page of 10 items becomes 11 with the hot one first.
		if (1 == currentPage)
		{
			CircleDynamicInfo recommendInfo = response.getObject(CircleDynamicInfo.class, "data.hot_publish");
			if (recommendInfo != null)
			{
				recommendInfo.isHot = true;
				dynamicInfoList.add(0, recommendInfo);
			}
		}

		return dynamicInfoList;
	}

	@Override
	protected int requestDynamicPage(int page, HttpRequest request)
	{
		// When logged out no request is sent, but the id is still returned.
		if (UserManager.isLoggedIn())
		{
			if (page == 1) loadRecentCircles();
			request.setPath("CirclePublish/getQzPublish");
			request.setId(1094);
			request.putParam("page", page);
			request.setMethod(HttpRequest.GET);
			request.execute(this);
		}
		return 1094;
	}

	@Override
	protected void onEmptyData()
	{
	}

	@Override
	public void onRefresh()
	{
		// A user id of 0 shows the empty state instead of loading.
		if (UserManager.getUserId() == 0) listCallback.showEmpty();
		else
		{
			loadRecentCircles();
			loadData();
		}
	}

	@Override
	public void onSuccess(int requestId, ApiResponse response, HttpCall call)
	{
		if (1073 != requestId)
		{
			// Stops both refresh indicators once the first page answers, then lets the parent
			// handle the data.
			if (currentPage == 1)
			{
				listCallback.setRefreshing(false);
				springView.onFinishFreshAndLoad();
			}

			super.onSuccess(requestId, response, call);
		}
		else
		{
			List<CircleInfo> infoList = response.getList(CircleInfo.class);
			// An empty or missing list hides the strip's recycler and shows its empty text,
			// leaving circleList as it was.
			if (infoList == null || infoList.size() == 0)
			{
				recentRecyclerView.setVisibility(View.GONE);
				showView(R.id.tv_recently_visited_empty);
			}
			else
			{
				recentRecyclerView.setVisibility(View.VISIBLE);
				hideView(R.id.tv_recently_visited_empty);
				setRecentList(infoList);
			}
		}
	}

	@Override
	public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error)
	{
		if (1073 == requestId)
		{
			resetRecentList();
		}
		else if (1094 == requestId)
		{
			// A failed feed request shows the empty state and stops the spring header; failures
			// with other ids are ignored.
			listCallback.showEmpty();
			springView.onFinishFreshAndLoad();
		}
	}

	@Override
	public void onLoadmore()
	{
	}
}
