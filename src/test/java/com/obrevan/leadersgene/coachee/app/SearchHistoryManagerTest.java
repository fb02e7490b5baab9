/*
 * Checks under Robolectric that saved search keys come back newest first, are capped at ten, feed
 * the search screen's list and are kept apart per user id. The test sets a fresh user id before
 * saving, so keys saved under any other id cannot show up.
 */
package com.obrevan.leadersgene.coachee.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.content.Context;
import android.widget.ListView;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.cases.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search history keeps a user's last ten keys, newest first, and the search screen lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

	@BeforeClass
	public static void servers() throws Exception {
		stubs.Stubs.startAll(); // the app's Urls must see the replacement servers
	}

	@Test
	public void lastTenKeysNewestFirstPerUser() {
		Context context = RuntimeEnvironment.getApplication();
		// A new random user id gives an empty history, so the first three keys saved are the only
		// ones returned.
		DirectoryConfiguration.setUserId(context, Guid.newGuid());
		for (int i = 1; i <= 3; i++) {
			SearchHistoryManager.keepSearchKey(context, "key" + i);
		}
		assertEquals(Arrays.asList("key3", "key2", "key1"), SearchHistoryManager.getSearchKey(context));

		for (int i = 4; i <= 12; i++) {
			SearchHistoryManager.keepSearchKey(context, "key" + i);
		}
		ArrayList<String> expected = new ArrayList<String>();
		// Twelve keys were kept and ten survive, key12 down to key3, so key1 and key2 drop as the
		// oldest.
		for (int i = 12; i >= 3; i--) {
			expected.add("key" + i);
		}
		assertEquals(expected, SearchHistoryManager.getSearchKey(context));

		// The activity is built after the keys are saved, so its list must show the same ten in
		// the same order.
		ListView list = (ListView) Robolectric.buildActivity(SearchActivity.class).setup().get()
				.findViewById(R.id.listView);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("key12", list.getAdapter().getItem(0));
		assertEquals("key3", list.getAdapter().getItem(9));

		DirectoryConfiguration.setUserId(context, Guid.newGuid());
		// Switching to another fresh id hides the previous user's keys.
		assertTrue(SearchHistoryManager.getSearchKey(context).isEmpty());
	}
}
