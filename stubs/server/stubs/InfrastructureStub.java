/*
 * Holds apps, devices, accounts, installations, notification queues and tokens in static maps
 * guarded by one lock, and serves them over HTTP routes that start registers once. Install reuses
 * the device of a known DeviceNativeId and the account of that app and device, but always creates
 * a new installation. Upgrade marks the old installation replaced and moves its pending
 * notifications to the new one; from then on, Authenticate and addNotification refuse the old one.
 * Notification reads and acknowledgements need a token from Authenticate, and they reach only that
 * token's account. Image requests must match the variant pattern shared with ImageStub, and any
 * size or scale in the name returns the same stored bytes.
 */
package stubs;

// Stand-in for the planet server, its notification queue and the image cache service that
// android.infrastructure calls (not the real servers): apps, devices, installations, tokens, queued
// notifications and cached images, held in memory.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One loopback server for PlanetService (Apps/{appId}/Install, Apps/{appId}/Upgrade,
 * Apps/{appId}/ClientInstallations/{id}/Update, Security/Authenticate/{accountId}), for
 * NotificationService (GET ClientInstallations/{id}/Notifications, POST
 * [{apn}/]Notifications/Acknowledge, both with an AccessToken from Authenticate) and for
 * ImageService (GET CacheServices?appid=, then GET ImageCache/{appId}/{id}_{scale}_{w}_{h}.{ext}).
 * Apps come from the "infrastructure" section of stubs/seed.json. Notifications are queued per
 * installation through addNotification; images are stored through addImage.
 */
public final class InfrastructureStub {

    private static class App {
        String id;
        String name;
        List<String> clientIds = new ArrayList<String>();
        /** image id -> bytes. */
        Map<String, byte[]> images = new HashMap<String, byte[]>();
    }

    private static class Installation {
        String id;
        String appId;
        String appClientId;
        String deviceId;
        String accountId;
        String channelId;
        String clientVersion;
        long clientType;
        long platform;
        String hardwareInfo;
        String osInfo;
        String notificationParameters;
        String createdDate;
        /** set when an upgrade replaced this installation. */
        String replacedBy;
    }

    private static class Notification {
        String id;
        String createdDate;
        String content;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, App> APPS = new LinkedHashMap<String, App>();
    /** DeviceNativeId -> planet device id. */
    private static final Map<String, String> DEVICES_BY_NATIVE_ID = new HashMap<String, String>();
    /** planet device id -> DeviceNativeId ("" when none was sent). */
    private static final Map<String, String> DEVICES = new HashMap<String, String>();
    /** app id + "/" + device id -> app account id. */
    private static final Map<String, String> ACCOUNTS_BY_APP_DEVICE = new HashMap<String, String>();
    /** app account id -> app id + "/" + device id. */
    private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();
    private static final Map<String, Installation> INSTALLATIONS = new LinkedHashMap<String, Installation>();
    /** installation id -> notifications not yet acknowledged, oldest first. */
    private static final Map<String, List<Notification>> QUEUES = new HashMap<String, List<Notification>>();
    /** access token -> app account id. */
    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    private static String root;

    private InfrastructureStub() {
    }

    /** Starts the server once; returns its root (http://127.0.0.1:port). */
    public static synchronized String start() throws Exception {
        if (root != null) {
            return root;
        }
        loadSeed();
        StubHttp http = new StubHttp();
        http.open("POST", "Apps/{appId}/Install", InfrastructureStub::install)
                .open("POST", "Apps/{appId}/Upgrade", InfrastructureStub::upgrade)
                .open("POST", "Apps/{appId}/ClientInstallations/{installationId}/Update", InfrastructureStub::update)
                .open("POST", "Security/Authenticate/{accountId}", InfrastructureStub::authenticate)
                .open("GET", "ClientInstallations/{installationId}/Notifications", InfrastructureStub::query)
                .open("POST", "Notifications/Acknowledge", InfrastructureStub::acknowledge)
                .open("POST", "{apn}/Notifications/Acknowledge", InfrastructureStub::acknowledge)
                .open("GET", "CacheServices", InfrastructureStub::cacheServices)
                .open("GET", "ImageCache/{appId}/{file}", InfrastructureStub::image);
        root = http.root();
        return root;
    }

    private static void loadSeed() throws JSONException {
        JSONArray apps = StubHttp.seed("infrastructure").optJSONArray("apps");
        synchronized (LOCK) {
            for (int i = 0; apps != null && i < apps.length(); i++) {
                JSONObject a = apps.getJSONObject(i);
                App app = new App();
                app.id = StubHttp.id(a.getString("Id"));
                app.name = a.optString("Name", "");
                JSONArray clients = a.optJSONArray("AppClientIds");
                for (int j = 0; clients != null && j < clients.length(); j++) {
                    app.clientIds.add(StubHttp.id(clients.getString(j)));
                }
                APPS.put(app.id, app);
            }
        }
    }

    /** Queues a notification for the installation; content is JSON text such as {"TicketText":"..."}. Returns its id. */
    public static String addNotification(String installationId, String content) {
        synchronized (LOCK) {
            Installation inst = INSTALLATIONS.get(StubHttp.id(installationId));
            if (inst == null || inst.replacedBy != null) {
                throw new IllegalArgumentException("No such installation: " + installationId);
            }
            Notification n = new Notification();
            n.id = StubHttp.newId();
            n.createdDate = StubHttp.now();
            n.content = content;
            queue(inst.id).add(n);
            return n.id;
        }
    }

    /** Stores an image in the cache of the app (its id or name). */
    public static void addImage(String app, String imageId, byte[] data) {
        synchronized (LOCK) {
            App a = findApp(app);
            if (a == null) {
                throw new IllegalArgumentException("No such app: " + app);
            }
            a.images.put(StubHttp.id(imageId), data);
        }
    }

    /** What is stored for an installation, or null. */
    public static JSONObject installation(String installationId) throws JSONException {
        synchronized (LOCK) {
            Installation i = INSTALLATIONS.get(StubHttp.id(installationId));
            if (i == null) {
                return null;
            }
            return new JSONObject().put("Id", i.id).put("AppId", i.appId).put("AppClientId", i.appClientId)
                    .put("DeviceId", i.deviceId).put("AppAccountId", i.accountId).put("ChannelId", i.channelId)
                    .put("ClientVersion", i.clientVersion).put("ClientType", i.clientType).put("Platform", i.platform)
                    .put("HardwareInfo", i.hardwareInfo).put("OsInfo", i.osInfo)
                    .put("NotificationParameters", i.notificationParameters).put("CreatedDate", i.createdDate)
                    .put("ReplacedBy", i.replacedBy).put("PendingNotifications", queue(i.id).size());
        }
    }

    // ---- planet

    private static Object install(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        synchronized (LOCK) {
            App app = APPS.get(StubHttp.id(req.param("appId")));
            String appClientId = StubHttp.id(body.optString("AppClientId", ""));
            StubHttp.Response refused = refuse(app, appClientId);
            if (refused != null) {
                return refused;
            }
            String nativeId = body.isNull("DeviceNativeId") ? "" : body.optString("DeviceNativeId", "");
            String deviceId = nativeId.isEmpty() ? null : DEVICES_BY_NATIVE_ID.get(nativeId);
            if (deviceId == null) {
                deviceId = StubHttp.newId();
                DEVICES.put(deviceId, nativeId);
                if (!nativeId.isEmpty()) {
                    DEVICES_BY_NATIVE_ID.put(nativeId, deviceId);
                }
            }
            String key = app.id + "/" + deviceId;
            String accountId = ACCOUNTS_BY_APP_DEVICE.get(key);
            if (accountId == null) {
                accountId = StubHttp.newId();
                ACCOUNTS_BY_APP_DEVICE.put(key, accountId);
                ACCOUNTS.put(accountId, key);
            }
            Installation inst = new Installation();
            inst.id = StubHttp.newId();
            inst.appId = app.id;
            inst.appClientId = appClientId;
            inst.deviceId = deviceId;
            inst.accountId = accountId;
            inst.platform = body.optLong("Platform");
            inst.hardwareInfo = body.optString("HardwareInfo", "");
            inst.osInfo = body.optString("OsInfo", "");
            inst.createdDate = StubHttp.now();
            fill(inst, body);
            INSTALLATIONS.put(inst.id, inst);
            return registration(inst);
        }
    }

    /** 404 for an unknown app, 400 for a client id the app does not list, else null. */
    private static StubHttp.Response refuse(App app, String appClientId) {
        if (app == null) {
            return StubHttp.json(404, "No such app");
        }
        if (!app.clientIds.contains(appClientId)) {
            return StubHttp.json(400, "Unknown AppClientId for this app");
        }
        return null;
    }

    /** A new installation of the account's device that replaces the old one and takes over its queue. */
    private static Object upgrade(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        synchronized (LOCK) {
            App app = APPS.get(StubHttp.id(req.param("appId")));
            String appClientId = StubHttp.id(body.optString("AppClientId", ""));
            StubHttp.Response refused = refuse(app, appClientId);
            if (refused != null) {
                return refused;
            }
            String deviceId = StubHttp.id(body.optString("DeviceId", ""));
            String accountId = StubHttp.id(body.optString("AppAccountId", ""));
            if (!(app.id + "/" + deviceId).equals(ACCOUNTS.get(accountId))) {
                return StubHttp.json(404, "No such app account on this device");
            }
            Installation old = INSTALLATIONS.get(StubHttp.id(body.optString("OldClientInstallationId", "")));
            if (old == null || !old.accountId.equals(accountId)) {
                return StubHttp.json(404, "No such installation of this account");
            }
            if (old.replacedBy != null) {
                return StubHttp.json(409, "The installation was already upgraded");
            }
            Installation inst = new Installation();
            inst.id = StubHttp.newId();
            inst.appId = app.id;
            inst.appClientId = appClientId;
            inst.deviceId = deviceId;
            inst.accountId = accountId;
            inst.platform = old.platform;
            inst.hardwareInfo = old.hardwareInfo;
            inst.osInfo = old.osInfo;
            inst.notificationParameters = old.notificationParameters;
            inst.createdDate = StubHttp.now();
            fill(inst, body);
            INSTALLATIONS.put(inst.id, inst);
            old.replacedBy = inst.id;
            queue(inst.id).addAll(queue(old.id));
            queue(old.id).clear();
            return registration(inst);
        }
    }

    private static void fill(Installation inst, JSONObject body) {
        inst.channelId = StubHttp.id(body.isNull("ChannelId") ? "" : body.optString("ChannelId", ""));
        inst.clientVersion = body.optString("ClientVersion", "");
        inst.clientType = body.optLong("ClientType");
    }

    private static JSONObject registration(Installation inst) throws JSONException {
        return new JSONObject().put("DeviceId", inst.deviceId).put("AppAccountId", inst.accountId)
                .put("ClientInstallationId", inst.id);
    }

    private static Object update(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        synchronized (LOCK) {
            Installation inst = INSTALLATIONS.get(StubHttp.id(req.param("installationId")));
            if (inst == null || !inst.appId.equals(StubHttp.id(req.param("appId")))) {
                return new JSONObject().put("Code", -1).put("Description", "No such installation of this app");
            }
            inst.notificationParameters = body.optString("NotificationParameters", "");
            return StubHttp.ok();
        }
    }

    /** A token for the account when the installation is its current one of that app. */
    private static Object authenticate(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        synchronized (LOCK) {
            String accountId = StubHttp.id(req.param("accountId"));
            Installation inst = INSTALLATIONS.get(StubHttp.id(body.optString("ClientInstallationId", "")));
            if (inst == null || inst.replacedBy != null || !inst.accountId.equals(accountId)
                    || !inst.appId.equals(StubHttp.id(body.optString("AppId", "")))) {
                return StubHttp.json(401, "Authentication failed");
            }
            String token = StubHttp.newId();
            TOKENS.put(token, accountId);
            return new JSONObject().put("AccessToken", token);
        }
    }

    // ---- notifications

    /** The account of the request's token, or null. */
    private static String account(StubHttp.Request req) {
        return req.token == null ? null : TOKENS.get(req.token);
    }

    private static List<Notification> queue(String installationId) {
        List<Notification> q = QUEUES.get(installationId);
        if (q == null) {
            q = new ArrayList<Notification>();
            QUEUES.put(installationId, q);
        }
        return q;
    }

    private static Object query(StubHttp.Request req) throws JSONException {
        synchronized (LOCK) {
            String accountId = account(req);
            if (accountId == null) {
                return StubHttp.json(401, "Unauthorized");
            }
            Installation inst = INSTALLATIONS.get(StubHttp.id(req.param("installationId")));
            if (inst == null) {
                return StubHttp.json(404, "No such installation");
            }
            if (!inst.accountId.equals(accountId)) {
                return StubHttp.json(401, "Not this account's installation");
            }
            JSONArray out = new JSONArray();
            for (Notification n : queue(inst.id)) {
                out.put(new JSONObject().put("Id", n.id).put("Content", n.content).put("CreatedDate", n.createdDate));
            }
            return out;
        }
    }

    /** Removes the listed notifications from the queues of the token's account. */
    private static Object acknowledge(StubHttp.Request req) throws JSONException {
        String body = req.body().trim();
        JSONArray ids = body.isEmpty() ? new JSONArray() : new JSONArray(body);
        synchronized (LOCK) {
            String accountId = account(req);
            if (accountId == null) {
                return StubHttp.json(401, "Unauthorized");
            }
            List<String> acknowledged = new ArrayList<String>();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject o = ids.optJSONObject(i);
                acknowledged.add(StubHttp.id(o == null ? ids.optString(i) : o.optString("Id")));
            }
            for (Installation inst : INSTALLATIONS.values()) {
                if (inst.accountId.equals(accountId)) {
                    List<Notification> q = queue(inst.id);
                    for (int i = q.size() - 1; i >= 0; i--) {
                        if (acknowledged.contains(q.get(i).id)) {
                            q.remove(i);
                        }
                    }
                }
            }
            return StubHttp.ok();
        }
    }

    // ---- image cache

    /** An app by id or name (any case), or null. */
    private static App findApp(String app) {
        if (app == null) {
            return null;
        }
        App a = APPS.get(StubHttp.id(app));
        if (a != null) {
            return a;
        }
        for (App candidate : APPS.values()) {
            if (candidate.name.equalsIgnoreCase(app)) {
                return candidate;
            }
        }
        return null;
    }

    /** The app's image cache; none for an unknown app. */
    private static Object cacheServices(StubHttp.Request req) throws Exception {
        JSONArray services = new JSONArray();
        synchronized (LOCK) {
            App app = findApp(req.query.get("appid"));
            if (app != null) {
                services.put(new JSONObject().put("Url", root + "/ImageCache/" + URLEncoder.encode(app.id, "UTF-8")));
            }
        }
        return new JSONObject().put("Services", services);
    }

    /** Any variant name of a stored image gives the stored bytes. */
    private static Object image(StubHttp.Request req) {
        Matcher m = ImageStub.NAME.matcher(req.param("file"));
        if (!m.matches()) {
            return StubHttp.json(404, "Unknown image name");
        }
        byte[] data;
        synchronized (LOCK) {
            App app = findApp(req.param("appId"));
            data = app == null ? null : app.images.get(StubHttp.id(m.group(1)));
        }
        if (data == null) {
            return StubHttp.json(404, "No such image");
        }
        return StubHttp.bytes(ImageStub.mime(m.group(5).toLowerCase(Locale.ROOT)), data);
    }
}
