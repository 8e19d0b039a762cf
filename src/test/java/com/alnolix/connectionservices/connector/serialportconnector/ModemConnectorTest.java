/*
 * Tests ModemConnector with modem ports reached over local TCP: jcomm.modemPorts maps M1 and M2 to
 * ports a test socket connects to as a caller, and jcomm.modemNumbers maps the number 5551234 to
 * the callee Peer. "Modem" relays each call through the forwarder to the echoing target Peer,
 * while "Bad" gets an init string the modem answers with an error.
 */
package com.alnolix.connectionservices.connector.serialportconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.TestServer.Dialog;
import com.alnolix.connectionservices.TestServer.Peer;
import com.alnolix.connectionservices.server.ConnectorManager;

import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The modem connector against the modem stand-in, whose telephone line is TCP on 127.0.0.1.
 */
public class ModemConnectorTest {

	private static final int LINE = TestServer.freePort();
	private static final int BAD_LINE = TestServer.freePort();
	private static TestServer config;
	private static ConnectorManager manager;
	private static Peer target;
	private static Peer callee;

	@BeforeClass
	public static void start() throws Exception {
		callee = new Peer(TestServer.freePort(), null);
		System.setProperty("jcomm.modemPorts", "M1=" + LINE + ",M2=" + BAD_LINE);
		System.setProperty("jcomm.modemNumbers", "5551234=" + callee.server.getLocalPort());
		// Modem is set not resetable, which the first test relies on when each call is followed
		// directly by the next.
		config = new TestServer("", "</connectors>",
			"<modem-connector name=\"Modem\" mode=\"both\" modem-type=\"Standard\" dial-timeout=\"10000\" resetable=\"false\">"
			+ "<serial-port name=\"M1\"/><io-stream-forwarder name=\"F\" config=\"FORWARDER\"/></modem-connector>"
			+ "<modem-connector name=\"Bad\" mode=\"server\" modem-type=\"Standard\" init-string=\"AT#BOGUS\">"
			+ "<serial-port name=\"M2\"/></modem-connector></connectors>");
		target = new Peer(config.forwarderPort, "echo:");
		manager = ConnectorManager.getInstance();
		manager.initialize(config.properties.getPath());
		TestServer.await("activation after the init string", () -> manager.getConnector("Modem").isActive());
	}

	@AfterClass
	public static void stop() throws Exception {
		manager.deactivateAllConnectors();
		target.close();
		callee.close();
	}

	@Test
	public void incomingCallsAreAnsweredAndRelayedOneAfterAnotherWithoutReset() throws Exception {
		// after each call the connector opens its port again at once, no reset behind it
		for (String text : new String[] {"first call", "second call", "third call", "fourth call"}) {
			try (Socket caller = new Socket("127.0.0.1", LINE)) {
				// The 15 s read timeout bounds the wait for the echo, so a lost answer fails the
				// test instead of hanging it.
				caller.setSoTimeout(15000);
				// the modem answers, and the connector starts the forwarder after its delay
				assertNotNull("the call was not answered", target.nextAccepted());
				caller.getOutputStream().write(text.getBytes());
				byte[] b = new byte[64];
				assertEquals("echo:" + text, new String(b, 0, caller.getInputStream().read(b)));
			}
			// Closing the caller socket ends the call; the next call starts only once the
			// connector is active again.
			TestServer.awaitListeningAgain(manager, "Modem");
		}
	}

	@Test
	public void dialledNumberReachesThePeerThroughTheForwarderAndDroppingCarrierHangsUp() throws Exception {
		Dialog dialog = new Dialog(manager);
		// Dialling 5551234 makes the modem connect to callee while the connector starts the
		// forwarder to target, so both Peers see a connection.
		dialog.type("C Modem 5551234");
		Socket called = callee.nextAccepted();
		assertNotNull("the number was not dialled", called);
		assertNotNull("the forwarder did not start", target.nextAccepted());
		called.setSoTimeout(15000);
		called.getOutputStream().write("ping".getBytes());
		byte[] b = new byte[64];
		assertEquals("echo:ping", new String(b, 0, called.getInputStream().read(b)));

		dialog.type("D Modem");
		// A read of -1 shows the callee's socket was closed by the hang-up; "A Modem" afterwards
		// activates the connector again for the tests that follow.
		assertEquals("the line was not hung up", -1, called.getInputStream().read());
		TestServer.await("the connector passive", () -> !manager.getConnector("Modem").isActive());
		dialog.type("A Modem");
		TestServer.await("the connector active", () -> manager.getConnector("Modem").isActive());
		dialog.close();
	}

	@Test
	public void modemAnsweringErrorToTheInitStringLeavesTheConnectorPassive() throws Exception {
		// One second gives Bad's init attempt time to fail before the check.
		Thread.sleep(1000);
		assertFalse(manager.getConnector("Bad").isActive());
	}
}
