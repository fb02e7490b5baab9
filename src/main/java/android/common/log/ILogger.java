package android.common.log;

import java.util.Date;

/**
 * @brief ILogger 日志的输出目标
 */
public interface ILogger {
	/**
	 * level: 10 debug, 20 info, 30 warning, 40 error.
	 */
	void log(int level, Date timestamp, String category, String message);
}
