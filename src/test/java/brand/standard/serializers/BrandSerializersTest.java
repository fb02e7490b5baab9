package brand.standard.serializers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonWriter;

import brand.standard.entities.AccountEntity;
import brand.standard.entities.AccountPointsChangeEntity;
import brand.standard.entities.AccountProductFavoriteFamilyEntity;
import brand.standard.entities.AccountSocialNetworkType;
import brand.standard.entities.AnswerEntity;
import brand.standard.entities.AnswerSheetEntity;
import brand.standard.entities.BrandEntity;
import brand.standard.entities.BrandExtensionEntity;
import brand.standard.entities.CommentEntity;
import brand.standard.entities.CommentTargetEntity;
import brand.standard.entities.CommentTargetType;
import brand.standard.entities.ConsumptionRecordEntity;
import brand.standard.entities.FeedbackEntity;
import brand.standard.entities.NewsEntity;
import brand.standard.entities.NewsFamilyEntity;
import brand.standard.entities.PortalAccountLogEntity;
import brand.standard.entities.ProductFamilyEntity;
import brand.standard.entities.ProductPropertyEntity;
import brand.standard.entities.ProductRelationEntity;
import brand.standard.entities.ProductRelationType;
import brand.standard.entities.QuestionEntity;
import brand.standard.entities.QuestionFamilyEntity;
import brand.standard.entities.QuestionSheetEntity;
import brand.standard.entities.SimpleStatisticsEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Each brand serializer writes an entity with every Format flag on and reads it back field for
 * field; with every flag off it writes an empty object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrandSerializersTest {

	interface Write<E, F> {
		void write(JsonWriter writer, E entity, F format);
	}

	interface Read<E> {
		E read(JSONObject json) throws Exception;
	}

	private static final AccountSocialNetworkType[] NETWORKS = { AccountSocialNetworkType.SINA_WEIBO,
			AccountSocialNetworkType.TENCENT_WEIBO, AccountSocialNetworkType.QQ, AccountSocialNetworkType.WECHAT };
	private int counter;

	@Test
	public void accountSerializer() throws Exception {
		final AccountEntity account = fill(new AccountEntity());
		// The account serializer writes its dates as epoch milliseconds, and reads them as date text.
		roundTrip(account, flags(new AccountEntityFormat()), AccountSerializer::serializeAccount,
				j -> AccountSerializer.deserializeAccount(epochToText(j, "CreatedDate", account.createdDate)));
		roundTrip(fill(new AccountProductFavoriteFamilyEntity()), flags(new AccountProductFavoriteFamilyEntityFormat()),
				AccountSerializer::serializeAccountProductFavoriteFamily,
				AccountSerializer::deserializeAccountProductFavoriteFamily);
		final ConsumptionRecordEntity record = fill(new ConsumptionRecordEntity());
		roundTrip(record, flags(new ConsumptionRecordEntityFormat()), AccountSerializer::serializeConsumptionRecord,
				j -> AccountSerializer.deserializeConsumptionRecord(epochToText(epochToText(j, "ConsumptionDate",
						record.consumptionDate), "CreatedDate", record.createdDate)));
		final AccountPointsChangeEntity change = fill(new AccountPointsChangeEntity());
		roundTrip(change, flags(new AccountPointsChangeEntityFormat()), AccountSerializer::serializeAccountPointsChange,
				j -> AccountSerializer.deserializeAccountPointsChange(epochToText(j, "CreatedDate", change.createdDate)));

		// Reading onto an account keeps what the text leaves out; reading alone gives a new entity's values.
		AccountEntity merged = AccountSerializer.deserializeAccount(
				new JSONObject("{\"FullName\":\"Ann\",\"SocialNetwork1Type\":0}"), account);
		assertEquals("Ann", merged.fullName);
		assertEquals(AccountSocialNetworkType.NONE, merged.socialNetwork1Type);
		assertFields(account, merged, "fullName", "socialNetwork1Type");
		assertFields(new AccountEntity(), AccountSerializer.deserializeAccount(new JSONObject()));
	}

	@Test
	public void answerSerializer() throws Exception {
		roundTrip(fill(new AnswerEntity()), flags(new AnswerEntityFormat()), AnswerSerializer::serializeAnswer,
				AnswerSerializer::deserializeAnswer);
		AnswerSheetEntity sheet = fill(new AnswerSheetEntity());
		sheet.answers.add(fill(new AnswerEntity()));
		AnswerSheetEntityFormat format = flags(new AnswerSheetEntityFormat());
		format.answers = flags(new AnswerEntityFormat());
		// Name and Description are only written, LanguageId only read.
		AnswerSheetEntity back = roundTrip(sheet, format, AnswerSerializer::serializeAnswerSheet,
				AnswerSerializer::deserializeAnswerSheet, "name", "description", "languageId");
		assertEquals(1, back.answers.size());
		assertFields(sheet.answers.get(0), back.answers.get(0));
	}

	@Test
	public void brandSerializer() throws Exception {
		BrandEntity brand = fill(new BrandEntity());
		brand.extension = fill(new BrandExtensionEntity());
		BrandEntityFormat format = flags(new BrandEntityFormat());
		format.extensionFormat = flags(new BrandExtensionEntityFormat());
		BrandEntity back = roundTrip(brand, format, BrandSerializer::serializeBrand, BrandSerializer::deserializeBrand);
		assertFields(brand.extension, back.extension);
	}

	@Test
	public void commentSerializer() throws Exception {
		CommentEntity comment = fill(new CommentEntity());
		comment.owner = fill(new AccountEntity());
		CommentEntity child = fill(new CommentEntity());
		child.owner = fill(new AccountEntity());
		comment.childComments = Arrays.asList(child);
		CommentEntityFormat format = flags(new CommentEntityFormat());
		format.ownerFormat = flags(new AccountEntityFormat());
		format.ownerFormat.createdDate = false;
		format.childCommentsFormat = flags(new CommentEntityFormat());
		format.childCommentsFormat.ownerFormat = format.ownerFormat;

		String[] readOnly = { "childCount", "descendantCount" };
		CommentEntity back = roundTrip(comment, format, CommentSerializer::serializeComment,
				CommentSerializer::deserializeComment, readOnly);
		assertFields(comment.owner, back.owner, "createdDate");
		assertEquals(1, back.childComments.size());
		assertFields(child, back.childComments.get(0), readOnly);
		assertFields(child.owner, back.childComments.get(0).owner, "createdDate");

		CommentTargetEntity target = fill(new CommentTargetEntity());
		for (CommentTargetType type : new CommentTargetType[] { CommentTargetType.NEWS, CommentTargetType.PRODUCT }) {
			target.targetType = type;
			roundTrip(target, flags(new CommentTargetEntityFormat()), CommentSerializer::serializeCommentTarget,
					CommentSerializer::deserializeCommentTarget);
		}
	}

	@Test
	public void feedbackSerializer() throws Exception {
		FeedbackEntity feedback = fill(new FeedbackEntity());
		feedback.account = fill(new AccountEntity());
		FeedbackEntityFormat format = flags(new FeedbackEntityFormat());
		format.AccountFormat = flags(new AccountEntityFormat());
		format.AccountFormat.createdDate = false;
		FeedbackEntity back = roundTrip(feedback, format, FeedbackSerializer::serializeFeedback,
				FeedbackSerializer::deserializeFeedback);
		assertFields(feedback.account, back.account, "createdDate");
	}

	@Test
	public void newsSerializer() throws Exception {
		// Title and a family's BrandId come from the server only.
		roundTrip(fill(new NewsEntity()), flags(new NewsEntityFormat()), NewsSerializer::serializeNews,
				j -> NewsSerializer.deserializeNews(j.toString()), "title");
		roundTrip(fill(new NewsFamilyEntity()), flags(new NewsFamilyEntityFormat()), NewsSerializer::serializeNewsFamily,
				j -> NewsSerializer.deserializeNewsFamily(j.toString()), "brandId");
	}

	@Test
	public void portalAccountLogSerializer() throws Exception {
		PortalAccountLogEntity log = fill(new PortalAccountLogEntity());
		// The account's name is written from the map of names, by the log's account id.
		final Map<Guid, String> names = Collections.singletonMap(log.portalAccountId, log.portalAccountName);
		roundTrip(log, flags(new PortalAccountLogFormat()),
				(w, e, f) -> PortaAccountLogSerializer.serializePortalAccountLog(w, e, f, names),
				PortaAccountLogSerializer::deserializePortalAccountLog);
		log.portalAccountId = Guid.newGuid();
		PortalAccountLogFormat nameOnly = new PortalAccountLogFormat();
		nameOnly.portalAccountName = true;
		assertEquals("{\"PortalAccountName\":\"\"}", PortaAccountLogSerializer.serializePortalAccountLog(log, nameOnly, names));
	}

	@Test
	public void productsSerializer() throws Exception {
		ProductFamilyEntity family = fill(new ProductFamilyEntity());
		family.ProductProperties.add(fill(new ProductPropertyEntity()));
		family.ProductRelations.add(fill(new ProductRelationEntity()));
		ProductRelationEntity single = fill(new ProductRelationEntity());
		single.type = ProductRelationType.Single;
		family.ProductRelations.add(single);
		ProductFamilyEntityFormat format = flags(new ProductFamilyEntityFormat());
		format.productPropertiesFormat = flags(new ProductPropertyEntityFormat());
		format.productRelationsFormat = flags(new ProductRelationEntityFormat());
		ProductFamilyEntity back = roundTrip(family, format, ProductsSerializer::serializeProductFamily,
				ProductsSerializer::deserializeProductFamily);
		assertEquals(1, back.ProductProperties.size());
		assertFields(family.ProductProperties.get(0), back.ProductProperties.get(0));
		assertEquals(2, back.ProductRelations.size());
		assertFields(family.ProductRelations.get(0), back.ProductRelations.get(0));
		assertFields(single, back.ProductRelations.get(1));
		roundTrip(fill(new ProductPropertyEntity()), flags(new ProductPropertyEntityFormat()),
				ProductsSerializer::serializeProductProperty, ProductsSerializer::deserializeProductProperty);
		roundTrip(single, flags(new ProductRelationEntityFormat()), ProductsSerializer::serializeProductRelation,
				ProductsSerializer::deserializeProductRelation);
	}

	@Test
	public void questionSerializer() throws Exception {
		roundTrip(fill(new QuestionFamilyEntity()), flags(new QuestionFamilyEntityFormat()),
				QuestionSerializer::serializeQuestionFamily, QuestionSerializer::deserializeQuestionFamily);
		roundTrip(fill(new QuestionEntity()), flags(new QuestionEntityFormat()), QuestionSerializer::serializeQuestion,
				QuestionSerializer::deserializeQuestion);
		QuestionSheetEntity sheet = fill(new QuestionSheetEntity());
		sheet.questions.add(fill(new QuestionEntity()));
		QuestionSheetEntityFormat format = flags(new QuestionSheetEntityFormat());
		format.QuestionsFormat = flags(new QuestionEntityFormat());
		roundTrip(sheet, format, QuestionSerializer::serializeQuestionSheet, QuestionSerializer::deserializeQuestionSheet);
		// The questions are written with the sheet (the sheet's reader leaves them out).
		JSONObject question = new JSONObject(QuestionSerializer.serializeQuestionSheet(sheet, format))
				.getJSONArray("Questions").getJSONObject(0);
		assertFields(sheet.questions.get(0), QuestionSerializer.deserializeQuestion(question));
	}

	@Test
	public void simpleStatisticsSerializer() throws Exception {
		roundTrip(fill(new SimpleStatisticsEntity()), flags(new SimpleStatisticsEntityFormat()),
				SimpleStatisticsSerializer::serializeSimpleStatistics,
				SimpleStatisticsSerializer::deserializeSimepleStatistics);
	}

	/**
	 * Writes the entity with no flag set (an empty object), then with the given format and reads it
	 * back: every plain field but notRead must come back.
	 */
	private static <E, F> E roundTrip(E entity, F format, Write<E, F> writer, Read<E> reader, String... notRead)
			throws Exception {
		@SuppressWarnings("unchecked")
		F none = (F) format.getClass().getDeclaredConstructor().newInstance();
		assertEquals("{}", write(writer, entity, none));
		E back = reader.read(new JSONObject(write(writer, entity, format)));
		assertFields(entity, back, notRead);
		return back;
	}

	private static <E, F> String write(Write<E, F> writer, E entity, F format) {
		JsonWriter json = new JsonWriter();
		writer.write(json, entity, format);
		return json.close();
	}

	private static JSONObject epochToText(JSONObject json, String key, Date date) throws Exception {
		assertEquals(key, date.getTime(), json.getLong(key));
		return json.put(key, DateTimeUtility.getDateTimeString(date));
	}

	/** Sets every boolean flag of a format. */
	private static <F> F flags(F format) throws Exception {
		for (Field f : format.getClass().getFields()) {
			if (f.getType() == boolean.class) {
				f.setBoolean(format, true);
			}
		}
		return format;
	}

	/** Gives every plain field (text, number, flag, id, date, code) a value of its own. */
	private <T> T fill(T entity) throws Exception {
		for (Field f : entity.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			int n = ++counter;
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(entity, f.getName() + " \"" + n + "\"\n\u4e2d");
			} else if (t == int.class) {
				f.setInt(entity, 100000 + n);
			} else if (t == long.class) {
				f.setLong(entity, 10000000000L + n);
			} else if (t == boolean.class) {
				f.setBoolean(entity, true);
			} else if (t == Guid.class) {
				f.set(entity, Guid.newGuid());
			} else if (t == Date.class) {
				f.set(entity, new Date(1700000000000L + n * 1000L));
			} else if (t == AccountSocialNetworkType.class) {
				f.set(entity, NETWORKS[n % NETWORKS.length]);
			} else if (t == CommentTargetType.class) {
				f.set(entity, CommentTargetType.PRODUCT);
			} else if (t == ProductRelationType.class) {
				f.set(entity, ProductRelationType.Multiple);
			}
		}
		return entity;
	}

	/** Compares the plain fields (not lists, maps or nested entities) of two entities. */
	private static void assertFields(Object expected, Object actual, String... skip) throws Exception {
		for (Field f : expected.getClass().getFields()) {
			Class<?> t = f.getType();
			boolean plain = t.isPrimitive() || t == String.class || t == Guid.class || t == Date.class
					|| t == AccountSocialNetworkType.class || t == CommentTargetType.class
					|| t == ProductRelationType.class;
			if (plain && !Modifier.isStatic(f.getModifiers()) && !Arrays.asList(skip).contains(f.getName())) {
				assertEquals(expected.getClass().getSimpleName() + "." + f.getName(), f.get(expected), f.get(actual));
			}
		}
	}
}
