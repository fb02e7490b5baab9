/*
 * Writes each log entry to Android's logcat under the given category as the tag, with the
 * formatted timestamp before the message, at a priority chosen from the numeric level.
 */
package android.common.log;

import android.common.DateTimeUtility;
import android.util.Log;

import java.util.Date;

/**
 * @brief ConsoleLogger 控制台的log类，依赖android.util.Log
 */
public class ConsoleLogger implements ILogger {

	@Override
	public void log(int level, Date timestamp, String category, String message) {
		String str = DateTimeUtility.getDateTimeString(timestamp) + " " + message;

		// 10 debug, 20 info, 30 warning, 40 error
		switch (level) {
		case 10:
			Log.d(category, str);
			break;
		case 20:
			Log.i(category, str);
			break;
		case 30:
			Log.w(category, str);
			break;
		case 40:
			Log.e(category, str);
			break;
		// Any level other than 10, 20, 30 or 40 is written at debug priority.
		default:
			Log.d(category, str);
		}
	}

}
