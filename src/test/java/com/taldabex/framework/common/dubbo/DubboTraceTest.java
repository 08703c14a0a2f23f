/*
 * Runs one Dubbo call end to end between a provider exported in this JVM and a consumer proxy made
 * by QDDubboProxyFactory, both using a Redis registry, then checks the trace lines the two sides
 * write. catalina.home points at a temporary folder so trace.log can be read back.
 * dubbo.consumer.filter is set to agent before any consumer exists, so the consumer side is
 * traced. traceLines keeps only DUBBO_LOG entries. A successful call must give one provider line
 * and one consumer line sharing a trace id, with the provider's step one level below the
 * consumer's. A failing call must add two lines marked failed and carrying the stack trace.
 */
package com.taldabex.framework.common.dubbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.DubboShutdownHook;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.taldabex.framework.common.log.pattern.LogBuilderTest;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

public class DubboTraceTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	static final String REGISTRY = "redis://127.0.0.1:6391";

	@BeforeClass
	public static void setUp() {
		System.setProperty("catalina.home", home.getRoot().getPath());
		// as a consumer's dubbo.properties would
		System.setProperty("dubbo.consumer.filter", "agent");
	}

	@AfterClass
	public static void shutDown() {
		// Destroys every exported service and reference made in this class, so the registry
		// entries and ports are released.
		DubboShutdownHook.getDubboShutdownHook().destroyAll();
	}

	static ApplicationConfig application(String name) {
		ApplicationConfig application = new ApplicationConfig(name);
		// With QoS off, no application opens its own management port, so several applications can
		// run in one JVM.
		application.setQosEnable(false);
		return application;
	}

	List<Map<String, String>> traceLines() throws Exception {
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		for (String line : Files.readAllLines(new File(home.getRoot(), "logs/trace/trace.log").toPath())) {
			// a stack trace goes on over the next lines
			Map<String, String> fields = LogBuilderTest.fields(line.substring(Math.max(0, line.indexOf("traceId:"))));
			// A continuation line has no traceId, so indexOf gives -1 and Math.max turns it into
			// 0. The whole line is then parsed, and since it has no DUBBO_LOG type it is dropped.
			if ("DUBBO_LOG".equals(fields.get("type"))) {
				lines.add(fields);
			}
		}
		return lines;
	}

	@Test
	public void consumerAndProviderTraceOneCall() throws Exception {
		int port;
		// Binding port 0 makes the system pick a free port. The socket is closed at once and only
		// the number is kept for the provider.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ServiceConfig<Greeter> service = new ServiceConfig<Greeter>();
		service.setApplication(application("greeter-provider"));
		service.setRegistry(new RegistryConfig(REGISTRY));
		ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
		protocol.setHost("127.1");
		service.setProtocol(protocol);
		service.setInterface(Greeter.class);
		service.setRef(new Greeter.Impl());
		service.setVersion("1.0");
		// Remote scope skips the in-JVM export, so the call goes over the dubbo protocol and
		// through the provider's filter.
		service.setScope("remote");
		// The tracelog filter writes the provider's side of the trace.
		service.setFilter("tracelog");
		service.export();

		Jedis jedis = new Jedis("127.0.0.1", 6391);
		// The provider must appear in the registry hash for its interface, with this port in its
		// URL, before a consumer can find it.
		String entries = jedis.hkeys("/dubbo/" + Greeter.class.getName() + "/providers").toString();
		jedis.close();
		assertTrue(entries, entries.contains("dubbo://127.1:" + port + "/"));

		QDDubboProxyFactory factory = new QDDubboProxyFactory(application("greeter-consumer"), new RegistryConfig(REGISTRY));
		factory.setTimeout(5000);
		Greeter greeter = (Greeter) factory.create(Greeter.class, "1.0");
		assertEquals("hello dubbo", greeter.greet("dubbo"));

		List<Map<String, String>> lines = traceLines();
		assertEquals(2, lines.size());
		// The two lines can appear in either order. The provider's line is the one with a
		// non-empty request_ip; the consumer's is empty.
		Map<String, String> provider = lines.get(0).get("request_ip").isEmpty() ? lines.get(1) : lines.get(0);
		Map<String, String> consumer = provider == lines.get(0) ? lines.get(1) : lines.get(0);
		assertEquals(consumer.get("traceId"), provider.get("traceId"));
		assertEquals(32, consumer.get("traceId").length());
		// The provider's step is the consumer's step with ".1" appended; for example, a consumer
		// step of 0 would give 0.1.
		assertEquals(consumer.get("step") + ".1", provider.get("step"));
		assertEquals("Greeter.greet", consumer.get("method"));
		assertEquals("true", provider.get("succ"));

		try {
			// The IllegalArgumentException thrown by Greeter.Impl crosses the call and is rethrown
			// on the consumer side with its message.
			greeter.greet("");
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals("no name", expected.getMessage());
		}
		lines = traceLines();
		assertEquals(4, lines.size());
		// Entries 2 and 3 belong to the failed call, and both sides record the failure and the
		// exception text.
		for (Map<String, String> line : lines.subList(2, 4)) {
			assertEquals("false", line.get("succ"));
			assertTrue(line.get("stacktrace").contains("IllegalArgumentException: no name"));
		}

		// the same factory makes a proxy for another interface
		ServiceConfig<Callable> other = new ServiceConfig<Callable>();
		other.setApplication(application("callable-provider"));
		other.setRegistry(new RegistryConfig(REGISTRY));
		// The second service reuses the same protocol config and port.
		other.setProtocol(protocol);
		other.setInterface(Callable.class);
		other.setRef(() -> "called");
		other.setVersion("1.0");
		other.export();
		assertEquals("called", ((Callable<?>) factory.create(Callable.class, "1.0")).call());
	}
}
