/*
 * Shows a red packet's owner and the coins the user received. start passes a number and a type for
 * a GET to red_packet/detail, while startWithResult passes the parsed result, which onCreate binds
 * directly without a request. Both paths end in bindInfo.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.DismantlRedPacketInfo;
import com.pelnotia.gamebox.helper.CoinFormatter;

import http.HttpCall;

/**
 * A red packet's detail: whose it is and the coins the user got from it; from the result of opening
 * it, or asked of the server by its number.
 */
public class RedpacketDetailActivity extends TitleActivity {

    public static void start(String no, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("no", no);
        bundle.putInt("type", type);
        CommonUtils.startActivity(RedpacketDetailActivity.class, bundle);
    }

    public static void startWithResult(DismantlRedPacketInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", info);
        CommonUtils.startActivity(RedpacketDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_redpacket_detail);
        titleBar.setTitle(R.string.redpacket_detail);

        // A result extra wins over the number and type; when it is present, no request is made.
        DismantlRedPacketInfo info = getIntent().getParcelableExtra("result");
        if (info != null) {
            bindInfo(info);
            return;
        }
        HttpRequest request = newRequest();
        request.setPath("red_packet/detail");
        request.setId(1050);
        request.setMethod(HttpRequest.GET);
        request.putParam("no", getIntent().getStringExtra("no"));
        // The type is 0 when the extra is missing.
        request.putParam("type", getIntent().getIntExtra("type", 0));
        request.execute(this);
    }

    private void bindInfo(DismantlRedPacketInfo info) {
        // The circle name and nickname are joined by one space, as in the wait-open list rows.
        setText(R.id.tv_redpacket_from, info.circle_name + " " + info.nickname);
        setText(R.id.tv_coin, getString(R.string.red_packet_got, CoinFormatter.format(info.coin)));
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        DismantlRedPacketInfo info = response.getData(DismantlRedPacketInfo.class);
        // A response without data leaves the texts as the layout has them.
        if (info != null) bindInfo(info);
    }
}
