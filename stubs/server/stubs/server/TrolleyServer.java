package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the mall's cart paths: /cart/newcart (the cart as com.qihoo.mall.data.trolley.
 * TrolleyResult), /cart/newEditCart (select, add or take one, set the count, delete, delete into
 * the favourites), /cart/newBatchEditCart (select all, unselect all, delete the invalid lines) and
 * /cart/getCouponsInfo (the shop's coupons).
 * Each edit answers the cart as it now is. The lines and counts are MallServer's cart, prices and
 * stock the catalogue's (through ProductServer); kept here is only which lines the user unselected.
 * A line whose product is out of stock is sold out and never selected; one whose product is gone
 * is invalid. The total sums the selected lines.
 * Promotions (OFFERS) group the lines they take: a line is in the first offer that takes its
 * product unless the user changed it (newEditCart choose_promotion). An offer is active while its
 * selected lines sum to its until; then its gifts can be picked (choose_full_gifts, up to
 * GIFT_ALLOW) or its mark-up items bought at half price (choose_markup_item, listed by
 * /cart/getMarkupItemsList), which the total counts. /cart/getMoreItemsList lists an offer's
 * products to add, and /cart/addtocart with a promotionId adds one into that offer.
 */
final class TrolleyServer {
    private final MallServer mall;
    private final CatalogueServer catalogue;
    private final ProductServer products;

    // qid -> the item ids the user unselected; each set is replaced, not changed, so that orders
    // (ProductServer) read it without this lock.
    private final Map<String, Set<String>> unselected = new ConcurrentHashMap<>();

    /** A promotion: the products it takes, the total that makes it active, its gifts or mark-up items. */
    record Offer(String id, String type, String tag, String title, String desc, double until,
                 List<String> products, List<String> extras) {
    }

    static final List<Offer> OFFERS = List.of(
        new Offer("p2", "FullGift", "满赠", "满300元赠充电器", "领赠品", 300, List.of("2001", "2002", "3001"), List.of("4002", "4001")),
        new Offer("p3", "FullMarkup", "换购", "满200元加价换购耳机", "去换购", 200, List.of("2001", "2003", "3004"), List.of("4004", "4006")));
    static final int GIFT_ALLOW = 1;
    static final int RULE_BROKEN = 90001;

    // qid -> item id -> the offer the user moved the line to
    private final Map<String, Map<String, String>> moved = new ConcurrentHashMap<>();
    // qid -> offer id -> the gifts, or mark-up items, picked
    private final Map<String, Map<String, Set<String>>> picked = new ConcurrentHashMap<>();

    TrolleyServer(MallServer mall, CatalogueServer catalogue, ProductServer products) {
        this.mall = mall;
        this.catalogue = catalogue;
        this.products = products;
    }

    /** The answer for a cart path, or null when the path is not one. */
    synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        if (path.equals("/cart/getCouponsInfo")) {
            return shopCoupons(form.getOrDefault("shopId", ""), form.getOrDefault("page", "1"), qid, base);
        }
        int page = Math.max(1, parse(form.get("page")));
        if (path.equals("/cart/getMoreItemsList")) {
            return moreItems(offer(form.get("pid")), page, Math.max(1, parse(form.get("size"))), base);
        }
        if (path.equals("/cart/getMarkupItemsList")) {
            return markupItems(qid, offer(form.get("pid")), page, Math.max(1, parse(form.get("pageSize"))), base);
        }
        boolean addInto = path.equals("/cart/addtocart") && form.containsKey("promotionId");
        if (!addInto && !path.equals("/cart/newcart") && !path.equals("/cart/newEditCart") && !path.equals("/cart/newBatchEditCart")) {
            return null;
        }
        if (qid.isEmpty()) {
            Map<String, Object> json = MallServer.answer("data", null);
            json.put("errno", ProductServer.LOGIN_FAIL);
            json.put("errmsg", "请先登录");
            return json;
        }
        if (addInto) {
            String id = form.getOrDefault("item_id", "");
            Map<?, ?> added = (Map<?, ?>) products.answer(path, Map.of("qid", qid, "itemId", id, "num", form.getOrDefault("num", "1")), base);
            if (!Integer.valueOf(0).equals(added.get("errno"))) {
                return added;
            }
            move(qid, id, form.get("promotionId"));
        } else if (path.equals("/cart/newEditCart")) {
            String refused = edit(qid, form, base);
            if (refused != null) {
                return ProductServer.error(RULE_BROKEN, refused);
            }
        } else if (path.equals("/cart/newBatchEditCart")) {
            batchEdit(qid, form.getOrDefault("batchEdit", ""));
        }
        return MallServer.answer("data", cart(qid, base));
    }

    /** data of /cart/getCouponsInfo: the shop's coupons (PagedCouponList), taken at ProductServer's take URL. */
    private Map<String, Object> shopCoupons(String shopId, String page, String qid, String base) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("totalPage", 1);
        data.put("coupons", page.equals("1") ? products.couponsOf("shop" + shopId, "自营店铺", qid, base) : List.of());
        return MallServer.answer("data", data);
    }

    /** Drops what the user unselected, moved and picked, with the cart. */
    void forget(String qid) {
        unselected.remove(qid);
        moved.remove(qid);
        picked.remove(qid);
    }

    /** The lines of the cart of qid that go into an order: the selected ones. */
    Map<String, Integer> selectedOf(String qid) {
        Map<String, Integer> lines = mall.cartOf(qid);
        lines.keySet().removeAll(unselected.getOrDefault(qid, Set.of()));
        return lines;
    }

    /**
     * The gifts and mark-up items the cart holds (those picked in its active offers), one piece
     * each, as an order's fullGiftInfo and fullMarkupInfo (GiftC).
     */
    Map<String, List<Object>> extrasOf(String qid, String base) {
        Map<String, List<Object>> extras = new LinkedHashMap<>();
        extras.put("fullGiftInfo", new ArrayList<>());
        extras.put("fullMarkupInfo", new ArrayList<>());
        for (Offer offer : OFFERS) {
            if (sumOf(qid, offer) < offer.until()) {
                continue;
            }
            for (String id : picked.getOrDefault(qid, Map.of()).getOrDefault(offer.id(), Set.of())) {
                Map<String, Object> item = productOf(id, base);
                item.put("itemId", id);
                item.put("fullPromotionId", offer.id());
                item.put("tag", offer.tag());
                item.put("img", item.get("picture"));
                item.put("sendNumAmount", "1");
                item.put("num", "1");
                extras.get(offer.type().equals("FullGift") ? "fullGiftInfo" : "fullMarkupInfo").add(item);
            }
        }
        return extras;
    }

    /** Makes the edit; the reason when a promotion's rule refuses it, else null. */
    private String edit(String qid, Map<String, String> form, String base) {
        String edit = form.getOrDefault("edit", "");
        if (edit.equals("choose_full_gifts") || edit.equals("choose_markup_item")) {
            boolean gifts = edit.equals("choose_full_gifts");
            return pick(qid, JsonParser.parseString(form.getOrDefault(gifts ? "fullGiftInfo" : "fullMarkupItemInfo", "{}")).getAsJsonObject(), gifts);
        }
        JsonObject lines = JsonParser.parseString(form.getOrDefault("items", "{}")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> line : lines.entrySet()) {
            String id = line.getKey();
            JsonObject change = line.getValue().getAsJsonObject();
            String action = change.has("action") ? change.get("action").getAsString() : "";
            int num = change.has("num") ? change.get("num").getAsInt() : 0;
            int now = mall.cartOf(qid).getOrDefault(id, 0);
            switch (edit) {
                case "select" -> select(qid, id, action.equals("1"));
                case "add" -> setCount(qid, id, now, num + (action.equals("1") ? 1 : -1));
                case "input_item_num" -> setCount(qid, id, now, num);
                case "delete" -> mall.addToCart(qid, id, -now);
                case "delete_with_favor" -> {
                    mall.addToCart(qid, id, -now);
                    products.answer("/favo/add", Map.of("qid", qid, "item_id", id), base);
                }
                case "choose_promotion" -> move(qid, id, change.has("toPromotionId") ? change.get("toPromotionId").getAsString() : "");
                default -> {
                }
            }
        }
        return null;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Offer offer(String id) {
        return OFFERS.stream().filter(offer -> offer.id().equals(id)).findFirst().orElse(null);
    }

    /** The offer a line of the cart is in: the one the user moved it to, else the first that takes it. */
    private Offer offerOf(String qid, String id) {
        Offer chosen = offer(moved.getOrDefault(qid, Map.of()).get(id));
        return chosen != null ? chosen : OFFERS.stream().filter(offer -> offer.products().contains(id)).findFirst().orElse(null);
    }

    /** Moves a line into an offer that takes its product; others are ignored. */
    private void move(String qid, String id, String offerId) {
        Offer offer = offer(offerId);
        if (offer != null && offer.products().contains(id)) {
            moved.computeIfAbsent(qid, k -> new ConcurrentHashMap<>()).put(id, offerId);
        }
    }

    /** The sum of the selected lines in an offer, which makes it active once it reaches its until. */
    private double sumOf(String qid, Offer offer) {
        double sum = 0;
        for (Map.Entry<String, Integer> line : selectedOf(qid).entrySet()) {
            CatalogueServer.Product product = CatalogueServer.product(line.getKey());
            if (product != null && catalogue.stockOf(product.id()) >= line.getValue() && offer.equals(offerOf(qid, line.getKey()))) {
                sum += Double.parseDouble(products.priceOf(product)) * line.getValue();
            }
        }
        return sum;
    }

    /** Takes {offer id: {item id: "1"}} or {offer id: ""} (none) as the gifts, or mark-up items, picked. */
    private String pick(String qid, JsonObject choice, boolean gifts) {
        for (Map.Entry<String, JsonElement> entry : choice.entrySet()) {
            Offer offer = offer(entry.getKey());
            Set<String> ids = entry.getValue().isJsonObject() ? new LinkedHashSet<>(entry.getValue().getAsJsonObject().keySet()) : new LinkedHashSet<>();
            if (offer == null || offer.type().equals("FullGift") != gifts || !offer.extras().containsAll(ids)) {
                return "活动不存在";
            }
            if (!ids.isEmpty() && sumOf(qid, offer) < offer.until()) {
                return "未满足活动条件";
            }
            if (gifts && ids.size() > GIFT_ALLOW) {
                return "最多可选" + GIFT_ALLOW + "件商品";
            }
            for (String id : ids) {
                if (catalogue.stockOf(id) <= 0) {
                    return "该商品已抢光";
                }
            }
            picked.computeIfAbsent(qid, k -> new ConcurrentHashMap<>()).put(offer.id(), ids);
        }
        return null;
    }

    /** A product as the promotion lists carry it (SimpleProductD, SimpleProductJ). */
    private Map<String, Object> productOf(String id, String base) {
        CatalogueServer.Product product = CatalogueServer.product(id);
        int stock = catalogue.stockOf(id);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("title", product.title());
        item.put("url", base + "/shop/item/" + id);
        item.put("picture", ProductServer.imageUrl(base, product));
        item.put("priceSale", products.priceOf(product));
        item.put("priceMarket", product.marketPrice());
        item.put("priceMarkup", String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(products.priceOf(product)) / 2));
        item.put("buyerRestrict", 0);
        item.put("num", stock);
        item.put("status", stock > 0 ? "ok" : "soldout");
        return item;
    }

    /** data of /cart/getMoreItemsList: the offer's products, a page (CollectionResult). */
    private Map<String, Object> moreItems(Offer offer, int page, int size, String base) {
        List<String> ids = offer == null ? List.of() : offer.products();
        List<Object> items = new ArrayList<>();
        for (String id : ids.subList(Math.min(ids.size(), (page - 1) * size), Math.min(ids.size(), page * size))) {
            items.add(productOf(id, base));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        data.put("page", page);
        data.put("size", size);
        data.put("totalPage", (ids.size() + size - 1) / size);
        return MallServer.answer("data", data);
    }

    /** data of /cart/getMarkupItemsList: the offer's mark-up items, a page (TrolleyExchange). */
    private Map<String, Object> markupItems(String qid, Offer offer, int page, int size, String base) {
        if (qid.isEmpty() || offer == null || !offer.type().equals("FullMarkup")) {
            return ProductServer.error(RULE_BROKEN, "活动不存在");
        }
        boolean active = sumOf(qid, offer) >= offer.until();
        Set<String> chosen = picked.getOrDefault(qid, Map.of()).getOrDefault(offer.id(), Set.of());
        List<String> ids = offer.extras();
        List<Object> items = new ArrayList<>();
        for (String id : ids.subList(Math.min(ids.size(), (page - 1) * size), Math.min(ids.size(), page * size))) {
            Map<String, Object> item = productOf(id, base);
            item.put("canSelect", active);
            item.put("toast", active ? null : "未满足换购条件");
            item.put("selected", chosen.contains(id));
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalCount", String.valueOf(ids.size()));
        data.put("desc", active ? null : offer.title());
        data.put("items", items);
        return MallServer.answer("data", data);
    }

    /** An offer with lines in the cart, as com.qihoo.mall.data.trolley.Promotion. */
    private Map<String, Object> promotionOf(String qid, Offer offer, String base) {
        double sum = sumOf(qid, offer);
        boolean active = sum >= offer.until();
        boolean gifts = offer.type().equals("FullGift");
        Set<String> chosen = picked.getOrDefault(qid, Map.of()).getOrDefault(offer.id(), Set.of());
        List<Object> extras = new ArrayList<>();
        List<Object> chosenExtras = new ArrayList<>();
        for (String id : offer.extras()) {
            Map<String, Object> item = productOf(id, base);
            item.put("selected", chosen.contains(id));
            extras.add(item);
            if (active && chosen.contains(id)) {
                chosenExtras.add(item);
            }
        }
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("until", String.format(java.util.Locale.ROOT, "%.2f", offer.until()));
        rule.put("giftItems", offer.extras());
        rule.put("giftSelectType", "ANY");
        rule.put("giftAllowNum", GIFT_ALLOW);
        Map<String, Object> promotion = new LinkedHashMap<>();
        promotion.put("actived", active);
        promotion.put("promotionTotalPrice", String.format(java.util.Locale.ROOT, "%.2f", sum));
        promotion.put("reduction", "0");
        promotion.put("suggestItemIds", offer.products());
        promotion.put("curRuleItem", rule);
        promotion.put("promotionId", offer.id());
        promotion.put("promotionTitle", offer.title());
        promotion.put("desc", offer.desc());
        promotion.put("secondTitle", active ? "已满足" + offer.title() : String.format(java.util.Locale.ROOT, "还差%.2f元可参加%s", offer.until() - sum, offer.title()));
        promotion.put("tag", offer.tag());
        promotion.put("type", offer.type());
        promotion.put("activeGiftItemIds", gifts && active ? List.copyOf(chosen) : List.of());
        promotion.put("canTakeGift", gifts && active);
        promotion.put("canMarkup", !gifts && active);
        promotion.put("hasGiftItems", gifts);
        promotion.put("hasAddonItems", true);
        promotion.put("fullGiftItems", gifts ? extras : List.of());
        promotion.put("chosenGiftItems", gifts ? chosenExtras : List.of());
        promotion.put("chosenMarkupItems", gifts ? List.of() : chosenExtras);
        return promotion;
    }

    /** A count stays between 1 and the stock. */
    private void setCount(String qid, String id, int now, int count) {
        int wanted = Math.max(1, Math.min(count, catalogue.stockOf(id)));
        mall.addToCart(qid, id, wanted - now);
    }

    private void select(String qid, String id, boolean selected) {
        Set<String> off = new LinkedHashSet<>(unselected.getOrDefault(qid, Set.of()));
        if (selected) {
            off.remove(id);
        } else {
            off.add(id);
        }
        unselected.put(qid, off);
    }

    private void batchEdit(String qid, String batchEdit) {
        switch (batchEdit) {
            case "select_all" -> unselected.remove(qid);
            case "cancel_all" -> unselected.put(qid, new LinkedHashSet<>(mall.cartOf(qid).keySet()));
            case "delete_invalid" -> {
                for (Map.Entry<String, Integer> line : mall.cartOf(qid).entrySet()) {
                    if (CatalogueServer.product(line.getKey()) == null) {
                        mall.addToCart(qid, line.getKey(), -line.getValue());
                    }
                }
            }
            default -> {
            }
        }
    }

    /** data of /cart/newcart: TrolleyResult with one shop's lines, their promotions and no notice. */
    private Map<String, Object> cart(String qid, String base) {
        List<Object> lines = new ArrayList<>();
        Set<String> off = unselected.getOrDefault(qid, Set.of());
        double total = 0;
        int pieces = 0;
        List<Offer> inCart = new ArrayList<>();
        for (Map.Entry<String, Integer> line : mall.cartOf(qid).entrySet()) {
            CatalogueServer.Product product = CatalogueServer.product(line.getKey());
            int count = line.getValue();
            pieces += count;
            int stock = product == null ? 0 : catalogue.stockOf(product.id());
            String status = product == null ? "invalid" : stock >= count ? "left" : "soldout";
            boolean selected = status.equals("left") && !off.contains(line.getKey());
            String price = product == null ? "0" : products.priceOf(product);
            if (selected) {
                total += Double.parseDouble(price) * count;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", line.getKey());
            info.put("title", product == null ? "" : product.title());
            info.put("picture", product == null ? "" : ProductServer.imageUrl(base, product));
            info.put("url", base + "/shop/item/" + line.getKey());
            info.put("priceSale", price);
            info.put("priceMarket", price);
            info.put("buyerRestrict", 0);
            info.put("shopId", "1");
            info.put("shopName", "自营");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", line.getKey());
            item.put("selected", selected);
            item.put("count", count);
            item.put("status", status);
            item.put("stockMessage", status.equals("soldout") ? "已售罄" : "");
            item.put("maxInputItemNum", Math.max(1, stock));
            item.put("itemInfo", info);
            Offer offer = product == null ? null : offerOf(qid, line.getKey());
            item.put("fullPromtionId", offer == null ? "-1" : offer.id());
            List<Object> choices = new ArrayList<>();
            for (Offer other : OFFERS) {
                if (other.products().contains(line.getKey())) {
                    choices.add(Map.of("promotionId", other.id(), "title", other.title(), "tag", other.tag(), "selected", other.equals(offer)));
                }
            }
            item.put("suggestFullPromotionInfo", choices);
            lines.add(item);
            if (offer != null && !inCart.contains(offer)) {
                inCart.add(offer);
            }
        }
        List<Object> promotions = new ArrayList<>();
        for (Offer offer : inCart) {
            Map<String, Object> promotion = promotionOf(qid, offer, base);
            promotions.add(promotion);
            for (Object extra : (List<?>) promotion.get("chosenMarkupItems")) {
                total += Double.parseDouble((String) ((Map<?, ?>) extra).get("priceMarkup"));
            }
        }
        Map<String, Object> carts = new LinkedHashMap<>();
        carts.put("itemInfos", lines);
        carts.put("fullPromotionList", promotions);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("notice", null);
        data.put("cartNum", pieces);
        data.put("total", String.format(java.util.Locale.ROOT, "%.2f", total));
        data.put("reduce", "0");
        data.put("carts", carts);
        return data;
    }
}
