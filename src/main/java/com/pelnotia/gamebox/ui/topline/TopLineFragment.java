package com.pelnotia.gamebox.ui.topline;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;

/**
 * The headlines tab of the main screen.
 */
public class TopLineFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.frag_topline;
    }
}
