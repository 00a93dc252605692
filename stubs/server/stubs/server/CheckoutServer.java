/*
 * The stand-in mall server's checkout (part of the stand-in for the mall's servers, see MallServer):
 * main host /neworder/saveuserorder. It keeps each user's delivery addresses (qid of the common
 * params) and turns the user's latest pending order (ProductServer's orders) into an order to pay,
 * with the chosen address. Tests give a user an address with addAddress.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckoutServer {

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
        address.put("provinceName", province);
        address.put("cityName", city);
        address.put("countyName", county);
        address.put("detail", detail);
        address.put("default", list.isEmpty());
        list.add(address);
        return id;
    }

    /** The user's addresses, for the pending order's "address" list. */
    synchronized List<Map<String, Object>> addressesOf(String qid) {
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
            default -> null;
        };
    }

    /**
     * The latest pending order of the user becomes an order to pay, delivered to address_id;
     * data is com.qihoo.mall.submitorder.OrderSuccess (money in fen).
     */
    private Map<String, Object> save(String qid, Map<String, String> form) {
        Map<String, Object> address = null;
        for (Map<String, Object> item : addressesOf(qid)) {
            if (String.valueOf(item.get("id")).equals(form.get("address_id"))) {
                address = item;
            }
        }
        if (address == null) {
            return ProductServer.error(1, "请选择收货地址");
        }
        Map<String, Object> pending = null;
        for (Map<String, Object> order : products.orders()) {
            if (qid.equals(order.get("qid")) && !order.containsKey("status")) {
                pending = order;
            }
        }
        if (pending == null) {
            return ProductServer.error(1, "订单已失效");
        }
        pending.put("status", "unpaid");
        pending.put("address", address.get("id"));
        pending.put("billType", form.getOrDefault("billType", "0"));
        long time = System.currentTimeMillis() / 1000;
        pending.put("time", time);
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("id", pending.get("id"));
        saved.put("money", Math.round(Double.parseDouble((String) pending.get("total")) * 100));
        saved.put("time", time);
        saved.put("express", null);
        return MallServer.answer("data", saved);
    }
}
