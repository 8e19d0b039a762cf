/*
 * Stand-in for a Hayes-command modem on a serial port (a device these machines lack), part of
 * the jcomm replacement: the rs232a connector opens it for the port names listed in the system
 * property jcomm.modemPorts, "name=port,...". Its telephone line is TCP on 127.0.0.1: a client
 * connecting to the port rings the modem, and dialling a number connects to the loopback port
 * that jcomm.modemNumbers, "number=port,...", gives it.
 */
package com.alnolix.de.jcomm;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A serial port with a modem behind it: commands (echo E, auto-answer S0, dial D, answer A,
 * hang up H, online O, escape +++) with the result codes OK, ERROR, RING, CONNECT and
 * NO CARRIER; CTS and DSR high while open; CD high during a call; CD, RI and DATA_AVAILABLE
 * events handed to the listener one at a time, on a thread of their own.
 */
class ModemPort extends SerialPort
{
	/** Time between rings of an incoming call. */
	private static final int RING_PERIOD = 1000;

	private final ServerSocket line;
	private final Thread lineThread;
	private final ExecutorService events = Executors.newSingleThreadExecutor();
	private final DteInput input = new DteInput();
	private final OutputStream output = new DteOutput();
	private final StringBuilder command = new StringBuilder();

	private SerialPortEventListener listener;
	private boolean notifyData, notifyCD, notifyRI;
	private volatile boolean closed;
	private boolean echo = true, dtr, rts, cd, ri, online, commandEnded;
	private int autoAnswer;
	private Socket call;
	private int baudrate = 9600, dataBits = DATABITS_8, stopBits = STOPBITS_1, parity = PARITY_NONE, flowControl;

	ModemPort(String name, int linePort) throws IOException
	{
		this.name = name;
		// the line is reopened at once after each call, while the last call's socket may linger
		line = new ServerSocket();
		line.setReuseAddress(true);
		line.bind(new InetSocketAddress(linePort));
		lineThread = new Thread(this::answerCalls, "Modem line " + name);
		lineThread.setDaemon(true);
		lineThread.start();
	}

	/**
	 * Returns the loopback port of the line of a modem port name, or -1 for a name that
	 * jcomm.modemPorts does not list; the same for a number in jcomm.modemNumbers.
	 */
	static int lookUp(String property, String key)
	{
		for (String entry : System.getProperty(property, "").split(",")) {
			String[] pair = entry.split("=");
			if (pair.length == 2 && pair[0].trim().equals(key)) {
				return Integer.parseInt(pair[1].trim());
			}
		}
		return -1;
	}

	// The telephone line

	private void answerCalls()
	{
		while (!closed) {
			try {
				Socket caller = line.accept();
				if (!take(caller)) {
					caller.close();
				}
			} catch (IOException e) {
				// the port is closed
			}
		}
	}

	/** Takes an incoming call when the line is free: rings, and answers when S0 says so. */
	private boolean take(final Socket caller)
	{
		synchronized (this) {
			if (call != null || closed) {
				return false;
			}
			call = caller;
		}
		events.execute(() -> ring(caller, 1));
		return true;
	}

	private void ring(Socket caller, int rings)
	{
		synchronized (this) {
			if (call != caller || online) {
				return;
			}
			ri = true;
		}
		toDte("RING");
		fire(SerialPortEvent.RI, notifyRI, false, true);
		ri = false;
		// the next ring, or the answer, comes after the listener has heard this ring
		final boolean answer = autoAnswer > 0 && rings >= autoAnswer;
		new Thread(() -> {
			pause(answer ? RING_PERIOD / 2 : RING_PERIOD);
			events.execute(() -> {
				if (!answer) {
					ring(caller, rings + 1);
				} else if (call == caller) {
					connect();
				}
			});
		}).start();
	}

	/** The call is up: CD rises and data flows between the serial side and the line. */
	private void connect()
	{
		final Socket socket;
		synchronized (this) {
			socket = call;
			online = true;
			cd = true;
		}
		toDte("CONNECT " + baudrate);
		fire(SerialPortEvent.CD, notifyCD, false, true);
		Thread t = new Thread(() -> {
			try {
				InputStream in = socket.getInputStream();
				byte[] b = new byte[1024];
				int n;
				while ((n = in.read(b)) > 0) {
					input.add(b, 0, n);
				}
			} catch (IOException e) {
				// the call is over
			}
			hangUp(socket, "NO CARRIER");
		}, "Modem call " + name);
		t.setDaemon(true);
		t.start();
	}

	/** Ends the call if it is still the one given; CD falls. */
	private void hangUp(Socket socket, String result)
	{
		boolean wasUp;
		synchronized (this) {
			if (socket == null || call != socket) {
				return;
			}
			call = null;
			online = false;
			wasUp = cd;
			cd = false;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		if (wasUp) {
			if (result != null) {
				toDte(result);
			}
			fire(SerialPortEvent.CD, notifyCD, true, false);
		}
	}

	// The serial side

	private void fromDte(byte[] b, int off, int len) throws IOException
	{
		if (closed) {
			throw new IOException("Port " + name + " is closed");
		}
		Socket socket;
		synchronized (this) {
			socket = online ? call : null;
		}
		if (socket != null) {
			if (commandEnded && len == 1 && b[off] == '\n') {
				// the line feed after the command that went online
				commandEnded = false;
			} else if (len == 3 && new String(b, off, len).equals("+++")) {
				synchronized (this) {
					online = false;
				}
				toDte("OK");
			} else {
				socket.getOutputStream().write(b, off, len);
			}
			return;
		}
		for (int i = off; i < off + len; i++) {
			// a line feed after the carriage return is neither echoed nor part of a command
			if (echo && b[i] != '\n') {
				input.add(b, i, 1);
			}
			commandEnded = b[i] == '\r';
			if (commandEnded) {
				execute(command.toString().trim());
				command.setLength(0);
			} else if (b[i] != '\n') {
				command.append((char) b[i]);
			}
		}
	}

	/** Runs one command line and answers its result code. */
	private void execute(String cmd)
	{
		if (cmd.length() == 0) {
			return;
		}
		String upper = cmd.toUpperCase();
		if (!upper.startsWith("AT")) {
			toDte("ERROR");
			return;
		}
		int i = 2;
		while (i < upper.length()) {
			char c = upper.charAt(i++);
			if (c == 'D') {
				dial(upper.substring(i).replaceAll("[^0-9]", ""));
				return;
			}
			int start = i;
			while (i < upper.length() && Character.isDigit(upper.charAt(i))) {
				i++;
			}
			int arg = i > start ? Integer.parseInt(upper.substring(start, i)) : 0;
			switch (c) {
			case ' ':
			case 'L':
			case 'M':
			case 'Q':
			case 'V':
			case 'X':
				break;
			case 'E':
				echo = arg != 0;
				break;
			case 'Z':
				echo = true;
				autoAnswer = 0;
				break;
			case '&':
				if (i < upper.length() && upper.charAt(i) == 'F') {
					echo = true;
					autoAnswer = 0;
				}
				for (i++; i < upper.length() && Character.isDigit(upper.charAt(i)); i++) {
				}
				break;
			case 'S':
				if (i < upper.length() && upper.charAt(i) == '=') {
					int end = ++i;
					while (end < upper.length() && Character.isDigit(upper.charAt(end))) {
						end++;
					}
					if (arg == 0 && end > i) {
						autoAnswer = Integer.parseInt(upper.substring(i, end));
					}
					i = end;
				}
				break;
			case 'H':
				Socket socket;
				synchronized (this) {
					socket = call;
				}
				hangUp(socket, null);
				break;
			case 'A':
				synchronized (this) {
					if (call == null || online) {
						toDte("ERROR");
						return;
					}
				}
				connect();
				return;
			case 'O':
				synchronized (this) {
					if (call == null || !cd) {
						toDte("ERROR");
						return;
					}
					online = true;
				}
				toDte("CONNECT " + baudrate);
				return;
			default:
				toDte("ERROR");
				return;
			}
		}
		toDte("OK");
	}

	private void dial(String number)
	{
		int port = lookUp("jcomm.modemNumbers", number);
		Socket socket = null;
		if (port > 0) {
			try {
				socket = new Socket("127.0.0.1", port);
			} catch (IOException e) {
				socket = null;
			}
		}
		synchronized (this) {
			if (socket == null || call != null) {
				toDte("NO CARRIER");
				return;
			}
			call = socket;
		}
		connect();
	}

	/** Writes a result code to the serial side. */
	private void toDte(String result)
	{
		byte[] b = ("\r\n" + result + "\r\n").getBytes();
		input.add(b, 0, b.length);
	}

	private void fire(final int type, boolean wanted, final boolean oldValue, final boolean newValue)
	{
		final SerialPortEventListener l = listener;
		if (wanted && l != null && !closed) {
			try {
				events.execute(() -> l.serialEvent(new SerialPortEvent(this, type, oldValue, newValue)));
			} catch (java.util.concurrent.RejectedExecutionException e) {
				// closed meanwhile
			}
		}
	}

	private static void pause(int millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/** What the modem sends to the serial side, read by the port's input stream. */
	private class DteInput extends InputStream
	{
		private final com.alnolix.de.jutils.ByteBuffer buffer = new com.alnolix.de.jutils.ByteBuffer();
		private int position;

		void add(byte[] b, int off, int len)
		{
			synchronized (this) {
				buffer.append(b, off, len);
				notifyAll();
			}
			fire(SerialPortEvent.DATA_AVAILABLE, notifyData, false, true);
		}

		public synchronized int read() throws IOException
		{
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
		}

		public synchronized int read(byte[] b, int off, int len) throws IOException
		{
			while (available() == 0) {
				if (closed) {
					return -1;
				}
				try {
					wait(100);
				} catch (InterruptedException e) {
					throw new java.io.InterruptedIOException();
				}
			}
			int n = Math.min(len, available());
			System.arraycopy(buffer.getBytes(), position, b, off, n);
			position += n;
			if (position == buffer.getLength()) {
				buffer.clear();
				position = 0;
			}
			return n;
		}

		public synchronized int available()
		{
			return buffer.getLength() - position;
		}
	}

	/** What the serial side sends to the modem. */
	private class DteOutput extends OutputStream
	{
		public void write(int b) throws IOException
		{
			write(new byte[] {(byte) b}, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			fromDte(b, off, len);
		}
	}

	// SerialPort

	public InputStream getInputStream()
	{
		return input;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}

	public void close()
	{
		closed = true;
		Socket socket;
		synchronized (this) {
			socket = call;
		}
		hangUp(socket, null);
		try {
			line.close();
			// the listening socket is released only when the accept blocked on it returns
			lineThread.join();
		} catch (IOException | InterruptedException e) {
		}
		events.shutdown();
	}

	/**
	 * Any values are stored unchecked; a real gnu.io port throws UnsupportedCommOperationException
	 * for settings the driver rejects.
	 */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
	{
		this.baudrate = baudrate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public int getBaudRate() { return baudrate; }
	public int getDataBits() { return dataBits; }
	public int getStopBits() { return stopBits; }
	public int getParity() { return parity; }
	public void setFlowControlMode(int flowControl) { this.flowControl = flowControl; }
	public int getFlowControlMode() { return flowControl; }

	public boolean isDTR() { return dtr; }

	/** Dropping DTR hangs up, as on a Hayes modem set to &amp;D2. */
	public void setDTR(boolean on)
	{
		dtr = on;
		if (!on) {
			Socket socket;
			synchronized (this) {
				socket = call;
			}
			hangUp(socket, "NO CARRIER");
		}
	}

	public void setRTS(boolean on) { rts = on; }
	public boolean isRTS() { return rts; }
	/**
	 * CTS and DSR follow only whether the port is open, where a real port reports the hardware
	 * lines.
	 */
	public boolean isCTS() { return !closed; }
	public boolean isDSR() { return !closed; }
	public synchronized boolean isCD() { return cd; }
	public boolean isRI() { return ri; }
	/**
	 * Does nothing here; a real gnu.io port holds a break on the line for the given milliseconds.
	 */
	public void sendBreak(int millis) { }

	public synchronized void addEventListener(SerialPortEventListener l) throws TooManyListenersException
	{
		if (listener != null) {
			throw new TooManyListenersException();
		}
		listener = l;
	}

	public synchronized void removeEventListener() { listener = null; }
	public void notifyOnDataAvailable(boolean on) { notifyData = on; }
	public void notifyOnCarrierDetect(boolean on) { notifyCD = on; }
	public void notifyOnRingIndicator(boolean on) { notifyRI = on; }
	/**
	 * These events never fire here, as only data, CD and RI events are sent; a real gnu.io port
	 * delivers them once enabled.
	 */
	public void notifyOnOutputEmpty(boolean on) { }
	public void notifyOnCTS(boolean on) { }
	public void notifyOnDSR(boolean on) { }
	public void notifyOnOverrunError(boolean on) { }
	public void notifyOnParityError(boolean on) { }
	public void notifyOnFramingError(boolean on) { }
	public void notifyOnBreakInterrupt(boolean on) { }

	// Settings a modem on a TCP line has no use for

	public byte getParityErrorChar() { return 0; }
	public boolean setParityErrorChar(byte b) { return false; }
	public byte getEndOfInputChar() { return 0; }
	public boolean setEndOfInputChar(byte b) { return false; }
	public boolean setUARTType(String type, boolean test) { return false; }
	public String getUARTType() { return "modem"; }
	public boolean setBaudBase(int base) { return false; }
	public int getBaudBase() { return 0; }
	public boolean setDivisor(int divisor) { return false; }
	public int getDivisor() { return 0; }
	public boolean setLowLatency() { return false; }
	public boolean getLowLatency() { return false; }
	public boolean setCallOutHangup(boolean on) { return false; }
	public boolean getCallOutHangup() { return false; }
	public void enableReceiveFraming(int b) { }
	public void disableReceiveFraming() { }
	public boolean isReceiveFramingEnabled() { return false; }
	public int getReceiveFramingByte() { return 0; }
	public void disableReceiveTimeout() { }
	/**
	 * Ignored: reads wait until data arrives or the port closes, whereas a real port returns once
	 * the receive timeout or threshold is reached.
	 */
	public void enableReceiveTimeout(int millis) { }
	public boolean isReceiveTimeoutEnabled() { return false; }
	public int getReceiveTimeout() { return 0; }
	public void enableReceiveThreshold(int bytes) { }
	public void disableReceiveThreshold() { }
	public int getReceiveThreshold() { return 0; }
	public boolean isReceiveThresholdEnabled() { return false; }
	public void setInputBufferSize(int size) { }
	public int getInputBufferSize() { return 0; }
	public void setOutputBufferSize(int size) { }
	public int getOutputBufferSize() { return 0; }
}
