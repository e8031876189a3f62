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
import stub.Req;
import stub.Seed;

/** Games: zones, lists, detail, collecting, reviews, installed games. */
public final class GameRoutes {
    public static final int NO_SUCH_GAME = 404;

    private GameRoutes() {
    }

    public static void register() {
        app("GameArea/getGameRegion", req -> Seed.list("regions"));
        app("GameArea/getGameHomePage", req -> {
            int region = req.integer("region_id", 0);
            Map<String, Object> info = Seed.find("regions", region);
            Map<String, Object> data = map("game_list", Seed.page(Seed.where("games", "region_id", region), req));
            if (req.page() == 1) {
                data.put("region_desc", info == null ? "" : info.get("region_desc"));
                data.put("region_banner", Seed.where("banners", "region_id", region));
            }
            return data;
        });
        app("circle/banner", req -> Seed.list("circle_banners"));
        app("Game/getAllNewServerGames", req -> Seed.page(Seed.where("games", "new_server", 1), req));
        app("Game/getRecommendGames", req -> Seed.where("games", "recommend", 1));
        app("game/game_of_tag", req -> {
            String tag = req.str("tag", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : Seed.list("games"))
                if (((List<?>) g.getOrDefault("game_tags", Collections.emptyList())).contains(tag)) out.add(g);
            return Seed.page(out, req);
        });
        app("game/get_game_detail", req -> {
            Map<String, Object> game = Seed.find("games", req.str("game_id"));
            if (game == null) return Answer.fail(NO_SUCH_GAME, "no such game");
            Account a = Accounts.user(req);
            Map<String, Object> detail = Seed.copy(game);
            detail.put("is_collect", a != null && a.collectedGames.contains(id(game)) ? 1 : 0);
            List<Map<String, Object>> coupons = new ArrayList<>();
            for (Map<String, Object> c : Seed.where("coupons", "belong_game_id", id(game))) coupons.add(PayRoutes.couponFor(a, c));
            detail.put("coupon", coupons);
            detail.put("hot_circles", Seed.where("circles", "game_id", id(game)));
            return detail;
        });
        app("game/collect_game", req -> {
            Account a = login(req);
            Map<String, Object> game = Seed.find("games", req.str("game_id"));
            if (game == null) return Answer.fail(NO_SUCH_GAME, "no such game");
            if (req.integer("status", 1) == 1) a.collectedGames.add(id(game));
            else a.collectedGames.remove(id(game));
            return Answer.ok(map("is_collect", a.collectedGames.contains(id(game)) ? 1 : 0));
        });
        app("game/my_collect_game", req -> Seed.page(collected(login(req)), req));
        app("Game/get_interested_game_num1", req -> collected(login(req)).size());
        app("game/my_install_game", req -> {
            String packages = req.str("pcklists", "[]");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : Seed.list("games")) {
                if (packages.contains("\"" + g.get("pack_name") + "\"")) {
                    out.add(map("icon", g.get("icon"), "name", g.get("game_name"), "game_score", g.get("game_score"),
                            "pckname", g.get("pack_name"), "id", g.get("id")));
                }
            }
            return out;
        });
        app("game/get_review", req -> {
            Account a = Accounts.user(req);
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> reviews = new ArrayList<>(Seed.where("reviews", "game_id", req.integer("game_id", 0)));
            Collections.reverse(reviews);
            for (Map<String, Object> r : Seed.page(reviews, req)) {
                Map<String, Object> item = Seed.copy(r);
                item.put("rated_by", a != null && a.likes.contains("review:" + r.get("id")) ? 1 : 0);
                out.add(item);
            }
            return out;
        });
        app("game/review_game", req -> {
            Account a = login(req);
            if (Seed.find("games", req.str("game_id")) == null) return Answer.fail(NO_SUCH_GAME, "no such game");
            String comment = req.str("comment");
            if (comment == null) return Answer.fail(AccountRoutes.WRONG_CODE, "comment is empty");
            List<Map<String, Object>> reviews = Seed.list("reviews");
            Map<String, Object> review = map("id", reviews.size() + 1, "game_id", req.integer("game_id", 0), "user_id", a.userId,
                    "nickname", a.nickname, "head_img", a.info().get("head_img"), "text", comment,
                    "create_time", System.currentTimeMillis() / 1000, "rating", Math.max(1, req.integer("rating", 5)),
                    "rated_count", 0);
            synchronized (Seed.class) {
                reviews.add(review);
            }
            return review;
        });
        app("game/rate_review", req -> {
            Account a = login(req);
            Map<String, Object> review = Seed.find("reviews", req.str("review_id"));
            if (review == null) return Answer.fail(404, "no such review");
            if (a.likes.add("review:" + review.get("id"))) {
                review.put("rated_count", ((Number) review.get("rated_count")).intValue() + 1);
            }
            return map("rated_count", review.get("rated_count"));
        });
        app("game/accuse_review", req -> report(req, "reviews", "review_id"));
    }

    static int id(Map<String, Object> item) {
        return ((Number) item.get("id")).intValue();
    }

    private static List<Map<String, Object>> collected(Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Integer id : a.collectedGames) {
            Map<String, Object> g = Seed.find("games", id);
            if (g != null) out.add(g);
        }
        return out;
    }

    /** A report of some content: kept on the reporting user; the content must exist. */
    static Object report(Req req, String list, String idParam) throws Exception {
        Account a = login(req);
        if (Seed.find(list, req.str(idParam)) == null) return Answer.fail(404, "nothing to report");
        if (req.str("reason") == null) return Answer.fail(AccountRoutes.WRONG_CODE, "reason needed");
        a.extra.put("report:" + list + ":" + req.str(idParam), req.str("reason"));
        return Answer.ok(null, "reported");
    }
}
