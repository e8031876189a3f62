/*
 * Opens any fragment class full screen: Builder packs the fragment's class name, its arguments and
 * a title into the intent, and onCreate reads them back, sets the title and adds the fragment to
 * the content box TitleActivity provides. Back goes first to the fragment when it is a
 * BaseFragment.
 */
package com.pelnotia.gamebox.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnotia.gamebox.R;

/**
 * Shows one fragment, given by its class, under a title bar.
 */
public class FragmentHolderActivity extends TitleActivity {

    private Fragment fragment;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int titleRes = intent.getIntExtra("titleRes", 0);
        // A title resource wins over a text title; 0 means no resource was given.
        if (titleRes != 0) {
            titleBar.setTitle(titleRes);
        } else {
            titleBar.setTitle(intent.getStringExtra("title"));
        }

        // After a recreation the fragment manager has already restored the fragment, so it is
        // looked up first and made anew only when absent; adding it again would stack two copies.
        fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            String className = intent.getStringExtra("fragment");
            if (className == null) {
                // Without a fragment class there is nothing to show, so the screen closes.
                finish();
                return;
            }
            fragment = Fragment.instantiate(this, className, intent.getBundleExtra("args"));
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }

    /**
     * Shows a text on the right of the title bar; the size is in sp.
     */
    public void setMenuText(String text, int textSize, View.OnClickListener listener) {
        titleBar.setRightText(text);
        titleBar.setRightTextSize(textSize);
        titleBar.setRightClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment returning true keeps the screen open.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) return;
        super.onBackPressed();
    }

    public static class Builder {
        private final Context context;
        private final Intent intent;

        Builder(Context context) {
            this.context = context;
            intent = new Intent(context, FragmentHolderActivity.class);
        }

        public Builder setFragment(Class<? extends Fragment> fragmentClass) {
            intent.putExtra("fragment", fragmentClass.getName());
            return this;
        }

        public Builder setTitle(int resId) {
            intent.putExtra("titleRes", resId);
            return this;
        }

        public Builder setTitle(String title) {
            intent.putExtra("title", title);
            return this;
        }

        public Builder setArguments(Bundle args) {
            intent.putExtra("args", args);
            return this;
        }

        public void start() {
            // Starting an activity from a context that is not an activity requires a new task.
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
