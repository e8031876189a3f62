/*
 * Lists a game's reviews one page at a time and lets a logged-in user post a review with a star
 * rating, like other reviews or report them. The send box exists twice: once as a floating box
 * shown while the page is visible, and once as a copy inside the list header. bindSendBox points
 * editText and ratingBar at whichever box is current, and onPageShow and onPageHide swap between
 * them. The host hands over the outer ScrollableLayout through setScrollableLayout. Focusing the
 * box scrolls that layout to its maximum and locks list scrolling, and scrolling it back to zero
 * clears focus, which unlocks the list and hides the keyboard. Request id 1057 loads the list and
 * 1058 sends a review; onSuccess and onFailure handle 1058 themselves and pass every other id to
 * the base class.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.GameCommentInfo;
import com.pelnotia.gamebox.helper.TimeFormatter;
import com.pelnotia.gamebox.ui.common.ReportActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ControlScrollLayoutManager;
import com.pelnotia.gamebox.view.ScrollableChild;

import java.util.List;

import http.HttpCall;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class GameDetailCommentFragment extends SimpleListFragment<GameCommentInfo> implements View.OnClickListener, View.OnTouchListener, ScrollableChild {
    /**
     * The header's copy of the send box; it stays null until createHeaderView runs, which is why
     * onPageHide checks it before rebinding.
     */
    private View headerView;
    private RatingBar ratingBar;
    private EditText editText;
    private RecyclerView recyclerView;
    /**
     * Kept so the send box's focus listener can toggle list scrolling; it is set in
     * createLayoutManager, which has to run before either box gains focus.
     */
    private ControlScrollLayoutManager layoutManager;
    private ScrollableLayout scrollableLayout;
    private TimeFormatter timeFormatter;

    /**
     * Read from the arguments in onCreate; it stays 0 when no arguments were supplied.
     */
    private int gameId;

    /**
     * The "gameId" key must match the one read back in onCreate(Bundle); otherwise gameId stays 0.
     */
    public static GameDetailCommentFragment newInstance(int gameId) {
        Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        GameDetailCommentFragment fragment = new GameDetailCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_game_comment;
    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new ControlScrollLayoutManager(getContext(), listCallback.getRecyclerView());
        return layoutManager;
    }

    @Override
    public void onPageShow() {
        // The floating send box is made visible and bound before the base class is told the page
        // is shown.
        View root = findView(R.id.box_send_comment);
        root.setVisibility(View.VISIBLE);
        bindSendBox(root);
        super.onPageShow();
    }

    /**
     * When the page stops, the fields are rebound to the header's copy of the send box before the
     * floating box is hidden. Until the page shows again, editText and ratingBar point at the
     * header.
     */
    @Override
    public void onPageHide() {
        if (headerView != null)
            bindSendBox(headerView);
        hideView(R.id.box_send_comment);
        super.onPageHide();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            return;
        gameId = getArguments().getInt("gameId");
        timeFormatter = new TimeFormatter();
    }

    /**
     * Each call replaces ratingBar and editText. Only the box bound last is read by sendComment,
     * onSuccess and hideKeyboard.
     */
    public void bindSendBox(View root) {
        root.findViewById(R.id.tv_send).setOnClickListener(this);
        ratingBar = root.findViewById(R.id.rb_comment_score);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromTouch) {
                // A tap that would clear the stars is raised back to one, so a rating the user
                // sets is never below one; ratings set from code are left as given.
                if (rating <= 0 && fromTouch)
                    ratingBar.setRating(1);
            }
        });
        editText = root.findViewById(R.id.edt_comment);
        editText.setOnTouchListener(this);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the box has focus the list can't scroll. Losing focus re-enables scrolling
                // and hides the keyboard, and gaining focus scrolls the outer layout to its
                // maximum when one has been set.
                layoutManager.setScrollEnabled(!hasFocus);
                if (!hasFocus) {
                    KeyboardUtils.hideKeyboard(editText);
                } else if (scrollableLayout != null) {
                    scrollableLayout.animateScroll(scrollableLayout.getMaxScrollY()).start();
                }
            }
        });
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_game_comment_header, parent, false);
        return headerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Logged-out users only get a hint and no request is made.
                if (!UserManager.isLoggedIn())
                    Toaster.showRes(R.string.tip_unlogin);
                else
                    sendComment();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the typed text overflows the box, the parents are told not to intercept, so a drag
        // scrolls the text instead of the page; both flags are released on ACTION_UP. This path
        // relies on setScrollableLayout having been called. Returning false keeps the EditText's
        // own handling of the event.
        if (canScrollText(editText)) {
            scrollableLayout.setSelfUpdateScroll(true);
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollableLayout.setSelfUpdateScroll(false);
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(editText);
    }

    /**
     * Compares the laid-out text height with the visible height inside the compound padding. For
     * example, text 300px tall in a 200px area gives a difference of 100, so at scrollY 0 the
     * check 0 < 99 is true. Text that fits gives zero or a negative difference, so at scrollY 0
     * the result is false.
     */
    private boolean canScrollText(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;

        if (scrollDifference == 0)
            return false;

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }


    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
        this.scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // When the outer layout returns to y 0, the fraction is 0 and the box loses focus,
                // which through its focus listener re-enables list scrolling and hides the
                // keyboard. With maxY 0 the float division gives NaN or infinity rather than 0, so
                // nothing happens.
                float fraction = (float) y / maxY;
                if (fraction == 0 && editText != null)
                    editText.clearFocus();
            }
        });
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception error) {
        // Only 1058, the send request, is handled here; failures of any other request go to the
        // list's base handling.
        if (id != 1058) {
            super.onFailure(id, response, call, error);
        } else {
            response.showError();
        }
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        if (id != 1058) {
            super.onSuccess(id, response, call);
        } else {
            // After a review is sent, the input is emptied and the keyboard hidden on whichever
            // box is bound last; the rating bar keeps its value.
            Toaster.showRes(R.string.send_success);
            editText.setText("");
            KeyboardUtils.hideKeyboard(editText);
            notifyDataSetChanged();
        }
    }

    private void sendComment() {
        String comment = editText.getText().toString();
        // The cast drops any fraction, so 3.5 stars is sent as 3.
        int rating = (int) ratingBar.getRating();
        // An empty comment stops here with a hint, before any request is built.
        if (CommonUtils.isEmpty(comment)) {
            Toaster.showRes(R.string.tip_comment_empty_err);
            return;
        }
        HttpRequest request = newRequest();
        request.setPath("game/review_game");
        // Id 1058 routes the reply to the dedicated branches in onSuccess and onFailure.
        request.setId(1058);
        request.cancelFor(getRequestTag());
        request.putParam("game_id", gameId);
        request.putParam("rating", rating);
        request.putParam("comment", comment);
        request.execute(this);
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        // Load-more is off, so the list shows only the first page requestPage fetches.
        callback.setLoadMoreEnabled(false);
        callback.setEmptyText(R.string.tip_empty_comment);
        // Kept so getScrollableView can hand the list to the host.
        recyclerView = callback.getRecyclerView();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_game_comment;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, GameCommentInfo item, int position) {
        holder.setText(R.id.iv_head, item.head_img);
        holder.setText(R.id.tv_name, item.nickname);
        holder.setText(R.id.tv_text, item.text);
        // create_time is in seconds. Multiplying by 1000L keeps the product in long, since a value
        // like 1,700,000,000 times 1000 exceeds the int range.
        holder.setText(R.id.tv_time, timeFormatter.format(item.create_time * 1000L, true));
        ((RatingBar) holder.getView(R.id.rb_comment_score)).setNumStars(item.rating);
        TextView actionView = holder.getView(R.id.tv_like);
        actionView.setText(String.valueOf(item.rated_count));
        actionView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.rated_by == 1 ? R.drawable.ic_like_on : R.drawable.ic_like_off, 0);
        // The item travels in the view tag, so the click handler reads the item currently bound to
        // this recycled view rather than a captured one.
        actionView.setTag(item);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameCommentInfo item = (GameCommentInfo) v.getTag();
                // rated_by 1 marks a comment already liked, so a second tap does nothing.
                if (item.rated_by == 1)
                    return;
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                TextView likeView = (TextView) v;
                // The count and icon change before the request is sent. execute gets no callback,
                // so the reply is not handled here and the local change is not rolled back.
                item.rated_count++;
                item.rated_by = 1;
                likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_like_on, 0);
                likeView.setText(String.valueOf(item.rated_count));
                HttpRequest request = newRequest();
                request.setPath("game/rate_review");
                request.setId(1059);
                request.putParam("review_id", item.id);
                request.setShowLoading(false);
                request.execute(null);
            }
        });
        actionView = holder.getView(R.id.tv_report);
        actionView.setTag(item);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting also requires login; the report screen receives the review's id,
                // nickname and text.
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                GameCommentInfo item = (GameCommentInfo) v.getTag();
                ReportActivity.start(item.id, item.nickname, item.text);
            }
        });
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        request.setPath("game/get_review");
        request.setId(1057);
        request.setMethod(HttpRequest.GET);
        request.putParam("game_id", gameId);
        request.putParam("p", page);
        return request.execute(this);
    }

    @Override
    protected List<GameCommentInfo> parseList(int id, ApiResponse response, HttpCall call) {
        // Turns the reply into GameCommentInfo rows for the list.
        return response.getList(GameCommentInfo.class);
    }
}
