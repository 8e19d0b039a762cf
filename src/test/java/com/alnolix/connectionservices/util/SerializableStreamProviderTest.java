/*
 * Checks the Serializable Stream Provider from both sides. One test serializes provider-made
 * streams to a file and has a second JVM, running this class's main, read and write through them.
 * The other speaks the provider's socket protocol directly with an unknown stream id and expects a
 * refusal.
 */
package com.alnolix.connectionservices.util;

import static org.junit.Assert.assertEquals;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.connector.ConnectorStreamFactory;
import com.alnolix.connectionservices.server.ConnectorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Streams serialized to another JVM connect back to the server's Serializable Stream Provider.
 */
public class SerializableStreamProviderTest {

	private static SerializableStreamProvider provider;

	@BeforeClass
	public static void start() throws Exception {
		ConnectorManager.getInstance().initialize(new TestServer("").properties.getPath());
		provider = ConnectorStreamFactory.getSerializableStreamProvider();
	}

	@Test
	public void streamsReadAndWrittenFromAnotherJvm() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		File file = File.createTempFile("streams", ".ser");
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
			oos.writeObject(provider.createSerializableInputStream(new ByteArrayInputStream("from the server".getBytes())));
			oos.writeObject(provider.createSerializableOutputStream(sink));
		}
		// The child uses this JVM's java and class path; 15 is the length of "from the server",
		// the number of bytes main must read.
		Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), SerializableStreamProviderTest.class.getName(), file.getPath(), "15")
			.redirectErrorStream(true).start();
		// Output is read to its end before waitFor, with stderr merged in, so any error of the
		// child shows as the actual value.
		String printed = new String(client.getInputStream().readAllBytes());
		client.waitFor();
		assertEquals("from the server", printed.trim());
		// The client's bytes reach sink through the provider after the child exits, so the test
		// waits for them.
		TestServer.await("the client's bytes", () -> sink.toString().equals("from the client"));
	}

	@Test
	public void unknownStreamIdIsRefused() throws Exception {
		try (Socket s = new Socket("127.0.0.1", provider.getPort())) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject("no such stream");
			out.flush();
			// Opened only after the id is flushed, since ObjectInputStream's constructor blocks
			// until the provider's stream header arrives.
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			assertEquals(SerializableStreamProvider.CTRLCHAR_NACK, in.readByte());
			assertEquals(SerializableStreamProvider.ERROR_STREAM_NOT_FOUND, in.readByte());
		}
	}

	/**
	 * The other JVM: reads the serialized streams from the file, prints as many bytes of the
	 * input stream as told, writes to the output stream and closes both.
	 */
	public static void main(String[] args) throws Exception {
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(args[0]));
				InputStream in = (InputStream) ois.readObject();
				OutputStream out = (OutputStream) ois.readObject()) {
			// readNBytes waits until that many bytes arrive or the stream ends; the test trims
			// println's line end.
			System.out.println(new String(in.readNBytes(Integer.parseInt(args[1]))));
			out.write("from the client".getBytes());
			out.flush();
		}
	}
}
