/*
 * The stand-in mall server's catalogue (part of the stand-in for the mall's servers, see
 * MallServer): the categories, brands and products it keeps, and the paths that read them:
 * /app/getAppCategory and /app/getSecondaryCategory and /index/gethotlist (main host), /suggest and
 * /search/q (search host). Product pictures are solid-colour PNGs under /img/item_<id>.png.
 *
 * Every answer is computed from the product table: search matches the words of the query against
 * titles, filters by category, brand and stock, sorts by price and pages; suggestions count the
 * products each word of the titles matches. Tests change stock with setStock.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CatalogueServer {

    /** Top-level categories: id, name. */
    static final String[][] CATEGORIES = {
        {"1", "手机"},
        {"2", "智能家居"},
        {"3", "穿戴设备"},
        {"4", "配件"},
    };

    /** Sub-categories: id, name, parent id. */
    static final String[][] SUB_CATEGORIES = {
        {"11", "拍照手机", "1"},
        {"12", "游戏手机", "1"},
        {"21", "摄像机", "2"},
        {"22", "扫地机器人", "2"},
        {"23", "路由器", "2"},
        {"31", "儿童手表", "3"},
        {"32", "运动手环", "3"},
        {"41", "充电器", "4"},
        {"42", "耳机", "4"},
    };

    /** Brands: id, name. */
    static final String[][] BRANDS = {
        {"b1", "星辰"},
        {"b2", "极光"},
        {"b3", "远航"},
    };

    /** A product of the catalogue. */
    public record Product(String id, String title, String subCategory, String brand, String price,
                          String marketPrice, String vipPrice, int tag, int rgb) {
    }

    private static final List<Product> PRODUCTS = List.of(
        new Product("1001", "星辰 拍照手机 X1", "11", "b1", "1999.00", "2299.00", "1949.00", 1, 0x3949AB),
        new Product("1002", "星辰 拍照手机 X1 Pro", "11", "b1", "2999.00", "3299.00", "2949.00", 2, 0x303F9F),
        new Product("1003", "极光 拍照手机 A5", "11", "b2", "1499.00", "1699.00", "1469.00", 0, 0x1E88E5),
        new Product("1004", "远航 游戏手机 G7", "12", "b3", "3499.00", "3799.00", "3449.00", 1, 0xD81B60),
        new Product("1005", "极光 游戏手机 A9", "12", "b2", "2599.00", "2799.00", "2549.00", 0, 0xAD1457),
        new Product("2001", "星辰 智能摄像机 C1", "21", "b1", "199.00", "249.00", "189.00", 1, 0x00897B),
        new Product("2002", "星辰 智能摄像机 C2 云台版", "21", "b1", "299.00", "349.00", "289.00", 2, 0x00796B),
        new Product("2003", "极光 室外摄像机", "21", "b2", "399.00", "459.00", "389.00", 0, 0x00695C),
        new Product("2004", "远航 扫地机器人 S6", "22", "b3", "1699.00", "1999.00", "1649.00", 1, 0x6D4C41),
        new Product("2005", "星辰 扫地机器人 S10", "22", "b1", "2499.00", "2799.00", "2449.00", 2, 0x5D4037),
        new Product("2006", "极光 路由器 P2", "23", "b2", "159.00", "199.00", "149.00", 0, 0x546E7A),
        new Product("2007", "星辰 路由器 5G", "23", "b1", "259.00", "299.00", "249.00", 0, 0x455A64),
        new Product("3001", "星辰 儿童手表 8X", "31", "b1", "599.00", "699.00", "579.00", 1, 0xF4511E),
        new Product("3002", "星辰 儿童手表 6C", "31", "b1", "399.00", "499.00", "379.00", 0, 0xE64A19),
        new Product("3003", "极光 儿童手表 Lite", "31", "b2", "299.00", "349.00", "289.00", 0, 0xD84315),
        new Product("3004", "远航 运动手环 4", "32", "b3", "199.00", "229.00", "189.00", 2, 0x7CB342),
        new Product("3005", "极光 运动手环 NFC", "32", "b2", "249.00", "279.00", "239.00", 0, 0x689F38),
        new Product("4001", "星辰 快充充电器 65W", "41", "b1", "129.00", "159.00", "119.00", 0, 0xFDD835),
        new Product("4002", "远航 车载充电器", "41", "b3", "79.00", "99.00", "75.00", 0, 0xFBC02D),
        new Product("4003", "极光 无线充电器", "41", "b2", "99.00", "129.00", "95.00", 1, 0xF9A825),
        new Product("4004", "星辰 蓝牙耳机 Air", "42", "b1", "299.00", "349.00", "289.00", 1, 0x8E24AA),
        new Product("4005", "远航 降噪耳机 Pro", "42", "b3", "699.00", "799.00", "679.00", 2, 0x7B1FA2),
        new Product("4006", "极光 运动耳机", "42", "b2", "199.00", "229.00", "189.00", 0, 0x6A1B9A)
    );

    // Stock by product id, guarded by this.
    private final Map<String, Integer> stock = new LinkedHashMap<>();

    public CatalogueServer() {
        for (Product product : PRODUCTS) {
            stock.put(product.id(), product.id().endsWith("3") ? 0 : 20);
        }
    }

    public static List<Product> products() {
        return PRODUCTS;
    }

    public static Product product(String id) {
        for (Product product : PRODUCTS) {
            if (product.id().equals(id)) {
                return product;
            }
        }
        return null;
    }

    public synchronized void setStock(String id, int count) {
        stock.put(id, count);
    }

    public synchronized int stockOf(String id) {
        return stock.getOrDefault(id, 0);
    }

    /**
     * The JSON answer for a catalogue path, or null when the path is not the catalogue's. base is
     * the scheme and host the pictures are linked under.
     */
    public Object answer(String path, Map<String, String> form, String base) {
        return switch (path) {
            case "/app/getAppCategory" -> MallServer.answer("data", categories());
            case "/app/getSecondaryCategory" -> MallServer.answer("data", subCategories(form.getOrDefault("id", ""), base));
            case "/index/gethotlist" -> MallServer.answer("data", hotList(base));
            case "/suggest" -> MallServer.answer("data", suggest(form.getOrDefault("k", "")));
            case "/search/q" -> MallServer.answer("data", search(form, base));
            default -> null;
        };
    }

    /** The picture of /img/item_<id>.png, or null. */
    public byte[] image(String path) {
        if (!path.startsWith("/img/item_") || !path.endsWith(".png")) {
            return null;
        }
        Product product = product(path.substring("/img/item_".length(), path.length() - ".png".length()));
        return product == null ? null : Png.solid(240, 240, product.rgb());
    }

    private static String imageUrl(String base, Product product) {
        return base + "/img/item_" + product.id() + ".png";
    }

    /** The product list a category or brand opens, as a jump action of the app. */
    private static String listUrl(String title, String key, String value) {
        return "iotmall://jump/ProductList?title=" + encode(title) + "&" + key + "=" + value;
    }

    private static String encode(String text) {
        return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** data of /app/getAppCategory: com.qihoo.mall.category.Categories. */
    private static Map<String, Object> categories() {
        List<Object> list = new ArrayList<>();
        for (String[] category : CATEGORIES) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", category[0]);
            item.put("name", category[1]);
            item.put("url", listUrl(category[1], "cate", category[0]));
            list.add(item);
        }
        Map<String, Object> categories = new LinkedHashMap<>();
        categories.put("type", "app_index_category");
        categories.put("category", list);
        return categories;
    }

    /**
     * data of /app/getSecondaryCategory: com.qihoo.mall.category.detail.CategoryDetail for the
     * top-level category id: a banner of its first two products, one group per sub-category with
     * the brands that sell in it (each opens that brand's list of the sub-category), and the
     * brands of the whole category. An unknown id has no groups.
     */
    private static Map<String, Object> subCategories(String id, String base) {
        List<Object> spread = new ArrayList<>();
        List<Object> secondary = new ArrayList<>();
        Map<String, Object> brands = new LinkedHashMap<>();
        for (String[] sub : SUB_CATEGORIES) {
            if (!sub[2].equals(id)) {
                continue;
            }
            Map<String, Object> items = new LinkedHashMap<>();
            for (Product product : PRODUCTS) {
                if (!product.subCategory().equals(sub[0])) {
                    continue;
                }
                String brand = brandName(product.brand());
                if (spread.size() < 2) {
                    spread.add(entry(null, imageUrl(base, product), "iotmall://jump/ProductDetail?item_id=" + product.id()));
                }
                items.putIfAbsent(product.brand(), entry(brand, imageUrl(base, product),
                        listUrl(brand + sub[1], "cate", sub[0]) + "&brand=" + product.brand()));
                brands.putIfAbsent(product.brand(), entry(brand, imageUrl(base, product), listUrl(brand, "brand", product.brand())));
            }
            Map<String, Object> group = entry(sub[1], null, listUrl(sub[1], "cate", sub[0]));
            group.put("item", new ArrayList<>(items.values()));
            secondary.add(group);
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("spread", spread);
        detail.put("secondary", secondary);
        detail.put("show_level", 3);
        detail.put("brand", new ArrayList<>(brands.values()));
        return detail;
    }

    private static Map<String, Object> entry(String name, String picture, String url) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("name", name);
        entry.put("pic", picture);
        entry.put("url", url);
        return entry;
    }

    static String brandName(String id) {
        for (String[] brand : BRANDS) {
            if (brand[0].equals(id)) {
                return brand[1];
            }
        }
        return "";
    }

    private static String topCategoryOf(Product product) {
        for (String[] sub : SUB_CATEGORIES) {
            if (sub[0].equals(product.subCategory())) {
                return sub[2];
            }
        }
        return "";
    }

    /**
     * data of /index/gethotlist: the products marked hot (tag 1), in stock first, as
     * com.qihoo.mall.data.product.SimpleProductE.
     */
    private synchronized List<Object> hotList(String base) {
        List<Object> list = new ArrayList<>();
        for (Product product : PRODUCTS) {
            if (product.tag() != 1) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("item_id", product.id());
            item.put("title", product.title());
            item.put("short_desc", subCategoryName(product.subCategory()));
            item.put("url", "iotmall://jump/ProductDetail?item_id=" + product.id());
            item.put("img_content", List.of(imageUrl(base, product)));
            item.put("price_sale", product.price());
            item.put("price_market", product.marketPrice());
            item.put("vipPrice", product.vipPrice());
            item.put("list_tag", "热卖");
            item.put("tuan_flag", 0);
            list.add(item);
        }
        return list;
    }

    private static String subCategoryName(String id) {
        for (String[] sub : SUB_CATEGORIES) {
            if (sub[0].equals(id)) {
                return sub[1];
            }
        }
        return "";
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** Whether the title holds every word of the query; "*" and an empty query match all. */
    private static boolean matches(Product product, String query) {
        if (query.equals("*")) {
            return true;
        }
        String title = product.title().toLowerCase(Locale.ROOT) + " " + subCategoryName(product.subCategory())
                + " " + brandName(product.brand());
        for (String word : words(query)) {
            if (!title.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * data of /suggest: words -> number of products they find. With no key, the words of the
     * sub-categories (the hot words); with a key, the title words that start with it.
     */
    private static Map<String, Integer> suggest(String key) {
        Map<String, Integer> words = new LinkedHashMap<>();
        if (key.isBlank()) {
            for (String[] sub : SUB_CATEGORIES) {
                words.put(sub[1], count(sub[1]));
            }
            return words;
        }
        Map<String, Integer> found = new TreeMap<>();
        String prefix = key.trim().toLowerCase(Locale.ROOT);
        for (Product product : PRODUCTS) {
            for (String word : words(product.title())) {
                if (word.startsWith(prefix)) {
                    found.put(word, count(word));
                }
            }
        }
        return found;
    }

    private static int count(String query) {
        int count = 0;
        for (Product product : PRODUCTS) {
            if (matches(product, query)) {
                count++;
            }
        }
        return count;
    }

    /**
     * data of /search/q: com.qihoo.mall.data.search.SearchResults. Params: q (words, "*" for all),
     * cate (a top-level or sub-category id), brand, stock ("1": in stock only), sort ("asc" or
     * "desc" by price; anything else keeps the catalogue's order), page (from 0) and size.
     */
    private synchronized Map<String, Object> search(Map<String, String> form, String base) {
        String query = form.getOrDefault("q", "");
        String cate = form.getOrDefault("cate", "");
        String brand = form.getOrDefault("brand", "");
        boolean inStockOnly = "1".equals(form.get("stock"));
        String sort = form.getOrDefault("sort", "");
        int page = parse(form.get("page"), 0);
        int size = Math.max(1, parse(form.get("size"), 10));

        List<Product> found = new ArrayList<>();
        for (Product product : PRODUCTS) {
            if (!query.isBlank() && !matches(product, query)) {
                continue;
            }
            if (query.isBlank() && cate.isEmpty() && brand.isEmpty()) {
                continue;
            }
            if (!cate.isEmpty() && !cate.equals(product.subCategory()) && !cate.equals(topCategoryOf(product))) {
                continue;
            }
            if (!brand.isEmpty() && !brand.equals(product.brand())) {
                continue;
            }
            if (inStockOnly && stockOf(product.id()) <= 0) {
                continue;
            }
            found.add(product);
        }
        Comparator<Product> byPrice = Comparator.comparingDouble(p -> Double.parseDouble(p.price()));
        if (sort.equals("asc")) {
            found.sort(byPrice);
        } else if (sort.equals("desc")) {
            found.sort(byPrice.reversed());
        }

        List<Object> list = new ArrayList<>();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            Product product = found.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("itemId", product.id());
            item.put("img", imageUrl(base, product));
            item.put("listTag", product.tag());
            item.put("title", product.title());
            item.put("price", product.price());
            item.put("vipPrice", product.vipPrice());
            item.put("marketPrice", product.marketPrice());
            item.put("stock", stockOf(product.id()));
            item.put("uploadSting", "");
            item.put("tuan_flag", 0);
            list.add(item);
        }
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("queryString", query);
        results.put("total", found.size());
        results.put("list", list);
        results.put("fallUpdateTime", "");
        if (!brand.isEmpty()) {
            Map<String, Object> sub = new LinkedHashMap<>();
            sub.put("vid", brand);
            sub.put("text", brandName(brand));
            sub.put("value", brand);
            Map<String, Object> selected = new LinkedHashMap<>();
            selected.put("pid", "brand");
            selected.put("text", "品牌");
            selected.put("key", "brand");
            selected.put("subs", List.of(sub));
            Map<String, Object> breadcrumbs = new LinkedHashMap<>();
            breadcrumbs.put("selected", List.of(selected));
            results.put("breadcrumbs", breadcrumbs);
        }
        return results;
    }

    private static int parse(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
