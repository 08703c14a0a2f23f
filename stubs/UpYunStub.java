/*
 * Handles every request on one context: any PUT goes to put whatever its host, while other
 * requests are answered from files only when the Host, without a trailing :80, ends in the base
 * url, and the bucket name before that plus the path forms the stored key. put checks the
 * signature first, then Content-MD5, then the parent folder, and on success records every ancestor
 * folder below the bucket, while a file directly under /bucket needs no folder.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for UpYun's REST API host and its buckets' public hosts, not the real service, reached
 * as the JVM's http proxy (http.proxyHost/http.proxyPort). A PUT on the API host stores the body
 * under bucket and path, making the folders when the request says Mkdir: true and refusing a
 * missing folder otherwise; it refuses a Content-MD5 that does not match the body and an
 * Authorization other than "UPYUN operator:signature", the signature being the Base64 of the
 * HMAC-SHA1, keyed by the MD5 of the operator's password, of method&path&Date[&Content-MD5].
 * A GET on BUCKET.BASEURL answers the stored bytes.
 *
 * Run by hand: java -cp target/test-classes stubs.UpYunStub PORT OPERATOR PASSWORD BASEURL
 */
public class UpYunStub {
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<String> folders = new HashSet<String>();
	private final String operator;
	private final String password;
	private final HttpServer server;

	public UpYunStub(int port, String operator, String password, final String baseUrl) throws IOException {
		this.operator = operator;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":80$", "");
			String path = exchange.getRequestURI().getPath();
			if ("PUT".equals(exchange.getRequestMethod())) {
				put(exchange, path);
			} else if (host.endsWith("." + baseUrl) && files.containsKey("/" + host.substring(0, host.length() - baseUrl.length() - 1) + path)) {
				StubHttp.reply(exchange, 200, "application/octet-stream", files.get("/" + host.substring(0, host.length() - baseUrl.length() - 1) + path));
			} else {
				StubHttp.reply(exchange, 404, "{\"msg\":\"file or directory not found\",\"code\":40400001}");
			}
		});
		server.start();
	}

	private synchronized void put(HttpExchange exchange, String path) throws IOException {
		byte[] body = StubHttp.body(exchange);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
		String parent = path.substring(0, path.lastIndexOf('/'));
		if (!sign(exchange, md5).equals(authorization)) {
			StubHttp.reply(exchange, 401, "{\"msg\":\"sign error\",\"code\":40100005}");
		} else if (md5 != null && !md5.equalsIgnoreCase(md5(body))) {
			StubHttp.reply(exchange, 400, "{\"msg\":\"Content-MD5 not match\",\"code\":40000006}");
		} else if (parent.indexOf('/', 1) > 0 && !folders.contains(parent) && !"true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Mkdir"))) {
			StubHttp.reply(exchange, 404, "{\"msg\":\"parent folder not found\",\"code\":40400002}");
		} else {
			for (String folder = parent; folder.indexOf('/', 1) > 0; folder = folder.substring(0, folder.lastIndexOf('/'))) {
				folders.add(folder);
			}
			files.put(path, body);
			StubHttp.reply(exchange, 200, "");
		}
	}

	private String sign(HttpExchange exchange, String md5) {
		String data = exchange.getRequestMethod() + "&" + exchange.getRequestURI().getRawPath() + "&"
				+ exchange.getRequestHeaders().getFirst("Date") + (md5 == null || md5.isEmpty() ? "" : "&" + md5);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(md5(password.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return "UPYUN " + operator + ":" + Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new UpYunStub(Integer.parseInt(args[0]), args[1], args[2], args[3]);
	}
}
