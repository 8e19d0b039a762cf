/*
 * Starts the remote server once for the whole class from a generated configuration, looks it up in
 * the RMI registry and registers a Listener whose callbacks feed the shared events queue. Tests
 * then call the RMI API and read outcomes back from return values, the saved server XML, or events
 * taken in order with nextEvent. The control port and the HTTP class file server are checked over
 * plain sockets and HttpURLConnection. Tests share one server and connector, so each test that
 * changes state puts it back, and the class ends by shutting the server down and checking that the
 * control port can be bound again.
 */
package com.alnolix.connectionservices.remote.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.TestServer.Peer;
import com.alnolix.connectionservices.remote.client.RemoteServerListenerAdapter;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote server as a client sees it: the RMI API, its events, the control port and the
 * class file server.
 */
public class RemoteServerTest {

	/**
	 * Each port is taken once at class load and used both in the properties text and by the tests
	 * that connect to it.
	 */
	private static final int REGISTRY_PORT = TestServer.freePort();
	private static final int CONTROL_PORT = TestServer.freePort();
	private static final int HTTP_PORT = TestServer.freePort();

	private static TestServer config;
	private static String name;
	private static RemoteConnectorManager server;
	/**
	 * Filled by the Listener's callbacks, which may run on RMI threads, and drained by nextEvent
	 * on the test thread.
	 */
	private static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/** A client's listener that records the events it is told. */
	public static class Listener extends RemoteServerListenerAdapter {
		public Listener() throws RemoteException {
		}

		public void onConnectorActivated(RemoteServerEvent e) throws RemoteException {
			events.add("activated " + e.getConnector().getName());
		}

		public void onConnectorClosed(RemoteServerEvent e) throws RemoteException {
			events.add("closed " + e.getConnector().getName());
		}

		public void onConnectorConnected(RemoteServerEvent e) throws RemoteException {
			events.add("connected " + e.getConnector().getName());
		}

		public void onApplicationStarted(RemoteServerEvent e) throws RemoteException {
			events.add("application started");
		}

		public void onErrorOccured(RemoteServerEvent e) throws RemoteException {
			events.add("error " + e.getErrorMessage());
		}

		/** Events that queued up at the server come together. */
		public void onEventBulk(RemoteServerEvent[] bulk) throws RemoteException {
			// Maps each event id to the matching single-event callback: 2 activated, 3 connected,
			// 5 closed, 6 error, 11 application started; any other id is dropped.
			for (RemoteServerEvent e : bulk) {
				switch (e.getId()) {
				case 2:
					onConnectorActivated(e);
					break;
				case 3:
					onConnectorConnected(e);
					break;
				case 5:
					onConnectorClosed(e);
					break;
				case 6:
					onErrorOccured(e);
					break;
				case 11:
					onApplicationStarted(e);
					break;
				}
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// The added Bare connector has no application, which
		// anUpdateWithoutApplicationChangesNothing relies on; cs.serverName is the name looked up
		// in the registry below.
		config = new TestServer("cs.registryPort=" + REGISTRY_PORT + "\ncs.serverName=CS\ncs.controlPort=" + CONTROL_PORT
			+ "\ncs.httpPort=" + HTTP_PORT + "\ncs.httpClasspath=target/classes",
			"</connectors>", "<socket-connector name=\"Bare\" mode=\"client\"><description>none</description></socket-connector></connectors>");
		name = config.connectorName();
		// The call port is set before initialize, which takes the path of the generated properties
		// file.
		RemoteConnectorManagerImpl.setRemoteCallPort(TestServer.freePort());
		RemoteConnectorManagerImpl.getInstance().initialize(config.properties.getPath());
		server = (RemoteConnectorManager) LocateRegistry.getRegistry("localhost", REGISTRY_PORT).lookup("CS");
		server.addRemoteEventListener(new Listener());
		// A RemoteException while polling counts as not yet active, so the wait keeps going until
		// it succeeds or TestServer.await gives up.
		TestServer.await("activation", () -> {
			try {
				return server.getConnector(name).isActive();
			} catch (RemoteException e) {
				return false;
			}
		});
	}

	private static String nextEvent(String prefix) throws Exception {
		// One 15-second deadline covers the whole search, so a stream of unrelated events cannot
		// stretch the wait; once it passes, poll gets a non-positive timeout and returns null.
		long end = System.currentTimeMillis() + 15000;
		String event;
		while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			// Events with another prefix are consumed and lost, so a later nextEvent cannot find
			// an event that an earlier call skipped.
			if (event.startsWith(prefix)) {
				return event;
			}
		}
		throw new AssertionError("no event " + prefix);
	}

	/** Waits until no change of the connector's state is under way. */
	private static void awaitSteady() throws Exception {
		TestServer.await("a steady state", () -> {
			try {
				return server.isConnectorStateSteady(name);
			} catch (RemoteException e) {
				return false;
			}
		});
	}

	private static String xml() throws Exception {
		return TestServer.read(config.serverXml.getPath());
	}

	@Test
	public void infoVersionAndTypes() throws Exception {
		assertTrue(server.getInfo().contains(name));
		assertNotNull(server.getVersion());
		assertTrue(server.getConnectorTypes().containsKey("socket-connector"));
		assertTrue(server.getApplicationTypes().containsKey("io-stream-forwarder"));
		assertTrue(server.getProtocolTypes().containsKey("v42a-protocol"));
	}

	@Test
	public void propertiesFilesStayInsideTheServersFolder() throws Exception {
		RemoteTypeDescriptor forwarder = (RemoteTypeDescriptor) server.getApplicationTypes().get("io-stream-forwarder");
		// A relative path inside the server's folder loads, and its Port property is 7200.
		assertEquals("7200", forwarder.loadProperties("config/apps/forwarder.properties").getProperty("Port"));
		File outside = new File(config.dir, "outside.properties");
		try {
			// The save must fail with RemoteException; the AssertionError is not a
			// RemoteException, so it escapes the catch and fails the test.
			forwarder.saveProperties(new Properties(), outside.getPath());
			throw new AssertionError("saved outside the server's folder");
		} catch (RemoteException e) {
		}
		assertFalse(outside.exists());
		try {
			// The test's own properties file must also be refused, with the same catch pattern as
			// the save above.
			forwarder.loadProperties(config.properties.getPath());
			throw new AssertionError("read outside the server's folder");
		} catch (RemoteException e) {
		}
	}

	@Test
	public void anUpdateWithoutApplicationChangesNothing() throws Exception {
		RemoteConnector bare = server.getConnector("Bare");
		bare.setDescription("changed");
		try {
			server.updateConnector(bare);
			throw new AssertionError("updated without application");
		} catch (RemoteException e) {
		}
		// The description read back is still the one from the configuration, so the failed update
		// left nothing behind.
		assertEquals("none", server.getConnector("Bare").getDescription());
	}

	@Test
	public void connectorsListedAndInspected() throws Exception {
		assertTrue(server.getConnectors().containsKey(name));
		assertEquals(name, server.getConnector(name).getName());
		assertTrue(server.getConnectorInfo(name).contains(name));
		assertFalse(server.isConnectorInUse(name));
	}

	@Test
	public void activationAndCallsAreToldToTheListener() throws Exception {
		// The closed event must come before the next state change, and awaitSteady keeps the
		// following activation from overlapping a transition still in progress.
		server.deactivateConnector(name);
		assertEquals("closed " + name, nextEvent("closed"));
		awaitSteady();
		server.activateConnector(name);
		assertEquals("activated " + name, nextEvent("activated"));
		awaitSteady();
		// A reset is told to the listener as an activation.
		server.resetConnector(name);
		assertEquals("activated " + name, nextEvent("activated"));
		try (Peer callee = new Peer(TestServer.freePort(), null)) {
			// The callee only accepts; reaching it proves the connector dialled, and the connected
			// and application started events follow in that order.
			server.connectConnector(name, "127.0.0.1:" + callee.server.getLocalPort());
			assertNotNull(callee.nextAccepted());
			assertEquals("connected " + name, nextEvent("connected"));
			assertEquals("application started", nextEvent("application"));
		}
	}

	@Test
	public void connectorsAddedUpdatedClonedAndRemovedAreSaved() throws Exception {
		RemoteConnector connector = server.newConnector("socket-connector");
		connector.setName("Added");
		Properties properties = connector.getProperties();
		properties.setProperty("Port", String.valueOf(TestServer.freePort()));
		connector.setProperties(properties);
		connector.setApplication("io-stream-forwarder");
		server.addConnector(connector);
		// (?s) lets .* cross line breaks, so the regex finds the forwarder element after the
		// connector's opening tag anywhere later in the file.
		assertTrue(xml(), xml().matches("(?s).*<socket-connector name=\"Added\".*<io-stream-forwarder.*"));

		connector = server.getConnector("Added");
		connector.setDescription("changed remotely");
		server.updateConnector(connector);
		assertTrue(xml().contains("changed remotely"));

		// The clone is taken from the updated copy, so it carries the changed description under
		// its new name.
		RemoteConnector clone = server.cloneConnector(connector);
		clone.setName("Clone");
		server.addConnector(clone);
		assertTrue(xml().contains("name=\"Clone\""));

		server.removeConnector("Added");
		server.removeConnector("Clone");
		assertFalse(xml().contains("Added"));
		assertFalse(server.getConnectors().containsKey("Clone"));
	}

	@Test
	public void groupsAndMembersTakeTheConnectorFirst() throws Exception {
		RemoteConnectorGroupManager groups = server.getConnectorGroupManager();
		groups.addConnectorGroup("Remote");
		assertTrue(groups.addConnectorToGroup(name, "Remote"));
		// The exact text requires the reference to be the group's first child, written right after
		// the group's opening tag.
		assertTrue(xml(), xml().contains("<connector-group name=\"Remote\"><connector-ref name=\"" + name + "\"/>"));
		assertTrue(groups.removeConnectorFromGroup(name, "Remote"));
		groups.removeConnectorGroup("Remote");
		assertFalse(xml().contains("Remote"));
	}

	@Test
	public void serverPropertiesAreReadAndSet() throws Exception {
		assertTrue(server.getPropertyHelpers().containsKey("Connector Activating Retries"));
		Properties properties = server.getProperties();
		properties.setProperty("Connector Activating Retries", "7");
		server.setProperties(properties);
		assertEquals("7", server.getProperties().getProperty("Connector Activating Retries"));
		// The property set under its display name is saved in the XML as a hyphenated attribute.
		assertTrue(xml().contains("connector-activating-retries=\"7\""));
	}

	@Test
	public void reinitializeAndLoggingKeepTheServerServing() throws Exception {
		server.configureLogging("config/logging.properties");
		server.reinitialize();
		TestServer.await("the connector after reinitialize", () -> {
			try {
				return server.getConnector(name).isActive();
			} catch (RemoteException e) {
				return false;
			}
		});
	}

	@Test
	public void errorWithoutConnectorReachesTheListener() throws Exception {
		try {
			// Removing an unknown connector may fail with RemoteException; the test only needs the
			// error event that the listener receives.
			server.removeConnector("Nobody");
		} catch (RemoteException e) {
		}
		assertEquals("error Connector \"Nobody\" not found and cannot be removed", nextEvent("error"));
	}

	@Test
	public void controlPortAnswersItsRequests() throws Exception {
		try (Socket s = new Socket("127.0.0.1", CONTROL_PORT)) {
			s.setSoTimeout(5000);
			assertEquals("Connection Services", request(s, "GET DISPLAYNAME"));
			// The answer gives registry host, port and server name in the form host:port/name.
			assertEquals("localhost:" + REGISTRY_PORT + "/CS", request(s, "GET RMISERVERPROPERTIES"));
			assertEquals(server.getVersion(), request(s, "GET VERSION"));
			assertEquals("Unknown command", request(s, "GET NOTHING"));
			s.getOutputStream().write("BYE".getBytes());
			// After BYE the server closes the socket, so the next read reports end of stream.
			assertEquals(-1, s.getInputStream().read());
		}
		try (Socket s = new Socket("127.0.0.1", CONTROL_PORT)) {
			s.setSoTimeout(5000);
			// Closing only the output sends end of stream without BYE; the server must close its
			// side all the same.
			s.shutdownOutput();
			assertEquals("a client gone without BYE is closed", -1, s.getInputStream().read());
		}
	}

	@AfterClass
	public static void shutdownFreesTheControlPort() throws Exception {
		RemoteConnectorManagerImpl.getInstance().shutdown();
		// Binding the control port fails with an exception if the shut-down server still holds it.
		new ServerSocket(CONTROL_PORT).close();
	}

	private static String request(Socket s, String command) throws Exception {
		s.getOutputStream().write(command.getBytes());
		byte[] b = new byte[256];
		// The first read is taken as the whole answer, which suits these short replies; 256 bytes
		// bound its length.
		return new String(b, 0, s.getInputStream().read(b));
	}

	@Test
	public void classFileServerServesClassesAndRefusesMissingOnes() throws Exception {
		String path = "com/alnolix/connectionservices/remote/server/RemoteConnectorManager.class";
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/" + path).openConnection();
		try (InputStream in = http.getInputStream()) {
			// The bytes served must equal the compiled class file under target/classes, the folder
			// set as cs.httpClasspath.
			assertArrayEquals(Files.readAllBytes(new File("target/classes/" + path).toPath()), in.readAllBytes());
		}
		http = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/no/such/Class.class").openConnection();
		assertEquals(404, http.getResponseCode());
	}
}
