/*
 * The stand-in mall server's returns (part of the stand-in for the mall's servers, see MallServer):
 * main host /user/returnorder, /user/addreturnorder, /user/myreturnlist, /user/returnorderdetail
 * and /app/saveexpress, and the returns' photos under /user/returnimg/. A user applies to return or
 * exchange items of a received (finished) order from OrderServer's orders, no more of an item than
 * was bought less what earlier applications took; the application waits for the seller. Only tests
 * approve one (approveReturn), as the seller would; the user then sends the items back and enters
 * the courier and tracking number, with the return's token.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExchangeServer {

    /** The errno of a refusal (1 would be LOGIN_FAIL, which sends the app to the login). */
    private static final int REFUSED = 2;
    private static final String[] RETURN_REASONS = {"请选择", "商品质量问题", "商品与描述不符", "不想要了"};
    private static final String[] CHANGE_REASONS = {"请选择", "商品质量问题", "尺码或颜色不合适"};
    private static final List<String> COURIERS = List.of("顺丰速运", "圆通速递", "中通快递");
    private static final String[] STATUS_NAMES = {"待审核", "待寄回", "退货中", "配送中", "已寄出", "已完成"};

    private final OrderServer orders;
    /** The returns applied for, oldest first; each with its photos (byte[]) under "images". */
    private final List<Map<String, Object>> returns = new ArrayList<>();

    ExchangeServer(OrderServer orders) {
        this.orders = orders;
    }

    /** The seller approves the return and names where to send the items (for tests: no seller here). */
    public synchronized void approveReturn(String id) {
        for (Map<String, Object> item : returns) {
            if (item.get("id").equals(id) && (int) item.get("status") == 0) {
                change(item, 1, "审核通过，请将商品寄回");
                item.put("return_address", "北京市 朝阳区 售后服务中心<br />电话：4000000000");
            }
        }
    }

    /** The answer for one of these paths (JSON or a photo), or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        String qid = form.getOrDefault("qid", "");
        if (path.startsWith("/user/returnimg/")) {
            return photo(path.substring("/user/returnimg/".length()));
        }
        if (!path.equals("/user/returnorder") && !path.equals("/user/addreturnorder") && !path.equals("/user/myreturnlist")
                && !path.equals("/user/returnorderdetail") && !path.equals("/app/saveexpress")) {
            return null;
        }
        if (qid.isEmpty()) {
            return ProductServer.error(ProductServer.LOGIN_FAIL, "请先登录");
        }
        return switch (path) {
            case "/user/returnorder" -> returnable(qid, form.getOrDefault("order_id", ""));
            case "/user/addreturnorder" -> apply(qid, form);
            case "/user/myreturnlist" -> list(qid, parse(form.get("page"), 1), parse(form.get("size"), 10));
            case "/user/returnorderdetail" -> detail(qid, form.getOrDefault("id", ""), base);
            default -> saveExpress(qid, form);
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
        Map<String, Object> order = orders.orderOf(qid, orderId);
        return order != null && OrderServer.state(order) == 4 ? order : null;
    }

    /** How many of the item the order's returns (but refused ones) took. */
    @SuppressWarnings("unchecked")
    private int returned(String orderId, String itemId) {
        int count = 0;
        for (Map<String, Object> item : returns) {
            if (item.get("pre_order_id").equals(orderId)) {
                count += ((Map<String, Integer>) item.get("counts")).getOrDefault(itemId, 0);
            }
        }
        return count;
    }

    private static List<Map<String, Object>> reasons(String[] names, int first) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(Map.of("id", i == 0 ? 0 : first + i, "v", names[i]));
        }
        return list;
    }

    /** /user/returnorder: what of the received order can be returned (ExchangeInfo). */
    private Map<String, Object> returnable(String qid, String orderId) {
        Map<String, Object> order = received(qid, orderId);
        if (order == null) {
            return ProductServer.error(REFUSED, "该订单不可退换货");
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> line : OrderServer.lines(order)) {
            Map<String, Object> info = OrderServer.info(line);
            int count = ((Number) line.get("count")).intValue();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("item_id", String.valueOf(info.get("id")));
            item.put("title", info.get("title"));
            item.put("item_num", count);
            item.put("remain_num", count - returned(orderId, String.valueOf(info.get("id"))));
            item.put("img", info.get("picture"));
            item.put("descs", "");
            item.put("virtualFlag", 0);
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_erp", 0);
        data.put("order_id", orderId);
        data.put("canreturn", 1);
        data.put("canchange", 1);
        data.put("item_info", items);
        data.put("return_reason", reasons(RETURN_REASONS, 0));
        data.put("change_reason", reasons(CHANGE_REASONS, 10));
        return MallServer.answer("data", data);
    }

    /** The reason's name of the type (1 return, 2 exchange), or null when it names none. */
    private static String reason(int type, int id) {
        String[] names = type == 1 ? RETURN_REASONS : CHANGE_REASONS;
        int index = type == 1 ? id : id - 10;
        return index >= 1 && index < names.length ? names[index] : null;
    }

    /** /user/addreturnorder: a new return of items of a received order, with its photos (img_file[i]). */
    private Map<String, Object> apply(String qid, Map<String, String> form) {
        String orderId = form.getOrDefault("order_id", "");
        Map<String, Object> order = received(qid, orderId);
        int type = parse(form.get("type"), 0);
        String reason = type == 1 || type == 2 ? reason(type, parse(form.get("return_reason"), 0)) : null;
        if (order == null || reason == null || form.getOrDefault("return_desc", "").isBlank()) {
            return ProductServer.error(REFUSED, "申请信息不完整");
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<Object> products = new ArrayList<>();
        Map<?, ?> chosen = new com.google.gson.Gson().fromJson(form.getOrDefault("item_info", "{}"), Map.class);
        for (Map<String, Object> line : OrderServer.lines(order)) {
            Map<String, Object> info = OrderServer.info(line);
            String itemId = String.valueOf(info.get("id"));
            int count = chosen.containsKey(itemId) ? parse(String.valueOf(chosen.get(itemId)), 0) : 0;
            if (count < 0 || count > ((Number) line.get("count")).intValue() - returned(orderId, itemId)) {
                return ProductServer.error(REFUSED, "退换数量超出可退换数量");
            }
            if (count > 0) {
                counts.put(itemId, count);
                products.add(Map.of("item_id", itemId, "title", info.get("title"), "num", String.valueOf(count), "img", info.get("picture")));
            }
        }
        if (counts.isEmpty()) {
            return ProductServer.error(REFUSED, "请选择要退换的商品");
        }
        List<byte[]> images = new ArrayList<>();
        for (int i = 0; form.containsKey("img_file[" + i + "]@0"); i++) {
            images.add(form.get("img_file[" + i + "]@0").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", "R" + (returns.size() + 1));
        item.put("qid", qid);
        item.put("type", type);
        item.put("pre_order_id", orderId);
        item.put("create_time", System.currentTimeMillis() / 1000);
        item.put("return_reason", reason);
        item.put("return_desc", form.get("return_desc"));
        item.put("counts", counts);
        item.put("items", products);
        item.put("images", images);
        item.put("address", orders.address(order));
        item.put("statuslist", new ArrayList<Map<String, Object>>());
        change(item, 0, type == 1 ? "退货申请已提交，等待审核" : "换货申请已提交，等待审核");
        returns.add(item);
        return MallServer.answer("data", null);
    }

    @SuppressWarnings("unchecked")
    private static void change(Map<String, Object> item, int status, String message) {
        item.put("status", status);
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        ((List<Map<String, Object>>) item.get("statuslist")).add(0, Map.of("time", time, "msg", message));
    }

    /** An item of /user/myreturnlist (ExchangeItem). */
    private static Map<String, Object> summary(Map<String, Object> item) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[] {"id", "qid", "pre_order_id", "create_time", "return_desc", "items"}) {
            row.put(key, item.get(key));
        }
        row.put("type", String.valueOf(item.get("type")));
        row.put("status", String.valueOf(item.get("status")));
        row.put("status_txt", STATUS_NAMES[(int) item.get("status")]);
        row.put("next_order_id", "");
        return row;
    }

    /** /user/myreturnlist: the user's returns, newest first, page (from 1) of size (ExchangeList). */
    private Map<String, Object> list(String qid, int page, int size) {
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> item : returns) {
            if (qid.equals(item.get("qid"))) {
                mine.add(0, summary(item));
            }
        }
        int from = Math.min(mine.size(), Math.max(0, page - 1) * size);
        return MallServer.answer("data", Map.of("data", mine.subList(from, Math.min(mine.size(), from + size))));
    }

    private Map<String, Object> returnOf(String qid, String id) {
        for (Map<String, Object> item : returns) {
            if (item.get("id").equals(id) && qid.equals(item.get("qid"))) {
                return item;
            }
        }
        return null;
    }

    /** /user/returnorderdetail: one of the user's returns (ExchangeDetail). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> detail(String qid, String id, String base) {
        Map<String, Object> item = returnOf(qid, id);
        if (item == null) {
            return ProductServer.error(REFUSED, "退换货单不存在");
        }
        Map<String, Object> detail = summary(item);
        detail.put("type", item.get("type"));
        detail.put("status", item.get("status"));
        detail.put("return_address", item.get("return_address"));
        detail.put("memo", item.containsKey("return_address") ? "请在包裹内附上订单号" : null);
        detail.put("statuslist", item.get("statuslist"));
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < ((List<byte[]>) item.get("images")).size(); i++) {
            urls.add(base + "/user/returnimg/" + id + "_" + i + ".jpg");
        }
        detail.put("returnImgUrls", urls);
        detail.put("return_type", item.get("type").equals(1) ? "退货" : "换货");
        detail.put("return_reason", item.get("return_reason"));
        Map<String, Object> address = (Map<String, Object>) item.get("address");
        detail.put("user_province", address.getOrDefault("provinceName", ""));
        detail.put("user_city", address.getOrDefault("cityName", ""));
        detail.put("user_county", address.getOrDefault("countyName", ""));
        detail.put("user_address", address.getOrDefault("address", ""));
        detail.put("realname", address.getOrDefault("realname", ""));
        detail.put("mobile", address.getOrDefault("mobile", ""));
        detail.put("can_modify_express", (int) item.get("status") == 1 ? 1 : 0);
        detail.put("express_company", item.get("express_company"));
        detail.put("express_no", item.get("express_no"));
        detail.put("express_company_list", COURIERS);
        detail.put("_HSTR", "H" + id);
        return MallServer.answer("data", detail);
    }

    /** /app/saveexpress: the courier and tracking number of an approved return the user sends back. */
    private Map<String, Object> saveExpress(String qid, Map<String, String> form) {
        String id = form.getOrDefault("return_id", "");
        Map<String, Object> item = returnOf(qid, id);
        String company = form.getOrDefault("express_company", "");
        String number = form.getOrDefault("express_no", "");
        if (item == null || (int) item.get("status") != 1 || !form.getOrDefault("_HSTR", "").equals("H" + id)
                || !item.get("pre_order_id").equals(form.get("pre_order_id")) || !COURIERS.contains(company) || number.isBlank()) {
            return ProductServer.error(REFUSED, "快递信息保存失败");
        }
        item.put("express_company", company);
        item.put("express_no", number);
        change(item, 2, "商品已寄回：" + company + " " + number);
        return MallServer.answer("data", null);
    }

    /** A return's photo (/user/returnimg/<id>_<n>.jpg) as it was uploaded. */
    @SuppressWarnings("unchecked")
    private byte[] photo(String name) {
        int split = name.lastIndexOf('_');
        for (Map<String, Object> item : returns) {
            if (split > 0 && item.get("id").equals(name.substring(0, split))) {
                List<byte[]> images = (List<byte[]>) item.get("images");
                int index = parse(name.substring(split + 1).replace(".jpg", ""), -1);
                return index >= 0 && index < images.size() ? images.get(index) : null;
            }
        }
        return null;
    }
}
