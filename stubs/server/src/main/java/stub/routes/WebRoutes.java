/*
 * Registers handlers that answer web requests from seeded data; the comment report only checks
 * that both fields are present, and the VIP pages return fixed HTML.
 */
package stub.routes;

import static stub.Api.map;
import static stub.StubServer.app;

import java.util.Map;

import stub.Answer;
import stub.Seed;

/** Web screens: article, notices, about-us version, reports of top-line comments, the pages web views load. */
public final class WebRoutes {
    private WebRoutes() {
    }

    public static void register() {
        app("article/show_game_article", req -> {
            Map<String, Object> article = Seed.find("articles", req.str("id"));
            if (article == null) return Answer.fail(404, "no such article");
            return map("cover", article.get("cover"), "url", article.get("url"),
                    "game_info", Seed.find("games", article.get("game_id")));
        });
        app("base/about_us", req -> Seed.object("version"));
        app("notice/lists", req -> Seed.page(Seed.list("notices"), req));
        app("headline/commentReport", req -> {
            if (req.str("commentId") == null || req.str("reason") == null)
                return Answer.fail(AccountRoutes.WRONG_CODE, "comment and reason needed");
            return Answer.ok(null, "reported");
        });
        app("vip/my_vip", req -> Answer.html("My VIP", "VIP level and growth."));
        app("Vip/vip_set", req -> Answer.html("VIP levels", "What each VIP level gives."));
    }
}
