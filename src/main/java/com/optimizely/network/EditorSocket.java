// Stand-in for the link to the vendor's experiment editor: a plain WebSocket to the address set in EditorSocket.host, nothing when none is set.
package com.optimizely.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.optimizely.Optimizely;
import com.optimizely.network.socket.SocketHandler;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries JSON messages between the device and the editor. Incoming messages go to the handlers
 * registered for their "action"; outgoing ones may be batched into one JSON array.
 */
public class EditorSocket {
    private static final String TAG = "OptimizelyEditorSocket";
    /**
     * A single Gson instance parses incoming messages and serializes outgoing ones.
     */
    private static final Gson GSON = new Gson();

    /** Address of the editor (ws:// or http://); no connection is made while it is null. */
    @Nullable public static String host;

    @NonNull private final String apiToken;
    @NonNull private final String deviceId;
    @NonNull private final Optimizely optimizely;
    /**
     * Each list is copy-on-write so dispatch can loop over it outside the lock while
     * registerHandler appends.
     */
    @NonNull private final Map<String, List<SocketHandler>> handlers = new HashMap<>();
    /**
     * Non-null only between beginBatch and endBatch; while it is set, sendMessage queues instead
     * of sending.
     */
    @Nullable private List<JsonElement> batch;
    @Nullable private WebSocket webSocket;
    /**
     * Set by markClosed; nothing in this class sets it back, so from then on send throws.
     */
    private boolean closed;

    public EditorSocket(@NonNull String apiToken, @NonNull String deviceId, @NonNull Optimizely optimizely) {
        this.apiToken = apiToken;
        this.deviceId = deviceId;
        this.optimizely = optimizely;
    }

    public synchronized void registerHandler(@NonNull String action, @NonNull SocketHandler handler) {
        List<SocketHandler> list = handlers.get(action);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            handlers.put(action, list);
        }
        list.add(handler);
    }

    public void connect() {
        // The static address is read once into a local, so a concurrent change cannot be seen
        // halfway through.
        String address = host;
        if (address == null) {
            optimizely.logVerbose(TAG, "No editor address set; edit mode runs without an editor");
            return;
        }
        HttpUrl url = HttpUrl.parse(address.replaceFirst("^ws", "http"));
        if (url == null) {
            optimizely.log(true, TAG, "Invalid editor address %s", address);
            return;
        }
        url = url.newBuilder().addQueryParameter("token", apiToken).addQueryParameter("device", deviceId).build();
        Request request = new Request.Builder().url(url).build();
        // The listener runs on OkHttp's socket thread, so handlers called by dispatch run there
        // too.
        webSocket = optimizely.getHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                dispatch(text);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                markClosed();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, @Nullable Response response) {
                optimizely.log(true, TAG, "Editor connection failed: %s", t.getMessage());
                markClosed();
            }
        });
    }

    public void disconnect() {
        WebSocket socket = webSocket;
        if (socket != null) {
            // Code 1000 is a normal WebSocket closure; the object is marked closed right away
            // instead of waiting for onClosed.
            socket.close(1000, "disconnect");
        }
        markClosed();
    }

    /**
     * Hands a message to the handlers of its action.
     */
    @SuppressWarnings("unchecked")
    void dispatch(@NonNull String text) {
        Map<String, Object> message;
        try {
            // With a raw Map target Gson returns nested maps and lists, and JSON numbers arrive as
            // Double.
            message = GSON.fromJson(text, Map.class);
        } catch (JsonParseException e) {
            optimizely.log(true, TAG, "Unreadable editor message %s", text);
            return;
        }
        // Text that parses to null, or a message without a string "action", is dropped without a
        // log.
        if (message == null || !(message.get("action") instanceof String)) {
            return;
        }
        List<SocketHandler> list;
        // Only the lookup holds the lock; handlers run unlocked, so a handler may call back into
        // the synchronized send methods.
        synchronized (this) {
            list = handlers.get(message.get("action"));
        }
        if (list != null) {
            for (SocketHandler handler : list) {
                handler.handle(message);
            }
        }
    }

    /**
     * Sends the message, or adds it to the open batch.
     */
    public synchronized void sendMessage(@NonNull Map<String, Object> message) {
        JsonElement json = GSON.toJsonTree(message);
        if (batch != null) {
            batch.add(json);
        } else {
            // The result of send is ignored here, so with no connection the message is lost
            // silently.
            send(json.toString());
        }
    }

    /**
     * Skips any open batch and goes straight to the socket.
     */
    public synchronized void sendImmediate(@NonNull JsonObject message) {
        send(message.toString());
    }

    public synchronized void beginBatch() {
        // A second beginBatch keeps the open batch, so one endBatch sends everything queued since
        // the first.
        if (batch == null) {
            batch = new ArrayList<>();
        }
    }

    /**
     * Sends the batched messages as one JSON array.
     */
    public synchronized void endBatch() throws IOException {
        List<JsonElement> messages = batch;
        // The batch is cleared before sending, so on failure its messages are gone: three queued
        // messages with no connection give IOException "did not take 3 messages".
        batch = null;
        // An empty or never-opened batch sends nothing and does not fail.
        if (messages != null && !messages.isEmpty()) {
            if (!send(GSON.toJson(messages))) {
                throw new IOException("Editor socket did not take " + messages.size() + " messages");
            }
        }
    }

    /**
     * False when there is no connection; throws IllegalStateException once it has closed.
     */
    private boolean send(@NonNull String text) {
        // This runs before the connection check, so after a close endBatch throws
        // IllegalStateException rather than IOException.
        if (closed) {
            throw new IllegalStateException("Editor socket closed");
        }
        WebSocket socket = webSocket;
        // False when there is no socket yet or when OkHttp refuses to enqueue the text.
        return socket != null && socket.send(text);
    }

    /**
     * Synchronized because the listener thread and disconnect can both call it.
     */
    private synchronized void markClosed() {
        closed = true;
        webSocket = null;
    }
}
