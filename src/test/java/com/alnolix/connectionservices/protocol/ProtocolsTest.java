/*
 * Tests protocol layers on socket connectors of one ConnectorManager: V42 and PinPad each get a
 * client-mode and a server-mode connector, Tracer and Anticipant only a server connector that
 * plain test sockets reach. A server listener files each connection the manager hands on into a
 * queue per connector name, which next drains; call places a call from a pair's client connector
 * through the call processor, and relay writes messages on one connection while a thread reads
 * them on the other. A handler on the CS.CommProtocol logger collects messages for the tracer
 * test.
 */
package com.alnolix.connectionservices.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.DefaultCallRequest;
import com.alnolix.connectionservices.protocol.commlink.PinPadCommLinkOptions;
import com.alnolix.connectionservices.protocol.commlink.PinPadMessage;
import com.alnolix.connectionservices.protocol.commlink.PinPadMessageOptions;
import com.alnolix.connectionservices.server.CallProcessorAdapter;
import com.alnolix.connectionservices.server.ConnectorManager;
import com.alnolix.connectionservices.server.ServerAdapter;
import com.alnolix.connectionservices.server.ServerEvent;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Protocols stacked on connections that the server's socket connectors make: one connector
 * places a call with the client-mode protocol, another accepts it with the server-mode one.
 */
public class ProtocolsTest {

	/**
	 * freePort never returns a port twice, so these differ from each other and from the ports of
	 * the configuration copy.
	 */
	private static final int V42_PORT = TestServer.freePort();
	private static final int PINPAD_PORT = TestServer.freePort();
	private static final int TRACER_PORT = TestServer.freePort();
	private static final int ANTICIPANT_PORT = TestServer.freePort();

	/** Connections handed on by the server, by connector name. */
	private static final Hashtable<String, BlockingQueue<Connection>> connections = new Hashtable<String, BlockingQueue<Connection>>();
	/**
	 * StringBuffer is synchronized, so the handler can append on another thread while a test reads
	 * it.
	 */
	private static final StringBuffer log = new StringBuffer();
	private static ConnectorManager manager;

	@BeforeClass
	public static void start() throws Exception {
		TestServer config = new TestServer("", "</connectors>",
			pair("V42", V42_PORT, "v42a-protocol") + pair("PinPad", PINPAD_PORT, "pinpad-commlink-protocol")
			+ server("Tracer", TRACER_PORT, "io-stream-tracer") + server("Anticipant", ANTICIPANT_PORT, "input-data-anticipant")
			+ "</connectors>");
		manager = ConnectorManager.getInstance();
		manager.initialize(config.properties.getPath());
		// after the server has read its logging configuration
		Logger.getLogger("CS.CommProtocol").addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.append(record.getMessage()).append('\n');
			}
			public void flush() {
			}
			public void close() {
			}
		});
		manager.addServerListener(new ServerAdapter() {
			public void onConnectorConnected(ServerEvent event) {
				queue(event.getConnector().getName()).add(event.getConnection());
			}
		});
		// Tests start only once every connector is active, so no call or client socket meets a
		// port that is not yet open.
		TestServer.awaitAllActive(manager);
	}

	private static String pair(String name, int port, String protocol) {
		// Yields a client connector on an otherwise unused port plus the server connector, both
		// carrying the protocol element in their own mode; pair("V42", p, "v42a-protocol") gives
		// V42Client and V42Server.
		return "<socket-connector name=\"" + name + "Client\" mode=\"client\" port=\"" + TestServer.freePort() + "\">"
			+ "<" + protocol + " mode=\"client\"/></socket-connector>" + server(name, port, protocol);
	}

	private static String server(String name, int port, String protocol) {
		return "<socket-connector name=\"" + name + "Server\" mode=\"server\" port=\"" + port + "\">"
			+ "<" + protocol + " mode=\"server\"/></socket-connector>";
	}

	/**
	 * Synchronized so the listener and a test asking for the same name share one queue; whichever
	 * asks first creates it with room for eight connections.
	 */
	private static synchronized BlockingQueue<Connection> queue(String connector) {
		BlockingQueue<Connection> queue = connections.get(connector);
		if (queue == null) {
			connections.put(connector, queue = new ArrayBlockingQueue<Connection>(8));
		}
		return queue;
	}

	private static Connection next(String connector) throws InterruptedException {
		Connection connection = queue(connector).poll(20, TimeUnit.SECONDS);
		assertNotNull("no connection on " + connector, connection);
		return connection;
	}

	/** Places a call from the pair's client connector to its server connector. */
	private static Connection call(String name, int port) throws Exception {
		// Only the server side's connection is returned; the client side's arrives in the queue of
		// name + "Client" for the test to take.
		manager.getCallProcessor().process(name + "Client", new DefaultCallRequest("127.0.0.1:" + port), new CallProcessorAdapter());
		return next(name + "Server");
	}

	/**
	 * Reads the messages on one connection while the other, once it is handed on, writes them;
	 * returns what was read.
	 */
	private static byte[][] relay(Callable<Connection> from, final Connection to, final byte[]... messages) throws Exception {
		final byte[][] read = new byte[messages.length][];
		// The reader starts before from.call(), because on PinPad the client's connection is
		// handed on only once the server side reads.
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(to.getInputStream());
				for (int i = 0; i < messages.length; i++) {
					read[i] = new byte[messages[i].length];
					// readFully with each message's length cuts the byte stream back into
					// messages, whatever chunks the protocol delivered them in.
					in.readFully(read[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.start();
		OutputStream out = from.call().getOutputStream();
		for (byte[] message : messages) {
			out.write(message);
			out.flush();
		}
		// After at most 30 s the result is returned anyway; entries the reader did not fill stay
		// null and make assertArrayEquals fail.
		reader.join(30000);
		return read;
	}

	@Test
	public void v42aLinkCarriesMoreThanSixteenFramesBothWays() throws Exception {
		final Connection server = call("V42", V42_PORT);
		final Connection client = next("V42Client");
		byte[][] frames = new byte[20][];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = ("frame " + i + (i == 3 ? "\u0010" : "")).getBytes();
		}
		assertArrayEquals(frames, relay(() -> client, server, frames));
		assertArrayEquals(frames, relay(() -> server, client, frames));
	}

	@Test
	public void pinPadMessagesOfOneByteAndHoldingEtxGetThroughBothWays() throws Exception {
		// the client's link set-up is answered once the server side reads
		final Connection server = call("PinPad", PINPAD_PORT);
		// A one-element array lets the lambda store the client connection for the second relay,
		// which reads on it.
		final Connection[] client = new Connection[1];
		byte[][] messages = {{0x41}, {0x03}, {0x10, 0x03, 0x02, 0x07, 0x20}, "plain text".getBytes()};
		assertArrayEquals(messages, relay(() -> client[0] = next("PinPadClient"), server, messages));
		// the server side's application answers on the link it has answered the set-up of
		assertArrayEquals(messages, relay(() -> server, client[0], messages));
	}

	@Test
	public void pinPadMessageSentAgainIsDeliveredOnceAndLongDataSplitAtTheLimit() throws Exception {
		// a hand-played terminal whose first acknowledgement got lost
		try (Socket terminal = new Socket("127.0.0.1", PINPAD_PORT)) {
			terminal.setSoTimeout(10000);
			OutputStream out = terminal.getOutputStream();
			DataInputStream in = new DataInputStream(terminal.getInputStream());
			final Connection connection = next("PinPadServer");
			final byte[] read = new byte[6];
			Thread reader = new Thread(() -> {
				try {
					new DataInputStream(connection.getInputStream()).readFully(read);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			reader.start();
			// The terminal sends the default set-up message, expects ACK0, reads the server's
			// set-up of the same length and acknowledges it with ACK0.
			byte[] setup = new PinPadMessage().getMessage();
			out.write(setup);
			assertEquals(PinPadCommLinkOptions.ACK0, in.read());
			in.readFully(new byte[setup.length]);
			out.write(PinPadCommLinkOptions.ACK0);
			byte[] one = new PinPadMessage(1, "one".getBytes(), 0, 3).getMessage();
			out.write(one);
			assertEquals(PinPadCommLinkOptions.ACK1, in.read());
			// Repeating message 1 plays a lost acknowledgement: it is acknowledged again with
			// ACK1, yet the six bytes read are "onetwo", so its data arrived once.
			out.write(one);
			assertEquals(PinPadCommLinkOptions.ACK1, in.read());
			out.write(new PinPadMessage(0, "two".getBytes(), 0, 3).getMessage());
			assertEquals(PinPadCommLinkOptions.ACK0, in.read());
			reader.join(10000);
			assertEquals("onetwo", new String(read));

			// a long answer goes in messages of at most 1024 data bytes
			Thread writer = new Thread(() -> {
				try {
					connection.getOutputStream().write(new byte[1500]);
					connection.getOutputStream().flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			writer.start();
			int total = 0;
			// The terminal acknowledges alternately, starting with ACK1, and sums data lengths
			// until all 1500 bytes are counted, which at 1024 per message takes at least two
			// messages.
			for (boolean ack1 = true; total < 1500; ack1 = !ack1) {
				int length = dataLength(in);
				assertTrue(length + " data bytes", length <= 1024);
				total += length;
				out.write(ack1 ? PinPadCommLinkOptions.ACK1 : PinPadCommLinkOptions.ACK0);
			}
			writer.join(10000);
		}
	}

	/** Reads one framed message and returns the number of its data bytes. */
	private static int dataLength(DataInputStream in) throws Exception {
		// Reads up to ETX or end of stream; a DLE and the byte read after it count as one byte,
		// and the frame overhead MIN_MSG_LEN is subtracted at the end.
		int bytes = 0, b;
		do {
			b = in.read();
			if (b == PinPadMessageOptions.DLE) {
				in.read();
			}
			bytes++;
		} while (b != PinPadMessageOptions.ETX && b != -1);
		return bytes - PinPadMessageOptions.MIN_MSG_LEN;
	}

	@Test
	public void tracerLogsBinaryBytesInHexAndPassesEndOfStream() throws Exception {
		try (Socket client = new Socket("127.0.0.1", TRACER_PORT)) {
			Connection connection = next("TracerServer");
			DataInputStream in = new DataInputStream(connection.getInputStream());
			client.getOutputStream().write(new byte[] {(byte) 0x80, (byte) 0xFF, 0x41});
			in.readFully(new byte[3]);
			// the tracer logs a run of reads when the connection writes, and a run of writes when
			// it reads
			connection.getOutputStream().write(new byte[] {0x01, (byte) 0xFE});
			client.getOutputStream().write('z');
			in.readFully(new byte[1]);
			// Closing the client must come through the tracer as end of stream, read returning -1.
			client.close();
			assertEquals(-1, in.read());
			// (?s) lets .* cross line ends; each pattern needs the count line followed by the hex
			// listing of that run.
			assertTrue(log.toString(), log.toString().matches("(?s).*READ 3 bytes:\\n.*\\{ 0x80 0xFF 0x41 \\}.*"));
			assertTrue(log.toString(), log.toString().matches("(?s).*WRITTEN 2 bytes:\\n.*\\{ 0x01 0xFE \\}.*"));
		}
	}

	@Test
	public void anticipantHoldsTheConnectionUntilThePeerSendsData() throws Exception {
		try (Socket client = new Socket("127.0.0.1", ANTICIPANT_PORT)) {
			// One second with no queued connection shows the connection is held before data;
			// afterwards the 'x' must be the first byte read from it.
			assertNull("handed on before any data", queue("AnticipantServer").poll(1, TimeUnit.SECONDS));
			client.getOutputStream().write('x');
			assertEquals('x', next("AnticipantServer").getInputStream().read());
		}
	}
}
