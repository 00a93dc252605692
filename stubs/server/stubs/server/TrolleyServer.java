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
 */
final class TrolleyServer {
    private final MallServer mall;
    private final CatalogueServer catalogue;
    private final ProductServer products;

    // qid -> the item ids the user unselected; each set is replaced, not changed, so that orders
    // (ProductServer) read it without this lock.
    private final Map<String, Set<String>> unselected = new ConcurrentHashMap<>();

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
        if (!path.equals("/cart/newcart") && !path.equals("/cart/newEditCart") && !path.equals("/cart/newBatchEditCart")) {
            return null;
        }
        if (qid.isEmpty()) {
            Map<String, Object> json = MallServer.answer("data", null);
            json.put("errno", ProductServer.LOGIN_FAIL);
            json.put("errmsg", "请先登录");
            return json;
        }
        if (path.equals("/cart/newEditCart")) {
            edit(qid, form.getOrDefault("edit", ""), form.getOrDefault("items", "{}"), base);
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

    /** Drops what the user unselected, with the cart. */
    void forget(String qid) {
        unselected.remove(qid);
    }

    /** The lines of the cart of qid that go into an order: the selected ones. */
    Map<String, Integer> selectedOf(String qid) {
        Map<String, Integer> lines = mall.cartOf(qid);
        lines.keySet().removeAll(unselected.getOrDefault(qid, Set.of()));
        return lines;
    }

    private void edit(String qid, String edit, String items, String base) {
        JsonObject lines = JsonParser.parseString(items).getAsJsonObject();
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
                default -> {
                }
            }
        }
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

    /** data of /cart/newcart: TrolleyResult with one shop's lines, no promotions and no notice. */
    private Map<String, Object> cart(String qid, String base) {
        List<Object> lines = new ArrayList<>();
        Set<String> off = unselected.getOrDefault(qid, Set.of());
        double total = 0;
        int pieces = 0;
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
            item.put("fullPromtionId", "-1");
            lines.add(item);
        }
        Map<String, Object> carts = new LinkedHashMap<>();
        carts.put("itemInfos", lines);
        carts.put("fullPromotionList", List.of());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("notice", null);
        data.put("cartNum", pieces);
        data.put("total", String.format(java.util.Locale.ROOT, "%.2f", total));
        data.put("reduce", "0");
        data.put("carts", carts);
        return data;
    }
}
