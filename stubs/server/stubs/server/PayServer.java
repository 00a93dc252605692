/*
 * The stand-in mall server's payment (part of the stand-in for the mall's servers, see MallServer):
 * main host /neworder/getPayChannelInfo, /sale/mobilepay, /sale/queryPayStatus and
 * /sale/goToLuckDraw, with the lucky draw's picture and page. It pays the orders that CheckoutServer
 * saved to pay (ProductServer's orders with status "unpaid"): a charge is opened for the user's
 * order, and its status is the order's. No payment reaches it here, as the wallet plugin's
 * stand-in takes none: an order becomes paid only through payOrder, which tests alone call, as
 * the billing service would report a payment. Each paid order gets one lucky draw.
 */
package stubs.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayServer {

    private final ProductServer products;
    /** Charges opened: charge id -> order id. */
    private final Map<String, String> charges = new HashMap<>();
    /** Lucky draws not yet opened: token -> order id. */
    private final Map<String, String> draws = new HashMap<>();
    private int nextCharge = 1;

    PayServer(ProductServer products) {
        this.products = products;
    }

    /** The billing service reports the order paid (for tests: no wallet here takes money). */
    public synchronized void payOrder(String orderId) {
        Map<String, Object> order = order(orderId);
        if (order != null && "unpaid".equals(order.get("status"))) {
            order.put("status", "paid");
            order.put("payTime", System.currentTimeMillis());
            draws.put("D" + orderId, orderId);
        }
    }

    /** The answer for one of these paths (JSON, a Page or a picture), or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        return switch (path) {
            case "/neworder/getPayChannelInfo" -> MallServer.answer("data", List.of(
                    channel("alipay", "支付宝", "推荐支付宝用户使用"),
                    channel("weixin", "微信支付", "推荐微信用户使用")));
            case "/sale/mobilepay" -> charge(qid, form.getOrDefault("order_id", ""), form.getOrDefault("bank_code", ""));
            case "/sale/queryPayStatus" -> status(form.getOrDefault("charge_id", ""), base);
            case "/sale/goToLuckDraw" -> luckDraw(form.getOrDefault("token", ""), base);
            case "/sale/luckdraw.png" -> Png.solid(300, 400, 0xF5B800);
            case "/sale/luckdraw.html" -> new ProductServer.Page("幸运抽奖", List.of("感谢您的购买，祝您好运！"));
            default -> null;
        };
    }

    /** An item of com.qihoo.mall.pay.data.PayTypes; the app shows its own icon for an empty one. */
    private static Map<String, Object> channel(String type, String name, String desc) {
        Map<String, Object> channel = new LinkedHashMap<>();
        channel.put("type", type);
        channel.put("name", name);
        channel.put("icon", "");
        channel.put("desc", desc);
        return channel;
    }

    private Map<String, Object> order(String orderId) {
        for (Map<String, Object> order : products.orders()) {
            if (orderId.equals(order.get("id"))) {
                return order;
            }
        }
        return null;
    }

    /** /sale/mobilepay: opens a charge for the user's unpaid order (com.qihoo.mall.pay.data.RequestPayResult). */
    private Map<String, Object> charge(String qid, String orderId, String bankCode) {
        Map<String, Object> order = order(orderId);
        if (order == null || !qid.equals(order.get("qid"))) {
            return ProductServer.error(2, "订单不存在");
        }
        if (!"unpaid".equals(order.get("status"))) {
            return ProductServer.error(3, "订单无需支付");
        }
        String chargeId = "C" + (nextCharge++);
        charges.put(chargeId, orderId);
        Map<String, Object> payData = new LinkedHashMap<>();
        payData.put("order_id", orderId);
        payData.put("amount", order.get("total"));
        payData.put("bank_code", bankCode);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chargeId", chargeId);
        data.put("payData", payData);
        data.put("paySuccessUrl", null);
        return MallServer.answer("data", data);
    }

    /**
     * /sale/queryPayStatus: the charge's order, paid (1, with its time, trade code and lucky draw)
     * or not (0); com.qihoo.mall.pay.data.CheckPayStateResult.
     */
    private Map<String, Object> status(String chargeId, String base) {
        String orderId = charges.get(chargeId);
        if (orderId == null) {
            return ProductServer.error(2, "支付单不存在");
        }
        Map<String, Object> order = order(orderId);
        boolean paid = "paid".equals(order.get("status"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payStatus", paid ? 1 : 0);
        data.put("orderId", orderId);
        if (paid) {
            data.put("payTime", order.get("payTime"));
            data.put("tradeCode", chargeId);
            String token = "D" + orderId;
            if (draws.containsKey(token)) {
                Map<String, Object> draw = new LinkedHashMap<>();
                draw.put("status", 1);
                draw.put("pic", base + "/sale/luckdraw.png");
                draw.put("token", token);
                data.put("luckDraw", draw);
            }
        }
        return MallServer.answer("data", data);
    }

    /** /sale/goToLuckDraw: opens the draw of the token once (com.qihoo.mall.payresult.entity.JackPotJump). */
    private Map<String, Object> luckDraw(String token, String base) {
        if (draws.remove(token) == null) {
            return ProductServer.error(2, "抽奖已结束");
        }
        return MallServer.answer("data", Map.of("url", base + "/sale/luckdraw.html?token=" + token));
    }
}
