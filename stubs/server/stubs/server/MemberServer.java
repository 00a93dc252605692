/*
 * The stand-in mall server's member pages and campaigns (part of the stand-in for the mall's
 * servers, see MallServer). Main host: /user/getCouponsInfo (a user's coupons by status),
 * /coupon/avaliableItem (the products a coupon applies to), /coupon/take when it carries the
 * coupon campaign's "coupon" list, and /app/eventPopup (the campaign pop-up). Points host:
 * /member/index (balance, today's check-in and the first page of the history), /member/pointsList,
 * /member/signin and /member/signinList. Pictures under /img/member_<name>.png.
 *
 * Everything is computed from the state kept here per user (qid of the common params): points
 * balance and history, the days checked in, the coupons held (used or not). Checking in once a day
 * adds points to the balance and the history; a second check-in the same day is refused. A
 * coupon's dates are counted from today, so one of them is always out of date. Tests change state
 * with addPoints, giveCoupon, useCoupon and setCampaign.
 */
package stubs.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class MemberServer {

    static final int LOGIN_FAIL = 1;
    static final int ALREADY_CHECKED_IN = 30001;
    static final int POINTS_PER_CHECK_IN = 5;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter COUPON_DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /**
     * The coupons there are: id, type, amount off, spent from, products (empty: all), first and
     * last day counted from today.
     */
    record Kind(String id, String type, String reduce, String limit, List<String> items, int from, int to) {
    }

    static final List<Kind> KINDS = List.of(
        new Kind("phone10", "ITEM", "10", "100", List.of("1001", "1002", "1003", "1004", "1005"), -10, 20),
        new Kind("all5", "ITEM", "5", "0", List.of(), -10, 20),
        new Kind("post8", "POSTAGE", "8", "0", List.of(), -10, 20),
        new Kind("old20", "ITEM", "20", "200", List.of("2004", "2005"), -40, -1),
        new Kind("new30", "ITEM", "30", "300", List.of("1001", "1002", "2004", "2005"), 0, 30),
        new Kind("new50", "ITEM", "50", "500", List.of(), 0, 30)
    );

    /** A user's points and check-ins. */
    private static final class Account {
        int balance;
        final List<Map<String, Object>> history = new ArrayList<>();  // newest first
        final TreeSet<LocalDate> checkIns = new TreeSet<>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** qid -> coupon id -> used. */
    private final Map<String, Map<String, Boolean>> coupons = new LinkedHashMap<>();
    /** The campaign /app/eventPopup answers: "promote", "newusercoupon" or none (null). */
    private String campaign = "promote";
    private int popupsServed;

    // ---- Set-up for tests ----

    public synchronized void addPoints(String qid, int points, String description) {
        record(account(qid), points, description);
    }

    public synchronized int balanceOf(String qid) {
        return account(qid).balance;
    }

    public synchronized void giveCoupon(String qid, String id) {
        coupons.computeIfAbsent(qid, k -> new LinkedHashMap<>()).putIfAbsent(id, false);
    }

    public synchronized void useCoupon(String qid, String id) {
        coupons.computeIfAbsent(qid, k -> new LinkedHashMap<>()).put(id, true);
    }

    public synchronized Map<String, Boolean> couponsOf(String qid) {
        return new LinkedHashMap<>(coupons.getOrDefault(qid, Map.of()));
    }

    public synchronized void setCampaign(String tag) {
        campaign = tag;
    }

    /** How many times /app/eventPopup was asked, so tests know the app's start has its pop-up. */
    public synchronized int popupsServed() {
        return popupsServed;
    }

    // ---- Requests ----

    /**
     * The JSON answer for a member path (a PNG's bytes for a picture), or null when the path is not
     * one of these.
     */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        if (path.startsWith("/img/member_") && path.endsWith(".png")) {
            return Png.solid(300, 400, path.contains("checkin") ? 0xFB8C00 : 0xE53935);
        }
        if (path.equals("/coupon/take") && !form.containsKey("coupon")) {
            return null;  // a product page's coupon: ProductServer's
        }
        if (qid.isEmpty() && (path.startsWith("/member/") || path.startsWith("/user/") || path.startsWith("/coupon/take"))) {
            return error(LOGIN_FAIL, "请先登录");
        }
        return switch (path) {
            case "/user/getCouponsInfo" -> couponList(qid, form.getOrDefault("status", "UNUSED"),
                    parse(form.get("page"), 1), parse(form.get("size"), 10), base);
            case "/coupon/avaliableItem" -> couponItems(form.getOrDefault("coupon", ""), base);
            case "/coupon/take" -> takeCampaignCoupons(qid, form.get("coupon"));
            case "/app/eventPopup" -> MallServer.answer("data", popup(base));
            case "/member/index" -> MallServer.answer("data", index(qid));
            case "/member/pointsList" -> MallServer.answer("data",
                    Map.of("data", page(account(qid).history, parse(form.get("pageNum"), 0), parse(form.get("pageSize"), 20))));
            case "/member/signin" -> checkIn(qid, base);
            case "/member/signinList" -> MallServer.answer("data", checkIns(qid, form.getOrDefault("query_month", "")));
            default -> null;
        };
    }

    /** data of /user/getCouponsInfo: PagedCouponList of the user's coupons in one status. */
    private Map<String, Object> couponList(String qid, String status, int page, int size, String base) {
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map.Entry<String, Boolean> held : coupons.getOrDefault(qid, Map.of()).entrySet()) {
            Kind kind = kind(held.getKey());
            boolean expired = kind != null && LocalDate.now().plusDays(kind.to()).isBefore(LocalDate.now());
            String state = held.getValue() ? "USED" : expired ? "EXPIRED" : "UNUSED";
            if (kind != null && state.equals(status)) {
                matching.add(coupon(kind, held.getValue(), expired, base));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("totalPage", Math.max(1, (matching.size() + size - 1) / size));
        data.put("coupons", page(matching, page - 1, size));
        return MallServer.answer("data", data);
    }

    private static Map<String, Object> coupon(Kind kind, boolean used, boolean expired, String base) {
        LocalDate today = LocalDate.now();
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("id", kind.id());
        coupon.put("type", kind.type());
        coupon.put("reduce", kind.reduce());
        coupon.put("limit", kind.limit());
        coupon.put("startTime", today.plusDays(kind.from()).format(COUPON_DAY));
        coupon.put("endTime", today.plusDays(kind.to()).format(COUPON_DAY));
        coupon.put("descList", List.of(kind.items().isEmpty() ? "全场通用" : "指定商品可用"));
        coupon.put("linkUrl", "iotmall://jump/Search");
        coupon.put("used", used ? "1" : "0");
        coupon.put("expire", expired ? "1" : "0");
        return coupon;
    }

    /** data of /coupon/avaliableItem: CouponProductResult, the products by id. */
    private Map<String, Object> couponItems(String id, String base) {
        Kind kind = kind(id);
        Map<String, Object> items = new LinkedHashMap<>();
        if (kind != null) {
            for (CatalogueServer.Product product : CatalogueServer.products()) {
                if (kind.items().isEmpty() || kind.items().contains(product.id())) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("item_id", product.id());
                    item.put("img_index", base + "/img/item_" + product.id() + ".png");
                    item.put("title", product.title());
                    item.put("price_sale", product.price());
                    items.put(product.id(), item);
                }
            }
        }
        return MallServer.answer("data", Map.of("items", items));
    }

    /**
     * The coupon campaign's /coupon/take: each coupon of the comma-separated list not yet held is
     * given; states tells each one's use: "0" usable, "1" used already.
     */
    private Map<String, Object> takeCampaignCoupons(String qid, String ids) {
        Map<String, Object> states = new LinkedHashMap<>();
        for (String id : ids.split(",")) {
            if (kind(id) == null) {
                continue;
            }
            giveCoupon(qid, id);
            states.put(id, Map.of("usable", coupons.get(qid).get(id) ? "1" : "0"));
        }
        return MallServer.answer("data", Map.of("states", states));
    }

    /** data of /app/eventPopup: PopDataBundle (tag, data: pic, url, desc, coupons), or none. */
    private Map<String, Object> popup(String base) {
        popupsServed++;
        if (campaign == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pic", base + "/img/member_" + campaign + ".png");
        if (campaign.equals("newusercoupon")) {
            List<Object> gifts = new ArrayList<>();
            for (Kind kind : KINDS) {
                if (kind.id().startsWith("new")) {
                    gifts.add(coupon(kind, false, false, base));
                }
            }
            data.put("desc", "新人专享优惠券");
            data.put("coupons", gifts);
        } else {
            data.put("url", base + "/qcms/help/couponrule.html");
            data.put("desc", "优惠券使用说明");
        }
        Map<String, Object> bundle = new LinkedHashMap<>();
        bundle.put("tag", campaign);
        bundle.put("data", data);
        return bundle;
    }

    /** data of /member/index: MyPoints with the first page of the history. */
    private Map<String, Object> index(String qid) {
        Account account = account(qid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("points", String.valueOf(account.balance));
        data.put("signin_flag", account.checkIns.contains(LocalDate.now()) ? 1 : 0);
        data.put("continuous_signin_days", streak(account));
        data.put("system_time", System.currentTimeMillis());
        data.put("goods", List.of());
        data.put("points_list", page(account.history, 0, 20));
        return data;
    }

    /** /member/signin: CheckInResult, or an error when today is checked in already. */
    private Map<String, Object> checkIn(String qid, String base) {
        Account account = account(qid);
        if (!account.checkIns.add(LocalDate.now())) {
            return error(ALREADY_CHECKED_IN, "今天已经签到过了");
        }
        record(account, POINTS_PER_CHECK_IN, "签到奖励");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("signin_status", 0);
        result.put("signin_msg", "签到成功，获得" + POINTS_PER_CHECK_IN + "积分");
        result.put("signin_days", account.checkIns.size());
        result.put("continuous_signin_days", streak(account));
        result.put("continuousSigninAwards", Map.of("image", base + "/img/member_checkin.png", "url", base + "/qcms/help/rulecoin.html"));
        return MallServer.answer("data", result);
    }

    /** data of /member/signinList: CheckInDates of the month (yyyyMM). */
    private Map<String, Object> checkIns(String qid, String month) {
        List<Object> days = new ArrayList<>();
        for (LocalDate day : account(qid).checkIns) {
            if (day.format(DAY).startsWith(month)) {
                days.add(Map.of("date", day.format(DAY)));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("award_list", List.of());
        data.put("signin_list", days);
        return data;
    }

    // ---- Helpers ----

    private Account account(String qid) {
        return accounts.computeIfAbsent(qid, k -> new Account());
    }

    private static void record(Account account, int points, String description) {
        account.balance += points;
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("description", description);
        point.put("create_time", System.currentTimeMillis());
        point.put("num", String.valueOf(Math.abs(points)));
        point.put("type", points >= 0 ? 0 : 1);
        account.history.add(0, point);
    }

    /** Days checked in without a gap, up to today (or yesterday, before today's check-in). */
    private static int streak(Account account) {
        LocalDate day = account.checkIns.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int days = 0;
        while (account.checkIns.contains(day)) {
            days++;
            day = day.minusDays(1);
        }
        return days;
    }

    private static Kind kind(String id) {
        for (Kind kind : KINDS) {
            if (kind.id().equals(id)) {
                return kind;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, int index, int size) {
        int from = Math.min(all.size(), Math.max(0, index) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("errno", code);
        json.put("errmsg", message);
        json.put("data", null);
        return json;
    }
}
