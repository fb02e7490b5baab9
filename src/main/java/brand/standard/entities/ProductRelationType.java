package brand.standard.entities;

/**
 * Type of product relations: one target product or several. The codes are the Type numbers in
 * JSON.
 */

public class ProductRelationType {

	public final static ProductRelationType Single = new ProductRelationType(1);

	public final static ProductRelationType Multiple = new ProductRelationType(2);

	private final int value;

	private ProductRelationType(int type) {
		this.value = type;
	}

	public int getValue() {
		return value;
	}
}
