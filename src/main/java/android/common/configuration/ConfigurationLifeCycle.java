/*
 * Names the two life cycles a configuration can belong to and maps each to the integer stored in
 * the LifeCycle column. toInt and ValueOf must stay inverse: 0 for VERSION and 10 for APP.
 */
package android.common.configuration;

import android.common.exception.ApplicationException;

public enum ConfigurationLifeCycle {
	VERSION, APP;
	public static int toInt(ConfigurationLifeCycle lifeCycle) {
		switch (lifeCycle) {
		case VERSION:
			return 0;
		case APP:
			return 10;
		default:
			throw new ApplicationException("ConfigurationLifeCycle", "Unknown type.");
		}
	}

	public static ConfigurationLifeCycle ValueOf(int i) {
		switch (i) {
		case 0:
			return ConfigurationLifeCycle.VERSION;
		case 10:
			return ConfigurationLifeCycle.APP;
		default:
			throw new ApplicationException("ConfigurationLifeCycle", "Unknown type.");
		}
	}

}
