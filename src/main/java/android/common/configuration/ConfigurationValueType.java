/*
 * Lists the value kinds ConfigurationDB can store and maps each to the code kept in the ValueType
 * column. The codes are not contiguous, so valueOf(int) lists them explicitly; it overloads the
 * enum's built-in valueOf(String) and throws for unknown codes.
 */
package android.common.configuration;

import android.common.exception.ApplicationException;

public enum ConfigurationValueType {
	INT, LONG, BOOLEAN, FLOAT, STRING, DATETIME, GUID;

	public static int toInt(ConfigurationValueType valueType) {
		switch (valueType) {
		case STRING:
			return 20;
		case INT:
			return 1;
		case LONG:
			return 2;
		case BOOLEAN:
			return 3;
		case FLOAT:
			return 10;
		case DATETIME:
			return 30;
		case GUID:
			return 100;
		default:
			throw new ApplicationException("ConfigurationValueType", "Unknown type.");
		}
	}

	public static ConfigurationValueType valueOf(int i) {
		switch (i) {
		case 20:
			return STRING;
		case 1:
			return INT;
		case 2:
			return LONG;
		case 3:
			return BOOLEAN;
		case 10:
			return FLOAT;
		case 30:
			return DATETIME;
		case 100:
			return GUID;
		default:
			throw new ApplicationException("ConfigurationValueType", "Unknown type.");
		}
	}
}
