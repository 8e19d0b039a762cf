/*
 * Checks one SocketConnector without a manager: set to server mode on a free port and activated,
 * it reports the accepted client through onConnectorConnected, and bytes then go from the
 * Connection to the client socket and back.
 */
package com.alnolix.connectionservices.connector.socketconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.ConnectorAdapter;
import com.alnolix.connectionservices.connector.ConnectorEvent;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A socket connector in server mode hands each accepted TCP client on as a connection.
 */
public class SocketConnectorTest {

	@Test
	public void serverModeAcceptsClientAndCarriesBytesBothWays() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port, which is read and released for the
		// connector to bind.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		SocketConnector connector = new SocketConnector("test");
		connector.setPort(port);
		connector.setMode("server");
		// Capacity one is enough for the single client; add would throw IllegalStateException if a
		// second connection were reported.
		final BlockingQueue<Connection> connections = new ArrayBlockingQueue<Connection>(1);
		connector.addConnectorListener(new ConnectorAdapter() {
			public void onConnectorConnected(ConnectorEvent event) {
				connections.add(event.getConnection());
			}
		});
		connector.activate();
		try (Socket client = new Socket("127.0.0.1", port)) {
			Connection connection = connections.poll(10, TimeUnit.SECONDS);
			assertNotNull("no connection for the client", connection);

			connection.getOutputStream().write("hello".getBytes());
			byte[] b = new byte[5];
			new DataInputStream(client.getInputStream()).readFully(b);
			assertEquals("hello", new String(b));

			client.getOutputStream().write("world".getBytes());
			new DataInputStream(connection.getInputStream()).readFully(b);
			assertEquals("world", new String(b));
		} finally {
			// Closing in finally is reached even when the poll returns null or an assertion fails.
			connector.close();
		}
	}
}
