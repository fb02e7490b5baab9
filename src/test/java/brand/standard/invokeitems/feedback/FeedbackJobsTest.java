/*
 * Switches the shared engine to one account and adds three feedbacks whose state follows the loop
 * index. It then pages through that account's feedback two at a time, checking content, owner and
 * newest-first order. Finally it compares the family-wide list with and without a start offset.
 */
package brand.standard.invokeitems.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.common.Guid;

import brand.standard.entities.FeedbackEntity;
import brand.standard.invokeitems.BrandJobSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The feedback job: an account adds feedback and reads its own back in pages. */
public class FeedbackJobsTest extends BrandJobSupport {
	private static final Guid APP_FEEDBACK = Guid.parse("fb000000000000000000000000000001");

	@Test
	public void addAndListInPages() throws Exception {
		// Replaces the inherited engine for the rest of this test, so the adds below are made as
		// this account.
		engine = engine(CAROL);
		for (int i = 1; i <= 3; i++) {
			assertEquals(0, code(call(new AddFeedbackInvokeItem(APP_FEEDBACK, "idea " + i, i))));
		}

		// Carol's one seed feedback and her three new ones, two a page.
		List<FeedbackEntity> mine = new ArrayList<FeedbackEntity>();
		// Start 0, 2 and 4 with size 2: four entries fill two pages, and the third page is empty,
		// which checks paging past the end.
		for (int start = 0; start <= 4; start += 2) {
			List<FeedbackEntity> page = call(new GetFeedbacksByAccountInvokeItem(APP_FEEDBACK, CAROL, start, 2))
					.getOutput();
			assertEquals(start < 4 ? 2 : 0, page.size());
			mine.addAll(page);
		}
		List<String> contents = new ArrayList<String>();
		for (FeedbackEntity f : mine) {
			assertEquals(CAROL, f.accountId);
			assertEquals("Carol Diaz", f.account.fullName);
			// Joining content and state lets one set comparison check both fields; order is
			// checked separately below.
			contents.add(f.content + "/" + f.state);
		}
		assertEquals(new HashSet<String>(Arrays.asList("idea 1/1", "idea 2/2", "idea 3/3",
				"Delivery was quick, thanks!/1")), new HashSet<String>(contents));
		// Newest first: entry 0 was created after entry 3.
		assertTrue(mine.get(0).createdDate.after(mine.get(3).createdDate));

		// The family's feedback holds them among everyone's.
		int all = call(new GetFeedbacksInvokeItem(APP_FEEDBACK, 0, 0)).getOutput().size();
		// At least five: these four and at least one more.
		assertTrue(all >= 5);
		// Start 1 with size 100 returns exactly one fewer than the (0, 0) call.
		assertEquals(all - 1, call(new GetFeedbacksInvokeItem(APP_FEEDBACK, 1, 100)).getOutput().size());
	}
}
