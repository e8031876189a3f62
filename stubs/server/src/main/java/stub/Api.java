package stub;

import java.util.LinkedHashMap;
import java.util.Map;

/** Small helpers the route files share. */
public final class Api {
    private Api() {
    }

    /** Thrown by {@link #login(Req)} and caught by the route as a failure answer. */
    public static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        public final Answer answer;

        public Failure(Answer answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    /** The logged-in user of the request (by its token param); else a "not logged in" failure. */
    public static Account login(Req req) throws Failure {
        Account a = Accounts.user(req);
        if (a == null) throw new Failure(Answer.fail(Accounts.NOT_LOGGED_IN, "please log in first"));
        return a;
    }

    /** A map from key/value pairs: map("a", 1, "b", "x"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /** A handler that turns a thrown Failure into its answer. */
    public static Handler guarded(Handler h) {
        return req -> {
            try {
                return h.handle(req);
            } catch (Failure f) {
                return f.answer;
            }
        };
    }
}
