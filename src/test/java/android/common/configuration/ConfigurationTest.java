/*
 * Opens Configuration instances keyed by life cycle, scope, scope id and a per-test version guid.
 * Values are written through one instance and read back through new ones, which must load them
 * from storage. The tests check that each typed setter round-trips and that each scope, scope id
 * and life cycle keeps its own values. They also check that a value past its expiry date is
 * dropped on the next load, though the instance that holds it still answers it.
 */
package android.common.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.common.Guid;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/** Configuration's typed values, scopes and expiry, read back by a fresh instance from the database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {
	private Context context;
	private final Guid user = Guid.newGuid();
	/**
	 * Both guids are new for each test instance, so values written by one test never share a scope
	 * id or version with another's.
	 */
	private final Guid version = Guid.newGuid();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Must run before any createConfiguration call in the tests.
		Configuration.initialize(context);
	}

	private Configuration open(ConfigurationScope scope, Guid scopeId, ConfigurationLifeCycle lifeCycle) {
		return Configuration.createConfiguration(context, lifeCycle, scope, scopeId, version);
	}

	private Configuration userConfig() {
		return open(ConfigurationScope.USER, user, ConfigurationLifeCycle.APP);
	}

	@Test
	public void typedValuesSurviveAReload() throws Exception {
		Guid id = Guid.newGuid();
		// The trailing 123 milliseconds are expected to be lost in storage: the reloaded date
		// below is 1700000000000, whole seconds only.
		Date when = new Date(1700000000123L);
		Configuration c = userConfig();
		c.setString("s", "text");
		c.setInt("i", -5);
		c.setLong("l", 1L << 40);
		c.setBoolean("b", true);
		c.setFloat("f", 1.5f);
		c.setDate("d", when);
		c.setGuid("g", id);
		// The instance that wrote the values answers them exactly, milliseconds included.
		assertEquals(id, c.getGuid("g"));
		assertEquals(when, c.getDate("d"));

		// A new instance for the same keys is expected to load what the previous one saved.
		Configuration again = userConfig();
		assertEquals("text", again.getString("s"));
		assertEquals(-5, again.getInt("i"));
		assertEquals(1L << 40, again.getLong("l"));
		assertTrue(again.getBoolean("b"));
		assertEquals(1.5f, again.getFloat("f"), 0f);
		assertEquals(new Date(1700000000000L), again.getDate("d"));
		assertEquals(id, again.getGuid("g"));

		again.setInt("i", 6);
		again.remove("s");
		Configuration third = userConfig();
		assertEquals(6, third.getInt("i"));
		assertFalse(third.contains("s"));
	}

	@Test
	public void scopesAndLifeCyclesKeepTheirOwnValues() {
		Guid other = Guid.newGuid();
		userConfig().setString("k", "user");
		open(ConfigurationScope.USER, other, ConfigurationLifeCycle.APP).setString("k", "other user");
		open(ConfigurationScope.CORPORATION, user, ConfigurationLifeCycle.APP).setString("k", "corporation");
		// The global scope takes Guid.empty as its scope id.
		open(ConfigurationScope.GLOBAL, Guid.empty, ConfigurationLifeCycle.APP).setString("k", "global");
		open(ConfigurationScope.USER, user, ConfigurationLifeCycle.VERSION).setString("k", "version");

		assertEquals("user", userConfig().getString("k"));
		assertEquals("other user", open(ConfigurationScope.USER, other, ConfigurationLifeCycle.APP).getString("k"));
		assertEquals("corporation", open(ConfigurationScope.CORPORATION, user, ConfigurationLifeCycle.APP).getString("k"));
		assertEquals("global", open(ConfigurationScope.GLOBAL, Guid.empty, ConfigurationLifeCycle.APP).getString("k"));
		assertEquals("version", open(ConfigurationScope.USER, user, ConfigurationLifeCycle.VERSION).getString("k"));

		// Clearing one scope id and life cycle leaves the other user and the VERSION life cycle
		// untouched.
		userConfig().clear();
		assertNull(userConfig().getString("k"));
		assertEquals("other user", open(ConfigurationScope.USER, other, ConfigurationLifeCycle.APP).getString("k"));
		assertEquals("version", open(ConfigurationScope.USER, user, ConfigurationLifeCycle.VERSION).getString("k"));
	}

	@Test
	public void expiredValuesAreGoneOnTheNextLoad() {
		long now = System.currentTimeMillis();
		Configuration c = userConfig();
		// This value expired five seconds ago, the next one expires a minute from now and forever
		// has no expiry.
		c.setString("old", "x", new Date(now - 5000));
		c.setString("fresh", "y", new Date(now + 60000));
		c.setString("forever", "z");
		// the loaded instance keeps what it was given
		assertEquals("x", c.getString("old"));

		Configuration again = userConfig();
		assertFalse(again.contains("old"));
		assertEquals("y", again.getString("fresh"));
		assertEquals("z", again.getString("forever"));
	}
}
