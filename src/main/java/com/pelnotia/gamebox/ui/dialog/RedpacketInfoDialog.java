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
import com.pelnotia.gamebox.event.PhoneVerifyEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the RedpacketQuotaInfo passed to newInstance. A click anywhere it is bound calls s0().
 */
public class RedpacketInfoDialog extends BaseDialogFragment implements View.OnClickListener {
    private RedpacketQuotaInfo quotaInfo;

    @Override
    public void a0() {
        EventBusUtils.unregister(this);
        super.a0();
    }

    /**
     * Build through newInstance: onViewCreated reads quotaInfo.authentic_type directly.
     */
    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        Bundle args = u();
        if (args == null) {
            s0();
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
        int state = quotaInfo.authentic_type;
        // Registered here and unregistered in a0(), so PhoneVerifyEvent is only received while the
        // view exists.
        EventBusUtils.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhoneVerifyEvent(PhoneVerifyEvent event) {
        boolean success = (boolean) event.getData();
    }

    @Override
    public void onClick(View v) {
        s0();
    }

    /**
     * info is stored as a Parcelable under "quotaInfo" and read back in e().
     */
    public static RedpacketInfoDialog newInstance(RedpacketQuotaInfo info) {
        RedpacketInfoDialog dialog = new RedpacketInfoDialog();
        Bundle args = new Bundle();
        args.putParcelable("quotaInfo", info);
        dialog.n(args);
        return dialog;
    }
}
