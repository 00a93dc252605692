package stubs.server;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the push SDK's servers (com.qihoo.pushsdk), outside services that can't be had
 * here: the dispatch server and the TCP push server.
 *
 * - GET /push/dispatch?app=...: which push server to connect to, {"host","port","heartbeat" (ms),
 *   "timestamp" (ms)}: this one's TCP port on 127.0.0.1. MallServer hands it this path; the app's
 *   manifest names the dispatch URL (meta-data PUSH_DISPATCH) and the proxy settings bring it here.
 * - TCP, in the framing of the SDK's PushPacket (big-endian): version (2), type (2); a ping or pong
 *   (type 0) ends there, other packets go on with their params' length (2) and "key:value" lines,
 *   and a message (type 3) with its items' length (4) and items (id 8, length 4, content).
 *   The client binds (type 2, u=product@device), and is answered r:0; sets or clears its alias
 *   (17, sa), answered with sa and f:0; sends a vendor token (16) and pings (0), each answered
 *   with the same type; and acks each message (4, ack=id).
 *
 * It keeps the connected clients and each device's alias (an alias stays with its device across
 * connections, as a push server keeps it). send() delivers a pass-through message to the clients
 * of an alias.
 */
public class PushServer {
    private static final short VERSION = 5;

    /** One connected client. */
    private static final class Client {
        final Socket socket;
        final DataOutputStream out;
        String device;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }
    }

    private final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis());
    private ServerSocket listener;

    // State, guarded by this.
    private final List<Client> clients = new ArrayList<>();
    private final Map<String, String> aliases = new HashMap<>();
    private final List<Long> acked = new ArrayList<>();
    private int binds = 0;

    /** Listens on a free port of 127.0.0.1 and returns it. */
    public synchronized int start() throws IOException {
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Client client = new Client(listener.accept());
                    synchronized (this) {
                        clients.add(client);
                    }
                    Thread reader = new Thread(() -> serve(client), "push-server-client");
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "push-server");
        accept.setDaemon(true);
        accept.start();
        return listener.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    /** The answer for the dispatch path, or null for any other path. */
    public synchronized StatsServer.Answer answer(String path, Map<String, String> query) {
        if (!"/push/dispatch".equals(path)) {
            return null;
        }
        return new StatsServer.Answer(200, "{\"host\":\"127.0.0.1\",\"port\":" + listener.getLocalPort()
                + ",\"heartbeat\":60000,\"timestamp\":" + System.currentTimeMillis() + "}");
    }

    // ---- What tests and the start ask ----

    /** Sends content as a pass-through message to each client whose device has this alias; how many got it. */
    public synchronized int send(String alias, String content) {
        String message = "{\"\":0,\"transmission\":{\"content\":" + new Gson().toJson(content) + "}}";
        long id = messageIds.incrementAndGet();
        int delivered = 0;
        for (Client client : new ArrayList<>(clients)) {
            if (client.device != null && alias.equals(aliases.get(client.device))) {
                byte[] body = message.getBytes(StandardCharsets.UTF_8);
                byte[] params = ("ack:" + id).getBytes(StandardCharsets.UTF_8);
                try {
                    synchronized (client.out) {
                        client.out.writeShort(VERSION);
                        client.out.writeShort(3);
                        client.out.writeShort(params.length);
                        client.out.write(params);
                        client.out.writeInt(12 + body.length);
                        client.out.writeLong(id);
                        client.out.writeInt(body.length);
                        client.out.write(body);
                        client.out.flush();
                    }
                    delivered++;
                } catch (IOException e) {
                    clients.remove(client);
                }
            }
        }
        return delivered;
    }

    /** The alias of each device that set one. */
    public synchronized Map<String, String> aliases() {
        return new LinkedHashMap<>(aliases);
    }

    /** How many binds were answered so far. */
    public synchronized int binds() {
        return binds;
    }

    /** The message ids the clients acked. */
    public synchronized List<Long> acked() {
        return new ArrayList<>(acked);
    }

    /** Forgets every client, alias, bind and ack: a new start. */
    public synchronized void clear() {
        dropConnections();
        aliases.clear();
        acked.clear();
        binds = 0;
    }

    /** Closes every client's connection, as a lost network would. */
    public synchronized void dropConnections() {
        for (Client client : clients) {
            try {
                client.socket.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    // ---- The connection ----

    private void serve(Client client) {
        try (DataInputStream in = new DataInputStream(client.socket.getInputStream())) {
            while (true) {
                in.readShort();
                int type = in.readShort();
                Map<String, String> params = new HashMap<>();
                if (type != 0) {
                    byte[] data = new byte[in.readUnsignedShort()];
                    in.readFully(data);
                    for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            params.put(line.substring(0, colon), line.substring(colon + 1));
                        }
                    }
                }
                handle(client, type, params);
            }
        } catch (IOException e) {
            synchronized (this) {
                clients.remove(client);
            }
        }
    }

    private void handle(Client client, int type, Map<String, String> params) throws IOException {
        switch (type) {
            case 0 -> reply(client, 0, null);
            case 2 -> {
                String user = params.getOrDefault("u", "");
                synchronized (this) {
                    client.device = user.substring(user.indexOf('@') + 1);
                    binds++;
                }
                reply(client, 2, "r:0");
            }
            case 4 -> {
                synchronized (this) {
                    acked.add(Long.parseLong(params.getOrDefault("ack", "0")));
                }
            }
            case 16 -> reply(client, 16, "r:0");
            case 17 -> {
                String alias = params.getOrDefault("sa", "");
                synchronized (this) {
                    if (client.device == null) {
                        reply(client, 17, "sa:" + alias + "\nf:1");
                        return;
                    }
                    if (alias.isEmpty()) {
                        aliases.remove(client.device);
                    } else {
                        aliases.put(client.device, alias);
                    }
                }
                reply(client, 17, "sa:" + alias + "\nf:0");
            }
            default -> {
            }
        }
    }

    private static void reply(Client client, int type, String params) throws IOException {
        synchronized (client.out) {
            client.out.writeShort(VERSION);
            client.out.writeShort(type);
            if (type != 0) {
                byte[] data = params.getBytes(StandardCharsets.UTF_8);
                client.out.writeShort(data.length);
                client.out.write(data);
            }
            client.out.flush();
        }
    }
}
