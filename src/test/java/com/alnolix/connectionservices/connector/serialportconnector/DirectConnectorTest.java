/*
 * Tests DirectConnector on a socat pty pair: the connector holds one end, the test writes and
 * reads the other, and the Peer behind the forwarder answers each chunk with "echo:" in front.
 * Setup creates the pair, names both ends as RXTX serial ports, adds a working "Line" connector
 * and a "Missing" one on a device that is never created, and initialises the shared
 * ConnectorManager that all tests use and teardown deactivates.
 */
package com.alnolix.connectionservices.connector.serialportconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.TestServer.Dialog;
import com.alnolix.connectionservices.TestServer.Peer;
import com.alnolix.connectionservices.server.ConnectorManager;

import gnu.io.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The direct connector on a serial line: a pty pair made by socat, whose far end the test
 * writes and reads.
 */
public class DirectConnectorTest {

	private static Process socat;
	private static File line;
	private static File farEnd;
	private static TestServer config;
	private static ConnectorManager manager;
	private static Peer target;

	@BeforeClass
	public static void start() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("pty").toFile();
		line = new File(dir, "ttyS90");
		farEnd = new File(dir, "ttyS91");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + line, "pty,raw,echo=0,link=" + farEnd).start();
		TestServer.await("the pty pair", () -> line.exists() && farEnd.exists());
		// Set before the manager is initialised, so the ports are named before any connector
		// exists.
		System.setProperty("gnu.io.rxtx.SerialPorts", line + ":" + farEnd);

		config = new TestServer("", "</connectors>",
			"<direct-connector name=\"Line\" mode=\"both\"><serial-port name=\"" + line + "\" baudrate=\"9600\"/>"
			+ "<io-stream-forwarder name=\"F\" config=\"FORWARDER\"/></direct-connector>"
			+ "<direct-connector name=\"Missing\" mode=\"server\"><serial-port name=\"" + new File(dir, "none") + "\"/></direct-connector>"
			+ "</connectors>");
		File forwarder = new File(config.dir, "forwarder.properties");
		// The inactivity timeout drops from 30000 to 500, so each relayed connection ends well
		// within awaitListeningAgain's 10 s waits; the file is rewritten before initialise reads
		// the configuration.
		TestServer.write(forwarder, TestServer.read(forwarder.getPath()).replace("InactivityTimeout=30000", "InactivityTimeout=500"));
		target = new Peer(config.forwarderPort, "echo:");
		manager = ConnectorManager.getInstance();
		manager.initialize(config.properties.getPath());
		TestServer.await("activation", () -> manager.getConnector("Line").isActive());
	}

	@AfterClass
	public static void stop() throws Exception {
		manager.deactivateAllConnectors();
		target.close();
		socat.destroy();
	}

	@Test
	public void lineBytesOpenAConnectionThatIsRelayedAndThePortListensAgain() throws Exception {
		SerialPort port = ((DirectConnector) manager.getConnector("Line")).getPort();
		assertEquals(9600, port.getBaudRate());
		// Two rounds show that once a connection ends and the port is reset, new bytes on the line
		// open a fresh connection.
		for (String text : new String[] {"first", "second"}) {
			assertEquals("echo:" + text, exchangeOnFarEnd(text));
			TestServer.awaitListeningAgain(manager, "Line");
		}
	}

	@Test
	public void clientModeOpensTheConnectionOnRequest() throws Exception {
		Dialog dialog = new Dialog(manager);
		dialog.type("C Line rs-232://");
		// nextAccepted returns null after 10 s without a connection, which the assertion then
		// reports.
		Socket forwarded = target.nextAccepted();
		assertNotNull("no connection was opened", forwarded);
		TestServer.awaitListeningAgain(manager, "Line");
		dialog.close();
	}

	@Test
	public void portListerPrintsThePtys() throws Exception {
		// A separate JVM with the same class path and port property runs the class as its main,
		// and all its standard output is read until it exits.
		Process lister = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"-Dgnu.io.rxtx.SerialPorts=" + line + ":" + farEnd, AbstractSerialPortConnector.class.getName()).start();
		String printed = new String(lister.getInputStream().readAllBytes());
		lister.waitFor();
		// the connector holds the line's own end, so only the far end is free to be seen
		assertTrue(printed, printed.contains(farEnd.getPath()));
	}

	@Test
	public void connectorOfAMissingPortStaysPassive() throws Exception {
		// Half a second lets a late activation show before the check.
		Thread.sleep(500);
		assertFalse(manager.getConnector("Missing").isActive());
	}

	/** Writes text on the far end of the line and reads the answer there. */
	private static String exchangeOnFarEnd(String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(farEnd); FileInputStream in = new FileInputStream(farEnd)) {
			out.write(text.getBytes());
			String expected = "echo:" + text;
			byte[] b = new byte[64];
			int n = 0;
			long end = System.currentTimeMillis() + 10000;
			// available() keeps read from blocking so the 10 s deadline holds; on timeout the
			// partial answer is returned and the caller's assertEquals fails.
			while (n < expected.length() && System.currentTimeMillis() < end) {
				if (in.available() > 0) {
					n += in.read(b, n, b.length - n);
				} else {
					Thread.sleep(20);
				}
			}
			return new String(b, 0, n);
		}
	}
}
