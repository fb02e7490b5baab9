package android.common;

/**
 * Told when a server answers 404.
 */
public interface PageNotFoundListener {
	void onPageNotFound();
}
