/*
 * Gives each test a fresh user storage and puts a MemoryCache and a FileCache, in that order, into
 * an AggregateCache. The tests then check through the aggregate what each layer holds. Reads go
 * through the get helper and a shared listener that puts whatever value a hit delivers into the
 * hit field. Writes, removes and clears are expected to reach every cache in the list. A read is
 * expected to be answered by the first cache in list order that has the key.
 */
package android.common.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.common.Guid;
import android.common.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** AggregateCache over the memory, file and database caches of a user's storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AggregateCacheTest {
	private MemoryCache memory;
	private FileCache file;
	private AggregateCache cache;
	private Object hit;

	/**
	 * Each overload stores its value in hit. The stream overload drains the stream byte by byte
	 * into an array, so stream hits and byte-array hits compare the same way.
	 */
	private final OnCacheHitListener listener = new OnCacheHitListener() {
		@Override
		public void onCacheHit(byte[] value) {
			hit = value;
		}

		@Override
		public void onCacheHit(String value) {
			hit = value;
		}

		@Override
		public void onCacheHit(InputStream value) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int b;
				while ((b = value.read()) != -1) {
					out.write(b);
				}
				hit = out.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	};

	@Before
	public void setUp() {
		Storage.initialize(RuntimeEnvironment.getApplication(), "CacheTest");
		// A new user guid per test gives each test its own storage for the FileCache.
		Storage.setCurrentUserStorage(Storage.createUserStorage(Guid.newGuid()));
		// The 100 is the per-value cap that memoryCacheKeepsItsSizeBound relies on: a 101-byte
		// value stays out of memory while the file still takes it.
		memory = new MemoryCache(100);
		file = new FileCache(Storage.getCurrentUserStorage());
		cache = new AggregateCache(new ArrayList<BaseCache>(Arrays.<BaseCache>asList(memory, file)));
	}

	private Object get(String key) {
		hit = null;
		// hit is cleared first and a miss answers null, so a hit left over from an earlier read
		// can't pass for this one.
		return cache.tryGetByteArray(key, listener) ? hit : null;
	}

	@Test
	public void writesReachEveryCacheAndTheFirstHitAnswers() {
		cache.addOrUpdate("a", new byte[] { 1, 2 });
		assertTrue(memory.containsKey("a"));
		assertTrue(file.containsKey("a"));

		// the memory cache answers first
		memory.addOrUpdate("a", new byte[] { 9 });
		assertArrayEquals(new byte[] { 9 }, (byte[]) get("a"));
		// a miss there falls through to the file
		memory.remove("a");
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) get("a"));
		// tryGetStream bypasses the get helper, so hit has to be reset by hand.
		hit = null;
		assertTrue(cache.tryGetStream("a", listener));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) hit);

		cache.remove("a");
		assertFalse(cache.containsKey("a"));
		assertNull(get("a"));

		cache.addOrUpdate("b", new byte[] { 3 });
		cache.clear();
		assertFalse(memory.containsKey("b"));
		assertFalse(file.containsKey("b"));

		// a stream reaches the first cache too (memory takes no streams, so a list of the file alone)
		AggregateCache files = new AggregateCache(new ArrayList<BaseCache>(Arrays.<BaseCache>asList(file)));
		files.addOrUpdate("s", new ByteArrayInputStream(new byte[] { 5 }));
		assertTrue(file.containsKey("s"));
	}

	@Test
	public void memoryCacheKeepsItsSizeBound() {
		// With a 10-byte limit, a and b make 8 bytes. Reading a makes b the least recently used.
		// Adding c makes 12, which is over 10, so b is dropped and 8 bytes remain.
		memory.set_limit(10);
		cache.addOrUpdate("a", new byte[4]);
		cache.addOrUpdate("b", new byte[4]);
		get("a");
		cache.addOrUpdate("c", new byte[4]);
		// over 10 bytes: the least recently used entry (b) leaves memory
		assertTrue(memory.containsKey("a"));
		assertFalse(memory.containsKey("b"));
		assertTrue(memory.containsKey("c"));
		// the file still answers for it
		assertArrayEquals(new byte[4], (byte[]) get("b"));
		// a removed value's bytes no longer count, so d fits beside c
		memory.remove("a");
		// Once a is removed only c's 4 bytes count, so d brings the total to 8, under 10, and
		// nothing is evicted.
		cache.addOrUpdate("d", new byte[4]);
		assertTrue(memory.containsKey("c"));

		// a value over the per-value cap stays out of memory
		cache.addOrUpdate("big", new byte[101]);
		assertFalse(memory.containsKey("big"));
		assertTrue(file.containsKey("big"));
	}

	@Test
	public void stringsFallThroughToTheDatabase() {
		// The string is written only to the database, with the memory cache first in the list, so
		// the read has to fall through to the database.
		DatabaseCache database = new DatabaseCache(RuntimeEnvironment.getApplication(), "strings.db", "Db");
		AggregateCache strings = new AggregateCache(new ArrayList<BaseCache>(Arrays.<BaseCache>asList(memory, database)));
		database.addOrUpdate("k", "one");
		// The second write replaces the first value under the same key.
		database.addOrUpdate("k", "two");
		hit = null;
		assertTrue(strings.tryGetString("k", listener));
		assertEquals("two", hit);
		assertTrue(strings.containsKey("k"));

		strings.remove("k");
		assertFalse(strings.tryGetString("k", listener));
		database.addOrUpdate("x", "y");
		// Clearing the aggregate must also clear the database behind the memory cache.
		strings.clear();
		assertFalse(database.containsKey("x"));
	}
}
