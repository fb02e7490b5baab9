package android.common.time;

/**
 * The relative time shown for news and cases; same wording as ChatRelativeTimeFormat.
 */
public class NewsRelativeTimeFormat extends ChatRelativeTimeFormat {
	public NewsRelativeTimeFormat(int language) {
		super(language);
	}
}
