/*
 * The stand-in mall server's app paths (part of the stand-in for the mall's servers, see
 * MallServer): the update check /app/update with the APK it names (/app/apk/<version>.apk), the
 * feedback /app/feed, the reservations /app/getbook and the help pages /qcms/help/aboutus.html and
 * useage.html.
 *
 * /app/update offers the version tests set (setUpdate) when it is newer than the caller's
 * version_code: status "1", or "2" when the update is forced, with the APK's URL on this server and
 * its MD5; otherwise status "0". Feedback must carry content and the signature c, the MD5 of
 * salt + d + r + content + contact; what passes is kept (feedbacks). Reservations are kept per user
 * (tests add them with book, as the reservation page does), newest first, ten a page; a booking's
 * sale state follows its sale window and the server's clock.
 */
package stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    /** The salt the app signs its feedback with (FeedbackRepository). */
    static final String FEEDBACK_SALT = "FEEDBACK_SIGN_SALT_PLACEHOLDER";

    /** A user's reservation of a catalogue product, with its sale window (ms). */
    private record Booking(String itemId, long bookedAt, long saleStart, long saleEnd) {
    }

    /** A feedback as it arrived. */
    public record Feedback(String qid, String content, String contact) {
    }

    // All guarded by this.
    private int versionCode;
    private String versionName;
    private byte[] apk;
    private String apkMd5;
    private boolean forced;
    private final Map<String, List<Booking>> bookings = new LinkedHashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();

    // ---- Set-up for tests ----

    /**
     * The version /app/update offers: its code and name, the APK served for it and the MD5 named
     * with it (null: the APK's own). forced makes it status "2".
     */
    public synchronized void setUpdate(int code, String name, byte[] apk, String md5, boolean forced) {
        this.versionCode = code;
        this.versionName = name;
        this.apk = apk;
        this.apkMd5 = md5 != null ? md5 : md5(apk);
        this.forced = forced;
    }

    /** User qid reserves itemId, on sale from saleStart to saleEnd (ms). */
    public synchronized void book(String qid, String itemId, long saleStart, long saleEnd) {
        bookings.computeIfAbsent(qid, k -> new ArrayList<>()).add(0, new Booking(itemId, System.currentTimeMillis(), saleStart, saleEnd));
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---- Requests ----

    /** The JSON answer, the APK's bytes or a help page for an app path; null for other paths. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        if (apk != null && path.equals("/app/apk/" + versionCode + ".apk")) {
            return apk;
        }
        return switch (path) {
            case "/app/update" -> MallServer.answer("data", update(form, base));
            case "/app/feed" -> feed(form);
            case "/app/getbook" -> MallServer.answer("data", bookList(form.getOrDefault("qid", ""), form.get("page"), base));
            case "/qcms/help/aboutus.html" -> new ProductServer.Page("关于我们",
                    List.of("本商城为您提供智能硬件与配件的选购、支付和售后服务。"));
            case "/qcms/help/useage.html" -> new ProductServer.Page("使用帮助",
                    List.of("在分类或搜索中找到商品，加入购物车后结算。", "订单、优惠券和积分都在“我的”页面查看。"));
            default -> null;
        };
    }

    private Map<String, Object> update(Map<String, String> form, String base) {
        Map<String, Object> data = new LinkedHashMap<>();
        boolean newer = apk != null && versionCode > parse(form.get("version_code"), 0);
        data.put("status", !newer ? "0" : forced ? "2" : "1");
        if (newer) {
            data.put("url", base + "/app/apk/" + versionCode + ".apk");
            data.put("pkgMd5", apkMd5);
            data.put("ver", versionCode);
            data.put("versionName", versionName);
            data.put("msg", "新版本 " + versionName + " 已发布");
        }
        return data;
    }

    private Map<String, Object> feed(Map<String, String> form) {
        String content = form.getOrDefault("content", "");
        String contact = form.getOrDefault("contact", "");
        String sign = md5((FEEDBACK_SALT + form.getOrDefault("d", "") + form.getOrDefault("r", "") + content + contact)
                .getBytes(StandardCharsets.UTF_8));
        Map<String, Object> json = MallServer.answer("data", "");
        if (content.isBlank()) {
            json.put("errno", 1);
            json.put("errmsg", "反馈内容不能为空");
        } else if (!sign.equals(form.get("c"))) {
            json.put("errno", 2);
            json.put("errmsg", "签名错误");
        } else {
            feedbacks.add(new Feedback(form.getOrDefault("qid", ""), content, contact));
        }
        return json;
    }

    private Map<String, Object> bookList(String qid, String pageText, String base) {
        List<Booking> all = bookings.getOrDefault(qid, List.of());
        int page = Math.max(1, parse(pageText, 1));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        List<Map<String, Object>> book = new ArrayList<>();
        for (Booking booking : all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))) {
            CatalogueServer.Product product = CatalogueServer.product(booking.itemId());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("logo", base + "/img/item_" + product.id() + ".png");
            item.put("title", product.title());
            item.put("price_sale", product.price());
            item.put("buyStartTime", format.format(new Date(booking.saleStart())));
            item.put("buyEndTime", format.format(new Date(booking.saleEnd())));
            item.put("yuyueStartTime", format.format(new Date(booking.bookedAt())));
            item.put("yuyueEndTime", format.format(new Date(booking.saleStart())));
            item.put("creattime", format.format(new Date(booking.bookedAt())));
            item.put("buyStatus", now < booking.saleStart() ? "wait" : now < booking.saleEnd() ? "start" : "end");
            item.put("buyUrl", base + "/shop/item/" + product.id());
            book.add(item);
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("count", all.size());
        pageInfo.put("limit", 10);
        pageInfo.put("page", page);
        pageInfo.put("pnum", (all.size() + 9) / 10);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("book", book);
        data.put("page", pageInfo);
        return data;
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
