/*
 * Holds at most one Java-WebSocket connection at a time in the connection field, which connect,
 * close and send share while holding this instance's lock. Each connect builds a fresh Connection,
 * because the library's clients cannot be reconnected once used. The inner Connection forwards
 * every library callback to the one listener, on the library's own thread rather than the main
 * thread.
 */
package com.solnevia.android.live.websocket;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * WebSocket 连接，基于 Java-WebSocket；事件交给 WebSocketClientListener
 */
public class WebSocketClient {

    private final URI uri;
    private final WebSocketClientListener listener;
    private final Map<String, String> headers;
    /**
     * Read only when connect builds a wss socket, so it must be set before connect. Null means the
     * platform's default trust.
     */
    private TrustManager[] trustManagers;
    private Connection connection;

    public WebSocketClient(URI uri, WebSocketClientListener listener, Map<String, String> headers) {
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    /**
     * Opens a new socket to the same address unless one is already open or opening; one that is
     * closing (its close is being reported) counts as gone.
     */
    public synchronized void connect() throws Exception {
        if (connection != null && (connection.isOpen() || connection.getReadyState() == ReadyState.NOT_YET_CONNECTED)) {
            return;
        }
        connection = new Connection(uri, headers);
        if ("wss".equals(uri.getScheme())) {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered.
            context.init(null, trustManagers, new SecureRandom());
            connection.setSocketFactory(context.getSocketFactory());
        }
        // Returns at once, and onOpen or onError reports the outcome later.
        connection.connect();
    }

    public synchronized void close() {
        if (connection != null) {
            connection.close();
        }
    }

    public synchronized void send(String text) {
        // connect must have been called first, and the library throws when the socket is not open.
        connection.send(text);
    }

    private class Connection extends org.java_websocket.client.WebSocketClient {

        Connection(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            listener.onOpen();
        }

        @Override
        public void onMessage(String message) {
            listener.onMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Copies the remaining bytes into an array of their own, which moves the buffer's
            // position to its end.
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            listener.onBinary(data);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Whether the close came from the remote side is not passed on.
            listener.onClose(code, reason);
        }

        @Override
        public void onError(Exception ex) {
            listener.onError(ex);
        }
    }

    public interface WebSocketClientListener {

        void onOpen();

        void onMessage(String message);

        void onBinary(byte[] data);

        void onClose(int code, String message);

        void onError(Exception ex);
    }
}
