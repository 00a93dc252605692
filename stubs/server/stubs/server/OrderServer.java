/*
 * The stand-in mall server's "my orders" (part of the stand-in for the mall's servers, see
 * MallServer): main host /app/myorder, /app/myorderdetail, /app/cancelmyorder,
 * /app/cancelmypayedorder, /user/finishmyorder, /Addressmap/pickupinfo (with the pickup code's QR
 * picture, drawn with ZXing), /user/orderhis and /app/ordernum. It lists and changes the orders
 * that CheckoutServer saved to pay (ProductServer's orders with a status): unpaid, paid (to ship,
 * or to pick up for a pickup order), shipped, finished and cancelled. Only tests ship an order
 * (shipOrder), as the warehouse would report it. Each change is kept in the order's history.
 */
package stubs.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Serves the app's order pages from the order maps that ProductServer.orders() holds, counting
 * only maps that carry a "status", and changes them in place; answer and shipOrder synchronize on
 * this server, so calls through them run one at a time. state() turns each status into the app's
 * 0–4 code, which then decides the tab an order lists under, the tab counts, the actions each item
 * allows, and which cancel, finish or pickup request is accepted. An order's history is built the
 * first time it is read or changed, from its payment and submission times, and each change is then
 * added at its front. Finishing an order takes the token "T" plus its id, which item() gives out,
 * and the pickup code and its QR picture are worked out from the order id on each request.
 */
public class OrderServer {

    /** The errno of a refusal (1 would be LOGIN_FAIL, which sends the app to the login). */
    private static final int REFUSED = 2;

    private final ProductServer products;
    private final CheckoutServer checkout;

    OrderServer(ProductServer products, CheckoutServer checkout) {
        this.products = products;
        this.checkout = checkout;
    }

    /** The warehouse reports the paid order sent (for tests: no warehouse here). */
    public synchronized void shipOrder(String orderId) {
        Map<String, Object> order = order(orderId);
        if (order != null && "paid".equals(order.get("status")) && !order.containsKey("pickup")) {
            change(order, "shipped", "您的订单已发货");
            order.put("express_company", "顺丰速运");
            order.put("express_no", "SF" + orderId.substring(1) + "0001");
        }
    }

    /** The answer for one of these paths (JSON or a picture), or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        String id = form.getOrDefault("id", "");
        return switch (path) {
            case "/app/myorder" -> list(qid, parse(form.get("status"), -1), parse(form.get("page"), 0),
                    parse(form.get("size"), 10), base);
            case "/app/myorderdetail" -> detail(qid, id, base);
            case "/app/cancelmyorder" -> cancel(qid, id, "unpaid", "订单已取消");
            case "/app/cancelmypayedorder" -> cancel(qid, id, "paid", "订单已取消，款项将原路退回");
            case "/user/finishmyorder" -> finish(qid, id, form.getOrDefault("token", ""));
            case "/Addressmap/pickupinfo" -> pickupInfo(qid, form.getOrDefault("order_id", ""), base);
            case "/user/orderhis" -> history(qid, id);
            case "/app/ordernum" -> orderNumber(qid);
            default -> path.startsWith("/Addressmap/qr/") ? qrPicture(path.substring("/Addressmap/qr/".length())) : null;
        };
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    private Map<String, Object> order(String id) {
        for (Map<String, Object> order : products.orders()) {
            if (order.get("id").equals(id) && order.containsKey("status")) {
                return order;
            }
        }
        return null;
    }

    Map<String, Object> orderOf(String qid, String id) {
        Map<String, Object> order = order(id);
        return order != null && qid.equals(order.get("qid")) ? order : null;
    }

    /** The order's state as the app counts it (OrderItem's order_status: 0 to 4). */
    static int state(Map<String, Object> order) {
        return switch ((String) order.get("status")) {
            case "unpaid" -> 0;
            case "paid" -> order.containsKey("pickup") ? 3 : 1;
            case "shipped" -> 3;
            case "finished" -> 4;
            default -> 2;
        };
    }

    private static final String[] STATE_NAMES = {"待付款", "待发货", "交易关闭", "待收货", "交易完成"};

    private static String statusMessage(Map<String, Object> order) {
        return order.containsKey("pickup") && state(order) == 3 ? "待自提" : STATE_NAMES[state(order)];
    }

    /** Tab 5 (to review) holds the finished orders, whose reviews are still open. */
    private static boolean inTab(Map<String, Object> order, int tab) {
        return tab == -1 || state(order) == tab || (tab == 5 && state(order) == 4);
    }

    private void change(Map<String, Object> order, String status, String message) {
        order.put("status", status);
        history(order).add(0, entry(message, System.currentTimeMillis() / 1000));
    }

    /** The order's state changes, newest first: what checkout and payment did, then the changes here. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> history(Map<String, Object> order) {
        return (List<Map<String, Object>>) order.computeIfAbsent("history", k -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if (order.containsKey("payTime")) {
                list.add(entry("订单已支付", (Long) order.get("payTime") / 1000));
            }
            list.add(entry("订单已提交，等待付款", (Long) order.get("time")));
            return list;
        });
    }

    private static Map<String, Object> entry(String message, long seconds) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("acceptAddress", message);
        item.put("acceptTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000)));
        return item;
    }

    /** The order form's product lines, as ProductServer made them (with their prices then). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> lines(Map<String, Object> order) {
        return (List<Map<String, Object>>) ((Map<String, Object>) order.get("form")).get("items");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> info(Map<String, Object> line) {
        return (Map<String, Object>) line.get("itemInfo");
    }

    /** An item of /app/myorder: com.qihoo.mall.data.order.OrderItem. */
    private Map<String, Object> item(Map<String, Object> order) {
        int state = state(order);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", order.get("id"));
        item.put("order_id", order.get("id"));
        item.put("mainimg", info(lines(order).get(0)).get("picture"));
        item.put("title", info(lines(order).get(0)).get("title"));
        item.put("totalmoney", order.get("payable"));
        item.put("order_status", state);
        item.put("status_msg", statusMessage(order));
        item.put("todo", state == 0 ? 1 : 0);
        item.put("todo_msg", state == 0 ? "待付款" : "");
        item.put("can_view_his", 1);
        item.put("can_return_change", state == 4 ? 1 : 0);
        item.put("can_finish_order", state == 3 ? 1 : 0);
        item.put("express_no", order.getOrDefault("express_no", ""));
        item.put("token", "T" + order.get("id"));
        item.put("express_company", order.getOrDefault("express_company", ""));
        item.put("order_time", order.get("time"));
        item.put("pickup_selected", order.containsKey("pickup") ? 1 : 0);
        item.put("can_comment", state == 4 ? "1" : "0");
        return item;
    }

    /** /app/myorder: the user's orders in the tab (status), newest first, size a page (OrderList). */
    private Map<String, Object> list(String qid, int tab, int page, int size, String base) {
        if (qid.isEmpty()) {
            return ProductServer.error(ProductServer.LOGIN_FAIL, "请先登录");
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> order : products.orders()) {
            if (qid.equals(order.get("qid")) && order.containsKey("status") && inTab(order, tab)) {
                all.add(0, item(order));
            }
        }
        int from = Math.min(all.size(), Math.max(0, page) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", all.subList(from, Math.min(all.size(), from + size)));
        return MallServer.answer("data", data);
    }

    /** The pickup point and time of a pickup order (CheckoutServer's "P1 10:00-12:00"), as PickUpLocation. */
    private Map<String, Object> pickupPoint(Map<String, Object> order) {
        String[] chosen = ((String) order.get("pickup")).split(" ", 2);
        Map<String, Object> data = (Map<String, Object>) ((Map<?, ?>) checkout.answer("/Addressmap/pickuplist",
                Map.of("item_id", String.valueOf(info(lines(order).get(0)).get("id"))))).get("data");
        for (Object point : (List<?>) data.get("data")) {
            Map<?, ?> item = (Map<?, ?>) point;
            if (item.get("id").equals(chosen[0])) {
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("id", item.get("id"));
                location.put("title", item.get("title"));
                location.put("addr", item.get("addr"));
                location.put("openning", chosen[1]);
                return location;
            }
        }
        return null;
    }

    /** The delivery address: the address book's entry the order was saved with, or the one set on it since (by names). */
    @SuppressWarnings("unchecked")
    Map<String, Object> address(Map<String, Object> order) {
        Object address = order.get("address");
        if (address instanceof Map<?, ?> fields) {
            Map<String, Object> set = new LinkedHashMap<>((Map<String, Object>) fields);
            set.put("provinceName", set.get("province"));
            set.put("cityName", set.get("city"));
            set.put("countyName", set.get("county"));
            return set;
        }
        for (Map<String, Object> item : checkout.addressesOf((String) order.get("qid"))) {
            if (item.get("id").equals(address)) {
                return item;
            }
        }
        return Map.of();
    }

    /** /app/myorderdetail: com.qihoo.mall.order.entity.OrderDetail. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> detail(String qid, String id, String base) {
        Map<String, Object> order = orderOf(qid, id);
        if (order == null) {
            return ProductServer.error(REFUSED, "订单不存在");
        }
        int state = state(order);
        Map<String, Object> detail = item(order);
        detail.put("tips", state == 0 ? "请尽快完成支付" : "");
        Map<String, Object> address = address(order);
        String place = address.getOrDefault("provinceName", "") + " " + address.getOrDefault("cityName", "") + " "
                + address.getOrDefault("countyName", "") + " " + address.getOrDefault("address", "");
        detail.put("realname", address.getOrDefault("realname", ""));
        detail.put("mobile", address.getOrDefault("mobile", ""));
        detail.put("address", place.trim());
        Map<String, Object> simple = new LinkedHashMap<>();
        simple.put("province", address.getOrDefault("provinceName", ""));
        simple.put("city", address.getOrDefault("cityName", ""));
        simple.put("county", address.getOrDefault("countyName", ""));
        simple.put("address", address.getOrDefault("address", ""));
        detail.put("new_address", simple);
        detail.put("pay_at", state == 0 || !order.containsKey("payTime") ? "未支付" : "在线支付");
        Map<String, String> bill = (Map<String, String>) order.getOrDefault("bill", Map.of());
        Map<String, Object> invoice = new LinkedHashMap<>();
        invoice.put("_id", id);
        invoice.put("qid", qid);
        invoice.put("bill_type", bill.getOrDefault("bill_type", "0"));
        invoice.put("bill_tax_no", bill.getOrDefault("bill_tax_no", ""));
        invoice.put("bill_content", bill.getOrDefault("bill_content", ""));
        invoice.put("bill_mobile", bill.getOrDefault("bill_mobile", ""));
        invoice.put("bill_email", bill.getOrDefault("bill_email", ""));
        invoice.put("bill_pdf_url", "0".equals(invoice.get("bill_type")) ? "" : base + "/invoice/pdf?order_id=" + id);
        invoice.put("create_time", order.get("time"));
        detail.put("bill_type", invoice.get("bill_type"));
        detail.put("new_bill", invoice);
        detail.put("billHistory", List.of());
        Map<String, Object> form = checkout.form(order);
        detail.put("ori_price", order.get("total"));
        detail.put("rec_amount", order.get("payable"));
        detail.put("price_express", "0.00");
        detail.put("discount_amount", "0.00");
        detail.put("vipDiscount", "0.00");
        detail.put("couponReduce", form.get("couponReduce") == null ? "0.00" : form.get("couponReduce"));
        detail.put("coupon", form.get("couponReduce") == null ? null : Map.of("reduce", form.get("couponReduce")));
        detail.put("can_modify", state == 0 ? 1 : 0);
        List<Object> todo = new ArrayList<>();
        if (state == 0) {
            todo.add(Map.of("todo", 1, "msg", "去支付", "color", 0));
        }
        if (state == 0 || state == 1) {
            todo.add(Map.of("todo", 2, "msg", "取消订单", "color", 0));
        }
        detail.put("todo", todo);
        detail.put("shopBillExtra", "");
        List<Object> subItems = new ArrayList<>();
        for (Map<String, Object> line : lines(order)) {
            Map<String, Object> info = info(line);
            double price = Double.parseDouble((String) info.get("priceSale"));
            Map<String, Object> sub = new LinkedHashMap<>();
            sub.put("item_id", info.get("id"));
            sub.put("item_count", String.valueOf(line.get("count")));
            sub.put("item_price", info.get("priceSale"));
            sub.put("item_total", String.format(java.util.Locale.ROOT, "%.2f", price * ((Number) line.get("count")).intValue()));
            sub.put("unit", "件");
            sub.put("url", info.get("url"));
            sub.put("title", info.get("title"));
            sub.put("img", info.get("picture"));
            subItems.add(sub);
        }
        detail.put("sub_item", subItems);
        if (order.containsKey("pickup")) {
            Map<String, Object> pickup = new LinkedHashMap<>();
            pickup.put("address", pickupPoint(order));
            pickup.put("code", state == 3 ? code(order) : "");
            pickup.put("qrimg", state == 3 ? base + "/Addressmap/qr/" + code(order) + ".png" : "");
            detail.put("pickup_info", pickup);
        }
        return MallServer.answer("data", detail);
    }

    /** Cancels the user's order in the state from (unpaid, or paid and not yet sent). */
    private Map<String, Object> cancel(String qid, String id, String from, String message) {
        Map<String, Object> order = orderOf(qid, id);
        if (order == null || !from.equals(order.get("status")) || ("paid".equals(from) && state(order) != 1)) {
            return ProductServer.error(REFUSED, "订单当前不可取消");
        }
        change(order, "cancelled", message);
        return MallServer.answer("data", null);
    }

    /** /user/finishmyorder: the receipt of a sent (or picked up) order, with the order's token. */
    private Map<String, Object> finish(String qid, String id, String token) {
        Map<String, Object> order = orderOf(qid, id);
        if (order == null || state(order) != 3 || !token.equals("T" + id)) {
            return ProductServer.error(REFUSED, "订单当前不可确认收货");
        }
        change(order, "finished", "您已确认收货，交易完成");
        return MallServer.answer("data", null);
    }

    /** The pickup code of an order: six digits from its id. */
    private static String code(Map<String, Object> order) {
        return String.format("%06d", Math.abs(("pickup" + order.get("id")).hashCode()) % 1000000);
    }

    /** /Addressmap/pickupinfo: the code and its QR picture of a paid pickup order (PickUpQRCode). */
    private Map<String, Object> pickupInfo(String qid, String id, String base) {
        Map<String, Object> order = orderOf(qid, id);
        if (order == null || !order.containsKey("pickup") || state(order) != 3) {
            return ProductServer.error(REFUSED, "订单当前无提货码");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code(order));
        data.put("qrimg", base + "/Addressmap/qr/" + code(order) + ".png");
        return MallServer.answer("data", data);
    }

    /** The QR code of a pickup code, as a PNG. */
    private static byte[] qrPicture(String name) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(name.replace(".png", ""), BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            return null;
        }
    }

    /** /user/orderhis: the order's state changes, newest first (OrderHistoryList). */
    private Map<String, Object> history(String qid, String id) {
        Map<String, Object> order = orderOf(qid, id);
        if (order == null) {
            return ProductServer.error(REFUSED, "订单不存在");
        }
        return MallServer.answer("data", Map.of("data", new ArrayList<>(history(order))));
    }

    /** /app/ordernum: how many of the user's orders wait in each tab (the mine tab's OrderNumber). */
    private Map<String, Object> orderNumber(String qid) {
        int[] count = new int[6];
        for (Map<String, Object> order : products.orders()) {
            if (qid.equals(order.get("qid")) && order.containsKey("status")) {
                count[state(order)]++;
                count[5] += state(order) == 4 ? 1 : 0;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("numToPay", count[0]);
        data.put("numToSend", count[1]);
        data.put("numToReceive", count[3]);
        data.put("numToDiscuss", count[5]);
        return MallServer.answer("data", data);
    }
}
