package com.obrevan.leadergene.common;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LibraryCallsExample's calls in the normal test run, with the key results it checks. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest extends LibraryCallsExample {
}
