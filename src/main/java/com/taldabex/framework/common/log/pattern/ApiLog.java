/*
 * Adds an outside call's URL and response to the shared Log fields and prints all of them as one
 * line of key:value pairs.
 */
package com.taldabex.framework.common.log.pattern;

import com.taldabex.framework.common.util.DateUtil;

/**
 * A call to an outside API: its url and response, written as one line in TraceLog's form.
 */
public class ApiLog extends Log {
	private String url;
	private String response;

	@Override
	public String toString() {
		// Fields are separated by (char) 1. The log date is printed to the second and must be set,
		// because formatting a null date throws; the elapsed time gets an "ms" suffix.
		return "url:" + url + (char) 1 + "method:" + this.getMethodName()
			+ (char) 1 + "succ:" + this.isSuccess()
			+ (char) 1 + "begin_time:" + DateUtil.formatDate(this.getLogDate(), "yyyy-MM-dd HH:mm:ss")
			+ (char) 1 + "exe_time:" + this.getElapsedTime() + "ms"
			+ (char) 1 + "local_ip:" + this.getIp()
			+ (char) 1 + "jvm:" + this.getJvmName()
			+ (char) 1 + "thread:" + this.getThreadId()
			+ (char) 1 + "response:" + response;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
