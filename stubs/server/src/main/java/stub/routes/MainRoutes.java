package stub.routes;

import static stub.Api.login;
import static stub.StubServer.app;

import java.util.Map;

import stub.Account;
import stub.Answer;
import stub.Seed;

/** The main screen's requests: first-login prize, real-name reward popup, invite-friend activity. */
public final class MainRoutes {
    public static final int ALREADY_RECEIVED = 2818;
    public static final int NO_POPUP = 4003;
    public static final String JOINED = "已参与活动";

    private MainRoutes() {
    }

    public static void register() {
        app("user/getPrize", req -> {
            Account a = login(req);
            if (a.prizeReceived) return Answer.fail(ALREADY_RECEIVED, "already received");
            Map<String, Object> prize = config("new_user_prize");
            a.prizeReceived = true;
            a.balance += Long.parseLong(String.valueOf(prize.get("coin")));
            a.mineralPower += ((Number) prize.get("mineral_power")).intValue();
            return prize;
        });
        app("activity/realNamePop", req -> {
            Account a = login(req);
            // the popup invites a user who has not verified the real name yet, with the reward it brings
            if (a.ageStatus == Account.RECOGNIZED) return Answer.fail(NO_POPUP, "nothing to show");
            return config("real_name_reward");
        });
        app("Invitation/checkUserRewardExist", req -> {
            Account a = login(req);
            String state = a.invitationJoined ? JOINED : "未参与活动";
            return Answer.ok(state, state);
        });
        app("Invitation/joinInvitationActivity", req -> {
            Account a = login(req);
            a.invitationJoined = true;
            return Answer.ok(null, JOINED);
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> config(String key) {
        return (Map<String, Object>) Seed.object("config").get(key);
    }
}
