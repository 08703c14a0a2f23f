/*
 * Every request on any path is read through StubHttp.params, so query and form fields both count,
 * and the sid in a success answer is the number of messages recorded so far.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS gateway that SendSmsService posts to, not the real service: takes a form
 * with apikey, mobile and text, checks the key it was started with, records each message and
 * answers with a body containing OK, or an error body without it.
 *
 * Run by hand: java -cp target/test-classes stubs.SmsGatewayStub PORT APIKEY
 */
public class SmsGatewayStub {
	public final List<Map<String, String>> messages = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer server;

	public SmsGatewayStub(int port, final String apiKey) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = StubHttp.params(exchange);
			if (!apiKey.equals(form.get("apikey"))) {
				StubHttp.reply(exchange, 401, "{\"code\":-1,\"msg\":\"invalid apikey\"}");
			} else if (isBlank(form.get("mobile")) || isBlank(form.get("text"))) {
				StubHttp.reply(exchange, 400, "{\"code\":-2,\"msg\":\"mobile and text are required\"}");
			} else {
				messages.add(form);
				StubHttp.reply(exchange, 200, "{\"code\":0,\"msg\":\"OK\",\"sid\":" + messages.size() + "}");
			}
		});
		server.start();
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new SmsGatewayStub(Integer.parseInt(args[0]), args[1]);
	}
}
