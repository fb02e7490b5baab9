/*
 * Checks, on Robolectric's application context, that Storage.initialize answers true when it sets
 * up the app's folders under the name StorageTest.
 */
package android.common;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Storage's set-up of the app's folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {
	@Test
	public void initializeAnswersTrueOnSuccess() {
		assertTrue(Storage.initialize(RuntimeEnvironment.getApplication(), "StorageTest"));
	}
}
