/*
 * The stand-in mall server's flash sales (part of the stand-in for the mall's servers, see
 * MallServer). Main host: /appRush/hall and /appRush/home (com.qihoo.mall.data.rush.DailyRush) and
 * the rule page /qcms/help/rushrule.html.
 *
 * A day has four sessions, starting at 0:00, 10:00, 14:00 and 20:00, each running until the next
 * starts. By the clock a session has ended, is running or is to come; the countdown is the seconds
 * to its end (running) or start (to come). The catalogue's products take turns across the
 * sessions, at four fifths of their price; how much of a session's 20 pieces are sold follows the
 * catalogue's stock, and a sold-out item offers similar products instead of buying.
 */
package stubs.server;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RushServer {

    static final int[] SESSION_HOURS = {0, 10, 14, 20};
    static final int PIECES = 20;

    private final CatalogueServer catalogue;
    private Clock clock = Clock.systemDefaultZone();

    RushServer(CatalogueServer catalogue) {
        this.catalogue = catalogue;
    }

    /** The clock the sessions are timed by (the system's at start). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The answer for one of these paths (JSON or a Page), or null when it is not one. */
    public synchronized Object answer(String path, Map<String, String> form, String base) {
        return switch (path) {
            case "/appRush/hall" -> MallServer.answer("data", daily(form.getOrDefault("id", ""), form.getOrDefault("item_id", ""), base));
            case "/appRush/home" -> MallServer.answer("data", daily("", "", base));
            case "/qcms/help/rushrule.html" -> new ProductServer.Page("活动规则", List.of(
                    "每天 0 点、10 点、14 点、20 点准时开抢，每场持续到下一场开始。",
                    "限时价仅在本场内有效，每场数量有限，抢完即止。"));
            default -> null;
        };
    }

    /** The sessions of today; the active one is the one asked for by id, else the running one. */
    private Map<String, Object> daily(String id, String itemId, String base) {
        LocalDateTime now = LocalDateTime.now(clock);
        LocalDate today = now.toLocalDate();
        List<Object> tabs = new ArrayList<>();
        for (int i = 0; i < SESSION_HOURS.length; i++) {
            LocalDateTime start = today.atTime(LocalTime.of(SESSION_HOURS[i], 0));
            LocalDateTime end = i + 1 < SESSION_HOURS.length
                    ? today.atTime(LocalTime.of(SESSION_HOURS[i + 1], 0)) : today.plusDays(1).atStartOfDay();
            String status;
            long remain;
            if (!now.isBefore(end)) {
                status = "ENDED";
                remain = 0;
            } else if (!now.isBefore(start)) {
                status = "STARTED";
                remain = now.until(end, ChronoUnit.SECONDS);
            } else {
                status = "PREHEAT";
                remain = now.until(start, ChronoUnit.SECONDS);
            }
            String sessionId = "s" + SESSION_HOURS[i];
            boolean active = id.isEmpty() ? status.equals("STARTED") : id.equals(sessionId);
            Map<String, Object> rush = new LinkedHashMap<>();
            rush.put("id", sessionId);
            rush.put("name", SESSION_HOURS[i] + "点场");
            rush.put("title", String.format(Locale.ROOT, "%02d:00", SESSION_HOURS[i]));
            rush.put("active", active);
            rush.put("status", status);
            rush.put("statusText", switch (status) {
                case "STARTED" -> "抢购中";
                case "PREHEAT" -> "即将开始";
                default -> "已结束";
            });
            rush.put("remain", remain);
            rush.put("remain_prefix", status.equals("STARTED") ? "距结束" : status.equals("PREHEAT") ? "距开始" : "本场已结束");
            rush.put("remain_postfix", "");
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("title", "每日限时抢购");
            content.put("start", start.toString().replace('T', ' '));
            content.put("banner", List.of());
            content.put("items", items(i, status, active ? itemId : "", base));
            rush.put("content", content);
            tabs.add(rush);
        }
        return Map.of("tabs", tabs);
    }

    /** The items of session i; the one asked for by itemId comes first. */
    private List<Object> items(int session, String status, String itemId, String base) {
        List<Object> items = new ArrayList<>();
        List<CatalogueServer.Product> products = CatalogueServer.products();
        for (int i = session; i < products.size(); i += SESSION_HOURS.length) {
            CatalogueServer.Product product = products.get(i);
            Map<String, Object> item = item(product, status, base);
            if (product.id().equals(itemId)) {
                items.add(0, item);
            } else {
                items.add(item);
            }
        }
        return items;
    }

    private Map<String, Object> item(CatalogueServer.Product product, String status, String base) {
        int stock = catalogue.stockOf(product.id());
        int sold = Math.max(0, PIECES - Math.min(stock, PIECES));
        int percent = sold * 100 / PIECES;
        boolean soldOut = stock <= 0;
        boolean suggest = soldOut || status.equals("ENDED");
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("suggest", suggest);
        button.put("disabled", false);
        button.put("url", suggest ? "" : ShareServer.itemUrl(base, product.id()));
        button.put("text", suggest ? "看相似" : status.equals("PREHEAT") ? "即将开抢" : "马上抢");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", product.id());
        item.put("category", product.subCategory());
        item.put("title", product.title());
        item.put("shortTitle", CatalogueServer.brandName(product.brand()));
        item.put("picture", Map.of("url", base + "/img/item_" + product.id() + ".png", "text", soldOut ? "已抢光" : ""));
        item.put("promotionalPrice", String.format(Locale.ROOT, "%.2f", Double.parseDouble(product.price()) * 0.8));
        item.put("price", product.price());
        item.put("url", ShareServer.itemUrl(base, product.id()));
        item.put("progress", Map.of("value", percent, "total_restrict", PIECES, "text", "已抢" + percent + "%", "hidden", false));
        item.put("button", button);
        item.put("soldOut", soldOut ? 1 : 0);
        return item;
    }
}
