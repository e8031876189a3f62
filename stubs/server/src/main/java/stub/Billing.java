package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Payment orders. Every order is created unpaid and stays unpaid: nothing the app sends can pay it.
 * Only a test's own call ({@link StubServer#setPaid(String)}) marks one paid; an order that buys coins then credits
 * them to its user, once.
 */
public final class Billing {
    private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private static final AtomicLong next = new AtomicLong(System.currentTimeMillis());

    private Billing() {
    }

    static synchronized void reset() {
        orders.clear();
    }

    /** Creates an unpaid order of amount yuan that buys coins (0 none) and returns it ("out_trade_no" is its id). */
    public static synchronized Map<String, Object> create(String kind, Account user, double amount, long coins,
            Map<String, Object> params) {
        String id = "SO" + next.incrementAndGet();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("out_trade_no", id);
        order.put("kind", kind);
        order.put("user_id", user == null ? 0 : user.userId);
        order.put("amount", amount);
        order.put("coins", coins);
        order.put("params", new LinkedHashMap<>(params));
        order.put("paid", false);
        orders.put(id, order);
        return order;
    }

    public static synchronized Map<String, Object> get(String id) {
        return id == null ? null : orders.get(id);
    }

    /** All orders, oldest first. */
    public static synchronized List<Map<String, Object>> orders() {
        return new ArrayList<>(orders.values());
    }

    public static synchronized boolean isPaid(String id) {
        Map<String, Object> order = get(id);
        return order != null && Boolean.TRUE.equals(order.get("paid"));
    }

    static synchronized void setPaid(String id, boolean paid) {
        Map<String, Object> order = get(id);
        if (order == null) {
            order = new LinkedHashMap<>();
            order.put("out_trade_no", id);
            orders.put(id, order);
        }
        order.put("paid", paid);
        Account user = Accounts.byUserId(((Number) order.getOrDefault("user_id", 0)).intValue());
        if (paid && user != null && order.get("coins") != null && order.put("coins_credited", true) == null) {
            user.balance += (Long) order.get("coins");
        }
    }
}
