/*
 * The stand-in mall server's reviews (part of the stand-in for the mall's servers, see MallServer),
 * on the reviews host: /comment/web/findWmByOrder (the lines of a user's received order still to
 * review, with the draft saved for each), /comment/web/addTemporaryExist (saves the drafts),
 * /comment/web/addFollowImg (posts one line's review with its pictures, a multipart upload; the
 * pictures are kept and served under /comment/img/), /comment/findAllTag and /comment/findTagComment
 * (a product's reviews under a tag: all, with pictures, good, medium, bad, twenty a page).
 *
 * The orders are ProductServer's, as OrderServer changes them (a received order is "finished");
 * the reviews are ProductServer's too, so the product page's summary shows a posted review. The
 * post page's hot list (/index/gethotlist on this host) is CatalogueServer's answer: MallServer
 * routes by path.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscussionServer {

    /** The errno of a refusal (1 would be LOGIN_FAIL, which sends the app to the login). */
    private static final int REFUSED = 2;

    /** The tags: id, name. */
    private static final String[][] TAGS = {{"1", "全部"}, {"2", "有图"}, {"3", "好评"}, {"4", "中评"}, {"5", "差评"}};

    private final ProductServer products;

    // State, guarded by this: drafts by order id and product id, the lines reviewed, the pictures.
    private final Map<String, Map<String, Object>> drafts = new HashMap<>();
    private final Set<String> reviewed = new HashSet<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    DiscussionServer(ProductServer products) {
        this.products = products;
    }

    /** The answer for one of these paths (JSON or a picture), or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        return switch (path) {
            case "/comment/web/findWmByOrder" -> toReview(qid, form.getOrDefault("orderId", ""), base);
            case "/comment/web/addTemporaryExist" -> saveDrafts(qid, form.getOrDefault("comments", ""));
            case "/comment/web/addFollowImg" -> post(qid, form, base);
            case "/comment/findAllTag" -> tags(form.getOrDefault("skuId", ""));
            case "/comment/findTagComment" -> page(form.getOrDefault("skuId", ""), form.getOrDefault("tagId", ""),
                    parse(form.get("pageNum"), 1), parse(form.get("pageSize"), 20));
            default -> path.startsWith("/comment/img/") ? pictures.get(path.substring("/comment/img/".length())) : null;
        };
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    /** The user's received order, or null. */
    private Map<String, Object> received(String qid, String orderId) {
        for (Map<String, Object> order : products.orders()) {
            if (order.get("id").equals(orderId) && qid.equals(order.get("qid")) && "finished".equals(order.get("status"))) {
                return order;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> lines(Map<String, Object> order) {
        return (Map<String, Integer>) order.get("items");
    }

    /** data of /comment/web/findWmByOrder: DiscussionsCache, the order's lines not reviewed yet (DiscussionData). */
    private Map<String, Object> toReview(String qid, String orderId, String base) {
        if (qid.isEmpty()) {
            return ProductServer.error(ProductServer.LOGIN_FAIL, "请先登录");
        }
        Map<String, Object> order = received(qid, orderId);
        if (order == null) {
            return ProductServer.error(REFUSED, "订单当前不可评价");
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> line : lines(order).entrySet()) {
            String key = orderId + "/" + line.getKey();
            if (reviewed.contains(key)) {
                continue;
            }
            CatalogueServer.Product product = CatalogueServer.product(line.getKey());
            Map<String, Object> draft = drafts.getOrDefault(key, Map.of());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orderId", orderId);
            item.put("skuId", product.id());
            item.put("skuImg", base + "/img/item_" + product.id() + ".png");
            item.put("skuName", product.title());
            item.put("skuInfo", "数量：" + line.getValue());
            item.put("score", draft.get("score"));
            item.put("content", draft.get("content"));
            list.add(item);
        }
        return MallServer.answer("data", Map.of("data", list));
    }

    /** The comments JSON array (skuId, orderId, score, content each), or null when it is none. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(String json) {
        try {
            return new Gson().fromJson(json, List.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The comment's line of the user's received order, not yet reviewed: its key, or null. */
    private String lineOf(String qid, Map<String, Object> comment) {
        String orderId = String.valueOf(comment.get("orderId"));
        String skuId = String.valueOf(comment.get("skuId"));
        Map<String, Object> order = received(qid, orderId);
        String key = orderId + "/" + skuId;
        return order == null || !lines(order).containsKey(skuId) || reviewed.contains(key) ? null : key;
    }

    private static int score(Map<String, Object> comment) {
        return comment.get("score") instanceof Number number ? number.intValue() : 0;
    }

    /** /comment/web/addTemporaryExist: keeps each comment's score and text as its line's draft. */
    private Map<String, Object> saveDrafts(String qid, String json) {
        if (qid.isEmpty()) {
            return ProductServer.error(ProductServer.LOGIN_FAIL, "请先登录");
        }
        List<Map<String, Object>> comments = comments(json);
        if (comments == null || comments.isEmpty()) {
            return ProductServer.error(REFUSED, "没有可保存的评价");
        }
        for (Map<String, Object> comment : comments) {
            if (lineOf(qid, comment) == null || score(comment) < 1 || score(comment) > 5) {
                return ProductServer.error(REFUSED, "评价保存失败");
            }
        }
        for (Map<String, Object> comment : comments) {
            Map<String, Object> draft = new HashMap<>();
            draft.put("score", score(comment));
            draft.put("content", comment.get("content"));
            drafts.put(lineOf(qid, comment), draft);
        }
        Map<String, Object> json2 = MallServer.answer("data", null);
        json2.put("errmsg", "保存成功");
        return json2;
    }

    /**
     * /comment/web/addFollowImg: the one comment's review goes to the product's reviews with the
     * uploaded pictures (file parts "file@0", "file@1"... as MallServer reads them).
     */
    private Map<String, Object> post(String qid, Map<String, String> form, String base) {
        if (qid.isEmpty()) {
            return ProductServer.error(ProductServer.LOGIN_FAIL, "请先登录");
        }
        List<Map<String, Object>> comments = comments(form.getOrDefault("comments", ""));
        if (comments == null || comments.size() != 1) {
            return ProductServer.error(REFUSED, "评价内容有误");
        }
        Map<String, Object> comment = comments.get(0);
        String key = lineOf(qid, comment);
        if (key == null) {
            return ProductServer.error(REFUSED, "该商品不可评价或已评价");
        }
        if (score(comment) < 1 || score(comment) > 5) {
            return ProductServer.error(REFUSED, "请为商品评分");
        }
        List<String> urls = new ArrayList<>();
        for (int i = 0; form.containsKey("file@" + i); i++) {
            String name = "r" + (pictures.size() + 1);
            pictures.put(name, form.get("file@" + i).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            urls.add(base + "/comment/img/" + name);
        }
        String content = comment.get("content") == null ? "" : String.valueOf(comment.get("content"));
        String user = "用户" + qid.substring(Math.max(0, qid.length() - 4));
        products.addReview(String.valueOf(comment.get("skuId")), new ProductServer.Review(user, String.valueOf(score(comment)),
                content, java.time.LocalDate.now().toString(), urls));
        reviewed.add(key);
        drafts.remove(key);
        Map<String, Object> json = MallServer.answer("data", null);
        json.put("errmsg", "评价成功");
        return json;
    }

    /** Whether the review stands under the tag (an unknown or empty tag: all). */
    private static boolean under(ProductServer.Review review, String tagId) {
        int score = parse(review.score(), 0);
        return switch (tagId) {
            case "2" -> !review.pictures().isEmpty();
            case "3" -> score >= 4;
            case "4" -> score == 3;
            case "5" -> score <= 2;
            default -> true;
        };
    }

    /** data of /comment/findAllTag: DiscussionTagBundle, each tag with the number of the product's reviews under it. */
    private Map<String, Object> tags(String skuId) {
        List<Object> list = new ArrayList<>();
        for (String[] tag : TAGS) {
            long count = products.reviewsOf(skuId).stream().filter(review -> under(review, tag[0])).count();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tagId", tag[0]);
            item.put("tagName", tag[1]);
            item.put("totalShow", String.valueOf(count));
            list.add(item);
        }
        return MallServer.answer("data", Map.of("tagList", list));
    }

    /** data of /comment/findTagComment: DiscussionsBundle, the page of the product's reviews under the tag, newest first. */
    private Map<String, Object> page(String skuId, String tagId, int pageNum, int pageSize) {
        List<ProductServer.Review> all = products.reviewsOf(skuId).stream().filter(review -> under(review, tagId)).toList();
        int size = Math.max(1, pageSize);
        int from = Math.min(all.size(), Math.max(0, pageNum - 1) * size);
        CatalogueServer.Product product = CatalogueServer.product(skuId);
        List<Object> list = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            ProductServer.Review review = all.get(i);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("logo", "");
            user.put("name", review.user());
            user.put("levelImage", "");
            user.put("levelName", "普通会员");
            user.put("isVip", "0");
            user.put("vipImage", "");
            user.put("vipName", "");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", skuId + "-" + (all.size() - i));
            item.put("user", user);
            item.put("score", review.score());
            item.put("skuInfo", product == null ? "" : product.title());
            item.put("createdTime", review.date());
            item.put("content", review.content());
            item.put("originalImg", review.pictures());
            item.put("thumbnailImg", review.pictures());
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalPage", (all.size() + size - 1) / size);
        data.put("datas", list);
        return MallServer.answer("data", data);
    }
}
