/*
 * Names the three scopes a configuration can belong to and maps each to the integer 0 to 2 stored
 * in the Scope column. Changing a code stops existing rows from matching queries.
 */
package android.common.configuration;

import android.common.exception.ApplicationException;

public enum ConfigurationScope {
	USER, CORPORATION, GLOBAL;

	public static int toInt(ConfigurationScope scope) {
		switch (scope) {
		case USER:
			return 0;
		case CORPORATION:
			return 1;
		case GLOBAL:
			return 2;
		default:
			throw new ApplicationException("ConfigurationScope", "Unknown type.");
		}
	}

	public static ConfigurationScope ValueOf(int i) {
		switch (i) {
		case 0:
			return ConfigurationScope.USER;
		case 1:
			return ConfigurationScope.CORPORATION;
		case 2:
			return ConfigurationScope.GLOBAL;
		default:
			throw new ApplicationException("ConfigurationScope", "Unknown type.");
		}

	}
}
