/*
 * Checks bean merge rules in one pass. It covers which fields UserInfo.update keeps or takes, and
 * when it stamps token_time in the "app_config" preferences. It also covers the VipInfo overload
 * of update, CouponInfo.updateState, the source order of PhotoInfo.getImg, and a VersionInfo
 * parcel round trip.
 */
package com.pelnotia.gamebox.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeanRulesTest {

    @Test
    public void mergesKeepWhatTheRulesKeep() {
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE);
        UserInfo me = new UserInfo();
        me.user_id = 7;
        me.nickname = "Tom";
        me.token = "t1";
        me.phone = "138";
        me.user_number = "n1";
        me.head_img = "a.png";
        me.vip_grade = 2;
        UserInfo incoming = new UserInfo();
        incoming.nickname = "";
        incoming.sex = UserInfo.SEX_FEMALE;
        incoming.vip_grade = 3;
        incoming.bgcc_balance = 50;
        me.update(incoming);
        // Incoming "" for nickname and null for token, phone and user_number keep the old values.
        // head_img becomes null, and sex, vip_grade and bgcc_balance are taken from incoming.
        assertEquals("7 Tom t1 138 n1 null 1 3 50", me.user_id + " " + me.nickname + " " + me.token + " " + me.phone
                + " " + me.user_number + " " + me.head_img + " " + me.sex + " " + me.vip_grade + " " + me.bgcc_balance);
        // token_time stays 0 because the incoming token was null. It is only set once "t2"
        // arrives.
        assertEquals(0L, config.getLong("token_time", 0L));
        incoming.token = "t2";
        me.update(incoming);
        assertEquals("t2", me.token);
        assertTrue(config.getLong("token_time", 0L) > 0L);
        VipUpgradeInfo upgrade = new VipUpgradeInfo();
        upgrade.vip_grade = 4;
        upgrade.vip_point = 500;
        // The cast picks the update(VipInfo) overload, which copies the vip fields and leaves
        // nickname alone.
        me.update((VipInfo) upgrade);
        assertEquals("Tom 4 500", me.nickname + " " + me.vip_grade + " " + me.vip_point);

        CouponInfo coupon = new CouponInfo();
        coupon.title = "mine";
        coupon.isSelected = true;
        CouponInfo fresh = new CouponInfo();
        fresh.title = "other";
        fresh.status = 2;
        fresh.receive = "0";
        fresh.day_limit = 5;
        coupon.updateState(fresh);
        // updateState takes status, receive and day_limit from the fresh coupon but keeps the
        // local title and isSelected.
        assertEquals("mine true 2 0 5", coupon.title + " " + coupon.isSelected + " " + coupon.status + " " + coupon.receive + " " + coupon.day_limit);

        PhotoInfo photo = new PhotoInfo();
        assertNull(photo.getImg());
        photo.filePath = "/sd/a.jpg";
        assertEquals("file:///sd/a.jpg", photo.getImg());
        photo.img = "s.jpg";
        assertEquals("s.jpg", photo.getImg());
        photo.img_big = "b.jpg";
        assertEquals("b.jpg", photo.getImg());

        VersionInfo version = com.pelnotia.gamebox.base.util.GsonUtil.fromJson("{\"image\":\"i.png\",\"weixin_qrcode\":\"qr.png\"}", VersionInfo.class);
        Parcel parcel = Parcel.obtain();
        version.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading back from position 0 must restore both fields parsed from the JSON.
        version = VersionInfo.CREATOR.createFromParcel(parcel);
        assertEquals("i.png qr.png", version.image + " " + version.weixin_qrcode);
    }
}
