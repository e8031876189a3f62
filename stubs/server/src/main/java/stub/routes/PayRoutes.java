package stub.routes;

import static stub.Api.login;
import static stub.Api.map;
import static stub.StubServer.app;
import static stub.StubServer.route;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stub.Account;
import stub.Accounts;
import stub.Answer;
import stub.Billing;
import stub.Json;
import stub.Req;
import stub.Seed;

/**
 * Billing and coupons: the SDK's coin payment (sdk.php pay/*_bgcc_pay), the orders PayHelper creates and their
 * Alipay/WeChat result (always unpaid unless a test called StubServer.setPaid), pay passwords, coupons.
 */
public final class PayRoutes {
    public static final int WRONG_PAY_PASSWORD = 2058;
    public static final int PAY_PASSWORD_WRONG_SDK = 2057;
    public static final int PAY_PASSWORD_UNSET = 2061;
    public static final int NOT_RECOGNIZED = 2062;
    public static final int BALANCE_NOT_ENOUGH = 1103;
    public static final int DAY_LIMIT = 1105;
    public static final int UNPAID = 1106;
    public static final int ALREADY_RECEIVED = 2818;
    public static final int WRONG_CODE = AccountRoutes.WRONG_CODE;

    private PayRoutes() {
    }

    public static void register() {
        app("user/set_pay_password", req -> {
            Account a = login(req);
            String pwd = req.str("pay_password");
            if (pwd == null) return Answer.fail(PAY_PASSWORD_UNSET, "pay password needed");
            a.payPassword = pwd;
            return Answer.ok(null, "pay password set");
        });
        app("user/check_pay_password", req -> {
            Account a = login(req);
            if (a.payPassword == null) return Answer.fail(PAY_PASSWORD_UNSET, "pay password not set");
            if (!a.payPassword.equals(req.str("pay_password"))) return Answer.fail(WRONG_PAY_PASSWORD, "wrong pay password");
            return Answer.ok(null);
        });
        app("user/modify_pay_password", req -> {
            Account a = login(req);
            if (a.payPassword == null) return Answer.fail(PAY_PASSWORD_UNSET, "pay password not set");
            if (!a.payPassword.equals(req.str("pay_password"))) return Answer.fail(WRONG_PAY_PASSWORD, "wrong pay password");
            String pwd = req.str("new_pay_password");
            if (pwd == null) return Answer.fail(WRONG_PAY_PASSWORD, "new pay password needed");
            a.payPassword = pwd;
            return Answer.ok(null, "pay password changed");
        });
        app("user/check_myself", req -> {
            Account a = login(req);
            Answer failure = checkIdentity(a, req);
            return failure != null ? failure : Answer.ok(null, "verified");
        });
        app("user/forget_pay_password", req -> {
            Account a = login(req);
            Answer failure = checkIdentity(a, req);
            if (failure != null) return failure;
            String pwd = req.str("pay_password");
            if (pwd == null) return Answer.fail(PAY_PASSWORD_UNSET, "pay password needed");
            Accounts.checkCode(a.account, req.str("v_code"), true);
            a.payPassword = pwd;
            return Answer.ok(null, "pay password set");
        });
        app("user/pay_limit", req -> {
            Account a = login(req);
            long limit = dayLimit(a);
            return map("g_unused", Math.max(0, limit - a.paidToday), "g_day_limit", limit, "vip_grade", a.vipGrade(),
                    "authentic_type", a.ageStatus == Account.RECOGNIZED ? 1 : 0);
        });
        app("pay/check", req -> {
            Account a = Accounts.user(req);
            int usable = a == null ? 0 : usableCoupons(a, req.integer("game_id", 0), req.integer("pay_amount", 0)).size();
            int count = a == null ? 0 : unused(a).size();
            String text = usable > 0 ? "<font color='#ff833b'>" + usable + " coupons usable</font>" : "no usable coupon";
            return map("rate", 1 / coinRate(), "status_text", text, "coupon_count", count, "is_bgcc_coin", 1,
                    "usable_coupon", usable);
        });
        app("coupon/lists", req -> {
            Account a = login(req);
            int gameId = req.integer("game_id", 0);
            int cents = req.integer("pay_amount", 0);
            List<Map<String, Object>> usable = usableCoupons(a, gameId, cents);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : unused(a)) {
                Map<String, Object> item = Seed.copy(c);
                boolean ok = usable.contains(c);
                item.put("status", ok ? 1 : 0);
                item.put("need_pay", String.format(java.util.Locale.US, "%.2f", Math.max(0, cents / 100.0 - value(c))));
                out.add(item);
            }
            return out;
        });
        route("/sdk.php/pay/platform_bgcc_pay", req -> bgccPay(req, false));
        route("/sdk.php/pay/nologin_bgcc_pay", req -> bgccPay(req, true));
        app("pay/create_order", req -> {
            Account a = Accounts.user(req);
            double amount = req.number("amount", req.number("pay_amount", req.number("money", 0)));
            if (amount <= 0) return Answer.fail(WRONG_CODE, "amount needed");
            // The amount is the coins a coin order buys (extra type "1" recharge at 1 yuan a coin, "4" at coinRate()),
            // else the yuan to pay.
            Object type = Json.parseObject(req.str("extra", "{}")).get("type");
            long coins = "1".equals(type) || "4".equals(type) ? (long) amount : 0;
            double yuan = "4".equals(type) ? Math.round(amount * coinRate() * 100) / 100.0 : amount;
            Map<String, Object> order = Billing.create("order", a, yuan, coins, req.params);
            return orderData(order, req.integer("pay_way", 1));
        });
        app("pay/order_status", PayRoutes::orderStatus);
        app("pay/alipay_result", PayRoutes::orderStatus);
        app("pay/wechat_result", PayRoutes::orderStatus);
        app("coupon/coupon_list", req -> {
            Account a = Accounts.user(req);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Seed.where("coupons", "tab", req.integer("type", 1))) out.add(couponFor(a, c));
            return Seed.page(out, req.page(), 20);
        });
        app("coupon/coupon_status", req -> {
            Account a = login(req);
            int wanted = req.integer("coupon_status", 1);
            int status = wanted == 1 ? 1 : wanted == 2 ? 2 : 0;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : a.myCoupons) if (((Number) c.get("status")).intValue() == status) out.add(c);
            return Seed.page(out, req.page(), 20);
        });
        app("coupon/receive_coupon", PayRoutes::claimCoupon);
        app("Coupon/getValidCouponNum", req -> unused(login(req)).size());
        app("game/getAllValidConponNum", req -> {
            Account a = Accounts.user(req);
            int n = 0;
            for (Map<String, Object> c : Seed.list("coupons")) if (couponFor(a, c).get("day_limit").equals(1)) n++;
            return n;
        });
    }

    private static Answer checkIdentity(Account a, Req req) {
        if (!Accounts.checkCode(a.account, req.str("v_code"), false)) return Answer.fail(WRONG_CODE, "wrong check code");
        if (a.idcard == null || !a.idcard.equalsIgnoreCase(req.str("idcard", ""))) {
            return Answer.fail(NOT_RECOGNIZED, "the id card number does not match the real-name record");
        }
        return null;
    }

    /** The yuan a bought coin costs (user/bgcc_rate's rate); pay/check answers its inverse, coins a yuan buys. */
    static double coinRate() {
        Object rate = Seed.object("config").get("coin_rate");
        return rate instanceof Number ? ((Number) rate).doubleValue() : 1.0;
    }

    static long dayLimit(Account a) {
        Object limits = Seed.object("config").get("pay_day_limit_by_grade");
        if (limits instanceof List && !((List<?>) limits).isEmpty()) {
            List<?> l = (List<?>) limits;
            return ((Number) l.get(Math.min(a.vipGrade(), l.size() - 1))).longValue();
        }
        return 5000;
    }

    private static double value(Map<String, Object> coupon) {
        try {
            return Double.parseDouble(String.valueOf(coupon.get("amount")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Map<String, Object>> unused(Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : a.myCoupons) if (Integer.valueOf(1).equals(c.get("status"))) out.add(c);
        return out;
    }

    /** Unused coupons for the game (or any game) whose threshold (field "min_pay", yuan) the amount reaches. */
    static List<Map<String, Object>> usableCoupons(Account a, int gameId, int cents) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : unused(a)) {
            int game = ((Number) c.getOrDefault("belong_game_id", 0)).intValue();
            double min = ((Number) c.getOrDefault("min_pay", 0)).doubleValue();
            if ((game == 0 || game == gameId) && cents / 100.0 >= min) out.add(c);
        }
        return out;
    }

    /** A seed coupon as the centre shows it to this user: received count and whether it can be had today. */
    static Map<String, Object> couponFor(Account a, Map<String, Object> coupon) {
        Map<String, Object> item = Seed.copy(coupon);
        int id = ((Number) coupon.get("id")).intValue();
        int got = a == null ? 0 : a.claimedCoupons.getOrDefault(id, 0);
        int max = ((Number) coupon.getOrDefault("max_receive", 1)).intValue();
        item.put("receive", String.valueOf(got));
        item.put("day_limit", got < max ? 1 : 0);
        item.put("is_coupon", got > 0 ? 1 : 0);
        item.put("status", got > 0 ? 1 : 0);
        item.put("status_text", got > 0 ? "received" : "to get");
        return item;
    }

    private static Object claimCoupon(Req req) throws Exception {
        Account a = login(req);
        Map<String, Object> coupon = Seed.find("coupons", req.str("coupon_id", req.str("id")));
        if (coupon == null) return Answer.fail(404, "no such coupon");
        int id = ((Number) coupon.get("id")).intValue();
        int max = ((Number) coupon.getOrDefault("max_receive", 1)).intValue();
        if (a.claimedCoupons.getOrDefault(id, 0) >= max) return Answer.fail(ALREADY_RECEIVED, "already received");
        long coin = ((Number) coupon.getOrDefault("coin", 0)).longValue();
        if (coin > a.balance) return Answer.fail(BALANCE_NOT_ENOUGH, "not enough coins", map("balance", a.balance));
        a.balance -= coin;
        a.claimedCoupons.merge(id, 1, Integer::sum);
        Map<String, Object> mine = Seed.copy(coupon);
        mine.put("status", 1);
        mine.put("status_text", "unused");
        a.myCoupons.add(mine);
        return Answer.ok(couponFor(a, coupon), "received");
    }

    /** The SDK's coin payment. The body is Base64 of a JSON object of the payment's fields. */
    private static Answer bgccPay(Req req, boolean nologin) {
        Map<String, Object> p;
        try {
            String text = req.str("body", req.body).trim();
            p = Json.parseObject(new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return sdk(WRONG_CODE, "bad payment data", null, null);
        }
        Account a = Accounts.byToken(String.valueOf(p.get("boxtoken")));
        if (a == null) return sdk(Accounts.NOT_LOGGED_IN, "please log in first", null, null);
        if (a.payPassword == null) return sdk(PAY_PASSWORD_UNSET, "pay password not set", null, null);
        if (!a.payPassword.equals(String.valueOf(p.get("pay_passwd")))) {
            return sdk(PAY_PASSWORD_WRONG_SDK, "wrong pay password", null, null);
        }
        long price = (long) Math.ceil(Double.parseDouble(String.valueOf(p.getOrDefault("price", "0"))));
        if (price > a.balance) return sdk(BALANCE_NOT_ENOUGH, "not enough coins", null, a.balance);
        if (a.paidToday + price > dayLimit(a)) return sdk(DAY_LIMIT, "over today's payment limit", null, null);
        p.remove("pay_passwd");
        p.put("nologin", nologin);
        Map<String, Object> order = Billing.create("bgcc", a, price, 0, p);
        String id = (String) order.get("out_trade_no");
        String ext = String.valueOf(p.get("extend"));
        if (!Billing.isPaid(id) && !Billing.isPaid(ext)) {
            return sdk(UNPAID, "payment not completed", id, a.balance);
        }
        a.balance -= price;
        a.paidToday += price;
        return sdk(Answer.OK, "success", id, a.balance);
    }

    private static Answer sdk(int code, String msg, String tradeNo, Long balance) {
        Map<String, Object> data = map("out_trade_no", tradeNo, "balance", balance);
        return Answer.envelope(code, msg, data, map("out_trade_no", tradeNo, "balance", balance));
    }

    /**
     * The payment fields are built from the order number alone, with no call to Alipay or WeChat
     * Pay.
     */
    static Map<String, Object> orderData(Map<String, Object> order, int payWay) {
        String id = (String) order.get("out_trade_no");
        Map<String, Object> data = map("out_trade_no", id, "pay_way", payWay, "amount", order.get("amount"));
        // This orderInfo has no sign or sign_type field, so the Alipay SDK cannot accept it, since
        // it needs an order string signed by the merchant's server.
        data.put("orderInfo", "out_trade_no=" + id + "&total_amount=" + order.get("amount") + "&subject=stub");
        // The appid, partnerid and "stub" sign are fixed values and prepayid is made up here, so
        // WeChat Pay would reject the request, since it needs a prepay id from its own order API
        // and a sign computed over these fields.
        data.put("appid", "stub-wechat-app");
        data.put("partnerid", "stub-partner");
        data.put("prepayid", "prepay_" + id);
        data.put("package", "Sign=WXPay");
        data.put("noncestr", id);
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("sign", "stub");
        return data;
    }

    /** An order's state: unpaid (status 0) unless a test set it, or the game order it pays (its "extend"), paid. */
    private static Object orderStatus(Req req) {
        String id = req.str("out_trade_no", req.str("order_id", req.str("pay_order_number")));
        Map<String, Object> order = Billing.get(id);
        if (order == null) return Answer.fail(404, "no such order");
        Object params = order.get("params");
        Object ext = params instanceof Map ? ((Map<?, ?>) params).get("extend") : null;
        boolean paid = Billing.isPaid(id) || (ext != null && Billing.isPaid(String.valueOf(ext)));
        Map<String, Object> data = map("out_trade_no", id, "status", paid ? 1 : 0, "paid", paid);
        return paid ? Answer.ok(data) : Answer.fail(UNPAID, "not paid", data);
    }
}
