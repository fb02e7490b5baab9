/*
 * Starts the stub servers once and looks a user up through UserUtility with a real session token.
 * It checks the returned fields and the name cache. A second lookup, against an address where
 * nothing listens, must still answer from that cache. The lookUp helper turns the callback into a
 * return value by polling the main looper until the callback fires.
 */
package com.garmedor.directory.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.os.Looper;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.entity.UserGender;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.DirectoryStub;
import stubs.StubHttp;

/**
 * UserUtility looks a user up on the directory server (seed user David Wang), answers on the UI
 * thread, and serves later lookups from the cache without the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUtilityTest {
	private static final Guid COACH = Guid.parse("6c0e1a2b3c4d5e6f0000000000000102");

	@BeforeClass
	public static void servers() throws Exception {
		stubs.Stubs.startAll(); // the app's Urls must see the replacement servers
	}

	/**
	 * Runs queued main-looper tasks every 20 ms until done holds or the time runs out; idling the
	 * looper is what lets callbacks posted to the UI thread run. The final assert turns a timeout
	 * into a "timed out" failure instead of a silent return.
	 */
	private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static UserEntity lookUp(Activity activity, String endpoint, String token) throws InterruptedException {
		// The AtomicReference carries the result from the callback to the polling loop. A null
		// entity from the callback would leave it unset, and the wait would time out.
		final AtomicReference<UserEntity> user = new AtomicReference<UserEntity>();
		UserUtility.getEntityInUserList(COACH, activity, endpoint, token, new OnUserDataReturned() {
			@Override
			public void userData(UserEntity entity) {
				user.set(entity);
			}
		});
		waitFor(() -> user.get() != null, 10);
		return user.get();
	}

	@Test
	public void looksUpTheServerOnceThenTheCache() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens a session for a seed account; its token goes with both lookups.
		String token = StubHttp.newSession("6c0e1a2b3c4d5e6f0000000000000101");
		UserEntity coach = lookUp(activity, DirectoryStub.directoryRoot(), token);
		assertEquals(COACH, coach.id);
		assertEquals("David Wang", coach.name);
		assertEquals("+86 138 0000 0102", coach.mobile);
		assertEquals(UserGender.MALE, coach.gender);
		// getUserName reads the cache that the lookup just filled.
		assertEquals("David Wang", UserUtility.getUserName(COACH).name);

		// Nothing listens there: the answer comes from the cache.
		assertEquals("David Wang", lookUp(activity, "http://127.0.0.1:1", token).name);
	}
}
