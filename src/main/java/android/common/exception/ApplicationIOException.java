/*
 * Subtype of ApplicationException with the same message forms; area variants build "area :
 * message" here and pass it up as one message, so the cause is never chained.
 */
package android.common.exception;

public class ApplicationIOException extends ApplicationException {
	private static final long serialVersionUID = -4875896103944285909L;

	public ApplicationIOException() {
		super();
	}

	public ApplicationIOException(String message) {
		super(message);
	}

	public ApplicationIOException(String area, String message) {
		super(area + " : " + message);
	}

	public ApplicationIOException(String area, String message, Exception ex) {
		super(area + " : " + message + " " + ex.toString());
	}

}
