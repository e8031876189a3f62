/*
 * Routes a link to a screen. The login check comes first. Any scheme other than gameboxlink goes
 * to WebViewActivity, while for an app link the host names the page and the query holds its
 * arguments. append adds one query parameter to a URL string, which is how such links get their
 * arguments.
 */
package com.pelnotia.gamebox.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.user.UserManager;

/**
 * Opens a link: an app link (gameboxlink://Page?args) on its screen, any other URL in the in-app web page.
 */
public class LinkOpener {
    public static final String SCHEME = "gameboxlink";

    public static String append(String url, String key, Object value) {
        // An empty or null url is returned as it came, with no parameter added.
        if (TextUtils.isEmpty(url)) return url;
        // The value goes through String.valueOf, so a null value becomes the text "null";
        // appendQueryParameter encodes it.
        return Uri.parse(url).buildUpon().appendQueryParameter(key, String.valueOf(value)).build().toString();
    }

    /**
     * @param needLogin the link needs a logged-in user; without one the login screen opens instead
     */
    public static void open(Context context, String url, boolean needLogin) {
        if (TextUtils.isEmpty(url)) return;
        if (needLogin && !UserManager.isLoggedIn()) {
            UserManager.gotoLogin();
            return;
        }
        Uri uri = Uri.parse(url);
        // The scheme check ignores case, so GAMEBOXLINK also counts as an app link; a url with no
        // scheme has a null scheme and opens in the web page.
        if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
            WebViewActivity.start("", url);
            return;
        }
        // A link with no host, or with a host that matches no case, opens nothing and raises no
        // error.
        String page = uri.getHost() == null ? "" : uri.getHost();
        switch (page) {
            case "GameDetail":
                // A missing or non-numeric gameId becomes 0.
                GameDetailActivity.start(StringUtils.parseIntOrDefault(uri.getQueryParameter("gameId"), 0));
                break;
            case "SignIn":
                SignInRecordDialog.newInstance(null).show();
                break;
            case "GameArea":
                MainActivity.startMainTab(context, 0);
                break;
            case "TopLine":
                MainActivity.startMainTab(context, 1);
                break;
            case "Certification":
                new CertificationHelper().start();
                break;
            case "Circle":
                CircleHomePageActivity.start(StringUtils.parseIntOrDefault(uri.getQueryParameter("id"), 0));
                break;
        }
    }
}
