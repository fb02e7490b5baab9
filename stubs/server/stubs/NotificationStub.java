package stubs;

// Stand-in for the notification hub, the APN (polling) service and the push WebSocket (not the real
// servers): installations bound to users, queued notifications, and open push connections, in memory.

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NotificationStub {

    /** Guids.appId in the client's text form; every push frame starts with it. */
    static final String APP_ID = "00000000000000000000000000000001";

    private static class Notification {
        String id;
        String installationId;
        String createdDate;
        String content;
        boolean acknowledged;
    }

    /** client installation id -> user id (UpdateNotificationParameters). */
    private static final Map<String, String> INSTALLATIONS = new ConcurrentHashMap<String, String>();
    private static final List<Notification> NOTIFICATIONS = new ArrayList<Notification>();
    /** user id -> open push connections. */
    private static final Map<String, Set<WebSocket>> SOCKETS = new ConcurrentHashMap<String, Set<WebSocket>>();

    private NotificationStub() {
    }

    /** Starts the hub / APN server and listens to Events; returns its root (http://127.0.0.1:port). */
    public static String start() throws Exception {
        StubHttp http = new StubHttp();
        http.secured("POST", "Client/UpdateNotificationParameters", NotificationStub::updateParameters)
                .secured("GET", "ClientInstallations/{installationId}/Notifications", NotificationStub::query)
                .secured("POST", "Notifications/Acknowledge", NotificationStub::acknowledge);
        Events.push = new Events.Listener() {
            @Override
            public void event(String userId, String payload) {
                deliver(StubHttp.id(userId), payload);
            }
        };
        return http.root();
    }

    /** Starts the push WebSocket server (ws://.../Users/{userId}/CreateConnection); returns http://127.0.0.1:port. */
    public static String startPush() throws Exception {
        int port;
        ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        try {
            port = probe.getLocalPort();
        } finally {
            probe.close();
        }
        final InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        // built and run on daemon threads, so its worker threads do not keep the JVM alive
        final PushServer[] server = new PushServer[1];
        Thread builder = new Thread(new Runnable() {
            @Override
            public void run() {
                server[0] = new PushServer(address);
            }
        });
        builder.setDaemon(true);
        builder.start();
        builder.join();
        Thread runner = new Thread(server[0], "stub-push");
        runner.setDaemon(true);
        runner.start();
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(20);
            }
        }
        return "http://127.0.0.1:" + port;
    }

    private static Object updateParameters(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        String installationId = StubHttp.id(body.optString("clientInstallationId", ""));
        if (installationId.isEmpty()) {
            String parameters = body.optString("notificationParameters", "");
            if (!parameters.isEmpty()) {
                installationId = StubHttp.id(new JSONObject(parameters).optString("ClientInstallationId", ""));
            }
        }
        String userId = StubHttp.id(body.optString("userId", ""));
        if (userId.isEmpty()) {
            userId = req.userId();
        }
        if (installationId.isEmpty()) {
            return new JSONObject().put("Code", -1).put("Description", "No client installation");
        }
        INSTALLATIONS.put(installationId, userId);
        return StubHttp.ok();
    }

    /** The installation's notifications not yet acknowledged, oldest first. */
    private static Object query(StubHttp.Request req) throws JSONException {
        String installationId = StubHttp.id(req.param("installationId"));
        JSONArray out = new JSONArray();
        synchronized (NOTIFICATIONS) {
            for (Notification n : NOTIFICATIONS) {
                if (!n.acknowledged && n.installationId.equals(installationId)) {
                    out.put(new JSONObject().put("Id", n.id).put("CreatedDate", n.createdDate).put("Content", n.content));
                }
            }
        }
        return out;
    }

    private static Object acknowledge(StubHttp.Request req) throws JSONException {
        String body = req.body().trim();
        JSONArray ids = body.isEmpty() ? new JSONArray() : new JSONArray(body);
        synchronized (NOTIFICATIONS) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject o = ids.optJSONObject(i);
                String id = StubHttp.id(o == null ? ids.optString(i) : o.optString("Id"));
                for (Notification n : NOTIFICATIONS) {
                    if (n.id.equals(id)) {
                        n.acknowledged = true;
                    }
                }
            }
        }
        return StubHttp.ok();
    }

    /** Sends "{appId}:{payload}" on the user's open sockets and queues a notification per installation. */
    private static void deliver(String userId, String payload) {
        Set<WebSocket> sockets = SOCKETS.get(userId);
        if (sockets != null) {
            for (WebSocket socket : sockets) {
                if (socket.isOpen()) {
                    try {
                        socket.send(APP_ID + ":" + payload);
                    } catch (RuntimeException e) {
                        // closed meanwhile
                    }
                }
            }
        }
        synchronized (NOTIFICATIONS) {
            for (Map.Entry<String, String> e : INSTALLATIONS.entrySet()) {
                if (e.getValue().equals(userId)) {
                    Notification n = new Notification();
                    n.id = StubHttp.newId();
                    n.installationId = e.getKey();
                    n.createdDate = StubHttp.now();
                    n.content = text(payload);
                    NOTIFICATIONS.add(n);
                }
            }
        }
    }

    /** The text the client shows for a payload. */
    private static String text(String payload) {
        if (payload.startsWith("NewMessage")) {
            return "You have 1 new message.";
        }
        if (payload.startsWith("NewIdp")) {
            return "Your IDP has been modified.";
        }
        return payload;
    }

    private static class PushServer extends WebSocketServer {
        private static final Pattern PATH = Pattern.compile("^/+Users/+([^/?]+)/+CreateConnection/*(\\?.*)?$",
                Pattern.CASE_INSENSITIVE);

        PushServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Matcher m = PATH.matcher(handshake.getResourceDescriptor());
            if (!m.matches()) {
                conn.close(1008, "Unknown path");
                return;
            }
            String userId = StubHttp.id(StubHttp.decode(m.group(1)));
            Set<WebSocket> sockets = SOCKETS.get(userId);
            if (sockets == null) {
                SOCKETS.putIfAbsent(userId, Collections.newSetFromMap(new ConcurrentHashMap<WebSocket, Boolean>()));
                sockets = SOCKETS.get(userId);
            }
            sockets.add(conn);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            for (Set<WebSocket> sockets : SOCKETS.values()) {
                sockets.remove(conn);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // the client never sends
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) {
                onClose(conn, 0, String.valueOf(ex), false);
            }
        }
    }
}
