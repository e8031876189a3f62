/*
 * Fills a dialog from the RedpacketQuotaInfo in its arguments: daily limit, unused amount, and a
 * phone verification line chosen by authentic_type. While the view exists it listens on EventBus,
 * and a PhoneVerifyEvent carrying true flips that line to verified and sets authentic_type to 1.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.event.PhoneVerifyEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the RedpacketQuotaInfo passed to newInstance. A click anywhere it is bound calls dismiss().
 */
public class RedpacketInfoDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate; onViewCreated reads it and the event handler updates
     * it.
     */
    private RedpacketQuotaInfo quotaInfo;

    @Override
    public void onDestroyView() {
        EventBusUtils.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments it dismisses and returns, so quotaInfo stays unset.
        if (args == null) {
            dismiss();
            return;
        }
        quotaInfo = args.getParcelable("quotaInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_redpacket_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 0 shows the not-verified tip; any other value shows the verified text.
        int state = quotaInfo.authentic_type;
        // Both amounts pass through CoinFormatter before going into their format strings.
        setText(R.id.tv_day_limit, getString(R.string.redpacket_day_limit, CoinFormatter.format(quotaInfo.g_day_limit)));
        setText(R.id.tv_unused, getString(R.string.redpacket_unused, CoinFormatter.format(quotaInfo.g_unused)));
        showAuthentic(state != 0);
        bindClick(R.id.btn_confirm, this);
        // Registered here and unregistered in onDestroyView(), so PhoneVerifyEvent is only received while the
        // view exists.
        EventBusUtils.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhoneVerifyEvent(PhoneVerifyEvent event) {
        // The event data is unboxed as a boolean; false leaves the text as it was.
        boolean success = (boolean) event.getData();
        if (success) {
            // Updating the field keeps the held info in line with the text now shown.
            quotaInfo.authentic_type = 1;
            showAuthentic(true);
        }
    }

    private void showAuthentic(boolean authentic) {
        setText(R.id.tv_authentic, authentic ? R.string.redpacket_phone_verified : R.string.tip_is_not_authentic_phone_for_redpacket);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * info is stored as a Parcelable under "quotaInfo" and read back in onCreate().
     */
    public static RedpacketInfoDialog newInstance(RedpacketQuotaInfo info) {
        RedpacketInfoDialog dialog = new RedpacketInfoDialog();
        Bundle args = new Bundle();
        args.putParcelable("quotaInfo", info);
        dialog.setArguments(args);
        return dialog;
    }
}
