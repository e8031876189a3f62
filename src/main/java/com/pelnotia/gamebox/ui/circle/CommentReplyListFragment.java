/*
 * Shows one comment's reply thread: a header holding the parent comment and a paged list of its
 * replies. The header is built in createHeaderView, which then fires request 1110; its response
 * arrives through onSuccess and is bound into the header views. Reply pages are fetched through
 * requestPage with request 1109. The header's like button toggles the like through its own
 * callback. A 201 failure on the header request means the comment is gone, so a dialog closes the
 * screen.
 */
package com.pelnotia.gamebox.ui.circle;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.GsonUtil;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.ContentForReplySomeoneInfo;
import com.pelnotia.gamebox.bean.DynamicCommentInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

public class CommentReplyListFragment extends DynamicCommentListFragment {

    /**
     * Read from the "commentId" argument; sent as review_id by both the header request and the
     * reply-page request.
     */
    private int reviewId;
    /**
     * Null until request 1110 succeeds, so the getters below fall back to 0 or an empty string
     * before then.
     */
    private DynamicCommentInfo commentInfo;

    private VImageView headImage;
    private TextView nicknameView;
    private TextView likeCountView;
    private TextView publishTimeView;
    private TextView contentView;

    public int getContentId() {
        return null == commentInfo ? 0 : commentInfo.content_id;
    }

    public String getNickname() {
        return null == commentInfo ? "" : commentInfo.nickname;
    }

    public int getCommentId() {
        return null == commentInfo ? 0 : commentInfo.id;
    }

    public int getUserId() {
        return null == commentInfo ? 0 : commentInfo.user_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the bundle lacks "commentId". It stays 0 when there are no arguments
        // at all.
        if (null != getArguments())
            reviewId = getArguments().getInt("commentId", -1);
    }

    /**
     * Both ids go into the arguments bundle; only "commentId" is read back in this class.
     */
    public static CommentReplyListFragment newInstance(int commentId, int dynamicId) {
        Bundle bundle = new Bundle();
        bundle.putInt("dynamicId", dynamicId);
        bundle.putInt("commentId", commentId);
        CommentReplyListFragment f = new CommentReplyListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View createHeaderView(ViewGroup viewGroup) {
        // The header view fields are assigned before requestCommentInfo runs, so bindCommentInfo
        // can use them when the response comes back.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_detail_header, viewGroup, false);
        headImage = headerView.findViewById(R.id.img_head);
        nicknameView = headerView.findViewById(R.id.tv_user_name);
        likeCountView = headerView.findViewById(R.id.tv_like_count);
        publishTimeView = headerView.findViewById(R.id.tv_publish_time);
        contentView = headerView.findViewById(R.id.tv_content);
        headerView.findViewById(R.id.tv_original_dynamic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicDetailActivity.startWithId(dynamicId);
            }
        });
        requestCommentInfo();
        return headerView;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, DynamicCommentInfo item) {
        TextView replyContentView = holder.getView(R.id.tv_content);
        // Category 1 is plain text. Any other category is treated as JSON holding the replied
        // user's name, uid and content.
        if (1 == item.review_category)
            replyContentView.setText(item.text);
        else {
            ContentForReplySomeoneInfo replyInfo = GsonUtil.fromJson(item.text, ContentForReplySomeoneInfo.class);
            // Text that does not parse as reply JSON is shown as it is.
            if (null == replyInfo) {
                replyContentView.setText(item.text);
                return;
            }
            // The formatted prefix and the reply content are joined into one spannable string.
            SpannableString span = new SpannableString(getString(R.string.comment_reply_to_who, replyInfo.nickName) + replyInfo.content);
            // make the replied user's name clickable
            span.setSpan(new ReplySpan(replyInfo), 2, replyInfo.nickName.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyContentView.setText(span);
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void requestCommentInfo() {
        // The request goes through this fragment's own onSuccess/onFailure, where id 1110 tells it
        // apart from reply-page requests.
        HttpRequest request = newRequest();
        request.setPath("CirclePublish/getCommentInfo");
        request.setId(1110);
        request.setMethod(HttpRequest.GET);
        request.putParam("publish_id", dynamicId);
        request.putParam("review_id", reviewId);
        request.execute(this);
    }

    /**
     * Runs on each successful 1110 response. The listeners set here read commentInfo when tapped,
     * not when they are set.
     */
    private void bindCommentInfo() {
        if (null == commentInfo)
            return;
        headImage.load(commentInfo.head_img);
        nicknameView.setText(commentInfo.nickname);
        publishTimeView.setText(commentInfo.create_time);
        contentView.setText(commentInfo.review);
        likeCountView.setText(StringUtils.formatCount(commentInfo.like_num));
        // is_like == 1 means the current user has liked the comment; any other value shows the off
        // icon.
        if (1 == commentInfo.is_like)
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_on, 0, 0, 0);
        else
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_dynamic_like_off, 0, 0, 0);

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own avatar opens one's own home page; anyone else's opens theirs
                // with their id and nickname.
                if (UserManager.getUserId() == commentInfo.user_id)
                    CommonUtils.startActivity(MyCircleHomePageActivity.class);
                else
                    HisCircleHomePageActivity.start(commentInfo.user_id, commentInfo.nickname);
            }
        });
        likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // like_type 2 marks the liked item as a comment. content_id is the comment id, not
                // getContentId().
                HttpRequest request = newRequest();
                request.setPath("CirclePublish/like");
                request.setId(1101);
                request.putParam("like_type", 2);
                request.putParam("uid", commentInfo.user_id);
                request.putParam("publish_id", dynamicId);
                request.putParam("content_id", commentInfo.id);
                request.putParam("cmt_content", commentInfo.review);
                request.execute(new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(int id, ApiResponse r, http.HttpCall call) {
                        // The new state is derived by flipping the local is_like, not read from
                        // the response. For example, 0 with like_num 9 becomes 1 with 10.
                        if (1 == commentInfo.is_like) {
                            commentInfo.is_like = 0;
                            commentInfo.like_num--;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_dynamic_like_off, 0, 0, 0);
                            Toaster.showRes(R.string.circle_dynamic_unlike_success);
                        } else {
                            commentInfo.is_like = 1;
                            commentInfo.like_num++;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_on, 0, 0, 0);
                            Toaster.showRes(R.string.circle_dynamic_like_success);
                        }
                        likeCountView.setText(StringUtils.formatCount(commentInfo.like_num));
                    }

                    @Override
                    public void onFailure(int id, ApiResponse r, http.HttpCall call, Exception e) {
                        // On failure the local like state and count are left unchanged.
                        r.showError();
                    }
                });
            }
        });
    }

    @Override
    public void onSuccess(int id, ApiResponse r, http.HttpCall call) {
        // The base class is called first for every id, so its handling of reply pages is kept.
        // Only 1110 is extra here.
        super.onSuccess(id, r, call);
        if (1110 == id) {
            commentInfo = r.getData(DynamicCommentInfo.class);
            bindCommentInfo();
        }
    }

    /**
     * Empty body, so the comment list's own list setup (its no-more footer) is skipped.
     */
    @Override
    public void setupList(BaseCallback callback) {
    }

    @Override
    public void onFailure(int id, ApiResponse r, http.HttpCall call, Exception e) {
        // Only the header request gets special handling; every other id falls through to the base
        // class.
        if (1110 == id) {
            // the comment has been deleted
            if (201 == r.getCode()) {
                // Lets a hosting CommentDetailActivity refresh its data before the dialog shows.
                // Any other host is skipped.
                if (null != getActivity() && getActivity() instanceof CommentDetailActivity)
                    ((CommentDetailActivity) getActivity()).refreshData();
                TipDialog.Builder builder = TipDialog.builder();
                builder.setTitleRes(R.string.tip);
                builder.setContentRes(R.string.tip_dynamic_comment_deleted);
                // An empty left text is set, so the dialog's main action is the right button.
                builder.setLeftText("");
                builder.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity() can be null once the fragment is detached, so it is
                        // checked before finish().
                        if (null != getActivity())
                            getActivity().finish();
                    }
                });
                builder.show();
            } else
                super.onFailure(id, r, call, e);
        } else
            super.onFailure(id, r, call, e);
    }

    @Override
    protected int requestPage(int pageNum, HttpRequest request) {
        request.setPath("CirclePublish/getReplyList");
        request.setId(1109);
        request.setMethod(HttpRequest.GET);
        request.putParam("review_id", reviewId);
        request.putParam("page", pageNum);
        request.execute(this);
        return 1109;
    }

    @Override
    public void loadExtraData() {
    }

    /**
     * Opens the home page of the user named in the reply prefix; it is attached only over that
     * name.
     */
    private class ReplySpan extends ClickableSpan {

        private ContentForReplySomeoneInfo info;

        public ReplySpan(ContentForReplySomeoneInfo replyInfo) {
            info = replyInfo;
        }

        @Override
        public void onClick(View widget) {
            // uid is a string, so the current user id is turned into a string before comparing,
            // and parsed back with Integer.valueOf for other users.
            if (String.valueOf(UserManager.getUserId()).equals(info.uid))
                CommonUtils.startActivity(MyCircleHomePageActivity.class);
            else
                HisCircleHomePageActivity.start(Integer.valueOf(info.uid), info.nickName);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link drawing state, then overrides it with a fixed colour and no
            // underline.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#ff833b"));
            ds.setUnderlineText(false);
        }
    }
}
