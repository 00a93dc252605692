/*
 * The stand-in mall server's home tab (part of the stand-in for the mall's servers, see
 * MallServer): the page config of /skin/container (logo, header colours, hot words and channel
 * tabs), each category channel's page under /skin/category, and the image-grid ad sets of
 * /skin/grid. Everything is built from the catalogue (CatalogueServer): a channel per top-level
 * category, hot words from the sub-categories, banners, groups and brands from the products.
 *
 * The fixable channel "精选" comes last, with a floating icon: its floors (/skin/fixable/config: one
 * of each kind the app lays out, from the catalogue's products, sub-categories and brands; the rush
 * card's sold share follows the catalogue's stock) and its feed (/skin/fixable/feed, all products, FEED_PAGE a page, the page
 * number in the request's "page" param).
 *
 * Tests switch the server's answers off with setFailing, to see the app fall back on its cache.
 */
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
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

    private final CatalogueServer catalogue;
    private boolean failing;

    HomeServer(CatalogueServer catalogue) {
        this.catalogue = catalogue;
    }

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
        CatalogueServer.Product latest = firstNew();
        channels.add(map("text", "精选", "resolverType", "new",
                "url", base + "/skin/fixable/config", "feed", base + "/skin/fixable/feed",
                "fontcolor", "#333333", "backgroundfrom", "color", "backcolor", "#FFFFFF", "backimg", "",
                "flowWindow", map("img", imageUrl(base, latest), "url", productUrl(latest))));
        return map(
            // A coloured page, on which the float header's white logo and channel words read.
            "pageparam", map("name", "page", "background", "#C62828"),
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
                    "iotmall://jump/ProductList?cate=" + sub[0] + "&title=" + sub[1], "item", items));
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
     * data of the fixable channel's config: com.qihoo.mall.home.channel.fixable.Config, one floor
     * of each kind, in this order: a banner of the hot products, a shortcut per sub-category (its
     * product list), an ad of the first new product, a collection (three hot products, two new
     * ones left, two others right, a notice per brand), a card of the new products, the rush card
     * of the running flash-sale session (as RushServer's: four fifths of the price, the sold share
     * of its pieces from the stock), the brands (each its product list), a centre title, a
     * thematic floor of the first sub-category, a topic for each of the three first hot products
     * and the feed's left title. Each product opens its page.
     */
    private Map<String, Object> fixableConfig(String base) {
        List<Object> banner = new ArrayList<>();
        List<Object> main = new ArrayList<>();
        List<Object> left = new ArrayList<>();
        List<Object> right = new ArrayList<>();
        List<Object> latest = new ArrayList<>();
        List<Object> topics = new ArrayList<>();
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            Map<String, Object> picture = map("img", imageUrl(base, product), "url", productUrl(product));
            if (product.tag() == 1) {
                banner.add(picture);
                if (main.size() < 3) {
                    main.add(map("pic", imageUrl(base, product), "title", product.title(), "desc", "¥" + product.price(),
                            "url", productUrl(product)));
                    topics.add(map("img", imageUrl(base, product), "title", product.title(), "abstract", "到手价 ¥" + product.price(),
                            "author", CatalogueServer.brandName(product.brand()), "publishtime", LocalDate.now().toString(),
                            "url", productUrl(product)));
                }
            } else if (product.tag() == 2) {
                if (left.size() < 2) {
                    left.add(map("pic", imageUrl(base, product), "title", product.title(), "currentPrice", product.price(),
                            "url", productUrl(product)));
                }
                latest.add(card(base, product));
            } else if (right.size() < 2) {
                right.add(picture);
            }
        }
        List<Object> shortcuts = new ArrayList<>();
        for (String[] sub : CatalogueServer.SUB_CATEGORIES) {
            CatalogueServer.Product first = firstOf(sub[0]);
            shortcuts.add(map("img", imageUrl(base, first), "fontcolor", "#333333", "text", sub[1],
                    "url", "iotmall://jump/ProductList?cate=" + sub[0] + "&title=" + sub[1]));
        }
        List<Object> brands = new ArrayList<>();
        List<Object> notices = new ArrayList<>();
        for (String[] brand : CatalogueServer.BRANDS) {
            CatalogueServer.Product first = CatalogueServer.products().stream().filter(p -> p.brand().equals(brand[0])).findFirst().get();
            String url = "iotmall://jump/ProductList?brand=" + brand[0] + "&title=" + brand[1];
            brands.add(map("img", imageUrl(base, first), "url", url));
            notices.add(map("tag", brand[1], "text", brand[1] + "新品上市：" + first.title(), "url", productUrl(first)));
        }
        String[] theme = CatalogueServer.SUB_CATEGORIES[0];
        List<Object> thematic = new ArrayList<>();
        for (CatalogueServer.Product product : CatalogueServer.products()) {
            if (product.subCategory().equals(theme[0])) {
                thematic.add(card(base, product));
            }
        }
        CatalogueServer.Product ad = firstNew();
        String white = "#FFFFFF";
        return map(
            // Under the float header too: coloured, like the page, for its white words.
            "loopbanner", List.of(map("index", 0, "backgroundfrom", "color", "backcolor", "#C62828", "list", banner)),
            "sharpenter", List.of(map("index", 1, "backgroundfrom", "color", "backcolor", white, "list", shortcuts)),
            "ad", List.of(map("index", 2, "backgroundfrom", "color", "backcolor", white, "img", imageUrl(base, ad), "url", productUrl(ad))),
            "newitemlist", List.of(map("index", 3, "backgroundfrom", "color", "backcolor", white, "cardcolor", white,
                    "title", "热卖精选", "isShowTitle", true, "list", main,
                    "subl", map("title", "新品", "isShowTitle", true, "list", left),
                    "subr", map("title", "更多好物", "isShowTitle", true, "list", right), "notice", notices)),
            "productselected", List.of(map("index", 4, "backgroundfrom", "color", "backcolor", white, "cardcolor", white,
                    "title", "新品推荐", "isShowTitle", true, "list", latest)),
            "rush", List.of(rushCard(base)),
            "brandwall", List.of(map("index", 6, "backgroundfrom", "color", "backcolor", white, "cardcolor", white,
                    "title", "品牌馆", "isShowTitle", true, "list", brands)),
            "titlec", List.of(map("index", 7, "backgroundfrom", "color", "backcolor", white, "title", theme[1])),
            "productbiglist", List.of(map("index", 8, "backgroundfrom", "color", "backcolor", white, "cardcolor", white,
                    "ads", List.of(map("img", imageUrl(base, firstOf(theme[0])), "url", "iotmall://jump/ProductList?cate=" + theme[0] + "&title=" + theme[1])),
                    "list", thematic)),
            "essay", List.of(map("index", 9, "backgroundfrom", "color", "backcolor", white, "list", topics)),
            "titlel", List.of(map("index", 10, "title", "为你推荐", "isShowTitle", true, "backgroundfrom", "color", "backcolor", white)));
    }

    /** The first of the new products (tag 2). */
    private static CatalogueServer.Product firstNew() {
        return CatalogueServer.products().stream().filter(p -> p.tag() == 2).findFirst().get();
    }

    /** A product of a card floor: com.qihoo.mall.home.channel.fixable.Product. */
    private static Map<String, Object> card(String base, CatalogueServer.Product product) {
        return map("img", imageUrl(base, product), "title", product.title(), "subtitle", CatalogueServer.brandName(product.brand()),
                "currentPrice", product.price(), "originPrice", product.marketPrice(), "vipPrice", product.vipPrice(),
                "url", productUrl(product));
    }

    /**
     * The rush card (com.qihoo.mall.home.channel.fixable.RushConfig) of the session running now:
     * its products, the seconds to its end, and "more" opening the flash-sale hall.
     */
    private Map<String, Object> rushCard(String base) {
        LocalDateTime now = LocalDateTime.now();
        int session = 0;
        LocalDateTime end = now.toLocalDate().plusDays(1).atStartOfDay();
        for (int i = 0; i < RushServer.SESSION_HOURS.length; i++) {
            LocalDateTime start = now.toLocalDate().atTime(RushServer.SESSION_HOURS[i], 0);
            if (start.isAfter(now)) {
                end = start;
                break;
            }
            session = i;
        }
        List<Object> items = new ArrayList<>();
        List<CatalogueServer.Product> products = CatalogueServer.products();
        for (int i = session; i < products.size(); i += RushServer.SESSION_HOURS.length) {
            CatalogueServer.Product product = products.get(i);
            int sold = Math.max(0, RushServer.PIECES - Math.min(catalogue.stockOf(product.id()), RushServer.PIECES));
            items.add(map("sku", product.id(), "img", imageUrl(base, product), "title", product.title(),
                    "salePrice", String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(product.price()) * 0.8),
                    "marketPrice", product.price(), "progress", map("value", sold, "total", RushServer.PIECES)));
        }
        return map("index", 5, "backgroundfrom", "color", "backcolor", "#FFFFFF", "cardcolor", "#FFFFFF",
                "moreurl", "iotmall://jump/Rushhall",
                "detail", map("remainPrefix", "距结束", "remain", now.until(end, ChronoUnit.SECONDS), "list", items));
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
