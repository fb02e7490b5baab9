package com.obrevan.leadersgene.coachee.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.HelpActivity;
import com.obrevan.leadersgene.coachee.activity.idp.AddIDPActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A help page opens once per user and image: the first AddIDPActivity start opens HelpActivity,
 * later ones do not, until another user signs in. HelpActivity shows the image and a tap closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPageManagerTest {

	@BeforeClass
	public static void servers() throws Exception {
		stubs.Stubs.startAll(); // the app's Urls must see the replacement servers
	}

	private static Intent startedBy(Class<? extends Activity> screen) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void helpPageShownOncePerUserAndImage() {
		Context context = RuntimeEnvironment.getApplication();
		UserConfiguration.setUserId(context, Guid.newGuid());
		Intent help = startedBy(AddIDPActivity.class);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(R.drawable.help_coachee_idp2, help.getIntExtra("resId", 0));
		assertNull(startedBy(AddIDPActivity.class));

		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		HelpPageManager.check(other, R.drawable.help_coachee_idp1);
		assertEquals(R.drawable.help_coachee_idp1, shadowOf(other).getNextStartedActivity().getIntExtra("resId", 0));

		UserConfiguration.setUserId(context, Guid.newGuid());
		assertNotNull(startedBy(AddIDPActivity.class));

		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ImageView image = (ImageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());
		image.performClick();
		assertTrue(page.isFinishing());
	}
}
