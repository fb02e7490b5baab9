/*
 * Drives android.common's storage, cache, configuration, relative-time and logging calls in one
 * Robolectric test, printing each result instead of asserting it. Storage is initialized and given
 * its current corporation and user folders first, because the folder getters below and the
 * FileCache read that state. The two Guids made at the start are reused as the configuration
 * owners and as the corporation's stored "owner" value. Configuration is written through one
 * instance and read back through a second instance created for the same lifecycle, scope and user.
 */
package android.common;

import android.app.Application;
import android.common.cache.AggregateCache;
import android.common.cache.BaseCache;
import android.common.cache.DatabaseCache;
import android.common.cache.FileCache;
import android.common.cache.MemoryCache;
import android.common.cache.OnCacheHitListener;
import android.common.configuration.Configuration;
import android.common.configuration.ConfigurationLifeCycle;
import android.common.configuration.ConfigurationScope;
import android.common.log.ConsoleLogger;
import android.common.log.Logger;
import android.common.time.ChatRelativeTimeFormat;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * android.common's storage, caches, configuration, relative time and log, called as a library's
 * caller would. Run: mvn -q test -Dtest=CommonExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonExample {
	/**
	 * One listener serves both cache reads below: the byte overload prints only the length, so the
	 * 2048-byte avatar prints as "hit: 2048 bytes", and the string overload prints the value in
	 * quotes.
	 */
	private static final OnCacheHitListener PRINT = new OnCacheHitListener() {
		@Override
		public void onCacheHit(byte[] value) {
			System.out.println("  hit: " + value.length + " bytes");
		}

		@Override
		public void onCacheHit(String value) {
			System.out.println("  hit: \"" + value + "\"");
		}
	};

	@Test
	public void run() throws Exception {
		// The Robolectric application context, passed to Storage, the database cache and
		// Configuration alike.
		Context context = RuntimeEnvironment.getApplication();

		// Storage: the app root, a corporation's folder and a user's folder
		Storage.initialize(context, "CommonExample");
		// Fresh ids on each run, so each run works in new corporation and user folders.
		Guid corporationId = Guid.newGuid();
		Guid userId = Guid.newGuid();
		// These two setters must run before the getCurrent calls below and before the FileCache is
		// built on the current user storage.
		Storage.setCurrentCorporationStorage(Storage.createCorporationStorage(corporationId));
		Storage.setCurrentUserStorage(Storage.createUserStorage(userId));
		System.out.println("app folder:         " + Storage.getAppStorage().buildInternalPath("Data"));
		System.out.println("corporation folder: " + Storage.getCurrentCorporationStorage().buildExternalPath("Docs"));
		System.out.println("user folder:        " + Storage.getCurrentUserStorage().buildExternalPath("Cache"));

		// Caches: bytes through memory then file, strings through memory then database
		MemoryCache memory = new MemoryCache(64 * 1024);
		// The file tier lives in the current user's folder set above.
		FileCache file = new FileCache(Storage.getCurrentUserStorage());
		DatabaseCache database = new DatabaseCache(context, "texts.db", "Db");
		// The list order is the tier order, memory first and file second.
		AggregateCache bytes = new AggregateCache(new ArrayList<BaseCache>(Arrays.<BaseCache>asList(memory, file)));
		// A 2048-byte array of zeros, enough to show its length in the hit message.
		bytes.addOrUpdate("avatar.png", new byte[2048]);
		System.out.println("in memory: " + memory.containsKey("avatar.png") + ", on file: " + file.containsKey("avatar.png"));
		// Dropping the key from memory only, so the read through the aggregate below can only be
		// answered by the file tier.
		memory.remove("avatar.png");
		System.out.println("after memory lost it, from file:");
		bytes.tryGetByteArray("avatar.png", PRINT);
		// MemoryCache holds bytes only, so strings are written to the database and read through both
		database.addOrUpdate("greeting", "hello from the database cache");
		// Memory comes first here too, so a string read falls through it to the database, where
		// the value was written directly.
		AggregateCache texts = new AggregateCache(new ArrayList<BaseCache>(Arrays.<BaseCache>asList(memory, database)));
		System.out.println("string:");
		texts.tryGetString("greeting", PRINT);

		// Configuration: per user and per corporation, one value already expired
		Configuration.initialize(context);
		// USER scope keyed by userId; the corporation instance below uses CORPORATION scope keyed
		// by corporationId.
		Configuration user = Configuration.createConfiguration(context, ConfigurationLifeCycle.APP,
				ConfigurationScope.USER, userId, Guid.empty);
		user.setString("theme", "dark");
		user.setInt("launches", 3);
		user.setDate("lastSeen", new Date());
		// The expiry is 1000 ms before now, so the value is already expired when written; the
		// print below shows what a reload returns for it.
		user.setString("otp", "123456", new Date(System.currentTimeMillis() - 1000));
		Configuration corporation = Configuration.createConfiguration(context, ConfigurationLifeCycle.APP,
				ConfigurationScope.CORPORATION, corporationId, Guid.empty);
		corporation.setString("theme", "corporate blue");
		corporation.setGuid("owner", userId);
		// A second instance for the same lifecycle, scope and user, so the values printed come
		// from what the first one stored.
		Configuration reloaded = Configuration.createConfiguration(context, ConfigurationLifeCycle.APP,
				ConfigurationScope.USER, userId, Guid.empty);
		System.out.println("user theme: " + reloaded.getString("theme") + ", launches: " + reloaded.getInt("launches")
				+ ", last seen: " + reloaded.getDate("lastSeen") + ", otp after reload: " + reloaded.getString("otp"));
		System.out.println("corporation theme: " + corporation.getString("theme") + ", owner: " + corporation.getGuid("owner"));

		// Relative time of chat messages, in English (1033) and Simplified Chinese (2052)
		ChatRelativeTimeFormat chat = new ChatRelativeTimeFormat(1033);
		// One shared now, so each sent date is exactly its offset before it.
		Date now = new Date();
		// 24 * 3600 * 1000 = 86,400,000 ms; because day is a long, 400 * day (34,560,000,000)
		// stays exact instead of overflowing int.
		long day = 24L * 3600 * 1000;
		// Offsets of one minute, one, two, 40 and 400 days, covering short and long gaps.
		for (long ago : new long[] { 60 * 1000, day, 2 * day, 40 * day, 400 * day }) {
			Date sent = new Date(now.getTime() - ago);
			// ago / 60000 prints the offset in minutes, e.g. one day prints as 1440 and 400 days
			// as 576000.
			System.out.println("sent " + ago / 60000 + " min ago: " + chat.format(now, sent) + " / "
					+ chat.format(now, sent, 2052));
		}

		// Log through ConsoleLogger (android.util.Log, shown here on the console; the time is Robolectric's clock)
		ShadowLog.stream = System.out;
		// The logger is set globally, so both calls below go through ConsoleLogger.
		Logger.SetLogger(new ConsoleLogger());
		Logger.info("CommonExample", "done");
		Logger.warning("CommonExample", "an example warning");
		// Resetting the stream stops shadow log output reaching the console after this test.
		ShadowLog.stream = null;
	}
}
