package stub.routes;

import static stub.Api.login;
import static stub.Api.map;
import static stub.StubServer.app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stub.Account;
import stub.Answer;
import stub.Billing;
import stub.Seed;

/** The "mine" area: diamond VIP, pledge and redeem, the invite poster. */
public final class MineRoutes {
    private MineRoutes() {
    }

    static final long DAY = 86400L;

    /**
     * The user's diamond VIP: extra "dia_vip_level" (0 none, 1-5) and "dia_vip_end" (epoch seconds).
     * No purchase is served, so only a test's own call sets them.
     */
    static int dvipLevel(Account a) {
        Object level = a.extra.get("dia_vip_level");
        return level == null ? 0 : ((Number) level).intValue();
    }

    static long dvipEnd(Account a) {
        Object end = a.extra.get("dia_vip_end");
        return end == null ? 0L : ((Number) end).longValue();
    }

    static long dvipSecondsLeft(Account a) {
        return dvipEnd(a) - System.currentTimeMillis() / 1000L;
    }

    /** This month's redeemable amount: 500 per VIP level while the VIP lasts. */
    static int redeemQuota(Account a) {
        return dvipSecondsLeft(a) > 0 ? 500 * dvipLevel(a) : 0;
    }

    /**
     * The diamond VIP as user info and the mining-power page give it: is_dia_vip 1 while it lasts, its name and level,
     * and dia_vip_expires 0 active (or none), 1 ended, 2 ending within three days.
     */
    public static Map<String, Object> dvip(Account a) {
        int level = dvipLevel(a);
        long left = dvipSecondsLeft(a);
        return map("is_dia_vip", level > 0 && left > 0 ? 1 : 0, "dia_vip_name", level == 0 ? "" : "Diamond VIP " + level,
                "dia_vip_level", level, "dia_vip_expires", level == 0 ? 0 : left <= 0 ? 1 : left < 3 * DAY ? 2 : 0);
    }

    public static void register() {
        app("DiaVip/mine", req -> {
            Account a = login(req);
            Map<String, Object> d = Seed.copy(Seed.object("dvip"));
            int level = dvipLevel(a);
            long left = dvipSecondsLeft(a);
            d.put("dia_vip_name", level == 0 ? "" : "Diamond VIP " + level);
            d.put("dia_vip_level", level);
            d.put("expires_in", level == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date((dvipEnd(a)) * 1000L)));
            d.put("expires", level == 0 ? 0 : left <= 0 ? 1 : left < 3 * DAY ? 2 : 3);
            return d;
        });
        app("dia_vip/getRedeemHomepageV2", req -> {
            Account a = login(req);
            int level = dvipLevel(a);
            Map<String, Object> record = map("vip_level", String.valueOf(level), "loan_sum", 0,
                    "redeem_quota", redeemQuota(a), "redeem_sum", 0,
                    "dia_vip_expires", level == 0 ? "" : "Last day of each month", "expires_in", Math.max(0L, dvipSecondsLeft(a)));
            return map("vip_record", level == 0 ? java.util.Collections.emptyList() : java.util.Collections.singletonList(record),
                    "redeem_record", Seed.page(Seed.list("redeem_records"), req), "user_id", a.userId);
        });
        app("dia_vip/redeem", req -> {
            Account a = login(req);
            int amount = req.integer("redeem_amount", 0);
            if (amount <= 0) return Answer.fail(AccountRoutes.WRONG_CODE, "amount needed");
            if (amount > redeemQuota(a)) return Answer.fail(AccountRoutes.WRONG_CODE, "over the redeem quota");
            return PayRoutes.orderData(Billing.create("redeem", a, amount, 0, req.params), req.integer("pay_way", 1));
        });
        app("invitation/invite_poster", req -> {
            login(req);
            return map("url", Seed.object("config").get("invite_poster"));
        });
    }
}
