/*
 * Opens a post's detail screen: startWithId puts the id in the "dynamicId" extra, and onCreate
 * hosts a DynamicCommentListFragment for that id under the detail title.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;

/**
 * A post with its comments (DynamicCommentListFragment).
 */
public class DynamicDetailActivity extends TitleActivity {

    public static void startWithId(int dynamicId) {
        Bundle bundle = new Bundle();
        bundle.putInt("dynamicId", dynamicId);
        CommonUtils.startActivity(DynamicDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.dynamic_detail);
        // Added only on a fresh start, so recreation does not stack a second fragment; a missing
        // extra gives -1.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    DynamicCommentListFragment.newInstance(getIntent().getIntExtra("dynamicId", -1))).commit();
        }
    }
}
