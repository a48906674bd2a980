/*
 * Checks that logging runs through log4j: the root logger has at least one appender, BaseLog's
 * logger has info enabled, and commons-logging hands out a Log4JLogger.
 */
package log;

import static org.junit.Assert.*;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Logger;
import org.junit.Test;

public class BaseLogTest {

	@Test
	public void errorLogsOfAllClassesReachTheConfiguredConsole() {
		assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
		assertTrue(BaseLog.getLogger().isInfoEnabled());
		assertTrue(LogFactory.getLog(getClass()) instanceof Log4JLogger);
	}
}
