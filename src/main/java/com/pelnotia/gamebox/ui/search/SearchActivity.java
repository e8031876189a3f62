/*
 * Searches games by tag: the search button or any editor action on the field runs search, which
 * puts the trimmed word in a new TagGameListFragment's "tag" argument and swaps it into
 * box_result.
 */
package com.pelnotia.gamebox.ui.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.game.TagGameListFragment;

/**
 * Game search: the word typed is looked up as a game tag and the matching games are listed below.
 */
public class SearchActivity extends TitleActivity implements TextView.OnEditorActionListener {

    private EditText keywordEdit;

    public static void start(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        CommonUtils.startActivity(SearchActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        titleBar.setTitle(R.string.search);
        keywordEdit = findView(R.id.edt_search);
        keywordEdit.setOnEditorActionListener(this);
        bindClick(R.id.tv_search, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            search();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        search();
        return true;
    }

    private void search() {
        String keyword = keywordEdit.getText().toString().trim();
        // Blank input, including spaces only since the text is trimmed, keeps the current results.
        if (CommonUtils.isEmpty(keyword)) return;
        Bundle args = new Bundle();
        args.putString("tag", keyword);
        TagGameListFragment fragment = new TagGameListFragment();
        fragment.setArguments(args);
        // replace drops the previous results, so only the latest search shows.
        getSupportFragmentManager().beginTransaction().replace(R.id.box_result, fragment).commit();
    }
}
