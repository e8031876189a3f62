package com.liaoinstan.springview.container;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for SpringView's default header (com.liaoinstan.springview.container.DefaultHeader),
 * which is not served: an arrow and a title while pulling, the spinning drawable while refreshing.
 */
public class DefaultHeader {
    private final Context context;
    private final int rotationSrc;
    private final int arrowSrc;

    private TextView headerTitle;
    private ImageView headerArrow;
    private ProgressBar headerProgressbar;

    public DefaultHeader(Context context, int rotationSrc, int arrowSrc) {
        this.context = context;
        this.rotationSrc = rotationSrc;
        this.arrowSrc = arrowSrc;
    }

    /**
     * The inflater is ignored and the views are built in code, whereas the library's DefaultHeader
     * inflates a layout resource.
     */
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        LinearLayout view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        headerArrow = new ImageView(context);
        headerArrow.setImageResource(arrowSrc);
        headerProgressbar = new ProgressBar(context);
        headerProgressbar.setIndeterminateDrawable(ContextCompat.getDrawable(context, rotationSrc));
        headerProgressbar.setVisibility(View.GONE);
        headerTitle = new TextView(context);
        headerTitle.setPadding(padding, 0, 0, 0);
        headerTitle.setText("Pull to refresh");
        view.addView(headerArrow);
        view.addView(headerProgressbar);
        view.addView(headerTitle);
        viewGroup.addView(view);
        return view;
    }

    /**
     * @param upORdown true when the pull went back under the header's height, false when past it
     */
    public void onLimitDes(View rootView, boolean upORdown) {
        headerTitle.setText(upORdown ? "Pull to refresh" : "Release to refresh");
        // The arrow flips at once, without the rotation animation the library plays.
        headerArrow.setRotation(upORdown ? 0 : 180);
    }

    public void onStartAnim() {
        headerTitle.setText("Refreshing");
        headerArrow.setVisibility(View.GONE);
        headerProgressbar.setVisibility(View.VISIBLE);
    }

    public void onFinishAnim() {
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setRotation(0);
        headerProgressbar.setVisibility(View.GONE);
        headerTitle.setText("Pull to refresh");
    }
}
