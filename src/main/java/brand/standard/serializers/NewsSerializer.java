package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.NewsEntity;
import brand.standard.entities.NewsFamilyEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes news and news families through JsonWriter under per-field flags and reads them from JSON
 * text. Each String-returning overload builds its own writer and returns the result of close().
 * The writer overloads let callers embed the output in a larger document.
 */
public class NewsSerializer {
	/**
	 * BrandId is never written here, though deserializeNewsFamily reads it, so a round trip
	 * through this class drops it.
	 */
	public static void serializeNewsFamily(JsonWriter writer, NewsFamilyEntity newsFamily,
			NewsFamilyEntityFormat newsFamilyFormat) {
		writer.beginObject();
		if (newsFamilyFormat.Id) {
			writer.name("Id").value(newsFamily.id);
		}
		if (newsFamilyFormat.Position) {
			writer.name("Position").value(newsFamily.position);
		}
		if (newsFamilyFormat.Metadata) {
			writer.name("Metadata").value(newsFamily.metadata);
		}
		writer.endObject();
	}

	/**
	 * Serializes a list of NewsFamilyEntity objects to a JSON string.
	 * 
	 * @param newsFamilies
	 *            The list of NewsFamilyEntity.
	 * @param newsFamilyFormat
	 *            The NewsFamily format.
	 * @return The JSON representing the NewsFamilies.
	 */
	public static String serializeNewsFamilies(List<NewsFamilyEntity> newsFamilies,
			NewsFamilyEntityFormat newsFamilyFormat) {
		JsonWriter writer = new JsonWriter();
		serializeNewsFamilies(writer, newsFamilies, newsFamilyFormat);
		return writer.close();
	}

	/**
	 * Serializes a list of NewsFamilyEntity objects to a JSON array using the
	 * given writer.
	 * 
	 * @param writer
	 *            The writer.
	 * @param newsFamilies
	 *            The list of NewsFamilyEntity.
	 * @param newsFamilyFormat
	 *            The NewsFamily format.
	 */
	public static void serializeNewsFamilies(JsonWriter writer, List<NewsFamilyEntity> newsFamilies,
			NewsFamilyEntityFormat newsFamilyFormat) {
		writer.beginArray();
		for (NewsFamilyEntity newsFamily : newsFamilies) {
			serializeNewsFamily(writer, newsFamily, newsFamilyFormat);
		}
		writer.endArray();
	}

	/**
	 * Serializes a news to a JSON string.
	 * 
	 * @param news
	 *            The news.
	 * @param newsFormat
	 *            The news format.
	 * @return The JSON representing the news.
	 */
	public static String serializeNews(NewsEntity news, NewsEntityFormat newsFormat) {
		JsonWriter writer = new JsonWriter();
		serializeNews(writer, news, newsFormat);
		return writer.close();
	}

	/**
	 * Serializes a news to a JSON object using the given writer.
	 * 
	 * @param writer
	 *            The writer.
	 * @param news
	 *            The news.
	 * @param newsFormat
	 *            The news format.
	 */
	public static void serializeNews(JsonWriter writer, NewsEntity news, NewsEntityFormat newsFormat) {
		writer.beginObject();
		if (newsFormat.Id) {
			writer.name("Id").value(news.id);
		}
		if (newsFormat.NewsFamilyId) {
			writer.name("NewsFamilyId").value(news.newsFamilyId);
		}
		if (newsFormat.Type) {
			writer.name("Type").value(news.type);
		}
		if (newsFormat.Icon) {
			writer.name("Icon").value(news.icon);
		}
		if (newsFormat.BeginDate) {
			writer.name("BeginDate").value(DateTimeUtility.getDateTimeString(news.beginDate));
		}
		if (newsFormat.EndDate) {
			writer.name("EndDate").value(DateTimeUtility.getDateTimeString(news.endDate));
		}
		if (newsFormat.CreatedDate) {
			writer.name("CreatedDate").value(DateTimeUtility.getDateTimeString(news.createdDate));
		}
		if (newsFormat.Position) {
			writer.name("Position").value(news.position);
		}
		// Title is always written, since deserializeNews reads it.
		writer.name("Title").value(news.title);
		if (newsFormat.Enabled) {
			writer.name("Enabled").value(news.enabled);
		}

		writer.endObject();
	}

	/**
	 * Serializes a list of NewsEntity objects to a JSON string.
	 * 
	 * @param newsList
	 *            The list of NewsEntity.
	 * @param newsFormat
	 *            The News format.
	 * @return The JSON representing the news.
	 */
	public static String serializeNewsList(List<NewsEntity> newsList, NewsEntityFormat newsFormat) {
		JsonWriter writer = new JsonWriter();
		serializeNewsList(writer, newsList, newsFormat);
		return writer.close();
	}

	/**
	 * Serializes a list of NewsEntity objects to a JSON array using the
	 * given writer.
	 * 
	 * @param writer
	 *            The writer.
	 * @param newsList
	 *            The list of NewsEntity.
	 * @param newsFormat
	 *            The News format.
	 */
	public static void serializeNewsList(JsonWriter writer, List<NewsEntity> newsList, NewsEntityFormat newsFormat) {
		writer.beginArray();
		for (NewsEntity news : newsList) {
			serializeNews(writer, news, newsFormat);
		}
		writer.endArray();
	}

	/**
	 * Deserializes a NewsFamily from a JSON string.
	 * 
	 * @param jsonNewsFamily
	 *            The JSON.
	 * @return The NewsFamily.
	 */
	public static NewsFamilyEntity deserializeNewsFamily(java.lang.String jsonNewsFamily) {
		// The String and JSONObject overloads share a name and differ only by parameter type. The
		// public ones parse once and hand off to the private ones.
		JSONObject objNewsFamily = JsonUtility.parseToJsonObject(jsonNewsFamily);
		return deserializeNewsFamily(objNewsFamily);
	}

	/**
	 * Deserializes a list of newsFamilys from a JSON string.
	 * 
	 * @param jsonNewsFamilys
	 *            The JSON.
	 * @return The list of newsFamilys.
	 */
	public static List<NewsFamilyEntity> deserializeNewsFamilies(java.lang.String jsonNewsFamilys) {
		List<NewsFamilyEntity> newsFamilys = new ArrayList<NewsFamilyEntity>();
		JSONArray objNewsFamilies = JsonUtility.parseToJsonArray(jsonNewsFamilys);
		// Elements that are not objects come back from optJSONObject as null and are still passed
		// on. The output keeps one entry per index.
		for (int i = 0; i < objNewsFamilies.length(); i++) {
			JSONObject item = objNewsFamilies.optJSONObject(i);
			newsFamilys.add(deserializeNewsFamily(item));
		}

		return newsFamilys;
	}

	/**
	 * Deserializes a NewsFamily from a JSON object.
	 * 
	 * @param jsonValue
	 *            The JSON object.
	 * @return The NewsFamily.
	 */
	private static NewsFamilyEntity deserializeNewsFamily(JSONObject jsonValue) {
		NewsFamilyEntity newsFamily = new NewsFamilyEntity();
		newsFamily.id = JsonUtility.optGuid(jsonValue, "Id");
		newsFamily.position = jsonValue.optInt("Position");
		newsFamily.brandId = JsonUtility.optGuid(jsonValue, "BrandId");
		newsFamily.metadata = jsonValue.optString("Metadata");
		return newsFamily;
	}

	/**
	 * Deserializes a list of news from a JSON string.
	 * 
	 * @param newsJsons
	 *            The JSON.
	 * @return The list of news.
	 * @throws ParseException
	 */
	public static List<NewsEntity> deserializeNewsList(java.lang.String newsJsons) throws ParseException {
		List<NewsEntity> newsList = new ArrayList<NewsEntity>();
		JSONArray jsonArray = JsonUtility.parseToJsonArray(newsJsons);
		// The first ParseException from any item's dates ends the whole list, with no partial
		// result.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			newsList.add(deserializeNews(json));
		}
		return newsList;
	}

	/**
	 * Deserializes a News from a JSON string.
	 * 
	 * @param newsJson
	 *            The JSON.
	 * @return The News.
	 * @throws ParseException
	 */
	public static NewsEntity deserializeNews(java.lang.String newsJson) throws ParseException {
		return deserializeNews(JsonUtility.parseToJsonObject(newsJson));
	}

	/**
	 * Deserializes a news from a JSON object.
	 * 
	 * @param newsJsonValue
	 *            The JSON object.
	 * @return The news.
	 * @throws ParseException
	 *             The Exception has Parse DateTime Error.
	 */
	private static NewsEntity deserializeNews(JSONObject newsJsonValue) throws ParseException {
		NewsEntity news = new NewsEntity();
		news.id = JsonUtility.optGuid(newsJsonValue, "Id");
		news.newsFamilyId = JsonUtility.optGuid(newsJsonValue, "NewsFamilyId");
		// Type and Position read as 0, and Enabled as false, when absent.
		news.type = newsJsonValue.optInt("Type");
		news.icon = JsonUtility.optGuid(newsJsonValue, "Icon");
		// Missing dates arrive as empty strings from optString; a ParseException from any of the
		// three abandons this news item.
		news.beginDate = DateTimeUtility.covertStringToDate(newsJsonValue.optString("BeginDate"));
		news.endDate = DateTimeUtility.covertStringToDate(newsJsonValue.optString("EndDate"));
		news.createdDate = DateTimeUtility.covertStringToDate(newsJsonValue.optString("CreatedDate"));
		news.position = newsJsonValue.optInt("Position");
		news.enabled = newsJsonValue.optBoolean("Enabled");
		news.title = newsJsonValue.optString("Title");
		return news;
	}

}
