/*
 * Builds a looping image carousel with a row of dot indicators laid over its bottom edge.
 * setBanners inflates one page per BannerInfo and routes each image's click by its types value. It
 * then hands the pages to LoopViewPager and keeps the checked dot in step with the selected page.
 * The isHot, showTitle and dotSpaceWidth setters only store values read while pages and dots are
 * built, so they must be called before setBanners to have any effect.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.view.RectLayout;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.BannerInfo;
import com.pelnotia.gamebox.helper.LinkOpener;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class Banner extends RectLayout {

    private LoopViewPager viewPager;
    private RadioGroup dotGroup;

    /**
     * Horizontal gap between dots, split evenly into left and right padding. Defaults to 0.
     */
    private int dotSpaceWidth;
    private boolean isHot = false;
    private boolean showTitle = true;

    public Banner(Context context) {
        super(context);
        initView(context, null);
    }

    public void setDotBottomMargin(int margin) {
        // The cast holds because initView adds dotGroup with FrameLayout params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dotGroup.getLayoutParams();
        lp.bottomMargin = margin;
        dotGroup.setLayoutParams(lp);
    }

    public void setDotHeight(int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dotGroup.getLayoutParams();
        lp.height = height;
        dotGroup.setLayoutParams(lp);
    }

    public void setDotSpaceWidth(int width) {
        this.dotSpaceWidth = width;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    public void setIsShowTitle(boolean isShowTitle) {
        this.showTitle = isShowTitle;
    }

    private void initView(Context context, AttributeSet attrs) {
        viewPager = new LoopViewPager(context);
        dotGroup = new RadioGroup(context);
        dotGroup.setGravity(Gravity.CENTER);
        dotGroup.setOrientation(RadioGroup.HORIZONTAL);
        // Full width, natural height.
        addView(viewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // The fixed 24 dp height replaces the WRAP_CONTENT set above.
        lp.height = KeyboardUtils.dp2px(24.0F);
        addView(dotGroup, lp);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public boolean isDotsEmpty() {
        return dotGroup.getChildCount() == 0;
    }

    public void setBanners(List<BannerInfo> banners, FrameLayout.LayoutParams lp) {
        // A null or empty list returns early and leaves the previous pages and dots in place.
        if (CommonUtils.isEmpty(banners)) return;

        // The real count is taken before any duplication, so the dots and the modulo below reflect
        // the actual banners.
        final int count = banners.size();
        // Two or three items are doubled in place, for example 3 becomes 6 pages. The caller's
        // list is changed by this.
        if (banners.size() == 2 || banners.size() == 3) banners.addAll(banners);

        List<View> views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0, size = banners.size(); i < size; i++) {
            View v = inflater.inflate(R.layout.item_game_banner, this, false);
            if (isHot) {
                v.findViewById(R.id.img_hot).setVisibility(VISIBLE);
            }
            CardView box = (CardView) v.findViewById(R.id.box_banner);
            // Without lp, each card keeps the size from the item layout.
            if (lp != null) {
                box.setLayoutParams(lp);
            }
            BannerInfo info = banners.get(i);
            VImageView bannerView = (VImageView) v.findViewById(R.id.iv_banner);
            bannerView.load(info.cover);
            // The tag carries the BannerInfo, so the click handler reads the item from the view
            // that was clicked.
            bannerView.setTag(info);
            bannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerInfo binfo = (BannerInfo) v.getTag();
                    // types 1 opens the detail screen with its share data. Any other value opens
                    // the URL through LinkOpener, passing loginin == 1 as the flag.
                    if (1 == binfo.types) {
                        TopLineDetailActivity.start(binfo.url, binfo.share_url, binfo.title, binfo.content, binfo.cover);
                    } else {
                        LinkOpener.open(getContext(), binfo.url, binfo.loginin == 1);
                    }
                }
            });
            TextView titleView = (TextView) v.findViewById(R.id.tv_title);
            if (showTitle) {
                titleView.setText(info.title);
            } else {
                titleView.setVisibility(GONE);
                // The title background is made INVISIBLE rather than GONE, so it still takes up
                // its space in the layout.
                v.findViewById(R.id.view_title_bg).setVisibility(INVISIBLE);
            }

            views.add(v);
        }
        // With a single banner, no dots are built.
        if (count > 1) {
            dotGroup.removeAllViews();
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setButtonDrawable(R.drawable.banner_dot);
                radioButton.setPadding(dotSpaceWidth / 2, 0, dotSpaceWidth / 2, 0);
                // Each id equals its index, which lets dotGroup.check(position % count) select it
                // directly.
                radioButton.setId(i);
                // Disabled dots ignore taps, so only page changes move the check.
                radioButton.setEnabled(false);
                radioButton.setChecked(i == 0);
                dotGroup.addView(radioButton);
            }
        }
        viewPager.setPageViews(views);

        // 设置选中的page监听
        viewPager.clearOnPageChangeListeners();
        // position % count maps duplicated pages back to real ones. For example, with 3 banners
        // doubled to 6 pages, page 4 checks dot 1.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // pager页面改变时改变指示器的勾选状态
                dotGroup.check(position % count);
            }
        });
        viewPager.setLoop(true);
    }
}
