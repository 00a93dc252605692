/*
 * The stand-in mall server's member pages and campaigns (part of the stand-in for the mall's
 * servers, see MallServer). Main host: /user/getCouponsInfo (a user's coupons by status),
 * /coupon/avaliableItem (the products a coupon applies to), /coupon/take when it carries the
 * coupon campaign's "coupon" list, and /app/eventPopup (the campaign pop-up). Points host:
 * /member/index (balance, today's check-in and the first page of the history), /member/pointsList,
 * /member/signin and /member/signinList. Pictures under /img/member_<name>.png.
 * The VIP centre, growth value and savings (main host): /mcenter/myinfo, /mcenter/growthDetail,
 * /mcenter/growthActions, /mcenter/vipRights, /mcenter/vipBill, /itemDetail/vipGoods and
 * /coupon/config (the members' coupons, taken with /coupon/take by members only). Plain pages: the
 * help and rule pages /qcms/help/couponrule.html, rulecoin.html, vipgrowth.html, viprights.html and
 * the membership's page /shop/vipjoin.
 *
 * Everything is computed from the state kept here per user (qid of the common params): points
 * balance and history, the days checked in, the coupons held (used or not; those taken on product
 * pages and in the cart too, see ProductServer.couponKind). Checking in once a day
 * adds points to the balance and the history; a second check-in the same day is refused. A
 * coupon's dates are counted from today, so one of them is always out of date. A user's level
 * follows the growth value; a member's savings bill lists what each order saved. Tests change state
 * with addPoints, giveCoupon, useCoupon, setCampaign, setVip, addGrowth and addSaving.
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
    static final int NOT_VIP = 30101;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter COUPON_DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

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
        new Kind("new50", "ITEM", "50", "500", List.of(), 0, 30),
        new Kind("vip10", "ITEM", "10", "99", List.of(), 0, 30),
        new Kind("vip30", "ITEM", "30", "300", List.of("2004", "2005"), 0, 30),
        new Kind("vip50", "ITEM", "50", "0", List.of("1001"), 0, 30)
    );

    /** The growth levels: code, name and the growth value they start at. */
    record Level(String code, String name, int from) {
    }

    static final List<Level> LEVELS = List.of(new Level("1001", "青铜会员", 0), new Level("2001", "白银会员", 1000),
        new Level("3001", "黄金会员", 3000), new Level("4001", "钻石会员", 6000));

    /** A user's points and check-ins. */
    private static final class Account {
        int balance;
        final List<Map<String, Object>> history = new ArrayList<>();  // newest first
        final TreeSet<LocalDate> checkIns = new TreeSet<>();
        int growth;
        String grown = "";  // "1" after a rise, "0" after a fall, "" before any change
        LocalDate vipFrom;
        LocalDate vipTo;
        final List<String[]> savings = new ArrayList<>();  // description, spent, saved

        boolean vip() {
            return vipTo != null && !vipTo.isBefore(LocalDate.now());
        }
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

    /** Makes the user a member since daysAgo days, for daysLeft more days (a negative daysLeft: lapsed). */
    public synchronized void setVip(String qid, int daysAgo, int daysLeft) {
        account(qid).vipFrom = LocalDate.now().minusDays(daysAgo);
        account(qid).vipTo = LocalDate.now().plusDays(daysLeft);
    }

    public synchronized void addGrowth(String qid, int value) {
        Account account = account(qid);
        account.growth = Math.max(0, account.growth + value);
        account.grown = value >= 0 ? "1" : "0";
    }

    /** An order of a member's: what it cost and what the membership saved on it. */
    public synchronized void addSaving(String qid, String description, String spent, String saved) {
        account(qid).savings.add(new String[] {description, spent, saved});
    }

    /** How many times /app/eventPopup was asked, so tests know the app's start has its pop-up. */
    public synchronized int popupsServed() {
        return popupsServed;
    }

    // ---- Requests ----

    /**
     * The JSON answer for a member path (a PNG's bytes for a picture, a Page for a help page), or
     * null when the path is not one of these.
     */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        if (path.startsWith("/img/member_") && path.endsWith(".png")) {
            return Png.solid(300, 400, path.contains("checkin") ? 0xFB8C00 : 0xE53935);
        }
        if (path.equals("/coupon/take") && !form.containsKey("coupon")) {
            return null;  // a product page's coupon: ProductServer's
        }
        if (qid.isEmpty() && (path.startsWith("/member/") || path.startsWith("/user/") || path.startsWith("/coupon/take")
                || path.startsWith("/mcenter/"))) {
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
            case "/qcms/help/couponrule.html", "/qcms/help/rulecoin.html", "/qcms/help/vipgrowth.html",
                    "/qcms/help/viprights.html", "/shop/vipjoin" -> helpPage(path);
            case "/mcenter/myinfo" -> MallServer.answer("data", myInfo(qid, base));
            case "/mcenter/growthDetail" -> MallServer.answer("data", growthDetail(qid, base));
            case "/mcenter/growthActions" -> MallServer.answer("data", Map.of("data", growthActions(qid)));
            case "/mcenter/vipRights" -> MallServer.answer("data", Map.of("data", vipRights(base)));
            case "/mcenter/vipBill" -> MallServer.answer("data", vipBill(qid));
            case "/itemDetail/vipGoods" -> MallServer.answer("data", Map.of("datas",
                    page(vipGoods(base), parse(form.get("page"), 1) - 1, parse(form.get("size"), 30))));
            case "/coupon/config" -> MallServer.answer("data", Map.of("couponlist", vipCoupons(qid)));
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
        if (ids.startsWith("vip") && !account(qid).vip()) {
            return error(NOT_VIP, "开通会员后才能领取");
        }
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

    /** data of /mcenter/myinfo: UserInfo, the user's level, points, growth and membership. */
    private Map<String, Object> myInfo(String qid, String base) {
        Account account = account(qid);
        Level level = level(account.growth);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("levelCode", level.code());
        info.put("levelName", level.name());
        info.put("levelIcon", base + "/img/member_level_" + level.code() + ".png");
        info.put("points", String.valueOf(account.balance));
        info.put("pointUrl", "iotmall://jump/MyPoint");
        info.put("growthValue", String.valueOf(account.growth));
        info.put("isGrown", account.grown);
        info.put("isVip", account.vip() ? "1" : "0");
        if (account.vipTo != null) {
            info.put("vipStartDate", account.vipFrom.toString());
            info.put("vipEndDate", account.vipTo.toString());
        }
        info.put("hasDiscount", String.format("%.2f", saved(account)));
        info.put("title", "VIP会员");
        info.put("text", account.vip() ? "有效期至" + account.vipTo : "开通会员享专属折扣");
        info.put("block_bt_forward", "1");  // no block_bt_url: the button opens the VIP centre
        info.put("isUpgrade", false);
        return info;
    }

    /** data of /mcenter/growthDetail: ValueDetail, the levels and how far the user is from the next. */
    private Map<String, Object> growthDetail(String qid, String base) {
        int growth = account(qid).growth;
        Level level = level(growth);
        List<Object> levels = new ArrayList<>();
        for (Level each : LEVELS) {
            levels.add(Map.of("code", each.code(), "title", each.name(), "value", String.valueOf(each.from()),
                "icon", base + "/img/member_level_" + each.code() + ".png",
                "maxIcon", base + "/img/member_level_big_" + each.code() + ".png"));
        }
        int next = LEVELS.indexOf(level) + 1;
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("levelInfo", levels);
        detail.put("curLevel", level.code());
        detail.put("curGrowthValue", String.valueOf(growth));
        if (next < LEVELS.size()) {
            detail.put("leftGrowthValue", String.valueOf(LEVELS.get(next).from() - growth));
        } else {
            detail.put("fullGrowthText", "已是最高等级");
        }
        return detail;
    }

    /** The quests of /mcenter/growthActions (ValueQuest): today's check-in is done once checked in. */
    private List<Object> growthActions(String qid) {
        boolean checkedIn = account(qid).checkIns.contains(LocalDate.now());
        Map<String, Object> checkIn = new LinkedHashMap<>();
        checkIn.put("title", "每日签到");
        checkIn.put("desc", "签到一次得成长值");
        checkIn.put("btnName", checkedIn ? null : "去签到");
        checkIn.put("url", "iotmall://jump/MyPoint");
        return List.of(checkIn, Map.of("title", "购物", "desc", "每消费1元得1成长值", "btnName", "去逛逛",
            "url", "iotmall://jump/Search"));
    }

    /** The member pages' help and rule pages and the membership's page, from the rules kept here. */
    private static ProductServer.Page helpPage(String path) {
        List<String> lines = new ArrayList<>();
        return switch (path) {
            case "/qcms/help/couponrule.html" -> new ProductServer.Page("优惠券使用说明", List.of(
                    "优惠券在有效期内可用，过期作废；满减券在商品金额达到门槛时可用。",
                    "指定商品的优惠券仅限所列商品使用；会员专享券仅会员可领。"));
            case "/qcms/help/rulecoin.html" -> new ProductServer.Page("积分规则", List.of(
                    "每天签到一次得 " + POINTS_PER_CHECK_IN + " 积分，同一天只能签到一次。",
                    "积分的每一笔收支都记在积分明细里。"));
            case "/qcms/help/vipgrowth.html" -> {
                LEVELS.forEach(level -> lines.add(level.name() + "：成长值 " + level.from() + " 起"));
                lines.add("每日签到得成长值，每消费1元得1成长值。");
                yield new ProductServer.Page("成长值说明", lines);
            }
            case "/qcms/help/viprights.html" -> {
                vipRights("").forEach(right -> lines.add((((Map<?, ?>) right).get("title") + " " + ((Map<?, ?>) right).get("tag")).strip()));
                yield new ProductServer.Page("会员权益", lines);
            }
            default -> new ProductServer.Page("开通会员", List.of(
                    "会员享有会员价、专属优惠券、积分加倍和专属客服，详见会员权益。", "本页暂不提供在线开通。"));
        };
    }

    /** The rights of /mcenter/vipRights (VipRight). */
    private static List<Object> vipRights(String base) {
        List<Object> rights = new ArrayList<>();
        String[][] all = {{"会员价", "95折"}, {"专属优惠券", ""}, {"积分加倍", ""}, {"专属客服", ""}};
        for (int i = 0; i < all.length; i++) {
            rights.add(Map.of("icon", base + "/img/member_right_" + i + ".png", "title", all[i][0], "tag", all[i][1],
                "url", base + "/qcms/help/viprights.html", "hidden", "0"));
        }
        return rights;
    }

    /** data of /mcenter/vipBill: VipSaves, the membership's days and what its orders saved. */
    private Map<String, Object> vipBill(String qid) {
        Account account = account(qid);
        Map<String, Object> bill = new LinkedHashMap<>();
        if (account.vip()) {
            bill.put("vipRemainDays", "会员剩余" + (account.vipTo.toEpochDay() - LocalDate.now().toEpochDay()) + "天");
            bill.put("vipStartDate", account.vipFrom.toString());
            bill.put("vipDays", String.valueOf(LocalDate.now().toEpochDay() - account.vipFrom.toEpochDay()));
        }
        double spent = 0;
        List<Object> details = new ArrayList<>();
        for (String[] saving : account.savings) {
            spent += Double.parseDouble(saving[1]);
            details.add(Map.of("desc", saving[0], "money", "-" + saving[2]));
        }
        if (!details.isEmpty()) {
            bill.put("consumeMoney", String.format("%.2f", spent));
            bill.put("discountMoney", String.format("%.2f", saved(account)));
        }
        bill.put("details", details);
        return bill;
    }

    /** The goods of /itemDetail/vipGoods (VipProduct): the catalogue at its members' prices. */
    private static List<Map<String, Object>> vipGoods(String base) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("item_id", product.id());
            item.put("img_list", base + "/img/item_" + product.id() + ".png");
            item.put("title", product.title());
            item.put("price_sale", product.price());
            item.put("price_market", product.marketPrice());
            item.put("vipPrice", product.vipPrice());
            goods.add(item);
        }
        return goods;
    }

    /** The members' coupons of /coupon/config (VipCoupon): each can be taken once. */
    private List<Object> vipCoupons(String qid) {
        List<Object> list = new ArrayList<>();
        for (Kind kind : KINDS) {
            if (!kind.id().startsWith("vip")) {
                continue;
            }
            Map<String, Object> coupon = new LinkedHashMap<>();
            coupon.put("coupon_id", kind.id());
            coupon.put("type", kind.items().isEmpty() ? "ALL" : kind.items().size() == 1 ? "SINGLE" : "PART");
            coupon.put("item_id", kind.items().size() == 1 ? kind.items().get(0) : null);
            coupon.put("comment", kind.items().isEmpty() ? "全场通用" : "指定商品可用");
            coupon.put("full", kind.limit());
            coupon.put("minus", kind.reduce());
            coupon.put("start_time", String.valueOf(epochMillis(LocalDate.now().plusDays(kind.from()))));
            coupon.put("end_time", String.valueOf(epochMillis(LocalDate.now().plusDays(kind.to()))));
            coupon.put("can_take", !coupons.getOrDefault(qid, Map.of()).containsKey(kind.id()));
            list.add(coupon);
        }
        return list;
    }

    // ---- Helpers ----

    private static Level level(int growth) {
        Level level = LEVELS.get(0);
        for (Level each : LEVELS) {
            if (growth >= each.from()) {
                level = each;
            }
        }
        return level;
    }

    private static double saved(Account account) {
        double saved = 0;
        for (String[] saving : account.savings) {
            saved += Double.parseDouble(saving[2]);
        }
        return saved;
    }

    private static long epochMillis(LocalDate day) {
        return day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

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
        return ProductServer.couponKind(id);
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
