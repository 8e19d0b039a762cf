/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

/**
 * Opens a serial port through gnu.io with the parameters of an
 * "rs232a:name,baud,bits,parity(n|o|e),stop,flow(n|x|r)" spec; a name that the system property
 * jcomm.modemPorts lists opens the modem stand-in instead.
 */
class Rs232Connector implements Connector
{
	/** Time to wait for a port that another owner holds. */
	private static final int OPEN_TIMEOUT = 2000;

	private final String name;
	private final int baudrate;
	private final int dataBits;
	private final int parity;
	private final int stopBits;
	private final int flowControl;
	private Rs232Connection connection;

	Rs232Connector(String params) throws CommException
	{
		String[] p = params.split(",");
		if (p.length != 6) {
			throw new CommException("Wrong serial port parameters: " + params);
		}
		try {
			name = p[0];
			baudrate = Integer.parseInt(p[1]);
			dataBits = Integer.parseInt(p[2]);
			parity = "noe".indexOf(p[3]);
			stopBits = Integer.parseInt(p[4]);
		} catch (NumberFormatException e) {
			throw new CommException("Wrong serial port parameters: " + params, e);
		}
		flowControl = p[5].equals("x") ? SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT
			: p[5].equals("r") ? SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT
			: SerialPort.FLOWCONTROL_NONE;
	}

	public Connection connect() throws CommException
	{
		return connect(OPEN_TIMEOUT);
	}

	public synchronized Connection connect(long timeout) throws CommException
	{
		if (connection != null) {
			throw new CommException("Serial port " + name + " is already open");
		}
		SerialPort port = null;
		try {
			int modemLine = ModemPort.lookUp("jcomm.modemPorts", name);
			port = modemLine > 0 ? new ModemPort(name, modemLine)
				: (SerialPort) CommPortIdentifier.getPortIdentifier(name).open("ConnectionServices", StreamConnection.millis(timeout));
			port.setSerialPortParams(baudrate, dataBits, stopBits, parity);
			port.setFlowControlMode(flowControl);
		} catch (Exception e) {
			if (port != null) {
				port.close();
			}
			throw new CommException("Cannot open serial port " + name + ": " + e, e);
		}
		connection = new Rs232Connection(port);
		return connection;
	}

	public synchronized void disconnect(Connection c) throws CommException
	{
		((StreamConnection) c).close();
		if (c == connection) {
			connection = null;
		}
	}

	/**
	 * Closes the port if it is still open.
	 */
	public synchronized void destroy() throws CommException
	{
		if (connection != null) {
			disconnect(connection);
		}
	}
}
