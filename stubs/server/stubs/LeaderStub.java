package stubs;

// Stand-in for the leader server (not the real one): sign-in, points, coachee and coach data, IDPs, competencies,
// cases and tutorial videos with favourites, news, reflections with their messages and attachments, computed
// from the shared in-memory AppData.

import static stubs.AppData.EMPTY;
import static stubs.AppData.gid;
import static stubs.AppData.i;
import static stubs.AppData.lang;
import static stubs.AppData.s;
import static stubs.AppData.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LeaderStub {

    private static StubHttp http;

    private LeaderStub() {
    }

    /** Starts the server; returns its root. */
    public static synchronized String start() throws Exception {
        if (http != null) {
            return http.root();
        }
        AppData.load();
        http = new StubHttp()
                // users, corporation, points
                .open("POST", "User/{corp}/Login/{appCode}", sync(LeaderStub::login))
                .open("GET", "User/{corp}/GetCorpInfo", sync(LeaderStub::corpInfo))
                .secured("GET", "User/Point/{userId}/{pointType}/{points}", sync(LeaderStub::point))
                .secured("POST", "User/Feedback", sync(LeaderStub::appFeedback))
                .secured("GET", "User/RecommendedMessage/{count}", sync(LeaderStub::recommendedMessages))
                .secured("GET", "Corporations/{corporationId}", sync(LeaderStub::corporation))
                // coachee, coach
                .secured("GET", "Coachee/{userId}/TotalScore", sync(LeaderStub::totalScore))
                .secured("GET", "Coachee/{userId}/Info", sync(LeaderStub::coacheeInfo))
                .secured("GET", "Coach/{userId}/Info", sync(LeaderStub::coacheeInfo))
                .secured("GET", "Coachee/{userId}/Coachees", sync(LeaderStub::coachees))
                .secured("POST", "Coachee/{userId}/{isCoachee}/NeedNotification/{status}", sync(LeaderStub::needNotification))
                .secured("GET", "Coachee/{userId}/Coach", sync(LeaderStub::coach))
                .secured("POST", "Coachee/ScoreCoach", sync(LeaderStub::scoreCoach))
                // IDP
                .secured("GET", "Coachee/{userId}/IdpInfo", sync(LeaderStub::idpInfo))
                .secured("GET", "Coachee/{userId}/Idp", sync(LeaderStub::idpList))
                .secured("GET", "Coachee/{userId}/IdpHistory", sync(LeaderStub::idpHistory))
                .secured("GET", "Coachee/{userId}/IdpCompetencies/{lang}", sync(LeaderStub::idpCompetencies))
                .secured("GET", "Coachee/{idpId}/Competencies/{lang}", sync(LeaderStub::idpCompetenciesById))
                .secured("GET", "Coachee/{userId}/{competencyId}/Actions", sync(LeaderStub::actions))
                .secured("POST", "Coachee/CreateIdp", sync(LeaderStub::createIdp))
                .secured("POST", "Coachee/UpdateIdp", sync(LeaderStub::updateIdp))
                .secured("POST", "Coachee/CloseIdp", sync(LeaderStub::closeIdp))
                // competency catalog
                .secured("GET", "Competency/Competencies/{lang}", sync(LeaderStub::competencies))
                .secured("GET", "Competency/{competencyId}/Behaviors/{lang}", sync(LeaderStub::behaviors))
                .secured("GET", "Competency/{competencyId}/{lang}", sync(LeaderStub::competency))
                // cases, videos, favourites
                .secured("GET", "Case/{competencyId}/Cases/{lang}/{page}/{pageSize}", sync(LeaderStub::cases))
                .secured("GET", "Case/{caseId}/{lang}/{caseType}/Detail", sync(LeaderStub::caseDetail))
                .secured("GET", "Case/Search/{keyword}", sync(LeaderStub::searchCases))
                .secured("GET", "Case/GetFavoriteCases/{lang}", sync(LeaderStub::favoriteCases))
                .secured("GET", "Case/{caseId}/{caseType}/IsFavorited", sync(LeaderStub::isFavorited))
                .secured("POST", "Case/{caseId}/AddFavorite/{caseType}", sync(LeaderStub::addFavorite))
                .secured("POST", "Case/{caseId}/RemoveFavorite", sync(LeaderStub::removeFavorite))
                .secured("GET", "Competencies/{competencyId}/TutorialVideos/{lang}", sync(LeaderStub::videos))
                .secured("GET", "TutorialVideos/Search", sync(LeaderStub::searchVideos))
                .secured("GET", "TutorialVideos/{videoId}/{lang}/Detail", sync(LeaderStub::videoDetail))
                // news
                .secured("GET", "News/{corporationId}/News/{lang}/{page}/{pageSize}", sync(LeaderStub::news))
                .secured("GET", "News/{corporationId}/{newsId}/{lang}/Detail", sync(LeaderStub::newsDetail))
                // reflections
                .secured("GET", "Reflections/{userId}/Reflections/{page}/{pageSize}/{status}", sync(LeaderStub::reflections))
                .secured("GET", "Reflections/{userId}/Search", sync(LeaderStub::searchReflections))
                .secured("GET", "Reflections/{reflectionId}/Detail", sync(LeaderStub::reflectionDetail))
                .secured("GET", "Reflections/{reflectionId}/History/{page}/{pageSize}", sync(LeaderStub::history))
                .secured("POST", "Reflections/Create", sync(LeaderStub::createReflection))
                .secured("POST", "Reflections/Comments", sync(LeaderStub::comment))
                .secured("POST", "Reflections/{reflectionId}/Participants", sync(LeaderStub::participantNames))
                .secured("POST", "Reflections/{reflectionId}/Close", sync(LeaderStub::closeReflection))
                .secured("POST", "Reflections/{reflectionId}/Update", sync(LeaderStub::updateReflection))
                .open("POST", "Reflections/{reflectionId}/Attachment/Add", sync(LeaderStub::uploadAttachment))
                .open("GET", "Reflections/{reflectionId}/Attachments/{attachmentId}", sync(LeaderStub::attachment));
        return http.root();
    }

    // ------------------------------------------------------------------ users, corporation, points

    private static Object login(StubHttp.Request req) throws JSONException {
        return AppData.signIn(AppData.corporationByDisplayName(req.param("corp")), req.json());
    }

    /** Unknown corporation: 400, so that the client shows its failure toast. */
    private static Object corpInfo(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.corporationByDisplayName(req.param("corp"));
        if (c == null) {
            return StubHttp.json(400, AppData.code(1, "Unknown corporation"));
        }
        return AppData.code(0, "").put("Id", gid(c, "Id")).put("LaunchImageId", gid(c, "LaunchImageId"))
                .put("AdminUserName", s(c, "AdminUserName")).put("AdminUserEmail", s(c, "AdminUserEmail"))
                .put("AdminUserTel", s(c, "AdminUserTel"));
    }

    private static Object corporation(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.corporation(gid(req.param("corporationId")));
        if (c == null) {
            return AppData.code(1, "Unknown corporation");
        }
        return AppData.code(0, "").put("Id", gid(c, "Id")).put("Name", s(c, "Name")).put("Alias", s(c, "Alias"))
                .put("Status", c.optInt("Status"));
    }

    /** Adds the points to the user's total score. */
    private static Object point(StubHttp.Request req) throws JSONException {
        String userId = gid(req.param("userId"));
        if (AppData.user(userId) == null) {
            return AppData.code(1, "Unknown user");
        }
        JSONObject c = profile(userId);
        c.put("TotalScore", c.optInt("TotalScore") + i(req.param("points"), 0));
        return AppData.code(0, "").put("TotalScore", c.optInt("TotalScore"));
    }

    private static Object appFeedback(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        String userId = gid(body, "UserId");
        AppData.appFeedback.add(new JSONObject().put("Id", StubHttp.newId())
                .put("UserId", userId.equals(EMPTY) ? req.userId() : userId)
                .put("EmailAddress", s(body, "EmailAddress")).put("Content", s(body, "Content"))
                .put("CreatedTime", StubHttp.now()));
        return AppData.code(0, "");
    }

    /** The first {count} enabled messages by Ranking. */
    private static Object recommendedMessages(StubHttp.Request req) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : AppData.messages) {
            if (m.optBoolean("Enabled", true)) {
                l.add(m);
            }
        }
        AppData.sortByInt(l, "Ranking");
        JSONArray out = new JSONArray();
        int count = i(req.param("count").replace(",", ""), 1);
        for (int k = 0; k < l.size() && k < count; k++) {
            JSONObject m = l.get(k);
            out.put(AppData.copy(m, "Enabled", "Message_sc", "Message_en", "Ranking", "CreatedTime")
                    .put("Id", gid(m, "Id")).put("ImageId", gid(m, "ImageId")).put("CreatorUserId", gid(m, "CreatorUserId")));
        }
        return out;
    }

    // ------------------------------------------------------------------ coachee, coach

    /** The coachee profile of the user, made on first use. */
    private static JSONObject profile(String userId) throws JSONException {
        JSONObject c = AppData.coachee(userId);
        if (c == null) {
            c = new JSONObject().put("UserId", userId).put("CoachUserId", EMPTY).put("NeedNotification", true)
                    .put("TotalScore", 0);
            AppData.coachees.add(c);
        }
        return c;
    }

    private static Object totalScore(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.coachee(gid(req.param("userId")));
        return AppData.code(0, "").put("TotalScore", c == null ? 0 : c.optInt("TotalScore"));
    }

    private static JSONObject coacheeInfo(String userId) throws JSONException {
        JSONObject c = AppData.coachee(userId);
        JSONObject u = AppData.user(userId);
        int waiting = 0;
        for (JSONObject r : AppData.reflections) {
            JSONObject p = participant(r, userId);
            if (r.optInt("Status") == 0 && p != null && p.optInt("UnreadMsgCount") > 0) {
                waiting++;
            }
        }
        return new JSONObject().put("UserId", userId)
                .put("ManagerUserId", u == null ? EMPTY : gid(u, "ManagerUserId"))
                .put("CoachUserId", c == null ? EMPTY : gid(c, "CoachUserId"))
                .put("WaitingReflectionCount", waiting)
                .put("NeedNotification", c == null || c.optBoolean("NeedNotification", true))
                .put("TotalScore", c == null ? 0 : c.optInt("TotalScore"));
    }

    private static Object coacheeInfo(StubHttp.Request req) throws JSONException {
        return coacheeInfo(gid(req.param("userId")));
    }

    /** The coachees whose coach is the user. */
    private static Object coachees(StubHttp.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : AppData.where(AppData.coachees, "CoachUserId", gid(req.param("userId")))) {
            out.put(coacheeInfo(gid(c, "UserId")));
        }
        return out;
    }

    private static Object needNotification(StubHttp.Request req) throws JSONException {
        String userId = gid(req.param("userId"));
        if (AppData.user(userId) == null) {
            return AppData.code(1, "Unknown user");
        }
        profile(userId).put("NeedNotification", Boolean.parseBoolean(req.param("status")));
        return AppData.code(0, "");
    }

    private static Object coach(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.coachee(gid(req.param("userId")));
        return AppData.code(0, "").put("CoachUserId", c == null ? EMPTY : gid(c, "CoachUserId"));
    }

    /** Rates the coach of the signed-in coachee. */
    private static Object scoreCoach(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.coachee(req.userId());
        if (c == null || gid(c, "CoachUserId").equals(EMPTY)) {
            return AppData.code(1, "No coach");
        }
        JSONObject body = req.json();
        AppData.coachRatings.add(new JSONObject().put("CoacheeUserId", req.userId())
                .put("CoachUserId", gid(c, "CoachUserId")).put("Score", body.optInt("Score"))
                .put("Comment", s(body, "Comment")).put("CreatedTime", StubHttp.now()));
        return AppData.code(0, "");
    }

    // ------------------------------------------------------------------ IDP

    /** IDPs of the user, newest first. */
    private static List<JSONObject> idpsOf(String userId) {
        List<JSONObject> l = AppData.where(AppData.idps, "CoacheeUserId", userId);
        AppData.sortDesc(l, "CreatedTime");
        return l;
    }

    /** The current IDP (status 0 active, 2 pending, 3 rejected), or null. */
    private static JSONObject currentIdp(String userId) {
        for (JSONObject idp : idpsOf(userId)) {
            int st = idp.optInt("Status");
            if (st == 0 || st == 2 || st == 3) {
                return idp;
            }
        }
        return null;
    }

    private static JSONObject idp(JSONObject idp) throws JSONException {
        return AppData.copy(idp, "Name", "BeginTime", "EndTime", "CreatedTime", "Status").put("Id", gid(idp, "Id"))
                .put("CoacheeUserId", gid(idp, "CoacheeUserId"));
    }

    /**
     * An IDP's competencies; Id is the catalog competency id (the client keys lists by it), or with
     * rowIds the IDP's own competency row id (the actions route takes either).
     */
    private static JSONArray idpCompetencies(JSONObject idp, int lang, boolean rowIds) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : AppData.list(idp, "Competencies")) {
            String competencyId = gid(row, "CompetencyId");
            JSONObject c = AppData.find(AppData.competencies, "Id", competencyId);
            out.put(new JSONObject().put("Id", rowIds ? gid(row, "RowId") : competencyId).put("CoacheeIdpId", gid(idp, "Id"))
                    .put("CompetencyId", competencyId).put("Score", row.optInt("Score"))
                    .put("Position", row.optInt("Position"))
                    .put("Localizations", c == null ? new JSONArray() : AppData.localized(c, lang)));
        }
        return out;
    }

    private static Object idpInfo(StubHttp.Request req) throws JSONException {
        JSONObject idp = currentIdp(gid(req.param("userId")));
        return idp == null ? new JSONObject().put("Id", EMPTY) : idp(idp);
    }

    private static Object idpList(StubHttp.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject idp : idpsOf(gid(req.param("userId")))) {
            out.put(idp(idp));
        }
        return out;
    }

    /** Finished IDPs, newest first. */
    private static Object idpHistory(StubHttp.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject idp : idpsOf(gid(req.param("userId")))) {
            if (idp.optInt("Status") == 1) {
                out.put(idp(idp));
            }
        }
        return out;
    }

    /** The current IDP's competencies; empty when there is no current IDP. */
    private static Object idpCompetencies(StubHttp.Request req) throws JSONException {
        JSONObject idp = currentIdp(gid(req.param("userId")));
        return idp == null ? new JSONArray() : idpCompetencies(idp, lang(req), false);
    }

    private static Object idpCompetenciesById(StubHttp.Request req) throws JSONException {
        JSONObject idp = AppData.find(AppData.idps, "Id", gid(req.param("idpId")));
        return idp == null ? new JSONArray() : idpCompetencies(idp, lang(req), true);
    }

    /** The actions of the competency in the current IDP, else in the newest IDP that has it. */
    private static Object actions(StubHttp.Request req) throws JSONException {
        String userId = gid(req.param("userId"));
        String competencyId = gid(req.param("competencyId"));
        List<JSONObject> order = idpsOf(userId);
        JSONObject current = currentIdp(userId);
        if (current != null) {
            order.remove(current);
            order.add(0, current);
        }
        JSONArray out = new JSONArray();
        for (JSONObject idp : order) {
            for (JSONObject row : AppData.list(idp, "Competencies")) {
                if (gid(row, "CompetencyId").equals(competencyId) || gid(row, "RowId").equals(competencyId)) {
                    for (JSONObject a : AppData.list(row, "Actions")) {
                        out.put(AppData.copy(a, "Action", "Comment", "CreatedTime").put("Id", gid(a, "Id"))
                                .put("CoacheeIdpCompetencyId", gid(row, "RowId")));
                    }
                    return out;
                }
            }
        }
        return out;
    }

    /** Name, dates, status and competencies with actions from a CreateIdp/UpdateIdp body. */
    private static void fillIdp(JSONObject idp, JSONObject body) throws JSONException {
        AppData.merge(idp, body, "Name", "BeginTime", "EndTime");
        idp.put("Status", i(s(body, "Status"), 0));
        List<JSONObject> old = AppData.list(idp, "Competencies");
        JSONArray rows = new JSONArray();
        List<JSONObject> sent = AppData.list(body, "Competencies");
        for (int k = 0; k < sent.size(); k++) {
            String competencyId = gid(sent.get(k), "CompetencyId");
            JSONObject previous = AppData.find(old, "CompetencyId", competencyId);
            JSONArray actions = new JSONArray();
            for (JSONObject a : AppData.list(sent.get(k), "Actions")) {
                actions.put(new JSONObject().put("Id", StubHttp.newId()).put("Action", s(a, "Action"))
                        .put("Comment", s(a, "Comment")).put("CreatedTime", s(a, "CreatedTime")));
            }
            rows.put(new JSONObject().put("RowId", previous == null ? StubHttp.newId() : gid(previous, "RowId"))
                    .put("CompetencyId", competencyId).put("Score", previous == null ? 0 : previous.optInt("Score"))
                    .put("Position", k + 1).put("Actions", actions));
        }
        idp.put("Competencies", rows);
    }

    /** Code 0 created; 1 when the coachee already has a current IDP. */
    private static Object createIdp(StubHttp.Request req) throws JSONException {
        String userId = req.userId();
        if (currentIdp(userId) != null) {
            return AppData.code(1, "There is a current IDP");
        }
        JSONObject idp = new JSONObject().put("Id", StubHttp.newId()).put("CoacheeUserId", userId)
                .put("CreatedTime", StubHttp.now());
        fillIdp(idp, req.json());
        AppData.idps.add(idp);
        Events.push(userId, "NewIdp");
        return AppData.code(0, "").put("IdpId", gid(idp, "Id"));
    }

    /** Replaces the signed-in coachee's current IDP; Code 1 when there is none. */
    private static Object updateIdp(StubHttp.Request req) throws JSONException {
        String userId = req.userId();
        JSONObject idp = currentIdp(userId);
        if (idp == null) {
            return AppData.code(1, "No current IDP");
        }
        fillIdp(idp, req.json());
        Events.push(userId, "NewIdp");
        return AppData.code(0, "");
    }

    /** The current IDP becomes finished (history). */
    private static Object closeIdp(StubHttp.Request req) throws JSONException {
        String userId = req.userId();
        JSONObject idp = currentIdp(userId);
        if (idp == null) {
            return AppData.code(1, "No current IDP");
        }
        idp.put("Status", 1);
        Events.push(userId, "NewIdp");
        return AppData.code(0, "");
    }

    // ------------------------------------------------------------------ competency catalog

    private static JSONObject competency(JSONObject c, int lang) throws JSONException {
        return new JSONObject().put("Id", gid(c, "Id")).put("CompetencyId", gid(c, "Id"))
                .put("Position", c.optInt("Position")).put("Localizations", AppData.localized(c, lang));
    }

    private static JSONArray behaviors(JSONObject c, int lang) throws JSONException {
        List<JSONObject> l = AppData.list(c, "Behaviors");
        AppData.sortByInt(l, "Position");
        JSONArray out = new JSONArray();
        for (JSONObject b : l) {
            out.put(new JSONObject().put("Id", gid(b, "Id")).put("CompetencyId", gid(c, "Id"))
                    .put("Position", b.optInt("Position")).put("CreatedTime", s(b, "CreatedTime"))
                    .put("Localizations", AppData.localized(b, lang)));
        }
        return out;
    }

    private static Object competencies(StubHttp.Request req) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>(AppData.competencies);
        AppData.sortByInt(l, "Position");
        JSONArray out = new JSONArray();
        for (JSONObject c : l) {
            out.put(competency(c, lang(req)));
        }
        return out;
    }

    private static Object competency(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.find(AppData.competencies, "Id", gid(req.param("competencyId")));
        return c == null ? new JSONObject() : competency(c, lang(req)).put("Behaviors", behaviors(c, lang(req)));
    }

    private static Object behaviors(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.find(AppData.competencies, "Id", gid(req.param("competencyId")));
        return c == null ? new JSONArray() : behaviors(c, lang(req));
    }

    // ------------------------------------------------------------------ cases, videos, favourites

    /** Case Type 0 is an article, 1 a tutorial video. */
    private static final int ARTICLE = 0;
    private static final int VIDEO = 1;

    private static JSONObject caseJson(JSONObject c, int lang) throws JSONException {
        String video = s(c, "VideoUrl");
        if (!video.isEmpty() && !video.contains("://")) {
            String root = System.getProperty("videoServiceRootUrl", "");
            video = root.replaceAll("/+$", "") + "/" + video.replaceAll("^/+", "");
        }
        return new JSONObject().put("Id", gid(c, "Id")).put("CreatorUserId", gid(c, "CreatorUserId"))
                .put("Type", c.optInt("Type")).put("Status", c.optInt("Status")).put("ImageList", imageList(c))
                .put("Author", s(c, "Author")).put("VideoUrl", video).put("IsRecommended", c.optBoolean("IsRecommended"))
                .put("CreatedTime", s(c, "CreatedTime")).put("CompetencyIds", c.optJSONArray("CompetencyIds"))
                .put("Localizations", AppData.localized(c, lang));
    }

    /** ImageList as the client reads it: a string holding [{"ImageId":...}]. */
    private static String imageList(JSONObject o) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ids = o.optJSONArray("ImageIds");
        for (int k = 0; ids != null && k < ids.length(); k++) {
            out.put(new JSONObject().put("ImageId", gid(ids.optString(k))));
        }
        return out.toString();
    }

    /** Cases of the type (and competency, unless the empty id), newest first. */
    private static List<JSONObject> casesOf(int type, String competencyId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : AppData.cases) {
            if (c.optInt("Type") != type) {
                continue;
            }
            boolean match = competencyId.equals(EMPTY);
            JSONArray ids = c.optJSONArray("CompetencyIds");
            for (int k = 0; !match && ids != null && k < ids.length(); k++) {
                match = gid(ids.optString(k)).equals(competencyId);
            }
            if (match) {
                l.add(c);
            }
        }
        AppData.sortDesc(l, "CreatedTime");
        return l;
    }

    private static JSONArray casePage(List<JSONObject> l, int lang, int page, int size) throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject c : l) {
            all.put(caseJson(c, lang));
        }
        return StubHttp.page(all, page, size <= 0 ? 10 : size);
    }

    private static Object cases(StubHttp.Request req) throws JSONException {
        return casePage(casesOf(ARTICLE, gid(req.param("competencyId"))), lang(req), i(req.param("page"), 1),
                i(req.param("pageSize"), 10));
    }

    /** Articles and videos; Code 1 for an unknown id. */
    private static Object caseDetail(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.find(AppData.cases, "Id", gid(req.param("caseId")));
        return c == null ? AppData.code(1, "Unknown case") : caseJson(c, lang(req)).put("Code", 0);
    }

    /** Cases of the type whose title, preview or content holds the keyword, in the language that matched. */
    private static JSONArray search(int type, String keyword) throws JSONException {
        JSONArray out = new JSONArray();
        String k = keyword == null ? "" : keyword.trim();
        for (JSONObject c : casesOf(type, EMPTY)) {
            if (AppData.contains(c, k, "Title", "Preview", "Content")) {
                out.put(caseJson(c, AppData.matchingLanguage(c, k, "Title", "Preview", "Content")));
            }
        }
        return out;
    }

    private static Object searchCases(StubHttp.Request req) throws JSONException {
        return search(ARTICLE, req.param("keyword"));
    }

    private static JSONObject favorite(String userId, String caseId) {
        for (JSONObject f : AppData.where(AppData.favorites, "UserId", userId)) {
            if (gid(f, "CaseId").equals(caseId)) {
                return f;
            }
        }
        return null;
    }

    private static Object favoriteCases(StubHttp.Request req) throws JSONException {
        List<JSONObject> l = AppData.where(AppData.favorites, "UserId", req.userId());
        AppData.sortDesc(l, "CreatedTime");
        JSONArray out = new JSONArray();
        for (JSONObject f : l) {
            JSONObject c = AppData.find(AppData.cases, "Id", gid(f, "CaseId"));
            out.put(new JSONObject().put("CaseId", gid(f, "CaseId")).put("CaseType", f.optInt("CaseType"))
                    .put("Title", c == null ? "" : AppData.text(c, lang(req), "Title"))
                    .put("CreatedTime", s(f, "CreatedTime")));
        }
        return out;
    }

    /** Code 0 when the signed-in user has the case among the favourites, else 1. */
    private static Object isFavorited(StubHttp.Request req) throws JSONException {
        return favorite(req.userId(), gid(req.param("caseId"))) != null ? AppData.code(0, "Favorited")
                : AppData.code(1, "Not favorited");
    }

    private static Object addFavorite(StubHttp.Request req) throws JSONException {
        String caseId = gid(req.param("caseId"));
        if (AppData.find(AppData.cases, "Id", caseId) == null) {
            return AppData.code(1, "Unknown case");
        }
        if (favorite(req.userId(), caseId) == null) {
            AppData.favorites.add(new JSONObject().put("UserId", req.userId()).put("CaseId", caseId)
                    .put("CaseType", i(req.param("caseType"), 0)).put("CreatedTime", StubHttp.now()));
        }
        return AppData.code(0, "");
    }

    private static Object removeFavorite(StubHttp.Request req) throws JSONException {
        JSONObject f = favorite(req.userId(), gid(req.param("caseId")));
        if (f == null) {
            return AppData.code(1, "Not favorited");
        }
        AppData.favorites.remove(f);
        return AppData.code(0, "");
    }

    private static Object videos(StubHttp.Request req) throws JSONException {
        return casePage(casesOf(VIDEO, gid(req.param("competencyId"))), lang(req),
                i(String.valueOf(req.query.get("startindex")), 1), i(String.valueOf(req.query.get("pagesize")), 10));
    }

    private static Object searchVideos(StubHttp.Request req) throws JSONException {
        return search(VIDEO, req.query.get("keyword"));
    }

    private static Object videoDetail(StubHttp.Request req) throws JSONException {
        JSONObject c = AppData.find(AppData.cases, "Id", gid(req.param("videoId")));
        return c == null ? new JSONObject() : caseJson(c, lang(req));
    }

    // ------------------------------------------------------------------ news

    private static JSONObject newsJson(JSONObject n, int lang) throws JSONException {
        return AppData.copy(n, "Type", "BeginTime", "EndTime", "CreatedTime", "IsRecommended", "IsEnabled", "ExternalUrl",
                "ExternalUrlName").put("Id", gid(n, "Id")).put("CorporationId", gid(n, "CorporationId"))
                .put("ImageList", imageList(n)).put("Localizations", AppData.localized(n, lang));
    }

    /** Enabled news of the corporation (the empty id: product news), newest first. */
    private static Object news(StubHttp.Request req) throws JSONException {
        List<JSONObject> l = AppData.where(AppData.news, "CorporationId", gid(req.param("corporationId")));
        AppData.sortDesc(l, "CreatedTime");
        JSONArray all = new JSONArray();
        for (JSONObject n : l) {
            if (n.optBoolean("IsEnabled", true)) {
                all.put(newsJson(n, lang(req)));
            }
        }
        int size = i(req.param("pageSize"), 10);
        return StubHttp.page(all, i(req.param("page"), 1), size <= 0 ? 10 : size);
    }

    private static Object newsDetail(StubHttp.Request req) throws JSONException {
        JSONObject n = AppData.find(AppData.news, "Id", gid(req.param("newsId")));
        return n == null ? new JSONObject() : newsJson(n, lang(req));
    }

    // ------------------------------------------------------------------ reflections

    private static JSONObject participant(JSONObject r, String userId) {
        return AppData.find(AppData.list(r, "Participants"), "UserId", userId);
    }

    private static JSONObject reflectionJson(JSONObject r, String viewerId) throws JSONException {
        JSONArray participants = new JSONArray();
        for (JSONObject p : AppData.list(r, "Participants")) {
            String userId = gid(p, "UserId");
            JSONObject u = AppData.user(userId);
            participants.put(new JSONObject().put("ReflectionId", gid(r, "Id")).put("UserId", userId)
                    .put("Role", p.optInt("Role")).put("Status", p.optInt("Status"))
                    .put("User", new JSONObject().put("Id", userId).put("Name", AppData.userName(userId))
                            .put("PortraitId", u == null ? EMPTY : gid(u, "PortraitId"))));
        }
        JSONObject viewer = participant(r, viewerId);
        return AppData.copy(r, "CreatorRole", "Type", "Subject", "Content", "Status", "CreatedTime")
                .put("Id", gid(r, "Id")).put("CreatorUserId", gid(r, "CreatorUserId"))
                .put("CompetencyId", gid(r, "CompetencyId"))
                .put("UnreadMsgCount", viewer == null ? 0 : viewer.optInt("UnreadMsgCount"))
                .put("Participants", participants);
    }

    /** The time of the last message, or of the reflection. */
    private static String lastActivity(JSONObject r) {
        String t = s(r, "CreatedTime");
        for (JSONObject c : AppData.list(r, "Comments")) {
            if (s(c, "CreatedTime").compareTo(t) > 0) {
                t = s(c, "CreatedTime");
            }
        }
        return t;
    }

    /** The user's reflections with the status whose subject or content holds the keyword (null: any). */
    private static JSONArray reflectionsOf(String userId, int status, String keyword) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        String k = keyword == null ? null : keyword.trim().toLowerCase(Locale.ROOT);
        for (JSONObject r : AppData.reflections) {
            if (participant(r, userId) != null && r.optInt("Status") == status && (k == null
                    || (s(r, "Subject") + "\n" + s(r, "Content")).toLowerCase(Locale.ROOT).contains(k))) {
                l.add(0, r); // equal times (whole seconds): the later made first
            }
        }
        Collections.sort(l, (a, b) -> lastActivity(b).compareTo(lastActivity(a)));
        JSONArray out = new JSONArray();
        for (JSONObject r : l) {
            out.put(reflectionJson(r, userId));
        }
        return out;
    }

    private static Object reflections(StubHttp.Request req) throws JSONException {
        int size = i(req.param("pageSize"), 10);
        return StubHttp.page(reflectionsOf(gid(req.param("userId")), i(req.param("status"), 0), null),
                i(req.param("page"), 1), size <= 0 ? 10 : size);
    }

    private static Object searchReflections(StubHttp.Request req) throws JSONException {
        int size = i(String.valueOf(req.query.get("pagesize")), 10);
        String keyword = req.query.get("keyword");
        return StubHttp.page(reflectionsOf(gid(req.param("userId")), i(String.valueOf(req.query.get("status")), 0),
                keyword == null ? "" : keyword), i(String.valueOf(req.query.get("startindex")), 1), size <= 0 ? 10 : size);
    }

    private static Object reflectionDetail(StubHttp.Request req) throws JSONException {
        JSONObject r = AppData.find(AppData.reflections, "Id", gid(req.param("reflectionId")));
        return r == null ? new JSONObject() : reflectionJson(r, req.userId());
    }

    /** Messages newest first; reading the first page clears the reader's unread count. */
    private static Object history(StubHttp.Request req) throws JSONException {
        JSONObject r = AppData.find(AppData.reflections, "Id", gid(req.param("reflectionId")));
        if (r == null) {
            return new JSONArray();
        }
        List<JSONObject> comments = AppData.list(r, "Comments");
        Collections.reverse(comments);
        JSONArray all = new JSONArray();
        for (JSONObject c : comments) {
            all.put(AppData.copy(c, "Type", "Text", "AttachmentsJson", "CreatedTime").put("Id", gid(c, "Id"))
                    .put("ReflectionId", gid(r, "Id")).put("CreatorUserId", gid(c, "CreatorUserId")));
        }
        int page = i(req.param("page"), 1);
        JSONObject reader = participant(r, req.userId());
        if (page <= 1 && reader != null) {
            reader.put("UnreadMsgCount", 0);
        }
        int size = i(req.param("pageSize"), 10);
        return StubHttp.page(all, page, size <= 0 ? 10 : size);
    }

    /** Participants without an id, or named twice, are left out. */
    private static JSONArray participants(JSONObject body, JSONObject old) throws JSONException {
        JSONArray out = new JSONArray();
        List<String> seen = new ArrayList<String>();
        for (JSONObject p : AppData.list(body, "Participants")) {
            String userId = gid(p, "UserId");
            if (userId.equals(EMPTY) || seen.contains(userId)) {
                continue;
            }
            seen.add(userId);
            JSONObject before = old == null ? null : participant(old, userId);
            out.put(new JSONObject().put("UserId", userId).put("Role", p.optInt("Role")).put("Status", p.optInt("Status"))
                    .put("UnreadMsgCount", before == null ? 0 : before.optInt("UnreadMsgCount")));
        }
        return out;
    }

    private static Object createReflection(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        String creator = gid(body, "CreatorUserId");
        JSONObject r = new JSONObject().put("Id", StubHttp.newId())
                .put("CreatorUserId", creator.equals(EMPTY) ? req.userId() : creator)
                .put("CreatorRole", body.optInt("CreatorRole")).put("CompetencyId", gid(body, "CompetencyId"))
                .put("Type", body.optInt("Type")).put("Subject", s(body, "Subject")).put("Content", s(body, "Content"))
                .put("Status", body.optInt("Status")).put("CreatedTime", StubHttp.now())
                .put("Participants", participants(body, null)).put("Comments", new JSONArray());
        AppData.reflections.add(r);
        return AppData.code(0, "").put("refletionId", gid(r, "Id"));
    }

    /** A message: the other participants' unread counts go up and each gets a NewMessage push. */
    private static Object comment(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject r = AppData.find(AppData.reflections, "Id", gid(body, "ReflectionId"));
        if (r == null) {
            return AppData.code(1, "Unknown reflection");
        }
        String creator = gid(body, "CreatorUserId");
        if (creator.equals(EMPTY)) {
            creator = req.userId();
        }
        JSONObject c = new JSONObject().put("Id", StubHttp.newId()).put("CreatorUserId", creator)
                .put("Type", body.optInt("Type", 10)).put("Text", s(body, "Text"))
                .put("AttachmentsJson", s(body, "AttachmentsJson")).put("CreatedTime", StubHttp.now());
        JSONArray comments = r.optJSONArray("Comments");
        if (comments == null) {
            comments = new JSONArray();
            r.put("Comments", comments);
        }
        comments.put(c);
        String payload = "NewMessage:" + new JSONObject().put("ReflectionId", gid(r, "Id"));
        for (JSONObject p : AppData.list(r, "Participants")) {
            if (!gid(p, "UserId").equals(creator)) {
                p.put("UnreadMsgCount", p.optInt("UnreadMsgCount") + 1);
                Events.push(gid(p, "UserId"), payload);
            }
        }
        return AppData.code(0, "").put("CommentId", gid(c, "Id"));
    }

    /** The participants' names, separated by spaces. */
    private static Object participantNames(StubHttp.Request req) throws JSONException {
        JSONObject r = AppData.find(AppData.reflections, "Id", gid(req.param("reflectionId")));
        if (r == null) {
            return AppData.code(1, "Unknown reflection");
        }
        StringBuilder names = new StringBuilder();
        for (JSONObject p : AppData.list(r, "Participants")) {
            names.append(names.length() == 0 ? "" : " ").append(AppData.userName(gid(p, "UserId")));
        }
        return AppData.code(0, "").put("ReflectionParticipantsName", names.toString());
    }

    private static Object closeReflection(StubHttp.Request req) throws JSONException {
        JSONObject r = AppData.find(AppData.reflections, "Id", gid(req.param("reflectionId")));
        if (r == null) {
            return AppData.code(1, "Unknown reflection");
        }
        r.put("Status", 1);
        return AppData.code(0, "");
    }

    private static Object updateReflection(StubHttp.Request req) throws JSONException {
        JSONObject r = AppData.find(AppData.reflections, "Id", gid(req.param("reflectionId")));
        if (r == null) {
            return AppData.code(1, "Unknown reflection");
        }
        JSONObject body = req.json();
        AppData.merge(r, body, "Subject", "Content", "Status");
        if (body.has("CompetencyId")) {
            r.put("CompetencyId", gid(body, "CompetencyId"));
        }
        if (body.has("Participants")) {
            r.put("Participants", participants(body, r));
        }
        return AppData.code(0, "");
    }

    private static Object uploadAttachment(StubHttp.Request req) throws JSONException {
        String reflectionId = gid(req.param("reflectionId"));
        byte[] data = ImageStub.filePart(req.bytes, req.exchange.getRequestHeaders().getFirst("Content-Type"));
        if (AppData.find(AppData.reflections, "Id", reflectionId) == null || data == null) {
            return StubHttp.json(400, AppData.code(1, "Unknown reflection or no file"));
        }
        AppData.Blob b = new AppData.Blob();
        b.id = StubHttp.newId();
        b.ownerId = reflectionId;
        String mime = req.query.get("mimetype");
        b.mime = mime == null || mime.isEmpty() ? "application/octet-stream" : mime;
        b.name = DirectoryStub.fileName(req.bytes, b.id);
        b.bytes = data;
        AppData.blobs.put(b.id, b);
        return AppData.code(0, "").put("AttachmentId", b.id);
    }

    private static Object attachment(StubHttp.Request req) throws JSONException {
        AppData.Blob b = AppData.blobs.get(gid(req.param("attachmentId")));
        if (b == null || !b.ownerId.equals(gid(req.param("reflectionId")))) {
            return StubHttp.json(404, AppData.code(404, "No such attachment"));
        }
        return StubHttp.bytes(b.mime, b.bytes);
    }
}
