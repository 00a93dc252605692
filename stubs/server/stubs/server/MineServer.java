/*
 * The stand-in mall server's mine tab (part of the stand-in for the mall's servers, see MallServer).
 * Main host: /mcenter/setting, the tab's banners and function grid (UserActions), each with the
 * jump URL of the app's page it opens; a function's tag is computed from what the user holds
 * (the unused coupons MemberServer keeps). Pictures under /img/mine_<name>.png. The tab's
 * /mcenter/myinfo is MemberServer's, its /app/ordernum OrderServer's.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineServer {

    /** A function of the grid: its picture's name and colour, title and the URL it opens. */
    record Function(String name, int rgb, String title, String url) {
    }

    static final List<Function> FUNCTIONS = List.of(
        new Function("coupon", 0xE53935, "我的优惠券", "iotmall://jump/MyCoupon"),
        new Function("points", 0xFB8C00, "我的积分", "iotmall://jump/MyPoint"),
        new Function("vip", 0xC8A05A, "会员中心", "iotmall://jump/VipCenter"),
        new Function("reward", 0x43A047, "分享赚", "iotmall://jump/MyShareReward")
    );

    private final MemberServer members;

    MineServer(MemberServer members) {
        this.members = members;
    }

    /** The JSON answer (a PNG's bytes for a picture), or null when the path is not the mine tab's. */
    Object answer(String path, Map<String, String> form, String base) {
        if (path.startsWith("/img/mine_") && path.endsWith(".png")) {
            String name = path.substring("/img/mine_".length(), path.length() - ".png".length());
            return Png.solid(96, 96, FUNCTIONS.stream().filter(f -> f.name().equals(name))
                    .mapToInt(Function::rgb).findFirst().orElse(0x1E88E5));
        }
        if (!path.equals("/mcenter/setting")) {
            return null;
        }
        long coupons = members.couponsOf(form.getOrDefault("qid", "")).values().stream().filter(used -> !used).count();
        List<Object> functions = new ArrayList<>();
        for (Function function : FUNCTIONS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("icon", base + "/img/mine_" + function.name() + ".png");
            item.put("title", function.title());
            item.put("tag", function.name().equals("coupon") && coupons > 0 ? coupons + "张" : "");
            item.put("url", function.url());
            item.put("hidden", "1");
            functions.add(item);
        }
        List<Object> ads = List.of(Map.of("img", base + "/img/mine_banner.png", "url", "iotmall://jump/Rushhall"));
        return MallServer.answer("data", Map.of("ads", ads, "functions", functions));
    }
}
