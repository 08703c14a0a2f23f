/*
 * A client for an SMS gateway reached through HTTP GET calls. The query strings carry an account
 * id and password read from mongateconfig.properties when the class loads. There are two sets of
 * account keys: plain keys for single sends and market-prefixed keys for group sends, and each
 * operation exists once per set. Every call builds a URL, logs it with the password masked, sends
 * it through QDHttpClientService and parses the XML reply with XmlUtil. Failures are logged and
 * returned as a message string or null rather than thrown.
 */
package com.taldabex.framework.common.messagenotification;

import com.taldabex.framework.common.api.struct.MongateDeliver;
import com.taldabex.framework.common.http.QDHttpClientService;
import com.taldabex.framework.common.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongateSendSmsService {

	private final static Logger log = LoggerFactory.getLogger(MongateSendSmsService.class);

	/**
	 * This field is public and shared across the class. It is filled once in the static block, so
	 * edits to the properties file are not seen until the class is loaded again.
	 */
	public static Properties config = new Properties();

	static {

		// If load throws IOException, the stack trace is printed and config stays empty. Later
		// getProperty calls then return null, which StringBuffer.append writes as the text "null".
		InputStream fis = MongateSendSmsService.class.getClassLoader().getResourceAsStream("mongateconfig.properties");

		try {
			config.load(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送短信
	 * 
	 * @param mobile
	 * @param text
	 * @return
	 */
	public String sendMsg(String mobile, String text) throws UnsupportedEncodingException {

		// For blank input, the error text itself is returned as the result, the same String type
		// as a gateway reply.
		if (StringUtils.isBlank(mobile) || StringUtils.isBlank(text)) {
			log.error("mobile and text can not be empty!!");
			return "mobile and text can not be empty!!";
		}

		String userId = config.getProperty("userId");
		String password = config.getProperty("password");
		String url = config.getProperty("url");

		// Every ordinary space is removed before encoding, so "Hello world" is sent as
		// "Helloworld".
		text = text.replaceAll(" ", "");

		StringBuffer sb = new StringBuffer();
		// The configured url must already end with "?" or "&", since "userId=" is appended
		// directly.
		sb.append(url);
		sb.append("userId=");
		sb.append(userId);
		sb.append("&password=");
		sb.append(password);
		sb.append("&pszMobis=");
		sb.append(mobile);// 发送到打电话
		sb.append("&pszMsg=");
		// URLEncoder with UTF-8 turns each Chinese character into three %XX groups, and turns any
		// remaining plus or ampersand into percent codes so they cannot split the query.
		sb.append(URLEncoder.encode(text, "utf-8"));// 需要先对中文字符转码
		// The count is fixed at 1 here, while sendMsgGroup passes the caller's count.
		sb.append("&iMobiCount=1&pszSubPort=*&MsgId=0");

		url = sb.toString();

		try {
			// Masking replaces the exact "&password=" plus value substring. The mobile number and
			// the message text are logged unmasked after the call.
			log.info("url:" + StringUtils.replace(url, "&password=" + password, "&password=***"));
			String result = QDHttpClientService.sendGetRequest(url, "UTF-8");
			// The gateway replies in XML; XmlUtil.in unwraps it to a String, which is returned as
			// is.
			result = XmlUtil.in(result, String.class);
			log.info("send mobile " + mobile + " msg is:" + text + " reslut is:" + result);
			return result;
		} catch (Exception e) {
			log.error("send sms failure:" + e.getMessage(), e);
			return e.getMessage();
		}
	}

	/**
	 * 查询余额
	 */
	public Integer mongateQueryBalance() {
		// The balance query uses the same account keys as sendMsg. It returns the Integer parsed
		// from the XML reply, or null when any step throws.
		String userId = config.getProperty("userId");
		String password = config.getProperty("password");
		String queryBalanceUrl = config.getProperty("queryBalanceUrl");
		
		StringBuffer sb = new StringBuffer();
		sb.append(queryBalanceUrl);
		sb.append("userId=");
		sb.append(userId);
		sb.append("&password=");
		sb.append(password);
		queryBalanceUrl = sb.toString();
		
		try {
			log.info("queryBalanceUrl:" + StringUtils.replace(queryBalanceUrl, "&password=" + password, "&password=***"));
			String result = QDHttpClientService.sendGetRequest(queryBalanceUrl, "UTF-8");
			Integer banlance = XmlUtil.in(result,Integer.class);
			log.info("mongateQueryBalance reslut is:" + result);
			return banlance;
		} catch (Exception e) {
			log.error("mongateQueryBalance failure:" + e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * ・得到上行和状态回报
	 * 
	 * 
	 * @return
	 */
	public MongateDeliver mongateGetDeliver() {
		// This uses the same account as sendMsg, and the request asks only for status reports.
		String userId = config.getProperty("userId");
		String password = config.getProperty("password");
		String getDeliverUrl = config.getProperty("getDeliverUrl");
		StringBuffer sb = new StringBuffer();
		sb.append(getDeliverUrl);
		sb.append("userId=");
		sb.append(userId);
		sb.append("&password=");
		sb.append(password);
		sb.append("&iReqType=2");// 1=上行 2=状态回报
		getDeliverUrl = sb.toString();
		
		try {
			log.info("getDeliverUrl:" + StringUtils.replace(getDeliverUrl, "&password=" + password, "&password=***"));
			String result = QDHttpClientService.sendGetRequest(getDeliverUrl, "UTF-8");
			// String.replace changes every "<ArrayOfString" into "<xml><ArrayOfString", and
			// "</xml>" is appended at the end. XmlUtil then sees a single root element named xml
			// around the array when mapping it to MongateDeliver.
			result = result.replace("<ArrayOfString", "<xml><ArrayOfString");
			result = result + "</xml>";
			
			MongateDeliver mongateDeliver = XmlUtil.in(result, MongateDeliver.class);
			log.info("mongateGetDeliver reslut is:" + result);
			return mongateDeliver;
		} catch (Exception e) {
			log.error("mongateGetDeliver failure:" + e.getMessage(), e);
			return null;
		}
	}
	
	
	/**
	 * 发送短信群发
	 * 
	 * @param mobile
	 * @param text
	 * @return
	 */
	public String sendMsgGroup(String mobile, String text, int count) throws UnsupportedEncodingException {

		if (StringUtils.isBlank(mobile) || StringUtils.isBlank(text)) {
			log.error("mobile and text can not be empty!!");
			return "mobile and text can not be empty!!";
		}
		// Only one trailing comma is dropped: "a,b," becomes "a,b", but "a,b,," becomes "a,b,".
		if(mobile.endsWith(",")){
			int i = mobile.lastIndexOf(",");
			mobile = mobile.substring(0, i);
		}
		// The market-prefixed keys select a separate account and URL, so group sends and their
		// balance and report queries never use the sendMsg credentials.
		String userId = config.getProperty("marketUserId");
		String password = config.getProperty("marketPassword");
		String url = config.getProperty("marketUrl");

		text = text.replaceAll(" ", "");

		StringBuffer sb = new StringBuffer();
		sb.append(url);
		sb.append("userId=");
		sb.append(userId);
		sb.append("&password=");
		sb.append(password);
		sb.append("&pszMobis=");
		sb.append(mobile);// 发送到打电话
		sb.append("&pszMsg=");
		sb.append(URLEncoder.encode(text, "utf-8"));// 需要先对中文字符转码
		// The count is sent as given and is not checked against the number of entries in mobile.
		sb.append("&iMobiCount=" + count);
		sb.append("&pszSubPort=*&MsgId=0");

		url = sb.toString();

		try {
			log.info("url:" + StringUtils.replace(url, "&password=" + password, "&password=***"));
			String result = QDHttpClientService.sendGetRequest(url, "UTF-8");
			result = XmlUtil.in(result, String.class);
			log.info("sendMsgGroup send mobile " + mobile + " msg is:" + text + " count is:" + count + " reslut is:" + result);
			return result;
		} catch (Exception e) {
			log.error("sendMsgGroup send sms failure:" + e.getMessage(), e);
			return e.getMessage();
		}
	}

	/**
	 * 查询群发短信账号余额
	 */
	public Integer mongateQueryBalanceGroup() {
		// This reads the market account's balance. Its log lines reuse the mongateQueryBalance
		// label, so logs from the two accounts differ only in the URL.
		String userId = config.getProperty("marketUserId");
		String password = config.getProperty("marketPassword");
		String queryBalanceUrl = config.getProperty("marketQueryBalanceUrl");
		
		StringBuffer sb = new StringBuffer();
		sb.append(queryBalanceUrl);
		sb.append("userId=");
		sb.append(userId);
		sb.append("&password=");
		sb.append(password);
		queryBalanceUrl = sb.toString();
		
		try {
			log.info("queryBalanceUrl:" + StringUtils.replace(queryBalanceUrl, "&password=" + password, "&password=***"));
			String result = QDHttpClientService.sendGetRequest(queryBalanceUrl, "UTF-8");
			Integer banlance = XmlUtil.in(result,Integer.class);
			log.info("mongateQueryBalance reslut is:" + result);
			return banlance;
		} catch (Exception e) {
			log.error("mongateQueryBalance failure:" + e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 群发短信得到上行和状态回报
	 * 
	 * 
	 * @return
	 */
	public MongateDeliver mongateGetDeliverGroup() {
		// This is the market-account counterpart of mongateGetDeliver, with the same XML wrapping
		// and the same log labels.
		String userId = config.getProperty("marketUserId");
		String password = config.getProperty("marketPassword");
		String getDeliverUrl = config.getProperty("marketGetDeliverUrl");
		StringBuffer sb = new StringBuffer();
		sb.append(getDeliverUrl);
		sb.append("userId=");
		sb.append(userId);
		sb.append("&password=");
		sb.append(password);
		sb.append("&iReqType=2");// 1=上行 2=状态回报
		getDeliverUrl = sb.toString();
		
		try {
			log.info("getDeliverUrl:" + StringUtils.replace(getDeliverUrl, "&password=" + password, "&password=***"));
			String result = QDHttpClientService.sendGetRequest(getDeliverUrl, "UTF-8");
			result = result.replace("<ArrayOfString", "<xml><ArrayOfString");
			result = result + "</xml>";
			
			MongateDeliver mongateDeliver = XmlUtil.in(result, MongateDeliver.class);
			log.info("mongateGetDeliver reslut is:" + result);
			return mongateDeliver;
		} catch (Exception e) {
			log.error("mongateGetDeliver failure:" + e.getMessage(), e);
			return null;
		}
	}

}
