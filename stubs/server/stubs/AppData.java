package stubs;

// Stand-in server state (not the real servers): the in-memory data that the global directory, directory and
// leader replacement servers share, loaded from the "app" section of stubs/seed.json; all access holds LOCK.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AppData {

    /** The empty Guid in the client's text form. */
    static final String EMPTY = "00000000000000000000000000000000";

    static final Object LOCK = new Object();

    static List<JSONObject> corporations;
    static List<JSONObject> organizations;
    static List<JSONObject> users;
    static List<JSONObject> accounts;
    static List<JSONObject> groups;
    static List<JSONObject> appSettings;
    static List<JSONObject> coachees;
    static List<JSONObject> competencies;
    static List<JSONObject> cases;
    static List<JSONObject> news;
    static List<JSONObject> messages;
    static List<JSONObject> idps;
    static List<JSONObject> reflections;
    /** Devices and client installations made by Install. */
    static final List<JSONObject> installations = new ArrayList<JSONObject>();
    /** {UserId, CaseId, CaseType, CreatedTime} */
    static final List<JSONObject> favorites = new ArrayList<JSONObject>();
    /** App feedback (User/Feedback) and coach ratings (Coachee/ScoreCoach). */
    static final List<JSONObject> appFeedback = new ArrayList<JSONObject>();
    static final List<JSONObject> coachRatings = new ArrayList<JSONObject>();
    /** Uploaded files by id: reflection attachments and audio. */
    static final Map<String, Blob> blobs = new HashMap<String, Blob>();

    static class Blob {
        String id;
        String ownerId;
        String mime;
        String name;
        byte[] bytes;
    }

    private static boolean loaded;

    private AppData() {
    }

    static void load() throws JSONException {
        synchronized (LOCK) {
            if (loaded) {
                return;
            }
            loaded = true;
            JSONObject seed = StubHttp.seed("app");
            corporations = list(seed, "corporations");
            organizations = list(seed, "organizations");
            users = list(seed, "users");
            accounts = list(seed, "accounts");
            groups = list(seed, "groups");
            appSettings = list(seed, "appSettings");
            coachees = list(seed, "coachees");
            competencies = list(seed, "competencies");
            cases = list(seed, "cases");
            news = list(seed, "news");
            messages = list(seed, "recommendedMessages");
            idps = list(seed, "idps");
            reflections = list(seed, "reflections");
        }
    }

    /** A handler that runs while holding LOCK. */
    static StubHttp.Handler sync(final StubHttp.Handler h) {
        return new StubHttp.Handler() {
            public Object handle(StubHttp.Request r) throws Exception {
                synchronized (LOCK) {
                    return h.handle(r);
                }
            }
        };
    }

    // ------------------------------------------------------------------ JSON helpers

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject e = a.optJSONObject(i);
            if (e != null) {
                l.add(e);
            }
        }
        return l;
    }

    static JSONArray array(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            a.put(o);
        }
        return a;
    }

    /** A string value; "" for a missing key or JSON null. */
    static String s(JSONObject o, String key) {
        Object v = o == null ? null : o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    /** An id value in the client's text form; EMPTY for a missing key, null or "". */
    static String gid(JSONObject o, String key) {
        String v = s(o, key).trim();
        return v.isEmpty() ? EMPTY : StubHttp.id(v);
    }

    /** An id from a URL segment in the client's text form. */
    static String gid(String v) {
        return v == null || v.trim().isEmpty() ? EMPTY : StubHttp.id(v.trim());
    }

    static int i(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static int lang(StubHttp.Request r) {
        return i(r.param("lang"), 1033);
    }

    static JSONObject find(List<JSONObject> l, String key, String id) {
        for (JSONObject o : l) {
            if (gid(o, key).equals(id)) {
                return o;
            }
        }
        return null;
    }

    static List<JSONObject> where(List<JSONObject> l, String key, String id) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : l) {
            if (gid(o, key).equals(id)) {
                out.add(o);
            }
        }
        return out;
    }

    /** A copy holding the named keys that o has. */
    static JSONObject copy(JSONObject o, String... keys) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : keys) {
            if (o.has(k)) {
                c.put(k, o.get(k));
            }
        }
        return c;
    }

    /** Sorts by a text key (dates in the client's form sort as text), newest or largest first. */
    static void sortDesc(List<JSONObject> l, final String key) {
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return s(b, key).compareTo(s(a, key));
            }
        });
    }

    static void sortByInt(List<JSONObject> l, final String key) {
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt(key) - b.optInt(key);
            }
        });
    }

    /** The localizations with the requested language first (the client reads element 0). */
    static JSONArray localized(JSONObject o, int lang) {
        JSONArray all = o.optJSONArray("Localizations");
        JSONArray out = new JSONArray();
        if (all == null) {
            return out;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject l = all.optJSONObject(i);
                if (l != null && (l.optInt("LanguageId") == lang) == (pass == 0)) {
                    out.put(l);
                }
            }
        }
        return out;
    }

    /** A field of the localization in the requested language (or the first one). */
    static String text(JSONObject o, int lang, String field) {
        JSONArray l = localized(o, lang);
        return l.length() == 0 ? "" : s(l.optJSONObject(0), field);
    }

    /** Whether any localization's fields contain the keyword (case-insensitive). */
    static boolean contains(JSONObject o, String keyword, String... fields) {
        String k = keyword.toLowerCase(Locale.ROOT);
        JSONArray all = o.optJSONArray("Localizations");
        for (int i = 0; all != null && i < all.length(); i++) {
            for (String f : fields) {
                if (s(all.optJSONObject(i), f).toLowerCase(Locale.ROOT).contains(k)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The language of the first localization whose fields contain the keyword, else 1033. */
    static int matchingLanguage(JSONObject o, String keyword, String... fields) {
        String k = keyword.toLowerCase(Locale.ROOT);
        JSONArray all = o.optJSONArray("Localizations");
        for (int i = 0; all != null && i < all.length(); i++) {
            for (String f : fields) {
                if (s(all.optJSONObject(i), f).toLowerCase(Locale.ROOT).contains(k)) {
                    return all.optJSONObject(i).optInt("LanguageId");
                }
            }
        }
        return 1033;
    }

    /** Copies every key of from into to (a JSON null clears a string to ""). */
    static void merge(JSONObject to, JSONObject from, String... keys) throws JSONException {
        for (String k : keys) {
            if (from.has(k)) {
                Object v = from.get(k);
                to.put(k, v == JSONObject.NULL ? "" : v);
            }
        }
    }

    static Iterator<String> keys(JSONObject o) {
        return o.keys();
    }

    // ------------------------------------------------------------------ lookups

    static JSONObject user(String id) {
        return find(users, "Id", id);
    }

    static String userName(String id) {
        JSONObject u = user(id);
        return u == null ? "" : s(u, "Name");
    }

    static JSONObject account(String accountName) {
        for (JSONObject a : accounts) {
            if (s(a, "AccountName").equalsIgnoreCase(accountName == null ? "" : accountName.trim())) {
                return a;
            }
        }
        return null;
    }

    static JSONObject corporation(String id) {
        return find(corporations, "Id", id);
    }

    static JSONObject corporationByDisplayName(String name) {
        for (JSONObject c : corporations) {
            if (s(c, "DisplayName").equalsIgnoreCase(name == null ? "" : name.trim())) {
                return c;
            }
        }
        return null;
    }

    static JSONObject coachee(String userId) {
        return find(coachees, "UserId", userId);
    }

    /**
     * Signs an account in to a corporation: {Code, Description, UserId, AccessToken}. Code -1 unknown account
     * (or not of that corporation), -2 wrong password, 1 unknown corporation.
     */
    static JSONObject signIn(JSONObject corporation, JSONObject body) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject account = account(s(body, "AccountName"));
        JSONObject u = account == null ? null : user(gid(account, "UserId"));
        if (corporation == null) {
            return out.put("Code", 1).put("Description", "Unknown corporation");
        }
        if (u == null || !gid(u, "CorporationId").equals(gid(corporation, "Id")) || u.optBoolean("Disabled")) {
            return out.put("Code", -1).put("Description", "Unknown account");
        }
        if (!s(account, "Password").equals(s(body, "Password"))) {
            return out.put("Code", -2).put("Description", "Wrong password");
        }
        String userId = gid(u, "Id");
        JSONObject installation = find(installations, "ClientInstallationId", gid(body, "ClientInstallationId"));
        if (installation != null) {
            installation.put("UserId", userId);
        }
        return out.put("Code", 0).put("Description", "").put("UserId", userId)
                .put("AccessToken", StubHttp.newSession(userId));
    }

    /** {"Code":code,"Description":description} */
    static JSONObject code(int code, String description) throws JSONException {
        return new JSONObject().put("Code", code).put("Description", description);
    }
}
