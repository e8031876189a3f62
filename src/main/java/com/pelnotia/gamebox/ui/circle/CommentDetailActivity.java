/*
 * Hosts CommentReplyListFragment for one comment, built from the "commentId" and "dynamicId"
 * extras, and lets it mark the result OK through refreshData.
 */
package com.pelnotia.gamebox.ui.circle;

import android.app.Activity;
import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;

/**
 * A comment with its replies (CommentReplyListFragment), for the extras "commentId" and "dynamicId".
 */
public class CommentDetailActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.comment_detail);
        // Only on a fresh start, so recreation does not add a second fragment.
        if (savedInstanceState == null) {
            // A missing extra is passed on as -1.
            int commentId = getIntent().getIntExtra("commentId", -1);
            int dynamicId = getIntent().getIntExtra("dynamicId", -1);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, CommentReplyListFragment.newInstance(commentId, dynamicId)).commit();
        }
    }

    /**
     * Tells the screen that opened this one that the post's comments changed.
     */
    public void refreshData() {
        // Only sets the result; the screen stays open, and the opener receives RESULT_OK once this
        // screen finishes.
        setResult(Activity.RESULT_OK);
    }
}
