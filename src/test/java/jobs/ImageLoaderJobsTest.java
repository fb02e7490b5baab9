package jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.common.Guid;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obrevan.leadersgene.imageservice.CacheableImageView;
import com.obrevan.leadersgene.imageservice.ImageLoader;
import com.obrevan.leadersgene.imageservice.OnLoadImageCompleted;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ImageLoader fills a CacheableImageView from memory, then file, then the image server. The
 * server's image is replaced after the first load, so a load that reaches the network shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderJobsTest extends JobSupport {
	private static Bitmap shown(CacheableImageView view) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	/** Asks loader for url into a new view and waits until the load ends; returns the bitmap shown. */
	private static Bitmap load(Activity activity, ImageLoader loader, String url) {
		final AtomicBoolean done = new AtomicBoolean();
		CacheableImageView view = new CacheableImageView(activity);
		loader.DisplayImage(url, view, new OnLoadImageCompleted() {
			@Override
			public void OnLoadImageCompleted() {
				done.set(true);
			}
		});
		waitFor(done::get, 10);
		return shown(view);
	}

	@Test
	public void loadsThroughMemoryFileAndNetwork() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Guid id = Guid.newGuid();
		String url = imageServiceRoot() + "/" + id + "_0_0_0.png";
		uploadImage(id, 4, 3);
		ImageLoader loader = new ImageLoader(activity);
		assertEquals(4, load(activity, loader, url).getWidth());

		uploadImage(id, 2, 2); // the server now holds another image
		CacheableImageView again = new CacheableImageView(activity);
		loader.DisplayImage(url, again);
		assertEquals(4, shown(again).getWidth()); // at once, from memory

		ImageLoader fresh = new ImageLoader(activity);
		assertEquals(4, load(activity, fresh, url).getWidth()); // from the file cache
		fresh.clearCache();
		assertEquals(2, load(activity, fresh, url).getWidth()); // from the server
	}
}
