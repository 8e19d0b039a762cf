package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.ConnectionImpl;
import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;

/**
 * <code>SerialPortConnection</code> represents serial port connection.
 */
public class SerialPortConnection extends ConnectionImpl {
	/**
	 * Creates <code>SerialPortConnection</code> from existing connection instance.
	 * 
	 * @param connector parent <code>SerialPortConnector</code> instance.
	 * @param jcommConnection existing JComm connection instance. 
	 * @throws com.alnolix.de.jcomm.CommException If an error occurs while getting properties from existing connection instance.
	 */
	public SerialPortConnection(AbstractSerialPortConnector connector, Connection jcommConnection) throws CommException {
		// The serial port data is read after the superclass is built, so the connector must
		// already have its port data set.
		super(connector, jcommConnection, null);
		
		SerialPortData portData = connector.getSerialPortData();
		// Builds a "name:baud:data:parity:stop" summary, for example "COM1:115200:8:none:1" with
		// the defaults.
		this.getProperties().setProperty(PROPERTY_DESCRIPTION, portData.getName() + ":" + String.valueOf(portData.getBaudrate())
				+ ":" + String.valueOf(portData.getDataBits()) + ":" + portData.getParity() + ":" + String.valueOf(portData.getStopBits())
				);
	}
}
