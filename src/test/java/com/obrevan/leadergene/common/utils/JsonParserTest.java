/*
 * Feeds hand-written JSON to JsonParser's opt methods and checks the entity fields. It also checks
 * the defaults each method leaves for a missing or null key: Guid.empty for ids, false for flags,
 * empty lists for nested arrays, null for parsed times, and an empty string or null for text
 * depending on the entity. The JSON is written with single quotes and made valid by the array and
 * object helpers. The stub servers start once, before any test in the class runs.
 */
package com.obrevan.leadergene.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.common.DateTimeUtility;
import android.common.Guid;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Behavior;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.entity.Coachee;
import com.obrevan.leadergene.common.entity.CommentType;
import com.obrevan.leadergene.common.entity.Comment;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.FeedbackItems;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadergene.common.entity.Reflection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JsonParser on the server's JSON shapes (shared/gaps/server-api.md §4, §7), one test per entity
 * family; each also holds an element with missing or null keys.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
	/**
	 * Id strings reused across the JSON below; parsed ids are compared with Guid.parse of the same
	 * string.
	 */
	private static final String A = "6c0e1a2b3c4d5e6f0000000000000101";
	private static final String B = "c0000000000000000000000000000003";
	private static final String C = "1d000000000000000000000000000001";
	/**
	 * Written in the format getDateTimeString prints, so a parsed date can be compared as a
	 * string.
	 */
	private static final String T = "2024-03-01 09:00:00";

	@BeforeClass
	public static void servers() throws Exception {
		stubs.Stubs.startAll(); // the app's Urls must see the replacement servers
	}

	/**
	 * Swaps every single quote for a double quote, so no value in the test JSON may contain an
	 * apostrophe.
	 */
	private static JSONArray array(String json) throws Exception {
		return new JSONArray(json.replace('\'', '"'));
	}

	/**
	 * Same quote swap as array, for a single object.
	 */
	private static JSONObject object(String json) throws Exception {
		return new JSONObject(json.replace('\'', '"'));
	}

	@Test
	public void idpsAndCoacheeProfile() throws Exception {
		// The second element has an empty Id and a null EndTime, covering both default paths in
		// one list.
		ArrayList<IDP> idps = JsonParser.optIDPs(array("[{'Id':'" + C + "','Name':'Plan','CoacheeUserId':'" + A
				+ "','BeginTime':'" + T + "','Status':3},{'Id':'','EndTime':null}]"));
		IDP idp = idps.get(0);
		assertEquals(Guid.parse(C), idp.id);
		assertEquals(Guid.parse(A), idp.coacheeUserId);
		assertEquals("Plan", idp.name);
		assertEquals(3, idp.status);
		// beginTime is parsed into a date, and printing it back gives the original string.
		assertEquals(T, DateTimeUtility.getDateTimeString(idp.beginTime));
		assertNull(idp.endTime);
		// "No current IDP" is an object with an empty Id.
		assertEquals(Guid.empty, idps.get(1).id);
		assertNull(idps.get(1).endTime);
		// An empty Id parses to Guid.empty through the single-object method as well as the list
		// method.
		assertEquals(Guid.empty, JsonParser.optIDP(object("{'Id':''}")).id);

		// The missing ManagerUserId becomes Guid.empty, and the missing NeedNotification reads
		// false.
		Coachee coachee = JsonParser.optCoachee(object("{'UserId':'" + A + "','WaitingReflectionCount':2}"));
		assertEquals(Guid.parse(A), coachee.userId);
		assertEquals(Guid.empty, coachee.managerUserId);
		assertEquals(2, coachee.waitingReflectionCount);
		assertFalse(coachee.needNotification);
		// needNotification is true when the key is present and true.
		assertTrue(JsonParser.optCoachees(array("[{'NeedNotification':true}]")).get(0).needNotification);
	}

	@Test
	public void competenciesBehaviorsAndActions() throws Exception {
		// The first element has both Localization and a Localizations array. The second has only
		// Localization, with Localizations null, so its name and language come from the single
		// object.
		ArrayList<Competency> list = JsonParser.optCompetencies(array("[{'Id':'" + B + "','CompetencyId':'" + B
				+ "','CoacheeIdpId':'" + C + "','Score':4,'Position':2,'Localization':{'Name':'single'},"
				+ "'Localizations':[{'Id':'" + C + "','LanguageId':2052,'Name':'first','Description':'d'},{'Name':'second'}]},"
				+ "{'Id':'" + B + "','Localization':{'LanguageId':1033,'Name':'only'},'Localizations':null}]"));
		Competency first = list.get(0);
		assertEquals(Guid.parse(B), first.competencyId);
		assertEquals(Guid.parse(C), first.coacheeIdpId);
		assertEquals(4, first.score);
		assertEquals(2, first.position);
		assertEquals("first", first.localizations_Name); // the array's first entry wins
		assertEquals(2052, first.localizations_LanguageId);
		assertEquals("d", first.localizations_Description);
		assertEquals("only", list.get(1).localizations_Name);
		assertEquals(1033, list.get(1).localizations_LanguageId);
		// A missing CoacheeIdpId becomes Guid.empty.
		assertEquals(Guid.empty, list.get(1).coacheeIdpId);

		ArrayList<Behavior> behaviors = JsonParser.optBehaviors(array("[{'Id':'" + C + "','CompetencyId':'" + B
				+ "','Position':1,'CreatedTime':'" + T + "','Localizations':[{'Name':'Listens'}]},{'Id':'" + C + "'}]"));
		assertEquals(Guid.parse(B), behaviors.get(0).competencyId);
		assertEquals(T, behaviors.get(0).createdTime); // kept raw
		assertEquals("Listens", behaviors.get(0).localizations_Name);
		// For behaviors, missing localizations and a missing CreatedTime give empty strings, not
		// null.
		assertEquals("", behaviors.get(1).localizations_Name);
		assertEquals("", behaviors.get(1).createdTime);

		// An action's competencyId comes from CoacheeIdpCompetencyId and when comes from
		// CreatedTime.
		Action action = JsonParser.optActions(array("[{'Id':'" + C + "','CoacheeIdpCompetencyId':'" + B
				+ "','Action':'Summarise','CreatedTime':'Every Friday'}]")).get(0);
		assertEquals(Guid.parse(B), action.competencyId);
		assertEquals("Summarise", action.action);
		assertEquals("Every Friday", action.when); // free text, not a time
		// A missing Comment key leaves an empty string.
		assertEquals("", action.comment);
	}

	@Test
	public void casesFavoritesAndNews() throws Exception {
		// The second element is an empty object, which exercises every default of the cases parser
		// at once.
		JSONArray json = array("[{'Id':'" + C + "','Type':1,'VideoUrl':'http://video.example/1.mp4','CreatedTime':'" + T
				+ "','Localizations':[{'LanguageId':1033,'Title':'Title','Preview':'Pre','Content':'Body'}]},{}]");
		// ImageList is a string that holds a JSON array.
		json.getJSONObject(0).put("ImageList", array("[{'ImageId':'" + B + "'},{'ImageId':'" + C + "'}]").toString());
		ArrayList<Cases> cases = JsonParser.optCases(json);
		Cases first = cases.get(0);
		// The ImageList string is parsed a second time into a list of image ids, kept in order.
		assertEquals(2, first.imageList.size());
		assertEquals(Guid.parse(B), first.imageList.get(0));
		assertEquals(Guid.parse(C), first.imageList.get(1));
		assertEquals("Title", first.localizations_Title);
		assertEquals("Body", first.localizations_Content);
		assertEquals("http://video.example/1.mp4", first.videoUrl);
		assertEquals(T, DateTimeUtility.getDateTimeString(first.createdTime));
		// For the empty object the image list is empty, while the title and created time stay
		// null, unlike the empty strings behaviors get.
		assertTrue(cases.get(1).imageList.isEmpty());
		assertNull(cases.get(1).localizations_Title);
		assertNull(cases.get(1).createdTime);

		// Favourite cases use other key names: CaseId, Title and CaseType map to id,
		// localizations_Title and type. No time is read.
		Cases fav = JsonParser.optFavCases(array("[{'CaseId':'" + C + "','Title':'Fav','CaseType':2}]")).get(0);
		assertEquals(Guid.parse(C), fav.id);
		assertEquals("Fav", fav.localizations_Title);
		assertEquals(2, fav.type);
		assertNull(fav.createdTime);

		ArrayList<News> news = JsonParser.optNewses(array("[{'Id':'" + C + "','ImageList':'[]','IsEnabled':true,"
				+ "'ExternalUrl':'http://news.example','Localizations':[{'Title':'New','Content':'Text'}]},"
				+ "{'Id':'" + B + "','Localizations':null}]"));
		// For news, ImageList stays the raw string rather than being parsed into ids as it is for
		// cases.
		assertEquals("[]", news.get(0).imageList);
		assertTrue(news.get(0).isEnable);
		// The parsed field keeps its capitalised name, ExternalUrl.
		assertEquals("http://news.example", news.get(0).ExternalUrl);
		assertEquals("New", news.get(0).localizations_Title);
		// A missing IsEnabled reads false, and null Localizations leave the title null.
		assertFalse(news.get(1).isEnable);
		assertNull(news.get(1).localizations_Title);
	}

	@Test
	public void reflectionsAndComments() throws Exception {
		// The second reflection has Participants null, which must yield an empty list, not null.
		ArrayList<Reflection> reflections = JsonParser.optReflections(array("[{'Id':'" + C + "','CreatorUserId':'" + A
				+ "','Subject':'S','Status':1,'Type':2,'UnreadMsgCount':3,'CreatedTime':'" + T + "','Participants':["
				+ "{'ReflectionId':'" + C + "','UserId':'" + A + "','Role':0,'User':{'Name':'Lily','PortraitId':'" + B + "'}},"
				+ "{'UserId':'" + B + "','Role':1}]},{'Id':'" + B + "','Participants':null}]"));
		Reflection r = reflections.get(0);
		assertEquals("S", r.subject);
		assertEquals(1, r.status);
		assertEquals(2, r.type);
		assertEquals(3, r.unreadMsgCount);
		assertEquals(2, r.participants.size());
		// A participant's name and portrait come from the nested User object; without it the name
		// stays null.
		assertEquals("Lily", r.participants.get(0).name);
		assertEquals(Guid.parse(B), r.participants.get(0).portraitId);
		// The role is read even when the participant has no User object.
		assertEquals(1, r.participants.get(1).role);
		assertNull(r.participants.get(1).name);
		assertTrue(reflections.get(1).participants.isEmpty());

		ArrayList<Comment> comments = JsonParser.optComments(array("[{'Id':'" + B + "','ReflectionId':'" + C
				+ "','Type':10,'Text':'hi','AttachmentsJson':'{}','CreatedTime':'" + T + "'},{'Type':5}]"));
		// Type 10 maps to CommentType.USER and type 5 to CommentType.SYSTEM.
		assertEquals(CommentType.USER, comments.get(0).type);
		assertEquals(Guid.parse(C), comments.get(0).reflectionId);
		assertEquals("{}", comments.get(0).attachmentsJson);
		assertEquals(T, DateTimeUtility.getDateTimeString(comments.get(0).createdTime));
		assertEquals(CommentType.SYSTEM, comments.get(1).type);
		// A missing Text gives an empty string and a missing CreatedTime gives null.
		assertEquals("", comments.get(1).text);
		assertNull(comments.get(1).createdTime);
	}

	@Test
	public void feedbackQuestionnairesTemplatesAndQuestions() throws Exception {
		ArrayList<Feedback> feedbacks = JsonParser.optFeedbacks(array("[{'FeedbackId':'" + C + "','Name':'Q','Status':true,"
				+ "'CreatedTimeDisplay':'2024-05-01 10:00','SubmitCount':2,'OpenToCoach':true,'QuestionCount':5,"
				+ "'TemplateId':'" + B + "'},{'FeedbackId':'" + B + "'}]"));
		Feedback open = feedbacks.get(0);
		assertTrue(open.status); // a boolean here
		assertTrue(open.openToCoach);
		// CreatedTimeDisplay is kept as the raw string; it is not parsed.
		assertEquals("2024-05-01 10:00", open.createdTimeDisplay);
		assertEquals(2, open.submitCount);
		assertEquals(5, open.questionCount);
		assertEquals(Guid.parse(B), open.templateId);
		// A missing Status reads false and a missing TemplateId reads Guid.empty.
		assertFalse(feedbacks.get(1).status);
		assertEquals(Guid.empty, feedbacks.get(1).templateId);

		FeedbackItems items = JsonParser.optFeedbackItems(object("{'TemplateId':'" + B + "','FeedbackItems':["
				+ "{'FeedbackId':'" + C + "','Title':'How?','Position':1,'QuestionKind':2}]}"));
		assertEquals(Guid.parse(B), items.templateId);
		assertEquals("How?", items.feedbackItems.get(0).title);
		assertEquals(2, items.feedbackItems.get(0).questionKind);
		// A null FeedbackItems array yields an empty list.
		assertTrue(JsonParser.optFeedbackItems(object("{'FeedbackItems':null}")).feedbackItems.isEmpty());

		assertEquals("Free", JsonParser.optFeedbackTemplates(array("[{'TemplateId':'" + B + "','Name':'Free','Position':3}]"))
				.get(0).name);
		ArrayList<FeedbackTemplateQuestionTypes> types = JsonParser.optFeedbackGetTemplateQuestionTypes(array("["
				+ "{'TemplateId':'" + B + "','QuestionTypes':[{'QuestionTypeId':'" + C + "','Name':'Scale','IsDefault':true,"
				+ "'QuestionKind':1}]},{'TemplateId':'" + C + "'}]"));
		// Question types nest under each template. A template without the QuestionTypes key gets
		// an empty list.
		assertEquals(Guid.parse(C), types.get(0).feedbackQuestionTypes.get(0).questionTypeId);
		assertTrue(types.get(0).feedbackQuestionTypes.get(0).isDefault);
		assertEquals(1, types.get(0).feedbackQuestionTypes.get(0).questionKind);
		assertTrue(types.get(1).feedbackQuestionTypes.isEmpty());

		assertEquals(Guid.parse(C), JsonParser.optFeedbackCompetencyQuestions(array("[{'CompetencyId':'" + B
				+ "','CompetencyQuestionId':'" + C + "','Name':'n','Position':3}]")).get(0).competencyQuestionId);
		// A missing UserId gives Guid.empty.
		assertEquals(Guid.empty, JsonParser.optFeedbackMembers(array("[{'UserName':'Lily'}]")).get(0).userId);
	}
}
