/*
 * Runs two in-memory HTTP servers, created together by the first call to start, which later calls
 * only reuse: the first answers account lookup and app settings, the second answers install,
 * sign-in, users, groups, organisations, password change, audio upload and avatar routes. Every
 * handler except the avatar redirect is wrapped in AppData.sync and reads or changes the shared
 * AppData lists. Installations, user edits, new passwords and uploaded blobs therefore show up in
 * later requests. directoryRoot, audioRoot and avatarRoot read the second server's root, so start
 * must have run before any of them is called.
 */
package stubs;

// Stand-in for the global directory and the directory servers (not the real ones): account lookup with the
// service roots, app settings, install, sign-in, users, organisations, groups, passwords, audio upload and the
// avatar image roots, computed from the shared in-memory AppData.

import static stubs.AppData.EMPTY;
import static stubs.AppData.gid;
import static stubs.AppData.s;
import static stubs.AppData.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DirectoryStub {

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static StubHttp global;
    private static StubHttp directory;

    private DirectoryStub() {
    }

    /** Starts the global directory and the directory; returns the global directory's root. */
    public static synchronized String start() throws Exception {
        if (global != null) {
            return global.root();
        }
        AppData.load();
        String settings = "Apps/{appId}/AppClients/{appClientId}/Corporations/{corporationId}/Settings";
        global = new StubHttp()
                .open("GET", "CorporationServices/Lookup", sync(DirectoryStub::lookup))
                .open("GET", settings, sync(DirectoryStub::settings))
                .open("POST", settings, sync(DirectoryStub::settings));
        directory = new StubHttp()
                .open("POST", "Corporations/{corporationId}/Apps/{appId}/Install", sync(DirectoryStub::install))
                .open("POST", "Corporations/{corporationId}/Accounts/{accountType}/SignIn", sync(DirectoryStub::signIn))
                .secured("GET", "Users/{userId}", sync(DirectoryStub::user))
                .secured("POST", "Users/{userId}/Update", sync(DirectoryStub::updateUser))
                .secured("GET", "Users/{userId}/Users", sync(DirectoryStub::users))
                .secured("POST", "Users/{userId}/Users", sync(DirectoryStub::users))
                .secured("GET", "Corporations/{corporationId}/GroupUsers", sync(DirectoryStub::groupUsers))
                .secured("GET", "Organizations/{organizationId}", sync(DirectoryStub::organization))
                .secured("GET", "Organizations/{organizationId}/Users", sync(DirectoryStub::organizationUsers))
                .secured("GET", "Organizations/{organizationId}/Organizations", sync(DirectoryStub::subOrganizations))
                .secured("POST", "Accounts/{accountType}/{accountName}/{oldPassword}/ChangePassword/{newPassword}",
                        sync(DirectoryStub::changePassword))
                .open("POST", "Audio/{alias}/Management/{fileId}/Add", sync(DirectoryStub::uploadAudio))
                .open("GET", "Avatars/dir/{file}", DirectoryStub::avatar)
                .open("GET", "Avatars/{corporation}/dir/{file}", DirectoryStub::avatar);
        return global.root();
    }

    /** The directory root (Lookup's DefaultDirectoryService). */
    public static String directoryRoot() {
        return directory.root();
    }

    /** The audio service root (Lookup's DefaultAudioHubService). */
    public static String audioRoot() {
        return directory.root() + "/Audio";
    }

    /** The avatar image root (AvatarRootUrl, COIMG_ROOT_URL): serves {root}[/{corpPrefix}]/dir/{file}. */
    public static String avatarRoot() {
        return directory.root() + "/Avatars";
    }

    // ------------------------------------------------------------------ global directory

    private static Object lookup(StubHttp.Request req) throws JSONException {
        JSONObject account = AppData.account(req.query.get("accountname"));
        JSONObject user = account == null ? null : AppData.user(gid(account, "UserId"));
        if (user == null) {
            return StubHttp.json(404, AppData.code(404, "Unknown account"));
        }
        return new JSONObject()
                .put("CorporationId", gid(user, "CorporationId"))
                .put("DefaultDirectoryService", directoryRoot())
                .put("DefaultTalkTimeService", directoryRoot())
                .put("DefaultImageHubService", System.getProperty("IMAGE_SERVICE_URL", ""))
                .put("DefaultAudioHubService", audioRoot())
                .put("DefaultNotificationHubService", System.getProperty("NOTIFICATION_ROOT_URL", ""))
                .put("DefaultAndroidApnService", System.getProperty("APN_ROOT_URL", ""));
    }

    /** The app client's version settings; an entry naming the corporation wins over one that names none. */
    private static Object settings(StubHttp.Request req) throws JSONException {
        String appId = gid(req.param("appId"));
        String appClientId = gid(req.param("appClientId"));
        String corporationId = gid(req.param("corporationId"));
        JSONObject found = null;
        for (JSONObject e : AppData.appSettings) {
            if (gid(e, "AppId").equals(appId) && gid(e, "AppClientId").equals(appClientId)) {
                if (gid(e, "CorporationId").equals(corporationId) || found == null && gid(e, "CorporationId").equals(EMPTY)) {
                    found = e;
                }
            }
        }
        if (found == null) {
            return AppData.code(1, "No settings for this app client");
        }
        return AppData.copy(found, "SuggestedVersion", "LatestVersion", "AllowedVersion", "UpgradeUrl").put("Code", 0);
    }

    // ------------------------------------------------------------------ directory

    /** One device per DeviceNativeId and one client installation per device and app client. */
    private static Object install(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        String nativeId = s(body, "DeviceNativeId");
        String appClientId = gid(body, "AppClientId");
        String deviceId = null;
        JSONObject installation = null;
        for (JSONObject e : AppData.installations) {
            if (s(e, "DeviceNativeId").equals(nativeId)) {
                deviceId = s(e, "DeviceId");
                if (gid(e, "AppClientId").equals(appClientId)) {
                    installation = e;
                }
            }
        }
        if (installation == null) {
            installation = new JSONObject()
                    .put("DeviceId", deviceId == null ? StubHttp.newId() : deviceId)
                    .put("ClientInstallationId", StubHttp.newId())
                    .put("CreatedTime", StubHttp.now());
            AppData.installations.add(installation);
        }
        AppData.merge(installation, body, "Platform", "DeviceNativeId", "HardwareInfo", "OsInfo", "ClientVersion");
        installation.put("AppClientId", appClientId).put("ChannelId", gid(body, "ChannelId"))
                .put("CorporationId", gid(req.param("corporationId"))).put("AppId", gid(req.param("appId")));
        return AppData.code(0, "").put("DeviceId", s(installation, "DeviceId"))
                .put("ClientInstallationId", s(installation, "ClientInstallationId"));
    }

    private static Object signIn(StubHttp.Request req) throws JSONException {
        return AppData.signIn(AppData.corporation(gid(req.param("corporationId"))), req.json());
    }

    private static Object user(StubHttp.Request req) throws JSONException {
        JSONObject u = AppData.user(gid(req.param("userId")));
        return u == null ? new JSONObject() : new JSONObject(u.toString());
    }

    /**
     * Stores what the client reads back; Domain, DomainUserName, OrderInOrganization, CitizenIdNumber and
     * Disabled keep their stored values (the client never reads them, so it always sends defaults).
     */
    private static Object updateUser(StubHttp.Request req) throws JSONException {
        JSONObject u = AppData.user(gid(req.param("userId")));
        if (u == null) {
            return AppData.code(1, "Unknown user");
        }
        JSONObject body = req.json();
        AppData.merge(u, body, "Name", "EnglishName", "Title", "Position", "Email", "Mobile", "EmotionSignature",
                "EmotionImagesJson", "OfficeTel", "HomeTel", "OfficeAddress", "Gender");
        for (String k : new String[] {"OrganizationId", "ManagerUserId", "PortraitId"}) {
            if (body.has(k)) {
                u.put(k, gid(body, k));
            }
        }
        return AppData.code(0, "");
    }

    /** POST {"UserIds":[...]}: those users in that order; GET: the users of that user's corporation. */
    private static Object users(StubHttp.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        if ("POST".equalsIgnoreCase(req.method)) {
            JSONArray ids = req.json().optJSONArray("UserIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject u = AppData.user(gid(ids.optString(i)));
                if (u != null) {
                    out.put(u);
                }
            }
            return out;
        }
        JSONObject me = AppData.user(gid(req.param("userId")));
        if (me != null) {
            for (JSONObject u : byOrder(AppData.where(AppData.users, "CorporationId", gid(me, "CorporationId")))) {
                out.put(u);
            }
        }
        return out;
    }

    private static Object groupUsers(StubHttp.Request req) throws JSONException {
        String corporationId = gid(req.param("corporationId"));
        String alias = req.query.get("groupalias");
        String groupId = req.query.get("groupid");
        JSONArray out = new JSONArray();
        for (JSONObject g : AppData.where(AppData.groups, "CorporationId", corporationId)) {
            boolean match = alias != null ? s(g, "Alias").equalsIgnoreCase(alias)
                    : groupId != null && gid(g, "Id").equals(gid(groupId));
            JSONArray ids = g.optJSONArray("UserIds");
            for (int i = 0; match && ids != null && i < ids.length(); i++) {
                JSONObject u = AppData.user(gid(ids.optString(i)));
                if (u != null) {
                    out.put(u);
                }
            }
        }
        return out;
    }

    private static Object organization(StubHttp.Request req) throws JSONException {
        JSONObject o = AppData.find(AppData.organizations, "Id", gid(req.param("organizationId")));
        return o == null ? new JSONObject() : organization(o);
    }

    private static JSONObject organization(JSONObject o) throws JSONException {
        return new JSONObject(o.toString())
                .put("IsLeaf", AppData.where(AppData.organizations, "ParentId", gid(o, "Id")).isEmpty());
    }

    private static Object organizationUsers(StubHttp.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject u : byOrder(AppData.where(AppData.users, "OrganizationId", gid(req.param("organizationId"))))) {
            out.put(u);
        }
        return out;
    }

    private static Object subOrganizations(StubHttp.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : AppData.where(AppData.organizations, "ParentId", gid(req.param("organizationId")))) {
            out.put(organization(o));
        }
        return out;
    }

    /** Code 0 changed, -1 unknown account, -2 old password wrong. */
    private static Object changePassword(StubHttp.Request req) throws JSONException {
        JSONObject account = AppData.account(req.param("accountName"));
        if (account == null || account.optInt("AccountType", 1) != AppData.i(req.param("accountType"), 1)) {
            return AppData.code(-1, "Unknown account");
        }
        if (!s(account, "Password").equals(req.param("oldPassword"))) {
            return AppData.code(-2, "Old password is wrong");
        }
        account.put("Password", req.param("newPassword"));
        return AppData.code(0, "");
    }

    private static Object uploadAudio(StubHttp.Request req) throws JSONException {
        String contentType = req.exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] data = ImageStub.filePart(req.bytes, contentType);
        if (data == null) {
            return StubHttp.json(400, AppData.code(1, "No file in the upload"));
        }
        AppData.Blob b = new AppData.Blob();
        b.id = StubHttp.newId();
        b.ownerId = req.param("alias");
        b.mime = "audio/amr";
        b.name = fileName(req.bytes, req.param("fileId"));
        b.bytes = data;
        AppData.blobs.put(b.id, b);
        return AppData.code(0, "").put("AttachmentId", b.id);
    }

    /** Avatar images live in the image service: redirect there (read at request time). */
    private static Object avatar(StubHttp.Request req) throws JSONException {
        String image = System.getProperty("IMAGE_SERVICE_URL", "");
        req.exchange.getResponseHeaders().set("Location", image + "/dir/" + req.param("file"));
        return StubHttp.json(302, AppData.code(0, "").put("Location", image + "/dir/" + req.param("file")));
    }

    /** The filename of a multipart body's first part, or the fallback. */
    static String fileName(byte[] body, String fallback) {
        String head = new String(body, 0, Math.min(body.length, 2048), StandardCharsets.UTF_8);
        Matcher m = FILE_NAME.matcher(head);
        return m.find() ? m.group(1) : fallback;
    }

    private static List<JSONObject> byOrder(List<JSONObject> users) {
        List<JSONObject> l = new ArrayList<JSONObject>(users);
        AppData.sortByInt(l, "OrderInOrganization");
        return l;
    }
}
