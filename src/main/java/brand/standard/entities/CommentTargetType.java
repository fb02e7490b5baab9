package brand.standard.entities;

/**
 * Type of the object that a comment target stands for. The codes are the TargetType numbers in
 * JSON.
 */

public class CommentTargetType {

	public final static CommentTargetType NEWS = new CommentTargetType(1);

	public final static CommentTargetType PRODUCT = new CommentTargetType(2);

	private final int value;

	private CommentTargetType(int type) {
		this.value = type;
	}

	public int getValue() {
		return value;
	}
}
