package android.infrastructure;

import android.common.Guid;

/**
 * One notification from the planet server. content is JSON text holding "TicketText".
 */
public class NotificationInfo {
	private final Guid _id;
	private final String _content;
	private final String _createdDate;

	public NotificationInfo(Guid id, String content, String createdDate) {
		_id = id;
		_content = content;
		_createdDate = createdDate;
	}

	public Guid getId() {
		return _id;
	}

	public String getContent() {
		return _content;
	}

	public String getCreatedDate() {
		return _createdDate;
	}
}
