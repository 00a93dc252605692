/*
 * The stand-in mall server's product pages (part of the stand-in for the mall's servers, see
 * MallServer): the detail of a catalogue product and what a user does from it. Main host:
 * /itemDetail/itemInfo and /itemDetail/itemSimpleInfo, /shop/getcartnum, /cart/addtocart,
 * /neworder/order, /itemDetail/getCouponsInfo and the coupons' take URL (/coupon/take), /favo/add,
 * /favo/del, /favo/list, /tuan/start, /tuan/listcurrentitem and the group page /tuan/tuanlist;
 * reviews host: /comment/findProductDetailComment.
 *
 * Everything is computed from the catalogue (CatalogueServer: products, prices, stock) and the
 * state kept here per user (qid of the common params): favourites, open groups, pending orders,
 * and the price each cart line was added at (the cart itself is MallServer's, the coupons taken
 * MemberServer's, so they show in My coupons).
 * Products of one sub-category and brand are one product's models: its one specification. Tests
 * change state with setPrice, setLimit and addReview; DiscussionServer adds the reviews users post.
 */
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductServer {

    /** The codes of the order check (HttpError.ErrorCode of the app). */
    static final int LOGIN_FAIL = 1;
    static final int PRODUCT_MISSING = 20;
    static final int ALL_SOLD_OUT = 70001;
    static final int SOME_SOLD_OUT = 70002;
    static final int PRICE_CHANGED = 70003;
    static final int OVER_BUY = 70004;

    /** A review: who, score, text, date, the URLs of its pictures. */
    record Review(String user, String score, String content, String date, List<String> pictures) {
    }

    /** An open group: its leader, the product, how many still have to join, when it closes. */
    private record Group(String id, String leader, String item, int left, long endsAt) {
    }

    /** A page to show (HTML), as opposed to a JSON answer. */
    public record Page(String title, List<String> paragraphs) {
    }

    private final MallServer mall;
    private final CatalogueServer catalogue;

    // State, guarded by this.
    private final Map<String, String> prices = new LinkedHashMap<>();
    private final Map<String, Integer> limits = new LinkedHashMap<>();
    private final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> cartPrices = new LinkedHashMap<>();
    private final Map<String, List<Review>> reviews = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private int nextId = 1;

    ProductServer(MallServer mall, CatalogueServer catalogue) {
        this.mall = mall;
        this.catalogue = catalogue;
        addReview("1001", "小林", "5", "拍照清晰，续航也不错。");
        addReview("1001", "阿杰", "4", "手感好，发货快。");
        addReview("2001", "王女士", "5", "夜视效果很好。");
    }

    // ---- Set-up for tests ----

    /** The product's selling price from now on (the catalogue's at start). */
    public synchronized void setPrice(String id, String price) {
        prices.put(id, price);
    }

    /** How many pieces one order may hold (0: no limit, the start). */
    public synchronized void setLimit(String id, int limit) {
        limits.put(id, limit);
    }

    public synchronized void addReview(String id, String user, String score, String content) {
        addReview(id, new Review(user, score, content, "2026-12-01", List.of()));
    }

    /** A review posted for the product (DiscussionServer), shown first. */
    synchronized void addReview(String id, Review review) {
        reviews.computeIfAbsent(id, k -> new ArrayList<>()).add(0, review);
    }

    /** The product's reviews, newest first. */
    synchronized List<Review> reviewsOf(String id) {
        return new ArrayList<>(reviews.getOrDefault(id, List.of()));
    }

    /** The orders made so far, newest last: id, qid, items (id -> count), total. */
    public synchronized List<Map<String, Object>> orders() {
        return new ArrayList<>(orders);
    }

    /** The ids of the coupons the user holds (MemberServer's), those taken on product pages among them. */
    synchronized Set<String> couponsTakenBy(String qid) {
        return new LinkedHashSet<>(mall.members().couponsOf(qid).keySet());
    }

    public synchronized Set<String> favouritesOf(String qid) {
        return new LinkedHashSet<>(favourites.getOrDefault(qid, Set.of()));
    }

    // ---- Requests ----

    /** The answer for one of these paths (a JSON object or a Page), or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        return switch (path) {
            case "/itemDetail/itemInfo" -> detail(form.getOrDefault("itemId", ""), qid, base);
            case "/itemDetail/itemSimpleInfo" -> simpleInfo(form.getOrDefault("itemId", ""), base);
            case "/shop/getcartnum" -> MallServer.answer("data", cartPieces(qid));
            case "/cart/addtocart" -> addToCart(qid, form.getOrDefault("itemId", ""), parse(form.get("num"), 1));
            case "/neworder/order" -> order(qid, form, base);
            case "/itemDetail/getCouponsInfo" -> coupons(form.getOrDefault("itemId", ""), parse(form.get("page"), 1), qid, base);
            case "/coupon/take" -> takeCoupon(qid, form.getOrDefault("id", ""));
            case "/favo/add" -> favourite(qid, form.getOrDefault("item_id", ""), true);
            case "/favo/del" -> favourite(qid, form.getOrDefault("item_id", ""), false);
            case "/favo/list" -> favouriteList(qid, parse(form.get("page"), 0), parse(form.get("size"), 10), base);
            case "/tuan/start" -> startGroup(qid, form);
            case "/tuan/listcurrentitem" -> MallServer.answer("data", Map.of("list", groupsOf(form.getOrDefault("item_id", ""), qid)));
            case "/tuan/tuanlist" -> groupPage(form.getOrDefault("id", ""));
            case "/comment/findProductDetailComment" -> MallServer.answer("data", discussions(form.getOrDefault("productId", "")));
            default -> null;
        };
    }

    static Map<String, Object> error(int code, String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("errno", code);
        json.put("errmsg", message);
        json.put("data", null);
        return json;
    }

    private static Map<String, Object> error(int code, String message, Object data) {
        Map<String, Object> json = error(code, message);
        json.put("data", data);
        return json;
    }

    String priceOf(CatalogueServer.Product product) {
        return prices.getOrDefault(product.id(), product.price());
    }

    static String imageUrl(String base, CatalogueServer.Product product) {
        return base + "/img/item_" + product.id() + ".png";
    }

    /** The video of a phone or camera (sub-categories 11 and 21); other products have none. */
    static String videoUrl(String base, CatalogueServer.Product product) {
        return product.subCategory().equals("11") || product.subCategory().equals("21")
                ? base + "/video/item_" + product.id() + ".mp4" : null;
    }

    /** The models of a product: the catalogue's products of its sub-category and brand. */
    private static List<CatalogueServer.Product> modelsOf(CatalogueServer.Product product) {
        List<CatalogueServer.Product> models = new ArrayList<>();
        for (CatalogueServer.Product other : CatalogueServer.products()) {
            if (other.subCategory().equals(product.subCategory()) && other.brand().equals(product.brand())) {
                models.add(other);
            }
        }
        return models;
    }

    /** data of /itemDetail/itemInfo: com.qihoo.mall.data.product.Product. */
    private Map<String, Object> detail(String id, String qid, String base) {
        CatalogueServer.Product product = CatalogueServer.product(id);
        if (product == null) {
            return error(PRODUCT_MISSING, "商品不存在");
        }
        String spu = "spu-" + product.subCategory() + "-" + product.brand();
        List<Object> values = new ArrayList<>();
        Map<String, String> titles = new LinkedHashMap<>();
        Map<String, Object> keys = new LinkedHashMap<>();
        for (CatalogueServer.Product model : modelsOf(product)) {
            values.add(Map.of("globalId", "v" + model.id(), "value", model.title()));
            titles.put(model.id(), model.title());
            keys.put(model.id(), Map.of(spu, "v" + model.id()));
        }
        int stock = catalogue.stockOf(id);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("status", stock > 0 ? 1 : 3);
        info.put("title", product.title());
        info.put("summary", CatalogueServer.brandName(product.brand()) + " · " + product.title());
        info.put("imgContent", List.of(imageUrl(base, product), imageUrl(base, product)));
        info.put("video", videoUrl(base, product));
        info.put("priceSale", priceOf(product));
        info.put("priceMarket", product.marketPrice());
        info.put("vipPrice", product.vipPrice());
        info.put("spuSpecifications", List.of(Map.of("globalId", spu, "code", spu, "name", "型号", "values", values)));
        info.put("specificationItemMap", titles);
        info.put("specificationKeys", keys);
        info.put("specificationKey", id);
        info.put("itemServiceInfo", List.of(Map.of("id", "1", "text", "七天无理由退货"), Map.of("id", "2", "text", "满99包邮")));
        info.put("activityTab", List.of());
        info.put("buyerRestrict", limits.getOrDefault(id, 0));

        Map<String, Object> current = new LinkedHashMap<>();
        current.put("groupType", product.tag() == 2 ? "GROUPBUY" : "NORMAL");
        current.put("tag", product.tag() == 2 ? "拼团" : "直降");
        current.put("text", "比市场价省" + (int) (Double.parseDouble(product.marketPrice()) - Double.parseDouble(priceOf(product))) + "元");
        current.put("tuanData", product.tag() == 2 ? Map.of("group", "2", "sponsor_price", product.vipPrice(), "saled", "0") : null);
        Map<String, Object> promotions = new LinkedHashMap<>();
        promotions.put("current", current);
        promotions.put("fullPromotionList", List.of(Map.of("tag", "满减", "promotionTitle", "满1000减50")));

        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("itemId", id);
        detail.put("content", "<p>" + product.title() + "</p>");
        detail.put("specification", List.of(Map.of("name", "品牌", "value", CatalogueServer.brandName(product.brand())),
                Map.of("name", "型号", "value", product.title())));
        detail.put("questions", List.of(Map.of("question", "支持发票吗？", "answer", "支持，下单时选择开具。")));

        List<String> couponTitles = new ArrayList<>();
        for (Map<String, Object> coupon : couponsOf(product.id(), product.title(), qid, base)) {
            couponTitles.add("满" + coupon.get("limit") + "减" + coupon.get("reduce"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemId", id);
        data.put("shareUrl", base + "/shop/item/" + id);
        data.put("promotion", promotions);
        data.put("itemInfo", info);
        data.put("estimatePoints", String.valueOf((int) Double.parseDouble(priceOf(product))));
        data.put("coupons", couponTitles);
        data.put("isFavo", favourites.getOrDefault(qid, Set.of()).contains(id) ? 1 : 0);
        data.put("cartNum", cartPieces(qid));
        data.put("canAddCart", stock > 0 ? "1" : "0");
        data.put("graphicDetail", detail);
        data.put("showComment", "1");
        return MallServer.answer("data", data);
    }

    /** data of /itemDetail/itemSimpleInfo: com.qihoo.mall.data.product.SubProduct. */
    private Map<String, Object> simpleInfo(String id, String base) {
        CatalogueServer.Product product = CatalogueServer.product(id);
        if (product == null) {
            return error(PRODUCT_MISSING, "商品不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imgContent", imageUrl(base, product));
        data.put("priceSale", priceOf(product));
        data.put("priceMarket", product.marketPrice());
        data.put("vipPrice", product.vipPrice());
        data.put("buyerRestrict", limits.getOrDefault(id, 0));
        data.put("status", catalogue.stockOf(id) > 0 ? 1 : 3);
        data.put("canAddCart", catalogue.stockOf(id) > 0 ? "1" : "0");
        return MallServer.answer("data", data);
    }

    private int cartPieces(String qid) {
        int pieces = 0;
        for (int count : mall.cartOf(qid).values()) {
            pieces += count;
        }
        return pieces;
    }

    /** /cart/addtocart: data is the pieces now in the cart. */
    private Map<String, Object> addToCart(String qid, String id, int count) {
        CatalogueServer.Product product = CatalogueServer.product(id);
        if (qid.isEmpty()) {
            return error(LOGIN_FAIL, "请先登录");
        }
        if (product == null) {
            return error(PRODUCT_MISSING, "商品不存在");
        }
        if (catalogue.stockOf(id) < mall.cartOf(qid).getOrDefault(id, 0) + count) {
            return error(ALL_SOLD_OUT, "库存不足");
        }
        mall.addToCart(qid, id, count);
        cartPrices.computeIfAbsent(qid, k -> new LinkedHashMap<>()).put(id, priceOf(product));
        return MallServer.answer("data", cartPieces(qid));
    }

    /**
     * /neworder/order: checkCart 0 orders the item_id (num pieces, in group tuan_id), 1 the cart,
     * 2 the same again leaving out what cannot be had. A line that is sold out, over its limit or
     * whose price changed since it went into the cart stops the order with the code of the first
     * such line and the lines concerned (ordermanager's OrderError); otherwise a pending order is
     * made and data is its com.qihoo.mall.data.order.OrderInfo.
     */
    private Map<String, Object> order(String qid, Map<String, String> form, String base) {
        if (qid.isEmpty()) {
            return error(LOGIN_FAIL, "请先登录");
        }
        String flag = form.getOrDefault("checkCart", "0");
        Map<String, Integer> lines = new LinkedHashMap<>();
        String single = form.getOrDefault("item_id", "");
        if (!single.isEmpty()) {
            lines.put(single, parse(form.get("num"), 1));
        } else {
            lines.putAll(mall.trolley().selectedOf(qid));
        }
        if (lines.isEmpty()) {
            return error(ALL_SOLD_OUT, "没有可结算的商品");
        }
        int code = 0;
        List<Object> problems = new ArrayList<>();
        Map<String, Integer> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            CatalogueServer.Product product = CatalogueServer.product(line.getKey());
            if (product == null) {
                continue;
            }
            int limit = limits.getOrDefault(product.id(), 0);
            String addedAt = single.isEmpty() ? cartPrices.getOrDefault(qid, Map.of()).get(product.id()) : null;
            int lineCode = 0;
            String message = null;
            if (catalogue.stockOf(product.id()) < line.getValue()) {
                lineCode = lines.size() == 1 ? ALL_SOLD_OUT : SOME_SOLD_OUT;
                message = "已售罄";
            } else if (limit > 0 && line.getValue() > limit) {
                lineCode = OVER_BUY;
                message = "限购" + limit + "件";
            } else if (addedAt != null && !addedAt.equals(priceOf(product))) {
                lineCode = PRICE_CHANGED;
                message = "价格已变为" + priceOf(product);
            }
            if (lineCode == 0) {
                ordered.put(product.id(), line.getValue());
            } else if (!flag.equals("2")) {
                code = code == 0 ? lineCode : code;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", product.title());
                item.put("picture", imageUrl(base, product));
                item.put("notEnoughNum", Math.max(0, line.getValue() - catalogue.stockOf(product.id())));
                item.put("num", line.getValue());
                item.put("stockMessage", message);
                item.put("message", message);
                item.put("status", lineCode == ALL_SOLD_OUT || lineCode == SOME_SOLD_OUT ? "soldout" : "ok");
                problems.add(item);
            }
        }
        if (code != 0 || ordered.isEmpty()) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("title", "部分商品无法购买");
            detail.put("tip", "请确认后继续");
            // A single sold-out product has nothing to continue with: the dialog's plain form.
            detail.put("itemInfos", code == ALL_SOLD_OUT ? List.of() : problems);
            return error(code == 0 ? ALL_SOLD_OUT : code, "商品无法购买", detail);
        }
        return MallServer.answer("data", newOrder(qid, ordered, single.isEmpty() ? mall.trolley().extrasOf(qid, base) : Map.of(), base));
    }

    /** An order of the lines, with the cart's gifts and mark-up items (extras, TrolleyServer.extrasOf). */
    private Map<String, Object> newOrder(String qid, Map<String, Integer> lines, Map<String, List<Object>> extras, String base) {
        List<Object> items = new ArrayList<>();
        double total = 0;
        for (Object markup : extras.getOrDefault("fullMarkupInfo", List.of())) {
            total += Double.parseDouble((String) ((Map<?, ?>) markup).get("priceMarkup"));
        }
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            CatalogueServer.Product product = CatalogueServer.product(line.getKey());
            total += Double.parseDouble(priceOf(product)) * line.getValue();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", product.id());
            info.put("title", product.title());
            info.put("picture", imageUrl(base, product));
            info.put("priceSale", priceOf(product));
            info.put("url", base + "/shop/item/" + product.id());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", product.id());
            item.put("count", line.getValue());
            item.put("text", "");
            item.put("itemInfo", info);
            items.add(item);
        }
        String amount = String.format(java.util.Locale.ROOT, "%.2f", total);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", "O" + (nextId++));
        record.put("qid", qid);
        record.put("items", lines);
        record.put("total", amount);
        orders.add(record);

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("totalCount", lines.values().stream().mapToInt(Integer::intValue).sum());
        info.put("items", items);
        info.putAll(extras);
        info.put("originTotal", amount);
        info.put("reduce", "0.00");
        info.put("postage", "0.00");
        info.put("total", amount);
        info.put("post_enabled", 1);
        info.put("pickup_enabled", 1);
        info.put("coupon", Map.of("couponList", List.of()));
        info.put("billType", "no");
        info.put("address", mall.checkout().addressesOf(qid));
        info.put("default_address_index", mall.checkout().defaultIndexOf(qid));
        record.put("form", info);
        return mall.checkout().form(record);
    }

    /**
     * A coupon of a product or shop (owner-1, owner-2) as MemberServer holds it once taken: ten off
     * from 100, taken by anyone; fifty off from 500, none left; from today for 30 days. Null for
     * another id.
     */
    static MemberServer.Kind couponKind(String id) {
        int dash = id.lastIndexOf('-');
        if (dash < 0) {
            return null;
        }
        String owner = id.substring(0, dash);
        List<String> items = CatalogueServer.product(owner) == null ? List.of() : List.of(owner);
        return switch (id.substring(dash + 1)) {
            case "1" -> new MemberServer.Kind(id, "ITEM", "10", "100", items, 0, 30);
            case "2" -> new MemberServer.Kind(id, "ITEM", "50", "500", items, 0, 30);
            default -> null;
        };
    }

    /** The coupons of a product or shop (owner, named title), see couponKind. */
    synchronized List<Map<String, Object>> couponsOf(String owner, String title, String qid, String base) {
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (String n : List.of("1", "2")) {
            MemberServer.Kind kind = couponKind(owner + "-" + n);
            Map<String, Object> coupon = new LinkedHashMap<>();
            coupon.put("id", kind.id());
            coupon.put("type", kind.type());
            coupon.put("reduce", kind.reduce());
            coupon.put("limit", kind.limit());
            coupon.put("startTime", LocalDate.now().plusDays(kind.from()).format(MemberServer.COUPON_DAY));
            coupon.put("endTime", LocalDate.now().plusDays(kind.to()).format(MemberServer.COUPON_DAY));
            coupon.put("descList", List.of(title + "可用"));
            coupon.put("takeUrl", base + "/coupon/take?id=" + kind.id());
            boolean taken = mall.members().couponsOf(qid).containsKey(kind.id());
            coupon.put("status", taken ? "2" : n.equals("2") ? "3" : "1");
            coupons.add(coupon);
        }
        return coupons;
    }

    /** data of /itemDetail/getCouponsInfo: com.qihoo.mall.data.coupon.PagedCouponList, one page. */
    private Map<String, Object> coupons(String id, int page, String qid, String base) {
        CatalogueServer.Product product = CatalogueServer.product(id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("totalPage", 1);
        data.put("coupons", product == null || page != 1 ? List.of() : couponsOf(product.id(), product.title(), qid, base));
        return MallServer.answer("data", data);
    }

    private Map<String, Object> takeCoupon(String qid, String id) {
        if (qid.isEmpty()) {
            return error(LOGIN_FAIL, "请先登录");
        }
        if (id.endsWith("-2")) {
            return error(ALL_SOLD_OUT, "优惠券已领完");
        }
        if (mall.members().couponsOf(qid).containsKey(id)) {
            return error(ALL_SOLD_OUT, "您已领取过该优惠券");
        }
        mall.members().giveCoupon(qid, id);
        return MallServer.answer("data", null);
    }

    /** item_id: one id, or a JSON array of ids (["a","b"]). */
    private Map<String, Object> favourite(String qid, String ids, boolean add) {
        if (qid.isEmpty()) {
            return error(LOGIN_FAIL, "请先登录");
        }
        Set<String> mine = favourites.computeIfAbsent(qid, k -> new LinkedHashSet<>());
        for (String id : ids.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (add && CatalogueServer.product(id) != null) {
                mine.remove(id);
                mine.add(id);
            } else if (!add) {
                mine.remove(id);
            }
        }
        return MallServer.answer("data", null);
    }

    /** /favo/list: the newest first, page from 0, as com.qihoo.mall.data.product.SimpleProductC. */
    private Map<String, Object> favouriteList(String qid, int page, int size, String base) {
        List<String> mine = new ArrayList<>(favourites.getOrDefault(qid, Set.of()));
        java.util.Collections.reverse(mine);
        List<Object> list = new ArrayList<>();
        for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
            CatalogueServer.Product product = CatalogueServer.product(mine.get(i));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("itemId", product.id());
            item.put("img", imageUrl(base, product));
            item.put("title", product.title());
            item.put("price_sale", priceOf(product));
            item.put("status", 1);
            item.put("sold_out", catalogue.stockOf(product.id()) > 0 ? 0 : 1);
            item.put("tag", List.of(CatalogueServer.brandName(product.brand())));
            list.add(item);
        }
        return MallServer.answer("data", list);
    }

    /** /tuan/start: joins the group tuan_id, or opens a new one (of two) with the caller as leader. */
    private Map<String, Object> startGroup(String qid, Map<String, String> form) {
        if (qid.isEmpty()) {
            return error(LOGIN_FAIL, "请先登录");
        }
        String item = form.getOrDefault("item_id", "");
        String id = form.getOrDefault("tuan_id", "");
        if (CatalogueServer.product(item) == null) {
            return error(PRODUCT_MISSING, "商品不存在");
        }
        if (id.isEmpty()) {
            id = "T" + (nextId++);
            groups.add(new Group(id, qid, item, 1, System.currentTimeMillis() + 24 * 3600_000L));
        } else {
            Group group = null;
            for (Group open : groups) {
                if (open.id().equals(id) && open.left() > 0) {
                    group = open;
                }
            }
            if (group == null) {
                return error(ALL_SOLD_OUT, "该团已结束");
            }
            groups.set(groups.indexOf(group), new Group(group.id(), group.leader(), group.item(), group.left() - 1, group.endsAt()));
        }
        return MallServer.answer("data", Map.of("tuan_id", id));
    }

    /** The open groups of a product others lead, as com.qihoo.mall.product.GroupInfo. */
    private List<Object> groupsOf(String item, String qid) {
        List<Object> list = new ArrayList<>();
        for (Group group : groups) {
            if (!group.item().equals(item) || group.left() <= 0 || group.leader().equals(qid)) {
                continue;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("tuan_id", group.id());
            info.put("qid", group.leader());
            info.put("user_name", "用户" + group.leader());
            info.put("left_people", String.valueOf(group.left()));
            info.put("left_time", Math.max(0, (group.endsAt() - System.currentTimeMillis()) / 1000));
            list.add(info);
        }
        return list;
    }

    private Page groupPage(String item) {
        List<String> lines = new ArrayList<>();
        for (Group group : groups) {
            if (group.item().equals(item) && group.left() > 0) {
                lines.add("用户" + group.leader() + " 的团，还差" + group.left() + "人");
            }
        }
        return new Page("正在拼团", lines.isEmpty() ? List.of("暂无正在进行的团") : lines);
    }

    /** data of /comment/findProductDetailComment: com.qihoo.mall.product.Discussions. */
    private Map<String, Object> discussions(String id) {
        List<Review> list = reviews.getOrDefault(id, List.of());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalShow", String.valueOf(list.size()));
        if (!list.isEmpty()) {
            Review review = list.get(0);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("name", review.user());
            user.put("levelName", "普通会员");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("score", review.score());
            info.put("content", review.content());
            info.put("createdTime", review.date());
            info.put("user", user);
            data.put("info", info);
        }
        return data;
    }

    private static int parse(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
