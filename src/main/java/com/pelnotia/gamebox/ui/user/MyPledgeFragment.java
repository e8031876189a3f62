/*
 * Lists redeem records below a swipeable header of pledge summaries, with one header page per VIP
 * record, loaded by one paged GET request. buildRequest sends the page number. onDataLoaded reads
 * "data.vip_record" for the header before handing the response to the parent class, whose
 * parseRecords override reads "data.redeem_record" for the list. The redeem button opens a
 * RedeemDialog for the header page currently shown, and a successful redeem asks for a refresh.
 * vipRecords and viewPager are shared between loading and the click handler.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.ViewPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.BorrowRecordInfo;
import com.pelnotia.gamebox.bean.VipRecordInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.dialog.RedeemDialog;
import com.pelnotia.gamebox.view.ScalePageTransformer;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import http.HttpCall;

public class MyPledgeFragment extends BorrowRecordFragment implements View.OnClickListener, RedeemDialog.RedeemCallback {
    private ViewPager viewPager;
    /**
     * Replaced on every load response; its indexes match the header pages, which onClick relies on
     * to pick the record to redeem.
     */
    private List<VipRecordInfo> vipRecords;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_my_pledge;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClick(R.id.btn_redeem_now, this);
        listLayout.setMode(0);
    }

    /**
     * Inflates one header view per record in list order, so page i shows vipRecords.get(i); it is
     * called only with page-1 data that onDataLoaded has already found non-empty.
     */
    private void initHeaderViews() {
        viewPager = findView(R.id.vp_dvip);

        List<View> views = new ArrayList<>();
        for (int i = 0, size = vipRecords.size(); i < size; i++) {
            VipRecordInfo vipInfo = vipRecords.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mypledge_header, viewPager, false);

            TextView pledgeView = view.findViewById(R.id.tv_pledge);
            TextView ransomView = view.findViewById(R.id.tv_ransom);
            TextView canRedeemView = view.findViewById(R.id.tv_can_redeem);
            TextView expiresView = view.findViewById(R.id.tv_expires);
            TextView dvipLvView = view.findViewById(R.id.tv_dvip_lv);

            pledgeView.setText(String.valueOf(vipInfo.loan_sum));
            ransomView.setText(String.valueOf(vipInfo.redeem_sum));
            canRedeemView.setText(getString(R.string.tip_can_redeem_, vipInfo.redeem_quota));
            expiresView.setText(vipInfo.dia_vip_expires);
            dvipLvView.setText(vipInfo.vip_level);

            views.add(view);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, new ScalePageTransformer(0.9f));

        SmartTabLayout tabLayout = findView(R.id.indicator);
        tabLayout.setViewPager(viewPager);
        // With a single record there is nothing to swipe to, so the indicator is hidden; with two
        // or more it stays visible.
        if (vipRecords.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        stopLoading();
    }

    @Override
    public void onDataLoaded(int requestId, ApiResponse response, HttpCall call) {
        vipRecords = response.getList("data.vip_record", VipRecordInfo.class);
        // On the first page, an empty or missing vip_record list counts as bad data: a toast is
        // shown, loading stops, and the parent never sees the response, so no redeem records are
        // listed. Later pages may lack vip records without error.
        if (CommonUtils.isEmpty(vipRecords) && currentPage == 1) {
            Toaster.showRes(R.string.tip_data_error);
            stopLoading();
            return;
        }

        // the header pager is only built with the first page
        if (currentPage == 1) {
            initHeaderViews();
        }
        super.onDataLoaded(requestId, response, call);
    }

    @Override
    protected List<BorrowRecordInfo> parseRecords(int requestId, ApiResponse response, HttpCall call) {
        return response.getList("data.redeem_record", BorrowRecordInfo.class);
    }

    @Override
    public void onClick(View v) {
        // A user whose is_dia_vip is 0 gets a toast and no dialog, whatever records are loaded.
        if (UserManager.getUserInfo().is_dia_vip == 0) {
            Toaster.showRes(R.string.tip_dvip_outdate);
            return;
        }

        // viewPager stays null until the first page's header has been built, so a click before
        // then does nothing.
        if (viewPager != null && !CommonUtils.isEmpty(vipRecords)) {
            VipRecordInfo vipInfo = vipRecords.get(viewPager.getCurrentItem());
            RedeemDialog.newInstance(vipInfo.redeem_quota, vipInfo.expires_in).setCallback(this).show();
        }
    }

    @Override
    public void onRedeemSuccess() {
        // After a successful redeem, refresh(true) requests the data again so the header and list
        // can be rebuilt.
        refresh(true);
    }

    @Override
    protected int buildRequest(int page, HttpRequest request) {
        // Request id 1361 identifies this call in the callbacks, and page is its only parameter;
        // the value from execute is returned to the caller.
        request.setPath("dia_vip/getRedeemHomepageV2");
        request.setId(1361);
        request.setMethod(HttpRequest.GET);
        request.putParam("page", page);
        return request.execute(this);
    }
}
