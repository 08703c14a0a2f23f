/*
 * Gives the stub servers one way to read a request's query and url-encoded body into one ordered
 * map, where a body field replaces a query field of the same name, and one way to send a status,
 * content type and body, sending no body at all when it is empty.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in helper, not part of the library: what the stand-ins in this folder share to read
 * requests and write answers on the JDK's HTTP server.
 */
public class StubHttp {

	/** The url-encoded pairs of a query or form, in order. */
	public static Map<String, String> pairs(String encoded) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return map;
		}
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			try {
				map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return map;
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		return read(exchange.getRequestBody());
	}

	/** Everything left in the stream. */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The form of a POST, or the query of any request. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = pairs(exchange.getRequestURI().getRawQuery());
		params.putAll(pairs(new String(body(exchange), StandardCharsets.UTF_8)));
		return params;
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void reply(HttpExchange exchange, int status, String text) throws IOException {
		reply(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
