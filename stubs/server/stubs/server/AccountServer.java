/*
 * Stands in for the account server that the account SDK (com.qihoo360.accounts) talks to, which
 * cannot be reached here: a sign-in service, so only a plain stand-in that lets the SDK's code run.
 * It answers the RPC endpoint http://accounts.example/intf.php (BasicParamsTools.RPC_URL), reached
 * through the same proxy settings as MallServer, which hands it every request for that host.
 *
 * A call is a form POST whose "method" names the RPC; answers are JSON {"errno":..,"errmsg":..,...}
 * in the shapes the SDK's parsers read (UserJsonInfo, RpcResponseInfo, Captcha). Methods:
 * - UserIntf.login (username, password = MD5 hex, sc/uc = captcha id and code): a wrong account or
 *   password is refused (5009); after MAX_FAILURES refusals in a row the account needs a captcha
 *   (5010, 5011 when wrong). A right one answers the user under "user" and sets the Q and T cookies
 *   of a new session. The phone/password page sends the mobile with its country code ("+86...").
 *   With "smscode" instead of a password (the SMS login) the mobile's account logs in with the code
 *   sent to it last, which is then used up: 1351 for another code, 1660 when no account holds the
 *   mobile.
 * - UserIntf.getCaptcha: a new captcha (its id "sc" and a picture, base64); tests read its code with
 *   captchaCode, as a user reads the picture.
 * - UserIntf.logout (Q and T cookies): ends the session.
 * - UserIntf.modifyUserHeadShot (head_pic = base64 picture, Q and T cookies): keeps the picture and
 *   answers its address (/head/<qid>.png on this host, with ?v=<n> new on each upload).
 *
 * The register, password and bind-mobile pages' methods (a mobile number "+86..." is the same as
 * the bare number):
 * - CommonAccount.sendSmsCodeNew (account = mobile; or, with the Q and T cookies and no account, the
 *   account's own mobile): keeps a new 6-digit code for that mobile (tests read it with smsCode, as a
 *   user reads the message) and answers a "vt" token. Scene 2 (register) refuses a mobile that
 *   already has an account (1037). After MAX_SMS_SENDS codes in a row, a send to the mobile needs a
 *   captcha (5010; sc/uc, checked whenever sent: 5011 when wrong); a right one or the code's use
 *   starts the row again. A send with the vt of an earlier send to that mobile passes.
 * - UserIntf.checkAccount (account): 1660 for an account that does not exist.
 * - CommonAccount.register (account = mobile, smscode, password = MD5 hex): refuses a taken mobile
 *   (1037) or a code that does not match (1351); else adds the account and logs it in. With type=8
 *   the account is an e-mail address registered with the code sent to it (emailcode); the user
 *   comes back under "data".
 * - CommonAccount.sendCodeByEmail (account or email): keeps a new code for an account's e-mail
 *   (tests read it with emailCode); 1660 for an address no account has. Condition 2 (register) is
 *   the other way round: 1037 for an address an account has.
 * - CommonAccount.findAccountPwd (smscode or emailcode, newpwd = MD5 hex; account, or the Q and T
 *   cookies): the code sent to the account's mobile (or e-mail) sets the new password, which replaces the old one; with
 *   autoLogin=1 the account is logged in on a new session.
 * - CommonAccount.checkWeakPwd (pwd, RSA-encrypted with the SDK's key, whose private half this
 *   stand-in does not have): refuses only an empty one, and a dead session when cookies come.
 * - CommonAccount.bindMobileCheck (mobile, multi_bind; Q and T): status 0 free, 1 the account's own,
 *   2 held by another account, or 3 with notes ("tips") when multi_bind=1 lets accounts share it.
 *   CommonAccount.bindMobile (mobile, smscode, force_bind): binds a free mobile, or one held elsewhere
 *   with force_bind=1 (taking it from that account) or 2 (sharing it); answers the session's Q and T.
 * - CommonAccount.getUserInfo (Q and T): the user.
 * - AccountToken.getSecWays (Q and T): the account's security ways, its e-mail ("login_email"), and
 *   a token "vt" for checking one. CommonAccount.sendEmsCode (email, Q and T) sends a code to an
 *   e-mail of the session's account. AccountToken.checkSecWay (vc, vt, Q and T): the code and that
 *   token answer a new "vt", which lets CommonAccount.bindMobile bind once (a bind with an unknown
 *   vt is refused).
 * - CommonAccount.oauthLogin (platform, and the platform's one-time "code"): the code names a user of
 *   that platform (tests get one with oauthCode, as the platform hands it to the app after the user
 *   agrees); an unknown or used code is refused (1020). The platform user's account logs in, made
 *   for them on their first login; but where the app asks new users to complete their account
 *   (set_userinfo 1 or 2), a first login answers an "access_token" and the "openid" instead.
 * - CommonAccount.oauthLoginNew (platform, openid, access_token of that first login, skip_fill):
 *   skip_fill=1 makes the account as oauthLogin would; skip_fill=0 completes it with a mobile and
 *   the SMS code sent to it, or an "email" and the "emailcode" sent to it (1351 when wrong): a free
 *   one goes to a new account (with the MD5 "password" if given); one another account holds
 *   answers the access_token again until the
 *   request carries that account's password (5009 when wrong), and then the platform user logs in
 *   to that account from then on. Either way the account logs in.
 * - CommonAccount.checkAccountExist (account = mobile): errno 0 when an account holds it, else 1037.
 * - CommonAccount.checkPhone (account = mobile), asked before an SMS login code is sent: errno 0
 *   when an account holds the mobile, else 1660.
 * - CommonAccount.getSortStateList (language): the country picker's list under "data", the groups
 *   of COUNTRIES: {"key": group, "countries": [{"name", "code", "pattern"}]}, the common ones first.
 * - CommonAccount.oauthBind (platform, code, Q and T): binds the platform user the code names to the
 *   session's account; one another account holds is refused (1036) with an "errDetail" naming that
 *   account (nickname, mobile, "bindqid") and the platform user ("binduid").
 *   CommonAccount.oauthForceRebind (platform, binduid, bindqid, Q and T) then moves that user from
 *   that account to the session's (1020 where bindqid no longer holds it).
 *
 * Kept in memory: the account table (tests add accounts with addAccount), the sessions, the failure
 * counts, the captchas and the SMS codes.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountServer {

    public static final String HOST = "accounts.example";
    /** Wrong passwords in a row after which an account's login needs a captcha. */
    public static final int MAX_FAILURES = 3;
    /** Codes sent to a mobile in a row after which its next send needs a captcha. */
    public static final int MAX_SMS_SENDS = 3;

    private record Account(String qid, String username, String passwordMd5, String nickname, String mobile,
                           String email) {
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    // State, guarded by this.
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // username -> account
    private final Map<String, String> sessions = new HashMap<>();          // "Q|T" -> qid
    private final Map<String, Integer> failures = new HashMap<>();         // username -> wrong passwords in a row
    private final Map<String, String> captchas = new LinkedHashMap<>();    // sc -> code, in the order handed out
    private final Map<String, byte[]> heads = new HashMap<>();             // qid -> head picture
    private final Map<String, String> headUrls = new HashMap<>();          // qid -> its address, new on each upload
    private int headUploads;
    private final Map<String, String> smsCodes = new HashMap<>();          // mobile -> code sent last
    private final Map<String, Integer> smsSends = new HashMap<>();         // mobile -> codes sent in a row without a captcha
    private final Map<String, String> smsTokens = new HashMap<>();         // vt of a send -> its mobile
    private final Map<String, String> emailCodes = new HashMap<>();        // e-mail -> code sent last
    private final Map<String, String> secWayTokens = new HashMap<>();      // vt of getSecWays -> qid
    private final Map<String, String> bindTokens = new HashMap<>();        // vt of checkSecWay -> qid
    private final Map<String, String> oauthCodes = new HashMap<>();        // code -> "platform|openid"
    private final Map<String, String> thirdUsers = new HashMap<>();        // "platform|openid" -> username
    private final Map<String, String> completions = new HashMap<>();       // access_token -> "platform|openid"
    private final Set<String> quickLogins = new HashSet<>();               // carrier logins offered: cm, ct, cu
    private final Map<String, String> carrierTokens = new HashMap<>();     // carrier's token -> the SIM's mobile
    private int nextQid = 100001;

    /** The countries the server offers for mobiles: group, name, calling code; a group's rows together. */
    private static final String[][] COUNTRIES = {
            {"常用", "中国大陆", "+86"}, {"常用", "中国香港", "+852"}, {"常用", "中国澳门", "+853"},
            {"常用", "中国台湾", "+886"}, {"A", "澳大利亚", "+61"}, {"D", "德国", "+49"}, {"F", "法国", "+33"},
            {"H", "韩国", "+82"}, {"J", "加拿大", "+1"}, {"M", "美国", "+1"}, {"R", "日本", "+81"},
            {"X", "新加坡", "+65"}, {"Y", "英国", "+44"}};

    // ---- Set-up for tests ----

    /** Adds an account that logs in with username (or mobile, or e-mail) and password; returns its qid. */
    public synchronized String addAccount(String username, String password, String nickname, String mobile,
                                          String email) {
        String qid = String.valueOf(nextQid++);
        accounts.put(username, new Account(qid, username, md5(password), nickname, mobile, email));
        return qid;
    }

    /** The SMS code sent last to a mobile number (bare or "+86..."), or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(bareMobile(mobile));
    }

    /** The code sent last to an e-mail address, or null. */
    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** A one-time code for a user of a third-party platform, as the platform hands it to the app. */
    public synchronized String oauthCode(String platform, String openid) {
        String code = token();
        oauthCodes.put(code, platform + "|" + openid);
        return code;
    }

    /** The account a third-party platform's user logs in to, by its user name, or null before their first login. */
    public synchronized String accountOfThird(String platform, String openid) {
        return thirdUsers.get(platform + "|" + openid);
    }

    /** The mobile number bound to an account now, by its user name. */
    public synchronized String mobileOf(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.mobile();
    }

    /** The code a captcha picture shows. */
    public synchronized String captchaCode(String sc) {
        return captchas.get(sc);
    }

    /** The id of the captcha handed out last, or null. */
    public synchronized String lastCaptcha() {
        String last = null;
        for (String sc : captchas.keySet()) {
            last = sc;
        }
        return last;
    }

    /** The carrier one-tap logins the app is told to offer ("cm", "ct", "cu"); none at first. */
    public synchronized void setQuickLogins(String... types) {
        quickLogins.clear();
        quickLogins.addAll(Arrays.asList(types));
    }

    /** A one-time token for a SIM's mobile number, as a carrier's service hands it to the app (NetIdServer). */
    synchronized String carrierToken(String mobile) {
        String token = token();
        carrierTokens.put(token, mobile);
        return token;
    }

    public synchronized boolean hasSession(String q, String t) {
        return sessions.containsKey(q + "|" + t);
    }

    // ---- Requests ----

    void handle(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        if (path.startsWith("/head/") && path.endsWith(".png")) {
            byte[] head = head(path.substring("/head/".length(), path.length() - ".png".length()));
            if (head != null) {
                send(exchange, 200, "image/png", head, null);
                return;
            }
        }
        if (!"/intf.php".equals(path)) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Map<String, String> cookies = cookies(exchange);
        Map<String, String> setCookies = new LinkedHashMap<>();
        Map<String, Object> answer = switch (form.getOrDefault("method", "")) {
            case "UserIntf.login" -> login(form, setCookies);
            case "UserIntf.getCaptcha" -> captcha();
            case "UserIntf.logout" -> logout(cookies);
            case "UserIntf.modifyUserHeadShot" -> modifyHead(cookies, form.getOrDefault("head_pic", ""));
            case "UserIntf.checkAccount" -> checkAccount(form.getOrDefault("account", ""));
            case "CommonAccount.sendSmsCodeNew" -> sendSmsCode(form, cookies);
            case "CommonAccount.sendCodeByEmail" -> sendEmailCode(form);
            case "CommonAccount.register" -> register(form, setCookies);
            case "CommonAccount.findAccountPwd" -> findPassword(form, cookies, setCookies);
            case "CommonAccount.checkWeakPwd" -> checkWeakPassword(form, cookies);
            case "CommonAccount.bindMobileCheck" -> bindMobileCheck(form, cookies);
            case "CommonAccount.bindMobile" -> bindMobile(form, cookies, setCookies);
            case "CommonAccount.getUserInfo" -> userInfo(cookies);
            case "AccountToken.getSecWays" -> secWays(cookies);
            case "CommonAccount.oauthLogin" -> oauthLogin(form, setCookies);
            case "CommonAccount.oauthLoginNew" -> completeOauthLogin(form, setCookies);
            case "CommonAccount.checkAccountExist" -> checkAccountExist(form.getOrDefault("account", ""));
            case "CommonAccount.sendEmsCode" -> sendEmsCode(form, cookies);
            case "AccountToken.checkSecWay" -> checkSecWay(form, cookies);
            case "CommonAccount.oauthBind" -> oauthBind(form, cookies);
            case "CommonAccount.oauthForceRebind" -> oauthForceRebind(form, cookies);
            case "CommonAccount.getAppConfigInfo" -> appConfig();
            case "CommonAccount.checkPhone" -> checkPhone(form.getOrDefault("account", ""));
            case "CommonAccount.getSortStateList" -> countries();
            default -> error(1001, "unknown method");
        };
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8),
                setCookies);
    }

    private synchronized Map<String, Object> login(Map<String, String> form, Map<String, String> setCookies) {
        for (String carrier : new String[]{"cmtoken", "cttoken", "cuAccessToken"}) {
            if (form.containsKey(carrier)) {
                return carrierLogin(form.get(carrier), setCookies);
            }
        }
        String name = form.getOrDefault("username", "").trim();
        if (form.containsKey("smscode")) {
            return smsLogin(bareMobile(name), form.get("smscode"), setCookies);
        }
        Account account = find(bareMobile(name));
        String key = account == null ? name : account.username();
        int failed = failures.getOrDefault(key, 0);
        if (failed >= MAX_FAILURES) {
            String sc = form.getOrDefault("sc", "");
            if (sc.isEmpty()) {
                return error(5010, "请输入验证码");
            }
            String code = captchas.remove(sc);
            if (code == null || !code.equalsIgnoreCase(form.getOrDefault("uc", ""))) {
                return error(5011, "验证码错误");
            }
        }
        if (account == null || !account.passwordMd5().equals(form.getOrDefault("password", ""))) {
            failures.put(key, failed + 1);
            return error(5009, "帐号或密码错误");
        }
        failures.remove(key);
        return loggedIn(account, setCookies);
    }

    private Map<String, Object> smsLogin(String mobile, String code, Map<String, String> setCookies) {
        if (!takeSmsCode(mobile, code)) {
            return error(1351, "短信验证码错误");
        }
        Account account = find(mobile);
        return account == null ? error(1660, "帐号不存在") : loggedIn(account, setCookies);
    }

    private synchronized Map<String, Object> checkPhone(String mobile) {
        return find(bareMobile(mobile.trim())) == null ? error(1660, "帐号不存在") : error(0, "");
    }

    private static Map<String, Object> countries() {
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Map<String, String>> rows = null;
        for (String[] country : COUNTRIES) {
            if (groups.isEmpty() || !groups.get(groups.size() - 1).get("key").equals(country[0])) {
                rows = new ArrayList<>();
                groups.add(Map.of("key", country[0], "countries", rows));
            }
            rows.add(Map.of("name", country[1], "code", country[2], "pattern", "\\s*[0-9]{5,15}"));
        }
        Map<String, Object> answer = error(0, "");
        answer.put("data", groups);
        return answer;
    }

    /**
     * A carrier's one-time token logs in the account holding its SIM's mobile number; a number no
     * account holds gets a new account. A used or unknown token is refused.
     */
    private Map<String, Object> carrierLogin(String token, Map<String, String> setCookies) {
        String mobile = carrierTokens.remove(token);
        if (mobile == null) {
            return error(1020, "授权失败，请重试");
        }
        Account account = find(mobile);
        if (account == null) {
            String qid = String.valueOf(nextQid++);
            account = new Account(qid, mobile, "", "用户" + qid, mobile, "");
            accounts.put(mobile, account);
        }
        return loggedIn(account, setCookies);
    }

    private synchronized Map<String, Object> appConfig() {
        Map<String, Object> answer = error(0, "");
        answer.put("cmLoginShow", quickLogins.contains("cm"));
        answer.put("ctLoginShow", quickLogins.contains("ct"));
        answer.put("cuLoginShow", quickLogins.contains("cu"));
        return answer;
    }

    /** A new session for the account: its Q and T cookies, and the user in the answer. */
    private Map<String, Object> loggedIn(Account account, Map<String, String> setCookies) {
        String q = token();
        String t = token();
        sessions.put(q + "|" + t, account.qid());
        setCookies.put("Q", q);
        setCookies.put("T", t);
        Map<String, Object> answer = error(0, "");
        answer.put("user", user(account));
        return answer;
    }

    private synchronized Map<String, Object> checkAccount(String name) {
        return find(bareMobile(name.trim())) == null ? error(1660, "帐号不存在") : error(0, "");
    }

    private synchronized Map<String, Object> sendSmsCode(Map<String, String> form, Map<String, String> cookies) {
        String mobile = bareMobile(form.getOrDefault("account", "").trim());
        if (mobile.isEmpty()) {
            Account account = sessionAccount(cookies);
            if (account == null) {
                return error(5001, "未登录");
            }
            mobile = account.mobile();
        }
        if (mobile.isEmpty()) {
            return error(1105, "手机号不能为空");
        }
        if ("2".equals(form.get("sms_scene")) && find(mobile) != null) {
            return error(1037, "该手机号已注册");
        }
        String sc = form.getOrDefault("sc", "");
        if (!sc.isEmpty()) {
            String code = captchas.remove(sc);
            if (code == null || !code.equalsIgnoreCase(form.getOrDefault("uc", ""))) {
                return error(5011, "验证码错误");
            }
            smsSends.remove(mobile);
        } else if (!mobile.equals(smsTokens.get(form.getOrDefault("vt", "")))) {
            int sent = smsSends.getOrDefault(mobile, 0);
            if (sent >= MAX_SMS_SENDS) {
                return error(5010, "请输入验证码");
            }
            smsSends.put(mobile, sent + 1);
        }
        smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        String vt = token();
        smsTokens.put(vt, mobile);
        Map<String, Object> answer = error(0, "");
        answer.put("vt", vt);
        return answer;
    }

    private synchronized Map<String, Object> sendEmailCode(Map<String, String> form) {
        String email = form.getOrDefault("account", form.getOrDefault("email", "")).trim();
        boolean registering = "2".equals(form.get("condition"));
        if (registering && find(email) != null) {
            return error(1037, "该邮箱已注册");
        }
        if (email.isEmpty() || !registering && find(email) == null) {
            return error(1660, "帐号不存在");
        }
        emailCodes.put(email, String.valueOf(100000 + random.nextInt(900000)));
        return error(0, "");
    }

    /** True when code is the one sent last to the mobile; a matching code is used up, and its sends start again. */
    private boolean takeSmsCode(String mobile, String code) {
        if (!takeCode(smsCodes, mobile, code)) {
            return false;
        }
        smsSends.remove(mobile);
        return true;
    }

    private static boolean takeCode(Map<String, String> codes, String to, String code) {
        if (to.isEmpty() || !code.equals(codes.get(to))) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    private synchronized Map<String, Object> register(Map<String, String> form, Map<String, String> setCookies) {
        if ("8".equals(form.get("type"))) {
            return registerEmail(form, setCookies);
        }
        String mobile = bareMobile(form.getOrDefault("account", "").trim());
        if (find(mobile) != null) {
            return error(1037, "该手机号已注册");
        }
        if (!takeSmsCode(mobile, form.getOrDefault("smscode", ""))) {
            return error(1351, "短信验证码错误");
        }
        String qid = String.valueOf(nextQid++);
        Account account = new Account(qid, mobile, form.getOrDefault("password", ""),
                mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4), mobile, "");
        accounts.put(mobile, account);
        return loggedIn(account, setCookies);
    }

    /** An e-mail registration with the code sent to the address; the user comes back under "data". */
    private Map<String, Object> registerEmail(Map<String, String> form, Map<String, String> setCookies) {
        String email = form.getOrDefault("account", "").trim();
        if (find(email) != null) {
            return error(1037, "该邮箱已注册");
        }
        if (!takeCode(emailCodes, email, form.getOrDefault("emailcode", ""))) {
            return error(1351, "邮箱验证码错误");
        }
        Account account = new Account(String.valueOf(nextQid++), email, form.getOrDefault("password", ""),
                email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')), "", email);
        accounts.put(email, account);
        Map<String, Object> answer = loggedIn(account, setCookies);
        answer.put("data", answer.remove("user"));
        return answer;
    }

    private synchronized Map<String, Object> findPassword(Map<String, String> form, Map<String, String> cookies,
                                                          Map<String, String> setCookies) {
        String name = form.getOrDefault("account", "").trim();
        Account account = name.isEmpty() ? sessionAccount(cookies) : find(bareMobile(name));
        if (account == null) {
            return name.isEmpty() ? error(5001, "未登录") : error(1660, "帐号不存在");
        }
        if (form.containsKey("emailcode")) {
            if (!takeCode(emailCodes, account.email(), form.get("emailcode"))) {
                return error(1351, "邮箱验证码错误");
            }
        } else if (!takeSmsCode(account.mobile(), form.getOrDefault("smscode", ""))) {
            return error(1351, "短信验证码错误");
        }
        String password = form.getOrDefault("newpwd", "");
        if (password.isEmpty()) {
            return error(1002, "密码不能为空");
        }
        account = new Account(account.qid(), account.username(), password, account.nickname(), account.mobile(),
                account.email());
        accounts.put(account.username(), account);
        failures.remove(account.username());
        return "1".equals(form.get("autoLogin")) ? loggedIn(account, setCookies) : error(0, "");
    }

    private synchronized Map<String, Object> checkWeakPassword(Map<String, String> form, Map<String, String> cookies) {
        if (cookies.containsKey("Q") && sessionAccount(cookies) == null) {
            return error(5001, "未登录");
        }
        return form.getOrDefault("pwd", "").isEmpty() ? error(1002, "密码不能为空") : error(0, "");
    }

    private synchronized Map<String, Object> bindMobileCheck(Map<String, String> form, Map<String, String> cookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        Account holder = find(bareMobile(form.getOrDefault("mobile", "").trim()));
        Map<String, Object> answer = error(0, "");
        boolean shared = holder != null && !holder.qid().equals(account.qid()) && "1".equals(form.get("multi_bind"));
        answer.put("status", holder == null ? 0 : holder.qid().equals(account.qid()) ? 1 : shared ? 3 : 2);
        if (shared) {
            answer.put("show_tips", 1);
            answer.put("tips", "该手机号已绑定其他帐号$$继续绑定后两个帐号共用此手机号");
        }
        return answer;
    }

    private synchronized Map<String, Object> bindMobile(Map<String, String> form, Map<String, String> cookies,
                                                        Map<String, String> setCookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        String mobile = bareMobile(form.getOrDefault("mobile", "").trim());
        String vt = form.getOrDefault("vt", "");
        if (!vt.isEmpty() && !account.qid().equals(bindTokens.get(vt))) {
            return error(1352, "验证已失效，请重新验证");
        }
        if (!takeSmsCode(mobile, form.getOrDefault("smscode", ""))) {
            return error(1351, "短信验证码错误");
        }
        bindTokens.remove(vt);
        Account holder = find(mobile);
        if (holder != null && !holder.qid().equals(account.qid())) {
            String force = form.getOrDefault("force_bind", "0");
            if (!"1".equals(force) && !"2".equals(force)) {
                return error(1106, "该手机号已绑定其他帐号");
            }
            if ("1".equals(force)) {
                accounts.put(holder.username(), new Account(holder.qid(), holder.username(), holder.passwordMd5(),
                        holder.nickname(), "", holder.email()));
            }
        }
        accounts.put(account.username(), new Account(account.qid(), account.username(), account.passwordMd5(),
                account.nickname(), mobile, account.email()));
        setCookies.put("Q", cookies.get("Q"));
        setCookies.put("T", cookies.get("T"));
        return error(0, "");
    }

    private synchronized Map<String, Object> userInfo(Map<String, String> cookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        Map<String, Object> answer = error(0, "");
        answer.put("user", user(account));
        return answer;
    }

    private synchronized Map<String, Object> oauthLogin(Map<String, String> form, Map<String, String> setCookies) {
        String third = oauthCodes.get(form.getOrDefault("code", ""));
        if (third == null || !third.startsWith(form.getOrDefault("platform", "") + "|")) {
            return error(1020, "授权失败，请重试");
        }
        oauthCodes.remove(form.get("code"));
        String username = thirdUsers.get(third);
        if (username == null && ("1".equals(form.get("set_userinfo")) || "2".equals(form.get("set_userinfo")))) {
            String accessToken = token();
            completions.put(accessToken, third);
            Map<String, Object> answer = error(0, "");
            answer.put("access_token", accessToken);
            answer.put("openid", third.substring(third.indexOf('|') + 1));
            return answer;
        }
        return loggedIn(accounts.get(username == null ? newThirdAccount(third, "", "", "") : username), setCookies);
    }

    /** Makes the account of a platform's user, with a mobile and password if given; returns its user name. */
    private String newThirdAccount(String third, String mobile, String passwordMd5, String email) {
        String username = third.replace('|', '_');
        String qid = String.valueOf(nextQid++);
        accounts.put(username, new Account(qid, username, passwordMd5, "用户" + qid, mobile, email));
        thirdUsers.put(third, username);
        return username;
    }

    private synchronized Map<String, Object> completeOauthLogin(Map<String, String> form, Map<String, String> setCookies) {
        String accessToken = form.getOrDefault("access_token", "");
        String third = completions.get(accessToken);
        if (third == null || !third.equals(form.getOrDefault("platform", "") + "|" + form.getOrDefault("openid", ""))) {
            return error(1020, "授权失败，请重试");
        }
        String username;
        if ("1".equals(form.get("skip_fill"))) {
            username = newThirdAccount(third, "", "", "");
        } else {
            boolean byEmail = form.containsKey("email");
            String to = byEmail ? form.get("email").trim() : bareMobile(form.getOrDefault("mobile", "").trim());
            Map<String, String> codes = byEmail ? emailCodes : smsCodes;
            if (to.isEmpty() || !form.getOrDefault(byEmail ? "emailcode" : "smscode", "").equals(codes.get(to))) {
                return error(1351, "验证码错误");
            }
            String password = form.getOrDefault("password", "");
            Account holder = find(to);
            if (holder != null && password.isEmpty()) {
                Map<String, Object> answer = error(0, "");
                answer.put("access_token", accessToken);
                return answer;
            }
            if (holder != null && !holder.passwordMd5().equals(password)) {
                return error(5009, "帐号或密码错误");
            }
            codes.remove(to);
            smsSends.remove(to);
            if (holder != null) {
                thirdUsers.put(third, holder.username());
                username = holder.username();
            } else {
                username = newThirdAccount(third, byEmail ? "" : to, password, byEmail ? to : "");
            }
        }
        completions.remove(accessToken);
        return loggedIn(accounts.get(username), setCookies);
    }

    private synchronized Map<String, Object> checkAccountExist(String mobile) {
        return find(bareMobile(mobile.trim())) != null ? error(0, "") : error(1037, "帐号不存在");
    }

    private synchronized Map<String, Object> secWays(Map<String, String> cookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        String vt = token();
        secWayTokens.put(vt, account.qid());
        Map<String, Object> answer = error(0, "");
        answer.put("vt", vt);
        answer.put("login_email", account.email());
        return answer;
    }

    private synchronized Map<String, Object> sendEmsCode(Map<String, String> form, Map<String, String> cookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        String email = form.getOrDefault("email", "").trim();
        if (email.isEmpty() || !email.equals(account.email())) {
            return error(1660, "邮箱不是该帐号的");
        }
        emailCodes.put(email, String.valueOf(100000 + random.nextInt(900000)));
        return error(0, "");
    }

    private synchronized Map<String, Object> checkSecWay(Map<String, String> form, Map<String, String> cookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        if (!account.qid().equals(secWayTokens.get(form.getOrDefault("vt", "")))) {
            return error(1352, "验证已失效，请重新验证");
        }
        if (!takeCode(emailCodes, account.email(), form.getOrDefault("vc", ""))) {
            return error(1351, "邮箱验证码错误");
        }
        secWayTokens.remove(form.get("vt"));
        String vt = token();
        bindTokens.put(vt, account.qid());
        Map<String, Object> answer = error(0, "");
        answer.put("vt", vt);
        return answer;
    }

    /** The account of the session that the Q and T cookies name, as the table holds it now. */
    private synchronized Map<String, Object> oauthBind(Map<String, String> form, Map<String, String> cookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        String third = oauthCodes.get(form.getOrDefault("code", ""));
        if (third == null || !third.startsWith(form.getOrDefault("platform", "") + "|")) {
            return error(1020, "授权失败，请重试");
        }
        oauthCodes.remove(form.get("code"));
        Account holder = accounts.get(thirdUsers.get(third));
        if (holder != null && !holder.qid().equals(account.qid())) {
            Map<String, Object> answer = error(1036, "该帐号已绑定其他帐号");
            answer.put("errDetail", Map.of("nickname", holder.nickname(), "mobile", holder.mobile(),
                    "binduid", third.substring(third.indexOf('|') + 1), "bindqid", holder.qid()));
            return answer;
        }
        thirdUsers.put(third, account.username());
        return error(0, "");
    }

    private synchronized Map<String, Object> oauthForceRebind(Map<String, String> form, Map<String, String> cookies) {
        Account account = sessionAccount(cookies);
        if (account == null) {
            return error(5001, "未登录");
        }
        String third = form.getOrDefault("platform", "") + "|" + form.getOrDefault("binduid", "");
        Account holder = accounts.get(thirdUsers.get(third));
        if (holder == null || !holder.qid().equals(form.get("bindqid"))) {
            return error(1020, "授权失败，请重试");
        }
        thirdUsers.put(third, account.username());
        return error(0, "");
    }

    private Account sessionAccount(Map<String, String> cookies) {
        String qid = sessions.get(cookies.get("Q") + "|" + cookies.get("T"));
        if (qid == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.qid().equals(qid)) {
                return account;
            }
        }
        return null;
    }

    private static String bareMobile(String mobile) {
        return mobile.startsWith("+86") ? mobile.substring(3) : mobile;
    }

    private synchronized Map<String, Object> captcha() {
        String sc = token();
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(sc, code);
        Map<String, Object> answer = error(0, "");
        answer.put("sc", sc);
        answer.put("captcha", Base64.getEncoder().encodeToString(Png.digits(96, 40, 0x5C6BC0, 0xFFFFFF, code)));
        return answer;
    }

    private synchronized Map<String, Object> logout(Map<String, String> cookies) {
        if (sessions.remove(cookies.get("Q") + "|" + cookies.get("T")) == null) {
            return error(5001, "未登录");
        }
        return error(0, "");
    }

    private synchronized Map<String, Object> modifyHead(Map<String, String> cookies, String picture) {
        String qid = sessions.get(cookies.get("Q") + "|" + cookies.get("T"));
        if (qid == null) {
            return error(5001, "未登录");
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(picture);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            return error(1002, "头像不能为空");
        }
        heads.put(qid, bytes);
        headUrls.put(qid, "http://" + HOST + "/head/" + qid + ".png?v=" + (++headUploads));
        Map<String, Object> answer = error(0, "");
        answer.put("head_pic", headUrls.get(qid));
        return answer;
    }

    private synchronized byte[] head(String qid) {
        return heads.get(qid);
    }

    /** An account by its user name, mobile or e-mail. */
    private Account find(String name) {
        for (Account account : accounts.values()) {
            if (account.username().equals(name) || !name.isEmpty() && (account.mobile().equals(name)
                    || account.email().equals(name))) {
                return account;
            }
        }
        return null;
    }

    private Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("qid", account.qid());
        user.put("username", account.username());
        user.put("nickname", account.nickname());
        user.put("loginemail", account.email());
        user.put("mobile", account.mobile());
        user.put("head_pic", headUrls.getOrDefault(account.qid(), ""));
        return user;
    }

    private static Map<String, Object> error(int errno, String errmsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errno", errno);
        answer.put("errmsg", errmsg);
        return answer;
    }

    private String token() {
        return new BigInteger(96, random).toString(36);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, Map<String, String> setCookies)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (setCookies != null) {
            for (Map.Entry<String, String> cookie : setCookies.entrySet()) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; path=/");
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
