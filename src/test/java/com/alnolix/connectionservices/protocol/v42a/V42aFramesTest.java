/*
 * Runs the V42aProtocol over a loopback socket pair, with the test playing the remote side: it
 * writes hand-built frames and parses the protocol's replies with readFrame. Each test starts on a
 * link that linkUp has already set up, then checks frame numbering and acknowledgement across
 * seventeen frames, a repeated data frame and a corrupted acknowledgement.
 */
package com.alnolix.connectionservices.protocol.v42a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * V.42 alternative frames that the protocol must get right, against a peer that the test
 * plays by hand.
 */
public class V42aFramesTest {

	/**
	 * The remote side's socket, whose streams are in and out; side is the accepted end that the
	 * protocol uses as its transport.
	 */
	private Socket peer;
	private Socket side;
	private V42aProtocol v42;
	private InputStream in;
	private OutputStream out;

	@Before
	public void linkUp() throws Exception {
		// Port 0 lets the system choose a free port; the listening socket closes after its single
		// accept, and both connected ends stay open.
		try (ServerSocket server = new ServerSocket(0)) {
			peer = new Socket("127.0.0.1", server.getLocalPort());
			side = server.accept();
		}
		// Bounds each readFrame, so a protocol that never answers fails the test after ten seconds
		// instead of hanging it.
		peer.setSoTimeout(10000);
		in = peer.getInputStream();
		out = peer.getOutputStream();
		v42 = new V42aProtocol();
		v42.initialize(side.getInputStream(), side.getOutputStream());
		// startServer runs on its own thread because it waits for the peer's side of the set-up,
		// which this thread writes next.
		Thread server = new Thread(() -> {
			try {
				v42.startServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.start();
		// The link request must be answered by a frame of type 1; an acknowledgement numbered 0
		// then completes the set-up, so the join can return.
		out.write(V42Options.FRAME_LR);
		assertEquals(1, readFrame().getType());
		out.write(V42aFrame.createFrameLA(0));
		server.join(10000);
	}

	@After
	public void close() throws Exception {
		peer.close();
		side.close();
	}

	@Test
	public void acknowledgementOfTheSixteenthFrameIsRead() throws Exception {
		// Each flushed one-byte write becomes one data frame, numbered 1 to 17 and each
		// acknowledged by its number; if an acknowledgement is not taken in, the writer blocks and
		// is still alive after the join.
		Thread writer = new Thread(() -> {
			try {
				for (int i = 0; i < 17; i++) {
					v42.getOutputStream().write(new byte[] {(byte) i});
					v42.getOutputStream().flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		writer.start();
		for (int i = 1; i <= 17; i++) {
			V42aFrame frame = readFrame();
			assertEquals(i, frame.getHeader()[2]);
			out.write(V42aFrame.createFrameLA(i));
		}
		writer.join(10000);
		assertEquals("the writer is stuck", false, writer.isAlive());
	}

	@Test
	public void dataFrameSentAgainIsDeliveredOnce() throws Exception {
		out.write(V42aFrame.createFrameLT("A".getBytes(), 0, 1, 1));
		byte[] read = new byte[2];
		Thread reader = new Thread(() -> {
			try {
				// readFully waits for exactly two bytes, so a duplicate A delivered twice would
				// give AA instead of AB.
				new DataInputStream(v42.getInputStream()).readFully(read);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.start();
		// The acknowledgement carries the data frame's number in its third header byte, here 1.
		assertEquals(1, readFrame().getHeader()[2]);
		// the acknowledgement is taken as lost: the same frame again
		out.write(V42aFrame.createFrameLT("A".getBytes(), 0, 1, 1));
		assertEquals(1, readFrame().getHeader()[2]);
		out.write(V42aFrame.createFrameLT("B".getBytes(), 0, 1, 2));
		assertEquals(2, readFrame().getHeader()[2]);
		reader.join(10000);
		assertArrayEquals("AB".getBytes(), read);
	}

	@Test
	public void dataFrameSentAgainAfterALostAcknowledgementKeepsItsNumber() throws Exception {
		Thread writer = new Thread(() -> {
			try {
				v42.getOutputStream().write("X".getBytes());
				v42.getOutputStream().flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		writer.start();
		byte first = readFrame().getHeader()[2];
		byte[] damaged = V42aFrame.createFrameLA(first);
		// Flipping bits of the last byte spoils the frame check sequence, so the protocol must
		// send the same frame again with the same number.
		damaged[damaged.length - 1] ^= 0x55;
		out.write(damaged);
		assertEquals(first, readFrame().getHeader()[2]);
		out.write(V42aFrame.createFrameLA(first));
		writer.join(10000);
	}

	/** Reads one frame: up to the closing DLE ETX, then the two FCS bytes. */
	private V42aFrame readFrame() throws Exception {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		boolean dle = false;
		while (true) {
			int b = in.read();
			frame.write(b);
			// A DLE then 0x03 ends the frame once more than four bytes are in; the two FCS bytes
			// after it are read before parsing.
			if (dle && b == 0x03 && frame.size() > 4) {
				frame.write(in.read());
				frame.write(in.read());
				byte[] bytes = frame.toByteArray();
				return new V42aFrame(bytes, 0, bytes.length);
			}
			// A DLE right after a DLE clears the flag, so a doubled DLE counts as data and the
			// byte after it cannot end the frame.
			dle = !dle && b == 0x10;
		}
	}
}
