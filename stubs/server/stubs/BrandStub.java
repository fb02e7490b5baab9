// Stand-in for the brand server that brand.standard calls (not the real one), held in memory.
package stubs;

import static stubs.AppData.array;
import static stubs.AppData.code;
import static stubs.AppData.copy;
import static stubs.AppData.list;
import static stubs.AppData.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in brand server (not the real one): answers the brand.standard invoke items on loopback from
 * an in-memory model filled from section "brand" of stubs/seed.json.
 */
public class BrandStub {

    /** The empty guid in the client's text form. */
    static final String EMPTY = "00000000000000000000000000000000";
    /** A date that stands for "none" (DeleteDate of a feedback that is not deleted). */
    static final String NO_DATE = "0001-01-01 00:00:00";
    /** CommentTargetType.PRODUCT's code (what the serializer writes as TargetType). */
    static final int TARGET_TYPE_PRODUCT = 2;

    static final String[] ACCOUNT_KEYS = {"Id", "BrandId", "FullName", "Gender", "Phone", "Email",
            "CitizenIdNumber", "Address", "Portrait", "Photos",
            "SocialNetwork0Type", "SocialNetwork0Account", "SocialNetwork1Type", "SocialNetwork1Account",
            "SocialNetwork2Type", "SocialNetwork2Account", "SocialNetwork3Type", "SocialNetwork3Account",
            "SocialNetwork4Type", "SocialNetwork4Account",
            "CustomString0", "CustomString1", "CustomString2", "CustomString3", "CustomString4",
            "CustomString5", "CustomString6", "CustomString7", "CustomString8", "CustomString9",
            "CustomInteger0", "CustomInteger1", "CustomInteger2", "CustomInteger3", "CustomInteger4",
            "CustomInteger5", "Points", "CreatedDate", "Permissions", "Metadata"};

    private static StubHttp http;
    private static BrandStub model;

    private JSONObject brand;
    private final Map<String, JSONObject> configurations = table();
    private final Map<String, JSONObject> accounts = table();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();
    private final Map<String, JSONObject> consumptionRecords = table();
    private final Map<String, JSONObject> productFamilies = table();
    private final Map<String, JSONObject> properties = table();
    private final Map<String, JSONObject> relations = table();
    private final Map<String, JSONObject> categories = table();
    private final Map<String, JSONObject> products = table();
    private final Set<String> productFavoriteFamilies = new HashSet<String>();
    private final Map<String, JSONObject> productFavorites = table();
    private final Set<String> commentFamilies = new HashSet<String>();
    private final Set<String> commentFavoriteFamilies = new HashSet<String>();
    private final Set<String> commentReportFamilies = new HashSet<String>();
    private final Map<String, JSONObject> commentTargets = table();
    private final Map<String, JSONObject> comments = table();
    private final Map<String, JSONObject> commentFavorites = table();
    private final Map<String, JSONObject> commentReports = table();
    private final Set<String> feedbackFamilies = new HashSet<String>();
    private final Map<String, JSONObject> feedbacks = table();
    private final Map<String, JSONObject> newsFamilies = table();
    private final Map<String, JSONObject> news = table();
    private final Map<String, JSONObject> questionSheets = table();
    private final Map<String, JSONObject> questions = table();
    private final Map<String, JSONObject> answerSheets = table();

    /** Starts the server once; returns its root (http://127.0.0.1:port). */
    public static synchronized String start() throws Exception {
        if (http == null) {
            BrandStub m = new BrandStub();
            m.load(StubHttp.seed("brand"));
            StubHttp h = new StubHttp();
            m.routes(h);
            model = m;
            http = h;
        }
        return http.root();
    }

    /** The root that a brand HttpEngine is built on; starts the server if needed. */
    public static String root() throws Exception {
        return start();
    }

    /** The seeded AccessToken of an account (its "AccessToken" in the seed), or null. */
    public static synchronized String accessToken(String accountId) throws Exception {
        start();
        return model.tokens.get(StubHttp.id(accountId));
    }

    private static Map<String, JSONObject> table() {
        return new LinkedHashMap<String, JSONObject>();
    }

    // ------------------------------------------------------------------ seed

    private void load(JSONObject seed) throws Exception {
        brand = seed.optJSONObject("Brand");
        if (brand == null) {
            brand = new JSONObject();
        }
        normalizeIds(brand, "Id", "BrandCategoryId", "AppId");
        for (JSONObject o : list(seed, "Configurations")) {
            normalizeIds(o, "Id", "BrandId", "AppClientId");
            configurations.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "Accounts")) {
            JSONObject a = newAccount(o);
            accounts.put(a.getString("Id"), a);
            String token = o.optString("AccessToken");
            if (token.length() > 0) {
                tokens.put(a.getString("Id"), token);
                StubHttp.SESSIONS.put(token, a.getString("Id"));
            }
        }
        for (JSONObject o : list(seed, "ConsumptionRecords")) {
            normalizeIds(o, "Id", "AccountId", "ProductFamilyId", "ProductId");
            consumptionRecords.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "ProductFamilies")) {
            normalizeIds(o, "Id", "BrandId");
            productFamilies.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "ProductProperties")) {
            normalizeIds(o, "Id", "ProductFamilyId");
            properties.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "ProductRelations")) {
            normalizeIds(o, "Id", "ProductFamilyId");
            relations.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "ProductCategories")) {
            normalizeIds(o, "Id", "ParentId", "ProductFamilyId", "Logo");
            categories.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "Products")) {
            normalizeIds(o, "Id", "ProductFamilyId");
            JSONArray cats = new JSONArray();
            for (String c : strings(o.optJSONArray("CategoryIds"))) {
                cats.put(StubHttp.id(c));
            }
            o.put("CategoryIds", cats);
            JSONArray values = new JSONArray();
            for (JSONObject v : list(o, "Properties")) {
                if (!v.has("Id")) {
                    v.put("Id", StubHttp.newId());
                }
                normalizeIds(v, "Id", "PropertyId");
                values.put(v);
            }
            o.put("Properties", values);
            JSONArray rels = new JSONArray();
            for (JSONObject v : list(o, "Relations")) {
                normalizeIds(v, "RelationId", "TargetProductId");
                rels.put(v);
            }
            o.put("Relations", rels);
            products.put(o.getString("Id"), o);
        }
        for (String f : ids(seed.optJSONArray("ProductFavoriteFamilies"))) {
            productFavoriteFamilies.add(f);
        }
        for (JSONObject o : list(seed, "ProductFavorites")) {
            normalizeIds(o, "Id", "ProductFavoriteFamilyId", "AccountId", "ProductFamilyId", "ProductCategoryId",
                    "ProductId");
            productFavorites.put(o.getString("Id"), o);
        }
        for (String f : ids(seed.optJSONArray("CommentFamilies"))) {
            commentFamilies.add(f);
        }
        for (String f : ids(seed.optJSONArray("CommentFavoriteFamilies"))) {
            commentFavoriteFamilies.add(f);
        }
        for (String f : ids(seed.optJSONArray("CommentReportFamilies"))) {
            commentReportFamilies.add(f);
        }
        for (JSONObject o : list(seed, "Comments")) {
            normalizeIds(o, "Id", "CommentFamilyId", "ProductFamilyId", "ProductId", "ParentId", "OwnerId", "Image",
                    "Audio", "Video");
            JSONObject target = productTarget(o.getString("CommentFamilyId"), o.getString("ProductFamilyId"),
                    o.getString("ProductId"), true);
            JSONObject c = newComment(o, o.getString("CommentFamilyId"), target.getString("Id"),
                    o.getString("ParentId"), o.getString("OwnerId"));
            c.put("Id", o.getString("Id"));
            if (o.has("CreatedDate")) {
                c.put("CreatedDate", o.getString("CreatedDate"));
            }
            comments.put(c.getString("Id"), c);
        }
        for (String f : ids(seed.optJSONArray("FeedbackFamilies"))) {
            feedbackFamilies.add(f);
        }
        for (JSONObject o : list(seed, "Feedbacks")) {
            normalizeIds(o, "Id", "FeedbackFamilyId", "AccountId");
            feedbacks.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "NewsFamilies")) {
            normalizeIds(o, "Id", "BrandId");
            newsFamilies.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "News")) {
            normalizeIds(o, "Id", "NewsFamilyId", "Icon");
            news.put(o.getString("Id"), o);
        }
        for (JSONObject o : list(seed, "QuestionSheets")) {
            normalizeIds(o, "Id", "QuestionSheetFamilyId");
            for (JSONObject q : list(o, "Questions")) {
                normalizeIds(q, "Id");
                q.put("QuestionSheetId", o.getString("Id"));
                questions.put(q.getString("Id"), q);
            }
            o.remove("Questions");
            questionSheets.put(o.getString("Id"), o);
        }
    }

    // ------------------------------------------------------------------ routes

    private void routes(StubHttp h) {
        // brand, configurations, cache
        h.open("GET", "Brand/Introduction", sync(r -> brand));
        h.open("GET", "AppClients/{appClientId}/Configurations", sync(this::getConfigurations));
        h.secured("GET", "Cache/Brands/{brandId}/clear", sync(this::clearCache));

        // accounts (the literal search routes first)
        h.secured("GET", "Accounts/SearchByFullName/{name}", sync(this::searchAccountsByFullName));
        h.secured("GET", "Accounts/SearchBySocialNetworkAccount/{count}/{type}/{account}",
                sync(this::searchAccountsBySocialNetwork));
        h.secured("GET", "Accounts", sync(this::getAccounts));
        h.secured("GET", "Accounts/{id}", sync(this::getAccount));
        h.secured("POST", "Accounts/{id}/Update", sync(this::updateAccount));
        h.secured("GET", "Accounts/{id}/CustomInteger/{n}", sync(this::changeCustomInteger));
        h.secured("POST", "Accounts/{id}/ChangePoints/{delta}", sync(this::changePoints));
        h.secured("GET", "Accounts/{id}/ConsumptionRecords", sync(this::getConsumptionRecords));

        // product favorites
        h.secured("POST", "Accounts/{id}/ProductFavoriteFamilies/{ff}/favorites/Add", sync(this::addProductFavorite));
        h.secured("POST", "Accounts/{id}/ProductFavorites/{fav}/Delete", sync(this::deleteProductFavorite));
        h.secured("GET", "Accounts/{id}/ProductFavoriteFamilies/{ff}/favorites",
                sync(this::getAccountProductFavorites));
        h.secured("GET", "Accounts/{id}/ProductFavoriteFamilies/{ff}/Products/{p}/Favorites",
                sync(this::getAccountProductFavoritesOfProduct));
        h.secured("GET", "ProductFamilies/{pf}/Products/{p}/ProductFavoriteFamilies/{ff}/Favorites",
                sync(this::getProductFavorites));
        h.open("GET", "ProductFamilies/{pf}/ProductFavoriteFamilies/{ff}/ProductFavoriteCounts",
                sync(this::getProductFavoriteCounts));
        h.open("POST", "ProductFamilies/{pf}/ProductFavoriteFamilies/{ff}/ProductFavoriteCounts",
                sync(this::getProductFavoriteCounts));

        // comment favorites
        h.secured("POST", "Accounts/{id}/CommentFavoriteFamilies/{ff}/favorites/Create",
                sync(this::createCommentFavorite));
        h.secured("POST", "Accounts/{id}/CommentFavorites/{fav}/Delete", sync(this::deleteCommentFavorite));
        h.secured("GET", "Accounts/{id}/CommentFavoriteFamilies/{ff}/CommentFavoriteCounts",
                sync(this::getAccountCommentFavoriteCount));
        h.secured("GET", "Accounts/{id}/CommentFavoriteFamilies/{ff}/Favorites",
                sync(this::getAccountCommentFavorites));
        h.secured("POST", "Accounts/{id}/CommentFavoriteFamilies/{ff}/Favorites",
                sync(this::getAccountCommentFavorites));
        h.open("GET", "CommentFamilies/{cf}/CommentFavoriteFamilies/{ff}/CommentFavoriteCounts",
                sync(this::getCommentFavoriteCounts));
        h.open("POST", "CommentFamilies/{cf}/CommentFavoriteFamilies/{ff}/CommentFavoriteCounts",
                sync(this::getCommentFavoriteCounts));

        // comments
        h.secured("POST", "ProductFamilies/{pf}/Products/{p}/CommentFamilies/{cf}/Comments/{parent}/Create",
                sync(this::createProductComment));
        h.open("GET", "ProductFamilies/{pf}/Products/{p}/CommentFamilies/{cf}/Comments/{c}/Descendants",
                sync(this::getProductCommentDescendants));
        h.open("GET", "ProductFamilies/{pf}/Products/{p}/CommentFamilies/{cf}/CommentTargetAndDescendants",
                sync(this::getProductCommentTargetAndDescendants));
        h.open("GET", "CommentFamilies/{cf}/Comments/{c}", sync(this::getComment));
        h.secured("GET", "CommentFamilies/{cf}/Comments/{c}/Delete", sync(this::deleteComment));
        h.secured("POST", "CommentFamilies/{cf}/Comments/{c}/UpdateNumber", sync(this::updateCommentNumber));
        h.secured("POST", "CommentFamilies/{cf}/Comments/{c}/CommentReportFamilies/{rf}/Reports/Create",
                sync(this::createCommentReport));
        h.open("GET", "CommentFamilies/{cf}/CommentCount", sync(this::getCommentCount));
        h.open("GET", "CommentFamilies/{cf}/SearchComments", sync(this::searchComments));

        // feedback
        h.secured("POST", "FeedbackFamilies/{ff}/add", sync(this::addFeedback));
        h.secured("GET", "FeedbackFamilies/{ff}/Accounts/{a}/Feedbacks", sync(this::getFeedbacksByAccount));
        h.secured("GET", "FeedbackFamilies/{ff}/Feedbacks", sync(this::getFeedbacks));
        h.secured("GET", "FeedbackFamilies/{ff}/AccountsLastFeedback", sync(this::getLastFeedbacks));

        // news
        h.open("GET", "NewsFamilies", sync(this::getNewsFamilies));
        h.open("GET", "NewsFamilies/{nf}/News", sync(this::getNewsList));
        h.open("GET", "News/{id}", sync(this::getNewsDetail));
        h.secured("POST", "NewsList/{id}/position/change", sync(this::changeNewsPosition));

        // products
        h.open("GET", "ProductFamilies", sync(this::getProductFamilies));
        h.open("GET", "ProductFamilies/{pf}/ProductProperties", sync(this::getProductProperties));
        h.open("GET", "ProductFamilies/{pf}/ProductRelations", sync(this::getProductRelations));
        h.open("GET", "ProductFamilies/{pf}/Products/Count", sync(this::getProductCount));
        h.open("GET", "ProductFamilies/{pf}/Products", sync(this::getProducts));
        h.open("POST", "ProductFamilies/{pf}/Products", sync(this::getProducts));
        h.open("GET", "ProductFamilies/{pf}/Categories/{c}/Products/Count", sync(this::getCategoryProductCount));
        h.open("GET", "ProductFamilies/{pf}/Categories/{c}/Products", sync(this::getCategoryProducts));
        h.open("POST", "ProductFamilies/{pf}/Categories/{c}/Products", sync(this::getCategoryProducts));
        h.open("GET", "ProductFamilies/{pf}/ProductTree", sync(this::getProductTree));
        h.open("POST", "ProductFamilies/{pf}/ProductsCategories", sync(this::getProductsCategories));
        h.open("GET", "ProductFamilies/{pf}/Search/{keywords}", sync(this::searchProducts));
        h.open("GET", "Products/{p}", sync(this::getProductDetail));
        h.open("GET", "Products/{p}/Properties/{prop}/Value", sync(this::getProductPropertyValue));
        h.secured("POST", "Products/{p}/position/change", sync(this::changeProductPosition));
        h.secured("POST", "Products/{p}/Score/{n}/change", sync(this::changeProductScore));

        // questions and answers
        h.open("GET", "QuestionFamilies/{qf}/QuestionSheets", sync(this::getQuestionSheets));
        h.open("GET", "QuestionSheets/{qs}", sync(this::getQuestionSheet));
        h.secured("POST", "QuestionSheets/{qs}/Answer", sync(this::answerQuestionSheet));
        h.open("GET", "QuestionSheets/{qs}/Questions/{q}/AnswerStatistics", sync(this::getAnswerStatistics));
        h.secured("GET", "Answersheets", sync(this::getAnswerSheets));
        h.secured("GET", "AnswerSheets/{id}/Answers", sync(this::getAnswers));
    }

    // ------------------------------------------------------------------ brand, configurations, cache

    private Object getConfigurations(StubHttp.Request r) throws Exception {
        String appClientId = StubHttp.id(r.param("appClientId"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : configurations.values()) {
            if (c.optString("AppClientId").equals(appClientId) && c.optBoolean("AppClientVisible")) {
                out.add(c);
            }
        }
        sort(out, null, "Position");
        return array(out);
    }

    private Object clearCache(StubHttp.Request r) throws Exception {
        if (!StubHttp.id(r.param("brandId")).equals(brand.optString("Id"))) {
            return code(404, "Unknown brand");
        }
        return code(0, "");
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject newAccount(JSONObject from) throws Exception {
        JSONObject a = new JSONObject();
        for (String k : ACCOUNT_KEYS) {
            if (k.startsWith("CustomInteger") || k.endsWith("Type") || k.equals("Gender") || k.equals("Points")
                    || k.equals("Permissions")) {
                a.put(k, 0);
            } else if (k.equals("Portrait") || k.equals("BrandId") || k.equals("Id")) {
                a.put(k, EMPTY);
            } else if (k.equals("CreatedDate")) {
                a.put(k, StubHttp.now());
            } else {
                a.put(k, "");
            }
        }
        if (!from.has("Id")) {
            from.put("Id", StubHttp.newId());
        }
        copyAccountFields(from, a, false);
        return a;
    }

    /** Copies the account fields present in from; with update, Id, BrandId and CreatedDate stay. */
    private void copyAccountFields(JSONObject from, JSONObject to, boolean update) throws Exception {
        for (String k : ACCOUNT_KEYS) {
            if (!from.has(k) || from.isNull(k)) {
                continue;
            }
            if (update && (k.equals("Id") || k.equals("BrandId") || k.equals("CreatedDate"))) {
                continue;
            }
            Object v = from.get(k);
            if (k.equals("Id") || k.equals("BrandId") || k.equals("Portrait")) {
                String s = StubHttp.id(String.valueOf(v));
                v = s.isEmpty() ? EMPTY : s;
            } else if (k.equals("CreatedDate")) {
                v = dateText(String.valueOf(v));
            } else if (to.opt(k) instanceof Number) {
                v = from.optLong(k);
            } else {
                v = String.valueOf(v);
            }
            to.put(k, v);
        }
    }

    private JSONObject accountJson(String accountId) throws Exception {
        JSONObject a = accounts.get(accountId);
        if (a == null) {
            a = newAccount(new JSONObject().put("Id", accountId));
        }
        return copy(a, ACCOUNT_KEYS);
    }

    private JSONObject account(StubHttp.Request r) {
        return accounts.get(StubHttp.id(r.param("id")));
    }

    private Object getAccount(StubHttp.Request r) throws Exception {
        JSONObject a = account(r);
        if (a == null) {
            return error("Unknown account");
        }
        return accountJson(a.getString("Id"));
    }

    private Object getAccounts(StubHttp.Request r) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        String ids = r.query.get("accountids");
        if (ids != null && ids.length() > 0) {
            String hex = ids.replaceAll("[^0-9A-Fa-f]", "").toLowerCase(Locale.ROOT);
            for (int i = 0; i + 32 <= hex.length(); i += 32) {
                JSONObject a = accounts.get(hex.substring(i, i + 32));
                if (a != null) {
                    all.add(accountJson(a.getString("Id")));
                }
            }
        } else {
            for (String id : accounts.keySet()) {
                all.add(accountJson(id));
            }
        }
        sort(all, r.query.get("sort"), null);
        return array(slice(all, intQuery(r, "start", 0), intQuery(r, "count", 0)));
    }

    private Object searchAccountsByFullName(StubHttp.Request r) throws Exception {
        String name = r.param("name").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : accounts.values()) {
            if (a.optString("FullName").toLowerCase(Locale.ROOT).contains(name)) {
                out.add(accountJson(a.getString("Id")));
            }
        }
        return array(out);
    }

    private Object searchAccountsBySocialNetwork(StubHttp.Request r) throws Exception {
        int count = Integer.parseInt(r.param("count"));
        long type = Long.parseLong(r.param("type"));
        String account = r.param("account");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : accounts.values()) {
            for (int i = 0; i < 5; i++) {
                if (a.optLong("SocialNetwork" + i + "Type") == type
                        && a.optString("SocialNetwork" + i + "Account").equalsIgnoreCase(account)) {
                    out.add(accountJson(a.getString("Id")));
                    break;
                }
            }
        }
        return array(slice(out, 0, count));
    }

    private Object updateAccount(StubHttp.Request r) throws Exception {
        JSONObject a = account(r);
        if (a == null) {
            return code(404, "Unknown account");
        }
        copyAccountFields(r.json(), a, true);
        return code(0, "");
    }

    private Object changeCustomInteger(StubHttp.Request r) throws Exception {
        JSONObject a = account(r);
        int n = Integer.parseInt(r.param("n"));
        if (a == null) {
            return code(404, "Unknown account");
        }
        if (n < 0 || n > 5) {
            return code(400, "No custom integer " + n);
        }
        String key = "CustomInteger" + n;
        a.put(key, a.optLong(key) + longQuery(r, "delta", 0));
        return code(0, "");
    }

    private Object changePoints(StubHttp.Request r) throws Exception {
        JSONObject a = account(r);
        if (a == null) {
            return code(404, "Unknown account").put("PointsAfterChange", 0);
        }
        long delta = Long.parseLong(r.param("delta"));
        JSONObject body = r.json();
        long before = a.optLong("Points");
        long after = before + delta;
        a.put("Points", after);
        // every change of points is kept as a consumption record of the account
        JSONObject rec = new JSONObject();
        rec.put("Id", StubHttp.newId());
        rec.put("AccountId", a.getString("Id"));
        rec.put("AccountVisible", true);
        rec.put("Name", body.optString("ChangeReason"));
        rec.put("Description", "ChangeType " + body.optLong("ChangeType"));
        rec.put("PointsDelta", delta);
        rec.put("PointsAfterConsumption", after);
        rec.put("ProductFamilyId", EMPTY);
        rec.put("ProductId", EMPTY);
        rec.put("ProductSku", "");
        rec.put("ProductDescription", "");
        rec.put("ListPrice", 0);
        rec.put("TransactionPrice", 0);
        rec.put("CostPrice", 0);
        rec.put("ConsumptionDate", StubHttp.now());
        rec.put("CreatedDate", StubHttp.now());
        rec.put("Metadata", "");
        consumptionRecords.put(rec.getString("Id"), rec);
        return code(0, "").put("PointsAfterChange", after);
    }

    private Object getConsumptionRecords(StubHttp.Request r) throws Exception {
        String accountId = StubHttp.id(r.param("id"));
        Date from = parseDate(r.query.get("fromdatetime"));
        Date to = parseDate(r.query.get("todatetime"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : consumptionRecords.values()) {
            if (!c.optString("AccountId").equals(accountId)) {
                continue;
            }
            Date d = parseDate(c.optString("ConsumptionDate"));
            if (d != null && ((from != null && d.before(from)) || (to != null && d.after(to)))) {
                continue;
            }
            out.add(c);
        }
        sort(out, null, "-ConsumptionDate");
        int max = 100;
        JSONObject result = new JSONObject();
        result.put("HasMore", out.size() > max);
        result.put("ConsumptionRecords", array(slice(out, 0, max)));
        return result;
    }

    // ------------------------------------------------------------------ product favorites

    private Object addProductFavorite(StubHttp.Request r) throws Exception {
        JSONObject a = account(r);
        String ff = StubHttp.id(r.param("ff"));
        if (a == null) {
            return code(404, "Unknown account");
        }
        if (!productFavoriteFamilies.contains(ff)) {
            return code(404, "Unknown product favorite family");
        }
        JSONObject body = r.json();
        String productId = idOf(body, "ProductId");
        JSONObject p = products.get(productId);
        if (p == null) {
            return code(404, "Unknown product");
        }
        JSONObject fav = null;
        for (JSONObject f : productFavorites.values()) {
            if (f.getString("AccountId").equals(a.getString("Id")) && f.getString("ProductFavoriteFamilyId").equals(ff)
                    && f.getString("ProductId").equals(productId)) {
                fav = f;
            }
        }
        if (fav == null) {
            fav = new JSONObject();
            fav.put("Id", StubHttp.newId());
            fav.put("ProductFavoriteFamilyId", ff);
            fav.put("AccountId", a.getString("Id"));
            fav.put("ProductFamilyId", p.getString("ProductFamilyId"));
            fav.put("ProductId", productId);
            fav.put("Count", 0);
            fav.put("CreatedDate", StubHttp.now());
            productFavorites.put(fav.getString("Id"), fav);
        }
        fav.put("ProductCategoryId", idOf(body, "ProductCategoryId"));
        fav.put("Count", fav.optLong("Count") + body.optLong("Count"));
        fav.put("Status", body.optLong("Status"));
        fav.put("Description", body.optString("Description"));
        fav.put("Metadata", body.optString("Metadata"));
        return code(0, "");
    }

    private Object deleteProductFavorite(StubHttp.Request r) throws Exception {
        JSONObject f = productFavorites.get(StubHttp.id(r.param("fav")));
        if (f == null || !f.getString("AccountId").equals(StubHttp.id(r.param("id")))) {
            return code(404, "Unknown product favorite");
        }
        productFavorites.remove(f.getString("Id"));
        return code(0, "");
    }

    private JSONObject productFavoriteJson(JSONObject f, int maxDetailLevel) throws Exception {
        JSONObject o = copy(f, "Id", "ProductFavoriteFamilyId", "AccountId", "ProductFamilyId", "ProductCategoryId",
                "ProductId", "Count", "Status", "Description", "CreatedDate", "Metadata");
        JSONObject p = products.get(f.getString("ProductId"));
        if (p != null) {
            o.put("Product", productJson(p, maxDetailLevel));
        }
        JSONObject c = categories.get(f.optString("ProductCategoryId"));
        if (c != null) {
            o.put("ProductCategory", categoryJson(c));
        }
        o.put("Account", accountJson(f.getString("AccountId")));
        return o;
    }

    private List<JSONObject> productFavorites(String accountId, String ff, String productId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : productFavorites.values()) {
            if ((accountId == null || f.optString("AccountId").equals(accountId))
                    && f.optString("ProductFavoriteFamilyId").equals(ff)
                    && (productId == null || f.optString("ProductId").equals(productId))) {
                out.add(f);
            }
        }
        sort(out, null, "-CreatedDate");
        return out;
    }

    private Object getAccountProductFavorites(StubHttp.Request r) throws Exception {
        int level = intQuery(r, "maxDetailLevel", Integer.MAX_VALUE);
        JSONArray out = new JSONArray();
        for (JSONObject f : productFavorites(StubHttp.id(r.param("id")), StubHttp.id(r.param("ff")), null)) {
            out.put(productFavoriteJson(f, level));
        }
        return out;
    }

    private Object getAccountProductFavoritesOfProduct(StubHttp.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject f : productFavorites(StubHttp.id(r.param("id")), StubHttp.id(r.param("ff")),
                StubHttp.id(r.param("p")))) {
            out.put(productFavoriteJson(f, Integer.MAX_VALUE));
        }
        return out;
    }

    private Object getProductFavorites(StubHttp.Request r) throws Exception {
        List<JSONObject> all = productFavorites(null, StubHttp.id(r.param("ff")), StubHttp.id(r.param("p")));
        JSONArray out = new JSONArray();
        for (JSONObject f : slice(all, intQuery(r, "start", 0), intQuery(r, "count", 0))) {
            out.put(productFavoriteJson(f, Integer.MAX_VALUE));
        }
        return out;
    }

    private Object getProductFavoriteCounts(StubHttp.Request r) throws Exception {
        String pf = StubHttp.id(r.param("pf"));
        String ff = StubHttp.id(r.param("ff"));
        String accountId = StubHttp.id(r.query.get("accountid"));
        if (isEmpty(accountId)) {
            accountId = null;
        }
        List<String> ids = new ArrayList<String>();
        if ("POST".equalsIgnoreCase(r.method)) {
            ids.addAll(ids(r.json().optJSONArray("ProductIds")));
        } else if (!isEmpty(StubHttp.id(r.query.get("productid")))) {
            ids.add(StubHttp.id(r.query.get("productid")));
        } else {
            for (JSONObject p : products.values()) {
                if (p.getString("ProductFamilyId").equals(pf)) {
                    ids.add(p.getString("Id"));
                }
            }
        }
        JSONArray out = new JSONArray();
        for (String id : ids) {
            out.put(new JSONObject().put("ProductId", id).put("Count", productFavorites(accountId, ff, id).size()));
        }
        return out;
    }

    // ------------------------------------------------------------------ comment favorites

    private Object createCommentFavorite(StubHttp.Request r) throws Exception {
        JSONObject a = account(r);
        String ff = StubHttp.id(r.param("ff"));
        if (a == null) {
            return code(404, "Unknown account");
        }
        if (!commentFavoriteFamilies.contains(ff)) {
            return code(404, "Unknown comment favorite family");
        }
        JSONObject body = r.json();
        String commentId = idOf(body, "CommentId");
        JSONObject c = comments.get(commentId);
        if (c == null) {
            return code(404, "Unknown comment");
        }
        for (JSONObject f : commentFavorites.values()) {
            if (f.getString("AccountId").equals(a.getString("Id")) && f.getString("CommentFavoriteFamilyId").equals(ff)
                    && f.getString("CommentId").equals(commentId)) {
                return code(409, "Already a favorite");
            }
        }
        JSONObject fav = new JSONObject();
        fav.put("Id", StubHttp.newId());
        fav.put("CommentFavoriteFamilyId", ff);
        fav.put("AccountId", a.getString("Id"));
        fav.put("CommentFamilyId", c.getString("CommentFamilyId"));
        fav.put("CommentId", commentId);
        fav.put("Count", 1);
        fav.put("Status", 0);
        fav.put("Description", "");
        fav.put("CreatedDate", StubHttp.now());
        fav.put("Metadata", "");
        commentFavorites.put(fav.getString("Id"), fav);
        return code(0, "");
    }

    private Object deleteCommentFavorite(StubHttp.Request r) throws Exception {
        JSONObject f = commentFavorites.get(StubHttp.id(r.param("fav")));
        if (f == null || !f.getString("AccountId").equals(StubHttp.id(r.param("id")))) {
            return code(404, "Unknown comment favorite");
        }
        commentFavorites.remove(f.getString("Id"));
        return code(0, "");
    }

    private List<JSONObject> commentFavorites(String accountId, String ff, String commentId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : commentFavorites.values()) {
            if ((accountId == null || f.optString("AccountId").equals(accountId))
                    && f.optString("CommentFavoriteFamilyId").equals(ff)
                    && (commentId == null || f.optString("CommentId").equals(commentId))) {
                out.add(f);
            }
        }
        sort(out, null, "-CreatedDate");
        return out;
    }

    private Object getAccountCommentFavoriteCount(StubHttp.Request r) throws Exception {
        int n = commentFavorites(StubHttp.id(r.param("id")), StubHttp.id(r.param("ff")), null).size();
        return new JSONObject().put("Count", n);
    }

    private Object getAccountCommentFavorites(StubHttp.Request r) throws Exception {
        List<JSONObject> all = commentFavorites(StubHttp.id(r.param("id")), StubHttp.id(r.param("ff")), null);
        if ("POST".equalsIgnoreCase(r.method)) {
            Set<String> wanted = new HashSet<String>(ids(r.json().optJSONArray("CommentIds")));
            List<JSONObject> some = new ArrayList<JSONObject>();
            for (JSONObject f : all) {
                if (wanted.contains(f.getString("CommentId"))) {
                    some.add(f);
                }
            }
            all = some;
        }
        JSONArray out = new JSONArray();
        for (JSONObject f : slice(all, intQuery(r, "start", 0), intQuery(r, "count", 0))) {
            JSONObject o = copy(f, "Id", "CommentFavoriteFamilyId", "AccountId", "CommentFamilyId", "CommentId",
                    "Count", "Status", "Description", "CreatedDate", "Metadata");
            JSONObject c = comments.get(f.getString("CommentId"));
            if (c != null) {
                o.put("Comment", commentJson(c, 0, 0, null, true));
            }
            o.put("Account", accountJson(f.getString("AccountId")));
            out.put(o);
        }
        return out;
    }

    private Object getCommentFavoriteCounts(StubHttp.Request r) throws Exception {
        String cf = StubHttp.id(r.param("cf"));
        String ff = StubHttp.id(r.param("ff"));
        List<String> ids = new ArrayList<String>();
        if ("POST".equalsIgnoreCase(r.method)) {
            ids.addAll(ids(r.json().optJSONArray("CommentIds")));
        }
        String one = StubHttp.id(r.query.get("commentid"));
        if (!isEmpty(one) && !ids.contains(one)) {
            ids.add(one);
        }
        if (ids.isEmpty()) {
            for (JSONObject c : comments.values()) {
                if (c.getString("CommentFamilyId").equals(cf)) {
                    ids.add(c.getString("Id"));
                }
            }
        }
        JSONArray out = new JSONArray();
        for (String id : ids) {
            out.put(new JSONObject().put("CommentId", id).put("Count", commentFavorites(null, ff, id).size()));
        }
        return out;
    }

    // ------------------------------------------------------------------ comments

    /** The comment target of a product in a comment family; created on demand when create is set. */
    private JSONObject productTarget(String cf, String pf, String p, boolean create) throws Exception {
        for (JSONObject t : commentTargets.values()) {
            if (t.getString("CommentFamilyId").equals(cf) && t.getInt("TargetType") == TARGET_TYPE_PRODUCT
                    && t.getString("TargetId1").equals(pf) && t.getString("TargetId2").equals(p)) {
                return t;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject t = new JSONObject();
        t.put("Id", StubHttp.newId());
        t.put("CommentFamilyId", cf);
        t.put("TargetType", TARGET_TYPE_PRODUCT);
        t.put("TargetId1", pf);
        t.put("TargetId2", p);
        t.put("Metadata", "");
        commentTargets.put(t.getString("Id"), t);
        return t;
    }

    private JSONObject targetJson(JSONObject t) throws Exception {
        JSONObject o = copy(t, "Id", "CommentFamilyId", "TargetType", "TargetId1", "TargetId2", "Metadata");
        int n = 0;
        for (JSONObject c : comments.values()) {
            if (c.getString("CommentTargetId").equals(t.getString("Id"))) {
                n++;
            }
        }
        o.put("CommentCount", n);
        return o;
    }

    private JSONObject newComment(JSONObject body, String cf, String targetId, String parentId, String ownerId)
            throws Exception {
        JSONObject c = new JSONObject();
        c.put("Id", StubHttp.newId());
        c.put("CommentFamilyId", cf);
        c.put("CommentTargetId", targetId);
        c.put("ParentId", isEmpty(parentId) ? EMPTY : parentId);
        c.put("OwnerId", ownerId);
        c.put("CreatedDate", StubHttp.now());
        c.put("Text", body.optString("Text"));
        c.put("Number", body.optLong("Number"));
        c.put("Image", idOf(body, "Image"));
        c.put("Audio", idOf(body, "Audio"));
        c.put("Video", idOf(body, "Video"));
        c.put("LocationDetected", body.optBoolean("LocationDetected"));
        c.put("Longitude", body.optLong("Longitude"));
        c.put("Latitude", body.optLong("Latitude"));
        c.put("Status", body.optLong("Status"));
        c.put("Metadata", body.optString("Metadata"));
        return c;
    }

    private List<JSONObject> children(String commentId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : comments.values()) {
            if (c.optString("ParentId").equals(commentId)) {
                out.add(c);
            }
        }
        return out;
    }

    private void descendants(String commentId, List<JSONObject> into) {
        for (JSONObject c : children(commentId)) {
            into.add(c);
            descendants(c.optString("Id"), into);
        }
    }

    /**
     * A comment as the client reads it, with Owner; generations > 0 adds that many levels of
     * ChildComments (at most maxChildren each when > 0), sorted by sort.
     */
    private JSONObject commentJson(JSONObject c, int generations, int maxChildren, String sort, boolean withRelatives)
            throws Exception {
        JSONObject o = copy(c, "Id", "OwnerId", "CommentTargetId", "CreatedDate", "ParentId", "Text", "Number",
                "Image", "Audio", "Video", "LocationDetected", "Longitude", "Latitude", "Status", "Metadata");
        o.put("Owner", accountJson(c.getString("OwnerId")));
        List<JSONObject> desc = new ArrayList<JSONObject>();
        descendants(c.getString("Id"), desc);
        String last = c.getString("CreatedDate");
        for (JSONObject d : desc) {
            if (d.getString("CreatedDate").compareTo(last) > 0) {
                last = d.getString("CreatedDate");
            }
        }
        o.put("LastDescendantCreatedDate", last);
        o.put("DescendantCount", desc.size());
        List<JSONObject> kids = children(c.getString("Id"));
        o.put("ChildCount", kids.size());
        if (withRelatives) {
            JSONObject t = commentTargets.get(c.getString("CommentTargetId"));
            if (t != null) {
                o.put("CommentTarget", targetJson(t));
            }
            JSONObject parent = comments.get(c.getString("ParentId"));
            if (parent != null) {
                o.put("Parent", commentJson(parent, 0, 0, null, false));
            }
        }
        JSONArray childJson = new JSONArray();
        if (generations > 0) {
            sort(kids, sort, "CreatedDate");
            for (JSONObject k : slice(kids, 0, maxChildren)) {
                childJson.put(commentJson(k, generations - 1, maxChildren, sort, false));
            }
        }
        o.put("ChildComments", childJson);
        return o;
    }

    private Object createProductComment(StubHttp.Request r) throws Exception {
        String pf = StubHttp.id(r.param("pf"));
        String p = StubHttp.id(r.param("p"));
        String cf = StubHttp.id(r.param("cf"));
        String parentId = StubHttp.id(r.param("parent"));
        JSONObject product = products.get(p);
        if (product == null || !product.getString("ProductFamilyId").equals(pf)) {
            return code(404, "Unknown product");
        }
        if (!commentFamilies.contains(cf)) {
            return code(404, "Unknown comment family");
        }
        JSONObject target = productTarget(cf, pf, p, true);
        if (!isEmpty(parentId)) {
            JSONObject parent = comments.get(parentId);
            if (parent == null || !parent.getString("CommentTargetId").equals(target.getString("Id"))) {
                return code(404, "Unknown parent comment");
            }
        }
        JSONObject c = newComment(r.json(), cf, target.getString("Id"), parentId, r.userId());
        comments.put(c.getString("Id"), c);
        return code(0, "").put("CommentId", c.getString("Id"));
    }

    private Object getComment(StubHttp.Request r) throws Exception {
        JSONObject c = comments.get(StubHttp.id(r.param("c")));
        if (c == null || !c.getString("CommentFamilyId").equals(StubHttp.id(r.param("cf")))) {
            return error("Unknown comment");
        }
        return commentJson(c, 1, 0, null, true);
    }

    private Object deleteComment(StubHttp.Request r) throws Exception {
        JSONObject c = comments.get(StubHttp.id(r.param("c")));
        if (c == null || !c.getString("CommentFamilyId").equals(StubHttp.id(r.param("cf")))) {
            return code(404, "Unknown comment");
        }
        List<JSONObject> gone = new ArrayList<JSONObject>();
        gone.add(c);
        descendants(c.getString("Id"), gone);
        Set<String> ids = new HashSet<String>();
        for (JSONObject g : gone) {
            ids.add(g.getString("Id"));
            comments.remove(g.getString("Id"));
        }
        for (JSONObject f : new ArrayList<JSONObject>(commentFavorites.values())) {
            if (ids.contains(f.getString("CommentId"))) {
                commentFavorites.remove(f.getString("Id"));
            }
        }
        return code(0, "");
    }

    private Object updateCommentNumber(StubHttp.Request r) throws Exception {
        JSONObject c = comments.get(StubHttp.id(r.param("c")));
        if (c == null || !c.getString("CommentFamilyId").equals(StubHttp.id(r.param("cf")))) {
            return code(404, "Unknown comment");
        }
        c.put("Number", c.optLong("Number") + longQuery(r, "deltaNumber", 0));
        return code(0, "");
    }

    private Object createCommentReport(StubHttp.Request r) throws Exception {
        JSONObject c = comments.get(StubHttp.id(r.param("c")));
        String rf = StubHttp.id(r.param("rf"));
        if (c == null || !c.getString("CommentFamilyId").equals(StubHttp.id(r.param("cf")))) {
            return code(404, "Unknown comment");
        }
        if (!commentReportFamilies.contains(rf)) {
            return code(404, "Unknown comment report family");
        }
        JSONObject body = r.json();
        JSONObject report = new JSONObject();
        report.put("Id", StubHttp.newId());
        report.put("CommentReportFamilyId", rf);
        report.put("CommentId", c.getString("Id"));
        String accountId = idOf(body, "AccountId");
        report.put("AccountId", isEmpty(accountId) ? r.userId() : accountId);
        report.put("Status", body.optLong("Status"));
        report.put("Description", body.optString("Description"));
        report.put("Metadata", body.optString("Metadata"));
        report.put("Count", body.optLong("Count"));
        report.put("CreatedDate", StubHttp.now());
        commentReports.put(report.getString("Id"), report);
        return code(0, "");
    }

    /** The comments of a family that pass the query's filters (status, generations, keywords, target, owner). */
    private List<JSONObject> filterComments(StubHttp.Request r) throws JSONException {
        String cf = StubHttp.id(r.param("cf"));
        String status = r.query.get("status");
        boolean first = "true".equalsIgnoreCase(r.query.get("firstgenerationonly"));
        boolean second = "true".equalsIgnoreCase(r.query.get("secondgenerationonly"));
        List<String> words = words(r.query.get("keywords"));
        String target = StubHttp.id(r.query.get("commenttargetid"));
        String owner = StubHttp.id(r.query.get("ownerid"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : comments.values()) {
            if (!c.getString("CommentFamilyId").equals(cf)) {
                continue;
            }
            if (status != null && status.length() > 0 && c.optLong("Status") != Long.parseLong(status)) {
                continue;
            }
            boolean topLevel = isEmpty(c.optString("ParentId"));
            JSONObject parent = comments.get(c.optString("ParentId"));
            boolean secondLevel = parent != null && isEmpty(parent.optString("ParentId"));
            if ((first || second) && !((first && topLevel) || (second && secondLevel))) {
                continue;
            }
            if (!isEmpty(target) && !c.getString("CommentTargetId").equals(target)) {
                continue;
            }
            if (!isEmpty(owner) && !c.getString("OwnerId").equals(owner)) {
                continue;
            }
            if (!words.isEmpty() && !containsAny(c.optString("Text"), words)) {
                continue;
            }
            out.add(c);
        }
        return out;
    }

    private Object getCommentCount(StubHttp.Request r) throws Exception {
        return new JSONObject().put("CommentCount", filterComments(r).size());
    }

    private Object searchComments(StubHttp.Request r) throws Exception {
        List<JSONObject> all = filterComments(r);
        String sort = r.query.get("sort");
        sort(all, sort, "-CreatedDate");
        JSONArray out = new JSONArray();
        for (JSONObject c : slice(all, intQuery(r, "start", 0), intQuery(r, "count", 0))) {
            out.put(commentJson(c, 0, 0, sort, false));
        }
        return out;
    }

    private Object getProductCommentDescendants(StubHttp.Request r) throws Exception {
        JSONObject c = comments.get(StubHttp.id(r.param("c")));
        JSONObject t = productTarget(StubHttp.id(r.param("cf")), StubHttp.id(r.param("pf")), StubHttp.id(r.param("p")),
                false);
        JSONArray out = new JSONArray();
        if (c == null || t == null || !c.getString("CommentTargetId").equals(t.getString("Id"))) {
            return out;
        }
        return commentPage(children(c.getString("Id")), r);
    }

    private Object getProductCommentTargetAndDescendants(StubHttp.Request r) throws Exception {
        JSONObject t = productTarget(StubHttp.id(r.param("cf")), StubHttp.id(r.param("pf")), StubHttp.id(r.param("p")),
                false);
        JSONObject out = new JSONObject();
        if (t == null) {
            out.put("Comments", new JSONArray());
            return out;
        }
        List<JSONObject> top = new ArrayList<JSONObject>();
        for (JSONObject c : comments.values()) {
            if (c.getString("CommentTargetId").equals(t.getString("Id")) && isEmpty(c.getString("ParentId"))) {
                top.add(c);
            }
        }
        out.put("CommentTarget", targetJson(t));
        out.put("Comments", commentPage(top, r));
        return out;
    }

    /** One page (start, count, sort) of comments, each with generationCount - 1 levels of children. */
    private JSONArray commentPage(List<JSONObject> list, StubHttp.Request r) throws Exception {
        String sort = r.query.get("sort");
        int generations = intQuery(r, "generationCount", 1);
        int maxChildren = intQuery(r, "maxChildrenCount", 0);
        sort(list, sort, "-CreatedDate");
        JSONArray out = new JSONArray();
        for (JSONObject c : slice(list, intQuery(r, "start", 0), intQuery(r, "count", 0))) {
            out.put(commentJson(c, generations - 1, maxChildren, sort, false));
        }
        return out;
    }

    // ------------------------------------------------------------------ feedback

    private JSONObject feedbackJson(JSONObject f) throws Exception {
        JSONObject o = copy(f, "Id", "FeedbackFamilyId", "AccountId", "Content", "State", "Comments", "Metadata",
                "CreatedDate", "LastModifiedDate", "DeleteDate");
        o.put("Account", accountJson(f.getString("AccountId")));
        return o;
    }

    private List<JSONObject> feedbacks(String ff, String accountId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : feedbacks.values()) {
            if (f.optString("FeedbackFamilyId").equals(ff)
                    && (accountId == null || f.optString("AccountId").equals(accountId))) {
                out.add(f);
            }
        }
        sort(out, null, "-CreatedDate");
        return out;
    }

    private Object addFeedback(StubHttp.Request r) throws Exception {
        String ff = StubHttp.id(r.param("ff"));
        if (!feedbackFamilies.contains(ff)) {
            return code(404, "Unknown feedback family");
        }
        JSONObject body = r.json();
        JSONObject f = new JSONObject();
        f.put("Id", StubHttp.newId());
        f.put("FeedbackFamilyId", ff);
        f.put("AccountId", r.userId());
        f.put("Content", body.optString("Content"));
        f.put("State", body.optLong("State"));
        f.put("Comments", "");
        f.put("Metadata", "");
        f.put("CreatedDate", StubHttp.now());
        f.put("LastModifiedDate", f.getString("CreatedDate"));
        f.put("DeleteDate", NO_DATE);
        feedbacks.put(f.getString("Id"), f);
        return code(0, "");
    }

    private Object getFeedbacksByAccount(StubHttp.Request r) throws Exception {
        List<JSONObject> all = feedbacks(StubHttp.id(r.param("ff")), StubHttp.id(r.param("a")));
        JSONArray out = new JSONArray();
        for (JSONObject f : slice(all, intQuery(r, "start", 0), intQuery(r, "count", 0))) {
            out.put(feedbackJson(f));
        }
        return out;
    }

    private Object getFeedbacks(StubHttp.Request r) throws Exception {
        List<JSONObject> all = feedbacks(StubHttp.id(r.param("ff")), null);
        JSONArray out = new JSONArray();
        for (JSONObject f : slice(all, intQuery(r, "start", 0), intQuery(r, "count", 0))) {
            out.put(feedbackJson(f));
        }
        return out;
    }

    private Object getLastFeedbacks(StubHttp.Request r) throws Exception {
        Set<String> seen = new HashSet<String>();
        JSONArray out = new JSONArray();
        for (JSONObject f : feedbacks(StubHttp.id(r.param("ff")), null)) {
            if (seen.add(f.getString("AccountId"))) {
                out.put(feedbackJson(f));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ news

    private static final String[] NEWS_KEYS = {"Id", "NewsFamilyId", "Type", "Icon", "BeginDate", "EndDate",
            "CreatedDate", "Position", "Enabled", "Title"};

    private Object getNewsFamilies(StubHttp.Request r) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>(newsFamilies.values());
        sort(out, null, "Position");
        return array(out);
    }

    private Object getNewsList(StubHttp.Request r) throws Exception {
        String nf = StubHttp.id(r.param("nf"));
        boolean disabledToo = "true".equalsIgnoreCase(r.query.get("includingdisabledcontent"));
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject n : news.values()) {
            if (n.optString("NewsFamilyId").equals(nf) && (disabledToo || n.optBoolean("Enabled"))) {
                all.add(copy(n, NEWS_KEYS));
            }
        }
        sort(all, r.query.get("sort"), "Position");
        return array(slice(all, intQuery(r, "start", 0), intQuery(r, "count", 0)));
    }

    private Object getNewsDetail(StubHttp.Request r) throws Exception {
        JSONObject n = news.get(StubHttp.id(r.param("id")));
        if (n == null) {
            return error("Unknown news");
        }
        return copy(n, NEWS_KEYS);
    }

    private Object changeNewsPosition(StubHttp.Request r) throws Exception {
        JSONObject n = news.get(StubHttp.id(r.param("id")));
        if (n == null) {
            return code(404, "Unknown news");
        }
        n.put("Position", n.optLong("Position") + longQuery(r, "delta", 0));
        return code(0, "");
    }

    // ------------------------------------------------------------------ products

    private static final String[] PROPERTY_KEYS = {"Id", "ProductFamilyId", "Position", "Type", "IsOptional",
            "IsCrossCulture", "DetailLevel", "Metadata"};
    private static final String[] RELATION_KEYS = {"Id", "ProductFamilyId", "Position", "Type", "IsOptional",
            "DetailLevel", "Metadata"};
    private static final String[] CATEGORY_KEYS = {"Id", "ParentId", "ProductFamilyId", "Logo", "Name",
            "CreatedDate", "Enabled", "Position"};

    private List<JSONObject> familyItems(Map<String, JSONObject> table, String pf, String[] keys) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : table.values()) {
            if (o.optString("ProductFamilyId").equals(pf)) {
                out.add(copy(o, keys));
            }
        }
        sort(out, null, "Position");
        return out;
    }

    private Object getProductFamilies(StubHttp.Request r) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : productFamilies.values()) {
            JSONObject o = copy(f, "Id", "BrandId", "Position", "Metadata");
            o.put("ProductProperties", array(familyItems(properties, f.getString("Id"), PROPERTY_KEYS)));
            o.put("ProductRelations", array(familyItems(relations, f.getString("Id"), RELATION_KEYS)));
            out.add(o);
        }
        sort(out, null, "Position");
        return array(out);
    }

    private Object getProductProperties(StubHttp.Request r) throws Exception {
        return array(familyItems(properties, StubHttp.id(r.param("pf")), PROPERTY_KEYS));
    }

    private Object getProductRelations(StubHttp.Request r) throws Exception {
        return array(familyItems(relations, StubHttp.id(r.param("pf")), RELATION_KEYS));
    }

    /** A product with the property values and relations whose DetailLevel is at most maxDetailLevel. */
    private JSONObject productJson(JSONObject p, int maxDetailLevel) throws Exception {
        JSONObject o = copy(p, "Id", "Position", "ProductFamilyId", "CreatedDate", "Enabled", "PublishedDate",
                "Score0", "Score1", "Score2", "Score3", "Score4", "Score5");
        JSONArray values = new JSONArray();
        for (JSONObject v : list(p, "Properties")) {
            JSONObject prop = properties.get(v.optString("PropertyId"));
            if (prop != null && prop.optInt("DetailLevel") > maxDetailLevel) {
                continue;
            }
            JSONObject out = copy(v, "Id", "PropertyId", "Int64Value", "StringValue", "BinaryValueLength");
            out.put("ProductId", p.getString("Id"));
            values.put(out);
        }
        o.put("Properties", values);
        JSONArray rels = new JSONArray();
        Map<String, JSONObject> grouped = new LinkedHashMap<String, JSONObject>();
        for (JSONObject v : list(p, "Relations")) {
            JSONObject rel = relations.get(v.optString("RelationId"));
            if (rel != null && rel.optInt("DetailLevel") > maxDetailLevel) {
                continue;
            }
            String key = v.optString("RelationId") + "/" + v.optString("TargetProductId");
            JSONObject item = grouped.get(key);
            if (item == null) {
                JSONObject target = products.get(v.optString("TargetProductId"));
                item = new JSONObject();
                item.put("Id", v.optString("RelationId"));
                item.put("ProductId", p.getString("Id"));
                item.put("TargetProductFamilyId", target == null ? EMPTY : target.getString("ProductFamilyId"));
                item.put("TargetProductId", v.optString("TargetProductId"));
                item.put("Values", new JSONArray());
                grouped.put(key, item);
                rels.put(item);
            }
            item.getJSONArray("Values").put(copy(v, "Position", "Information", "Metadata"));
        }
        o.put("Relations", rels);
        return o;
    }

    private JSONObject categoryJson(JSONObject c) throws Exception {
        return copy(c, CATEGORY_KEYS);
    }

    /** The category and all categories below it. */
    private Set<String> categoryAndBelow(String categoryId) {
        Set<String> out = new HashSet<String>();
        out.add(categoryId);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JSONObject c : categories.values()) {
                if (out.contains(c.optString("ParentId")) && out.add(c.optString("Id"))) {
                    grew = true;
                }
            }
        }
        return out;
    }

    private boolean inCategories(JSONObject p, Set<String> cats) {
        for (String c : strings(p.optJSONArray("CategoryIds"))) {
            if (cats.contains(c)) {
                return true;
            }
        }
        return false;
    }

    /** The products of a family (of a category and those below it when categoryId is set) that pass the filter. */
    private List<JSONObject> findProducts(String pf, String categoryId, boolean disabledToo, JSONObject filter) {
        Set<String> cats = categoryId == null ? null : categoryAndBelow(categoryId);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : products.values()) {
            if (!p.optString("ProductFamilyId").equals(pf) || (!disabledToo && !p.optBoolean("Enabled"))) {
                continue;
            }
            if (cats != null && !inCategories(p, cats)) {
                continue;
            }
            if (filter != null && !passes(p, filter)) {
                continue;
            }
            out.add(p);
        }
        sort(out, null, "Position");
        return out;
    }

    /** ProductFilterCollection: every property filter and every relation filter must hold. */
    private boolean passes(JSONObject p, JSONObject filter) {
        for (JSONObject f : list(filter, "PropertyFilters")) {
            String propertyId = idOf(f, "PropertyId");
            JSONArray ints = f.optJSONArray("Int64Values");
            JSONArray texts = f.optJSONArray("StringValues");
            JSONArray guids = f.optJSONArray("GuidValues");
            if (length(ints) + length(texts) + length(guids) == 0) {
                continue;
            }
            boolean match = false;
            for (JSONObject v : list(p, "Properties")) {
                if (!v.optString("PropertyId").equals(propertyId)) {
                    continue;
                }
                for (int i = 0; i < length(ints); i++) {
                    match |= ints.optLong(i) == v.optLong("Int64Value");
                }
                for (int i = 0; i < length(texts); i++) {
                    match |= texts.optString(i).equalsIgnoreCase(v.optString("StringValue"));
                }
                for (int i = 0; i < length(guids); i++) {
                    match |= StubHttp.id(guids.optString(i)).equals(StubHttp.id(v.optString("StringValue")));
                }
            }
            if (!match) {
                return false;
            }
        }
        for (JSONObject f : list(filter, "RelationFilters")) {
            String relationId = idOf(f, "RelationId");
            List<String> targets = ids(f.optJSONArray("TargetProductIds"));
            boolean match = false;
            for (JSONObject v : list(p, "Relations")) {
                if (v.optString("RelationId").equals(relationId)
                        && (targets.isEmpty() || targets.contains(v.optString("TargetProductId")))) {
                    match = true;
                }
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private JSONObject filterOf(StubHttp.Request r) throws Exception {
        return "POST".equalsIgnoreCase(r.method) ? r.json() : null;
    }

    private JSONArray productPage(List<JSONObject> list, StubHttp.Request r) throws Exception {
        sort(list, r.query.get("sort"), "Position");
        int level = intQuery(r, "maxDetailLevel", Integer.MAX_VALUE);
        JSONArray out = new JSONArray();
        for (JSONObject p : slice(list, intQuery(r, "start", 0), intQuery(r, "count", 0))) {
            out.put(productJson(p, level));
        }
        return out;
    }

    private Object getProducts(StubHttp.Request r) throws Exception {
        boolean disabledToo = "true".equalsIgnoreCase(r.query.get("includingdisabledcontent"));
        return productPage(findProducts(StubHttp.id(r.param("pf")), null, disabledToo, filterOf(r)), r);
    }

    private Object getProductCount(StubHttp.Request r) throws Exception {
        return new JSONObject().put("Count", findProducts(StubHttp.id(r.param("pf")), null, false, null).size());
    }

    private Object getCategoryProducts(StubHttp.Request r) throws Exception {
        boolean disabledToo = "true".equalsIgnoreCase(r.query.get("includingdisabledcontent"));
        return productPage(findProducts(StubHttp.id(r.param("pf")), StubHttp.id(r.param("c")), disabledToo,
                filterOf(r)), r);
    }

    private Object getCategoryProductCount(StubHttp.Request r) throws Exception {
        int n = findProducts(StubHttp.id(r.param("pf")), StubHttp.id(r.param("c")), false, null).size();
        return new JSONObject().put("Count", n);
    }

    private Object getProductDetail(StubHttp.Request r) throws Exception {
        JSONObject p = products.get(StubHttp.id(r.param("p")));
        if (p == null) {
            return error("Unknown product");
        }
        return productJson(p, intQuery(r, "maxDetailLevel", Integer.MAX_VALUE));
    }

    private Object getProductPropertyValue(StubHttp.Request r) throws Exception {
        JSONObject p = products.get(StubHttp.id(r.param("p")));
        String propertyId = StubHttp.id(r.param("prop"));
        if (p == null) {
            return error("Unknown product");
        }
        for (JSONObject v : list(p, "Properties")) {
            if (v.optString("PropertyId").equals(propertyId)) {
                JSONObject out = copy(v, "Id", "PropertyId", "Int64Value", "StringValue", "BinaryValueLength");
                out.put("ProductId", p.getString("Id"));
                return out;
            }
        }
        // the product holds no value for the property
        return new JSONObject().put("Id", EMPTY).put("PropertyId", propertyId).put("ProductId", p.getString("Id"))
                .put("Int64Value", 0).put("StringValue", "").put("BinaryValueLength", 0);
    }

    private Object getProductTree(StubHttp.Request r) throws Exception {
        String pf = StubHttp.id(r.param("pf"));
        String categoryId = StubHttp.id(r.query.get("productcategoryid"));
        int level = intQuery(r, "maxDetailLevel", Integer.MAX_VALUE);
        int depth = intQuery(r, "categoryDepth", -1);
        boolean withProducts = "true".equalsIgnoreCase(r.query.get("isproductincluded"));
        boolean disabledToo = "true".equalsIgnoreCase(r.query.get("includingdisabledcontent"));
        JSONObject root;
        if (isEmpty(categoryId)) {
            // the family itself as the root: no category of its own
            root = new JSONObject().put("Id", EMPTY).put("ParentId", EMPTY).put("ProductFamilyId", pf)
                    .put("Logo", EMPTY).put("Name", "").put("Enabled", true).put("Position", 0);
            categoryId = EMPTY;
        } else {
            JSONObject c = categories.get(categoryId);
            if (c == null || !c.optString("ProductFamilyId").equals(pf)) {
                return error("Unknown category");
            }
            root = categoryJson(c);
        }
        fillTree(root, pf, categoryId, depth, withProducts, disabledToo, level);
        return root;
    }

    private void fillTree(JSONObject node, String pf, String categoryId, int depth, boolean withProducts,
                          boolean disabledToo, int level) throws Exception {
        if (withProducts) {
            JSONArray ps = new JSONArray();
            for (JSONObject p : products.values()) {
                if (!p.optString("ProductFamilyId").equals(pf) || (!disabledToo && !p.optBoolean("Enabled"))) {
                    continue;
                }
                List<String> cats = strings(p.optJSONArray("CategoryIds"));
                if (isEmpty(categoryId) ? cats.isEmpty() : cats.contains(categoryId)) {
                    ps.put(productJson(p, level));
                }
            }
            node.put("Products", ps);
        }
        if (depth == 0) {
            return;
        }
        List<JSONObject> subs = new ArrayList<JSONObject>();
        for (JSONObject c : categories.values()) {
            if (c.optString("ProductFamilyId").equals(pf) && c.optString("ParentId").equals(categoryId)
                    && (disabledToo || c.optBoolean("Enabled"))) {
                subs.add(c);
            }
        }
        sort(subs, null, "Position");
        JSONArray out = new JSONArray();
        for (JSONObject c : subs) {
            JSONObject sub = categoryJson(c);
            fillTree(sub, pf, c.getString("Id"), depth - 1, withProducts, disabledToo, level);
            out.put(sub);
        }
        node.put("SubCategories", out);
    }

    /**
     * Answers the standard Code and Description, plus ProductsCategories: for each product its
     * categories, each with its parents up to maxCategoryLevel levels.
     */
    private Object getProductsCategories(StubHttp.Request r) throws Exception {
        int maxLevel = intQuery(r, "maxCategoryLevel", Integer.MAX_VALUE);
        JSONArray out = new JSONArray();
        for (String id : ids(r.json().optJSONArray("ProductIds"))) {
            JSONObject p = products.get(id);
            if (p == null) {
                continue;
            }
            JSONArray cats = new JSONArray();
            for (String c : strings(p.optJSONArray("CategoryIds"))) {
                JSONArray path = new JSONArray();
                JSONObject cat = categories.get(c);
                for (int i = 0; cat != null && i < maxLevel; i++) {
                    path.put(categoryJson(cat));
                    cat = categories.get(cat.optString("ParentId"));
                }
                cats.put(path);
            }
            out.put(new JSONObject().put("ProductId", id).put("Categories", cats));
        }
        return code(0, "").put("ProductsCategories", out);
    }

    private Object searchProducts(StubHttp.Request r) throws Exception {
        String pf = StubHttp.id(r.param("pf"));
        List<String> words = words(r.param("keywords"));
        Set<String> props = new HashSet<String>();
        String propertyIds = r.query.get("propertyids");
        if (propertyIds != null) {
            for (String s : propertyIds.split(",")) {
                if (s.trim().length() > 0) {
                    props.add(StubHttp.id(s.trim()));
                }
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : findProducts(pf, null, false, null)) {
            for (JSONObject v : list(p, "Properties")) {
                if ((props.isEmpty() || props.contains(v.optString("PropertyId")))
                        && containsAny(v.optString("StringValue"), words)) {
                    found.add(p);
                    break;
                }
            }
        }
        int level = intQuery(r, "maxDetailLevel", Integer.MAX_VALUE);
        JSONArray out = new JSONArray();
        for (JSONObject p : found) {
            out.put(productJson(p, level));
        }
        return out;
    }

    private Object changeProductPosition(StubHttp.Request r) throws Exception {
        JSONObject p = products.get(StubHttp.id(r.param("p")));
        if (p == null) {
            return code(404, "Unknown product");
        }
        p.put("Position", p.optLong("Position") + longQuery(r, "delta", 0));
        return code(0, "");
    }

    private Object changeProductScore(StubHttp.Request r) throws Exception {
        JSONObject p = products.get(StubHttp.id(r.param("p")));
        int n = Integer.parseInt(r.param("n"));
        if (p == null) {
            return code(404, "Unknown product");
        }
        if (n < 0 || n > 5) {
            return code(400, "No score " + n);
        }
        p.put("Score" + n, p.optLong("Score" + n) + longQuery(r, "delta", 0));
        return code(0, "");
    }

    // ------------------------------------------------------------------ questions and answers

    private List<JSONObject> questionsOf(String sheetId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject q : questions.values()) {
            if (q.optString("QuestionSheetId").equals(sheetId)) {
                out.add(q);
            }
        }
        sort(out, null, "Position");
        return out;
    }

    /** A question sheet; its Score is the sum of its questions' scores. */
    private JSONObject questionSheetJson(JSONObject s) throws Exception {
        JSONObject o = copy(s, "Id", "QuestionSheetFamilyId", "BeginDate", "EndDate", "CreatedDate", "State",
                "Position", "Metadata");
        long score = 0;
        JSONArray qs = new JSONArray();
        for (JSONObject q : questionsOf(s.getString("Id"))) {
            score += q.optLong("Score");
            qs.put(copy(q, "Id", "QuestionSheetId", "Type", "Score", "Position", "AnswerInt64", "AnswerString",
                    "Metadata"));
        }
        o.put("Score", score);
        o.put("Questions", qs);
        return o;
    }

    private Object getQuestionSheets(StubHttp.Request r) throws Exception {
        String qf = StubHttp.id(r.param("qf"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : questionSheets.values()) {
            if (s.optString("QuestionSheetFamilyId").equals(qf)) {
                out.add(questionSheetJson(s));
            }
        }
        sort(out, null, "Position");
        return array(out);
    }

    private Object getQuestionSheet(StubHttp.Request r) throws Exception {
        JSONObject s = questionSheets.get(StubHttp.id(r.param("qs")));
        if (s == null) {
            return error("Unknown question sheet");
        }
        return questionSheetJson(s);
    }

    /**
     * Stores the answer sheet. An answer scores its question's Score when it matches the question's
     * AnswerString (when set) or else its AnswerInt64; the sheet's Score is the sum.
     */
    private Object answerQuestionSheet(StubHttp.Request r) throws Exception {
        JSONObject s = questionSheets.get(StubHttp.id(r.param("qs")));
        if (s == null) {
            return code(404, "Unknown question sheet").put("Score", 0);
        }
        JSONObject body = r.json();
        JSONObject sheet = new JSONObject();
        String sheetId = StubHttp.newId();
        sheet.put("Id", sheetId);
        sheet.put("QuestionSheetId", s.getString("Id"));
        String accountId = idOf(body, "AccountId");
        sheet.put("AccountId", isEmpty(accountId) ? r.userId() : accountId);
        sheet.put("ClientInstallationId", idOf(body, "ClientInstallationId"));
        sheet.put("LanguageId", body.optInt("LanguageId"));
        sheet.put("CreatedDate", StubHttp.now());
        sheet.put("Metadata", body.optString("Metadata"));
        sheet.put("Name", body.optString("Name"));
        sheet.put("Description", body.optString("Description"));
        long total = 0;
        JSONArray answers = new JSONArray();
        for (JSONObject a : list(body, "Answers")) {
            String questionId = idOf(a, "QuestionId");
            JSONObject q = questions.get(questionId);
            if (q == null || !q.optString("QuestionSheetId").equals(s.getString("Id"))) {
                return code(400, "Unknown question " + questionId).put("Score", 0);
            }
            boolean right = q.optString("AnswerString").length() > 0
                    ? q.optString("AnswerString").trim().equalsIgnoreCase(a.optString("ValueString").trim())
                    : q.optLong("AnswerInt64") == a.optLong("ValueInt64");
            long score = right ? q.optLong("Score") : 0;
            total += score;
            JSONObject answer = new JSONObject();
            answer.put("Id", StubHttp.newId());
            answer.put("AnswerSheetId", sheetId);
            answer.put("QuestionId", questionId);
            answer.put("DurationInSeconds", a.optInt("DurationInSeconds"));
            answer.put("ValueInt64", a.optLong("ValueInt64"));
            answer.put("ValueString", a.optString("ValueString"));
            answer.put("Score", score);
            answer.put("Metadata", a.optString("Metadata"));
            answers.put(answer);
        }
        sheet.put("Score", total);
        sheet.put("Answers", answers);
        answerSheets.put(sheetId, sheet);
        return code(0, "").put("AnswerSheetId", sheetId).put("Score", total);
    }

    /**
     * AnswerCount: the answers given to the question; ChoiceCounts[i]: those whose ValueInt64 is i,
     * for as many choices as the question's Metadata lists under "Choices".
     */
    private Object getAnswerStatistics(StubHttp.Request r) throws Exception {
        String sheetId = StubHttp.id(r.param("qs"));
        String questionId = StubHttp.id(r.param("q"));
        JSONObject q = questions.get(questionId);
        int choices = 0;
        if (q != null) {
            try {
                JSONArray c = new JSONObject(q.optString("Metadata")).optJSONArray("Choices");
                choices = length(c);
            } catch (JSONException e) {
                choices = 0;
            }
        }
        long[] counts = new long[choices];
        long n = 0;
        for (JSONObject s : answerSheets.values()) {
            if (!s.optString("QuestionSheetId").equals(sheetId)) {
                continue;
            }
            for (JSONObject a : list(s, "Answers")) {
                if (!a.optString("QuestionId").equals(questionId)) {
                    continue;
                }
                n++;
                long v = a.optLong("ValueInt64");
                if (v >= 0 && v < choices) {
                    counts[(int) v]++;
                }
            }
        }
        JSONArray c = new JSONArray();
        for (long v : counts) {
            c.put(v);
        }
        return new JSONObject().put("AnswerCount", n).put("ChoiceCounts", c);
    }

    /** The signed-in account's answer sheets, newest first. */
    private Object getAnswerSheets(StubHttp.Request r) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : answerSheets.values()) {
            if (s.optString("AccountId").equals(r.userId())) {
                out.add(copy(s, "Id", "QuestionSheetId", "Score", "CreatedDate", "Metadata", "AccountId", "LanguageId",
                        "ClientInstallationId", "Answers"));
            }
        }
        sort(out, null, "-CreatedDate");
        return array(out);
    }

    private Object getAnswers(StubHttp.Request r) throws Exception {
        JSONObject s = answerSheets.get(StubHttp.id(r.param("id")));
        return s == null ? new JSONArray() : s.getJSONArray("Answers");
    }

    // ------------------------------------------------------------------ helpers

    /** A failure the client reports through handleFailure (an unknown object asked for by id). */
    static StubHttp.Response error(String description) throws JSONException {
        return StubHttp.json(400, code(400, description));
    }

    static boolean isEmpty(String id) {
        return id == null || id.replace("0", "").isEmpty();
    }

    /** The id under key in the client's text form, or the empty guid. */
    static String idOf(JSONObject o, String key) {
        String s = o.isNull(key) ? "" : StubHttp.id(o.optString(key));
        return s.isEmpty() ? EMPTY : s;
    }

    static void normalizeIds(JSONObject o, String... keys) throws JSONException {
        for (String k : keys) {
            if (o.has(k) || !k.equals("Id")) {
                o.put(k, idOf(o, k));
            } else {
                o.put(k, StubHttp.newId());
            }
        }
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < length(a); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    /** The ids of an array of ids or of objects with an Id. */
    static List<String> ids(JSONArray a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < length(a); i++) {
            JSONObject o = a.optJSONObject(i);
            out.add(StubHttp.id(o != null ? o.optString("Id") : a.optString(i)));
        }
        return out;
    }

    static int length(JSONArray a) {
        return a == null ? 0 : a.length();
    }

    /** Items start .. start + count - 1 (all from start when count <= 0). */
    static List<JSONObject> slice(List<JSONObject> list, int start, int count) {
        int from = Math.min(Math.max(0, start), list.size());
        int to = count <= 0 ? list.size() : (int) Math.min((long) from + count, list.size());
        return new ArrayList<JSONObject>(list.subList(from, to));
    }

    static int intQuery(StubHttp.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.query.get(name.toLowerCase(Locale.ROOT)).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static long longQuery(StubHttp.Request r, String name, long fallback) {
        try {
            return Long.parseLong(r.query.get(name.toLowerCase(Locale.ROOT)).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static List<String> words(String text) {
        List<String> out = new ArrayList<String>();
        if (text != null) {
            for (String w : text.trim().toLowerCase(Locale.ROOT).split("[\\s,]+")) {
                if (w.length() > 0) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    static boolean containsAny(String text, List<String> words) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (t.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts by the sort text ("Key", "-Key", "Key desc", comma-separated keys, any case), or by
     * fallback (same form) when sort names no key of the items; a null fallback keeps the order.
     */
    static void sort(List<JSONObject> list, String sort, String fallback) {
        final List<String> keys = new ArrayList<String>();
        final List<Boolean> desc = new ArrayList<Boolean>();
        for (String spec : new String[]{sort, fallback}) {
            if (spec == null || !keys.isEmpty()) {
                continue;
            }
            for (String part : spec.split(",")) {
                String p = part.trim();
                boolean d = false;
                if (p.startsWith("-")) {
                    d = true;
                    p = p.substring(1).trim();
                }
                String[] words = p.split("\\s+");
                if (words.length > 1) {
                    d = words[1].equalsIgnoreCase("desc") || words[1].equalsIgnoreCase("descending");
                    p = words[0];
                }
                String key = keyOf(list, p);
                if (key != null) {
                    keys.add(key);
                    desc.add(d);
                }
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                for (int i = 0; i < keys.size(); i++) {
                    Object x = a.opt(keys.get(i));
                    Object y = b.opt(keys.get(i));
                    int c;
                    if (x instanceof Number && y instanceof Number) {
                        c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    } else {
                        c = String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
                    }
                    if (c != 0) {
                        return desc.get(i) ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static String keyOf(List<JSONObject> list, String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (JSONObject o : list) {
            java.util.Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String k = it.next();
                if (k.equalsIgnoreCase(name)) {
                    return k;
                }
            }
        }
        return list.isEmpty() ? name : null;
    }

    /**
     * Reads a date as the brand clients send it: the date text form (UTC yyyy-MM-dd HH:mm:ss, a trailing fraction
     * such as ".000" ignored) or epoch milliseconds (the account serializer's numbers); null when empty or unreadable.
     */
    static Date parseDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String t = s.trim();
        if (t.matches("-?\\d+")) {
            return new Date(Long.parseLong(t));
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try {
            return f.parse(t);
        } catch (Exception e) {
            return null;
        }
    }

    /** A date in the client's text form (epoch milliseconds as sent by the account serializer become text). */
    static String dateText(String s) {
        Date d = parseDate(s);
        return d == null ? s : StubHttp.date(d);
    }
}
