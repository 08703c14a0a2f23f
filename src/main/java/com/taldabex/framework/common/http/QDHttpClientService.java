/*
 * Sends GET requests or form POSTs and returns the response body as text. Every call goes through
 * execute, which builds a new system-configured client and runs the request. execute closes both
 * the response and the client before it returns, so no connection is kept between calls.
 */
package com.taldabex.framework.common.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls that return the response body. The client honours the JVM's system properties,
 * http.proxyHost and http.proxyPort among them.
 */
public class QDHttpClientService {

	public static String sendGetRequest(String url, String charset) throws IOException {
		return execute(new HttpGet(url), charset);
	}

	/**
	 * Posts the params as a form.
	 */
	public static String httpPost(String url, Map<String, String> params, String charset) throws IOException {
		return execute(formPost(url, params, charset), charset);
	}

	public static String httpPost(String url, Map<String, String> params, String charset, int timeout) throws IOException {
		HttpPost post = formPost(url, params, charset);
		// timeout is in milliseconds and applies both to connecting and to each wait for data. The
		// overloads without a timeout keep the client's defaults.
		post.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
		return execute(post, charset);
	}

	private static HttpPost formPost(String url, Map<String, String> params, String charset) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null params map throws here, and the fields are sent in the map's iteration order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		// The form is encoded in charset. An unknown charset name throws
		// UnsupportedEncodingException, which is an IOException, so this method declares
		// IOException.
		post.setEntity(new UrlEncodedFormEntity(pairs, charset));
		return post;
	}

	private static String execute(HttpRequestBase request, String charset) throws IOException {
		try (CloseableHttpClient client = HttpClients.createSystem();
				CloseableHttpResponse response = client.execute(request)) {
			// charset is used only when the response's Content-Type names no charset of its own.
			return EntityUtils.toString(response.getEntity(), charset);
		}
	}
}
