/*
 * Screen with no content view that turns a push payload into navigation. start packs a JSON string
 * under the "data" extra. onCreate reads it, and handlePushData parses it, reports the click with
 * the payload's request id and opens the page named by its "page" field. The activity finishes
 * itself afterwards in every case: when routing succeeds, when it throws, and when the extras are
 * missing.
 */
package com.pelnotia.gamebox.ui.common;

import android.app.Activity;
import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.helper.LinkOpener;
import com.pelnotia.gamebox.third.ThirdPartyTracker;
import com.pelnotia.gamebox.ui.circle.CircleMsgActivity;
import com.pelnotia.gamebox.ui.circle.CircleRecordListFragment;
import com.pelnotia.gamebox.ui.coin.RegularUnLockCoinActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.DVipTryOpenActivity;
import com.pelnotia.gamebox.ui.user.MyDVipActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.json.JSONObject;

/**
 * 根据推送数据跳转到对应页面
 */
public class PushActionActivity extends Activity {

    public static void start(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        CommonUtils.startActivity(PushActionActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no payload, so the activity closes at once.
        if (bundle == null) {
            finish();
            return;
        }

        handlePushData(bundle);
    }

    private void handlePushData(Bundle bundle) {
        try {
            String data = bundle.getString("data");
            Logger.d("GTIntentService", "data " + data);
            // A parse failure, a missing "page" field or a missing field needed by the chosen page
            // throws, lands in the catch below and opens nothing.
            JSONObject jsonObject = new JSONObject(data);
            String page = jsonObject.getString("page");

            // Reported before routing; optString passes an empty string when the payload has no
            // requestid.
            ThirdPartyTracker.reportPushClick(jsonObject.optString("requestid"));
            switch (page) {
                case "gameDetail":
                    GameDetailActivity.start(jsonObject.getInt("gameId"));
                    break;
                // "myNotice" and every unrecognised page value open the message list inside a
                // FragmentHolderActivity.
                case "myNotice":
                default:
                    FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(this);
                    builder.setTitle(R.string.my_msg);
                    builder.setFragment(MessageFragment.class);
                    builder.start();
                    break;
                case "web":
                    LinkOpener.open(this, jsonObject.getString("url"), false);
                    break;
                case "circleApply":
                    builder = FragmentHolderActivity.builder(this);
                    builder.setFragment(CircleRecordListFragment.class);
                    builder.setTitle(R.string.record_for_applied);
                    builder.start();
                    break;
                case "circleNotice":
                    CommonUtils.startActivity(CircleMsgActivity.class);
                    break;
                case "redpacket":
                    DismantlRedEnvelopeActivity.start(jsonObject.getString("red_packet_no"));
                    break;
                // Logged-in users whose user info reports isDvip go to MyDVipActivity; all others,
                // including logged-out users, go to DVipActivity.
                case "dvip":
                    if (UserManager.isLoggedIn() && UserManager.getUserInfo().isDvip()) {
                        CommonUtils.startActivity(MyDVipActivity.class);
                    } else {
                        CommonUtils.startActivity(DVipActivity.class);
                    }
                    break;
                case "coupon_center":
                    CommonUtils.startActivity(CouponCenterActivity.class);
                    break;
                case "unlock_coin":
                    // Logged-out users are not redirected anywhere, so this push opens nothing for
                    // them.
                    if (UserManager.isLoggedIn()) {
                        CommonUtils.startActivity(RegularUnLockCoinActivity.class);
                    }
                    break;
                case "dvip_try":
                    if (UserManager.isLoggedIn() && UserManager.getUserInfo().isDvip()) {
                        CommonUtils.startActivity(MyDVipActivity.class);
                    } else {
                        CommonUtils.startActivity(DVipTryOpenActivity.class);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both success and a caught exception, so this screen never stays open.
        finish();
    }
}
