/*
 * Hosts a WebViewFragment on the VIP page and copies each page title into the title bar. The first
 * title received is kept, and the right-hand link to the level-rules page is visible only while
 * the current title matches it. Back presses go to the web page first, and a UserEvent of type 5
 * reloads it.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.ui.common.WebViewFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipDetailActivity extends TitleActivity implements WebViewFragment.TitleListener {
    private WebViewFragment webFragment;
    private String title;

    @Override
    public void onTitleReceived(String title) {
        // The first title becomes the home title. When, for example, the rules page loads with a
        // different title, the comparison turns false and the right link is hidden.
        if (this.title == null) this.title = title;
        titleBar.setRightVisible(this.title.equals(title));
        titleBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment reports that it did not handle the back press
        // itself.
        if (!webFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipGrowthChanged(UserEvent event) {
        // Events can arrive before onCreate assigns the fragment, hence the null check.
        if (5 == event.type && webFragment != null) {
            webFragment.reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);

        titleBar.setRightText(R.string.vip_lv_sys);
        titleBar.setRightTextSize(13);
        titleBar.rightTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webFragment.loadUrl("https://api.site.example/app.php/Vip/vip_set");
            }
        });

        webFragment = WebViewFragment.newInstance("https://api.site.example/app.php/vip/my_vip");
        webFragment.setListener(this);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Puts the fragment into the activity's content container, replacing anything already
        // there.
        t.replace(R.id.content, webFragment);
        t.commit();
    }
}
