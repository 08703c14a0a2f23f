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

		assertFalse(read("framework/framework.log").contains("framework-info"));
		assertTrue(read("framework/framework.log").contains("framework-error"));
		String info = read("application/application-info.log");
		String error = read("application/application.log");
		assertTrue(info.contains("application-info"));
		assertFalse(info.contains("application-warn") || info.contains("application-error"));
		assertTrue(error.contains("application-error"));
		assertFalse(error.contains("application-info") || error.contains("application-warn"));
		assertTrue(read("trace/trace.log").contains("trace-info"));
		assertTrue(read("api/api.log").contains("api-info"));
	}

	@Test
	public void mainWritesItsLine() throws Exception {
		String before = System.getProperty("catalina.home");
		LogUtil.main(new String[0]);
		System.setProperty("catalina.home", before);
		assertTrue(read("trace/trace.log").contains("ddd"));
	}

	@Test
	public void getLoggerReplacesAppendersAndPrintsTheTraceId() throws Exception {
		Logger logger = LogFactory.getLogger("Replace", LogFactory.getDailyRollingFileAppender(home.getRoot() + "/logs/replaced.log", org.apache.log4j.Level.INFO));
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			logger = LogFactory.getLogger("Replace", LogFactory.getConsoleAppender());
			LogContext.set(new LogContext());
			logger.info("to-console");
		} finally {
			System.setOut(out);
			LogContext.remove();
		}
		assertEquals("ReplaceLogger", logger.getName());
		assertFalse(logger.getAdditivity());
		assertEquals("", read("replaced.log"));
		String line = console.toString("UTF-8");
		assertTrue(line, line.matches("(?s).*-\\[[0-9a-f]{32}\\] to-console.*"));
	}
}
