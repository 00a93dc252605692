/*
 * The stand-in mall server's checkout (part of the stand-in for the mall's servers, see MallServer):
 * main host /neworder/saveuserorder, /neworder/activeCoupon, /Addressmap/pickuplist, the address
 * book (/user/address, /user/doAddAddr, /user/doEditAddr, /user/doDelAddr) and an unpaid order's
 * address and invoice (/user/updateorderaddr, /user/updateorderbill). It keeps each user's delivery
 * addresses (qid of the common params; the app names them by their place in the list) and turns the
 * user's latest pending order (ProductServer's orders) into an order to pay, with the chosen
 * address or pickup point, coupon and invoice. The coupons an order can use are those the user took
 * on its products' pages (ProductServer) whose threshold the order reaches. Tests give a user an
 * address with addAddress.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckoutServer {

    /** The pickup points: id, name, address, the time slots offered. */
    private static final String[][] PICKUP_POINTS = {
        {"P1", "朝阳门店", "北京市朝阳区建国路1号", "10:00-12:00", "14:00-18:00"},
        {"P2", "海淀门店", "北京市海淀区中关村大街2号", "09:00-12:00", "13:00-17:00", "18:00-21:00"},
    };

    /** The errno of a refusal (1 would be LOGIN_FAIL, which sends the app to the login). */
    private static final int REFUSED = 2;

    private final ProductServer products;
    /** Each user's addresses, in the JSON of com.qihoo.mall.data.address.AddressItem. */
    private final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();
    private int nextAddress = 1;

    CheckoutServer(ProductServer products) {
        this.products = products;
    }

    /** Adds an address for the user (the first one is the default) and returns its id. */
    public synchronized int addAddress(String qid, String name, String mobile, String province, String city,
                                       String county, String detail) {
        List<Map<String, Object>> list = addresses.computeIfAbsent(qid, q -> new ArrayList<>());
        Map<String, Object> address = new LinkedHashMap<>();
        int id = nextAddress++;
        address.put("id", id);
        address.put("realname", name);
        address.put("mobile", mobile);
        address.put("province", MallServer.regionCode(province));
        address.put("city", MallServer.regionCode(city));
        address.put("county", MallServer.regionCode(county));
        address.put("provinceName", province);
        address.put("cityName", city);
        address.put("countyName", county);
        address.put("address", detail);
        address.put("detail", province + " " + city + " " + county + " " + detail);
        address.put("default", list.isEmpty());
        list.add(address);
        return id;
    }

    /** The user's addresses, for the pending order's "address" list. */
    public synchronized List<Map<String, Object>> addressesOf(String qid) {
        return new ArrayList<>(addresses.getOrDefault(qid, List.of()));
    }

    /** The index of the user's default address in addressesOf, as the order form has it. */
    synchronized String defaultIndexOf(String qid) {
        List<Map<String, Object>> list = addressesOf(qid);
        for (int i = 0; i < list.size(); i++) {
            if (Boolean.TRUE.equals(list.get(i).get("default"))) {
                return String.valueOf(i);
            }
        }
        return "0";
    }

    /** The answer for one of these paths, or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form) {
        String qid = form.getOrDefault("qid", "");
        return switch (path) {
            case "/neworder/saveuserorder" -> save(qid, form);
            case "/neworder/activeCoupon" -> activeCoupon(qid, form);
            case "/Addressmap/pickuplist" -> pickupList(form.getOrDefault("item_id", ""));
            case "/user/address" -> addressBook(qid);
            case "/user/doAddAddr" -> editAddress(qid, -1, form);
            case "/user/doEditAddr" -> editAddress(qid, parse(form.get("addr_id")), form);
            case "/user/doDelAddr" -> deleteAddress(qid, parse(form.get("addr_id")));
            case "/user/updateorderaddr" -> updateOrder(qid, form.getOrDefault("id", ""), "address", form);
            case "/user/updateorderbill" -> updateOrder(qid, form.getOrDefault("order_id", ""), "bill", form);
            default -> null;
        };
    }

    /**
     * The order form (com.qihoo.mall.data.order.OrderInfo) of a pending order: ProductServer's form
     * with the coupons it can use, the one applied, and the total less that coupon.
     */
    Map<String, Object> form(Map<String, Object> order) {
        @SuppressWarnings("unchecked")
        Map<String, Object> form = new LinkedHashMap<>((Map<String, Object>) order.get("form"));
        String applied = (String) order.get("coupon");
        double total = Double.parseDouble((String) order.get("total"));
        List<Object> usable = new ArrayList<>();
        double reduce = 0;
        for (Map<String, Object> coupon : usableCoupons(order)) {
            Map<String, Object> item = new LinkedHashMap<>(coupon);
            item.put("code", coupon.get("id"));
            item.put("selected", coupon.get("id").equals(applied));
            if (coupon.get("id").equals(applied)) {
                reduce = Double.parseDouble((String) coupon.get("reduce"));
            }
            usable.add(item);
        }
        Map<String, Object> coupons = new LinkedHashMap<>();
        coupons.put("couponList", usable);
        form.put("coupon", coupons);
        form.put("couponReduce", applied == null ? null : money(reduce));
        form.put("total", money(total - reduce));
        return form;
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    /** The coupons the user took on the order's products whose threshold the order reaches. */
    private List<Map<String, Object>> usableCoupons(Map<String, Object> order) {
        String qid = (String) order.get("qid");
        double total = Double.parseDouble((String) order.get("total"));
        List<Map<String, Object>> usable = new ArrayList<>();
        @SuppressWarnings("unchecked")
        Map<String, Integer> lines = (Map<String, Integer>) order.get("items");
        for (String id : lines.keySet()) {
            CatalogueServer.Product product = CatalogueServer.product(id);
            for (Map<String, Object> coupon : products.couponsOf(id, product.title(), qid, "")) {
                if (products.couponsTakenBy(qid).contains((String) coupon.get("id"))
                        && total >= Double.parseDouble((String) coupon.get("limit"))) {
                    usable.add(coupon);
                }
            }
        }
        return usable;
    }

    private Map<String, Object> pendingOf(String qid) {
        Map<String, Object> pending = null;
        for (Map<String, Object> order : products.orders()) {
            if (qid.equals(order.get("qid")) && !order.containsKey("status")) {
                pending = order;
            }
        }
        return pending;
    }

    /** operation "active" applies the coupon code to the pending order, "cancel" takes it off. */
    private Map<String, Object> activeCoupon(String qid, Map<String, String> form) {
        Map<String, Object> pending = pendingOf(qid);
        if (pending == null) {
            return ProductServer.error(REFUSED, "订单已失效");
        }
        String code = form.getOrDefault("code", "");
        if ("cancel".equals(form.get("operation"))) {
            pending.remove("coupon");
        } else if (usableCoupons(pending).stream().anyMatch(c -> c.get("id").equals(code))) {
            pending.put("coupon", code);
        } else {
            return ProductServer.error(REFUSED, "该优惠券不可用");
        }
        return MallServer.answer("data", form(pending));
    }

    /** data of /Addressmap/pickuplist: SelectShippingDialog.PickUpData, the points the item can be picked up at. */
    private Map<String, Object> pickupList(String itemId) {
        List<Object> points = new ArrayList<>();
        if (CatalogueServer.product(itemId) != null) {
            for (String[] point : PICKUP_POINTS) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", point[0]);
                item.put("title", point[1]);
                item.put("addr", point[2]);
                item.put("openning", List.of(point).subList(3, point.length));
                points.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", points);
        return MallServer.answer("data", data);
    }

    private static String[] pickupPoint(String id) {
        for (String[] point : PICKUP_POINTS) {
            if (point[0].equals(id)) {
                return point;
            }
        }
        return null;
    }

    /** data of /user/address: com.qihoo.mall.address.entity.AddressResult. */
    private Map<String, Object> addressBook(String qid) {
        if (qid.isEmpty()) {
            return ProductServer.error(ProductServer.LOGIN_FAIL, "请先登录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("address", addressesOf(qid));
        data.put("default_address_index", defaultIndexOf(qid));
        return MallServer.answer("data", data);
    }

    /** Adds (index -1) or replaces the address at index from the form's fields. */
    private Map<String, Object> editAddress(String qid, int index, Map<String, String> form) {
        if (qid.isEmpty()) {
            return ProductServer.error(ProductServer.LOGIN_FAIL, "请先登录");
        }
        List<Map<String, Object>> list = addresses.computeIfAbsent(qid, q -> new ArrayList<>());
        String name = form.getOrDefault("realname", "");
        String mobile = form.getOrDefault("mobile", "");
        String province = MallServer.regionName(form.get("province"));
        String city = MallServer.regionName(form.get("city"));
        String county = MallServer.regionName(form.get("county"));
        if (name.isBlank() || !mobile.matches("1[3-9]\\d{9}") || province == null || city == null || county == null) {
            return ProductServer.error(REFUSED, "地址信息不完整");
        }
        if (index != -1 && (index < 0 || index >= list.size())) {
            return ProductServer.error(REFUSED, "地址不存在");
        }
        Map<String, Object> address = index == -1 ? new LinkedHashMap<>() : list.get(index);
        if (index == -1) {
            address.put("id", nextAddress++);
            list.add(address);
        }
        address.put("realname", name);
        address.put("mobile", mobile);
        address.put("province", parse(form.get("province")));
        address.put("city", parse(form.get("city")));
        address.put("county", parse(form.get("county")));
        address.put("provinceName", province);
        address.put("cityName", city);
        address.put("countyName", county);
        address.put("address", form.getOrDefault("address", ""));
        address.put("detail", form.getOrDefault("detail", ""));
        boolean makeDefault = "1".equals(form.get("default")) || list.size() == 1;
        for (Map<String, Object> item : list) {
            if (makeDefault) {
                item.put("default", item == address);
            } else {
                item.putIfAbsent("default", false);
            }
        }
        return MallServer.answer("data", null);
    }

    private Map<String, Object> deleteAddress(String qid, int index) {
        List<Map<String, Object>> list = addresses.getOrDefault(qid, new ArrayList<>());
        if (index < 0 || index >= list.size()) {
            return ProductServer.error(REFUSED, "地址不存在");
        }
        Map<String, Object> removed = list.remove(index);
        if (Boolean.TRUE.equals(removed.get("default")) && !list.isEmpty()) {
            list.get(0).put("default", true);
        }
        return MallServer.answer("data", null);
    }

    /** Sets an unpaid order's delivery address or invoice (key) to the form's fields. */
    private Map<String, Object> updateOrder(String qid, String id, String key, Map<String, String> form) {
        for (Map<String, Object> order : products.orders()) {
            if (order.get("id").equals(id) && qid.equals(order.get("qid")) && "unpaid".equals(order.get("status"))) {
                Map<String, String> fields = new LinkedHashMap<>(form);
                fields.keySet().retainAll(key.equals("bill")
                        ? List.of("bill_type", "bill_content", "bill_tax_no", "bill_mobile", "bill_email")
                        : List.of("realname", "mobile", "province", "city", "county", "address", "detail"));
                order.put(key, fields);
                return MallServer.answer("data", null);
            }
        }
        return ProductServer.error(REFUSED, "订单不存在或已支付");
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return -2;
        }
    }

    /**
     * The latest pending order of the user becomes an order to pay: delivered to address_id
     * (shipping_type 0) or picked up at pickup_id in pickup_time (1), less the coupon applied to it,
     * with the invoice of the bill_* fields; data is com.qihoo.mall.submitorder.OrderSuccess (money
     * in fen).
     */
    private Map<String, Object> save(String qid, Map<String, String> form) {
        boolean pickup = "1".equals(form.get("shipping_type"));
        Map<String, Object> address = null;
        for (Map<String, Object> item : addressesOf(qid)) {
            if (String.valueOf(item.get("id")).equals(form.get("address_id"))) {
                address = item;
            }
        }
        String[] point = pickupPoint(form.getOrDefault("pickup_id", ""));
        if (pickup && (point == null || !List.of(point).subList(3, point.length).contains(form.get("pickup_time")))) {
            return ProductServer.error(REFUSED, "请选择自提地点");
        }
        if (!pickup && address == null) {
            return ProductServer.error(REFUSED, "请选择收货地址");
        }
        Map<String, Object> pending = pendingOf(qid);
        if (pending == null) {
            return ProductServer.error(REFUSED, "订单已失效");
        }
        String billType = form.getOrDefault("bill_type", "0");
        if (!billType.equals("0") && !form.getOrDefault("bill_mobile", "").matches("1[3-9]\\d{9}")) {
            return ProductServer.error(REFUSED, "请填写发票联系电话");
        }
        String payable = (String) form(pending).get("total");
        pending.put("status", "unpaid");
        if (pickup) {
            pending.put("pickup", point[0] + " " + form.get("pickup_time"));
        } else {
            pending.put("address", address.get("id"));
        }
        Map<String, String> bill = new LinkedHashMap<>(form);
        bill.keySet().retainAll(List.of("bill_type", "bill_content", "bill_tax_no", "bill_mobile", "bill_email"));
        pending.put("bill", bill);
        pending.put("payable", payable);
        long time = System.currentTimeMillis() / 1000;
        pending.put("time", time);
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("id", pending.get("id"));
        saved.put("money", Math.round(Double.parseDouble(payable) * 100));
        saved.put("time", time);
        saved.put("express", null);
        return MallServer.answer("data", saved);
    }
}
