/*
 * Checks that, with catalina.home cleared, the trace log is written to logs/trace under user.dir,
 * which points at a temporary folder made for this test.
 */
package com.taldabex.framework.common.log;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogUtilUserDirTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void withoutCatalinaHomeLogsGoUnderTheWorkingDirectory() throws Exception {
		// With no catalina.home, LogUtil falls back to user.dir as the base for its log folder.
		System.clearProperty("catalina.home");
		System.setProperty("user.dir", dir.getRoot().getPath());
		LogUtil.getTraceLogger().info("under-user-dir");
		File file = new File(dir.getRoot(), "logs/trace/trace.log");
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("under-user-dir"));
	}
}
