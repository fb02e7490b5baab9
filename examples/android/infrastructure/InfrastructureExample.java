package android.infrastructure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubs.InfrastructureStub;

/**
 * android.infrastructure called as a library's caller would, against the replacement planet server
 * (stubs/server/stubs/InfrastructureStub.java): install the app, get an access token, let
 * NotificationService poll once, and fetch one image twice through ImageService.
 * Run: mvn -q test -Dtest=InfrastructureExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the real image files
public class InfrastructureExample {
	private static final String APP_NAME = "com.obrevan.leadersgene.coachee";

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HttpCacheDb.init(app);

		// Planet: the replacement server's root, and the app and app client ids of its seed
		// (stubs/seed.json, "infrastructure")
		PlanetService.planetRootUrl = InfrastructureStub.start();
		PlanetConfiguration.initialize(app, Guid.parse("00000000000000000000000000000001"),
				Guid.parse("00000000000000000000000000000002"));
		PlanetService.InstallApp(app, com.obrevan.leadersgene.coachee.R.raw.vendor_id);
		Guid installationId = PlanetConfiguration.getPlanetClientInstallationId();
		System.out.println("installed: device " + PlanetConfiguration.getPlanetDeviceId() + ", account "
				+ PlanetConfiguration.getPlanetAccountId() + ", installation " + installationId);
		System.out.println("installation update code: " + PlanetService.ClientInstallationsUpdate());
		System.out.println("access token: " + PlanetService.getAccessToken(null));

		// Notifications: one queued on the server, a poll every second shows it and acknowledges it
		InfrastructureStub.addNotification(installationId.toString(), "{\"TicketText\":\"Your coach replied\"}");
		NotificationService.initialize(APP_NAME + ".activity.WelcomeActivity", 1);
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		service.get().setNotificationPollInterval(1);
		service.startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		JSONObject stored = null;
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			stored = InfrastructureStub.installation(installationId.toString());
			if (shadowOf(nm).getNotification(1) != null && stored.getInt("PendingNotifications") == 0) {
				break;
			}
			Thread.sleep(20);
		}
		Notification shown = shadowOf(nm).getNotification(1);
		System.out.println("notification shown: " + (shown == null ? "none" : "\"" + shown.tickerText + "\"")
				+ ", left on the server: " + stored.getInt("PendingNotifications"));

		// Images: the cache service of the app, then one image twice; the server's copy changes in
		// between, so the second answer shows that it came from the file cache
		ImageService images = new ImageService(app, PlanetService.planetRootUrl, APP_NAME);
		for (int i = 0; i < 250 && !images.getImageUrl(Guid.empty, ImageScaleType.ORIGINAL, 0, 0, "png").contains("/ImageCache/"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Guid imageId = Guid.newGuid();
		InfrastructureStub.addImage(APP_NAME, imageId.toString(), png(40, 30));
		System.out.println("image url: " + images.getImageUrl(imageId, ImageScaleType.FITINSIDE, 40, 30, "png"));
		Bitmap first = images.getBitmap(imageId, ImageScaleType.FITINSIDE, 40, 30, "png");
		InfrastructureStub.addImage(APP_NAME, imageId.toString(), png(8, 8));
		Bitmap second = images.getBitmap(imageId, ImageScaleType.FITINSIDE, 40, 30, "png");
		System.out.println("first: " + first.getWidth() + "x" + first.getHeight() + " from the server, second: "
				+ second.getWidth() + "x" + second.getHeight() + " from the cache (the server now holds 8x8)");
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
