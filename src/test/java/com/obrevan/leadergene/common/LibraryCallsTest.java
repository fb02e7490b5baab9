package com.obrevan.leadergene.common;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 63-64 in the normal test run: LibraryCallsExample's calls, with the key results it checks. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest extends LibraryCallsExample {
}
