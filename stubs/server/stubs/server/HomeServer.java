/*
 * The stand-in mall server's home tab (part of the stand-in for the mall's servers, see
 * MallServer): the page config of /skin/container (logo, header colours, hot words and channel
 * tabs), each category channel's page under /skin/category, and the image-grid ad sets of
 * /skin/grid. Everything is built from the catalogue (CatalogueServer): a channel per top-level
 * category, hot words from the sub-categories, banners, groups and brands from the products.
 *
 * The fixable channel "精选" comes last: its floors (/skin/fixable/config: a banner of the hot
 * products and a title) and its feed (/skin/fixable/feed, all products, FEED_PAGE a page, the page
 * number in the request's "page" header).
 *
 * Tests switch the server's answers off with setFailing, to see the app fall back on its cache.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeServer {

    /** Ad sets of /skin/grid: name -> rows of products, by tag (1 hot, 2 new) and row length. */
    private static final Map<String, int[]> AD_SETS = Map.of(
        "adset_sign", new int[] {1, 2},
        "adset_payresult", new int[] {2, 3});

    /** Products a feed page. */
    static final int FEED_PAGE = 6;

    private boolean failing;

    /** While failing, the home paths answer HTTP 500. */
    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }

    synchronized boolean isFailing() {
        return failing;
    }

    /** Whether the path is one of the home tab's. */
    static boolean handles(String path) {
        return path.equals("/skin/container") || path.equals("/skin/category") || path.equals("/skin/grid")
                || path.equals("/skin/fixable/config") || path.equals("/skin/fixable/feed");
    }

    /** The JSON answer for a home path, or null when the path is not the home tab's. */
    public Object answer(String path, Map<String, String> form, String base, String page) {
        return switch (path) {
            case "/skin/fixable/config" -> MallServer.answer("data", fixableConfig(base));
            case "/skin/fixable/feed" -> MallServer.answer("data", map("list", feed(page == null ? 0 : Integer.parseInt(page), base)));
            case "/skin/container" -> MallServer.answer("data", container(base));
            case "/skin/category" -> MallServer.answer("data", category(form.getOrDefault("id", ""), base));
            case "/skin/grid" -> MallServer.answer("data", map("data", grid(form.getOrDefault("type", ""), base)));
            default -> null;
        };
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String imageUrl(String base, CatalogueServer.Product product) {
        return base + "/img/item_" + product.id() + ".png";
    }

    private static String productUrl(CatalogueServer.Product product) {
        return "iotmall://jump/ProductDetail?item_id=" + product.id();
    }

    /**
     * data of /skin/container: com.qihoo.mall.home.Config. The hot words are the sub-categories;
     * a channel tab per top-level category, whose page is /skin/category.
     */
    private static Map<String, Object> container(String base) {
        List<Object> words = new ArrayList<>();
        for (String[] sub : CatalogueServer.SUB_CATEGORIES) {
            words.add(map("text", sub[1], "url", ""));
        }
        List<Object> channels = new ArrayList<>();
        for (String[] category : CatalogueServer.CATEGORIES) {
            channels.add(map("text", category[1], "resolverType", "old",
                    "url", base + "/skin/category?id=" + category[0],
                    "fontcolor", "#333333", "backgroundfrom", "color", "backcolor", "#FFFFFF", "backimg", ""));
        }
        channels.add(map("text", "精选", "resolverType", "new",
                "url", base + "/skin/fixable/config", "feed", base + "/skin/fixable/feed",
                "fontcolor", "#333333", "backgroundfrom", "color", "backcolor", "#FFFFFF", "backimg", ""));
        return map(
            "pageparam", map("name", "page", "background", "#F5F5F5"),
            "logo", map("name", "logo", "whitelogo", base + "/img/logo_float.png", "logo", base + "/img/logo_solid.png",
                    "url", base + "/qcms/help/agreement.html"),
            "hotsearch", map("name", "hotsearch", "list", words),
            "channel", map("name", "channel", "list", channels));
    }

    /**
     * data of a category channel: com.qihoo.mall.home.channel.fixed.Categories. Banners of the
     * category's hot products, a tile per sub-category (opening its product list), a group of
     * products per sub-category and the category's brands (each searching its products).
     */
    private static Map<String, Object> category(String id, String base) {
        List<Object> banner = new ArrayList<>();
        List<Object> tiles = new ArrayList<>();
        List<Object> groups = new ArrayList<>();
        Map<String, Object> brands = new LinkedHashMap<>();
        for (String[] sub : CatalogueServer.SUB_CATEGORIES) {
            if (!sub[2].equals(id)) {
                continue;
            }
            List<Object> items = new ArrayList<>();
            for (CatalogueServer.Product product : CatalogueServer.products()) {
                if (!product.subCategory().equals(sub[0])) {
                    continue;
                }
                if (product.tag() == 1) {
                    banner.add(map("pic", imageUrl(base, product), "url", productUrl(product)));
                }
                items.add(map("id", product.id(), "title", product.title(), "url", productUrl(product),
                        "img_content", imageUrl(base, product), "price_sale", product.price(),
                        "price_market", product.marketPrice(), "tuan_flag", 0));
                brands.putIfAbsent(product.brand(), map("id", product.brand(), "pic", imageUrl(base, product),
                        "name", base + "/search/q?cate=" + id + "&brand=" + product.brand()));
            }
            CatalogueServer.Product first = firstOf(sub[0]);
            tiles.add(map("cateid", sub[0], "name", sub[1], "pic", first == null ? "" : imageUrl(base, first), "url", ""));
            groups.add(map("id", sub[0], "pic", first == null ? "" : imageUrl(base, first), "url",
                    "iotmall://jump/ProductList?cate=" + sub[0], "item", items));
        }
        return map("loop", banner, "hotcategory", tiles, "zhuanti_title", "热门推荐", "zhuanti", groups,
                "brand", new ArrayList<>(brands.values()));
    }

    private static CatalogueServer.Product firstOf(String subCategory) {
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            if (product.subCategory().equals(subCategory)) {
                return product;
            }
        }
        return null;
    }

    /**
     * The rows of /skin/grid (com.qihoo.mall.ads.data.Ads, under data.data) for the ad set named
     * by the request's "type" param: rows of the products with the
     * set's tag, so many a row; an unknown set has no rows. Each ad opens its product.
     */
    private static List<Object> grid(String type, String base) {
        List<Object> rows = new ArrayList<>();
        int[] set = AD_SETS.get(type);
        if (set == null) {
            return rows;
        }
        List<Object> row = new ArrayList<>();
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            if (product.tag() != set[0]) {
                continue;
            }
            row.add(map("appurl", productUrl(product), "h5url", base + "/item/" + product.id() + ".html",
                    "h5img", imageUrl(base, product)));
            if (row.size() == set[1]) {
                rows.add(row);
                row = new ArrayList<>();
            }
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    /**
     * data of the fixable channel's config: com.qihoo.mall.home.channel.fixable.Config, a banner
     * of the hot products (each opening its product) at floor 0 and a left title at floor 7.
     */
    private static Map<String, Object> fixableConfig(String base) {
        List<Object> banner = new ArrayList<>();
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            if (product.tag() == 1) {
                banner.add(map("img", imageUrl(base, product), "url", productUrl(product)));
            }
        }
        return map(
            "loopbanner", List.of(map("index", 0, "backgroundfrom", "color", "backcolor", "#FFFFFF", "list", banner)),
            "titlel", List.of(map("index", 7, "title", "为你推荐", "isShowTitle", true, "backgroundfrom", "color", "backcolor", "#FFFFFF")));
    }

    /** A page of the fixable channel's feed: com.qihoo.mall.home.FeedProducts' list. */
    private static List<Object> feed(int page, String base) {
        List<Object> list = new ArrayList<>();
        List<CatalogueServer.Product> products = CatalogueServer.products();
        for (int i = page * FEED_PAGE; i < Math.min(products.size(), (page + 1) * FEED_PAGE); i++) {
            CatalogueServer.Product product = products.get(i);
            list.add(map("type", "sku", "itemId", product.id(), "img", imageUrl(base, product), "title", product.title(),
                    "price", product.price(), "marketPrice", product.marketPrice(), "vipPrice", product.vipPrice(),
                    "tuan_flag", 0, "forward_url", productUrl(product)));
        }
        return list;
    }
}
