package stub.routes;

import static stub.Api.login;
import static stub.Api.map;
import static stub.StubServer.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.Account;
import stub.Accounts;
import stub.Answer;
import stub.Seed;

/** Circles: info, joining, editing, the feed, comments and replies, likes, home pages, red packets. */
public final class CircleRoutes {
    public static final int COMMENT_DELETED = 201;
    public static final int ALREADY_JOINED = 2081;
    public static final int NO_SUCH_CIRCLE = 2084;
    public static final int PACKET_DONE = 2090;

    private CircleRoutes() {
    }

    public static void register() {
        app("circle/info", req -> {
            Map<String, Object> c = Seed.find("circles", req.str("id"));
            if (c == null) return Answer.fail(NO_SUCH_CIRCLE, "no such circle");
            return c;
        });
        app("circle_apply/apply", req -> {
            Account a = login(req);
            Map<String, Object> c = Seed.find("circles", req.str("circle_id"));
            if (c == null) return Answer.fail(NO_SUCH_CIRCLE, "no such circle");
            if (!a.joinedCircles.add(GameRoutes.id(c))) return Answer.fail(ALREADY_JOINED, "already in this circle");
            c.put("people_number", ((Number) c.get("people_number")).intValue() + 1);
            return Answer.ok(null, "applied");
        });
        app("circle/edit_info", req -> {
            Account a = login(req);
            Map<String, Object> c = Seed.find("circles", req.str("id"));
            if (c == null) return Answer.fail(NO_SUCH_CIRCLE, "no such circle");
            if (((Number) c.get("owner_id")).intValue() != a.userId && !a.joinedCircles.contains(GameRoutes.id(c)))
                return Answer.fail(NO_SUCH_CIRCLE, "not your circle");
            if (req.str("name") != null) c.put("name", req.str("name"));
            if (req.str("intro") != null) c.put("intro", req.str("intro"));
            return c;
        });
        app("circle_apply/lists", req -> {
            Account a = login(req);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Integer id : a.joinedCircles) out.add(Seed.find("circles", id));
            return Seed.page(out, req);
        });
        app("circle/lists", req -> {
            Account a = login(req);
            List<Map<String, Object>> out = new ArrayList<>();
            List<Integer> ids = new ArrayList<>(a.joinedCircles);
            Collections.reverse(ids);
            for (Integer id : ids) out.add(Seed.find("circles", id));
            return Seed.page(out, req);
        });
        app("CirclePublish/getQzPublish", req -> {
            Account a = login(req);
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : Seed.list("posts"))
                if (a.joinedCircles.isEmpty() || a.joinedCircles.contains(((Number) p.get("circle_id")).intValue()))
                    posts.add(liked(a, p, "post"));
            Map<String, Object> data = map("data", Seed.page(posts, req));
            if (req.page() == 1 && !posts.isEmpty()) data.put("hot_publish", posts.get(0));
            return data;
        });
        app("CirclePublish/getUserPublish", req -> {
            Account a = Accounts.user(req);
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : Seed.where("posts", "user_id", req.integer("uid", -1))) posts.add(liked(a, p, "post"));
            return Seed.page(posts, req);
        });
        app("CirclePublish/getPublishInfo", req -> {
            Map<String, Object> p = Seed.find("posts", req.str("id"));
            if (p == null) return Answer.fail(COMMENT_DELETED, "the post was deleted");
            return liked(Accounts.user(req), p, "post");
        });
        app("CirclePublish/getCommentList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Seed.where("comments", "publish_id", req.integer("publish_id", 0)))
                if (c.get("deleted") == null) out.add(liked(Accounts.user(req), c, "comment"));
            return Seed.page(out, req);
        });
        app("CirclePublish/getCommentInfo", req -> {
            Map<String, Object> c = Seed.find("comments", req.str("review_id"));
            if (c == null || c.get("deleted") != null) return Answer.fail(COMMENT_DELETED, "the comment was deleted");
            return liked(Accounts.user(req), c, "comment");
        });
        app("CirclePublish/getReplyList", req -> Seed.page(Seed.where("replies", "review_id", req.integer("review_id", 0)), req));
        app("CirclePublish/like", req -> {
            Account a = login(req);
            boolean comment = req.integer("like_type", 1) == 2;
            Map<String, Object> item = comment ? Seed.find("comments", req.str("content_id")) : Seed.find("posts", req.str("publish_id"));
            if (item == null) return Answer.fail(COMMENT_DELETED, "the content was deleted");
            String key = (comment ? "comment:" : "post:") + item.get("id");
            int likes = ((Number) item.get("like_num")).intValue();
            boolean now = !a.likes.remove(key);
            if (now) a.likes.add(key);
            item.put("like_num", Math.max(0, likes + (now ? 1 : -1)));
            return map("is_like", now ? 1 : 0, "like_num", item.get("like_num"));
        });
        app("CirclePublish/getHomePageInfo", req -> {
            int uid = req.integer("uid", -1);
            Map<String, Object> person = Seed.find("people", "uid", uid);
            if (person != null) return person;
            Account a = Accounts.byUserId(uid);
            if (a == null) return Answer.fail(404, "no such user");
            return map("uid", a.userId, "nickname", a.nickname, "number", a.userNumber, "head_img", a.info().get("head_img"),
                    "signature", a.signature, "sex", a.sex);
        });
        app("CirclePublish/accuse", req -> GameRoutes.report(req, "posts", "publish_id"));
        app("red_packet/open", req -> {
            Account a = login(req);
            String no = req.str("no");
            Map<String, Object> packet = Seed.find("red_packets", "no", no);
            if (packet == null) return Answer.fail(404, "no such red packet");
            if (a.likes.contains("packet:" + no)) return Answer.fail(PACKET_DONE, "already opened");
            int left = ((Number) packet.get("left_count")).intValue();
            if (left <= 0) return Answer.fail(PACKET_DONE, "the red packet is empty");
            long coin = ((Number) packet.get("left_coin")).longValue() / left;
            packet.put("left_count", left - 1);
            packet.put("left_coin", ((Number) packet.get("left_coin")).longValue() - coin);
            a.likes.add("packet:" + no);
            a.extra.put("packet:" + no, coin);
            a.balance += coin;
            return map("no", no, "coin", coin, "circle_name", packet.get("circle_name"), "nickname", packet.get("nickname"));
        });
        app("red_packet/wait_open_list", req -> {
            Account a = login(req);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : Seed.list("red_packets"))
                if (!a.likes.contains("packet:" + p.get("no")) && ((Number) p.get("left_count")).intValue() > 0)
                    out.add(map("no", p.get("no"), "icon", p.get("icon"), "circle_name", p.get("circle_name"),
                            "nickname", p.get("nickname"), "got", "0", "status", "0", "overtime", "0"));
            return map("total_count", out.size(), "list", out);
        });
        app("red_packet/detail", req -> {
            Account a = login(req);
            Map<String, Object> p = Seed.find("red_packets", "no", req.str("no"));
            if (p == null) return Answer.fail(404, "no such red packet");
            Object coin = a.extra.get("packet:" + p.get("no"));
            return map("no", p.get("no"), "coin", coin == null ? 0 : coin, "circle_name", p.get("circle_name"), "nickname", p.get("nickname"));
        });
        app("red_packet/poundage", req -> {
            login(req);
            return map("poundage", poundage(req.integer("amount", 0)));
        });
        app("red_packet/send", req -> {
            Account a = login(req);
            int amount = req.integer("amount", 0);
            if (amount <= 0) return Answer.fail(400, "amount needed");
            if (a.payPassword == null) return Answer.fail(PayRoutes.PAY_PASSWORD_UNSET, "pay password not set");
            if (!a.payPassword.equals(req.str("pay_password"))) return Answer.fail(PayRoutes.WRONG_PAY_PASSWORD, "wrong pay password");
            if (Seed.find("people", "number", req.str("number")) == null) return Answer.fail(404, "no such user");
            long cost = amount + poundage(amount);
            if (a.balance < cost) return Answer.fail(CoinRoutes.BALANCE_NOT_ENOUGH, "not enough coins");
            a.balance -= cost;
            return Answer.ok(map("balance", a.balance), "sent");
        });
    }

    /** The fee of a red packet: 2% of the coins, rounded up. */
    static long poundage(long amount) {
        return (amount * 2 + 99) / 100;
    }

    /** Red packets the user has not opened yet. */
    static int unopenedPackets(Account a) {
        int n = 0;
        for (Map<String, Object> p : Seed.list("red_packets"))
            if (!a.likes.contains("packet:" + p.get("no")) && ((Number) p.get("left_count")).intValue() > 0) n++;
        return n;
    }

    private static Map<String, Object> liked(Account a, Map<String, Object> item, String kind) {
        Map<String, Object> out = Seed.copy(item);
        out.put("is_like", a != null && a.likes.contains(kind + ":" + item.get("id")) ? 1 : 0);
        return out;
    }
}
