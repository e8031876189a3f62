package stub.routes;

import static stub.Api.login;
import static stub.Api.map;
import static stub.StubServer.app;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.Account;
import stub.Accounts;
import stub.Answer;
import stub.Req;

/** Accounts: SMS codes, register, login (password, code, WeChat), passwords, real name, profile. */
public final class AccountRoutes {
    public static final int WRONG_PASSWORD = 1011;
    public static final int WRONG_CODE = 1012;
    public static final int ALREADY_REGISTERED = 1013;
    public static final int WECHAT_UNBOUND = 2034;
    public static final int IDCARD_USED = 1050;

    /** WeChat temporary tokens handed out by wechat_login, each naming a WeChat open id. */
    private static final Map<String, String> wxTokens = new LinkedHashMap<>();

    private AccountRoutes() {
    }

    public static void register() {
        app("user/send_msg", AccountRoutes::sendMsg);
        app("user/forget_send_msg", req -> {
            String account = req.str("account", req.str("phone"));
            if (Accounts.find(account) == null) return Answer.fail(Accounts.UNREGISTERED, "account not registered");
            Accounts.sendCode(account);
            return Answer.ok(null, "code sent");
        });
        app("user/user_login", req -> {
            Account a = Accounts.find(req.str("account"));
            if (a == null) return Answer.fail(Accounts.UNREGISTERED, "account not registered");
            if (a.password == null || !a.password.equals(req.str("password")))
                return Answer.fail(WRONG_PASSWORD, "wrong account or password");
            Accounts.login(a);
            return Answer.ok(a.info(), "login success");
        });
        app("user/user_sms_login", req -> {
            String account = req.str("account", req.str("phone"));
            if (!Accounts.checkCode(account, req.str("v_code"), true)) return Answer.fail(WRONG_CODE, "wrong check code");
            Account a = Accounts.find(account);
            String msg = "login success";
            if (a == null) {
                a = Accounts.register(account, null);
                msg = "注册成功";
            } else if (a.password == null) {
                msg = "设置密码";
            }
            Accounts.login(a);
            return Answer.ok(a.info(), msg);
        });
        app("user/wechat_login", req -> {
            String code = req.str("code");
            if (code == null) return Answer.fail(WRONG_CODE, "no WeChat code");
            // The stub builds the open id from the login code itself, so the same code always maps
            // to the same account. Real WeChat login works differently: the server exchanges the
            // one-time code with WeChat's servers, which return the user's open id and reject a
            // code that is reused.
            String openId = "wx_" + code;
            Account a = Accounts.byWechat(openId);
            if (a == null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (wxTokens) {
                    wxTokens.put(token, openId);
                }
                return Answer.fail(WECHAT_UNBOUND, "WeChat not bound to a phone", map("token", token));
            }
            Accounts.login(a);
            return Answer.ok(a.info(), "login success");
        });
        app("user/wx_register", req -> {
            String openId;
            synchronized (wxTokens) {
                openId = wxTokens.get(req.str("token", ""));
            }
            Account current = Accounts.user(req);
            if (openId == null) return Answer.fail(WRONG_CODE, "WeChat authorisation expired");
            String phone = req.str("phone");
            if (!Accounts.checkCode(phone, req.str("v_code"), true)) return Answer.fail(WRONG_CODE, "wrong check code");
            Account a = current != null ? current : Accounts.find(phone);
            if (a == null) a = Accounts.register(phone, req.str("password"));
            a.wxOpenId = openId;
            synchronized (wxTokens) {
                wxTokens.remove(req.str("token"));
            }
            Accounts.login(a);
            return Answer.ok(a.info(), "bind success");
        });
        app("user/user_phone_register", req -> {
            String phone = req.str("phone");
            if (phone == null) return Answer.fail(WRONG_CODE, "phone needed");
            if (Accounts.find(phone) != null) return Answer.fail(ALREADY_REGISTERED, "account already registered");
            if (!Accounts.checkCode(phone, req.str("v_code"), true)) return Answer.fail(WRONG_CODE, "wrong check code");
            String password = req.str("password");
            if (password == null) return Answer.fail(WRONG_PASSWORD, "password needed");
            Account a = Accounts.register(phone, password);
            if (req.str("nickname") != null) a.nickname = req.str("nickname");
            a.sex = req.integer("sex", 0);
            Accounts.login(a);
            return Answer.ok(a.info(), "register success");
        });
        app("user/forget_sms_verify", req -> {
            String phone = req.str("phone", req.str("account"));
            if (Accounts.find(phone) == null) return Answer.fail(Accounts.UNREGISTERED, "account not registered");
            if (!Accounts.checkCode(phone, req.str("v_code"), false)) return Answer.fail(WRONG_CODE, "wrong check code");
            return Answer.ok(null, "verified");
        });
        app("user/forget_password", req -> {
            String account = req.str("account", req.str("phone"));
            Account a = Accounts.find(account);
            if (a == null) return Answer.fail(Accounts.UNREGISTERED, "account not registered");
            if (!Accounts.checkCode(account, req.str("v_code"), true)) return Answer.fail(WRONG_CODE, "wrong check code");
            String password = req.str("password");
            if (password == null) return Answer.fail(WRONG_PASSWORD, "password needed");
            a.password = password;
            return Answer.ok(null, "password reset");
        });
        app("user/set_password", req -> {
            Account a = login(req);
            String account = req.str("account");
            if (account != null && !account.equals(a.account)) return Answer.fail(Accounts.NOT_LOGGED_IN, "not your account");
            String password = req.str("password");
            if (password == null) return Answer.fail(WRONG_PASSWORD, "password needed");
            a.password = password;
            return Answer.ok(a.info(), "password set");
        });
        app("user/get_user_info", req -> login(req).info());
        app("user/updateHelperLogin", req -> {
            login(req).helperLogins++;
            return Answer.ok(null);
        });
        app("user/modify_user_info", req -> {
            Account a = login(req);
            if (req.str("nickname") != null) {
                if (req.str("nickname").trim().isEmpty()) return Answer.fail(WRONG_CODE, "nickname needed");
                a.nickname = req.str("nickname");
            }
            if (req.str("sex") != null) a.sex = req.integer("sex", a.sex);
            if (req.str("signature") != null) a.signature = req.str("signature");
            return Answer.ok(a.info(), "saved");
        });
        app("User/idcard_change", req -> {
            Account a = login(req);
            String idcard = req.str("idcard");
            String name = req.str("real_name");
            if (idcard == null || name == null) return Answer.fail(WRONG_CODE, "real name and id card needed");
            if (a.ageStatus == Account.RECOGNIZED) return Answer.fail(IDCARD_USED, "already verified");
            if (idcardUsedByOther(a, idcard)) return Answer.fail(IDCARD_USED, "this id card number is already used");
            a.realName = name;
            a.idcard = idcard;
            a.ageStatus = isAdult(idcard) ? Account.RECOGNIZED : Account.NONAGE;
            return a.info();
        });
        app("user/kysStatus", req -> {
            Account a = login(req);
            return Answer.envelope(Answer.OK, "success", map("status", a.idCardAuditStatus), map("status", a.idCardAuditStatus));
        });
        app("user/findIdCard", req -> {
            Account a = login(req);
            if (req.str("name") == null || req.str("idCardNumber") == null || req.str("postPaper") == null)
                return Answer.fail(WRONG_CODE, "name, id card number and photo needed");
            a.idCardAuditStatus = 0;
            a.extra.put("appeal", map("name", req.str("name"), "idcard", req.str("idCardNumber"), "photo", req.str("postPaper")));
            return Answer.ok(null, "submitted");
        });
        app("user/uploadPicture", req -> {
            login(multipartToken(req));
            return map("path", "http://assets.example/upload/" + UUID.randomUUID() + ".jpg");
        });
        app("Files/upload_head", req -> {
            Account a = login(multipartToken(req));
            a.headImg = "http://assets.example/head/" + a.userId + "_" + System.currentTimeMillis() + ".jpg";
            return a.headImg;
        });
    }

    private static Object sendMsg(Req req) throws Exception {
        int type = req.integer("type", 0);
        String phone = req.str("phone");
        if (type == 4) { // pay-password reset: to the logged-in user's own phone
            phone = login(req).account;
        }
        if (phone == null) return Answer.fail(WRONG_CODE, "phone needed");
        if (type == 1 && Accounts.find(phone) != null) return Answer.fail(ALREADY_REGISTERED, "account already registered");
        Accounts.sendCode(phone);
        return Answer.ok(map("existphone", Accounts.find(phone) == null ? 0 : 1), "code sent");
    }

    /** Multipart uploads carry the token as a form part; moved into the params. */
    private static Req multipartToken(Req req) {
        if (req.str("token") == null) {
            Matcher m = Pattern.compile("name=\"token\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)").matcher(req.body);
            if (m.find()) req.params.put("token", m.group(1));
        }
        return req;
    }

    private static boolean idcardUsedByOther(Account self, String idcard) {
        Account other = Accounts.findByIdcard(idcard);
        return other != null && other != self;
    }

    /** 18-digit numbers carry the birth date at 6..14 (15-digit ones at 6..12, 19yy). */
    static boolean isAdult(String idcard) {
        String birth;
        if (idcard.length() == 18) birth = idcard.substring(6, 14);
        else if (idcard.length() == 15) birth = "19" + idcard.substring(6, 12);
        else return true;
        try {
            java.time.LocalDate date = java.time.LocalDate.parse(birth, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return !date.plusYears(18).isAfter(java.time.LocalDate.now());
        } catch (Exception e) {
            return true;
        }
    }
}
