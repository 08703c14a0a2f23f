/*
 * Checks that UpYunFileService uploads a local file to the UpYunStub server, which the JVM reaches
 * as its http proxy, and answers the public url of the stored object, or null when the stub
 * refuses the operator's password. The service takes its settings from SystemEnviroment, which
 * init fills before each service is created.
 */
package com.taldabex.framework.common.storage.upyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.constants.SystemEnviroment;
import com.taldabex.framework.common.storage.qiniu.Operation;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.UpYunStub;

public class UpYunFileServiceTest {
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	static UpYunStub upyun;

	@BeforeClass
	public static void start() throws Exception {
		upyun = new UpYunStub(0, "operator1", "secret", "b0.upaiyun.com");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(upyun.port()));
	}

	@AfterClass
	public static void stop() {
		upyun.stop();
	}

	static void init(String password) {
		Properties properties = new Properties();
		properties.setProperty("upyun_baseurl", "b0.upaiyun.com");
		properties.setProperty("upyun_file_bucketName", "files-bucket");
		properties.setProperty("upyun_file_userName", "operator1");
		properties.setProperty("upyun_file_password", password);
		// The settings live in SystemEnviroment rather than in the test, so each test fills them
		// again instead of relying on the order the tests run in.
		SystemEnviroment.init(properties);
	}

	@Test
	public void uploadedFileIsServedAtTheReturnedUrl() throws Exception {
		init("secret");
		File local = dir.newFile("report.xlsx");
		Files.write(local.toPath(), "cells".getBytes("UTF-8"));
		// The url joins the bucket as a subdomain, the folder, the given name and the local file's
		// extension; the stub stores the object under a path that starts with the bucket name.
		String url = new UpYunFileService().uploadFile("excels/2026", "monthly", local.getPath());
		assertEquals("http://files-bucket.b0.upaiyun.com/excels/2026/monthly.xlsx", url);
		assertArrayEquals("cells".getBytes("UTF-8"), upyun.files.get("/files-bucket/excels/2026/monthly.xlsx"));
		assertArrayEquals("cells".getBytes("UTF-8"), new Operation().get(url).body());

		// An empty name makes the service choose a 36-character, UUID-shaped name, still with the
		// local file's .xlsx extension.
		String random = new UpYunFileService().uploadFile("excels", "", local.getPath());
		assertTrue(random, random.matches("http://files-bucket\\.b0\\.upaiyun\\.com/excels/[0-9a-f-]{36}\\.xlsx"));

		File plain = dir.newFile("README");
		// A local file with no extension gives an object with none.
		assertEquals("http://files-bucket.b0.upaiyun.com/docs/readme", new UpYunFileService().uploadFile("docs", "readme", plain.getPath()));
	}

	@Test
	public void aRefusedUploadGivesNoUrl() throws Exception {
		init("secret");
		UpYunFileService right = new UpYunFileService();
		init("wrong");
		File local = dir.newFile("refused.txt");
		// A refused upload answers null and leaves nothing stored under that path.
		assertNull(new UpYunFileService().uploadFile("excels", "refused", local.getPath()));
		assertFalse(upyun.files.containsKey("/files-bucket/excels/refused.txt"));
		// a service made before keeps its own settings
		assertEquals("http://files-bucket.b0.upaiyun.com/excels/kept.txt", right.uploadFile("excels", "kept", local.getPath()));
	}
}
