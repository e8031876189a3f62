/*
 * Shows the rewards of a completed sign-in from the SignInSuccessInfo passed in through the
 * arguments, in a dialog that back presses and outside taps cannot close. The texts are filled
 * once when the view is created, with coin amounts reformatted through NumberFormat. Its buttons
 * open the info's url in WebViewActivity, share the info's share data to QQ Zone, or close the
 * dialog and then notify the close listener.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.bean.SignInSuccessInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import java.text.NumberFormat;

public class SignInSuccessDialog extends BaseDialogFragment implements View.OnClickListener {

    private SignInSuccessInfo successInfo;
    private OnCloseListener closeListener;

    public static SignInSuccessDialog newInstance(SignInSuccessInfo successInfo) {
        Bundle args = new Bundle();
        args.putParcelable("signInSuccessInfo",successInfo);
        SignInSuccessDialog fragment = new SignInSuccessDialog();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_reward_get_success, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setCancelable(false);
        Bundle args=getArguments();
        if(null!=args){
            successInfo=args.getParcelable("signInSuccessInfo");
        }
        initViews();
    }

    private void initViews(){
        setText(R.id.tv_title,R.string.sign_in_success);
        if(null!=successInfo){
            // All tip and amount texts are skipped when no info arrived, leaving the layout's
            // defaults.
            setText(R.id.tv_tip1, Html.fromHtml(getString(R.string.durative_sign_in_count_2, successInfo.sign_days_count)));
            setText(R.id.tv_tip2,Html.fromHtml(getString(R.string.tomorrow_tip_sign_in_success,
                    successInfo.next_reward_mineral,successInfo.can_reward_day,NumberFormat.getInstance().format(Float.parseFloat(successInfo.can_reward_coin)))));
            // Formats the coin amount for today, e.g. "12.50" becomes "12.5" and "0.00" becomes
            // "0"; the "0" case hides the coin line below.
            String coinText=NumberFormat.getInstance().format(Float.parseFloat(successInfo.now_reward_coin));
            TextView coinView=findView(R.id.tv_img_coin);
            if(coinText.equalsIgnoreCase("0")){
                coinView.setVisibility(View.GONE);
            }else{
                coinView.setVisibility(View.VISIBLE);
                coinView.setText("+ "+coinText+getString(R.string.coin));
            }
            setText(R.id.tv_img_m_power,"+ "+successInfo.now_reward_mineral+getString(R.string.mineral_power));
        }
        bindClick(R.id.iv_close, this);
        bindClick(R.id.btn_get_coin, this);
        bindClick(R.id.btn_show_off, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_coin:
                if(null!=successInfo){
                    WebViewActivity.start(null,successInfo.url);
                }
                break;
            case R.id.btn_show_off:
                if(null!=successInfo){
                    if(null!=successInfo.share){
                        // Sets the platform on the shared ShareInfo object itself before the share
                        // sheet gets it.
                        successInfo.share.shareType=ShareInfo.PLATFORM_TYPE_QQ_ZONE;
                        ShareFragment.ShareBuilder builder=new ShareFragment.ShareBuilder();
                        builder.setShareInfo(successInfo.share);
                        builder.show();
                    }
                }
                break;
            case R.id.iv_close:
                // Dismisses first and then calls the listener; the record dialog's listener
                // dismisses that dialog in turn.
                dismiss();
                if(null!=closeListener){
                    closeListener.onClose();
                }
                break;
        }
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseListener{
        void onClose();
    }

}
