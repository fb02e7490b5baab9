/*
 * Checks that loadClientVersion packs a dotted version string into one long, each part in its own
 * 16-bit field from the top down.
 */
package com.garmedor.directory.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DirectoryConfiguration's packed client version. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryConfigurationTest {

	@Test
	public void clientVersionPacksFourSixteenBitParts() {
		assertEquals((1L << 48) + (2L << 32) + (3L << 16), DirectoryConfiguration.loadClientVersion("1.2.3"));
		assertEquals((2L << 48) + 7, DirectoryConfiguration.loadClientVersion("2.0.0.7"));
		assertEquals(0L, DirectoryConfiguration.loadClientVersion(""));
	}
}
