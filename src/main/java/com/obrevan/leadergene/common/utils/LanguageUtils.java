package com.obrevan.leadergene.common.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Reads and switches the app's language, which is either simplified Chinese (zh_CN) or English.
 * Callers compare the result with Locale.SIMPLIFIED_CHINESE and treat anything else as English.
 */
public class LanguageUtils {

	/**
	 * The locale of the resources' configuration. Any Chinese locale of mainland China, with or
	 * without a script such as zh_CN_#Hans, is returned as exactly Locale.SIMPLIFIED_CHINESE.
	 */
	public static Locale getLanguage(Resources resources) {
		Locale locale = resources.getConfiguration().locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())
				&& Locale.CHINA.getCountry().equals(locale.getCountry())) {
			return Locale.SIMPLIFIED_CHINESE;
		}
		return locale;
	}

	/**
	 * Switches the configuration of these resources to the locale in place, and makes it the
	 * default locale of the process. Texts already shown keep their language until they are set
	 * again, so the caller refreshes them or restarts the screen.
	 */
	public static void changeLanguage(Resources resources, Locale locale) {
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		Locale.setDefault(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
