/*
 * Starts the listener servlet with a ServletContext proxy whose every method returns null and a
 * ServletConfig proxy that supplies only that context. init is expected to fail with a
 * ServletException saying the container is not supported. A proxy returning null from a
 * primitive-returning method throws NullPointerException, so the test passes only if init calls no
 * such method first.
 */
package com.sysanor.uddi.server.http;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.Test;

public class UDDIListenerServletTest {

	@Test
	public void startupFailsInAnUnknownContainer() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		final Object context = Proxy.newProxyInstance(loader, new Class<?>[] {ServletContext.class}, (p, m, a) -> null);
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(loader, new Class<?>[] {ServletConfig.class},
				(p, m, a) -> "getServletContext".equals(m.getName()) ? context : null);
		try {
			new UDDIListenerServlet().init(config);
			fail("init passed");
		} catch (ServletException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Container not supported."));
		}
	}
}
