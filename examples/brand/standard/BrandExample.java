/*
 * Walks brand.standard's invoke items against the replacement brand server with one HttpEngine
 * signed in as the seed account ALICE, printing each answer. Every request goes through call,
 * which stops the test when an item has no result object, so each step can rely on the one before
 * it. Ids found along the way feed later calls: the first product family supplies coffee.id, and
 * the first filtered product is read in detail, then favourited and commented on. The new comment
 * is found again by its text so it can be deleted.
 */
package brand.standard;

import android.app.Application;
import android.common.AuthorizationFailedListener;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpCacheDb;
import android.common.http.HttpInvokeContext;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountEntity;
import brand.standard.entities.AccountProductFavoriteEntity;
import brand.standard.entities.AnswerEntity;
import brand.standard.entities.AnswerSheetEntity;
import brand.standard.entities.CommentEntity;
import brand.standard.entities.FeedbackEntity;
import brand.standard.entities.NewsEntity;
import brand.standard.entities.NewsFamilyEntity;
import brand.standard.entities.ProductEntity;
import brand.standard.entities.ProductFamilyEntity;
import brand.standard.entities.ProductFilterCollection;
import brand.standard.entities.ProductPropertyFilter;
import brand.standard.entities.ProductPropertyValueEntity;
import brand.standard.entities.QuestionSheetEntity;
import brand.standard.invokeitems.account.AddProductFavoriteInvokeItem;
import brand.standard.invokeitems.account.GetAccountDetailInvokeItem;
import brand.standard.invokeitems.account.GetAccountProductFavoritesInvokeItem;
import brand.standard.invokeitems.account.UpdateAccountInvokeItem;
import brand.standard.invokeitems.comment.CreateProductCommentInvokeItem;
import brand.standard.invokeitems.comment.DeleteCommentInvokeItem;
import brand.standard.invokeitems.comment.GetProductCommentTargetAndDescendantsInvokeItem;
import brand.standard.invokeitems.feedback.AddFeedbackInvokeItem;
import brand.standard.invokeitems.feedback.GetFeedbacksByAccountInvokeItem;
import brand.standard.invokeitems.news.GetNewsDetailInvokeItem;
import brand.standard.invokeitems.news.GetNewsFamiliesInvokeItem;
import brand.standard.invokeitems.news.GetNewsListInvokeItem;
import brand.standard.invokeitems.product.GetProductDetailInvokeItem;
import brand.standard.invokeitems.product.GetProductFamiliesInvokeItem;
import brand.standard.invokeitems.product.GetProductsInvokeItem;
import brand.standard.invokeitems.product.SearchProductsInvokeItem;
import brand.standard.invokeitems.question.AnswerQuestionSheetInvokeItem;
import brand.standard.invokeitems.question.GetQuestionSheetAnswerStatisticsInvokeItem;
import brand.standard.invokeitems.question.GetQuestionSheetsInvokeItem;
import brand.standard.serializers.AccountEntityFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

import stubs.BrandStub;

/**
 * brand.standard called as a library's caller would: one HttpEngine on the replacement brand server
 * (stubs/server/stubs/BrandStub.java) and one call of each job group. Ids are those of the seed,
 * section "brand" of stubs/seed.json. Run: mvn -q test -Dtest=BrandExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrandExample {
	/**
	 * Fixed ids that must match the seed's records; they are passed as request values, so a change
	 * in the seed needs a change here.
	 */
	private static final Guid ALICE = Guid.parse("a1000000000000000000000000000001");
	private static final Guid ORIGIN_PROPERTY = Guid.parse("e1000000000000000000000000000004");
	private static final Guid WISH_LIST = Guid.parse("fa000000000000000000000000000001");
	private static final Guid PRODUCT_REVIEWS = Guid.parse("cf000000000000000000000000000001");
	private static final Guid APP_FEEDBACK = Guid.parse("fb000000000000000000000000000001");
	private static final Guid QUIZZES = Guid.parse("9f000000000000000000000000000001");
	private static final Guid QUIZ_QUESTION_1 = Guid.parse("91000000000000000000000000000001");
	private static final Guid QUIZ_QUESTION_3 = Guid.parse("91000000000000000000000000000003");

	/**
	 * Set at the start of run and read by call, so call cannot be used before the engine is built.
	 */
	private HttpEngine engine;

	@Test
	public void run() throws Exception {
		// The HTTP cache database is initialized before the engine is built or any item invoked.
		HttpCacheDb.init(RuntimeEnvironment.getApplication());
		// The root and access token come from the stub for ALICE; the listener only prints the
		// relative url of an item whose authorization failed and does not retry it.
		engine = new HttpEngine(BrandStub.root(), BrandStub.accessToken(ALICE.toString()),
				new AuthorizationFailedListener() {
					@Override
					public void onAuthorizationFailed(HttpEngine e, HttpInvokeContext context) {
						System.out.println("  not signed in: " + context.item.getRelativeUrl());
					}
				});

		// Product families, products with a filter (sent as POST), search and detail
		System.out.println("product families:");
		// Only the first family returned is kept; its id scopes the product, search, favourite and
		// comment calls below.
		ProductFamilyEntity coffee = null;
		for (ProductFamilyEntity family : call(new GetProductFamiliesInvokeItem()).getOutput()) {
			System.out.println("  " + family.metadata + ": " + family.ProductProperties.size() + " properties, "
					+ family.ProductRelations.size() + " relations");
			if (coffee == null) {
				coffee = family;
			}
		}
		// One property filter on the origin property that matches either of two string values.
		ProductPropertyFilter origin = new ProductPropertyFilter();
		origin.propertyId = ORIGIN_PROPERTY;
		origin.stringValues = Arrays.asList("Ethiopia", "Colombia");
		ProductFilterCollection filter = new ProductFilterCollection();
		filter.propertyFilters.add(origin);
		// The item is kept, not just its output, because both its method and its first product are
		// used below.
		GetProductsInvokeItem filtered = call(new GetProductsInvokeItem(coffee.id, 1, 0, 10, false, filter));
		System.out.println("products from Ethiopia or Colombia (" + filtered.getMethod() + "):");
		for (ProductEntity product : filtered.getOutput()) {
			System.out.println("  " + name(product));
		}
		System.out.println("search \"espresso\":");
		// The last argument is passed as null.
		for (ProductEntity product : call(new SearchProductsInvokeItem(coffee.id, "espresso", 0, null)).getOutput()) {
			System.out.println("  " + name(product));
		}
		// get(0) throws if the filter matched nothing, before any detail is requested.
		ProductEntity product = call(new GetProductDetailInvokeItem(filtered.getOutput().get(0).id, 2)).getOutput();
		System.out.println("detail of " + name(product) + ":");
		for (ProductPropertyValueEntity value : product.properties) {
			// Prints the string value when it is non-empty, otherwise the int64 value, so a
			// property with an empty string prints its number, e.g. "0"; stringValue must not be
			// null here.
			System.out.println("  property " + value.propertyId + ": "
					+ (value.stringValue.length() > 0 ? value.stringValue : String.valueOf(value.int64Value)));
		}
		System.out.println("  " + product.relations.size() + " related product(s)");

		// An account's detail and update (only the fields its format flags are sent)
		AccountEntity account = call(new GetAccountDetailInvokeItem(ALICE)).getOutput();
		System.out.println("account: " + account.fullName + ", " + account.email + ", " + account.points + " points");
		// Changing one field locally, then flagging only that field in the format passed to the
		// update.
		account.customString0 = "prefers light roasts";
		AccountEntityFormat format = new AccountEntityFormat();
		format.customString0 = true;
		System.out.println("update: code " + call(new UpdateAccountInvokeItem(ALICE, account, format)).getOutput().code);
		// A fresh detail request, so the printed value is what the server stored.
		System.out.println("after update: " + call(new GetAccountDetailInvokeItem(ALICE)).getOutput().customString0);

		// A product favourite: add, then list the account's favourites
		call(new AddProductFavoriteInvokeItem(ALICE, WISH_LIST, coffee.id, Guid.empty, product.id, 0, "for the weekend",
				null, 1));
		System.out.println("favourites:");
		// The same account and list ids as the add, so the new favourite should appear here.
		for (AccountProductFavoriteEntity favorite : call(new GetAccountProductFavoritesInvokeItem(ALICE, WISH_LIST, 0))
				.getOutput()) {
			// favorite.product goes through name, so a product without properties prints its id.
			System.out.println("  " + name(favorite.product) + " x" + favorite.count + " \"" + favorite.description + "\"");
		}

		// A comment: create, list the product's comments, delete. The create item's result type is not
		// public, so the new comment is found again in the list.
		CommentEntity comment = new CommentEntity();
		// The text doubles as the key used below to find this comment in the listing.
		comment.text = "Bright and floral, lovely as a pour-over";
		comment.number = 5;
		call(new CreateProductCommentInvokeItem(coffee.id, product.id, PRODUCT_REVIEWS, Guid.empty, comment, null));
		// The listing is asked for newest first, by the "-CreatedDate" argument.
		GetProductCommentTargetAndDescendantsInvokeItem comments = call(new GetProductCommentTargetAndDescendantsInvokeItem(
				coffee.id, product.id, PRODUCT_REVIEWS, 2, 0, 10, 5, "-CreatedDate"));
		// commentTraget is the field name as declared on the output type.
		System.out.println("comments (" + comments.getOutput().commentTraget.commentCount + " in all):");
		Guid mine = null;
		// If no listed text matches, mine stays null and null is sent to the delete; if several
		// match, the last one is deleted.
		for (CommentEntity c : comments.getOutput().comments) {
			System.out.println("  " + c.owner.fullName + ": " + c.text + " (" + c.childComments.size() + " replies)");
			if (c.text.equals(comment.text)) {
				mine = c.id;
			}
		}
		// Deletes the comment from the same comment target it was created in.
		System.out.println("delete mine: code " + call(new DeleteCommentInvokeItem(PRODUCT_REVIEWS, mine)).getOutput().code);

		// Feedback: add, then list the account's
		call(new AddFeedbackInvokeItem(APP_FEEDBACK, "Could you sell 1 kg bags?", 0));
		System.out.println("feedback:");
		// Feedback of the same target and account as the add above, so the new entry can be
		// listed.
		for (FeedbackEntity feedback : call(new GetFeedbacksByAccountInvokeItem(APP_FEEDBACK, ALICE, 0, 5)).getOutput()) {
			System.out.println("  " + feedback.createdDate + " " + feedback.content + " (state " + feedback.state + ")");
		}

		// News: families, a family's list and one item's detail
		NewsFamilyEntity announcements = call(new GetNewsFamiliesInvokeItem()).getOutput().get(0);
		// get(0) on the families list throws if the server returns none.
		System.out.println("news of " + announcements.metadata + ":");
		// The list is ordered by "Position", and its first entry is the one read in detail below.
		GetNewsListInvokeItem newsList = call(new GetNewsListInvokeItem(announcements.id, 0, 10, "Position", false));
		for (NewsEntity news : newsList.getOutput()) {
			System.out.println("  " + news.position + ". " + news.title);
		}
		NewsEntity news = call(new GetNewsDetailInvokeItem(newsList.getOutput().get(0).id)).getOutput();
		System.out.println("detail: " + news.title + ", from " + news.beginDate + " to " + news.endDate);

		// A question sheet: answer it, then read a question's statistics. The statistics item's result
		// type is not public, so its counts are read from the response body.
		QuestionSheetEntity quiz = call(new GetQuestionSheetsInvokeItem(QUIZZES)).getOutput().get(0);
		// The sheet names its question sheet and its account, and each answer names its question.
		AnswerSheetEntity sheet = new AnswerSheetEntity();
		sheet.questionSheetId = quiz.id;
		sheet.accountId = ALICE;
		sheet.createdDate = new Date();
		// Question 1 is answered by choice with empty text, question 3 with choice 0 and a text
		// value.
		sheet.answers.add(answer(QUIZ_QUESTION_1, 1, ""));
		sheet.answers.add(answer(QUIZ_QUESTION_3, 0, "Arabica"));
		AnswerQuestionSheetInvokeItem.Result answered = call(new AnswerQuestionSheetInvokeItem(quiz.id, sheet)).getOutput();
		// Prints the score the server returned next to the sheet's own score.
		System.out.println("answered " + quiz.metadata + ": score " + answered.score + " of " + quiz.score);
		// getLong and getJSONArray throw JSONException if the body lacks these keys, which ends
		// the test.
		JSONObject statistics = new JSONObject(
				call(new GetQuestionSheetAnswerStatisticsInvokeItem(quiz.id, QUIZ_QUESTION_1)).getResponseBody());
		System.out.println("question 1: " + statistics.getLong("AnswerCount") + " answers, per choice "
				+ statistics.getJSONArray("ChoiceCounts"));
	}

	/** Runs the item on the network and stops the example when nothing came back. */
	private <T extends HttpInvokeItem> T call(T item) {
		// Invokes synchronously with 3 as the second argument; the result is read from the item
		// itself, which is returned so the caller can chain getOutput or getResponseBody.
		engine.invoke(item, 3);
		// A null result object means no usable answer came back, so the example stops with the
		// item's url instead of failing later on a null output.
		if (item.getResultObject() == null) {
			throw new IllegalStateException("no answer to " + item.getRelativeUrl());
		}
		return item;
	}

	/**
	 * A product's display name is its first property's string value, or its id when it has no
	 * properties.
	 */
	private static String name(ProductEntity product) {
		return product.properties.isEmpty() ? product.id.toString() : product.properties.get(0).stringValue;
	}

	/**
	 * Builds one answer: the choice goes into valueInt64 and the text into valueString, with empty
	 * metadata and a fixed duration of 12 seconds.
	 */
	private static AnswerEntity answer(Guid questionId, long choice, String text) {
		AnswerEntity answer = new AnswerEntity();
		answer.questionId = questionId;
		answer.valueInt64 = choice;
		answer.valueString = text;
		answer.metadata = "";
		answer.durationInSeconds = 12;
		return answer;
	}
}
