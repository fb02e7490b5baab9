package android.common.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * @brief Logger Log的提供者
 */
public class Logger {
	
	/**
	 * One logger shared by every caller in the process; output goes to the console until SetLogger
	 * replaces it.
	 */
	private static ILogger _logger = new ConsoleLogger();

	/**
	 * @brief SetLogger 设置当前使用的ILogger
	 */
	public static void SetLogger(ILogger logger){
		// A null logger makes every later logging call throw NullPointerException.
		_logger = logger;
	}
	
	/**
     * @brief Info
     * @param category
     * @param message
     */
    public static void info(String category, String message) {
        // Level numbers must match those ConsoleLogger switches on: 20 info, 30 warning, 40 error.
        _logger.log(20, new Date(System.currentTimeMillis()), category,
                message);
    }

    /**
     * @brief warning
     * @param category
     * @param message
     */
    public static void warning(String category, String message) {
        _logger.log(30, new Date(System.currentTimeMillis()),
                category, message);
    }

    /**
     * @brief warning
     * @param category
     * @param message
     * @param ex
     */
    public static void warning(String category, String message, Exception ex) {
        // The stack trace is appended right after the message with no separator.
        _logger.log(30, new Date(System.currentTimeMillis()),
                category, message + getExceptionStack(ex));
    }

    /**
     * @brief error
     * @param category
     * @param message
     */
    public static void error(String category, String message) {
        _logger.log(40, new Date(System.currentTimeMillis()),
                category, message);
    }

    /**
     * @brief error
     * @param category
     * @param message
     * @param ex
     */
    public static void error(String category, String message, Exception ex) {
        _logger.log(40, new Date(System.currentTimeMillis()),
                category, message + getExceptionStack(ex));
    }

    /**
     * @brief getExceptionStack
     */
    private static String getExceptionStack(Exception ex) {
        String string;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter wrt = new PrintWriter(baos);
        ex.printStackTrace(wrt);

        // PrintWriter buffers its output; without this flush the byte stream could still be empty
        // when read.
        wrt.flush();
        string = baos.toString();
        return string;
    }
}
