/*
 * Unchecked base exception whose constructors join an optional area and message as "area :
 * message", appending a cause only as its toString text, never chained.
 */
package android.common.exception;

public class ApplicationException extends RuntimeException {
	private static final long serialVersionUID = -537542772102965055L;

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String area, String message) {
		super(area + " : " + message);
	}

	public ApplicationException(String area, String message, Exception ex) {
		super(area + " : " + message + " " + ex.toString());
	}

}
