/*
 * Reads the news families, then one family's list three ways. Those calls show how the sort key,
 * the start and size, and the include-disabled flag change which titles come back. Last it reads
 * the detail of the other family's first news item. The titles helper reduces each list to its
 * titles, so order and content are compared in one assertion.
 */
package brand.standard.invokeitems.news;

import static org.junit.Assert.assertEquals;

import android.common.DateTimeUtility;
import android.common.Guid;

import brand.standard.entities.NewsEntity;
import brand.standard.entities.NewsFamilyEntity;
import brand.standard.invokeitems.BrandJobSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news job: families, a family's list (sorted, paged, with or without disabled news) and a detail. */
public class NewsJobsTest extends BrandJobSupport {

	@Test
	public void familiesListAndDetail() throws Exception {
		List<NewsFamilyEntity> families = call(new GetNewsFamiliesInvokeItem()).getOutput();
		assertEquals(2, families.size());
		NewsFamilyEntity announcements = families.get(0);
		// metadata stays the raw JSON string; it is not parsed into fields.
		assertEquals("{\"Name\":\"Announcements\"}", announcements.metadata);
		assertEquals(Guid.parse("b1000000000000000000000000000001"), announcements.brandId);

		// Ascending Position without disabled news gives the two enabled titles.
		assertEquals(Arrays.asList("Summer opening hours", "New single origin from Kenya"),
				titles(call(new GetNewsListInvokeItem(announcements.id, 0, 10, "Position", false)).getOutput()));
		// "-Position" sorts descending and true adds disabled news. Size 1 keeps only the highest
		// position, which is the disabled entry.
		assertEquals(Arrays.asList("Winter sale (ended)"),
				titles(call(new GetNewsListInvokeItem(announcements.id, 0, 1, "-Position", true)).getOutput()));
		// Start 1 skips that entry and returns the other two, still in descending order.
		assertEquals(Arrays.asList("New single origin from Kenya", "Summer opening hours"),
				titles(call(new GetNewsListInvokeItem(announcements.id, 1, 5, "-Position", true)).getOutput()));

		// The second family's first news by Position is the one whose detail is read.
		NewsEntity tips = call(new GetNewsListInvokeItem(families.get(1).id, 0, 10, "Position", false)).getOutput()
				.get(0);
		NewsEntity detail = call(new GetNewsDetailInvokeItem(tips.id)).getOutput();
		assertEquals("Five tips for a better pour-over", detail.title);
		// type is compared as an int, and beginDate is compared through the shared date parser.
		assertEquals(Arrays.<Object>asList(families.get(1).id, 1, true,
				DateTimeUtility.covertStringToDate("2024-03-01 00:00:00.000")),
				Arrays.<Object>asList(detail.newsFamilyId, detail.type, detail.enabled, detail.beginDate));
	}

	private static List<String> titles(List<NewsEntity> news) {
		List<String> titles = new ArrayList<String>();
		for (NewsEntity n : news) {
			titles.add(n.title);
		}
		return titles;
	}
}
