/*
 * Runs a loop on its own thread that takes connections from a multi-connected connector, passes
 * each one to the connector while it is under its connection limit, and closes the rest. The loop
 * runs until the thread is interrupted. While accepting is suspended, it sleeps for 50 ms at a
 * time instead of asking for connections.
 */
package com.alnolix.connectionservices.connector;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Thread that accepts several simultaneous connections.
 * 
 */
final class MultipleConnectionAccepter extends Thread {

	private static final int SLEEP_TIMEOUT = 50;

	/**
	 * Constructs a new instance of MultipleConnectionAccepter.
	 * @param connector
	 * a multi-connected connector
	 */
	public MultipleConnectionAccepter(MultiConnectedAbstractConnector connector) {
		super("MultipleConnectionAccepter thread");
		this.connector = connector;
	}

	/**
	 * Asynchronously listens for connections.
	 */
	public void run() {
		Connection connection = null;
		// A null result from acceptConnection is skipped, and the loop asks again.
		while (!isInterrupted()) {
			if (!suspended) {
				connection = connector.acceptConnection();
				if (connection != null) {
					int maxConnections = connector.getMaxConnections();
					// A limit of 0 refuses every connection. With a limit of 200, a connection is
					// passed on while 199 or fewer are open, and it is refused once 200 are open.
					if (connector.getMaxConnections() != 0 && connector.getConnectionCount() < maxConnections) {
						connector.onConnection(connection, false);
					} else {
						logger.warning("Connector " + connector.getName() + " is going to refuse connection {" + connection.toString() +
							"}: limit of connections (" + maxConnections + ") is exceed");
						// A refused connection is closed here; the cast requires the connector to
						// return ConnectionImpl instances.
						try {
							((ConnectionImpl) connection).close();
						} catch (IOException e) {
							logger.warning(e.getMessage());
						}
					}
				}
			} else {
				try {
					Thread.sleep(SLEEP_TIMEOUT);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Suspend listens for new connections.
	 */
	public void suspendAccepting() throws Exception {
		if (!suspended) {
			suspended = true;
		}
	}

	/**
	 * Resume listens for connections.
	 */
	public void resumeAccepting() throws Exception {
		if (suspended) {
			suspended = false;
		}
	}

	private boolean suspended = false;
	private MultiConnectedAbstractConnector connector;

	static private final Logger logger = Logger.getLogger(MultipleConnectionAccepter.class.getName());
}
