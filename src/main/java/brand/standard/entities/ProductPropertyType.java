/*
 * Models product property kinds as a fixed set of constant instances, each carrying an int code,
 * in the manner of an enum. The private constructor keeps the set closed, so instances can be
 * compared by reference. valueOf maps an int code back to its constant, falling back to UNKNOWN.
 */
package brand.standard.entities;

import android.common.log.Logger;

/**
 * Type of product properties.
 */

public class ProductPropertyType {

	/**
	 * Code 0; also the fallback result of valueOf for any unrecognized code.
	 */
	public final static ProductPropertyType UNKNOWN = new ProductPropertyType(
			0);

	public final static ProductPropertyType STRING = new ProductPropertyType(
			10);

	public final static ProductPropertyType INTEGER = new ProductPropertyType(
			11);

	public final static ProductPropertyType SIMPLE_FLOAT = new ProductPropertyType(
			12);

	public final static ProductPropertyType PERCENTAGE = new ProductPropertyType(
			13);

	public final static ProductPropertyType BOOLEAN = new ProductPropertyType(
			14);

	public final static ProductPropertyType DATETIME = new ProductPropertyType(
			15);

	public final static ProductPropertyType MULTILINE_STRING = new ProductPropertyType(
			16);

	public final static ProductPropertyType SINGLE_SELECTION = new ProductPropertyType(
			17);

	public final static ProductPropertyType MULTIPLE_SELECTION = new ProductPropertyType(
			18);

	/**
	 * The codes are sparse, jumping e.g. from 18 to 100 and from 304 to 600, so valueOf tests each
	 * one explicitly instead of indexing.
	 */
	public final static ProductPropertyType IMAGE = new ProductPropertyType(
			100);

	public final static ProductPropertyType SIMPLE_IMAGE_LIST = new ProductPropertyType(
			101);

	public final static ProductPropertyType OUTER360 = new ProductPropertyType(
			102);

	public final static ProductPropertyType VIDEO_URL = new ProductPropertyType(
			110);

	public final static ProductPropertyType AUDIO_URL = new ProductPropertyType(
			120);

	public final static ProductPropertyType DOCUMENT_URL = new ProductPropertyType(
			130);

	public final static ProductPropertyType LOCATION = new ProductPropertyType(
			200);

	public final static ProductPropertyType ADDRESS = new ProductPropertyType(
			201);

	public final static ProductPropertyType ZIPCODE = new ProductPropertyType(
			202);

	public final static ProductPropertyType PHONENUMBER = new ProductPropertyType(
			300);

	public final static ProductPropertyType CURRENCY = new ProductPropertyType(
			303);

	public final static ProductPropertyType COLOR = new ProductPropertyType(304);

	public final static ProductPropertyType SIMPLEBOOK = new ProductPropertyType(
			600);

	/**
	 * The numeric code of this type; every constant here has a distinct code, which lets valueOf
	 * match on it.
	 */
	public final int value;

	/**
	 * Private, so only the constants declared here exist and == between two instances means the
	 * same type.
	 */
	private ProductPropertyType(int type) {
		this.value = type;
	}

	/**
	 * Returns the constant whose value equals type by testing each in turn, with no lookup table,
	 * so a new constant also needs a branch here or it maps to UNKNOWN. Example: valueOf(101)
	 * returns SIMPLE_IMAGE_LIST; valueOf(5) logs an error and returns UNKNOWN.
	 */
	public static ProductPropertyType valueOf(int type) {
		// Preset to UNKNOWN so the final else only has to log.
		ProductPropertyType pType = ProductPropertyType.UNKNOWN;
		// Code 0 matches here without logging, so an explicit UNKNOWN code counts as valid.
		if (type == UNKNOWN.value) {
			pType = ProductPropertyType.UNKNOWN;
		} else if (type == STRING.value) {
			pType = ProductPropertyType.STRING;
		} else if (type == INTEGER.value) {
			pType = ProductPropertyType.INTEGER;
		} else if (type == SIMPLE_FLOAT.value) {
			pType = ProductPropertyType.SIMPLE_FLOAT;
		} else if (type == PERCENTAGE.value) {
			pType = ProductPropertyType.PERCENTAGE;
		} else if (type == BOOLEAN.value) {
			pType = ProductPropertyType.BOOLEAN;
		} else if (type == DATETIME.value) {
			pType = ProductPropertyType.DATETIME;
		} else if (type == MULTILINE_STRING.value) {
			pType = ProductPropertyType.MULTILINE_STRING;
		} else if (type == SINGLE_SELECTION.value) {
			pType = ProductPropertyType.SINGLE_SELECTION;
		} else if (type == MULTIPLE_SELECTION.value) {
			pType = ProductPropertyType.MULTIPLE_SELECTION;
		} else if (type == IMAGE.value) {
			pType = ProductPropertyType.IMAGE;
		} else if (type == SIMPLE_IMAGE_LIST.value) {
			pType = ProductPropertyType.SIMPLE_IMAGE_LIST;
		} else if (type == OUTER360.value) {
			pType = ProductPropertyType.OUTER360;
		} else if (type == VIDEO_URL.value) {
			pType = ProductPropertyType.VIDEO_URL;
		} else if (type == AUDIO_URL.value) {
			pType = ProductPropertyType.AUDIO_URL;
		} else if (type == DOCUMENT_URL.value) {
			pType = ProductPropertyType.DOCUMENT_URL;
		} else if (type == LOCATION.value) {
			pType = ProductPropertyType.LOCATION;
		} else if (type == ADDRESS.value) {
			pType = ProductPropertyType.ADDRESS;
		} else if (type == ZIPCODE.value) {
			pType = ProductPropertyType.ZIPCODE;
		} else if (type == PHONENUMBER.value) {
			pType = ProductPropertyType.PHONENUMBER;
		} else if (type == CURRENCY.value) {
			pType = ProductPropertyType.CURRENCY;
		} else if (type == COLOR.value) {
			pType = ProductPropertyType.COLOR;
		} else if (type == SIMPLEBOOK.value) {
			pType = ProductPropertyType.SIMPLEBOOK;
		} else {
			// Unknown codes are logged, not thrown, so callers always get a non-null result.
			Logger.error("ProductPropertyType.valueOf", "Unknown ProductPropertyType:" + String.valueOf(type));
		}
		return pType;
	}
}
