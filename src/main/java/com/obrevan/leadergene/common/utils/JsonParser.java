/*
 * Turns server JSON into the app's entity objects, with one static method per entity and, for
 * most, a plural companion that walks a JSONArray and passes each element in order to the
 * single-object method. Fields are read with lenient getters, so a missing key leaves the org.json
 * default (empty string, 0 or false) instead of throwing. Ids go through JsonUtility.optGuid, and
 * some timestamps go through DateTimeUtility.covertStringToDate while others stay raw strings.
 * From each nested Localizations array, only the first element is used. The class has no fields,
 * so no state is shared and the methods can be called in any order.
 */
package com.obrevan.leadergene.common.utils;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Behavior;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.entity.Coachee;
import com.obrevan.leadergene.common.entity.Comment;
import com.obrevan.leadergene.common.entity.CommentType;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.FeedbackCompetencyQuestion;
import com.obrevan.leadergene.common.entity.FeedbackItem;
import com.obrevan.leadergene.common.entity.FeedbackItems;
import com.obrevan.leadergene.common.entity.FeedbackMember;
import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadergene.common.entity.FeedbackTemplate;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.entity.ReflectionMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Builds an IDP from one object, converting its three time fields to dates; Status becomes 0
	 * when absent. optIDPs repeats this same key mapping inline for arrays, so a new IDP key has
	 * to be added in both places.
	 */
	public static IDP optIDP(JSONObject json) {
		IDP item = new IDP();
		item.id = JsonUtility.optGuid(json, "Id");
		item.name = json.optString("Name");
		item.coacheeUserId = JsonUtility.optGuid(json, "CoacheeUserId");
		item.beginTime = DateTimeUtility.covertStringToDate(json.optString("BeginTime"));
		item.endTime = DateTimeUtility.covertStringToDate(json.optString("EndTime"));
		item.status = json.optInt("Status");
		item.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime"));
		return item;
	}
	
	/**
	 * Maps each element through optCompetency and keeps server order; an empty array gives an
	 * empty list.
	 */
	public static ArrayList<Competency> optCompetencies(JSONArray jsonArray) {
		ArrayList<Competency> competencies = new ArrayList<Competency>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Competency item = optCompetency(json);
			competencies.add(item);
		}
		return competencies;
	}
	
	/**
	 * Reads score and position, then fills the four localization fields from a single Localization
	 * object, from the first entry of a Localizations array, or from both.
	 */
	public static Competency optCompetency(JSONObject json) {
		Competency item = new Competency();
		item.id = JsonUtility.optGuid(json, "Id");
		item.coacheeIdpId = JsonUtility.optGuid(json, "CoacheeIdpId");
		item.competencyId = JsonUtility.optGuid(json, "CompetencyId");
		item.score = json.optInt("Score");
		item.position = json.optInt("Position"); 
		JSONObject localizationsJson = json.optJSONObject("Localization");
		// When neither localization shape is present, the localization fields keep whatever the
		// Competency constructor gave them.
		if (localizationsJson != null){
			item.localizations_Id = JsonUtility.optGuid(localizationsJson, "Id");
			item.localizations_LanguageId = localizationsJson.optInt("LanguageId");
			item.localizations_Name = localizationsJson.optString("Name");
			item.localizations_Description = localizationsJson.optString("Description");
		}
		// This is checked second, so when a payload carries both shapes the array's first entry
		// wins: Localization Name "A" with Localizations[0] Name "B" leaves localizations_Name as
		// "B".
		JSONArray localizationArray = json.optJSONArray("Localizations");
		// The length check means an empty Localizations array leaves the values taken from
		// Localization in place.
		if (localizationArray != null && localizationArray.length() > 0) {
			JSONObject localization = localizationArray.optJSONObject(0);
			item.localizations_Id = JsonUtility.optGuid(localization, "Id");
			item.localizations_LanguageId = localization.optInt("LanguageId");
			item.localizations_Name = localization.optString("Name");
			item.localizations_Description = localization.optString("Description");
		}
		return item;
	}
	
	/**
	 * Builds each behavior inline rather than through a single-item helper. createdTime stays as
	 * the raw server string, not a converted date as in optIDP.
	 */
	public static ArrayList<Behavior> optBehaviors(JSONArray jsonArray) {
		ArrayList<Behavior> behaviors = new ArrayList<Behavior>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Behavior item = new Behavior();
			item.id = JsonUtility.optGuid(json, "Id");
			item.competencyId = JsonUtility.optGuid(json, "CompetencyId");
			item.position = json.optInt("Position");
			item.createdTime = json.optString("CreatedTime");
			JSONArray array= json.optJSONArray("Localizations");
			// Only index 0 is read, so any further localizations in the array are ignored.
			if (array != null && array.length() > 0) {
				JSONObject js = array.optJSONObject(0);
				item.localizations_Id = JsonUtility.optGuid(js, "Id");
				item.localizations_LanguageId= js.optInt("LanguageId");
				item.localizations_Name = js.optString("Name");
				item.localizations_Description = js.optString("Description");
			}
			behaviors.add(item);
		}
		return behaviors;
	}
	
	/**
	 * Key and field names differ here: competencyId comes from CoacheeIdpCompetencyId and when
	 * comes from CreatedTime, which is kept as a string.
	 */
	public static ArrayList<Action> optActions(JSONArray jsonArray) {
		ArrayList<Action> actions = new ArrayList<Action>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Action item = new Action();
			item.id = JsonUtility.optGuid(json, "Id");
			item.competencyId = JsonUtility.optGuid(json, "CoacheeIdpCompetencyId");
			item.action = json.optString("Action");
			item.when = json.optString("CreatedTime");
			item.comment = json.optString("Comment");
			actions.add(item);
		}
		return actions;
	}
	
	/**
	 * Walks the array through optNews, preserving element order.
	 */
	public static ArrayList<News> optNewses(JSONArray jsonArray){
		ArrayList<News> newses = new ArrayList<News>();
		for (int i= 0;i<jsonArray.length();i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			News item = optNews(json);
			newses.add(item);
		}
		return newses;
	}
	
	/**
	 * imageList keeps the raw ImageList string, whereas optCase decodes the same key into ids.
	 * isEnable is read from IsEnabled, and the times stay strings.
	 */
	public static News optNews (JSONObject json) {
		News item = new News();
		item.id = JsonUtility.optGuid(json, "Id");
		item.type = json.optInt("Type");
		item.imageList =json.optString("ImageList");
		item.beginTime = json.optString("BeginTime");
		item.endTime = json.optString("EndTime");
		item.isRecommended = json.optBoolean("IsRecommended");
		item.isEnable = json.optBoolean("IsEnabled");
		item.createdTime = json.optString("CreatedTime");
		item.ExternalUrl = json.optString("ExternalUrl");
		item.ExternalUrlName = json.optString("ExternalUrlName");
		JSONArray array = json.optJSONArray("Localizations");
		// Title and Content come from the first localization only and stay at their defaults when
		// the array is missing or empty.
		if (array != null && array.length() > 0){
			JSONObject js = array.optJSONObject(0);
			item.localizations_Title = js.optString("Title");
			item.localizations_Content = js.optString("Content");
		}
		return item;
	}
	
	/**
	 * Walks the array through optCase, preserving element order.
	 */
	public static ArrayList<Cases> optCases(JSONArray jsonArray){
		ArrayList<Cases> cases = new ArrayList<Cases>();
		for (int i= 0;i<jsonArray.length();i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Cases item = optCase(json);
			cases.add(item);
		}
		return cases;
	}
	
	/**
	 * Parses a full case. Its ImageList value is itself JSON array text stored as a string, so
	 * optImageIds decodes it into image ids.
	 */
	public static Cases optCase(JSONObject json){
		Cases item = new Cases();
		item.id = JsonUtility.optGuid(json, "Id");
		item.status = json.optInt("Status");
		item.type = json.optInt("Type");
		item.imageList = optImageIds(json.optString("ImageList"));
		item.creatorUserId = JsonUtility.optGuid(json, "CreatorUserId");
		item.author = json.optString("Author");
		item.videoUrl = json.optString("VideoUrl");
		item.isRecommended = json.optBoolean("IsRecommended");
		item.createdTime =  DateTimeUtility.covertStringToDate(json.optString("CreatedTime"));
		JSONArray array = json.optJSONArray("Localizations");
		// LanguageId is taken from the same first localization as title, preview and content, so
		// the four values always describe one language.
		if (array != null && array.length() > 0){
			JSONObject js = array.optJSONObject(0);
			item.localizations_Title = js.optString("Title");
			item.localizations_Preview = js.optString("Preview");
			item.localizations_Content = js.optString("Content");
			item.localizations_LanguageId = js.optInt("LanguageId");
		}
		return item;
	} 
	
	/**
	 * Decodes JSON array text whose objects each carry an ImageId; a two-element array yields two
	 * Guids in array order.
	 */
	public static ArrayList<Guid> optImageIds(String imageIdsStr){
		ArrayList<Guid> imageIds = new ArrayList<Guid>();
        try {
			// An empty string, which optString returns for a missing key, is not valid array text,
			// so this constructor throws and the method returns an empty list.
			JSONArray array = new JSONArray(imageIdsStr);
			for (int i = 0; i < array.length(); i++) {
				Guid id = JsonUtility.optGuid(array.optJSONObject(i), "ImageId");
				imageIds.add(id);
			}
			
		} catch (JSONException e) {
			// Malformed image list: return the ids parsed so far
		}
		
		return imageIds;
	}
	
	/**
	 * Favourite lists come in a different shape, so their elements go through optFavCase rather
	 * than optCase.
	 */
	public static ArrayList<Cases> optFavCases(JSONArray jsonArray){
		ArrayList<Cases> cases = new ArrayList<Cases>();
		for (int i= 0;i<jsonArray.length();i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Cases item = optFavCase(json);
			cases.add(item);
		}
		return cases;
	}
	
	/**
	 * Sets only id, title, created time and type, read from CaseId, Title, CreatedTime and
	 * CaseType. Every other Cases field keeps its default, so favourites carry no images, content
	 * or author.
	 */
	public static Cases optFavCase(JSONObject json){
		Cases item = new Cases();
		item.id = JsonUtility.optGuid(json, "CaseId");
		item.localizations_Title = json.optString("Title");
		item.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime"));
		item.type = json.optInt("CaseType");
		return item;
	} 
	
	/**
	 * Walks the array through optReflection, preserving element order.
	 */
	public static ArrayList<Reflection> optReflections(JSONArray jsonArray){
		ArrayList<Reflection> reflections = new ArrayList<Reflection>();
		for (int i=0; i< jsonArray.length(); i++){
			JSONObject json = jsonArray.optJSONObject(i);
			Reflection item = optReflection(json);
			reflections.add(item);
		}
		return reflections;
	}
	
	/**
	 * Maps the reflection's scalar fields, with ints such as UnreadMsgCount defaulting to 0, then
	 * builds its participant list.
	 */
	public static Reflection optReflection(JSONObject json){
		Reflection item = new Reflection();
		item.id = JsonUtility.optGuid(json, "Id");
		item.creatorUserId = JsonUtility.optGuid(json, "CreatorUserId");
		item.competencyId = JsonUtility.optGuid(json, "CompetencyId");
		item.subject = json.optString("Subject");
		item.content = json.optString("Content");
		item.creatorRole = json.optInt("CreatorRole");
		item.status = json.optInt("Status");
		item.type = json.optInt("Type");
		item.unreadMsgCount = json.optInt("UnreadMsgCount");
		item.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime"));
		// The list is created before Participants is checked, so a reflection without that key
		// still has an empty, non-null participant list.
		item.participants = new ArrayList<ReflectionMember>();
		JSONArray array = json.optJSONArray("Participants");
		if (array != null){
			for (int i= 0; i< array.length();i++){
				JSONObject js = array.optJSONObject(i);
				item.participants.add(optReflectionMember(js));
			}
		}
		
		return item;
	}
	
	/**
	 * Role and status are int codes defaulting to 0. name and portraitId come only from the nested
	 * User object and stay unset when it is absent.
	 */
	public static ReflectionMember optReflectionMember(JSONObject json){
		ReflectionMember item = new ReflectionMember();
		item.reflectionId = JsonUtility.optGuid(json, "ReflectionId");
		item.userId = JsonUtility.optGuid(json, "UserId");
		item.role = json.optInt("Role");
		item.status = json.optInt("Status");
		JSONObject userJson = json.optJSONObject("User");
		if(userJson != null){
			item.name = userJson.optString("Name");
			item.portraitId = JsonUtility.optGuid(userJson, "PortraitId");
		}
		return item;
	}
	
	/**
	 * Walks the array through optFeedbackMember, preserving element order.
	 */
	public static ArrayList<FeedbackMember> optFeedbackMembers(JSONArray jsonArray) {
		ArrayList<FeedbackMember> feedbackMembers = new ArrayList<FeedbackMember>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			FeedbackMember feedbackMember = optFeedbackMember(json);
			feedbackMembers.add(feedbackMember);
		}
		return feedbackMembers;
	}
	
	/**
	 * Reads a flat member record: relationship stays a raw int code, and feedbackCount is 0 when
	 * absent.
	 */
	public static FeedbackMember optFeedbackMember(JSONObject json) {
		FeedbackMember feedbackMember = new FeedbackMember();
		feedbackMember.userId = JsonUtility.optGuid(json, "UserId");
		feedbackMember.userName = json.optString("UserName");
		feedbackMember.feedbackCount = json.optInt("FeedbackCount");
		feedbackMember.relationship = json.optInt("Relationship");
		feedbackMember.portraitId = JsonUtility.optGuid(json, "PortraitId");
		return feedbackMember;
	}
	
	public static ArrayList<Feedback> optFeedbacks(JSONArray jsonArray) {
		ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Feedback feedback = optFeedback(json);
			feedbacks.add(feedback);
		}
		return feedbacks;
	}
	
	/**
	 * Status is a boolean here, unlike the int statuses elsewhere, so a missing key reads as
	 * false. Created and expire times are kept both as raw strings and as the server's display
	 * text, with no date conversion.
	 */
	public static Feedback optFeedback(JSONObject json) {
		Feedback feedback = new Feedback();
		feedback.feedbackId = JsonUtility.optGuid(json, "FeedbackId");
		feedback.name = json.optString("Name");
		feedback.status = json.optBoolean("Status");
		feedback.createdTime = json.optString("CreatedTime");
		feedback.createdTimeDisplay = json.optString("CreatedTimeDisplay");
		feedback.submitCount = json.optInt("SubmitCount");
		feedback.creatorName = json.optString("CreatorName");
		feedback.creatorRole = json.optInt("CreatorRole");
		feedback.isShared = json.optBoolean("IsShared");
		feedback.templateId = JsonUtility.optGuid(json, "TemplateId");
		feedback.openToCoach = json.optBoolean("OpenToCoach");
		feedback.openToManager = json.optBoolean("OpenToManager");
		feedback.expireTime = json.optString("ExpireTime");
		feedback.expireTimeDisplay = json.optString("ExpireTimeDisplay");
		feedback.questionCount = json.optInt("QuestionCount");
		return feedback;
	}
	
	/**
	 * Reads one template id plus its FeedbackItems array. Items are appended in array order to the
	 * list held by the returned object; a missing array adds nothing.
	 */
	public static FeedbackItems optFeedbackItems(JSONObject json) {
		FeedbackItems feedbackItems = new FeedbackItems();
		feedbackItems.templateId = JsonUtility.optGuid(json, "TemplateId");
		JSONArray jsonArray = json.optJSONArray("FeedbackItems");
		if (jsonArray != null) {
			for (int i=0; i < jsonArray.length(); i++) {
				JSONObject js = jsonArray.optJSONObject(i);
				FeedbackItem feedbackItem = optFeedbackItem(js);
				feedbackItems.feedbackItems.add(feedbackItem);
			}
		}
		return feedbackItems;
	}
	
	/**
	 * questionKind is an int code that is 0 when absent.
	 */
	public static FeedbackItem optFeedbackItem(JSONObject json) {
		FeedbackItem feedbackItem = new FeedbackItem();
		feedbackItem.feedbackId = JsonUtility.optGuid(json, "FeedbackId");
		feedbackItem.title = json.optString("Title");
		feedbackItem.position = json.optInt("Position");
		feedbackItem.questionKind = json.optInt("QuestionKind");
		return feedbackItem;
	}
	
	/**
	 * Walks the array through optFeedbackTemplate, preserving element order.
	 */
	public static ArrayList<FeedbackTemplate> optFeedbackTemplates(JSONArray jsonArray) {
		ArrayList<FeedbackTemplate> feedbackTemplates = new ArrayList<FeedbackTemplate>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			FeedbackTemplate feedbackTemplate = optFeedbackTemplate(json);
			feedbackTemplates.add(feedbackTemplate);
		}
		return feedbackTemplates;
	}
	
	public static FeedbackTemplate optFeedbackTemplate(JSONObject json) {
		FeedbackTemplate feedbackTemplate = new FeedbackTemplate();
		feedbackTemplate.templateId = JsonUtility.optGuid(json, "TemplateId");
		feedbackTemplate.name = json.optString("Name");
		feedbackTemplate.position = json.optInt("Position");
		return feedbackTemplate;
	}
	
	/**
	 * Each element pairs a template id with that template's question types.
	 */
	public static ArrayList<FeedbackTemplateQuestionTypes> optFeedbackGetTemplateQuestionTypes(JSONArray jsonArray) {
		ArrayList<FeedbackTemplateQuestionTypes> feedbackTemplateQuestionTypes = new ArrayList<FeedbackTemplateQuestionTypes>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			FeedbackTemplateQuestionTypes feedbackGetTemplateQuestionType = optFeedbackGetTemplateQuestionType(json);
			feedbackTemplateQuestionTypes.add(feedbackGetTemplateQuestionType);
		}
		return feedbackTemplateQuestionTypes;
	}
	
	public static FeedbackTemplateQuestionTypes optFeedbackGetTemplateQuestionType(JSONObject json) {
		FeedbackTemplateQuestionTypes feedbackGetTemplateQuestionType = new FeedbackTemplateQuestionTypes();
		feedbackGetTemplateQuestionType.templateId = JsonUtility.optGuid(json, "TemplateId");
		// The list is created up front, so the result carries an empty list rather than null when
		// QuestionTypes is absent.
		feedbackGetTemplateQuestionType.feedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();
		JSONArray jsonArray = json.optJSONArray("QuestionTypes");
		if (jsonArray != null) {
			for (int i=0; i < jsonArray.length(); i++) {
				JSONObject js = jsonArray.optJSONObject(i);
				FeedbackQuestionType feedbackQuestionType = optFeedbackQuestionTypes(js);
				feedbackGetTemplateQuestionType.feedbackQuestionTypes.add(feedbackQuestionType);
			}
		}
		return feedbackGetTemplateQuestionType;
	}
	
	/**
	 * Parses a single question type object; isDefault is false and questionKind is 0 when their
	 * keys are missing.
	 */
	public static FeedbackQuestionType optFeedbackQuestionTypes(JSONObject json) {
		FeedbackQuestionType feedbackQuestionType = new FeedbackQuestionType();
		feedbackQuestionType.questionTypeId = JsonUtility.optGuid(json, "QuestionTypeId");
		feedbackQuestionType.name = json.optString("Name");
		feedbackQuestionType.position = json.optInt("Position");
		feedbackQuestionType.isDefault = json.optBoolean("IsDefault");
		feedbackQuestionType.questionKind = json.optInt("QuestionKind");
		return feedbackQuestionType;
	}
	
	/**
	 * Walks the array through optFeedbackCompetencyQuestion, preserving element order.
	 */
	public static ArrayList<FeedbackCompetencyQuestion> optFeedbackCompetencyQuestions(JSONArray jsonArray) {
		ArrayList<FeedbackCompetencyQuestion> competencyQuestions = new ArrayList<FeedbackCompetencyQuestion>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			FeedbackCompetencyQuestion competencyQuestion = optFeedbackCompetencyQuestion(json);
			competencyQuestions.add(competencyQuestion);
		}
		return competencyQuestions;
	}
	
	public static FeedbackCompetencyQuestion optFeedbackCompetencyQuestion(JSONObject json) {
		FeedbackCompetencyQuestion competencyQuestion = new FeedbackCompetencyQuestion();
		competencyQuestion.competencyId = JsonUtility.optGuid(json, "CompetencyId");
		competencyQuestion.competencyQuestionId = JsonUtility.optGuid(json, "CompetencyQuestionId");
		competencyQuestion.name = json.optString("Name");
		competencyQuestion.description = json.optString("Description");
		competencyQuestion.position = json.optInt("Position");
		return competencyQuestion;
	}
	
	/**
	 * Walks the array through optComment, preserving element order.
	 */
	public static ArrayList<Comment> optComments(JSONArray jsonArray){
		ArrayList<Comment> comments = new ArrayList<Comment>();
		for (int i=0; i< jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Comment item = optComment(json);
			comments.add(item);
		}
		
		return comments;
	}
	
	public static Comment optComment(JSONObject json){
		Comment item = new Comment();
		item.id = JsonUtility.optGuid(json, "Id");
		item.reflectionId = JsonUtility.optGuid(json, "ReflectionId");
		item.creatorUserId = JsonUtility.optGuid(json, "CreatorUserId");
		// The Type integer, 0 when the key is missing, is passed to CommentType.valueOf to get the
		// comment type.
		item.type = CommentType.valueOf(json.optInt("Type"));
		item.text = json.optString("Text");
		// Attachments arrive as a JSON string and are kept unparsed in attachmentsJson.
		item.attachmentsJson = json.optString("AttachmentsJson");
		item.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime"));
		return item;
	}

	/**
	 * Applies the same key mapping as optIDP to each element, inline.
	 */
	public static ArrayList<IDP> optIDPs(JSONArray jsonArray){
		ArrayList<IDP> idps = new ArrayList<IDP>();
		for (int i= 0;i< jsonArray.length() ;i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			IDP item = new IDP();
			item.id = JsonUtility.optGuid(json, "Id");
			item.name = json.optString("Name");
			item.coacheeUserId = JsonUtility.optGuid(json, "CoacheeUserId");
			item.beginTime = DateTimeUtility.covertStringToDate(json.optString("BeginTime"));
			item.endTime = DateTimeUtility.covertStringToDate(json.optString("EndTime"));
			item.status = json.optInt("Status");
			item.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime"));
			idps.add(item);
		}
		return idps;
	}
	
	public static ArrayList<Coachee> optCoachees(JSONArray jsonArray){
		ArrayList<Coachee> coachees = new ArrayList<Coachee>();
		for (int i= 0; i< jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Coachee item = optCoachee(json);
			coachees.add(item);
		}
		
		return coachees;
	}
	
	/**
	 * waitingReflectionCount is 0 and needNotification is false when their keys are absent.
	 */
	public static Coachee optCoachee(JSONObject json){
		Coachee coachee = new Coachee();
		coachee.userId = JsonUtility.optGuid(json, "UserId");
		coachee.managerUserId = JsonUtility.optGuid(json, "ManagerUserId");
		coachee.waitingReflectionCount = json.optInt("WaitingReflectionCount");
		coachee.needNotification = json.optBoolean("NeedNotification");
		return coachee;
	}
}
