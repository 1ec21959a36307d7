/*
 * Runs the listener end to end. start writes a temporary web application holding the project's
 * web.xml and a registry of two businesses, K1 and K2, and serves it from a local Jetty on a free
 * port. Each test then sends a GET or a SOAP POST and checks substrings of the reply text.
 */
package com.sysanor.uddi.soap;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.WebApplicationContext;

/**
* The listener in Jetty, as etc/jetty.xml sets it up, on a web app with two businesses.
*/
public class UDDISOAPHandlerTest {

	/**
	 * Asks for K2 before K1 so the order test can tell request order from registry order; the
	 * fault tests edit this string.
	 */
	private static final String CALL = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
			+ "<get_businessDetail xmlns=\"urn:uddi-org:api_v2\" generic=\"2.0\"><businessKey>K2</businessKey><businessKey>K1</businessKey>"
			+ "</get_businessDetail></s:Body></s:Envelope>";

	private static Server server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		File app = Files.createTempDirectory("uddi").toFile();
		File inf = new File(app, "WEB-INF");
		inf.mkdir();
		Files.copy(Paths.get("src/main/webapp/WEB-INF/web.xml"), new File(inf, "web.xml").toPath());
		Files.write(new File(inf, "registry.xml").toPath(), ("<businessDetail xmlns=\"urn:uddi-org:api_v2\" generic=\"2.0\" operator=\"test\">"
				+ "<businessEntity businessKey=\"K1\"><name>One</name></businessEntity>"
				+ "<businessEntity businessKey=\"K2\"><name>Two</name></businessEntity></businessDetail>").getBytes("UTF-8"));
		// Port 0 lets the system pick a free port, which is released again for Jetty to bind.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		server = new Server();
		SocketListener listener = new SocketListener();
		listener.setHost("127.0.0.1");
		listener.setPort(port);
		server.addListener(listener);
		WebApplicationContext webapp = server.addWebApplication("/uddi", app.getPath());
		webapp.setDefaultsDescriptor("");
		webapp.addHandler(new ResourceHandler());
		server.start();
		// Tests append their query string to this address, and replies' discoveryURL values are
		// expected to start with it.
		url = "http://127.0.0.1:" + port + "/uddi/uddilistener";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String http(String query, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url + query).openConnection();
		// setDoOutput makes HttpURLConnection send a POST; without a body the request is a GET.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// getInputStream throws for statuses of 400 and above, so the fault tests pass only if
		// faults arrive with a lower status. The \A delimiter reads the whole body as one token.
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	private static void assertHolds(String text, String... parts) {
		for (String part : parts) {
			assertTrue(part + " not in " + text, text.contains(part));
		}
	}

	@Test
	public void getWithKeyAnswersTheBusiness() throws IOException {
		assertHolds(http("?businessKey=K1", null), "<businessDetail", "operator=\"test\"", "businessKey=\"K1\"", "<name>One</name>",
				"<discoveryURLs><discoveryURL useType=\"businessEntity\">" + url + "?businessKey=K1</discoveryURL></discoveryURLs>");
	}

	@Test
	public void getWithoutKeyAnswersThePostPage() throws IOException {
		assertHolds(http("", null), "You <b>must</b> use", "HTTP POST");
	}

	@Test
	public void postAnswersEachKeyInOrder() throws IOException {
		String reply = http("", CALL);
		assertHolds(reply, "<?xml", "Envelope", "<name>Two</name>", "<name>One</name>", url + "?businessKey=K2");
		// Checks order, not just presence: Two, for K2, must come before One.
		assertTrue(reply.indexOf("<name>Two</name>") < reply.indexOf("<name>One</name>"));
	}

	@Test
	public void unknownKeyFaults() throws IOException {
		// K2 still resolves, but K9 must turn the whole reply into a fault naming K9.
		assertHolds(http("", CALL.replace("K1", "K9")), "<faultcode>SOAP-ENV:Client</faultcode>", "errno=\"10210\"",
				"errCode=\"E_invalidKeyPassed\"", "K9</errInfo>");
	}

	@Test
	public void otherCallFaults() throws IOException {
		// replace changes both the opening and the closing tag, so the call stays well-formed XML.
		assertHolds(http("", CALL.replace("get_businessDetail", "find_business")), "<faultcode>SOAP-ENV:Client</faultcode>",
				"errno=\"10050\"", "errCode=\"E_unsupported\"", "find_business</errInfo>");
	}

	@Test
	public void malformedBodyFaults() throws IOException {
		assertHolds(http("", "<s:Envelope"), "<faultcode>SOAP-ENV:Client</faultcode>", "The request is not XML");
	}
}
