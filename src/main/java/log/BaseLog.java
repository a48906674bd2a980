/*
 * Holds one shared log4j Logger for the program, which static accessors read and replace.
 */
package log;

import org.apache.log4j.Logger;

public class BaseLog {
	private static Logger logger = Logger.getLogger(BaseLog.class);

	/**
	 * @Function getLogger
	 * @Description 获取Logger对象
	 */
	public static Logger getLogger() {
		return logger;
	}

	/**
	 * @Function setLogger
	 * @Description 设置Logger对象
	 * @param logger
	 */
	@SuppressWarnings("static-access")
	public static void setLogger(Logger logger) {
		// Replaces the logger for every later getLogger caller.
		BaseLog.logger = logger;
	}

}
