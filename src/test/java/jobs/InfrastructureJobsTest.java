/*
 * Tests android.infrastructure against the in-process InfrastructureStub, reading back what the
 * stub stored to check the client's calls. setUp starts the stub, points PlanetService at it and
 * initializes PlanetConfiguration and NotificationService, in that order, before each test. Each
 * test installs through PlanetService, then drives NotificationService through Robolectric service
 * controllers or loads images through ImageService. The shown notification is found by the id
 * given in setUp. Controllers that poll are kept in services so that stopPolling can slow them
 * down after the test.
 */
package jobs;

import static jobs.JobSupport.png;
import static jobs.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.common.Guid;
import android.common.exception.ApplicationException;
import android.common.http.HttpCacheDb;
import android.content.Context;
import android.infrastructure.ImageLocalCache;
import android.infrastructure.ImageScaleType;
import android.infrastructure.ImageService;
import android.infrastructure.NotificationService;
import android.infrastructure.PlanetConfiguration;
import android.infrastructure.PlanetService;
import android.os.Looper;

import com.obrevan.leadersgene.coachee.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubs.InfrastructureStub;

/**
 * android.infrastructure as InfrastructureExample joins it, against InfrastructureStub:
 * PlanetService's registration and token, NotificationService's polling and ImageService's cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfrastructureJobsTest {
	private static final String APP_NAME = "com.obrevan.leadersgene.coachee";
	/**
	 * PlanetConfiguration is initialized with this app id; installUpdateTokenAndUpgrade swaps in a
	 * random one and expects the stub to answer 404.
	 */
	private static final Guid APP_ID = Guid.parse("00000000000000000000000000000001");
	private static final Guid APP_CLIENT_ID = Guid.parse("00000000000000000000000000000002");

	private Application app;
	/**
	 * Filled by startPolling and by tests that build a service by hand; stopPolling walks it after
	 * each test.
	 */
	private final List<ServiceController<NotificationService>> services = new ArrayList<ServiceController<NotificationService>>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		HttpCacheDb.init(app);
		// the server whose state these tests read
		PlanetService.planetRootUrl = InfrastructureStub.start();
		PlanetConfiguration.initialize(app, APP_ID, APP_CLIENT_ID);
		// The 7 is the notification id that shown() asks the NotificationManager for.
		NotificationService.initialize(APP_NAME + ".activity.WelcomeActivity", 7);
	}

	/** Puts every service polled each second back on the default interval once its pending poll ran, so no poll outlives its test. */
	@After
	public void stopPolling() throws Exception {
		for (ServiceController<NotificationService> s : services) {
			// 3 * 60 * 60 = 10800 seconds, the three-hour default; a new interval only takes
			// effect on the next start, so the service is started again with a new start id.
			s.get().setNotificationPollInterval(3 * 60 * 60);
			s.startCommand(0, 2);
		}
		if (!services.isEmpty()) {
			// 1500 ms is longer than the one-second interval, so the poll already scheduled comes
			// due and runs when the main looper idles.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static JSONObject stored(Guid installationId) {
		try {
			// Checked exceptions are wrapped so callers, including the BooleanSupplier lambdas
			// passed to waitFor, need no throws clause.
			return InfrastructureStub.installation(installationId.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int pending(Guid installationId) {
		// optInt gives 0 when the field is missing, so an installation without the field reads as
		// nothing pending.
		return stored(installationId).optInt("PendingNotifications");
	}

	/** Installs the app and gets a token; returns the installation id. */
	private Guid install() throws Exception {
		PlanetService.InstallApp(app, R.raw.vendor_id);
		// Fetches a token so the polls that follow are authorized.
		PlanetService.getAccessToken(null);
		return PlanetConfiguration.getPlanetClientInstallationId();
	}

	/** A NotificationService started with a poll every second. */
	private ServiceController<NotificationService> startPolling() {
		ServiceController<NotificationService> s = Robolectric.buildService(NotificationService.class).create();
		// The interval is set before the start command because the service reads it when it
		// starts.
		s.get().setNotificationPollInterval(1);
		s.startCommand(0, 1);
		services.add(s);
		return s;
	}

	private Notification shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
	}

	@Test
	public void installUpdateTokenAndUpgrade() throws Exception {
		PlanetService.InstallApp(app, R.raw.vendor_id);
		Guid installation = PlanetConfiguration.getPlanetClientInstallationId();
		JSONObject server = stored(installation);
		// The stub's record of the installation must carry the same device and account ids as the
		// local configuration.
		assertEquals(PlanetConfiguration.getPlanetDeviceId(), Guid.parse(server.getString("DeviceId")));
		assertEquals(PlanetConfiguration.getPlanetAccountId(), Guid.parse(server.getString("AppAccountId")));
		// the channel id is the first line of res/raw/vendor_id.txt
		assertEquals(Guid.parse("72fa66f7-7483-4f2a-86bc-d2a6804ef43e"), Guid.parse(server.getString("ChannelId")));
		assertEquals(9, server.getInt("Platform"));

		assertEquals(0, PlanetService.ClientInstallationsUpdate());
		// NotificationParameters is stored as a JSON string inside the record, so it is parsed a
		// second time.
		JSONObject parameters = new JSONObject(stored(installation).getString("NotificationParameters"));
		assertEquals("android", parameters.getString("TypeName"));
		assertEquals(installation, Guid.parse(parameters.getString("ClientInstallationId")));

		String token = PlanetService.getAccessToken(null);
		assertEquals(token, PlanetConfiguration.getAccessToken());

		Guid device = PlanetConfiguration.getPlanetDeviceId();
		Guid account = PlanetConfiguration.getPlanetAccountId();
		// Upgrade creates a new installation, and the stub marks the old one as replaced by it;
		// device and account ids stay the same.
		PlanetService.Upgrade(app, R.raw.vendor_id);
		Guid upgraded = PlanetConfiguration.getPlanetClientInstallationId();
		assertNotEquals(installation, upgraded);
		assertEquals(upgraded, Guid.parse(stored(installation).getString("ReplacedBy")));
		assertEquals(device, PlanetConfiguration.getPlanetDeviceId());
		assertEquals(account, PlanetConfiguration.getPlanetAccountId());
		assertNotEquals(token, PlanetService.getAccessToken(null)); // a token for the new installation

		// a failed call throws and keeps what is stored
		PlanetConfiguration.initialize(app, Guid.newGuid(), APP_CLIENT_ID);
		try {
			PlanetService.InstallApp(app, R.raw.vendor_id);
			fail("an unknown app was installed");
		} catch (ApplicationException expected) {
			// The failure reaches the caller as an ApplicationException whose message carries the
			// HTTP status.
			assertTrue(expected.getMessage(), expected.getMessage().contains("status code : 404"));
		}
		// The failed install left the upgraded installation id in place.
		assertEquals(upgraded, PlanetConfiguration.getPlanetClientInstallationId());
	}

	@Test
	public void pollShowsTheNewestAndAcknowledgesAll() throws Exception {
		Guid installation = install();
		// Two notifications are queued, the older first.
		InfrastructureStub.addNotification(installation.toString(), "{\"TicketText\":\"older\"}");
		InfrastructureStub.addNotification(installation.toString(), "{\"TicketText\":\"newest\"}");
		startPolling();
		waitFor(() -> shown() != null && pending(installation) == 0, 10);
		// Only the newest becomes the notification shown, and pending() reaching 0 shows both were
		// acknowledged.
		assertEquals("newest", shown().tickerText.toString());
	}

	@Test
	public void pollIntervalTakesEffectAtTheNextStartAndIsKeptWithTheLastPollTime() throws Exception {
		Guid installation = install();
		InfrastructureStub.addNotification(installation.toString(), "{\"TicketText\":\"hello\"}");
		// Created but never started and not added to services, so this service has no poll running
		// on the new interval.
		ServiceController<NotificationService> first = Robolectric.buildService(NotificationService.class).create();
		assertEquals(0, first.get().getNotificationLastPollTime());
		// Stored values outlive the instance, as the second service shows when it reads them back.
		first.get().setNotificationLastPollTime(123456789L);
		first.get().setNotificationPollInterval(1);
		// still on the default three hours until the service starts again
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown());
		// After the wait the notification is still pending, so no one-second poll ran.
		assertEquals(1, pending(installation));

		ServiceController<NotificationService> second = Robolectric.buildService(NotificationService.class).create();
		services.add(second);
		assertEquals(123456789L, second.get().getNotificationLastPollTime());
		// Creating the second service is enough: it polls on the stored one-second interval.
		waitFor(() -> shown() != null && pending(installation) == 0, 10);
	}

	@Test
	public void anUnauthorizedPollGetsANewTokenAndIsRetried() throws Exception {
		Guid installation = install();
		// The poll is refused with this token, so the service must fetch a new one and retry.
		PlanetConfiguration.setAccessToken("a token the server does not know");
		InfrastructureStub.addNotification(installation.toString(), "{\"TicketText\":\"after a new token\"}");
		startPolling();
		waitFor(() -> shown() != null && pending(installation) == 0, 10);
		assertEquals("after a new token", shown().tickerText.toString());
		String renewed = PlanetConfiguration.getAccessToken();
		assertNotEquals("a token the server does not know", renewed);
		// A further poll interval passes; the token must not change again.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(renewed, PlanetConfiguration.getAccessToken()); // one new token, not one per retry
	}

	@Test
	public void imagesComeFromTheCacheServiceThenFromTheFileCache() throws Exception {
		final ImageService images = new ImageService(app, PlanetService.planetRootUrl, APP_NAME);
		final Guid id = Guid.newGuid();
		// Loads start only once the URLs that ImageService builds go through the stub's
		// /ImageCache/ path.
		waitFor(() -> images.getImageUrl(id, ImageScaleType.ORIGINAL, 0, 0, "png").contains("/ImageCache/"), 10);
		InfrastructureStub.addImage(APP_NAME, id.toString(), png(40, 30));
		// The stub holds a 40x30 image, so a FITINSIDE request at 40x30 comes back 40 wide.
		assertEquals(40, images.getBitmap(id, ImageScaleType.FITINSIDE, 40, 30, "png").getWidth());

		InfrastructureStub.addImage(APP_NAME, id.toString(), png(8, 8));
		assertEquals(40, images.getBitmap(id, ImageScaleType.FITINSIDE, 40, 30, "png").getWidth()); // cached
		assertEquals(8, images.getBitmap(id, ImageScaleType.MAXSIZE, 200, 100, "png").getWidth()); // another variant
		InfrastructureStub.addImage(APP_NAME, id.toString(), png(40, 30));
		// every MAXSIZE request of an image shares one name, so this one is the cached 8x8
		assertEquals(8, images.getBitmapWithSize(id, ImageScaleType.MAXSIZE, 50, 50, "png").getWidth());

		InfrastructureStub.addImage(APP_NAME, id.toString(), png(8, 8));
		// Emptying the file cache sends the next FITINSIDE request to the stub, which now holds
		// the 8x8 image.
		new ImageLocalCache(app, false).clear();
		assertEquals(8, images.getBitmap(id, ImageScaleType.FITINSIDE, 40, 30, "png").getWidth());
	}
}
