/*
 * Sends single SMS messages by POSTing an API key, a mobile number and the text to the URL
 * configured in smsconfig.properties. Any reply containing "OK" counts as success. The static
 * block sets up the configuration, the logger and a shared instance, in that order.
 */
package com.taldabex.framework.common.messagenotification;

import com.google.common.collect.Maps;
import com.taldabex.framework.common.http.QDHttpClientService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SendSmsService {

	/**
	 * This is loaded once; the keys sms.key and sms.url are read again on each send.
	 */
	public static Properties smsConfig = new Properties();
	private static final Logger log;
	public static final SendSmsService sendSmsService;

	static {
		InputStream fis = SendSmsService.class.getClassLoader().getResourceAsStream("smsconfig.properties");
		try {
			smsConfig.load(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		log = Logger.getLogger(SendSmsService.class);
		// The shared instance is created only after config and logger are set, and the class keeps
		// no per-instance state.
		sendSmsService = new SendSmsService();
	}

	/**
	 * 发送短信
	 * 
	 * @param mobile
	 * @param text
	 * @return
	 */
	public boolean sendMsg(String mobile, String text) {

		if (StringUtils.isBlank(mobile) || StringUtils.isBlank(text)) {
			log.error("mobile and text can not be empty!!");
			return false;
		}
		log.info("send mobile" + mobile + " msg is:" + text);
		Map<String, String> map = Maps.newHashMap();
		map.put("apikey", smsConfig.getProperty("sms.key"));
		map.put("mobile", mobile);
		map.put("text", text);
		try {
			String result = QDHttpClientService.httpPost(smsConfig.getProperty("sms.url"), map, "utf-8");

			// This is a substring check: a reply with "OK" anywhere returns true, and every other
			// reply or exception returns false.
			if (result.contains("OK")) {
				log.info("send sms success");
				return true;
			}
			log.info("send sms failure:" + result);
		} catch (Exception e) {
			log.error("send sms failure:" + e.getMessage());
		}
		return false;
	}
}
