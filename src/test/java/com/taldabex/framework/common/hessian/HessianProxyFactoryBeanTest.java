/*
 * Serves Greeter.Impl over Hessian with Spring's SimpleHessianServiceExporter on the JDK's
 * built-in HTTP server, then builds a HessianProxyFactoryBean pointed at that URL and calls
 * through the proxy. The bean needs its URL and interface set, and afterPropertiesSet called,
 * before getObject. It must report the interface as its object type, be a singleton, and return
 * the same proxy each time.
 */
package com.taldabex.framework.common.hessian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.taldabex.framework.common.dubbo.Greeter;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.springframework.remoting.caucho.SimpleHessianServiceExporter;

@SuppressWarnings("restriction")
public class HessianProxyFactoryBeanTest {

	@Test
	public void proxyCallsTheHessianService() throws Exception {
		SimpleHessianServiceExporter exporter = new SimpleHessianServiceExporter();
		exporter.setService(new Greeter.Impl());
		exporter.setServiceInterface(Greeter.class);
		exporter.afterPropertiesSet();
		// Port 0 lets the system pick a free port, which the service URL reads back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/greeter", exporter);
		server.start();
		try {
			HessianProxyFactoryBean bean = new HessianProxyFactoryBean();
			bean.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/greeter");
			bean.setServiceInterface(Greeter.class);
			bean.afterPropertiesSet();
			Greeter greeter = (Greeter) bean.getObject();
			assertEquals("hello hessian", greeter.greet("hessian"));
			assertEquals(Greeter.class, bean.getObjectType());
			assertTrue(bean.isSingleton());
			assertSame(greeter, bean.getObject());
		} finally {
			// stop(0) closes the server at once without waiting for open exchanges. It runs in
			// finally so a failed assertion does not leave it running.
			server.stop(0);
		}
	}
}
