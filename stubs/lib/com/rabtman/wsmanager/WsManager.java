/*
 * Stand-in for WsManager (com.rabtman.wsmanager, not served on Maven Central): opens the given
 * ws:// URL with okhttp3's WebSocket, hands every event to the WsStatusListener on the main
 * thread, sends text frames, and after a failure reconnects by itself (waiting a little longer
 * each time) until stopConnect() is called.
 */
package com.rabtman.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rabtman.wsmanager.listener.WsStatusListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Holds one socket at a time, with a DISCONNECTED, CONNECTING or CONNECTED status guarded by the
 * instance lock. connect() does nothing once closed by hand or unless disconnected. The listener
 * hears no event from a socket that is no longer the current one, and no message after
 * stopConnect(). All instances share one OkHttpClient, built once under the class lock.
 */
public class WsManager {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final long RECONNECT_BASE_MS = 1000;
    private static final long RECONNECT_MAX_MS = 30 * 1000;
    private static OkHttpClient client;

    private final String wsUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WsStatusListener listener;
    private WebSocket webSocket;
    private int status = DISCONNECTED;
    private volatile boolean manualClose;
    private int reconnectCount;

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null)
                listener.onReconnect();
            connect();
        }
    };

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
    }

    public void setWsStatusListener(WsStatusListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isWsConnected() {
        return status == CONNECTED;
    }

    public synchronized void startConnect() {
        manualClose = false;
        connect();
    }

    public synchronized void stopConnect() {
        manualClose = true;
        mainHandler.removeCallbacks(reconnectTask);
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
        status = DISCONNECTED;
    }

    public synchronized boolean sendMessage(String msg) {
        return status == CONNECTED && webSocket != null && webSocket.send(msg);
    }

    private synchronized void connect() {
        if (manualClose || status != DISCONNECTED)
            return;
        status = CONNECTING;
        synchronized (WsManager.class) {
            if (client == null)
                client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        }
        webSocket = client.newWebSocket(new Request.Builder().url(wsUrl).build(), new SocketListener());
    }

    private synchronized void onLost(WebSocket ws) {
        if (ws != webSocket)
            return;
        webSocket = null;
        status = DISCONNECTED;
        if (!manualClose) {
            // The delay doubles per lost connection from 1 s, and the 30 s cap overtakes the 32 s
            // shift limit: 1, 2, 4, 8, 16, 30, 30 s, and so on. A successful open resets the count
            // to zero.
            long delay = Math.min(RECONNECT_BASE_MS << Math.min(reconnectCount++, 5), RECONNECT_MAX_MS);
            mainHandler.postDelayed(reconnectTask, delay);
        }
    }

    private synchronized boolean isCurrent(WebSocket ws) {
        return ws == webSocket;
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(final WebSocket ws, final Response response) {
            synchronized (WsManager.this) {
                if (!isCurrent(ws))
                    return;
                status = CONNECTED;
                reconnectCount = 0;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && isCurrent(ws))
                        listener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(final WebSocket ws, final String text) {
            final boolean current = isCurrent(ws);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && current && !manualClose)
                        listener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(final WebSocket ws, final ByteString bytes) {
            final boolean current = isCurrent(ws);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && current && !manualClose)
                        listener.onMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(final WebSocket ws, final int code, final String reason) {
            ws.close(code, reason);
            final boolean current = isCurrent(ws);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && current)
                        listener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(final WebSocket ws, final int code, final String reason) {
            final boolean current = isCurrent(ws);
            onLost(ws);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && current)
                        listener.onClosed(code, reason);
                }
            });
        }

        @Override
        public void onFailure(final WebSocket ws, final Throwable t, final Response response) {
            final boolean current = isCurrent(ws);
            onLost(ws);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && current)
                        listener.onFailure(t, response);
                }
            });
        }
    }

    public static class Builder {
        private String wsUrl;

        public Builder(Context context) {
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
