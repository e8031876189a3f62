/*
 * List adapter that binds each CircleInfo into item_circle: the icon value goes to iv_icon and the
 * name to tv_name, both through ViewHolder.setText.
 */
package com.pelnotia.gamebox.ui.adapter;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.bean.CircleInfo;

/**
 * Circles, each as its icon and name.
 */
public class CircleAdapter extends BaseListAdapter<CircleInfo> {

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_circle;
    }

    @Override
    public void bindItem(ViewHolder holder, CircleInfo item, int position) {
        holder.setText(R.id.iv_icon, item.icon);
        holder.setText(R.id.tv_name, item.name);
    }
}
