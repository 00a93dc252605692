package stubs.server;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the ad SDK's server (com.qihoo.sdk.qhadsdk with unnamed.NetworkAdDataSource), an
 * ad service that is not rebuilt here. The app's manifest points the SDK's environment at
 * http://ad.example (meta-data QHAD_SERVER), and the proxy settings bring it to MallServer, which
 * hands it the paths below.
 *
 * - GET /v1/app/advertisement/list?time&ns&appkey&...&sign: the splash ads it keeps, as
 *   {"code":0,"data":{"list":[ad...],"config":{"cache_expire":seconds}}}; each ad has its show
 *   window (start_time, end_time in seconds), its jump info, its picture and its show rules
 *   (duration, times, frequency). A sign other than md5(appkey + time + ns) gets code 403.
 * - GET /ad/<id>.png: the picture of the ad with that id, a solid colour.
 * - GET /abtest?appkey=...: the A/B tests of the stats agent's A/B client (its meta-data QDAS_ABTEST
 *   names http://abtest.stat.example/abtest), {"success":true,"data":{"testList":"id,id",
 *   "tests":[{"testId","testName","planId","planName","planIndex","vars":{...},"metric":[...],
 *   "flag":"0"}]}}; without an app key, {"success":false,"errorMsg":...}. The A/B client's control
 *   call (/su/index.php) is StatsServer's.
 */
public class AdServer {

    /** A status, its content type and its body. */
    public record Answer(int status, String type, byte[] body) {
    }

    /**
     * One splash ad: shown between startTime and endTime (seconds), for duration seconds, at most
     * times times in a round, at least frequency seconds apart; a tap opens url.
     */
    public record Ad(String id, long startTime, long endTime, String url, int duration, int times, int frequency,
                     int rgb) {
    }

    private final Gson gson = new Gson();

    // State, guarded by this.
    private final List<Ad> ads = new ArrayList<>();
    private int cacheExpire = 600;
    private final List<Map<String, Object>> tests = new ArrayList<>();

    public AdServer() {
        long now = System.currentTimeMillis() / 1000;
        ads.add(new Ad("splash-1", now - 3600, now + 30 * 86400, "http://staging-store.example/qcms/help/relief.html",
                3, 10, 0, 0x3949AB));
        Map<String, Object> test = new LinkedHashMap<>();
        test.put("testId", "t1");
        test.put("testName", "splash_style");
        test.put("planId", "p2");
        test.put("planName", "B");
        test.put("planIndex", 1);
        test.put("vars", Map.of("color", "blue", "seconds", 5));
        test.put("metric", List.of("splash_event_click"));
        test.put("flag", "0");
        tests.add(test);
    }

    /** The answer for an ad path, or null for any other path. */
    public synchronized Answer answer(String path, Map<String, String> query) {
        if (path.equals("/v1/app/advertisement/list")) {
            return json(list(query));
        }
        if (path.equals("/abtest")) {
            return json(abTests(query.get("appkey")));
        }
        if (path.startsWith("/ad/") && path.endsWith(".png")) {
            String id = path.substring("/ad/".length(), path.length() - ".png".length());
            for (Ad ad : ads) {
                if (ad.id().equals(id)) {
                    return new Answer(200, "image/png", Png.solid(360, 540, ad.rgb()));
                }
            }
            return new Answer(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private Map<String, Object> list(Map<String, String> query) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String sign = md5(query.getOrDefault("appkey", "") + query.getOrDefault("time", "") + query.getOrDefault("ns", ""));
        if (!sign.equals(query.get("sign"))) {
            answer.put("code", 403);
            answer.put("msg", "bad sign");
            return answer;
        }
        List<Object> list = new ArrayList<>();
        for (Ad ad : ads) {
            String picture = "http://ad.example/ad/" + ad.id() + ".png";
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", ad.id());
            item.put("position_id", 1);
            item.put("start_time", ad.startTime());
            item.put("end_time", ad.endTime());
            item.put("jump_info", Map.of("action", 1, "url", ad.url(), "data", ""));
            item.put("resource_info", Map.of("type", "img", "url", Map.of("sm", picture, "lg", picture)));
            item.put("show_info", Map.of("duration", ad.duration(), "times", ad.times(), "frequency", ad.frequency()));
            list.add(item);
        }
        answer.put("code", 0);
        answer.put("data", Map.of("list", list, "config", Map.of("cache_expire", cacheExpire)));
        return answer;
    }

    private Map<String, Object> abTests(String appKey) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (appKey == null || appKey.isEmpty()) {
            answer.put("success", false);
            answer.put("errorMsg", "no appkey");
            return answer;
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> test : tests) {
            ids.add((String) test.get("testId"));
        }
        answer.put("success", true);
        answer.put("data", Map.of("testList", String.join(",", ids), "tests", tests));
        return answer;
    }

    private Answer json(Object body) {
        return new Answer(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Set-up for tests ----

    /** Replaces the ads kept with these. */
    public synchronized void setAds(Ad... kept) {
        ads.clear();
        ads.addAll(List.of(kept));
    }
}
