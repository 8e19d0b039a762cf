package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.connector.serialportconnector.ModemDescriptor;

import java.util.Vector;

/**
 * The ModemData class is a wrapper for the Vector of modem data and the Castor XML node that contains streams of the modem data.
 */
public class ModemData
{
	/**
	 * Constructor.
	 */
	public ModemData()
	{
	}

	/**
	 * Modem descriptors.
	 */
	public Vector<ModemDescriptor> modems = new Vector<ModemDescriptor>();
}
