package stub;

import stub.routes.MineRoutes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** One registered user and the facts that screens change and read back. */
public final class Account {
    public static final int RECOGNIZED = 2;
    public static final int NONAGE = 3;

    public final int userId;
    public final String account;
    public final String userNumber;
    public String password;
    public String payPassword;
    public String token;
    public String nickname;
    public int sex;
    public String headImg;
    public String signature;
    public String realName;
    public String idcard;
    public int ageStatus;
    public String wxOpenId;
    public long balance;
    public int mineralPower;
    public long beans;
    public int vipPoint;
    public boolean prizeReceived;
    public boolean invitationJoined;
    public int helperLogins;
    public int idCardAuditStatus = 2;
    public final Set<Integer> collectedGames = new LinkedHashSet<>();
    public final Set<String> signInDays = new LinkedHashSet<>();
    public final Map<Integer, Integer> claimedCoupons = new LinkedHashMap<>();
    /** Coupons the user holds: copies of seed coupons with status 1 unused, 2 used, 0 overdue. */
    public final List<Map<String, Object>> myCoupons = new ArrayList<>();
    public long paidToday;
    public final Set<String> likes = new LinkedHashSet<>();
    public final Set<Integer> joinedCircles = new LinkedHashSet<>();
    public final Map<String, Object> extra = new LinkedHashMap<>();

    Account(int userId, String account) {
        this.userId = userId;
        this.account = account;
        this.userNumber = String.valueOf(10000000 + userId);
    }

    public boolean isPhone() {
        return !account.contains("@");
    }

    /** The user info object the app parses into bean.UserInfo. */
    public Map<String, Object> info() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", userId);
        m.put("account", account);
        m.put("nickname", nickname);
        m.put("token", token);
        m.put("phone", isPhone() ? account : "");
        m.put("head_img", headImg == null ? "http://assets.example/avatar/" + userId + ".png" : headImg);
        m.put("user_number", userNumber);
        m.put("age_status", ageStatus);
        m.put("real_name", realName);
        m.put("idcard", idcard);
        m.put("bgcc_balance", balance);
        m.put("sex", sex);
        m.put("bindwx", wxOpenId == null ? 0 : 1);
        m.put("bind_invite_code", "");
        m.put("paypass_set", payPassword == null ? 0 : 1);
        m.put("signature", signature);
        m.putAll(MineRoutes.dvip(this));
        m.put("vip_grade", vipGrade());
        m.put("vip_point", vipPoint);
        m.put("mineral_power", mineralPower);
        m.put("beans", beans);
        return m;
    }

    public int vipGrade() {
        return Math.min(10, vipPoint / 1000);
    }
}
