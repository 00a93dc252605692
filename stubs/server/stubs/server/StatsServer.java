package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the stats agent's two servers (com.qihoo.adsdk.report), which are outside services
 * that can't be had here. MallServer hands it the paths below; the app's manifest names the hosts
 * (meta-data QDAS_SERVER and QDAS_UPLOAD) and the proxy settings bring them here.
 *
 * - GET /su/index.php?k=...: the control config, {"d":{"cv":version,"c":{"a":k,"l":bits,"g":{"r":1}}}}.
 *   "l" holds the agent's feature bits; with reporting off, the bits of its report channels
 *   (11 pages, 12 terminate, 16 events, 17 social) are clear. "r":1 has each report sent when
 *   recorded. The version changes with each change of the config.
 * - POST /upload, form p, k and content (a JSON package): kept and answered 200, unless uploads are
 *   set to fail (503, nothing kept). Packages of p=asdk hold arrays of reports by channel
 *   ("event", "activity", "client", "exception"); p=msdk are the watchdog's reports.
 */
public class StatsServer {
    private static final int[] CHANNEL_BITS = {11, 12, 16, 17};

    /** A status and its JSON body. */
    public record Answer(int status, String body) {
    }

    private final Gson gson = new Gson();

    // State, guarded by this.
    private final List<JsonObject> packages = new ArrayList<>();
    private final List<JsonObject> watchReports = new ArrayList<>();
    private boolean reporting = true;
    private boolean failing = false;
    private int configVersion = 1;
    private int refused = 0;

    /** The answer for a stats path, or null for any other path. */
    public synchronized Answer answer(String path, Map<String, String> form) {
        switch (path) {
            case "/su/index.php":
                return new Answer(200, gson.toJson(control(form.getOrDefault("k", ""))));
            case "/upload":
                if (failing) {
                    refused++;
                    return new Answer(503, "{\"errno\":503}");
                }
                JsonObject content = JsonParser.parseString(form.getOrDefault("content", "{}")).getAsJsonObject();
                ("msdk".equals(form.get("p")) ? watchReports : packages).add(content);
                return new Answer(200, "{\"errno\":0}");
            default:
                return null;
        }
    }

    private Map<String, Object> control(String appKey) {
        long bits = (1L << 20) - 1;
        if (!reporting) {
            for (int bit : CHANNEL_BITS) {
                bits &= ~(1L << bit);
            }
        }
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("r", 1);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("a", appKey);
        config.put("l", bits);
        config.put("g", settings);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cv", String.valueOf(configVersion));
        data.put("c", config);
        return Map.of("d", data);
    }

    // ---- Set-up and checks for tests ----

    /** Whether the control config lets the agent report its pages and events. On at start. */
    public synchronized void setReporting(boolean on) {
        if (reporting != on) {
            reporting = on;
            configVersion++;
        }
    }

    /** While set, uploads are refused with 503 and not kept. */
    public synchronized void setUploadsFailing(boolean fail) {
        failing = fail;
    }

    /** The reports of one channel ("event", "activity", ...) in all packages kept, oldest first. */
    public synchronized List<JsonObject> reports(String channel) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject pack : packages) {
            JsonArray entries = pack.has(channel) ? pack.getAsJsonArray(channel) : new JsonArray();
            for (JsonElement entry : entries) {
                all.add(entry.getAsJsonObject());
            }
        }
        return all;
    }

    /** The headers of the packages kept, oldest first. */
    public synchronized List<JsonObject> headers() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject pack : packages) {
            all.add(pack.getAsJsonObject("header"));
        }
        return all;
    }

    /** How many uploads were refused while failing. */
    public synchronized int refused() {
        return refused;
    }
}
