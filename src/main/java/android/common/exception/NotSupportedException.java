/*
 * Subtype of ApplicationException with empty, message and "area : message" forms; none takes a
 * cause.
 */
package android.common.exception;

public class NotSupportedException extends ApplicationException {
	private static final long serialVersionUID = 2013760461917493668L;

	public NotSupportedException() {
		super();
	}

	public NotSupportedException(String message) {
		super(message);
	}

	public NotSupportedException(String area, String message) {
		super(area + " : " + message);
	}

}
