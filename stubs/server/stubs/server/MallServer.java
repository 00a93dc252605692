/*
 * Stands in for the mall's servers, which cannot be reached here: the hosts of HostConfig (main
 * http://staging-store.example, search http://staging-find.store.example, points
 * http://staging-rewards.store.example, reviews http://staging-reviews.store.example): the entry
 * screen's calls and the agreement pages here, every other area of the app in a server of its own
 * beside this one (CatalogueServer, ProductServer, MemberServer... the README names them all);
 * any path none of them answers gets HTTP 404.
 * Requests for the account server's host (AccountServer.HOST) go to AccountServer.
 *
 * How the app reaches it: the debuggable build sends its requests to those test hosts, and the JVM
 * runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so OkHttp (and Glide, through it)
 * sends them here as proxy requests. The request line then carries the absolute URI
 * ("POST http://staging-store.example/app/cartnum HTTP/1.1"); routing uses only its path, so the
 * same paths also work when asked for directly.
 *
 * API calls are POSTs (some GETs) whose form or query carries the common params (qid, Q, T, mid,
 * ...). Answers are JSON {"errno":0,"errmsg":"","data":...}; a few calls read another key than
 * "data".
 *
 * Kept in memory: the shopping carts (qid -> item id -> count), whether reviews are open (/switch),
 * the address database version and a small region table (provinces, cities, districts). Every
 * answer is computed from that state; tests set it up with addToCart, clearCart, setReviewsOpen
 * and setAddressVersion. The pictures it links to are solid-colour PNGs made in code. Whether the
 * splash config hands the splash to the ad SDK is set with setSplashAds; the ad server's paths go to
 * AdServer.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class MallServer {

    private static final String MAIN_HOST = "staging-store.example";

    /** The bottom tabs, in the order the app shows them. */
    private static final String[] TABS = {"home", "category", "trolley", "mine"};

    /** Regions: code, name, parent code ("" for a province). */
    private static final String[][] REGIONS = {
        {"110000", "北京市", ""},
        {"110100", "北京市", "110000"},
        {"110101", "东城区", "110100"},
        {"110102", "西城区", "110100"},
        {"110105", "朝阳区", "110100"},
        {"110108", "海淀区", "110100"},
        {"310000", "上海市", ""},
        {"310100", "上海市", "310000"},
        {"310101", "黄浦区", "310100"},
        {"310104", "徐汇区", "310100"},
        {"310115", "浦东新区", "310100"},
        {"440000", "广东省", ""},
        {"440100", "广州市", "440000"},
        {"440103", "荔湾区", "440100"},
        {"440104", "越秀区", "440100"},
        {"440106", "天河区", "440100"},
        {"440300", "深圳市", "440000"},
        {"440303", "罗湖区", "440300"},
        {"440304", "福田区", "440300"},
        {"440305", "南山区", "440300"},
        {"330000", "浙江省", ""},
        {"330100", "杭州市", "330000"},
        {"330102", "上城区", "330100"},
        {"330106", "西湖区", "330100"},
        {"330108", "滨江区", "330100"},
    };

    private record Image(int width, int height, int rgb) {
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // State, guarded by this.
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private boolean reviewsOpen = true;
    private int addressVersion = 4;

    /** The categories, products and their stock, with the paths that read them. */
    private final CatalogueServer catalogue = new CatalogueServer();

    /** Served under /img/<name>.png; each a different colour. */
    private final Map<String, Image> images = new LinkedHashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    /** The home tab's page config, channel pages and grid ads. */
    public final HomeServer home = new HomeServer(catalogue);

    /** The stats agent's servers, on the paths it answers. */
    public final StatsServer stats = new StatsServer();
    /** The account server's stand-in, answering for its own host. */
    private final AccountServer accounts = new AccountServer();
    /** China Unicom's net-id service (HTTPS on a port of its own), started by netId(). */
    private NetIdServer netId;
    /** The product pages and what users do from them (cart, orders, coupons, favourites, groups). */
    private final ProductServer products = new ProductServer(this, catalogue);
    /** The checkout: addresses and saving orders to pay, on ProductServer's orders. */
    private final CheckoutServer checkout = new CheckoutServer(products);
    /** Sharing and share-to-earn (ShareServer) and flash sales (RushServer), from the catalogue. */
    private final ShareServer share = new ShareServer(catalogue);
    private final RushServer rush = new RushServer(catalogue);

    /** The push SDK's dispatch and TCP push servers; the TCP one starts and stops with this one. */
    public final PushServer push = new PushServer();

    /** The ad SDK's server, on the paths it answers; whether the splash config hands the splash to it. */
    public final AdServer ads = new AdServer();
    private boolean splashAds = false;

    private final TrolleyServer trolley = new TrolleyServer(this, catalogue, products);

    /** The member pages and campaigns: coupons held, points, check-ins, the pop-up. */
    private final MemberServer memberServer = new MemberServer();

    /** Payment of the orders saved to pay (ProductServer's orders): channels, charges, their status. */
    private final PayServer pay = new PayServer(products);
    private final OrderServer orderServer = new OrderServer(products, checkout);
    /** Returns and exchanges of OrderServer's received orders. */
    private final ExchangeServer returns = new ExchangeServer(orderServer);

    /** The reviews of ProductServer's products, written from the received orders. */
    private final DiscussionServer discussions = new DiscussionServer(products);

    /** The e-invoices' PDFs of ProductServer's orders. */
    private final InvoiceServer invoices = new InvoiceServer(products);
    /** The wallet plugin's server (a billing service): offers a plugin the app refuses. */
    private final WalletServer wallet = new WalletServer();
    /** The mine tab's banners and function grid, from the members' state. */
    private final MineServer mine = new MineServer(memberServer);

    // The update check and its APK, feedback, reservations and help pages.
    private final AppServer app = new AppServer();

    public MallServer() {
        images.put("splash", new Image(360, 640, 0xE8541E));
        images.put("tab_center", new Image(96, 96, 0xF5B800));
        images.put("logo_float", new Image(128, 64, 0xFFFFFF));
        images.put("logo_solid", new Image(128, 64, 0xFF3C28));
        int[] tabColours = {
            0x1E88E5, 0x1565C0, 0x0D47A1,
            0x43A047, 0x2E7D32, 0x1B5E20,
            0x8E24AA, 0x6A1B9A, 0x4A148C,
            0xE53935, 0xC62828, 0xB71C1C,
        };
        for (int i = 0; i < TABS.length; i++) {
            images.put("tab_" + TABS[i], new Image(48, 48, tabColours[i * 3]));
            images.put("tab_" + TABS[i] + "_down_1", new Image(48, 48, tabColours[i * 3 + 1]));
            images.put("tab_" + TABS[i] + "_down_2", new Image(48, 48, tabColours[i * 3 + 2]));
        }
    }

    // ---- Start and stop ----

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0: a free one) and returns the port bound. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mall-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        push.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        push.stop();
        if (netId != null) {
            netId.stop();
            netId = null;
        }
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /**
     * Starts a server and points this JVM's HTTP proxy settings at it, so the app's requests reach
     * it. Call it before the app starts.
     */
    public static MallServer startForApp() throws IOException {
        MallServer server = new MallServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(new MallServer().start(port));
    }

    // ---- Set-up for tests ----

    public AccountServer accounts() {
        return accounts;
    }

    /** The net-id service of the carrier one-tap login, started (and this JVM pointed at it) on first use. */
    public synchronized NetIdServer netId() throws IOException {
        if (netId == null) {
            netId = new NetIdServer(accounts);
            netId.start();
        }
        return netId;
    }

    /** Adds count pieces of itemId to the cart of user qid; the item goes when it drops to 0. */
    public synchronized void addToCart(String qid, String itemId, int count) {
        if (qid == null || qid.isEmpty()) {
            throw new IllegalArgumentException("a guest (empty qid) has no cart");
        }
        Map<String, Integer> cart = carts.computeIfAbsent(qid, k -> new LinkedHashMap<>());
        int total = cart.getOrDefault(itemId, 0) + count;
        if (total > 0) {
            cart.put(itemId, total);
        } else {
            cart.remove(itemId);
        }
    }

    /** The catalogue the search, category and product paths answer from. */
    public CatalogueServer catalogue() {
        return catalogue;
    }

    public synchronized void clearCart(String qid) {
        carts.remove(qid);
        trolley.forget(qid);
    }

    /** Whether items take reviews: "opencomment" of /switch. Open at start. */
    public synchronized void setReviewsOpen(boolean open) {
        reviewsOpen = open;
    }

    /** The address database version /app/getAddrVersion reports. 4 at start (the app ships 3). */
    public synchronized void setAddressVersion(int version) {
        addressVersion = version;
    }

    /** The cart of user qid: item id -> pieces, in the order added. */
    public synchronized Map<String, Integer> cartOf(String qid) {
        return new LinkedHashMap<>(carts.getOrDefault(qid, Map.of()));
    }

    TrolleyServer trolley() {
        return trolley;
    }

    public ProductServer products() {
        return products;
    }

    public CheckoutServer checkout() {
        return checkout;
    }

    /** Whether the splash config ("use_iot_config") hands the splash to the ad SDK. Off at start. */
    public synchronized void setSplashAds(boolean on) {
        splashAds = on;
    }

    private synchronized boolean splashAds() {
        return splashAds;
    }

    public ShareServer share() {
        return share;
    }

    public RushServer rush() {
        return rush;
    }

    public MemberServer members() {
        return memberServer;
    }

    public PayServer pay() {
        return pay;
    }

    public OrderServer orders() {
        return orderServer;
    }

    public AppServer app() {
        return app;
    }

    public ExchangeServer returns() {
        return returns;
    }

    // ---- Requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            Map<String, String> form = readForm(exchange);
            String base = "http://" + hostOf(exchange);
            if (AccountServer.HOST.equals(hostOf(exchange))) {
                accounts.handle(exchange, path, form);
                return;
            }
            StatsServer.Answer stat = stats.answer(path, form);
            if (stat == null) {
                stat = push.answer(path, form);
            }
            if (stat != null) {
                send(exchange, stat.status(), "application/json; charset=utf-8", stat.body().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object mineTab = mine.answer(path, form, base);
            if (mineTab instanceof byte[] picture) {
                send(exchange, 200, "image/png", picture);
                return;
            } else if (mineTab != null) {
                sendJson(exchange, mineTab);
                return;
            }
            Object member = memberServer.answer(path, form, base);
            if (member instanceof byte[] picture) {
                send(exchange, 200, "image/png", picture);
                return;
            } else if (member instanceof ProductServer.Page page) {
                sendHtml(exchange, page.title(), page.paragraphs().toArray(new String[0]));
                return;
            } else if (member != null) {
                sendJson(exchange, member);
                return;
            }
            Object cart = trolley.answer(path, form, base);
            if (cart != null) {
                sendJson(exchange, cart);
                return;
            }
            Object order = checkout.answer(path, form);
            if (order == null) {
                order = orderServer.answer(path, form, base);
            }
            if (order == null) {
                order = returns.answer(path, form, base);
            }
            if (order instanceof byte[] png) {
                send(exchange, 200, "image/png", png);
                return;
            } else if (order != null) {
                sendJson(exchange, order);
                return;
            }
            Object review = discussions.answer(path, form, base);
            if (review instanceof byte[] picture) {
                send(exchange, 200, "application/octet-stream", picture);
                return;
            } else if (review != null) {
                sendJson(exchange, review);
                return;
            }
            Object shop = products.answer(path, form, base);
            if (shop instanceof ProductServer.Page page) {
                sendHtml(exchange, page.title(), page.paragraphs().toArray(new String[0]));
                return;
            } else if (shop != null) {
                sendJson(exchange, shop);
                return;
            }
            AdServer.Answer ad = ads.answer(path, form);
            if (ad != null) {
                send(exchange, ad.status(), ad.type(), ad.body());
                return;
            }
            Object payment = pay.answer(path, form, base);
            if (payment instanceof ProductServer.Page page) {
                sendHtml(exchange, page.title(), page.paragraphs().toArray(new String[0]));
                return;
            } else if (payment instanceof byte[] png) {
                send(exchange, 200, "image/png", png);
                return;
            } else if (payment != null) {
                sendJson(exchange, payment);
                return;
            }
            byte[] invoice = invoices.answer(path, form);
            if (invoice != null) {
                send(exchange, invoice.length > 0 ? 200 : 404, "application/pdf", invoice);
                return;
            }
            byte[] plugin = wallet.answer(path, form);
            if (plugin != null) {
                send(exchange, 200, "application/vnd.android.package-archive", plugin);
                return;
            }
            Object appAnswer = app.answer(path, form, base);
            if (appAnswer instanceof ProductServer.Page page) {
                sendHtml(exchange, page.title(), page.paragraphs().toArray(new String[0]));
                return;
            } else if (appAnswer instanceof byte[] apk) {
                send(exchange, 200, "application/vnd.android.package-archive", apk);
                return;
            } else if (appAnswer != null) {
                sendJson(exchange, appAnswer);
                return;
            }
            Object campaign = share.answer(path, form, base);
            if (campaign == null) {
                campaign = rush.answer(path, form, base);
            }
            if (campaign instanceof ProductServer.Page page) {
                sendHtml(exchange, page.title(), page.paragraphs().toArray(new String[0]));
                return;
            } else if (campaign instanceof byte[] png) {
                send(exchange, 200, "image/png", png);
                return;
            } else if (campaign != null) {
                sendJson(exchange, campaign);
                return;
            }
            if (HomeServer.handles(path)) {
                if (home.isFailing()) {
                    send(exchange, 500, "text/plain; charset=utf-8", "Server Error".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, home.answer(path, form, base, form.get("page")));
                }
                return;
            }
            switch (path) {
                case "/switch" -> sendJson(exchange, answer("data", config()));
                case "/app/indexflash" -> sendJson(exchange, answer("data", splash(base)));
                case "/app/cartnum" -> sendJson(exchange, answer("data", cartNumber(form.getOrDefault("qid", ""))));
                case "/app/getAddrVersion" -> sendJson(exchange, answer("version", currentAddressVersion()));
                case "/resource/json/address.js" -> sendJson(exchange, answer("data", locationDb()));
                case "/qcms/help/agreement.html" -> sendHtml(exchange, "用户协议",
                        "欢迎使用本商城。注册、登录或使用本商城的商品与服务，即表示您同意本协议。",
                        "您应妥善保管账号与密码，并对账号下的一切活动负责。",
                        "商城可根据业务需要更新本协议，更新后的协议在页面公布时生效。");
                case "/qcms/help/relief.html" -> sendHtml(exchange, "免责声明",
                        "本商城展示的商品信息力求准确，但不对页面中可能存在的疏漏承担责任。",
                        "因不可抗力或第三方原因造成的服务中断，本商城不承担责任。",
                        "通过本商城链接访问的第三方网站，其内容由第三方负责。");
                default -> {
                    Object json = catalogue.answer(path, form, base);
                    byte[] picture = catalogue.image(path);
                    Image image = imageAt(path);
                    if (json != null) {
                        sendJson(exchange, json);
                    } else if (picture != null) {
                        send(exchange, 200, "image/png", picture);
                    } else if (image != null) {
                        send(exchange, 200, "image/png", Png.solid(image.width(), image.height(), image.rgb()));
                    } else {
                        send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }

    static Map<String, Object> answer(String key, Object payload) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("errno", 0);
        json.put("errmsg", "");
        json.put(key, payload);
        return json;
    }

    /** data of /switch: com.qihoo.mall.data.config.Config. */
    private synchronized Map<String, Object> config() {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("opencomment", reviewsOpen ? "1" : "0");
        return config;
    }

    /**
     * data of /app/indexflash: com.qihoo.mall.entry.splash.Splash with the bottom-tab icons. The
     * pictures are this server's own; the splash and centre icon open the agreement page, the one
     * page to show so far.
     */
    private Map<String, Object> splash(String base) {
        List<Object> tabs = new ArrayList<>();
        for (String tab : TABS) {
            Map<String, Object> icon = new LinkedHashMap<>();
            icon.put("icon", base + "/img/tab_" + tab + ".png");
            icon.put("icon_down", List.of(
                    base + "/img/tab_" + tab + "_down_1.png",
                    base + "/img/tab_" + tab + "_down_2.png"));
            tabs.add(icon);
        }
        Map<String, Object> centre = new LinkedHashMap<>();
        centre.put("pic", base + "/img/tab_center.png");
        centre.put("url", base + "/qcms/help/agreement.html");

        Map<String, Object> splash = new LinkedHashMap<>();
        splash.put("img", base + "/img/splash.png");
        splash.put("flash_to_url", base + "/qcms/help/agreement.html");
        splash.put("footer_icon", tabs);
        splash.put("footer_icon_interval", 120);  // ms per frame of a selected-tab animation
        splash.put("mall_icon", centre);
        splash.put("use_iot_config", splashAds() ? "1" : "0");  // "1" hands the splash to the ad SDK
        return splash;
    }

    /** data of /app/cartnum: TrolleyNumber, the number of pieces in the caller's cart. */
    private synchronized Map<String, Object> cartNumber(String qid) {
        int pieces = 0;
        for (int count : carts.getOrDefault(qid, Map.of()).values()) {
            pieces += count;
        }
        Map<String, Object> number = new LinkedHashMap<>();
        number.put("num", pieces);
        return number;
    }

    private synchronized int currentAddressVersion() {
        return addressVersion;
    }

    /**
     * data of /resource/json/address.js: LocationDB, with addressName (code -> name) and
     * addressStructure (province -> city -> district codes).
     */
    private static Map<String, Object> locationDb() {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, String> parents = new HashMap<>();
        for (String[] region : REGIONS) {
            names.put(region[0], region[1]);
            parents.put(region[0], region[2]);
        }
        Map<String, Map<String, List<String>>> structure = new LinkedHashMap<>();
        for (String[] region : REGIONS) {
            String code = region[0];
            String parent = region[2];
            if (parent.isEmpty()) {
                structure.put(code, new LinkedHashMap<>());
            } else if (parents.get(parent).isEmpty()) {
                structure.get(parent).put(code, new ArrayList<>());
            } else {
                structure.get(parents.get(parent)).get(parent).add(code);
            }
        }
        Map<String, Object> db = new LinkedHashMap<>();
        db.put("addressStructure", structure);
        db.put("addressName", names);
        return db;
    }

    /** The name of the region with this code (CheckoutServer's addresses), or null. */
    static String regionName(String code) {
        for (String[] region : REGIONS) {
            if (region[0].equals(code)) {
                return region[1];
            }
        }
        return null;
    }

    /** The code of the region with this name, or 0. */
    static int regionCode(String name) {
        for (String[] region : REGIONS) {
            if (region[1].equals(name)) {
                return Integer.parseInt(region[0]);
            }
        }
        return 0;
    }

    private Image imageAt(String path) {
        if (!path.startsWith("/img/") || !path.endsWith(".png")) {
            return null;
        }
        return images.get(path.substring("/img/".length(), path.length() - ".png".length()));
    }

    // ---- Reading and writing ----

    /** The host the client asked for: from an absolute URI (proxy form) or the Host header. */
    private static String hostOf(HttpExchange exchange) {
        String authority = exchange.getRequestURI().getRawAuthority();
        if (authority == null) {
            authority = exchange.getRequestHeaders().getFirst("Host");
        }
        return authority == null || authority.isEmpty() ? MAIN_HOST : authority;
    }

    /** Query params plus the urlencoded or multipart form fields; file parts go under "name@0", "name@1"... as bytes. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return form;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), form);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), boundary, form);
        }
        return form;
    }

    static void parseUrlEncoded(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** body is read as ISO-8859-1, so each char is one byte; values are decoded back as UTF-8. */
    private static void parseMultipart(String body, String boundary, Map<String, String> form) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                int n = 0;
                while (form.containsKey(utf8(name) + "@" + n)) {
                    n++;
                }
                form.put(utf8(name) + "@" + n, value);
                continue;
            }
            form.put(utf8(name), utf8(value));
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, String title, String... paragraphs) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
            .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
            .append("<title>").append(title).append("</title></head>\n<body>\n<h1>").append(title).append("</h1>\n");
        for (String paragraph : paragraphs) {
            html.append("<p>").append(paragraph).append("</p>\n");
        }
        html.append("</body></html>\n");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
