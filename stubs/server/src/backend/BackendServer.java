/*
 * Stand-in for the live app's backend server, which can't be had. It speaks the app's WebSocket
 * JSON protocol (requests {"c","s","v",...}, replies {"C","s","v":{ret,err,data}}, pushes on the
 * Rooms.Push.* routes, PING/PONG) and has an HTTP side that serves the files the data names and
 * takes uploads. State lives in memory, seeded from data.json beside it; every answer is computed
 * from that state and the request.
 * Run alone: java backend.BackendServer [wsPort] [httpPort] (defaults 8090 and 8091).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class BackendServer {

    /** A protocol method: computes the reply's data from the state and the request's "v". */
    public interface Method {
        Object call(Client client, JsonObject params) throws Refusal;
    }

    /** A refused request: ret 1 with the message as err, plus any extra keys of "v". */
    public static class Refusal extends Exception {
        final JsonObject extra = new JsonObject();

        public Refusal(String message) {
            super(message);
        }
    }

    /** One connected app. */
    public static class Client {
        final WebSocket socket;
        public int uid;
        public int roomId;

        Client(WebSocket socket) {
            this.socket = socket;
        }
    }

    static final Gson GSON = new Gson();

    public final State state;
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<WebSocket, Client> clients = new HashMap<>();
    private final Socket socket;
    public final HttpSide http;

    public BackendServer(int wsPort, int httpPort) throws Exception {
        File dir = new File(System.getProperty("backend.dir", "stubs/server"));
        http = new HttpSide(httpPort, new File(dir, "files"));
        state = new State(new File(dir, "data.json"), http.baseUrl());
        http.state = state;
        socket = new Socket(wsPort);
        UserMethods.register(this);
        ChannelMethods.register(this);
        RoomMethods.register(this);
        MusicianMethods.register(this);
        CoinMethods.register(this);
        BroadcastMethods.register(this);
        AlbumMethods.register(this);
        ProfileMethods.register(this);
    }

    public void on(String method, Method handler) {
        methods.put(method, handler);
    }

    public void start() throws InterruptedException {
        http.start();
        socket.start();
        socket.started.await();
        System.out.println("backend: ws://localhost:" + wsPort() + "/ and " + http.baseUrl());
    }

    public void stop() throws InterruptedException {
        socket.stop(1000);
        http.stop();
    }

    public int wsPort() {
        return socket.getPort();
    }

    public String wsUrl() {
        return "ws://localhost:" + wsPort() + "/";
    }

    public String httpUrl() {
        return http.baseUrl();
    }

    /** Sends a push on a route to every app in the room (all apps for room 0), but the sender. */
    public synchronized void push(int roomId, String route, JsonElement data, Client except) {
        JsonObject v = new JsonObject();
        v.addProperty("ret", 0);
        v.add("data", data);
        JsonObject message = new JsonObject();
        message.addProperty("C", route);
        message.addProperty("s", "0");
        message.add("v", v);
        for (Client c : clients.values()) {
            if (c != except && (roomId == 0 || c.roomId == roomId) && c.socket.isOpen()) {
                c.socket.send(message.toString());
            }
        }
    }

    /** How many apps are in the room now. */
    public synchronized int inRoom(int roomId) {
        int count = 0;
        for (Client c : clients.values()) {
            count += c.roomId == roomId ? 1 : 0;
        }
        return count;
    }

    /** Pushes one Rooms.Push.Message item of the given type to the room; the item names its room. */
    public void pushMessage(int roomId, int type, JsonObject item, Client except) {
        item.addProperty("roomID", roomId);
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.add("data", item);
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(entry);
        push(roomId, "Rooms.Push.Message", list, except);
    }

    synchronized String dispatch(Client client, String text) {
        if ("PING".equals(text)) {
            return "PONG";
        }
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String name = request.get("c").getAsString();
        JsonObject params = request.has("v") ? request.getAsJsonObject("v") : new JsonObject();
        JsonObject v = new JsonObject();
        Method method = methods.get(name);
        try {
            if (method == null) {
                throw new Refusal("未知的请求: " + name);
            }
            Object data = method.call(client, params);
            v.addProperty("ret", 0);
            v.addProperty("err", "");
            if (data != null) {
                v.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            v.addProperty("ret", 1);
            v.addProperty("err", "参数错误: " + e);
        } catch (Refusal refusal) {
            v.addProperty("ret", 1);
            v.addProperty("err", refusal.getMessage());
            for (Map.Entry<String, JsonElement> e : refusal.extra.entrySet()) {
                v.add(e.getKey(), e.getValue());
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("C", name);
        reply.add("s", request.get("s"));
        reply.add("v", v);
        System.out.println("backend: " + name + " " + params + " -> " + v.get("ret"));
        return reply.toString();
    }

    private class Socket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Socket(int port) {
            super(new InetSocketAddress("localhost", port));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            synchronized (BackendServer.this) {
                clients.put(conn, new Client(conn));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (BackendServer.this) {
                clients.remove(conn);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Client client;
            synchronized (BackendServer.this) {
                client = clients.get(conn);
            }
            conn.send(dispatch(client, message));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    public static void main(String[] args) throws Exception {
        int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
        new BackendServer(wsPort, httpPort).start();
    }
}
