package stub;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Accounts kept in memory: SMS codes, registration, login, tokens. */
public final class Accounts {
    /** Code answered when a request needs a logged-in user and its token is unknown. */
    public static final int NOT_LOGGED_IN = 1010;
    public static final int UNREGISTERED = 1004;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> byAccount = new LinkedHashMap<>();
    private static final Map<String, Account> byToken = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new LinkedHashMap<>();
    private static int nextUserId = 1001;

    private Accounts() {
    }

    static synchronized void reset() {
        byAccount.clear();
        byToken.clear();
        smsCodes.clear();
        nextUserId = 1001;
    }

    public static synchronized Account find(String account) {
        return account == null ? null : byAccount.get(account.trim());
    }

    public static synchronized Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The user the request's token names, or null. */
    public static Account user(Req req) {
        return byToken(req.str("token"));
    }

    /** Sends (keeps) a fresh 6-digit code for the phone or e-mail and returns it. */
    public static synchronized String sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(account.trim(), code);
        return code;
    }

    public static synchronized String lastCode(String account) {
        return account == null ? null : smsCodes.get(account.trim());
    }

    /** True if the code is the one last sent to the account; a matched code is used up. */
    public static synchronized boolean checkCode(String account, String code, boolean useUp) {
        if (account == null || code == null) return false;
        String sent = smsCodes.get(account.trim());
        if (sent == null || !sent.equals(code.trim())) return false;
        if (useUp) smsCodes.remove(account.trim());
        return true;
    }

    public static synchronized Account register(String account, String password) {
        Account a = new Account(nextUserId++, account.trim());
        a.password = password;
        a.nickname = a.isPhone() && account.length() >= 4 ? "phone_user_" + account.substring(account.length() - 4) : account;
        byAccount.put(a.account, a);
        return a;
    }

    /** Gives the account a new token (a new login) and returns it. */
    public static synchronized String login(Account a) {
        if (a.token != null) byToken.remove(a.token);
        a.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(a.token, a);
        return a.token;
    }

    public static synchronized Account byUserId(int userId) {
        for (Account a : byAccount.values())
            if (a.userId == userId) return a;
        return null;
    }

    public static synchronized Account findByIdcard(String idcard) {
        for (Account a : byAccount.values())
            if (idcard.equalsIgnoreCase(String.valueOf(a.idcard))) return a;
        return null;
    }

    public static synchronized Account byWechat(String openId) {
        for (Account a : byAccount.values())
            if (openId.equals(a.wxOpenId)) return a;
        return null;
    }
}
