package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the monitor report endpoint (QDMonitorClient) and the vote endpoint
 * (PerformanceToolUtil), not the real services. It is reached as the JVM's http proxy
 * (http.proxyHost/http.proxyPort), so the fixed host names in the code stay as they are. It records
 * each form posted to the path, with the host it was meant for, and answers {"code":0}; any other
 * path is answered 404.
 *
 * Run by hand: java -cp target/test-classes stubs.FormEndpointStub PORT
 */
public class FormEndpointStub {
	public static final String MONITOR = "monitor.example/monitorbg/admin/api/warningReport";
	public static final String VOTE = "qaboss.company.example/marketActivity/vote/vote";

	/** Each posted form, with "_to" holding host and path. */
	public final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer server;

	public FormEndpointStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String to = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":80$", "") + exchange.getRequestURI().getPath();
			Map<String, String> form = StubHttp.params(exchange);
			if ("POST".equals(exchange.getRequestMethod()) && (to.equals(MONITOR) || to.equals(VOTE))) {
				form.put("_to", to);
				posts.add(form);
				StubHttp.reply(exchange, 200, "{\"code\":0}");
			} else {
				StubHttp.reply(exchange, 404, "not found: " + to);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		final FormEndpointStub stub = new FormEndpointStub(Integer.parseInt(args[0]));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("posts received: " + stub.posts.size())));
	}
}
