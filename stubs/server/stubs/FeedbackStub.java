/*
 * Keeps questionnaires in a static map in creation order, and builds every template, question-type
 * and competency answer from StubHttp.seed("feedback") on each call. CreateFeedback and the
 * preview page both turn the request body into a questionnaire through fromBody, but only create
 * stores it. The web form names its inputs q0, q1 and so on, by item index. submit stores one
 * index-to-answer map per submission and announces it through Events.push, and the report page
 * groups those answers by the same index. Every route that reads or changes the map synchronizes
 * on the class.
 */
package stubs;

// Stand-in for the feedback server (not the real one): templates, question types, questionnaires with
// their items, competency questions, and the answer form, preview and report pages, held in memory.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class FeedbackStub {

    /** One questionnaire and what was answered on its web form. */
    private static class Questionnaire {
        String id;
        String templateId;
        String creatorId;
        int creatorRole;
        String respondentId;
        String respondentName;
        String name;
        String competencies;
        boolean openToCoach;
        boolean openToManager;
        boolean closed;
        Date created;
        Date expires;
        /** {Position, Title, QuestionTypeId, QuestionKind}, in the order shown. */
        List<JSONObject> items = new ArrayList<JSONObject>();
        /** one map (question index -> answer) per submitted form. */
        List<Map<Integer, String>> submissions = new ArrayList<Map<Integer, String>>();

        boolean isOpen() {
            return !closed && new Date().before(expires);
        }
    }

    private static final Map<String, Questionnaire> FEEDBACKS = new LinkedHashMap<String, Questionnaire>();

    private FeedbackStub() {
    }

    /** Starts the server; returns its root (http://127.0.0.1:port), which also serves the fbp/ pages. */
    public static String start() throws Exception {
        StubHttp http = new StubHttp();
        http.secured("GET", "Feedback/GetTemplates/{lang}", FeedbackStub::templates)
                .secured("GET", "Feedback/GetTemplateQuestionType/{lang}", FeedbackStub::questionTypes)
                .secured("GET", "Feedback/GetFeedbacks/{userId}/{page}/{relationship}", FeedbackStub::feedbacks)
                .secured("GET", "Feedback/GetFeedbackItems/{feedbackId}", FeedbackStub::feedbackItems)
                .secured("POST", "Feedback/GetCompetencyQuestions/{lang}", FeedbackStub::competencyQuestions)
                .secured("POST", "Feedback/CreateFeedback", FeedbackStub::create)
                .secured("POST", "Feedback/UpdateFeedbackName/{feedbackId}", FeedbackStub::rename)
                .secured("POST", "Feedback/CloseFeedback/{feedbackId}", FeedbackStub::close)
                .secured("GET", "Feedback/GetCoacheesOfFeedback/{coachId}", AppData.sync(FeedbackStub::coacheesOfFeedback))
                .secured("POST", "fbp/PreviewFeedback/{lang}", FeedbackStub::preview)
                .open("GET", "fbp/wfb/{feedbackId}/{corporation}/{lang}", FeedbackStub::answerForm)
                .open("POST", "fbp/wfb/{feedbackId}/{corporation}/{lang}", FeedbackStub::submit)
                .open("GET", "fbp/sfb/{feedbackId}/{corporation}/{lang}/{flag}", FeedbackStub::show)
                .open("GET", "fbp/sfbr/{feedbackId}/{corporation}/{lang}", FeedbackStub::report);
        return http.root();
    }

    // ---------------------------------------------------------------- seed

    private static JSONObject seed() {
        return StubHttp.seed("feedback");
    }

    private static JSONArray seedTemplates() {
        JSONArray a = seed().optJSONArray("templates");
        return a == null ? new JSONArray() : sorted(a, "Position");
    }

    private static JSONObject template(String templateId) {
        JSONArray all = seedTemplates();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.optJSONObject(i);
            if (t != null && StubHttp.id(t.optString("TemplateId")).equals(templateId)) {
                return t;
            }
        }
        return null;
    }

    /** The question type with this id, else the one of this kind in the template, else null. */
    private static JSONObject questionType(String templateId, String typeId, int kind) {
        JSONArray all = seedTemplates();
        JSONObject byKind = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.optJSONObject(i);
            JSONArray types = t == null ? null : t.optJSONArray("QuestionTypes");
            for (int j = 0; types != null && j < types.length(); j++) {
                JSONObject qt = types.optJSONObject(j);
                if (qt == null) {
                    continue;
                }
                if (typeId != null && !typeId.isEmpty() && StubHttp.id(qt.optString("QuestionTypeId")).equals(typeId)) {
                    return qt;
                }
                if (byKind == null && qt.optInt("QuestionKind") == kind
                        && StubHttp.id(t.optString("TemplateId")).equals(templateId)) {
                    byKind = qt;
                }
            }
        }
        return byKind;
    }

    /** A seed text: a plain string, or {"1033": ..., "2052": ...} (falls back to 1033, then any). */
    private static String text(Object value, String lang) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            if (o.has(lang)) {
                return o.optString(lang);
            }
            if (o.has("1033")) {
                return o.optString("1033");
            }
            java.util.Iterator<String> keys = o.keys();
            return keys.hasNext() ? o.optString(keys.next()) : "";
        }
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    private static String lang(StubHttp.Request req) {
        return "2052".equals(req.param("lang")) ? "2052" : "1033";
    }

    private static JSONArray sorted(JSONArray a, final String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i) != null) {
                list.add(a.optJSONObject(i));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return x.optInt(key) - y.optInt(key);
            }
        });
        return new JSONArray(list);
    }

    /** The "users" of the app section (written by the leader/directory servers' seed), or empty. */
    private static String userName(String userId) {
        try {
            JSONArray users = StubHttp.seed("app").optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject u = users.optJSONObject(i);
                if (u != null && StubHttp.id(u.optString("Id")).equals(userId)) {
                    return u.optString("Name");
                }
            }
        } catch (RuntimeException e) {
            // no app section yet
        }
        return "";
    }

    /** Index of the competency among the app section's competencies, or -1. */
    private static int competencyIndex(String competencyId) {
        try {
            JSONObject app = StubHttp.seed("app");
            JSONArray list = app.optJSONArray("competencies");
            if (list == null) {
                list = app.optJSONArray("Competencies");
            }
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.optJSONObject(i);
                if (c != null && (StubHttp.id(c.optString("Id")).equals(competencyId)
                        || StubHttp.id(c.optString("CompetencyId")).equals(competencyId))) {
                    return i;
                }
            }
        } catch (RuntimeException e) {
            // no app section yet
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON routes

    private static Object templates(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        JSONArray out = new JSONArray();
        JSONArray all = seedTemplates();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            out.put(new JSONObject().put("TemplateId", StubHttp.id(t.optString("TemplateId")))
                    .put("Name", text(t.opt("Name"), lang)).put("Position", t.optInt("Position")));
        }
        return new JSONObject().put("Templates", out);
    }

    private static Object questionTypes(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        JSONArray out = new JSONArray();
        JSONArray all = seedTemplates();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            JSONArray types = new JSONArray();
            JSONArray seedTypes = sorted(t.optJSONArray("QuestionTypes") == null ? new JSONArray()
                    : t.optJSONArray("QuestionTypes"), "Position");
            for (int j = 0; j < seedTypes.length(); j++) {
                JSONObject qt = seedTypes.getJSONObject(j);
                types.put(new JSONObject().put("QuestionTypeId", StubHttp.id(qt.optString("QuestionTypeId")))
                        .put("Name", text(qt.opt("Name"), lang)).put("Position", qt.optInt("Position"))
                        .put("IsDefault", qt.optBoolean("IsDefault")).put("QuestionKind", qt.optInt("QuestionKind")));
            }
            out.put(new JSONObject().put("TemplateId", StubHttp.id(t.optString("TemplateId"))).put("QuestionTypes", types));
        }
        return new JSONObject().put("TemplateQuestionTypes", out);
    }

    private static synchronized Object feedbacks(StubHttp.Request req) throws JSONException {
        String userId = StubHttp.id(req.param("userId"));
        String title = req.query.containsKey("title") ? req.query.get("title").trim().toLowerCase(Locale.ROOT) : "";
        int page = parseInt(req.param("page"), 1);
        List<Questionnaire> mine = new ArrayList<Questionnaire>();
        for (Questionnaire q : FEEDBACKS.values()) {
            if ((userId.equals(q.respondentId) || userId.equals(q.creatorId))
                    && (title.isEmpty() || q.name.toLowerCase(Locale.ROOT).contains(title))) {
                mine.add(q);
            }
        }
        Collections.reverse(mine);
        JSONArray all = new JSONArray();
        for (Questionnaire q : mine) {
            all.put(toJson(q, userId));
        }
        return new JSONObject().put("Feedbacks", StubHttp.page(all, page, 20));
    }

    private static JSONObject toJson(Questionnaire q, String viewerId) throws JSONException {
        String creatorName = userName(q.creatorId);
        if (creatorName.isEmpty() && q.creatorId.equals(q.respondentId)) {
            creatorName = q.respondentName;
        }
        return new JSONObject().put("FeedbackId", q.id).put("Name", q.name).put("Status", q.isOpen())
                .put("CreatedTime", StubHttp.date(q.created)).put("CreatedTimeDisplay", display(q.created))
                .put("SubmitCount", q.submissions.size()).put("CreatorName", creatorName)
                .put("CreatorRole", q.creatorRole).put("IsShared", !q.creatorId.equals(viewerId))
                .put("TemplateId", q.templateId).put("OpenToCoach", q.openToCoach)
                .put("OpenToManager", q.openToManager).put("ExpireTime", StubHttp.date(q.expires))
                .put("ExpireTimeDisplay", display(q.expires)).put("QuestionCount", q.items.size());
    }

    private static synchronized Object feedbackItems(StubHttp.Request req) throws JSONException {
        Questionnaire q = FEEDBACKS.get(StubHttp.id(req.param("feedbackId")));
        JSONObject out = new JSONObject();
        JSONArray items = new JSONArray();
        if (q != null) {
            out.put("TemplateId", q.templateId);
            for (JSONObject item : q.items) {
                items.put(new JSONObject(item.toString()).put("FeedbackId", q.id));
            }
        }
        return out.put("FeedbackItems", items);
    }

    /**
     * One question for each competency id, in the order asked (the client pairs them by index with
     * the competencies it chose). A seed entry naming the competency wins; otherwise the generic
     * entries (no CompetencyId) are taken by the competency's index in the app section's
     * competencies, or by its index in the request.
     */
    private static Object competencyQuestions(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        String body = req.body().trim();
        JSONArray ids = body.isEmpty() ? new JSONArray() : new JSONArray(body);
        JSONArray seedQuestions = seed().optJSONArray("competencyQuestions");
        List<JSONObject> generic = new ArrayList<JSONObject>();
        for (int i = 0; seedQuestions != null && i < seedQuestions.length(); i++) {
            JSONObject e = seedQuestions.optJSONObject(i);
            if (e != null && e.optString("CompetencyId").isEmpty()) {
                generic.add(e);
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String competencyId = StubHttp.id(ids.optString(i));
            JSONObject entry = null;
            for (int j = 0; seedQuestions != null && j < seedQuestions.length() && entry == null; j++) {
                JSONObject e = seedQuestions.optJSONObject(j);
                if (e != null && StubHttp.id(e.optString("CompetencyId")).equals(competencyId)) {
                    entry = e;
                }
            }
            if (entry == null && !generic.isEmpty()) {
                int index = competencyIndex(competencyId);
                entry = generic.get((index >= 0 ? index : i) % generic.size());
            }
            if (entry == null) {
                continue;
            }
            String questionId = UUID.nameUUIDFromBytes((competencyId + "/" + text(entry.opt("Name"), "1033"))
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            out.put(new JSONObject().put("CompetencyId", competencyId).put("CompetencyQuestionId", questionId)
                    .put("Name", text(entry.opt("Name"), lang)).put("Description", text(entry.opt("Description"), lang))
                    .put("Position", i));
        }
        return new JSONObject().put("CompetencyQuestions", out);
    }

    /** A questionnaire from a CreateFeedback / PreviewFeedback body, or null when it is not usable. */
    private static Questionnaire fromBody(StubHttp.Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject base = body.optJSONObject("FeedbackBaseInfo");
        JSONArray items = body.optJSONArray("FeedbackItems");
        if (base == null || items == null || items.length() == 0) {
            return null;
        }
        Questionnaire q = new Questionnaire();
        q.templateId = StubHttp.id(base.optString("TemplateId"));
        JSONObject template = template(q.templateId);
        if (template == null) {
            return null;
        }
        q.creatorId = StubHttp.id(base.optString("CreatorId", ""));
        if (q.creatorId.isEmpty()) {
            q.creatorId = req.userId();
        }
        q.creatorRole = base.optInt("CreatorRole");
        q.respondentId = StubHttp.id(base.optString("RespondentId", ""));
        if (q.respondentId.isEmpty()) {
            q.respondentId = q.creatorId;
        }
        q.respondentName = base.optString("RespondentName", "");
        if (q.respondentName.isEmpty()) {
            q.respondentName = userName(q.respondentId);
        }
        q.competencies = base.optString("Competencies", "");
        q.openToCoach = base.optBoolean("OpenToCoach");
        q.openToManager = base.optBoolean("OpenToManager");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || item.optString("Title").trim().isEmpty()) {
                return null;
            }
            String typeId = StubHttp.id(item.optString("QuestionTypeId", ""));
            int kind = item.optInt("QuestionKind");
            JSONObject type = questionType(q.templateId, typeId, kind);
            if (type != null && !item.has("QuestionKind")) {
                kind = type.optInt("QuestionKind");
            }
            list.add(new JSONObject().put("Position", item.optInt("Position")).put("Title", item.optString("Title"))
                    .put("QuestionTypeId", typeId).put("QuestionKind", kind));
        }
        // kept in the order sent: the client's Position is not an order (new rows carry 0, copies the source's + 1)
        q.items = list;
        q.created = new Date();
        q.expires = new Date(q.created.getTime() + seed().optInt("expireDays", 14) * 24L * 3600 * 1000);
        q.name = text(template.opt("Name"), "1033") + " - " + q.respondentName + " - " + day(q.created);
        return q;
    }

    private static synchronized Object create(StubHttp.Request req) throws JSONException {
        Questionnaire q = fromBody(req);
        if (q == null) {
            return new JSONObject().put("StatusCode", 0).put("Description", "Template or questions missing");
        }
        q.id = StubHttp.newId();
        FEEDBACKS.put(q.id, q);
        return new JSONObject().put("StatusCode", 1).put("FeedbackId", q.id).put("FeedbackName", q.name)
                .put("ExpireTime", StubHttp.date(q.expires)).put("ExpireTimeDisplay", display(q.expires));
    }

    private static synchronized Object rename(StubHttp.Request req) throws JSONException {
        Questionnaire q = FEEDBACKS.get(StubHttp.id(req.param("feedbackId")));
        String title = req.json().optString("NewTitle", "").trim();
        if (q == null || title.isEmpty()) {
            return new JSONObject().put("StatusCode", 0).put("Description", q == null ? "No such feedback" : "Empty title");
        }
        q.name = title;
        return new JSONObject().put("StatusCode", 1);
    }

    /** The coach's coachees, each with the number of its questionnaires open to the coach. */
    private static synchronized Object coacheesOfFeedback(StubHttp.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : AppData.where(AppData.coachees, "CoachUserId", StubHttp.id(req.param("coachId")))) {
            String userId = AppData.gid(c, "UserId");
            int count = 0;
            for (Questionnaire q : FEEDBACKS.values()) {
                if (q.openToCoach && (userId.equals(q.creatorId) || userId.equals(q.respondentId))) {
                    count++;
                }
            }
            JSONObject u = AppData.user(userId);
            // Relationship: the one value the app knows (FeedbackGetFeedbacks always sends 0)
            out.put(new JSONObject().put("UserId", userId).put("UserName", AppData.userName(userId))
                    .put("FeedbackCount", count).put("Relationship", 0)
                    .put("PortraitId", u == null ? AppData.EMPTY : AppData.gid(u, "PortraitId")));
        }
        return new JSONObject().put("UserOfFeedbacks", out);
    }

    private static synchronized Object close(StubHttp.Request req) throws JSONException {
        Questionnaire q = FEEDBACKS.get(StubHttp.id(req.param("feedbackId")));
        if (q == null) {
            return new JSONObject().put("StatusCode", 0).put("Description", "No such feedback");
        }
        q.closed = true;
        return new JSONObject().put("StatusCode", 1);
    }

    // ---------------------------------------------------------------- pages

    private static Object preview(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        Questionnaire q = fromBody(req);
        if (q == null) {
            return StubHttp.html(page(L(lang, "Preview", "预览"),
                    "<p>" + L(lang, "The questionnaire has no questions.", "问卷没有题目。") + "</p>"));
        }
        return StubHttp.html(page(q.name, header(q, lang, false) + questions(q, lang, false)));
    }

    private static synchronized Object show(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        Questionnaire q = FEEDBACKS.get(StubHttp.id(req.param("feedbackId")));
        if (q == null) {
            return notFound(lang);
        }
        return StubHttp.html(page(q.name, header(q, lang, false) + questions(q, lang, false)));
    }

    private static synchronized Object answerForm(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        Questionnaire q = FEEDBACKS.get(StubHttp.id(req.param("feedbackId")));
        if (q == null) {
            return notFound(lang);
        }
        return StubHttp.html(form(q, lang, ""));
    }

    private static String form(Questionnaire q, String lang, String notice) throws JSONException {
        if (!q.isOpen()) {
            return page(q.name, header(q, lang, false) + "<p>"
                    + L(lang, "This questionnaire is closed.", "此问卷已结束。") + "</p>");
        }
        return page(q.name, header(q, lang, false) + notice + "<form method=\"post\">" + questions(q, lang, true)
                + "<p><button type=\"submit\">" + L(lang, "Submit", "提交") + "</button></p></form>");
    }

    private static Object submit(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        Questionnaire q;
        String name;
        int count;
        synchronized (FeedbackStub.class) {
            q = FEEDBACKS.get(StubHttp.id(req.param("feedbackId")));
            if (q == null) {
                return notFound(lang);
            }
            if (!q.isOpen()) {
                return StubHttp.html(form(q, lang, ""));
            }
            Map<String, String> fields = StubHttp.parseQuery(req.body());
            Map<Integer, String> answers = new LinkedHashMap<Integer, String>();
            for (int i = 0; i < q.items.size(); i++) {
                String value = fields.get("q" + i);
                if (value != null && !value.trim().isEmpty()) {
                    answers.put(i, value.trim());
                }
            }
            if (answers.isEmpty()) {
                return StubHttp.html(form(q, lang, "<p class=\"notice\">"
                        + L(lang, "Please answer at least one question.", "请至少回答一个问题。") + "</p>"));
            }
            q.submissions.add(answers);
            name = q.name;
            count = q.submissions.size();
        }
        String message = "New answer to \"" + name + "\" (" + count + ")";
        Events.push(q.respondentId, message);
        if (!q.creatorId.equals(q.respondentId)) {
            Events.push(q.creatorId, message);
        }
        return StubHttp.html(page(name, "<p>" + L(lang, "Thank you, your answers were saved.", "谢谢，您的回答已保存。")
                + "</p>"));
    }

    private static synchronized Object report(StubHttp.Request req) throws JSONException {
        String lang = lang(req);
        Questionnaire q = FEEDBACKS.get(StubHttp.id(req.param("feedbackId")));
        if (q == null) {
            return notFound(lang);
        }
        StringBuilder sb = new StringBuilder(header(q, lang, true));
        for (int i = 0; i < q.items.size(); i++) {
            JSONObject item = q.items.get(i);
            JSONObject type = questionType(q.templateId, item.optString("QuestionTypeId"), item.optInt("QuestionKind"));
            List<String> answers = new ArrayList<String>();
            for (Map<Integer, String> s : q.submissions) {
                if (s.containsKey(i)) {
                    answers.add(s.get(i));
                }
            }
            sb.append("<div class=\"q\"><h3>").append(i + 1).append(". ").append(esc(item.optString("Title")))
                    .append("</h3><p class=\"meta\">").append(answers.size()).append(' ')
                    .append(L(lang, "answer(s)", "份回答")).append("</p>");
            String input = type == null ? "text" : type.optString("Input", "text");
            if (answers.isEmpty()) {
                sb.append("<p>").append(L(lang, "No answers yet.", "暂无回答。")).append("</p>");
            } else if ("rating".equals(input) || "choice".equals(input)) {
                List<String> options = options(type, lang);
                Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                for (String o : options) {
                    counts.put(o, 0);
                }
                double sum = 0;
                int numbers = 0;
                for (String a : answers) {
                    counts.put(a, counts.containsKey(a) ? counts.get(a) + 1 : 1);
                    if ("rating".equals(input)) {
                        try {
                            sum += Double.parseDouble(a);
                            numbers++;
                        } catch (NumberFormatException e) {
                            // not a number: counted only
                        }
                    }
                }
                if (numbers > 0) {
                    sb.append("<p>").append(L(lang, "Average", "平均分")).append(": ")
                            .append(String.format(Locale.US, "%.1f", sum / numbers)).append("</p>");
                }
                sb.append("<table>");
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    sb.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(e.getValue())
                            .append("</td></tr>");
                }
                sb.append("</table>");
            } else {
                sb.append("<ul>");
                for (String a : answers) {
                    sb.append("<li>").append(esc(a)).append("</li>");
                }
                sb.append("</ul>");
            }
            sb.append("</div>");
        }
        return StubHttp.html(page(L(lang, "Report", "报告") + ": " + q.name, sb.toString()));
    }

    private static String header(Questionnaire q, String lang, boolean withCount) {
        StringBuilder sb = new StringBuilder("<h1>").append(esc(q.name)).append("</h1><p class=\"meta\">")
                .append(L(lang, "For", "答卷对象")).append(": ").append(esc(q.respondentName));
        if (q.competencies != null && !q.competencies.isEmpty()) {
            sb.append("<br>").append(L(lang, "Competencies", "胜任力")).append(": ").append(esc(q.competencies));
        }
        sb.append("<br>").append(L(lang, "Expires", "截止时间")).append(": ").append(display(q.expires));
        sb.append("<br>").append(L(lang, "Status", "状态")).append(": ")
                .append(q.isOpen() ? L(lang, "open", "进行中") : L(lang, "closed", "已结束"));
        if (withCount) {
            sb.append("<br>").append(L(lang, "Submitted", "已提交")).append(": ").append(q.submissions.size());
        }
        return sb.append("</p>").toString();
    }

    /** The questions, as inputs named q0, q1, ... (disabled when not a form). */
    private static String questions(Questionnaire q, String lang, boolean form) {
        StringBuilder sb = new StringBuilder();
        String disabled = form ? "" : " disabled";
        for (int i = 0; i < q.items.size(); i++) {
            JSONObject item = q.items.get(i);
            JSONObject type = questionType(q.templateId, item.optString("QuestionTypeId"), item.optInt("QuestionKind"));
            sb.append("<div class=\"q\"><h3>").append(i + 1).append(". ").append(esc(item.optString("Title")))
                    .append("</h3>");
            if (type != null) {
                sb.append("<p class=\"meta\">").append(esc(text(type.opt("Name"), lang))).append("</p>");
            }
            String input = type == null ? "text" : type.optString("Input", "text");
            if ("rating".equals(input) || "choice".equals(input)) {
                for (String o : options(type, lang)) {
                    sb.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(esc(o))
                            .append('"').append(disabled).append("> ").append(esc(o)).append("</label> ");
                }
            } else {
                sb.append("<textarea name=\"q").append(i).append("\" rows=\"3\"").append(disabled)
                        .append("></textarea>");
            }
            sb.append("</div>");
        }
        return sb.toString();
    }

    /** The answers a rating (Min..Max) or choice (Options) question type offers. */
    private static List<String> options(JSONObject type, String lang) {
        List<String> out = new ArrayList<String>();
        if ("rating".equals(type.optString("Input"))) {
            for (int v = type.optInt("Min", 1); v <= type.optInt("Max", 5); v++) {
                out.add(String.valueOf(v));
            }
        } else {
            JSONArray options = type.optJSONArray("Options");
            for (int i = 0; options != null && i < options.length(); i++) {
                out.add(text(options.opt(i), lang));
            }
        }
        return out;
    }

    private static StubHttp.Response notFound(String lang) {
        return new StubHttp.Response(404, "text/html; charset=utf-8",
                page(L(lang, "Not found", "未找到"), "<p>" + L(lang, "This questionnaire does not exist.", "此问卷不存在。")
                        + "</p>").getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:12px}.meta{color:#666;font-size:90%}"
                + ".q{margin:12px 0}.notice{color:#b00}textarea{width:100%}label{margin-right:8px}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    private static String L(String lang, String en, String zh) {
        return "2052".equals(lang) ? zh : en;
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** "yyyy-MM-dd HH:mm" UTC (the client shows the part before the space). */
    private static String display(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String day(Date d) {
        return display(d).substring(0, 10);
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
