/*
 * Shows a non-cancelable reward result: a title, two buttons, and either a single icon or coin and
 * mineral-power lines, all read from a Bundle filled by Builder. applyArguments binds the texts
 * and visibility and sends clicks on both buttons and the close icon to onClick. The left button
 * runs a listener set through setOnCoinClickListener, or dismisses if none is set. The right
 * button runs its listener, or opens ShareFragment with the stored ShareInfo after setting its
 * shareType to PLATFORM_TYPE_QQ_ZONE.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;

/**
 * VIP领取获得奖励成功
 */
public class VipRewardDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * A set listener replaces its button's default action: coinListener replaces dismiss(), and
     * showOffListener replaces showing ShareFragment.
     */
    private View.OnClickListener coinListener;
    private View.OnClickListener showOffListener;
    /**
     * Taken from the arguments in applyArguments. When the Builder had none it is null, and the
     * default right-button action only logs.
     */
    private ShareInfo shareInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_reward_get_success, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_coin:
                if (coinListener != null) {
                    coinListener.onClick(v);
                } else {
                    dismiss();
                }
                break;

            case R.id.btn_show_off:
                if (showOffListener != null) {
                    showOffListener.onClick(v);
                } else {
                    if (shareInfo != null) {
                        // The stored ShareInfo object is changed in place before it is passed to
                        // the share builder.
                        shareInfo.shareType = ShareInfo.PLATFORM_TYPE_QQ_ZONE;
                        ShareFragment.ShareBuilder shareBuilder = new ShareFragment.ShareBuilder();
                        shareBuilder.setShareInfo(shareInfo);
                        shareBuilder.show();
                    } else {
                        Logger.d("VipRewardDialog", "mShareInfo is null");
                    }
                }
                break;

            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        applyArguments();
    }

    private void applyArguments() {
        Bundle args = getArguments();
        // Without arguments no text or click is bound, so none of the three views gets a listener
        // from this class.
        if (args == null) return;
        String title = args.getString("title");
        String left = args.getString("left");
        // Falls back to the show_off text when rightText was never set. build() stores null in
        // that case, and getString with a default returns the default for a null value too.
        String right = args.getString("right", ResUtils.getText(R.string.show_off));
        boolean isShowOnlyIcon = args.getBoolean("isShowOnlyIcon");
        boolean isShowCoin = args.getBoolean("isShowCoin");
        boolean isShowMineralPower = args.getBoolean("isShowMineralPower");
        String iconUrl = args.getString("iconUrl");
        String coin = args.getString("coin");
        String mineralPower = args.getString("mineralPower");
        shareInfo = args.getParcelable("shareInfo");

        setText(R.id.tv_title, title);
        TextView btnLeft = bindClick(R.id.btn_get_coin, this);
        TextView btnRight = bindClick(R.id.btn_show_off, this);

        btnLeft.setText(left);
        btnRight.setText(right);
        bindClick(R.id.iv_close, this);

        // Both tip lines are hidden in every case here.
        findView(R.id.tv_tip1).setVisibility(View.GONE);
        findView(R.id.tv_tip2).setVisibility(View.GONE);

        // The icon path needs both the flag and a non-empty URL. With an empty URL the flag is
        // ignored and the coin and mineral-power rules below apply.
        if (isShowOnlyIcon && CommonUtils.isNotEmpty(iconUrl)) {
            findView(R.id.tv_img_coin).setVisibility(View.GONE);
            findView(R.id.tv_img_m_power).setVisibility(View.GONE);
            VImageView ivIcon = findView(R.id.img_icon);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.load(iconUrl);
        } else {
            TextView tvCoin = findView(R.id.tv_img_coin);
            if (isShowCoin) {
                tvCoin.setVisibility(View.VISIBLE);
                // Example: coin "20" shows "+ 20" followed by the coin string. An empty coin
                // leaves the view visible with its layout text.
                if (CommonUtils.isNotEmpty(coin))
                    tvCoin.setText("+ " + coin + getString(R.string.coin));
            } else {
                tvCoin.setVisibility(View.GONE);
            }
            TextView tvMineralPower = findView(R.id.tv_img_m_power);
            if (isShowMineralPower) {
                tvMineralPower.setVisibility(View.VISIBLE);
                if (CommonUtils.isNotEmpty(mineralPower))
                    tvMineralPower.setText("+ " + mineralPower + getString(R.string.mineral_power));
            } else {
                tvMineralPower.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builder has no listener setter, so this is called on the built dialog. A set listener
     * replaces the left button's dismiss.
     */
    public void setOnCoinClickListener(View.OnClickListener listener) {
        this.coinListener = listener;
    }

    public static class Builder {

        /**
         * Used only to resolve button text resources at the moment each setter is called.
         */
        private Context context;
        private String title;
        /**
         * Stays null unless setLeftTextRes is called, which leaves the left button with empty
         * text.
         */
        private String leftText;
        private String rightText;
        private boolean showOnlyIcon;
        private boolean showCoin;
        private boolean showMineralPower;
        private String iconUrl;
        private String coin;
        private String mineralPower;
        private ShareInfo shareInfo;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLeftTextRes(int leftTextRes) {
            this.leftText = context.getString(leftTextRes);
            return this;
        }

        public Builder setRightTextRes(int rightTextRes) {
            this.rightText = context.getString(rightTextRes);
            return this;
        }

        public Builder setShowOnlyIcon(boolean showOnlyIcon) {
            this.showOnlyIcon = showOnlyIcon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShowCoin(boolean showCoin) {
            this.showCoin = showCoin;
            return this;
        }

        public Builder setShowMineralPower(boolean showMineralPower) {
            this.showMineralPower = showMineralPower;
            return this;
        }

        public Builder setMineralPower(String mineralPower) {
            this.mineralPower = mineralPower;
            return this;
        }

        public Builder setCoin(String coin) {
            this.coin = coin;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setShareInfo(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        /**
         * Writes every field, null ones included, under the keys applyArguments reads. No listener
         * is carried here.
         */
        public VipRewardDialog build() {
            VipRewardDialog vipRewardDialog = new VipRewardDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("left", leftText);
            args.putString("right", rightText);
            args.putBoolean("isShowOnlyIcon", showOnlyIcon);
            args.putBoolean("isShowCoin", showCoin);
            args.putBoolean("isShowMineralPower", showMineralPower);
            args.putString("iconUrl", iconUrl);
            args.putString("coin", coin);
            args.putString("mineralPower", mineralPower);
            args.putParcelable("shareInfo", shareInfo);
            vipRewardDialog.setArguments(args);
            return vipRewardDialog;
        }
    }
}
