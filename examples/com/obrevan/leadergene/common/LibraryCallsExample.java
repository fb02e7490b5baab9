/*
 * Signs in to the replacement directory server as a coach, then calls leader, feedback and
 * directory invoke items the way a coach-side client would, printing each answer and asserting on
 * the key results. The global lookup supplies the corporation id and the directory, image and
 * audio service roots. The login's access token is then set on the directory engine and given to
 * new leader and feedback engines, so every step after the login depends on it. A reflection is
 * carried through create, keyword search, update, close and a search of closed ones. Two uploads
 * finish the run, each reporting through a listener that await polls while idling the main looper.
 */
package com.obrevan.leadergene.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.graphics.Bitmap;
import android.os.Looper;

import com.garmedor.directory.entity.OrganizationEntity;
import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.AppCorporationSettings;
import com.garmedor.directory.invokeitems.GetGroupUsers;
import com.garmedor.directory.invokeitems.GetOrganizationUsers;
import com.garmedor.directory.invokeitems.GetSubOrganizations;
import com.garmedor.directory.invokeitems.GetUsers;
import com.garmedor.directory.invokeitems.Login;
import com.garmedor.directory.invokeitems.LookupCorporationServices;
import com.garmedor.directory.invokeitems.UploadAudio;
import com.garmedor.directory.invokeitems.UploadUserAvatar;
import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.garmedor.directory.utilities.OnAvatarUploadedListener;
import com.obrevan.leadergene.common.entity.Coachee;
import com.obrevan.leadergene.common.entity.FeedbackMember;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.entity.ReflectionMember;
import com.obrevan.leadergene.common.entity.Role;
import com.obrevan.leadergene.common.invokeitems.CoachGetCoachees;
import com.obrevan.leadergene.common.invokeitems.CoachInformation;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdp;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetCoachees;
import com.obrevan.leadergene.common.invokeitems.GetCorporationDetail;
import com.obrevan.leadergene.common.invokeitems.ReflectionCloseReflection;
import com.obrevan.leadergene.common.invokeitems.ReflectionCreateReflection;
import com.obrevan.leadergene.common.invokeitems.ReflectionGetReflectionsFilter;
import com.obrevan.leadergene.common.invokeitems.ReflectionUpdateReflection;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadergene.common.utils.ImageService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.Stubs;

/**
 * The leader and directory calls that the coachee app never makes, called as a coach-side caller of the
 * libraries would, against the replacement servers (stubs/server/stubs) and the seed (stubs/seed.json):
 * sign in as the coach, read the coach's coachees, an IDP list, the corporation and the feedback
 * summary, create, find, update and close a reflection, read settings, users, groups and organisations,
 * and upload an audio clip and an avatar. Prints what came back and checks its key results.
 * Run: mvn -q test -Dtest=LibraryCallsExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the avatar read back
public class LibraryCallsExample {
	/**
	 * Ids that must match records in the seed; the assertions below compare against them and
	 * against the seed's names.
	 */
	private static final Guid COACHEE = Guid.parse("6c0e1a2b3c4d5e6f0000000000000101");
	private static final Guid ROOT_ORGANIZATION = Guid.parse("6c0e1a2b3c4d5e6f0000000000000201");
	private static final Guid SALES = Guid.parse("6c0e1a2b3c4d5e6f0000000000000202");
	private static final Guid COACHES_GROUP = Guid.parse("6c0e1a2b3c4d5e6f0000000000000301");
	/** The app and app client whose version settings the seed holds. */
	private static final Guid APP = Guid.parse("00000000000000000000000000000001");
	/**
	 * The app client paired with APP in the version settings call.
	 */
	private static final Guid APP_CLIENT = Guid.parse("00000000000000000000000000000002");

	/**
	 * Starts the stub servers once before the test; run reads the server roots from system
	 * properties, which must be set before it starts.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		Stubs.startAll();
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The HTTP cache database is initialized before any engine is invoked.
		HttpCacheDb.init(app);

		// Directory: where the account's corporation is served, then sign in (no device installation here)
		HttpEngine global = new HttpEngine(System.getProperty("GLOBAL_DIRECTORY_URL"), null, null);
		// The global engine has no token; the lookup is keyed by the account name alone.
		LookupCorporationServices.Result services = call(global, new LookupCorporationServices("coach")).getOutput();
		// The image and audio roots are stored for the app, since the uploads at the end are given
		// no server root of their own.
		DirectoryConfiguration.setDefaultImageService(app, services.DefaultImageService);
		DirectoryConfiguration.setDefaultAudioService(app, services.DefaultAudioService);
		Guid corporation = services.CorporationId;
		// The directory root comes from the lookup, and the engine starts without a token because
		// the login below supplies it.
		HttpEngine directory = new HttpEngine(services.DefaultDirectoryService, null, null);
		// Signs in to the looked-up corporation with Guid.empty as the last argument.
		Login.Result login = call(directory, new Login("coach", "Coach1234", corporation, Guid.empty)).getOutput();
		System.out.println("signed in as coach: code " + login.code + ", user " + login.userId);
		// A non-zero code fails the test here, before the token is used.
		assertEquals(0, login.code);
		Guid coach = login.userId;
		// From here on, directory calls carry the login's token; the leader and feedback engines
		// get it at construction.
		directory.setAccessToken(login.accessToken);
		HttpEngine leader = new HttpEngine(System.getProperty("LEADER_ROOT_URL"), login.accessToken, null);
		HttpEngine feedback = new HttpEngine(System.getProperty("FEEDBACK_ROOT_URL"), login.accessToken, null);

		// Leader: the coach's coachees, one coachee's info and IDPs, the corporation
		List<Guid> coachees = new ArrayList<Guid>();
		// The coachee ids are collected so the seed coachee can be checked for in the list.
		for (Coachee c : call(leader, new CoachGetCoachees(coach)).getOutput()) {
			System.out.println("coachee " + c.userId + ": " + c.waitingReflectionCount + " reflection(s) waiting");
			coachees.add(c.userId);
		}
		assertTrue(coachees.contains(COACHEE));
		// Info is requested for the seed coachee, and the returned userId must equal it.
		Coachee info = call(leader, new CoachInformation(COACHEE)).getOutput();
		System.out.println("info of " + info.userId + ": manager " + info.managerUserId + ", notifications " + info.needNotification);
		assertEquals(COACHEE, info.userId);
		for (IDP idp : call(leader, new CoacheeGetIdp(COACHEE)).getOutput()) {
			System.out.println("IDP \"" + idp.name + "\", status " + idp.status);
		}
		GetCorporationDetail.Result corp = call(leader, new GetCorporationDetail(corporation)).getOutput();
		System.out.println("corporation: " + corp.name + " (" + corp.alias + ")");
		// The corporation read by the id that the lookup returned must carry the seed's name.
		assertEquals("Demo Inc.", corp.name);

		// Feedback: the coachees with questionnaires open to the coach
		boolean listed = false;
		for (FeedbackMember m : call(feedback, new FeedbackGetCoachees(coach)).getOutput()) {
			System.out.println("feedback of " + m.userName + ": " + m.feedbackCount);
			// With |=, listed stays true once any member matches the seed coachee.
			listed |= m.userId.equals(COACHEE);
		}
		assertTrue(listed);

		// A reflection of the coach with the coachee: create, find by keyword, update, close, find among the closed
		Reflection reflection = new Reflection();
		// The coach creates the reflection, and both coach and coachee are participants, with
		// roles 1 and 0.
		reflection.creatorUserId = coach;
		reflection.creatorRole = Role.coach;
		reflection.subject = "Library example: delegating";
		reflection.content = "How the coachee hands work over";
		reflection.participants.add(member(coach, 1));
		reflection.participants.add(member(COACHEE, 0));
		// The id returned by create is stored on the entity, so the update and close below act on
		// the same record.
		reflection.id = call(leader, new ReflectionCreateReflection(reflection)).getOutput().reflectionId;
		// A keyword search among open reflections must find the new one before it is changed.
		assertTrue(ids(call(leader, new ReflectionGetReflectionsFilter(coach, "delegating", 1, 10,
				ReflectionGetReflectionsFilter.open)).getOutput()).contains(reflection.id));
		// The new subject adds "reviewed", the keyword of the closed search below.
		reflection.subject = "Library example: delegating, reviewed";
		System.out.println("update: code " + call(leader, new ReflectionUpdateReflection(reflection)).getOutput());
		System.out.println("close: code " + call(leader, new ReflectionCloseReflection(reflection.id)).getOutput());
		// closed.get(0) in the print throws if the search returned nothing, before the assertion
		// runs.
		ArrayList<Reflection> closed = call(leader, new ReflectionGetReflectionsFilter(coach, "reviewed", 1, 10,
				ReflectionGetReflectionsFilter.closed)).getOutput();
		System.out.println("closed with \"reviewed\": " + closed.size() + ", first \"" + closed.get(0).subject + "\"");
		// The closed search must return exactly this one reflection.
		assertEquals(Arrays.asList(reflection.id), ids(closed));

		// Directory: version settings, users, groups, organisations
		AppCorporationSettings.AppCorporationSettingsResult settings = call(global,
				new AppCorporationSettings(APP, APP_CLIENT, corporation)).getOutput();
		System.out.println("versions: latest " + settings.latestVersion + ", suggested " + settings.suggestedVersion
				+ ", allowed " + settings.allowedVersion);
		// The seed's latest version for this app, app client and corporation.
		assertEquals("1", settings.latestVersion);
		// Passes null for the id list, unlike the next call, which names two users.
		System.out.println("users of the corporation: " + names(call(directory, new GetUsers(coach, null)).getOutput()));
		// Ids are given as coachee then coach, and the assertion below expects names in that
		// order, so it depends on the answer keeping request order.
		List<String> two = names(call(directory, new GetUsers(coach, new ArrayList<Guid>(Arrays.asList(COACHEE, coach))))
				.getOutput());
		System.out.println("two users: " + two);
		assertEquals(Arrays.asList("Lily Chen", "David Wang"), two);
		// The group is named by a string here and by a Guid in the next call.
		System.out.println("group coachees: " + names(call(directory, new GetGroupUsers(corporation, "coachees")).getOutput()));
		List<String> coaches = names(call(directory, new GetGroupUsers(corporation, COACHES_GROUP)).getOutput());
		System.out.println("group coaches: " + coaches);
		assertEquals(Arrays.asList("David Wang"), coaches);
		List<String> departments = new ArrayList<String>();
		// Only the sub-organization names are kept, to check that the sales department is among
		// them.
		for (OrganizationEntity o : call(directory, new GetSubOrganizations(ROOT_ORGANIZATION)).getOutput()) {
			departments.add(o.name);
		}
		System.out.println("departments: " + departments);
		assertTrue(departments.contains("Sales Department"));
		List<String> sales = names(call(directory, new GetOrganizationUsers(SALES)).getOutput());
		System.out.println("in sales: " + sales);
		assertTrue(sales.contains("Tom Zhou"));

		// Uploads: an audio clip with its duration, and an avatar read back through the avatar root
		final Object[] audio = new Object[2];
		// The bytes start with the AMR file header "#!AMR\n" followed by three bytes of payload;
		// 1500 is the clip's duration argument.
		new UploadAudio(app, "reflections", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 }, 1500,
				new UploadAudio.OnFileUploadedListener() {
					// Either callback fills slot 0, which is what await polls, so success or
					// failure both end the wait.
					@Override
					public void uploadSucceed(Guid fileId, Guid attachmentId) {
						audio[0] = attachmentId;
					}

					@Override
					public void uploadFailed() {
						audio[0] = "failed";
					}
				});
		await(audio);
		System.out.println("audio uploaded: attachment " + audio[0]);
		// A "failed" string or a timeout leaving null fails here, as does an empty Guid.
		assertTrue(audio[0] instanceof Guid && !Guid.isNullOrEmpty((Guid) audio[0]));
		final Object[] avatar = new Object[1];
		new UploadUserAvatar("me.png", png(8, 6), app, "dir", UploadUserAvatar.UploadFileType.IMAGE,
				new OnAvatarUploadedListener() {
					// Slot 0 receives the image id on success or the string "failed" on failure.
					@Override
					public void uploadSucceed(Guid imageId, String fileName) {
						avatar[0] = imageId;
					}

					@Override
					public void uploadFailed(String fileName) {
						avatar[0] = "failed";
					}
				});
		await(avatar);
		// If the upload failed, slot 0 holds a String and the cast throws ClassCastException.
		Bitmap back = new ImageService(app, System.getProperty("AvatarRootUrl")).getBitmap((Guid) avatar[0], ImageScaleType.ORIGINAL, 0, 0, "png");
		System.out.println("avatar " + avatar[0] + " read back: " + back.getWidth() + " x " + back.getHeight());
		// The size read back must match the 8 x 6 image uploaded.
		assertEquals(8, back.getWidth());
		assertEquals(6, back.getHeight());
	}

	/** Runs the item on the network and stops the example when nothing came back. */
	private static <T extends HttpInvokeItem> T call(HttpEngine engine, T item) {
		// Invokes synchronously on the given engine with 3 as the second argument; the item itself
		// is returned so the caller reads its output from it.
		engine.invoke(item, 3);
		// A null result object means no usable answer, so the example stops with the item's url.
		if (item.getResultObject() == null) {
			throw new IllegalStateException("no answer to " + item.getRelativeUrl());
		}
		return item;
	}

	/**
	 * A participant entry pairing a user with the numeric role used by the reflection calls.
	 */
	private static ReflectionMember member(Guid userId, int role) {
		ReflectionMember m = new ReflectionMember();
		m.userId = userId;
		m.role = role;
		return m;
	}

	/**
	 * Keeps the reflections' order, so the list comparison at the closed search checks order too.
	 */
	private static List<Guid> ids(List<Reflection> reflections) {
		List<Guid> ids = new ArrayList<Guid>();
		for (Reflection r : reflections) {
			ids.add(r.id);
		}
		return ids;
	}

	/**
	 * User names in the order the server returned them.
	 */
	private static List<String> names(List<UserEntity> users) {
		List<String> names = new ArrayList<String>();
		for (UserEntity u : users) {
			names.add(u.name);
		}
		return names;
	}

	/**
	 * Encodes a blank width x height RGB image, all pixels zero, as PNG bytes.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Lets the upload's task run and report on the main thread. */
	private static void await(Object[] result) throws InterruptedException {
		// Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds plus
		// idle time; it stops early once slot 0 is set, and on timeout it returns quietly, leaving
		// the caller's assertion to fail.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
