/*
 * Drives the account invoke items through the engine that BrandJobSupport provides. The first test
 * reads an account, sends a partial update and re-reads it, then checks a read made without a
 * token. The second test adds a favourite, lists it two ways, checks the product's favourite
 * count, and deletes it. Each check reads back through a fresh item, so it tests what the server
 * stored rather than the object that was sent.
 */
package brand.standard.invokeitems.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.common.DateTimeUtility;
import android.common.Guid;

import brand.standard.entities.AccountEntity;
import brand.standard.entities.AccountProductFavoriteEntity;
import brand.standard.invokeitems.BrandJobSupport;
import brand.standard.invokeitems.product.GetProductFavoriteCountsInvokeItem;
import brand.standard.serializers.AccountEntityFormat;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The account jobs: an account's detail and update, and an account's product favourites. */
public class AccountJobsTest extends BrandJobSupport {
	/**
	 * Favourite group id used by the add, both list items and the count item. Lists and counts are
	 * scoped to it, so every favourite item in the second test must receive this same id.
	 */
	private static final Guid WISH_LIST = Guid.parse("fa000000000000000000000000000001");

	@Test
	public void detailAndUpdateSendOnlyTheFlaggedFields() throws Exception {
		AccountEntity bob = call(new GetAccountDetailInvokeItem(BOB)).getOutput();
		assertEquals("Bob Martin", bob.fullName);
		assertEquals(3, bob.socialNetwork0Type.getValue());
		assertEquals(DateTimeUtility.covertStringToDate("2024-01-05 08:00:00.000"), bob.createdDate);

		// Two fields are changed and flagged in the format below. The phone is changed too but
		// left unflagged.
		bob.customString1 = "decaf only";
		bob.customInteger2 = 7;
		// phone is changed locally but its format flag stays false, so the update does not send
		// it. The re-read below expects the stored number, not "not sent".
		bob.phone = "not sent";
		// Only the fields set true on the format go into the update request; every other field of
		// bob is left out.
		AccountEntityFormat format = new AccountEntityFormat();
		format.customString1 = true;
		format.customInteger2 = true;
		// code(...) reads the result code of the finished call; zero is the success value asserted
		// throughout these job tests.
		assertEquals(0, code(call(new UpdateAccountInvokeItem(BOB, bob, format))));
		AccountEntity updated = call(new GetAccountDetailInvokeItem(BOB)).getOutput();
		assertEquals(Arrays.<Object>asList("decaf only", 7, "555-0102"),
				Arrays.<Object>asList(updated.customString1, updated.customInteger2, updated.phone));

		// Without a valid token the server refuses, the engine reports it and leaves no result.
		GetAccountDetailInvokeItem refused = new GetAccountDetailInvokeItem(BOB);
		// engine(null) builds an engine with no session token. The item is invoked directly, so
		// the refusal shows up as a null output and an entry in unauthorized.
		engine(null).invoke(refused, 3);
		assertNull(refused.getOutput());
		// unauthorized collects the relative URLs the engine reported as refused. Exactly one
		// entry, this item's URL, is expected, so any earlier refusal in the test would also fail
		// here.
		assertEquals(Arrays.asList(refused.getRelativeUrl()), unauthorized);
	}

	@Test
	public void productFavouriteAddListAndDelete() throws Exception {
		// The count is taken before the add, so the later check compares a delta and holds
		// whatever favourites the seed data already has for this product.
		GetProductFavoriteCountsInvokeItem before = call(new GetProductFavoriteCountsInvokeItem(COFFEE_AND_TEA,
				WISH_LIST, new HashSet<Guid>(Arrays.asList(ESPRESSO))));
		// The 3 comes back as status and the trailing 2 as count, as the read below shows; "a
		// gift" becomes the description.
		assertEquals(0, code(call(new AddProductFavoriteInvokeItem(CAROL, WISH_LIST, COFFEE_AND_TEA, COFFEE_CATEGORY,
				ESPRESSO, 3, "a gift", null, 2))));

		List<AccountProductFavoriteEntity> favorites = call(
				new GetAccountProductFavoritesInvokeItem(CAROL, WISH_LIST, 0)).getOutput();
		// Exactly one favourite is expected at start 0, so the seed data must hold none for this
		// account in this group.
		assertEquals(1, favorites.size());
		AccountProductFavoriteEntity favorite = favorites.get(0);
		// count and status come back as long, hence 2L and 3L. An Integer 2 would not equal a Long
		// 2 in this Object list.
		assertEquals(Arrays.<Object>asList(CAROL, ESPRESSO, COFFEE_CATEGORY, 2L, 3L, "a gift"), Arrays.<Object>asList(
				favorite.accountId, favorite.productId, favorite.productCategoryId, favorite.count, favorite.status,
				favorite.description));
		// The list also fills the nested product, category and account objects, not just their
		// ids.
		assertEquals(ESPRESSO, favorite.product.id);
		assertEquals("Coffee", favorite.productCategory.name);
		assertEquals("Carol Diaz", favorite.account.fullName);
		// The same-named item from the favorite package filters by product instead of taking a
		// start index. Its first entry must be the favourite just added.
		assertEquals(favorite.id, call(new brand.standard.invokeitems.favorite.GetAccountProductFavoritesInvokeItem(
				CAROL, WISH_LIST, ESPRESSO)).getOutput().get(0).id);
		// Adding one favourite raises the product's count in the group by exactly one.
		assertEquals(before.getOutput().get(0).count + 1, call(new GetProductFavoriteCountsInvokeItem(COFFEE_AND_TEA,
				WISH_LIST, new HashSet<Guid>(Arrays.asList(ESPRESSO)))).getOutput().get(0).count);

		assertEquals(0, code(call(new DeleteProductFavoriteInvokeItem(CAROL, favorite.id))));
		// Deleting by the favourite's id empties the account's list for the group again.
		assertEquals(0, call(new GetAccountProductFavoritesInvokeItem(CAROL, WISH_LIST, 0)).getOutput().size());
	}
}
