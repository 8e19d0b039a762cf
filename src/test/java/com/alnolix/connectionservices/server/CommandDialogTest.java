/*
 * Starts the local ConnectorManager once on a copy of the shipped configuration and drives it
 * through a Dialog that types commands and returns the printed answer. Tests check answers as
 * text, the XML file the manager writes back, and the manager's own state, polled with
 * TestServer.await because activation and reload finish in the background. Calls and plain clients
 * are checked end to end: Peer objects stand in for the called party and for the forwarder's
 * target, which answers with an echo: prefix. Tests share one manager and connector, so each test
 * that changes them restores them.
 */
package com.alnolix.connectionservices.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.TestServer.Dialog;
import com.alnolix.connectionservices.TestServer.Peer;
import com.alnolix.connectionservices.connector.DefaultCallRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The typed commands of the local server, on the shipped mapping and a copy of the shipped
 * configuration.
 */
public class CommandDialogTest {

	/** The status of an active connector, whether or not a connection still uses it. */
	private static final String ACTIVE = "(Active|In use)";

	private static TestServer config;
	private static ConnectorManager manager;
	private static Dialog dialog;
	private static String name;

	@BeforeClass
	public static void start() throws Exception {
		// An empty properties text keeps the shipped settings; the connector's name is read from
		// the copied configuration, not fixed in the test.
		config = new TestServer("");
		name = config.connectorName();
		manager = ConnectorManager.getInstance();
		manager.initialize(config.properties.getPath());
		TestServer.await("activation", () -> manager.getConnector(name).isActive());
		dialog = new Dialog(manager);
	}

	@AfterClass
	public static void stop() throws Exception {
		dialog.close();
		manager.deactivateAllConnectors();
	}

	@Test
	public void menuVersionAndTypes() throws Exception {
		assertTrue(dialog.type("?").contains("Control Menu"));
		assertTrue(dialog.type("VERSION").startsWith("Connection Services "));
		String types = dialog.type("T");
		for (String type : new String[] {"type=socket-connector", "type=direct-connector", "type=modem-connector",
				"type=io-stream-forwarder", "type=v42a-protocol", "type=pinpad-commlink-protocol",
				"type=io-stream-tracer", "type=input-data-anticipant"}) {
			assertTrue(type, types.contains(type));
		}
	}

	@Test
	public void listAndView() throws Exception {
		String list = dialog.type("L");
		// The pattern needs the name, then one or more spaces, then a status, all within one
		// listing that may span many lines.
		assertTrue(list, list.matches("(?s).*" + name + " +" + ACTIVE + ".*"));
		assertTrue(list.contains("name=Sockets"));
		assertTrue(dialog.type("V " + name).contains("Socket connector: " + name));
		// A trailing asterisk is a name template; Sock* matches the shipped socket connector.
		assertTrue(dialog.type("V Sock*").contains("Socket connector: " + name));
		assertTrue(dialog.type("V nothing").contains("No connector(s) matching with given name template found"));
	}

	@Test
	public void deactivateActivateAndReset() throws Exception {
		dialog.type("D " + name);
		TestServer.awaitState(manager, name, false);
		assertTrue(listed("Passive"));
		dialog.type("A " + name);
		TestServer.awaitState(manager, name, true);
		assertTrue(listed(ACTIVE));
		// D and A without a name are followed by waits on this same connector, so the test expects
		// them to act on it.
		dialog.type("D");
		TestServer.awaitState(manager, name, false);
		dialog.type("A");
		TestServer.awaitState(manager, name, true);
		dialog.type("S " + name);
		// the reset deactivates and activates the connector in the background
		Thread.sleep(500);
		TestServer.awaitState(manager, name, true);
		assertEquals("the connector answers after the reset", "echo:x", askForwarded("x"));
	}

	@Test
	public void groupsAreWrittenBackToTheConnectorsXml() throws Exception {
		dialog.type("ADD Extra");
		dialog.type("ADD " + name + " Extra");
		String xml = TestServer.read(config.serverXml.getPath());
		// Adding the member writes the reference inside the group element; removing it leaves the
		// empty element, and removing the group removes all trace of it.
		assertTrue(xml, xml.contains("<connector-group name=\"Extra\"><connector-ref name=\"" + name + "\"/></connector-group>"));
		dialog.type("REM " + name + " Extra");
		assertTrue(TestServer.read(config.serverXml.getPath()).contains("<connector-group name=\"Extra\"/>"));
		dialog.type("REM Extra");
		assertFalse(TestServer.read(config.serverXml.getPath()).contains("Extra"));
		// The shipped Sockets group must survive the edits to Extra.
		assertTrue(dialog.type("L").contains("name=Sockets"));
	}

	@Test
	public void reloadAddsAndRemovesConnectors() throws Exception {
		int port = TestServer.freePort();
		// The original text is kept so that the last reload restores the shipped configuration
		// exactly.
		String original = TestServer.read(config.serverXml.getPath());
		TestServer.write(config.serverXml, original.replace("</connectors>",
			"<socket-connector name=\"Second\" mode=\"server\" port=\"" + port + "\"/></connectors>"));
		dialog.type("R");
		TestServer.await("Second active", () -> manager.getConnector("Second") != null && manager.getConnector("Second").isActive());
		// Connecting proves that the reloaded connector listens on its port.
		new Socket("127.0.0.1", port).close();

		// a changed mode alone is applied
		TestServer.write(config.serverXml, original.replace("</connectors>",
			"<socket-connector name=\"Second\" mode=\"both\" port=\"" + port + "\"/></connectors>"));
		dialog.type("R");
		// The wait's label pairs mode 3 with the both setting written above.
		TestServer.await("Second in mode both", () -> manager.getConnector("Second").getMode() == 3);

		TestServer.write(config.serverXml, original);
		dialog.type("R");
		TestServer.await("Second removed", () -> manager.getConnector("Second") == null);
		// The connector from the shipped configuration is untouched by adding and removing another
		// one.
		assertTrue(manager.getConnector(name).isActive());
	}

	@Test
	public void callsThroughConnectorAndGroupReachThePeerAndTheForwarder() throws Exception {
		try (Peer callee = new Peer(TestServer.freePort(), null);
				Peer target = new Peer(config.forwarderPort, "echo:")) {
			// Each call goes to the callee and starts a forwarder that connects to the target; the
			// second call names the Sockets group instead of the connector.
			dialog.type("C " + name + " 127.0.0.1:" + callee.server.getLocalPort());
			assertRelayed(callee.nextAccepted(), target.nextAccepted());
			dialog.type("C Sockets 127.0.0.1:" + callee.server.getLocalPort());
			assertRelayed(callee.nextAccepted(), target.nextAccepted());
		}
	}

	@Test
	public void callThroughAnUnknownResourceIsNotFound() throws Exception {
		try {
			manager.getCallProcessor().process("Nobody", new DefaultCallRequest("127.0.0.1:1"), new CallProcessorAdapter());
			throw new AssertionError("placed through nobody");
		} catch (CommResourceNotFoundException e) {
			assertEquals("Comm resource \"Nobody\" not found", e.getMessage());
		}
	}

	/** Bytes the called peer sends reach the forwarder's target, whose answer comes back. */
	private static void assertRelayed(Socket called, Socket target) throws Exception {
		assertNotNull("the call did not arrive", called);
		assertNotNull("the forwarder did not connect", target);
		// The ten-second timeout keeps a missing echo from hanging the test; one read is taken as
		// the whole answer.
		called.setSoTimeout(10000);
		called.getOutputStream().write("ping".getBytes());
		byte[] b = new byte[64];
		int n = called.getInputStream().read(b);
		assertEquals("echo:ping", new String(b, 0, n));
		called.close();
	}

	@Test
	public void clientOfTheSocketConnectorReachesTheForwarderTarget() throws Exception {
		assertEquals("echo:hello", askForwarded("hello"));
	}

	@Test
	public void endOfInputEndsTheDialog() throws Exception {
		// The dialog reads one listing command and then end of input, and must return by itself
		// within the join.
		Thread t = new Thread(() -> manager.runCommandDialog(new ByteArrayInputStream("L\n".getBytes()),
			new PrintStream(new ByteArrayOutputStream())));
		t.start();
		t.join(10000);
		assertFalse("the dialog goes on after the end of its input", t.isAlive());
	}

	private static String askForwarded(String text) throws Exception {
		// The echoing target is open only for this one question and closes when it returns.
		try (Peer target = new Peer(config.forwarderPort, "echo:")) {
			return TestServer.ask(config.connectorPort, text);
		}
	}

	private static boolean listed(String status) {
		try {
			return dialog.type("L").matches("(?s).*" + name + " +" + status + ".*");
		} catch (Exception e) {
			// The checked exception is wrapped so the helper fits in assertTrue without a throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
