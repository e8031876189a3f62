package stub.routes;

import static stub.Api.login;
import static stub.Api.map;
import static stub.StubServer.app;
import static stub.StubServer.route;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stub.Account;
import stub.Accounts;
import stub.Answer;
import stub.Billing;
import stub.Req;
import stub.Seed;

/** Coins: sign-in, mining power, beans, the mining pot host, locked coins, records, buying coins, tipping. */
public final class CoinRoutes {
    public static final int ALREADY_DONE = 2002;
    public static final int ALREADY_SIGNED = 2818;
    public static final int BALANCE_NOT_ENOUGH = 2064;

    private CoinRoutes() {
    }

    public static void register() {
        app("SignIn/getSignInHomePage", req -> signInRecord(login(req)));
        app("SignIn/signIn", req -> {
            Account a = login(req);
            String today = LocalDate.now().toString();
            if (a.signInDays.contains(today)) return Answer.fail(ALREADY_SIGNED, "already signed in today");
            List<Map<String, Object>> chart = Seed.list("sign_in_chart");
            Map<String, Object> day = chart.get(a.signInDays.size() % chart.size());
            a.signInDays.add(today);
            long coin = Long.parseLong(String.valueOf(day.get("reward_coin")));
            int mineral = Integer.parseInt(String.valueOf(day.get("reward_mineral")));
            a.balance += coin;
            a.mineralPower += mineral;
            Map<String, Object> next = chart.get(a.signInDays.size() % chart.size());
            return map("sign_days_count", a.signInDays.size(), "now_reward_coin", String.valueOf(coin),
                    "now_reward_mineral", String.valueOf(mineral), "next_reward_mineral", next.get("reward_mineral"),
                    "can_reward_day", a.signInDays.size() + 1, "can_reward_coin", next.get("reward_coin"),
                    "url", "http://game.portal.example/app.php/task/sign_in",
                    "share", map("text", "I signed in " + a.signInDays.size() + " days", "url",
                            "http://game.portal.example/app.php/landing/home_page", "shareType", 4));
        });
        app("MineralPower/valid_mineral_power", req -> {
            Account a = login(req);
            Map<String, Object> m = Seed.copy(MainRoutes.config("mineral"));
            m.put("mineral_power", String.valueOf(a.mineralPower));
            m.putAll(MineRoutes.dvip(a));
            return m;
        });
        app("mineralPower/get_behavior_list_v2", req -> Seed.object("mineral_tasks"));
        app("mineralPower/get_mineral_power_list", req -> {
            login(req);
            return Seed.page(Seed.list("mineral_records"), req);
        });
        app("mineralPower/get_valid_bean", req -> {
            Account a = login(req);
            long beans = a.beans;
            a.balance += beans;
            a.beans = 0;
            return map("coin", beans, "balance", a.balance);
        });
        app("GoldBean/getHomePage", req -> {
            Account a = login(req);
            List<Map<String, Object>> beans = Seed.copy(Seed.list("beans"));
            if (!beans.isEmpty()) beans.get(0).put("coin", a.beans);
            return map("balance", a.balance, "price", Seed.object("config").get("bgcc_price"),
                    "power", String.valueOf(a.mineralPower), "up_link", -1, "beans_list", beans);
        });
        app("BeanAct/getBeanList", req -> Seed.list("bean_tasks"));
        app("bgcc/getBGCCPrice", req -> Answer.ok(null, String.valueOf(Seed.object("config").get("bgcc_price"))));
        app("red_packet/wait_open_count", req -> {
            Account a = login(req);
            return map("total_count", CircleRoutes.unopenedPackets(a));
        });
        route("/api/query_pot", req -> {
            Account a = potUser(req);
            if (a == null) return Answer.fail(Accounts.NOT_LOGGED_IN, "unknown user");
            return map("coin", pot(a));
        });
        route("/api/recv_pot", req -> { // a claim: over HTTPS, by the login token only
            if (!req.secure()) return Answer.fail(403, "https only");
            Account a = login(req);
            long coin = Math.min(pot(a), Math.max(0, (long) req.number("count", pot(a))));
            a.balance += coin;
            a.extra.put("pot", pot(a) - coin);
            return map("coin", coin, "balance", a.balance);
        });
        app("coin/getMyLockWallet", req -> lockWallet(login(req)));
        app("coin/freeUnlock", req -> {
            Account a = login(req);
            String today = LocalDate.now().toString();
            if (today.equals(a.extra.get("freeUnlockDay"))) return Answer.fail(ALREADY_DONE, "already unlocked today");
            long lock = lockBalance(a);
            long quota = Math.min(lock, ((Number) lock().get("free_quota")).longValue());
            a.extra.put("lock", lock - quota);
            a.extra.put("freeUnlockDay", today);
            a.balance += quota;
            return Answer.ok(map("unlock_coin", quota), "unlocked " + quota + " coins");
        });
        app("coin/payCallBack", req -> {
            Account a = login(req);
            String order = req.str("pay_order_number");
            Map<String, Object> o = Billing.get(order);
            if (o == null) return Answer.fail(404, "no such order");
            if (!Billing.isPaid(order)) return Answer.fail(PayRoutes.UNPAID, "not paid");
            if (o.get("credited") != null) return Answer.fail(ALREADY_DONE, "already unlocked");
            Object asked = ((Map<?, ?>) o.get("params")).get("unlock_coin");
            long coin = Math.min(lockBalance(a), asked != null ? (long) Double.parseDouble(asked.toString())
                    : (long) req.number("unlock_coin", 0));
            o.put("credited", true);
            a.extra.put("lock", lockBalance(a) - coin);
            a.balance += coin;
            return map("unlock_coin", coin);
        });
        app("coin/record_lists", req -> {
            Account a = login(req);
            List<Map<String, Object>> page = Seed.page(Seed.list("coin_records"), req);
            int size = req.integer("row", Seed.PAGE_SIZE);
            boolean more = req.page() * size < Seed.list("coin_records").size();
            return map("bgcg_balance", lockBalance(a), "has_more", more ? 1 : 0, "record_list", page);
        });
        app("Vip/getVipPointRecord", req -> {
            Account a = login(req);
            return map("vip_point", a.vipPoint, "max_point", Math.max(a.vipPoint, 10000),
                    "point_record", Seed.page(Seed.list("vip_point_records"), req));
        });
        app("user/bgcc_rate", req -> map("maxnum", Seed.object("config").get("max_coin"), "rate", PayRoutes.coinRate()));
        app("Vip/callbackTaoDou", req -> {
            Account a = login(req);
            Map<String, Object> order = creditablePaidOrder(a);
            if (order == null) return Answer.fail(PayRoutes.UNPAID, "no paid order");
            order.put("credited", true);
            double yuan = ((Number) order.get("amount")).doubleValue();
            int before = a.vipGrade();
            a.vipPoint += (int) (yuan * ((Number) Seed.object("config").get("vip_points_per_yuan")).intValue());
            int up = a.vipGrade() - before;
            return map("up_grade", up, "title", up > 0 ? "VIP " + a.vipGrade() : "", "vip_badge",
                    "http://assets.example/vip/badge" + a.vipGrade() + ".png", "vip_grade", a.vipGrade(),
                    "vip_point", a.vipPoint, "share", map("text", "I reached VIP " + a.vipGrade(), "shareType", 4));
        });
        app("headline/getRewardCoin", req -> Seed.list("reward_coins"));
        app("pay/payCheck", req -> {
            Account a = login(req);
            Answer failure = rewardCheck(a, (long) req.number("amount", 0));
            return failure != null ? failure : Answer.ok(null);
        });
        app("headline/rewardCoin", req -> {
            Account a = login(req);
            long amount = (long) req.number("amount", 0);
            Answer failure = rewardCheck(a, amount);
            if (failure != null) return failure;
            if (!a.payPassword.equals(req.str("pay_password"))) return Answer.fail(PayRoutes.WRONG_PAY_PASSWORD, "wrong pay password");
            a.balance -= amount;
            return map("balance", a.balance);
        });
    }

    private static Answer rewardCheck(Account a, long amount) {
        if (amount <= 0) return Answer.fail(AccountRoutes.WRONG_CODE, "amount needed");
        if (a.payPassword == null) return Answer.fail(PayRoutes.PAY_PASSWORD_UNSET, "pay password not set");
        if (a.ageStatus != Account.RECOGNIZED) return Answer.fail(PayRoutes.NOT_RECOGNIZED, "real name not verified");
        if (amount > a.balance) return Answer.fail(BALANCE_NOT_ENOUGH, "not enough coins", map("balance", a.balance));
        return null;
    }

    static Map<String, Object> signInRecord(Account a) {
        boolean today = a.signInDays.contains(LocalDate.now().toString());
        int days = a.signInDays.size() % Seed.list("sign_in_chart").size();
        if (today && days == 0) days = Seed.list("sign_in_chart").size();
        return map("sign_in_count", a.signInDays.size(), "sign_in_days", days, "is_sign_today", today ? 1 : 0,
                "sign_in_chart", Seed.copy(Seed.list("sign_in_chart")));
    }

    private static Account potUser(Req req) {
        Account a = Accounts.user(req);
        if (a != null) return a;
        String id = req.str("userid");
        return id == null ? null : Accounts.byUserId(Integer.parseInt(id));
    }

    private static long pot(Account a) {
        Object v = a.extra.get("pot");
        return v == null ? ((Number) Seed.object("config").get("pot_coin")).longValue() : ((Number) v).longValue();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lock() {
        return (Map<String, Object>) Seed.object("config").get("lock");
    }

    private static long lockBalance(Account a) {
        Object v = a.extra.get("lock");
        return v == null ? ((Number) lock().get("lock_balance")).longValue() : ((Number) v).longValue();
    }

    private static Map<String, Object> lockWallet(Account a) {
        boolean unlocked = LocalDate.now().toString().equals(a.extra.get("freeUnlockDay"));
        return map("lock_balance", lockBalance(a), "free_quota", lock().get("free_quota"),
                "activity_status", unlocked ? lock().get("status_unlocked") : lock().get("status_normal"),
                "activity_info", lock().get("activity_info"));
    }

    /** The user's oldest paid PayHelper order not yet turned into VIP points (its coins came with the payment). */
    private static Map<String, Object> creditablePaidOrder(Account a) {
        for (Map<String, Object> o : Billing.orders()) {
            if ("order".equals(o.get("kind")) && Integer.valueOf(a.userId).equals(o.get("user_id"))
                    && Boolean.TRUE.equals(o.get("paid")) && o.get("credited") == null) return o;
        }
        return null;
    }
}
