/*
 * Holds the logged-in user's profile, identity check state, balance and diamond VIP state on top
 * of the fields inherited from VipInfo. update merges a fresh copy into this instance. A few
 * identifying fields are taken only when present, the rest are overwritten as they come, and
 * VipInfo's own update finishes the merge. updateNickAndSex does a narrower merge of nickname and
 * sex.
 */
package com.pelnotia.gamebox.bean;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.config.AppConfig;

public class UserInfo extends VipInfo {
    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    public static final int STATE_UNRECOGNIZE = 0; //0：未真实认证,1：审核未通过
    public static final int STATE_NO_PASS = 1;
    public static final int STATE_RECOGNIZED = 2; //2：已实名
    public static final int STATE_NONAGE = 3; //年龄未到18岁

    public int user_id;
    public String account;
    public String nickname;
    public String token;
    public String phone;
    public String head_img;
    public String user_number;

    public int age_status;//年龄审核
    public String real_name;
    public String idcard;//身份证号
    public long bgcc_balance;//bgcc币余额
    public int sex;
    public int bindwx;
    public String bind_invite_code;
    public int paypass_set;
    public String signature;

    public int is_dia_vip; //0:没有开通钻石VIP; 1:已开通钻石VIP
    public String dia_vip_name; //钻石VIP等级[黄金钻1|黄金钻2|黄金钻3|黄金钻4]

    public int dia_vip_expires; //状态[0启用|1已过期|2即将过期]


    /**
     * True when is_dia_vip is 1 or when dia_vip_expires is 1; either flag alone is enough.
     */
    public boolean isDvip() {
        return is_dia_vip == 1 || dia_vip_expires == 1;
    }

    public void update(UserInfo userInfo) {
        // A null argument leaves this user unchanged.
        if (userInfo == null) return;

        if (CommonUtils.isNotEmpty(userInfo.nickname)) {
            nickname = userInfo.nickname;
        }

        // Only a non-empty token replaces the stored one, and only then is the current time saved
        // in AppConfig as the token time.
        if (CommonUtils.isNotEmpty(userInfo.token)) {
            token = userInfo.token;
            AppConfig.getInstance().setTokenTime(System.currentTimeMillis());
        }

        if (CommonUtils.isNotEmpty(userInfo.phone)) {
            phone = userInfo.phone;
        }

        // user_id is taken only when positive, so a response carrying 0 keeps the known id.
        if (userInfo.user_id > 0) {
            user_id = userInfo.user_id;
        }

        if (CommonUtils.isNotEmpty(userInfo.user_number)) {
            user_number = userInfo.user_number;
        }

        // From here on every field is copied as is, so a null or zero in the argument clears the
        // stored value.
        head_img = userInfo.head_img;
        age_status = userInfo.age_status;
        real_name = userInfo.real_name;
        idcard = userInfo.idcard;
        sex = userInfo.sex;
        bindwx = userInfo.bindwx;
        bind_invite_code = userInfo.bind_invite_code;
        paypass_set = userInfo.paypass_set;
        bgcc_balance = userInfo.bgcc_balance;
        signature = userInfo.signature;

        is_dia_vip = userInfo.is_dia_vip;
        dia_vip_name = userInfo.dia_vip_name;
        dia_vip_expires = userInfo.dia_vip_expires;

        // VipInfo then merges its own fields from the same argument.
        super.update(userInfo);
    }

    /**
     * Keeps the current nickname when the argument's is empty, but always overwrites sex.
     */
    public void updateNickAndSex(UserInfo userInfo) {
        if (userInfo == null) return;
        if (CommonUtils.isNotEmpty(userInfo.nickname)) {
            nickname = userInfo.nickname;
        }
        sex = userInfo.sex;
    }
}
