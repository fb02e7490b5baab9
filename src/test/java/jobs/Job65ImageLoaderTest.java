package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.imageservice.CacheableImageView;
import com.obrevan.leadersgene.imageservice.ImageLoader;
import com.obrevan.leadersgene.imageservice.OnLoadImageCompleted;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 65: ImageLoader fills a CacheableImageView from memory, then file, then the image server. The
 * server's image is replaced after the first load, so a load that reaches the network shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Job65ImageLoaderTest {
	@BeforeClass
	public static void servers() throws Exception {
		stubs.Stubs.startAll(); // the app's Urls must see the replacement servers
	}

	/** The image service root the app uses: the server's root and the image service id. */
	private static String root() {
		return System.getProperty("IMAGE_SERVICE_URL") + "/" + Guids.imageServiceId;
	}

	private static void upload(Guid id, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpURLConnection conn = (HttpURLConnection) new URL(root() + "/Management/" + id + "/Add").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(png.toByteArray());
		out.close();
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	private static Bitmap shown(CacheableImageView view) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	/** Asks loader for url into a new view and waits until the load ends; returns the bitmap shown. */
	private static Bitmap load(Activity activity, ImageLoader loader, String url) throws InterruptedException {
		final AtomicBoolean done = new AtomicBoolean();
		CacheableImageView view = new CacheableImageView(activity);
		loader.DisplayImage(url, view, new OnLoadImageCompleted() {
			@Override
			public void OnLoadImageCompleted() {
				done.set(true);
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (!done.get() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.get());
		return shown(view);
	}

	@Test
	public void loadsThroughMemoryFileAndNetwork() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Guid id = Guid.newGuid();
		String url = root() + "/" + id + "_0_0_0.png";
		upload(id, 4, 3);
		ImageLoader loader = new ImageLoader(activity);
		assertEquals(4, load(activity, loader, url).getWidth());

		upload(id, 2, 2); // the server now holds another image
		CacheableImageView again = new CacheableImageView(activity);
		loader.DisplayImage(url, again);
		assertEquals(4, shown(again).getWidth()); // at once, from memory

		ImageLoader fresh = new ImageLoader(activity);
		assertEquals(4, load(activity, fresh, url).getWidth()); // from the file cache
		fresh.clearCache();
		assertEquals(2, load(activity, fresh, url).getWidth()); // from the server
	}
}
