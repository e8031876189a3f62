/*
 * Lets the user report an item by choosing one reason from a two-column list or typing their own.
 * The launch extras decide what is reported: targetId, plus the display name and text shown on
 * screen. Two flags choose between a circle post, a headline comment or, by default, a game
 * review. selectedIndex is shared by the click handler, the adapter that draws check marks and the
 * submit handler, and the last reason in the array is the free-text option. Any successful
 * response shows a confirmation and closes the screen.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.BaseListAdapter.ViewHolder;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.Toaster;

import http.HttpCall;

import java.util.Arrays;

public class ReportActivity extends TitleActivity implements BaseListAdapter.OnItemClickListener {

    /**
     * Id of the reported item; a negative value closes the screen in onCreate, while 0 is
     * accepted.
     */
    public int targetId;
    private boolean isReportDynamic = false;
    private boolean isReportTopLine = false;
    /**
     * Position of the chosen reason; it starts at 0 and only onItemClick changes it.
     */
    private int selectedIndex;
    private ReasonAdapter reasonAdapter;
    private EditText otherReasonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report);

        titleBar.setTitle(R.string.report);
        targetId = getIntent().getIntExtra("targetId", -1);
        isReportDynamic = getIntent().getBooleanExtra("isReportDynamic", false);
        isReportTopLine = getIntent().getBooleanExtra("isReportTopLine", false);
        if (targetId < 0) {
            Toaster.showRes(R.string.tip_data_error);
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        String name = getIntent().getStringExtra("userName");
        String comment = getIntent().getStringExtra("comment");
        // The header reads as a post report for circle posts and as a comment report in every
        // other case, headline comments included.
        if (isReportDynamic) {
            setText(R.id.tv_report_x, Html.fromHtml(getString(R.string.report_x_dynamic, name)));

        } else {
            setText(R.id.tv_report_x, Html.fromHtml(getString(R.string.report_x_comment, name)));

        }
        setText(R.id.tv_comment, comment);

        otherReasonEdit = findView(R.id.edt_other_reason);
        RecyclerView reasonView = findView(R.id.rcv_reason);
        reasonView.setLayoutManager(new GridLayoutManager(this, 2));
        reasonAdapter = new ReasonAdapter();
        // Reasons come from a string array resource, and its last entry is the free-text option.
        reasonAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.report_reason)));
        reasonAdapter.setOnItemClickListener(this);
        reasonView.setAdapter(reasonAdapter);
        selectedIndex = 0;
        reasonAdapter.refresh();
    }

    public void onClick(View v) {
        String reason = reasonAdapter.getItem(selectedIndex);
        // Example: with five reasons, choosing index 4 replaces the preset text with the trimmed
        // edit-box text. Blank input shows a hint, opens the keyboard and sends nothing.
        if (selectedIndex == reasonAdapter.getCount() - 1) {
            reason = otherReasonEdit.getText().toString().trim();
            if (CommonUtils.isEmpty(reason)) {
                Toaster.showRes(R.string.hint_other_reason);
                KeyboardUtils.showKeyboard(otherReasonEdit);
                return;
            }
        }
        // The circle-post flag is checked first, so if both flags are set the circle-post endpoint
        // is used.
        if (isReportDynamic) {
            HttpRequest request = newRequest();
            request.setPath("CirclePublish/accuse");
            request.setId(1114);
            request.cancelFor(getRequestTag());
            request.putParam("publish_id", targetId);
            request.putParam("reason", reason);
            request.execute(this);
        } else if (isReportTopLine) {
            HttpRequest request = newRequest();
            request.setPath("headline/commentReport");
            request.setId(1116);
            request.cancelFor(getRequestTag());
            request.putParam("commentId", targetId);
            request.putParam("reason", reason);
            request.execute(this);
        } else {
            HttpRequest request = newRequest();
            request.setPath("game/accuse_review");
            request.setId(1062);
            request.cancelFor(getRequestTag());
            request.putParam("review_id", targetId);
            request.putParam("reason", reason);
            request.execute(this);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedIndex = position;
        // The edit box is shown only for the last reason, and refresh redraws the rows so the
        // check mark follows selectedIndex.
        otherReasonEdit.setVisibility(position == reasonAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
        reasonAdapter.refresh();
    }

    @Override
    public void onSuccess(int reqCode, ApiResponse response, HttpCall call) {
        // Runs for whichever of the three request ids succeeded.
        Toaster.showRes(R.string.report_success);
        finish();
    }

    /**
     * Sets isReportDynamic from the argument and leaves isReportTopLine false.
     */
    public static void start(int targetId, String name, String comment, boolean isDynamic) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetId", targetId);
        bundle.putString("userName", name);
        bundle.putString("comment", comment);
        bundle.putBoolean("isReportDynamic", isDynamic);
        CommonUtils.startActivity(ReportActivity.class, bundle);
    }

    /**
     * Reports a headline comment when the first argument is true; isReportDynamic is not set, so
     * it reads false.
     */
    public static void start(boolean isTopLineComment, int targetId, String name, String comment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReportTopLine", isTopLineComment);
        bundle.putInt("targetId", targetId);
        bundle.putString("userName", name);
        bundle.putString("comment", comment);
        CommonUtils.startActivity(ReportActivity.class, bundle);
    }

    /**
     * Sets neither flag, so submitting goes to the game review endpoint.
     */
    public static void start(int targetId, String name, String comment) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetId", targetId);
        bundle.putString("userName", name);
        bundle.putString("comment", comment);
        CommonUtils.startActivity(ReportActivity.class, bundle);
    }

    public class ReasonAdapter extends BaseListAdapter<String> {

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_report_reason;
        }

        @Override
        public void bindItem(ViewHolder holder, String item, int position) {
            // The inner adapter reads the activity's selectedIndex, so only the row at the current
            // selection is checked.
            CheckedTextView textView = holder.setText(R.id.ctv_reason, item);
            textView.setChecked(selectedIndex == position);
        }
    }

}
