/*
 * Starts one ConnectorManager with a server-wide limit of two connections and two extra socket
 * connectors, one limited to a single connection and one with a one-second inactivity timeout.
 * Both extra connectors forward to one echoing target peer. assertServedUpToLimit opens
 * connections up to a limit, checks that each is served and that one more is closed, then waits
 * until connectionCount reports none left. The idle test waits for the server to close a silent
 * connection.
 */
package com.alnolix.connectionservices.server;

import static org.junit.Assert.assertEquals;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.TestServer.Peer;

import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's connection limit, a connector's maximum connections and its inactivity watchdog.
 */
public class ConnectionLimitsTest {

	private static TestServer config;
	private static ConnectorManager manager;
	private static Peer target;
	private static int singlePort = TestServer.freePort();
	private static int idlePort = TestServer.freePort();

	@BeforeClass
	public static void start() throws Exception {
		// Two connectors, Single and Idle, are added: Single allows one connection, Idle closes a
		// connection after 1000 ms without traffic, and the server allows two connections in all.
		config = new TestServer("cs.numberOfConnections=2", "</connectors>",
			"<socket-connector name=\"Single\" mode=\"server\" port=\"" + singlePort + "\" max-connections=\"1\">"
			+ "<io-stream-forwarder name=\"F\" config=\"FORWARDER\"/></socket-connector>"
			+ "<socket-connector name=\"Idle\" mode=\"server\" port=\"" + idlePort + "\" connection-inactivity-timeout=\"1000\">"
			+ "<io-stream-forwarder name=\"F\" config=\"FORWARDER\"/></socket-connector></connectors>");
		target = new Peer(config.forwarderPort, "echo:");
		manager = ConnectorManager.getInstance();
		manager.initialize(config.properties.getPath());
		TestServer.awaitAllActive(manager);
	}

	@AfterClass
	public static void stop() throws Exception {
		target.close();
	}

	@Test
	public void serverLimitAdmitsTwoClientsAndRefusesTheThird() throws Exception {
		assertServedUpToLimit(config.connectorPort, 2);
	}

	@Test
	public void connectorLimitAdmitsOneClientAndRefusesTheSecond() throws Exception {
		assertServedUpToLimit(singlePort, 1);
	}

	private static void assertServedUpToLimit(int port, int limit) throws Exception {
		Socket[] served = new Socket[limit];
		for (int i = 0; i < limit; i++) {
			served[i] = connect(port);
			// Each served client sends its index and must get it back with the echo: prefix, for
			// example 0 gives echo:0.
			assertEquals("echo:" + i, exchange(served[i], String.valueOf(i)));
		}
		try (Socket refused = connect(port)) {
			refused.getOutputStream().write("x".getBytes());
			// The extra connection may be accepted at the socket level, but the server must close
			// it, so the read reports end of stream.
			assertEquals("the connection over the limit is not closed", -1, refused.getInputStream().read());
		}
		for (Socket s : served) {
			s.close();
		}
		// Waiting for zero leaves no counted connection open for the next test on the shared
		// manager.
		TestServer.await("the connections closed", () -> connectionCount() == 0);
	}

	@Test
	public void idleConnectionIsClosedAfterItsTimeout() throws Exception {
		try (Socket s = connect(idlePort)) {
			TestServer.await("the connection", () -> connectionCount() == 1);
			s.setSoTimeout(15000);
			// The read blocks until the server closes the idle connection; 15 seconds bounds the
			// wait for the one-second timeout.
			assertEquals(-1, s.getInputStream().read());
		}
	}

	private static Socket connect(int port) throws Exception {
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(10000);
		return s;
	}

	private static String exchange(Socket s, String text) throws Exception {
		s.getOutputStream().write(text.getBytes());
		byte[] b = new byte[64];
		return new String(b, 0, s.getInputStream().read(b));
	}

	private static int connectionCount() {
		int count = 0;
		for (ConnectorRuntimeDescriptor crd : manager.getConnectors().values()) {
			// The count adds up every connector's open connections, so it covers all three
			// connectors.
			count += crd.getConnector().getConnectionCount();
		}
		return count;
	}
}
