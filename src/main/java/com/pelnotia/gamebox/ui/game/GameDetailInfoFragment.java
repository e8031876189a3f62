/*
 * Shows a game's details. These are an introduction clipped to three lines with a toggle,
 * screenshot thumbnails that open a full-size pager overlay, and tag chips that open a list of
 * games with that tag. Below them are an other-info table and welfare and coupon lists, each cut
 * to three rows until expanded. bindDetail can be called before or after the view exists: it
 * stores the detail, and if the view isn't ready yet, onViewCreated binds it later. The overlay
 * and its pager come from the host through bindPicView, which must be called before bindDetail for
 * the full-size pages to be built. A back press closes the overlay while it is visible.
 */
package com.pelnotia.gamebox.ui.game;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.ViewPagerAdapter;
import com.pelnotia.gamebox.base.glide.GlideHelper;
import com.pelnotia.gamebox.base.glide.GlideRequest;
import com.pelnotia.gamebox.base.util.AnimUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.bean.GameDetailInfo;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.CouponClaimer;
import com.pelnotia.gamebox.view.ScrollViewEx;
import com.pelnotia.gamebox.view.ScrollableChild;
import com.pelnotia.gamebox.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 游戏详情 -- 游戏简介
 */

public class GameDetailInfoFragment extends BaseFragment implements View.OnClickListener, ScrollableChild {
    private TextView descText;
    private TextView showAllDescView;
    private TextView showAllCouponView;
    private TextView showAllWelfareView;
    /**
     * Kept so getScrollableView can hand the scroll view to the host.
     */
    private ScrollViewEx contentScroll;
    private LinearLayout picBox;

    /**
     * Full-screen screenshot overlay handed in by bindPicView; it is null until then.
     */
    private View picOverlay;
    private ViewPager picPager;
    private TextView indexText;

    /**
     * Created in bindDetail only when the coupon list is non-empty, which is why the toggle checks
     * it for null.
     */
    private CouponAdapter couponAdapter;
    /**
     * Built together with couponAdapter and used by each coupon row's button.
     */
    private CouponClaimer couponClaimer;
    /**
     * Created in bindDetail only when the welfare list is non-empty, which is why the toggle
     * checks it for null.
     */
    private WelfareAdapter welfareAdapter;

    /**
     * Latest detail passed to bindDetail, kept so onViewCreated can bind it once views exist.
     */
    private GameDetailInfo gameDetail;


    @Override
    protected int getLayoutId() {
        return R.layout.frag_game_detail;
    }

    @Override
    public View getScrollableView() {
        return contentScroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        picBox = findView(R.id.box_game_pic);
        descText = findView(R.id.tv_desc);
        showAllDescView = bindClick(R.id.tv_show_all_desc, this);
        showAllCouponView = bindClick(R.id.tv_show_all_coupon, this);
        showAllWelfareView = bindClick(R.id.tv_show_all_welfare, this);
        contentScroll = findView(R.id.box_content);
        // Binds a detail that arrived before the view was created.
        if (gameDetail != null) bindDetail(gameDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_all_desc:
                // A max of 3 lines means collapsed. Expanding raises it to 100 and switches the
                // label, and another tap restores 3.
                if (descText.getMaxLines() == 3) {
                    descText.setMaxLines(100);
                    showAllDescView.setText(R.string.callapse);
                } else {
                    descText.setMaxLines(3);
                    showAllDescView.setText(R.string.show_all);
                }
                break;
            case R.id.tv_show_all_coupon:
                if (couponAdapter != null) {
                    if (couponAdapter.expanded) {
                        couponAdapter.setExpanded(false);
                        showAllCouponView.setText(R.string.show_all);
                    } else {
                        couponAdapter.setExpanded(true);
                        showAllCouponView.setText(R.string.callapse);
                    }
                }
                break;
            case R.id.tv_show_all_welfare:
                if (welfareAdapter != null) {
                    // expanded is read again after setExpanded, so the label matches the new
                    // state.
                    welfareAdapter.setExpanded(!welfareAdapter.expanded);
                    showAllWelfareView.setText(welfareAdapter.expanded ? R.string.callapse : R.string.show_all);
                }
                break;
        }
    }

    public void bindPicView(View picView) {
        // The given view must contain vp_pic and tv_index; the overlay itself is later shown and
        // hidden with fade animations.
        picOverlay = picView;
        picPager = picView.findViewById(R.id.vp_pic);
        indexText = picView.findViewById(R.id.tv_index);
    }

    @Override
    public boolean onBackPressed() {
        // A visible overlay is faded out and the back press is consumed; otherwise false lets the
        // host handle it.
        if (picOverlay != null && picOverlay.getVisibility() == View.VISIBLE) {
            AnimUtils.hideWithAnim(picOverlay, R.anim.alpha_out);
            return true;
        }
        return false;
    }

    public void bindDetail(GameDetailInfo detail) {
        gameDetail = detail;
        // The detail can arrive before this page's view exists; onViewCreated binds it then.
        if (descText == null) return;
        descText.setText(gameDetail.introduction);
        // The line count is only known after layout, so the check runs in a posted task. The
        // toggle only appears when the text needs more than three lines.
        descText.post(new Runnable() {
            @Override
            public void run() {
                if (descText.getLineCount() > 3) {
                    showAllDescView.setVisibility(View.VISIBLE);
                }
            }
        });

        initScreenshots();
        initOtherInfo();
        updateHotCircles();

        FlexboxLayout boxTags = findView(R.id.box_tag);
        // Old chips are removed first, so binding again doesn't duplicate them. Blank tags are
        // skipped, and an empty tag list leaves the box as it was.
        if (CommonUtils.isNotEmpty(gameDetail.game_tags)) {
            boxTags.removeAllViews();
            for (String tag : gameDetail.game_tags) {
                if (CommonUtils.isNotEmpty(tag))
                    boxTags.addView(createTagView(tag));
            }
        }

        // 游戏福利
        if (CommonUtils.isNotEmpty(gameDetail.welfare_list)) {
            welfareAdapter = new WelfareAdapter();
            welfareAdapter.setData(gameDetail.welfare_list);
            RecyclerView welfareView = findView(R.id.rcv_welfare);
            welfareView.setLayoutManager(new LinearLayoutManager(getActivity()));
            welfareView.setAdapter(welfareAdapter);

            // With more than three entries the toggle shows and the list starts collapsed. With
            // three or fewer, getItemCount's cap already shows every row. For example, five
            // welfare entries show three rows until the toggle is tapped.
            if (gameDetail.welfare_list.size() > 3) {
                showAllWelfareView.setVisibility(View.VISIBLE);
                welfareAdapter.setExpanded(false);
            }
        }

        // 游戏优惠券
        if (CommonUtils.isNotEmpty(gameDetail.coupon)) {
            RecyclerView couponView = findView(R.id.rcv_coupon);
            couponView.setLayoutManager(new LinearLayoutManager(getActivity()));
            couponAdapter = new CouponAdapter();
            couponClaimer = new CouponClaimer(newRequest());
            couponAdapter.setData(gameDetail.coupon);
            couponView.setAdapter(couponAdapter);

            // The same rule as the welfare list: more than three coupons show the toggle and start
            // collapsed.
            if (gameDetail.coupon.size() > 3) {
                showAllCouponView.setVisibility(View.VISIBLE);
                couponAdapter.setExpanded(false);
            }
        } else {
            // Without coupons the whole coupon section is hidden.
            hideView(R.id.box_coupon_info);
        }
    }

    private TextView createTagView(final String tag) {
        // Padding is 8dp horizontally but a raw 2px vertically. Margins are 4dp right and 8dp
        // bottom.
        int spacingPx = KeyboardUtils.dp2px(8);
        TextView tagView = new TextView(getActivity());
        tagView.setText(tag);
        tagView.setTag(tag);
        tagView.setTextSize(12);
        tagView.setTextColor(Color.parseColor("#9b9b9b"));
        tagView.setBackgroundResource(R.drawable.bg_game_tag);
        tagView.setPadding(spacingPx, 2, spacingPx, 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half of the 8dp spacing gives the 4dp right margin.
        params.rightMargin = spacingPx / 2;
        params.bottomMargin = spacingPx;
        tagView.setLayoutParams(params);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read back from the view and sent both as the "tag" argument and as
                // the page title.
                String clickedTag = (String) v.getTag();
                Bundle args = new Bundle();
                args.putString("tag", clickedTag);
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
                builder.setArguments(args);
                builder.setFragment(TagGameListFragment.class);
                builder.setTitle(clickedTag);
                builder.start();
            }
        });
        return tagView;
    }

    private void updateHotCircles() {
        if (CommonUtils.isEmpty(gameDetail.hot_circles)) {
            return;
        }
    }

    private void initOtherInfo() {
        RecyclerView infoView = findView(R.id.rcv_other_info);
        OtherInfoAdapter adapter = new OtherInfoAdapter();
        adapter.setData(gameDetail.other_info);
        infoView.setLayoutManager(new LinearLayoutManager(getActivity()));
        infoView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initScreenshots() {
        // Portrait shots are 90 by 160 dp; screenshot_type 2 swaps them to 160 by 90.
        int dpPicWidth = 90;
        int dpPicHeight = 160;
        if (gameDetail.screenshot_type == 2) { // 横屏截图
            dpPicWidth = 160;
            dpPicHeight = 90;
        }
        int pxPicWidth = KeyboardUtils.dp2px(dpPicWidth);
        int pxPicHeight = KeyboardUtils.dp2px(dpPicHeight);
        // 游戏截图
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxPicWidth, pxPicHeight);
        params.leftMargin = KeyboardUtils.dp2px(4);
        params.rightMargin = params.leftMargin;

        // Each full-size image fills its pager page.
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        ArrayList<View> viewList = new ArrayList<>();
        for (int i = 0; i < gameDetail.screenshot.size(); i++) {
            final String imgUrl = gameDetail.screenshot.get(i);
            VImageView imageView = new VImageView(getActivity());
            imageView.load(imgUrl);
            imageView.setCornerRadius(4, 4, 4, 4);
            imageView.setBackground(getResources().getDrawable(R.drawable.ic_default_icon));
            // The index tag ties each thumbnail to the pager page holding the same image, since
            // both lists are filled in the same loop order.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a pager from bindPicView, a thumbnail click does nothing.
                    if (picPager != null) {
                        int index = (int) v.getTag();
                        AnimUtils.showWithAnim(picOverlay, R.anim.alpha_in);
                        picPager.setCurrentItem(index);
                    }
                }
            });
            picBox.addView(imageView, params);

            // 大图
            PhotoView photoView = new PhotoView(getActivity());
            photoView.setLayoutParams(pageParams);
            photoView.setBackground(getResources().getDrawable(R.drawable.ic_default_img));
            GlideRequest<Drawable> request = GlideHelper.with(this).load(imgUrl);
            // Without Glide's transition, the loaded image replaces the placeholder background at
            // once.
            request.dontAnimate();
            request.into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimUtils.hideWithAnim(picOverlay, R.anim.alpha_out);
                }
            });
            viewList.add(photoView);
        }
        // Without a pager, only the thumbnails are used and the full-size views built above go
        // nowhere.
        if (picPager != null) {
            ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
            picPager.setAdapter(adapter);
            picPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Pages count from 0, so position 2 of 5 screenshots reads 3/5.
                    indexText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, gameDetail.screenshot.size()));
                }
            });
            // The counter starts at 1 for the first page shown after the adapter is set.
            indexText.setText(String.format(Locale.getDefault(), "%d/%d", 1, gameDetail.screenshot.size()));
        }
    }


    public class OtherInfoAdapter extends BaseListAdapter<GameDetailInfo.OtherInfo> {

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_game_detial_other_info;
        }

        @Override
        public void bindItem(ViewHolder holder, GameDetailInfo.OtherInfo item, int position) {
            // Each row shows l in the left cell and r in the right.
            holder.setText(R.id.tv_left, item.l);
            holder.setText(R.id.tv_right, item.r);
        }
    }

    public class WelfareAdapter extends BaseListAdapter<GameDetailInfo.Welfare> {
        private boolean expanded;

        @Override
        public int getItemCount() {
            // Collapsed, the count is capped at three: with 5 items it is 3, and with 2 it stays
            // 2.
            return expanded ? super.getItemCount() : Math.min(3, super.getItemCount());
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_game_welfare;
        }

        @Override
        public void bindItem(ViewHolder holder, GameDetailInfo.Welfare item, int position) {
            holder.setText(R.id.iv_icon, item.icon);
            holder.setText(R.id.tv_desc, item.desc);
        }

        /**
         * Changing the flag redraws the list so getItemCount's cap takes effect.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }

    public class CouponAdapter extends BaseListAdapter<CouponInfo> {
        private boolean expanded;

        @Override
        public int getItemCount() {
            return expanded ? super.getItemCount() : Math.min(3, super.getItemCount());
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_gamedetail_coupon;
        }

        @Override
        public void bindItem(ViewHolder holder, CouponInfo coupon, int position) {
            holder.setText(R.id.tv_title, coupon.title);
            Button collectButton = holder.getView(R.id.btn_get);
            // A day_limit of 1 enables claiming, labelled with the formatted coin cost, or as free
            // when coin is 0 or less. Any other value disables the button with the not-enough
            // text.
            if (coupon.day_limit == 1) {
                collectButton.setEnabled(true);
                if (coupon.coin > 0) {
                    collectButton.setText(ResUtils.getFormatted(R.string.tip_x_coin_get, CoinFormatter.format(coupon.coin)));
                } else {
                    collectButton.setText(ResUtils.getText(R.string.free_to_get));
                }
            } else {
                collectButton.setEnabled(false);
                collectButton.setText(R.string.tip_no_enough);
            }
            // The position stored in the tag lets the listener claim the row it was bound to.
            // CouponClaimer receives this adapter, that position and the item at it.
            collectButton.setTag(position);
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    couponClaimer.claim(CouponAdapter.this, position, getItem(position));
                }
            });
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }
}
