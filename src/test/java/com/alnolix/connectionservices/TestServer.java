package com.alnolix.connectionservices;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.alnolix.connectionservices.server.ConnectorManager;

/**
 * Test helpers: a copy of the shipped configuration on free ports, the typed command dialog
 * driven through pipes, and TCP peers on 127.0.0.1.
 */
public class TestServer {

	/** Folder of the configuration copy. */
	public final File dir;
	/** The properties file of the copy. */
	public final File properties;
	/** The connectors XML of the copy. */
	public final File serverXml;
	/** Port of the shipped socket connector in the copy. */
	public final int connectorPort = freePort();
	/** Port the copy's IOStreamForwarder relays to. */
	public final int forwarderPort = freePort();

	/**
	 * Copies config/ with every port replaced by a free one; extra lines go into cs.properties
	 * and replace(s) edits of the connectors XML are applied as pairs of old and new text, in
	 * which FORWARDER stands for the copy's forwarder properties.
	 */
	public TestServer(String extraProperties, String... replace) throws IOException {
		// A fresh folder per instance keeps copies of different tests apart.
		dir = Files.createTempDirectory("cs").toFile();
		properties = new File(dir, "cs.properties");
		serverXml = new File(dir, "ConnectionServices.xml");
		File forwarder = new File(dir, "forwarder.properties");
		// The shipped forwarder port 7200 is replaced by this copy's free port.
		write(forwarder, read("config/apps/forwarder.properties").replace("Port=7200", "Port=" + forwarderPort));
		// Every "7100" in the XML is replaced, not only the connector's port attribute.
		String xml = read("config/servers/ConnectionServices.xml")
			.replace("7100", String.valueOf(connectorPort))
			.replace("config/apps/forwarder.properties", forwarder.getPath());
		// Pairs are applied in order after the port substitutions; an odd number of arguments
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < replace.length; i += 2) {
			xml = xml.replace(replace[i], replace[i + 1]);
		}
		// Resolved after the caller's edits, so replacement text may contain FORWARDER.
		xml = xml.replace("FORWARDER", forwarder.getPath());
		write(serverXml, xml);
		// The extra properties are appended after the shipped lines, ending with a newline.
		write(properties, read("config/cs.properties")
			.replace("config/servers/ConnectionServices.xml", serverXml.getPath())
			.replaceAll("cs.sspPort=\\d+", "cs.sspPort=" + freePort())
			+ extraProperties + "\n");
	}

	/** The connector name of the shipped socket connector in the copy. */
	public String connectorName() {
		// A copy whose connector port is 20345 has the connector "Socket-20345".
		return "Socket-" + connectorPort;
	}

	public static String read(String path) throws IOException {
		// Paths are relative to the working directory, so tests must run from the project root.
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Returns a free port below the system's ephemeral range, so that no outgoing connection
	 * takes it meanwhile, and never the same one twice.
	 */
	public static synchronized int freePort() {
		while (true) {
			// Ports 20000 to 29999.
			int port = 20000 + RANDOM.nextInt(10000);
			// A port is recorded before it is probed, so one found taken is never tried again;
			// once all 10000 are used, this loops forever.
			if (HANDED_OUT.add(port)) {
				// The probe binds and closes at once; the port is free at that moment only.
				try (ServerSocket s = new ServerSocket(port)) {
					return port;
				} catch (IOException e) {
					// taken: try another
				}
			}
		}
	}

	private static final Random RANDOM = new Random();
	private static final Set<Integer> HANDED_OUT = new HashSet<Integer>();

	/** Waits up to 10 s for the condition. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked at least once; the deadline is checked only between polls, 20
		// ms apart.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the connector to be active, or passive, with no change of state under way. */
	public static void awaitState(final ConnectorManager manager, final String name, final boolean active) throws InterruptedException {
		// Waiting for a steady state as well keeps a test from going on in the middle of a change
		// of state.
		await(name + (active ? " active" : " passive"),
			() -> manager.getConnector(name).isActive() == active && manager.isConnectorStateSteady(name));
	}

	/**
	 * Waits for the end of a serial connector's connection and for the reset that closes and
	 * reopens its port after it, in the background.
	 */
	public static void awaitListeningAgain(final ConnectorManager manager, final String name) throws InterruptedException {
		await("the connection's end", () -> !manager.getConnector(name).isConnected());
		// Gives the reset time to close the port first, so the check that follows sees it reopened
		// and not still open from before.
		Thread.sleep(2000);
		await("the reset", () -> manager.getConnector(name).isActive());
	}

	/** Waits for every connector of the manager to be active. */
	public static void awaitAllActive(final ConnectorManager manager) throws InterruptedException {
		await("every connector active", () -> {
			// A manager with no connectors counts as every connector active.
			for (String name : manager.getConnectors().keySet()) {
				if (!manager.getConnector(name).isActive()) {
					return false;
				}
			}
			return true;
		});
	}

	/** The prompt of the dialog, after the shipped display name. */
	public static final String PROMPT = "Connection Services>";

	/**
	 * The command dialog of a manager, run on its own thread.
	 */
	public static class Dialog {
		private final PipedOutputStream input = new PipedOutputStream();
		private final ByteArrayOutputStream output = new ByteArrayOutputStream();
		public final Thread thread;

		public Dialog(final ConnectorManager manager) throws Exception {
			// The dialog reads what type writes into the connected pipe.
			final PipedInputStream in = new PipedInputStream(input);
			// Autoflush so what the dialog prints reaches output without waiting for a full
			// buffer.
			final PrintStream out = new PrintStream(output, true);
			thread = new Thread(() -> manager.runCommandDialog(in, out));
			thread.start();
			// Waiting for the first prompt makes each answer of type start after a prompt.
			await("the first prompt", () -> output().endsWith(PROMPT));
		}

		/** Types a command and returns what the dialog printed for it, up to its next prompt. */
		public String type(String command) throws Exception {
			// The offset is taken before writing, so the answer holds only what this command
			// printed.
			final int from = output().length();
			input.write((command + "\n").getBytes());
			input.flush();
			// An answer ends with the next prompt; a command that prints no prompt times out here.
			await("the answer to " + command, () -> output().substring(from).endsWith(PROMPT));
			return output().substring(from);
		}

		public String output() {
			// ByteArrayOutputStream locks itself when written, so this takes the same lock as the
			// dialog thread's writes.
			synchronized (output) {
				return new String(output.toByteArray());
			}
		}

		public void close() throws IOException {
			// Closing the writing end lets the dialog's reads see the end of the stream.
			input.close();
		}
	}

	/**
	 * A TCP listener on 127.0.0.1 that hands on each accepted socket and, given a tag, answers
	 * each received chunk with the tag and the chunk.
	 */
	public static class Peer implements AutoCloseable {
		public final ServerSocket server;
		/**
		 * Holds at most 16 sockets not yet taken by nextAccepted.
		 */
		public final BlockingQueue<Socket> accepted = new ArrayBlockingQueue<Socket>(16);

		public Peer(int port, final String tag) throws IOException {
			server = new ServerSocket(port);
			Thread t = new Thread(() -> {
				try {
					while (true) {
						final Socket s = server.accept();
						accepted.add(s);
						// Without a tag, accepted sockets are only queued and nobody reads from
						// them.
						if (tag != null) new Thread(() -> {
							try {
								InputStream in = s.getInputStream();
								OutputStream out = s.getOutputStream();
								byte[] b = new byte[1024];
								int n;
								// Chunks follow the TCP reads, so a single write by the other side
								// may be answered in parts or joined with the next one.
								while ((n = in.read(b)) > 0) {
									out.write(tag.getBytes());
									out.write(b, 0, n);
								}
							} catch (IOException e) {
							}
						}).start();
					}
				} catch (IOException e) {
				}
			});
			// A daemon thread lets the JVM exit while accept blocks; closing the server ends the
			// loop through the IOException.
			t.setDaemon(true);
			t.start();
		}

		public Socket nextAccepted() throws InterruptedException {
			// Null when nothing is accepted within 10 s.
			return accepted.poll(10, TimeUnit.SECONDS);
		}

		public void close() throws IOException {
			server.close();
		}
	}

	/** Sends text on a new connection to 127.0.0.1:port and returns the first answer. */
	public static String ask(int port, String text) throws IOException {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A read that gets no answer throws SocketTimeoutException after 10 s instead of
			// hanging.
			s.setSoTimeout(10000);
			s.getOutputStream().write(text.getBytes());
			byte[] b = new byte[1024];
			int n = s.getInputStream().read(b);
			// Only the first read is returned, so a longer answer may be cut; null when the peer
			// closes without sending.
			return n > 0 ? new String(b, 0, n) : null;
		}
	}
}
