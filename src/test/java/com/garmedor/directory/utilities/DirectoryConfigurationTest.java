package com.garmedor.directory.utilities;

import static org.junit.Assert.assertEquals;

import android.common.Guid;
import android.content.Context;

import com.obrevan.leadersgene.coachee.app.Urls;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What DirectoryConfiguration stores in the "config" preferences: token, ids and each service root
 * under its own key, and the packed client version.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryConfigurationTest {

	@BeforeClass
	public static void servers() throws Exception {
		stubs.Stubs.startAll(); // the app's Urls must see the replacement servers
	}

	@Test
	public void storedValuesReadBackUnderTheirOwnKeys() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", DirectoryConfiguration.getAccessToken(context));
		assertEquals(Guid.empty, DirectoryConfiguration.getCorporationId(context));
		assertEquals(Guid.empty, DirectoryConfiguration.getUserId(null));
		assertEquals("", DirectoryConfiguration.getDefaultImageService(null));

		Guid corporation = Guid.newGuid();
		Guid installation = Guid.newGuid();
		DirectoryConfiguration.setAccessToken(context, "token-1");
		DirectoryConfiguration.setCorporationId(context, corporation);
		DirectoryConfiguration.setClientInstallationId(context, installation);
		DirectoryConfiguration.setDefaultDirectoryService(context, "http://dir");
		DirectoryConfiguration.setDefaultTalkTimeService(context, "http://talk");
		DirectoryConfiguration.setDefaultImageService(context, "http://image");
		DirectoryConfiguration.setDefaultAudioService(context, "http://audio");
		DirectoryConfiguration.setDefaultNotificationHubService(context, "http://hub");
		DirectoryConfiguration.setDefaultAndroidApnService(context, "http://apn");

		assertEquals("token-1", DirectoryConfiguration.getAccessToken(context));
		assertEquals(corporation, DirectoryConfiguration.getCorporationId(context));
		assertEquals(installation, DirectoryConfiguration.getClientInstallationId(context));
		assertEquals(Guid.empty, DirectoryConfiguration.getPlanetDeviceId(context));
		assertEquals("http://dir", DirectoryConfiguration.getDefaultDirectoryService(context));
		assertEquals("http://talk", DirectoryConfiguration.getDefaultTalkTimeService(context));
		assertEquals("http://image", DirectoryConfiguration.getDefaultImageService(context));
		assertEquals("http://audio", DirectoryConfiguration.getDefaultAudioService(context));
		assertEquals("http://hub", DirectoryConfiguration.getDefaultNotificationHubService(context));
		assertEquals("http://apn", DirectoryConfiguration.getDefaultAndroidApnService(context));
		// The app's other readers use the same file and keys.
		assertEquals("token-1", context.getSharedPreferences("config", 0).getString("accessToken", null));
		assertEquals("http://image", Urls.getImageRootUrl(context));
	}

	@Test
	public void clientVersionPacksFourSixteenBitParts() {
		assertEquals((1L << 48) + (2L << 32) + (3L << 16), DirectoryConfiguration.loadClientVersion("1.2.3"));
		assertEquals((2L << 48) + 7, DirectoryConfiguration.loadClientVersion("2.0.0.7"));
		assertEquals(0L, DirectoryConfiguration.loadClientVersion(""));
	}
}
