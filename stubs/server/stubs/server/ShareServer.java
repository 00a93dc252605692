/*
 * The stand-in mall server's sharing and share-to-earn paths (part of the stand-in for the mall's
 * servers, see MallServer). Main host: /share/shareUrl (a page's tracked link), /share/poster (its
 * poster), /share/configV2, /share/news, /share (the reward products), /share/myreward and
 * /share/records (a user's totals and friends' orders), the explanation page
 * /qcms/help/sharereward.html, the pictures under /share/img/, and the products' pages /shop/item/<id>
 * (the reward hall's rows and the shared links open them).
 *
 * The reward products are the catalogue's products in stock; each pays a tenth of its price in
 * points. A tracked link is the page's link with the sharer's qid. Friends' orders through a
 * user's links are kept per user (tests add them with addRecord); the totals are summed from them:
 * settled orders count as earned, the others as pending.
 */
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareServer {

    /** A friend's order through a user's link: who, what, how many, when, whether settled. */
    private record Record(String friend, String itemId, int quantity, String time, boolean settled) {
    }

    private final CatalogueServer catalogue;

    // Friends' orders by sharer qid, guarded by this.
    private final Map<String, List<Record>> records = new LinkedHashMap<>();

    ShareServer(CatalogueServer catalogue) {
        this.catalogue = catalogue;
    }

    // ---- Set-up for tests ----

    /** A friend's order of quantity pieces of itemId through the links of user qid, newest first. */
    public synchronized void addRecord(String qid, String friend, String itemId, int quantity, String time, boolean settled) {
        records.computeIfAbsent(qid, k -> new ArrayList<>()).add(0, new Record(friend, itemId, quantity, time, settled));
    }

    // ---- Requests ----

    /** The answer for one of these paths (JSON, a Page, or PNG bytes), or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        CatalogueServer.Product item = path.startsWith("/shop/item/") ? productOf(path) : null;
        if (item != null) {
            return new ProductServer.Page(item.title(), List.of("价格 ¥" + item.price(), "分享收益 " + points(item) + " 积分"));
        }
        return switch (path) {
            case "/share/shareUrl" -> MallServer.answer("data", Map.of("shareUrl", tracked(decode(form.get("url")), qid)));
            case "/share/poster" -> poster(decode(form.get("url")), qid, base);
            case "/share/configV2" -> MallServer.answer("data", config(base));
            case "/share/news" -> MallServer.answer("data", Map.of("data", news(base)));
            case "/share" -> MallServer.answer("data", Map.of("items",
                    rewards(parse(form.get("page"), 1), parse(form.get("size"), 10), base)));
            case "/share/myreward" -> MallServer.answer("data", totals(qid));
            case "/share/records" -> MallServer.answer("data", Map.of("datas",
                    recordPage(qid, parse(form.get("page"), 1), parse(form.get("size"), 5), base)));
            case "/qcms/help/sharereward.html" -> new ProductServer.Page("分享收益说明", List.of(
                    "分享商品给好友，好友通过你的链接下单并确认收货后，你可获得商品标明的积分收益。",
                    "好友下单后收益为待入账，订单完成后计入累计收益。"));
            case "/share/img/avatar.png" -> Png.solid(96, 96, 0x90A4AE);
            case "/share/img/qrcode.png" -> Png.solid(160, 160, 0x212121);
            default -> null;
        };
    }

    private static String decode(String text) {
        return text == null ? "" : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String tracked(String url, String qid) {
        return url + (url.contains("?") ? "&" : "?") + "share_from=" + qid;
    }

    /** The product a shared link names (…/shop/item/<id> or ?id=<id>), or null. */
    private static CatalogueServer.Product productOf(String url) {
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            if (url.endsWith("/shop/item/" + product.id()) || url.contains("id=" + product.id())) {
                return product;
            }
        }
        return null;
    }

    static String itemUrl(String base, String id) {
        return base + "/shop/item/" + id;
    }

    private static String imageUrl(String base, CatalogueServer.Product product) {
        return base + "/img/item_" + product.id() + ".png";
    }

    private static String points(CatalogueServer.Product product) {
        return String.valueOf((int) (Double.parseDouble(product.price()) / 10));
    }

    /** data of /share/poster: com.app.share.share.SharePosterResult; an error for a link to no product. */
    private Map<String, Object> poster(String url, String qid, String base) {
        CatalogueServer.Product product = productOf(url);
        if (product == null) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errno", ProductServer.PRODUCT_MISSING);
            error.put("errmsg", "商品不存在");
            return error;
        }
        Map<String, Object> poster = new LinkedHashMap<>();
        poster.put("userIcon", base + "/share/img/avatar.png");
        poster.put("userLevel", qid.isEmpty() ? "" : "普通会员");
        poster.put("levelIcon", base + "/share/img/avatar.png");
        poster.put("isVip", "0");
        poster.put("userName", qid.isEmpty() ? "商城用户" : "用户" + qid);
        poster.put("shareSign", "");
        poster.put("img", imageUrl(base, product));
        poster.put("title", product.title());
        poster.put("description", CatalogueServer.brandName(product.brand()) + " · " + product.title());
        poster.put("price", product.price());
        poster.put("priceTip", "原价 ¥" + product.marketPrice());
        poster.put("qrcodeUrl", base + "/share/img/qrcode.png");
        return MallServer.answer("data", poster);
    }

    /** data of /share/configV2: ShareRewardConfig. */
    private static Map<String, Object> config(String base) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("url", base + "/qcms/help/sharereward.html");
        info.put("title", "分享赚收益");
        info.put("text", "分享好物给好友，好友下单你赚积分");
        info.put("pic", base + "/share/img/avatar.png");
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("entrance", List.of(
                Map.of("icon", base + "/share/img/avatar.png", "text", "我的收益", "url", "iotmall://jump/MyShareReward"),
                Map.of("icon", base + "/share/img/avatar.png", "text", "收益说明", "url", base + "/qcms/help/sharereward.html")));
        config.put("banner", List.of(Map.of("pic", imageUrl(base, CatalogueServer.products().get(0)),
                "url", itemUrl(base, CatalogueServer.products().get(0).id()))));
        config.put("explain", "好友通过你分享的链接下单并确认收货后，你可获得商品标明的积分。");
        config.put("shareInfo", info);
        return config;
    }

    /** data.data of /share/news: the newest friends' orders of all users, as a ticker. */
    private List<Object> news(String base) {
        List<Object> news = new ArrayList<>();
        for (List<Record> list : records.values()) {
            for (Record record : list) {
                CatalogueServer.Product product = CatalogueServer.product(record.itemId());
                if (product != null) {
                    news.add(Map.of("icon", base + "/share/img/avatar.png",
                            "text", record.friend() + " 购买了 " + product.title(),
                            "url", itemUrl(base, product.id())));
                }
            }
        }
        return news;
    }

    private Map<String, Object> reward(CatalogueServer.Product product, String base) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("url", itemUrl(base, product.id()));
        item.put("article_title", product.title());
        item.put("pic", imageUrl(base, product));
        item.put("reward_limit", points(product));
        item.put("rate_tip", "赚" + points(product) + "积分");
        item.put("price", product.price());
        item.put("price_market", product.marketPrice());
        item.put("share_title", product.title());
        item.put("share_pic", imageUrl(base, product));
        item.put("share_desc", CatalogueServer.brandName(product.brand()) + " · " + product.title());
        item.put("share_info", "好友下单你可赚" + points(product) + "积分");
        item.put("statistics", Map.of("zan", "0", "view", "0", "sharenum", "0"));
        return item;
    }

    /** data.items of /share: page (from 1) of the products in stock. */
    private List<Object> rewards(int page, int size, String base) {
        List<CatalogueServer.Product> inStock = new ArrayList<>();
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            if (catalogue.stockOf(product.id()) > 0) {
                inStock.add(product);
            }
        }
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(inStock.size(), page * size); i++) {
            items.add(reward(inStock.get(i), base));
        }
        return items;
    }

    /** data of /share/myreward: MyReward, points earned (total) and waiting for settlement (pending). */
    private Map<String, Object> totals(String qid) {
        int total = 0;
        int pending = 0;
        for (Record record : records.getOrDefault(qid, List.of())) {
            CatalogueServer.Product product = CatalogueServer.product(record.itemId());
            int points = product == null ? 0 : Integer.parseInt(points(product)) * record.quantity();
            if (record.settled()) {
                total += points;
            } else {
                pending += points;
            }
        }
        return Map.of("total", String.valueOf(total), "pending", String.valueOf(pending));
    }

    /** data.datas of /share/records: page (from 1) of the friends' orders, as ShareRecordItem. */
    private List<Object> recordPage(String qid, int page, int size, String base) {
        List<Record> list = records.getOrDefault(qid, List.of());
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(list.size(), page * size); i++) {
            Record record = list.get(i);
            CatalogueServer.Product product = CatalogueServer.product(record.itemId());
            if (product == null) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("item_id", product.id());
            item.put("item_img", imageUrl(base, product));
            item.put("nick_name", record.friend());
            item.put("item_title", product.title());
            item.put("quantity", String.valueOf(record.quantity()));
            item.put("price", product.price());
            item.put("price_market", product.marketPrice());
            item.put("brokerage", String.valueOf(Integer.parseInt(points(product)) * record.quantity()));
            item.put("order_time", record.time());
            item.put("status_desc", record.settled() ? "已入账" : "待入账");
            items.add(item);
        }
        return items;
    }

    static int parse(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
