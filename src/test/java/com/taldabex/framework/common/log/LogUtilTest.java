/*
 * Checks LogUtil's loggers, each writing its own file under logs in a temporary catalina.home. The
 * tests cover the levels each file keeps, whole lines under concurrent writes, the line main
 * writes, and LogFactory.getLogger replacing a logger's appenders and printing the trace id. read
 * returns "" for a missing file, so output that was never written fails an assertion instead of
 * throwing.
 */
package com.taldabex.framework.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.log.context.LogContext;
import com.taldabex.framework.common.log.context.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogUtilTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void setHome() {
		System.setProperty("catalina.home", home.getRoot().getPath());
		// the application logger reads catalina.home when it is set up; main changes it
		LogUtil.getApplicationLogger();
	}

	static String read(String path) throws Exception {
		File file = new File(home.getRoot(), "logs/" + path);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void eachLoggerWritesItsOwnFileAtItsLevels() throws Exception {
		LogUtil.getFrameworkLogger().info("framework-info");
		LogUtil.getFrameworkLogger().error("framework-error");
		LogUtil.getApplicationLogger().info("application-info");
		LogUtil.getApplicationLogger().warn("application-warn");
		LogUtil.getApplicationLogger().error("application-error");
		LogUtil.getTraceLogger().info("trace-info");
		LogUtil.getApiLogger().info("api-info");

		// The framework log keeps errors only; the info line is dropped.
		assertFalse(read("framework/framework.log").contains("framework-info"));
		assertTrue(read("framework/framework.log").contains("framework-error"));
		// Application output is split by level: info and warn go to application-info.log, and
		// error goes only to application.log.
		String info = read("application/application-info.log");
		String error = read("application/application.log");
		assertTrue(info.contains("application-info"));
		assertTrue(info.contains("application-warn"));
		assertFalse(info.contains("application-error"));
		assertTrue(error.contains("application-error"));
		assertFalse(error.contains("application-info") || error.contains("application-warn"));
		assertTrue(read("trace/trace.log").contains("trace-info"));
		assertTrue(read("api/api.log").contains("api-info"));
	}

	@Test
	public void threadsWritingToSeveralLoggersKeepEveryLineWholeAndInItsFile() throws Exception {
		// files lines up with loggers by index. The framework logger (index 2) writes at error
		// level because its file drops info, and the application logger's info lines go to
		// application-info.log.
		final Logger[] loggers = { LogUtil.getTraceLogger(), LogUtil.getApiLogger(), LogUtil.getFrameworkLogger(), LogUtil.getApplicationLogger() };
		String[] files = { "trace/trace.log", "api/api.log", "framework/framework.log", "application/application-info.log" };
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			final int thread = t;
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 300; i++) {
						for (int l = 0; l < loggers.length; l++) {
							if (l == 2) {
								loggers[l].error("parallel" + l + "-" + thread + "-" + i);
							} else {
								loggers[l].info("parallel" + l + "-" + thread + "-" + i);
							}
						}
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		for (int l = 0; l < files.length; l++) {
			int lines = 0;
			for (String line : read(files[l]).split("\n")) {
				if (line.contains("parallel")) {
					// Each line must match the whole layout: a 23-character timestamp and the
					// level padded to five characters in brackets, the thread name, class and line
					// number, a bracketed trace id that may be empty, and then a message naming
					// this logger's index. A line that mixed two writes would not match.
					assertTrue(line, line.matches("\\[[-0-9 :.]{23} (INFO |ERROR)\\] \\[Thread-\\d+\\] \\(\\w+:\\d+\\) -\\[\\w*\\] parallel" + l + "-\\d+-\\d+"));
					lines++;
				}
			}
			// 8 threads times 300 messages gives 2400 per file; a lost or merged line changes the
			// count.
			assertEquals(files[l], 2400, lines);
		}
	}

	@Test
	public void mainWritesItsLine() throws Exception {
		// main changes catalina.home, so the value is saved and restored. Its line is still
		// expected in the trace log under this home.
		String before = System.getProperty("catalina.home");
		LogUtil.main(new String[0]);
		System.setProperty("catalina.home", before);
		assertTrue(read("trace/trace.log").contains("ddd"));
	}

	@Test
	public void getLoggerReplacesAppendersAndPrintsTheTraceId() throws Exception {
		// The first call gives the logger a daily rolling file appender. The second call, with a
		// console appender, replaces it, so the file stays empty.
		Logger logger = LogFactory.getLogger("Replace", LogFactory.getDailyRollingFileAppender(home.getRoot() + "/logs/replaced.log", org.apache.log4j.Level.INFO));
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// The console appender is made only after System.out is swapped, so its output goes to the
		// captured stream.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			logger = LogFactory.getLogger("Replace", LogFactory.getConsoleAppender());
			// A new LogContext supplies the 32-character trace id printed in brackets. It is
			// removed in finally so it does not reach other tests on this thread.
			LogContext.set(new LogContext());
			logger.info("to-console");
		} finally {
			System.setOut(out);
			LogContext.remove();
		}
		// The name gets the suffix Logger. With additivity off, events do not also reach the root
		// logger's appenders.
		assertEquals("ReplaceLogger", logger.getName());
		assertFalse(logger.getAdditivity());
		assertEquals("", read("replaced.log"));
		String line = console.toString("UTF-8");
		assertTrue(line, line.matches("(?s).*-\\[[0-9a-f]{32}\\] to-console.*"));
	}
}
