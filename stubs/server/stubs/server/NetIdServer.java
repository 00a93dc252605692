/*
 * Stands in for China Unicom's net-id service, which the app's one-tap login SDK
 * (com.lorverel.sdk.NetworkVerifier) asks over HTTPS on the phone's cellular network: its config
 * (/api-config/app/v1/get-config, for a client whose request is signed with its secret), the portal
 * that names the gateway, the gateway (which knows the SIM on the network it answers and hands out a
 * one-time code for it), the pre-login (/api-net-id/app/v1/pre-net-id: the SIM's masked number and
 * an access code, for a code signed with the client's secret) and the login
 * (/api-net-id/app/v1/login: the access code traded for a token, which the account server
 * (AccountServer.carrierToken) trades for the account holding that number), each asked with GET.
 *
 * It listens on its own port of 127.0.0.1 with a certificate made when it starts; start() points this
 * JVM at it: the system property netid.server (NetworkVerifier's setting) and trust in that
 * certificate for 127.0.0.1, as a device that has it installed.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class NetIdServer {
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    private final AccountServer accounts;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private String base;

    // State, guarded by this.
    private final Map<String, String[]> clients = new HashMap<>();   // client id -> {secret, package}
    private final Map<String, String> codes = new HashMap<>();       // gateway's one-time code -> mobile
    private final Map<String, String> accessCodes = new HashMap<>(); // pre-login's access code -> mobile
    private String simMobile;

    NetIdServer(AccountServer accounts) {
        this.accounts = accounts;
    }

    // ---- Set-up for tests ----

    /** Registers an app: its client id, the secret it signs with and its package name. */
    public synchronized void addClient(String clientId, String secret, String packageName) {
        clients.put(clientId, new String[]{secret, packageName});
    }

    /** The mobile number of the SIM on the cellular network the gateway answers; null: no SIM it knows. */
    public synchronized void setSimMobile(String mobile) {
        simMobile = mobile;
    }

    // ---- Start and stop ----

    synchronized void start() throws IOException {
        try {
            File store = File.createTempFile("netid", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(STORE_PASSWORD), "-alias", "netid", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1", "-validity", "2")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, STORE_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", this::handle);
            server.start();
            base = "https://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("netid.server", base);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            // The JVM's default verifier (unlike Android's) accepts no host: this one's is its certificate's.
            HostnameVerifier others = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(
                    (host, session) -> "127.0.0.1".equals(host) || others.verify(host, session));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- Requests ----

    private void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        MallServer.parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
        String[] client;
        synchronized (this) {
            client = clients.get(exchange.getRequestHeaders().getFirst("Client-Id"));
        }
        Map<String, Object> answer;
        String traceId = null;
        switch (path) {
            case "/api-config/app/v1/get-config" -> answer = config(exchange, client);
            case "/nis/portal" -> answer = portal(query.getOrDefault("appid", ""));
            case "/nis/api" -> answer = gatewayCode(query.getOrDefault("appid", ""));
            case "/api-net-id/app/v1/pre-net-id" -> {
                traceId = token();
                answer = preLogin(query, client);
            }
            case "/api-net-id/app/v1/login" -> answer = login(query, client);
            default -> answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (traceId != null) {
            exchange.getResponseHeaders().set("Trace-Id", traceId);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The client's config, when its Authorization is the digest of its secret, id, time and package. */
    private Map<String, Object> config(HttpExchange exchange, String[] client) {
        String id = exchange.getRequestHeaders().getFirst("Client-Id");
        String time = exchange.getRequestHeaders().getFirst("Req-Timestamp");
        if (client == null || !("Digest " + md5("$" + client[0] + "$" + id + "$" + time + "$" + client[1] + "$"
                + client[0] + "$")).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return result("1");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("nisPortalAddress", base + "/nis/portal");
        content.put("appId", id);
        Map<String, Object> answer = result("0");
        answer.put("content", content);
        return answer;
    }

    private synchronized Map<String, Object> portal(String appId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!clients.containsKey(appId)) {
            answer.put("code", "1");
        } else {
            answer.put("authurl", base + "/nis");
        }
        return answer;
    }

    /** The gateway: a one-time code for the SIM it sees; nothing (404) when it knows no SIM. */
    private synchronized Map<String, Object> gatewayCode(String appId) {
        if (simMobile == null || !clients.containsKey(appId)) {
            return null;
        }
        String code = token();
        codes.put(code, simMobile);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("province", "北京");
        return answer;
    }

    private synchronized Map<String, Object> preLogin(Map<String, String> query, String[] client) {
        String code = query.getOrDefault("code", "");
        if (client == null || !md5("code=" + code + "&deviceInfo=" + query.getOrDefault("deviceInfo", "")
                + "&province=" + query.getOrDefault("province", "") + "&clientSecret=" + client[0])
                .equals(query.get("sign")) || !codes.containsKey(code)) {
            return result("1");
        }
        String mobile = codes.remove(code);
        String accessCode = token();
        accessCodes.put(accessCode, mobile);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("maskMobile", "86" + mobile.substring(0, 3) + "xxxx" + mobile.substring(7));
        content.put("accessCode", accessCode);
        Map<String, Object> answer = result("0");
        answer.put("content", content);
        return answer;
    }

    private synchronized Map<String, Object> login(Map<String, String> query, String[] client) {
        String accessCode = query.getOrDefault("accessCode", "");
        if (client == null || !md5("accessCode=" + accessCode + "&clientSecret=" + client[0]).equals(query.get("sign"))
                || !accessCodes.containsKey(accessCode)) {
            return result("1");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("accessToken", accounts.carrierToken(accessCodes.remove(accessCode)));
        Map<String, Object> answer = result("0");
        answer.put("content", content);
        return answer;
    }

    private static Map<String, Object> result(String code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", code);
        return answer;
    }

    private String token() {
        return new BigInteger(96, random).toString(36);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
