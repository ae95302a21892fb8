/*
 * Keeps one WebSocket connection to the app server and runs a request/response protocol over it.
 * Requests are built into JSON, queued and sent in order by a single worker thread. Each sent
 * request waits in pendingRequests under its nanoTime timestamp until a reply carrying the same
 * timestamp arrives; that reply goes to the request's callback. Server pushes are recognised by
 * their route and passed to PushMessageHandler. A heartbeat timer, a bounded reconnect timer and
 * network-change events from the EventBus keep the socket open, through the client that connect()
 * creates.
 */
package com.solnevia.android.live.websocket;

import de.greenrobot.event.EventBus;

import android.util.Log;

import com.google.gson.Gson;
import com.solnevia.android.live.app.runtime.BusinessLogManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.ApiRequests;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.server.Result;
import com.solnevia.android.live.event.ConnectionEvent;
import com.solnevia.android.live.event.NetworkStateHolder;
import com.solnevia.android.live.network.PushMessageHandler;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketHelper {

    /**
     * Created eagerly. destroy() sets it to null, and getInstance() then builds a fresh helper.
     */
    public static WebSocketHelper INSTANCE = new WebSocketHelper();

    private static final String TAG = "WebSocketHelper";
    private WebSocketClient client = null;
    /**
     * Holds requests that have been sent and await a reply, keyed by the same nanoTime value
     * written into their JSON as "s"; handleResponse removes an entry when its reply arrives.
     */
    private ConcurrentHashMap<Long, SocketMessage> pendingRequests = new ConcurrentHashMap<Long, SocketMessage>();
    /**
     * Holds messages not yet sent. fastMode requests go in at index 0 and others at the end; the
     * copy-on-write list lets cancelRequest iterate while the worker removes entries.
     */
    private CopyOnWriteArrayList<SocketMessage> messageQueue = new CopyOnWriteArrayList<SocketMessage>();
    /**
     * True while a queueProcessor run is submitted or running, so at most one worker drains the
     * queue at a time.
     */
    private AtomicBoolean queueRunning = new AtomicBoolean(false);
    /**
     * Set in onOpen and cleared in onClose and onError; every send decision checks it.
     */
    private boolean connected =  false;
    private ResponseCallback responseHandler = PushMessageHandler.getInstance();
    private static final int HEARTBEAT_INTERVAL_MS = 50000;
    private static final int TIMEOUT_MS = 30000;
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    private static final String PING_MESSAGE = "PING";
    private Timer heartbeatTimer;
    private Timer reconnectTimer;
    /**
     * Counts the reconnects scheduled since the last reset. onOpen, enqueueMessage while
     * disconnected and a network-up event reset it to 0.
     */
    private int reconnectAttempts = 0;
    private BusinessLogManager logger = BusinessLogManager.getInstance();

    private WebSocketHelper() {
    }

    public static WebSocketHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebSocketHelper();
        }
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    private void sendHeartbeat() {
        // Unlike enqueueMessage, this does not reset reconnectAttempts.
        if (!isConnected()) {
            scheduleReconnect();
        }
        // The heartbeat goes to the end of the queue. Its HeartBeat type keeps it out of
        // pendingRequests, and handleResponse ignores the PONG reply.
        enqueueMessage(createHeartbeatMessage(), false);
    }

    private SocketMessage buildRequest(ApiRequests.Request request, ResponseCallback callback) throws JSONException {
        // nanoTime serves both as the request's key in pendingRequests and as the start time that
        // isTimedOut measures from.
        long timestamp = System.nanoTime();
        String json = buildRequestJson(request.method, timestamp, request.params);
        SocketMessage message = new SocketMessage(SocketMessage.MessageType.Request, timestamp, json, callback);
        // The method name is the key by which cancelRequest finds the request in the queue.
        message.key = request.method;
        return message;
    }

    private static String buildRequestJson(String method, long timestamp, JSONObject params) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("c", method);
        request.put("r", "1");
        request.put("s", timestamp);
        request.put("a", 2);
        request.put("b","1.0.7");
        request.put("g", UserSession.getInstance().getDeviceId());
        // The "v" key is written only when there are params.
        if (params != null) {
            request.put("v", params);
        }
        return request.toString();
    }

    private SocketMessage createHeartbeatMessage() {
        long timestamp = System.nanoTime();
        return new SocketMessage(
                SocketMessage.MessageType.HeartBeat,
                timestamp,
                PING_MESSAGE,
                null);
    }

    public void sendUrgentRequest(ApiRequests.Request request, ResponseCallback callback) {
        try {
            enqueueMessage(buildRequest(request, callback), true);
        } catch (JSONException e) {
            Log.e(TAG, "Error on request", e);
        }
    }

    public void sendRequest(ApiRequests.Request request, ResponseCallback callback) {
        try {
            enqueueMessage(buildRequest(request, callback), false);
        } catch (JSONException e) {
            Log.e(TAG, "Error on request", e);
        }
    }

    private void enqueueMessage(SocketMessage msg, boolean fastMode) {
        Log.i(TAG, "Request: " + msg.payload);
        if (!isConnected()) {
            // A new message while disconnected resets the attempt count, so each request can start
            // a fresh round of up to three reconnects.
            reconnectAttempts = 0;
            scheduleReconnect();
        }
        if (fastMode) {
            messageQueue.add(0, msg);
        } else {
            messageQueue.add(msg);
        }
        // Only the call that flips the flag from false to true submits the worker; later calls
        // just add to the queue that worker is draining.
        if (queueRunning.compareAndSet(false, true)) {
            sendExecutor.submit(queueProcessor);
        }
    }

    private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    private Runnable queueProcessor = new Runnable() {
        @Override
        public void run() {
            while (!messageQueue.isEmpty()) {
                // While disconnected, nothing is removed. The loop keeps calling
                // scheduleReconnect, which does nothing while a reconnect timer is pending or
                // after three attempts, until onOpen sets connected.
                if (!isConnected()) {
                    scheduleReconnect();
                } else {
                    SocketMessage message = messageQueue.remove(0);
                    // Cancelled messages, and messages queued more than 30 s ago, are dropped
                    // without calling their callbacks.
                    if (message == null || message.cancelled || isTimedOut(message.timestamp)) {
                        continue;
                    }
                    if (message.type == SocketMessage.MessageType.Request) {
                        // The request is registered before it is sent, so even a fast reply finds
                        // its entry.
                        pendingRequests.put(message.timestamp, message);
                    }
                    sendText(message.payload);
                }
            }
            queueRunning.set(false);
            // A message queued after the loop ended but before the flag cleared found the flag
            // still set, so nothing else would send it.
            if (!messageQueue.isEmpty() && queueRunning.compareAndSet(false, true)) {
                sendExecutor.submit(queueProcessor);
            }
        }
    };

    public void connect() {
        // Registering subscribes onEvent to NetworkStateHolder events; the check keeps repeated
        // connect() calls from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        client = new WebSocketClient(URI.create(AppConfig.getWebSocketUrl()), socketListener, null);
        client.setTrustManagers(createTrustManagers());
        openSocket();
    }

    private TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates;
            // on failure, an empty array is returned.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Error on trust managers", e);
            return new TrustManager[0];
        }
    }

    /**
     * Drops every queued and pending request without calling its callback. Afterwards,
     * getInstance() returns a new helper that needs connect() again.
     */
    public void destroy() {
        closeSocket();
        messageQueue.clear();
        pendingRequests.clear();
        client = null;
        EventBus.getDefault().unregister(this);
        INSTANCE = null;
    }

    private void openSocket() {
        try {
            client.connect();
        } catch (Exception e) {
            Log.e(TAG, "Exception on connect", e);
        }
    }

    private void closeSocket() {
        client.close();
    }

    private void sendText(String text) {
        client.send(text);
    }

    private WebSocketClient.WebSocketClientListener socketListener = new WebSocketClient.WebSocketClientListener() {
        @Override
        public void onOpen() {
            Log.i(TAG, "WebSocket is connected");
            logger.logInfo(TAG, "WebSocket is connected");
            // Heartbeats start one interval after the socket opens and then repeat every 50 s.
            scheduleHeartbeat(HEARTBEAT_INTERVAL_MS);
            reconnectAttempts = 0;
            EventBus.getDefault().postSticky(new ConnectionEvent(ConnectionEvent.ConnectionState.Connected));
            connected = true;
        }

        @Override
        public void onMessage(final String message) {
            // Each message is handled on its own thread, so replies can be processed concurrently
            // and out of order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handleResponse(message);
                }
            }).start();
        }

        @Override
        public void onBinary(byte[] data) { }

        @Override
        public void onClose(int code, String message) {
            Log.i(TAG, "WebSocket is disconnected, reason=" + message + ", code="+ code);
            logger.logError(TAG, "WebSocket is disconnected, reason=" + message + ", code="+ code);
            connected = false;
            // The heartbeat stops while the socket is closed, and a reconnect is scheduled if
            // attempts remain.
            cancelHeartbeat();
            scheduleReconnect();
            EventBus.getDefault().postSticky(new ConnectionEvent(ConnectionEvent.ConnectionState.Disconnected));
        }

        @Override
        public void onError(Exception ex) {
            Log.e(TAG, "WebSocket is errored", ex);
            logger.logError(TAG, "WebSocket is errored: " + ex.getMessage());
            connected =  false;
            cancelHeartbeat();
            scheduleReconnect();
            EventBus.getDefault().postSticky(new ConnectionEvent(ConnectionEvent.ConnectionState.Error));
        }
    };

    private void handleResponse(String message) {
        if (message != null ) {
            Log.i(TAG, "Response: " + message);
            if (!message.equals("PONG")) {
                Gson gson = new Gson();
                Result.Code response = gson.fromJson(message, Result.Code.class);
                // Result.Code is used only for the route C and the echoed timestamp s; the route
                // tells server pushes apart from replies.
                if (PushMessageHandler.isKnownRoute(response.C)) {
                    responseHandler.onMessage(message);
                } else if (ApiRequests.isKnownMethod(response.C)) {
                    // A response echoes the request's timestamp, which keys the pending request
                    long timestamp = Long.valueOf(response.s);
                    SocketMessage request = pendingRequests.remove(timestamp);
                    // A late reply is still delivered, rewritten with ret set to 1 and a timeout
                    // error text. Example: a reply arriving 31 s after its request gives
                    // 31,000,000,000 ns / 1,000,000 = 31,000 ms, which exceeds 30,000, so it is
                    // rewritten.
                    if (isTimedOut(timestamp)) {
                        response.v.ret = 1;
                        response.v.err = "请求超时";
                        message = gson.toJson(response, Result.Code.class);
                        Log.e(TAG, "Response is Timeout:" + message);
                    }
                    // A reply with no matching pending entry, such as one for a request cleared by
                    // destroy(), reaches no callback.
                    if (request != null && request.callback != null) {
                        request.callback.onMessage(message);
                    }
                }
            }
        }
    }

    private boolean isTimedOut(long timestamp) {
        // The nanoTime difference is converted to milliseconds; because nanoTime is monotonic,
        // changes to the wall clock do not affect timeouts.
        long duration = (System.nanoTime() - timestamp) / 1000000;
        return duration > TIMEOUT_MS;
    }

    /**
     * Marks the queued requests whose key, the request's method name, is messageKey. Only marks
     * messages that are still queued. A request already sent stays in pendingRequests, and its
     * callback still fires. Null or empty keys are ignored.
     */
    public void cancelRequest(String messageKey) {
        if (messageKey != null && !messageKey.equals("")) {
            for (SocketMessage message : messageQueue) {
                if (messageKey.equals(message.key)) {
                    message.cancelled = true;
                }
            }
        }
    }

    public void onEvent(NetworkStateHolder networkState) {
        // Network up resets the attempts and schedules a reconnect, which tryReconnect skips if
        // the socket is already connected; network down closes the socket.
        switch (networkState.getState()) {
            case Wifi:
            case Mobile:
                Log.i(TAG, "Network is connected");
                reconnectAttempts = 0;
                scheduleReconnect();
                break;
            case Disconnected:
                Log.i(TAG, "Network is disconnected");
                closeSocket();
                break;
        }
    }

    private void scheduleHeartbeat(int intervalMs) {
        Log.d(TAG, "Call scheduleHeartbeat");
        cancelHeartbeat();
        heartbeatTimer = new Timer();
        TimerTask heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        // The task first runs after intervalMs and then every intervalMs; cancelHeartbeat above
        // ensures that only one heartbeat timer exists.
        heartbeatTimer.schedule(heartbeatTask, intervalMs, intervalMs);
    }

    private void cancelHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    public void tryReconnect() {
        if (!isConnected()) {
            openSocket();
        }
    }

    private void scheduleReconnect() {
        // At most one reconnect timer is pending at a time. The delay grows with the attempt
        // number: attempt 0 runs at once, attempt 1 after 2000 ms and attempt 2 after 4000 ms. At
        // 3, nothing more is scheduled until a reset.
        if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS && reconnectTimer == null) {
            logger.logInfo(TAG, "Try to reconnect WebSocket:" + reconnectAttempts);
            reconnectTimer = new Timer();
            reconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tryReconnect();
                    // Cleared after the attempt, so the next scheduleReconnect can create a new
                    // timer.
                    reconnectTimer = null;
                }
            }, reconnectAttempts * 2000);
            reconnectAttempts++;
        }
    }

    public interface ResponseCallback {

        /**
         * Receives the raw JSON text of the reply, or of the rewritten timeout reply.
         */
        void onMessage(String message);

    }

    /**
     * One queued unit, either a request or a heartbeat, with its payload, start time and callback.
     */
    public static class SocketMessage {

        public MessageType type = MessageType.Request;
        public long timestamp = 0;
        public String payload = null;
        public ResponseCallback callback = null;
        /**
         * Set by cancelRequest; the worker skips cancelled messages when it reaches them.
         */
        private boolean cancelled = false;
        public String key = null;

        public SocketMessage(MessageType type, long timestamp, String payload, ResponseCallback callback) {
            this.type = type;
            this.timestamp = timestamp;
            this.payload = payload;
            this.callback = callback;
        }

        public enum MessageType {
            HeartBeat,
            Request,
        }
    }


}
