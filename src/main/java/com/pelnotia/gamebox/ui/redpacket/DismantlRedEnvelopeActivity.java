/*
 * Lists the red packets waiting to be opened, loading the list from red_packet/wait_open_list on
 * every resume so it is fresh each time the screen comes back. onSuccess fills the count and the
 * list and, when started with a packet number, opens that packet's dialog once. Tapping a row
 * opens the same dialog for that row.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.RedPacketDetailInfo;
import com.pelnotia.gamebox.ui.dialog.RedPacketOpeningDialog;

import java.util.List;

import http.HttpCall;

/**
 * The red packets waiting to be opened; a tap opens one in RedPacketOpeningDialog. Started with a
 * packet number (a push), that packet is opened as soon as the list shows it.
 */
public class DismantlRedEnvelopeActivity extends TitleActivity {
    private BaseListAdapter<RedPacketDetailInfo> adapter;
    /**
     * Packet number from the start extra; null when none was given, and cleared after the first
     * load.
     */
    private String pendingNo;

    public static void start(String no) {
        Bundle bundle = new Bundle();
        bundle.putString("no", no);
        CommonUtils.startActivity(DismantlRedEnvelopeActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dismantl_red_envelope);
        titleBar.setTitle(R.string.red_packet_wait_open);
        pendingNo = getIntent().getStringExtra("no");

        adapter = new BaseListAdapter<RedPacketDetailInfo>() {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_red_packet;
            }

            @Override
            public void bindItem(ViewHolder holder, RedPacketDetailInfo item, int position) {
                holder.setText(R.id.img_head, item.icon);
                // The circle name and nickname are joined by one space, so "Club" and "Ann" show
                // as "Club Ann".
                holder.setText(R.id.tv_redpacket_from, item.circle_name + " " + item.nickname);
            }
        };
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                RedPacketOpeningDialog.newInstance(adapter.getItem(position)).show();
            }
        });
        RecyclerView list = findView(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpRequest request = newRequest();
        request.setPath("red_packet/wait_open_list");
        // Request id 1051 marks this call; onSuccess here handles it without checking the id.
        request.setId(1051);
        request.execute(this);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        List<RedPacketDetailInfo> packets = response.getList("data.list", RedPacketDetailInfo.class);
        // The count comes from data.total_count, 0 if absent, not from the list's size.
        setText(R.id.tv_count, getString(R.string.red_packet_wait_count, response.getInt("data.total_count", 0)));
        adapter.setData(packets);
        // The pending packet is opened only on the first successful load and is then forgotten
        // even without a match, so later resumes never reopen it.
        if (pendingNo == null) return;
        for (RedPacketDetailInfo packet : packets) {
            if (pendingNo.equals(packet.no)) RedPacketOpeningDialog.newInstance(packet).show();
        }
        pendingNo = null;
    }
}
