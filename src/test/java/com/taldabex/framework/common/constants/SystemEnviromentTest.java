/*
 * Checks that SystemEnviroment.init copies the given properties into its static fields. Values are
 * trimmed of surrounding whitespace, and fields whose key is missing become empty strings rather
 * than null.
 */
package com.taldabex.framework.common.constants;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class SystemEnviromentTest {

	@Test
	public void initSetsEveryFieldTrimmedAndEmptyForMissingKeys() {
		Properties properties = new Properties();
		// The spaces around this value are expected to be stripped.
		properties.setProperty("upyun_baseurl", " b0.example ");
		properties.setProperty("upyun_file_excelDir", "excels");
		properties.setProperty("infomation_notice_limitnum", "3");
		SystemEnviroment.init(properties);
		assertEquals("b0.example", SystemEnviroment.UPYUN_BASEURL);
		assertEquals("excels", SystemEnviroment.UPYUN_FILE_EXCELDIR);
		assertEquals("3", SystemEnviroment.INFOMATION_NOTICE_LIMITNUM);
		// None of these keys were given, so each field must read as an empty string.
		assertEquals("", SystemEnviroment.UPYUN_FILE_BUCKETNAME);
		assertEquals("", SystemEnviroment.UPYUN_IMAGE_VIDEOSDIR);
		assertEquals("", SystemEnviroment.BAIDU_MAP_POSITION);
	}
}
