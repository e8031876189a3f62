/*
 * A feed of one user's posts. newInstance stores the uid in the arguments and onCreate reads it
 * back. Each page requests CirclePublish/getUserPublish by uid and page, and the answer is parsed
 * as CircleDynamicInfo rows.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;

import java.util.List;

import http.HttpCall;

/**
 * The posts of one user, shown on a home page.
 */
public class PrivateDynamicListFragment extends CircleDynamicListFragment {
    private int uid;

    public static Fragment newInstance(int uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        PrivateDynamicListFragment fragment = new PrivateDynamicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "uid" key gives -1; with no arguments at all, uid stays 0.
        if (getArguments() != null) uid = getArguments().getInt("uid", -1);
    }

    @Override
    protected List<CircleDynamicInfo> parseDynamicList(int requestId, ApiResponse response, HttpCall call) {
        return response.getList(CircleDynamicInfo.class);
    }

    @Override
    protected int requestDynamicPage(int page, HttpRequest request) {
        request.setPath("CirclePublish/getUserPublish");
        request.setId(1104);
        request.setMethod(HttpRequest.GET);
        request.putParam("uid", uid);
        // The page number comes from CircleDynamicListFragment.requestPage, which records it as
        // currentPage first.
        request.putParam("page", page);
        request.execute(this);
        return 1104;
    }
}
