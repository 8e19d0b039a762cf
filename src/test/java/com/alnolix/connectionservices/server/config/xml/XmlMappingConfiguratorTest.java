/*
 * Reads the shipped configuration plus a direct connector and a modem connector through
 * XmlMappingConfigurator, writes it back and reads it again. The second reading must equal the
 * first in connectors, their properties, text modes and applications, connector groups, event log
 * settings and modem descriptors.
 */
package com.alnolix.connectionservices.server.config.xml;

import static org.junit.Assert.assertEquals;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.server.config.Configuration;

import java.util.Properties;

import org.junit.Test;

/**
 * The shipped mapping reads the shipped configuration and writes it back.
 */
public class XmlMappingConfiguratorTest {

	@Test
	public void loadSaveLoadKeepsConnectorsAndGroups() throws Exception {
		TestServer config = new TestServer("", "</connectors>",
			"<direct-connector name=\"Line\" mode=\"client\"><serial-port name=\"/dev/ttyS90\" baudrate=\"9600\" parity=\"even\"/>"
			+ "<v42a-protocol mode=\"client\"/><io-stream-tracer mode=\"server\"/></direct-connector>"
			+ "<modem-connector name=\"Modem\" mode=\"both\" modem-type=\"Standard\" dial-timeout=\"30000\">"
			+ "<serial-port name=\"/dev/ttyS91\"/></modem-connector></connectors>");
		Properties properties = new Properties();
		// The configurator is built from the properties of the generated server, not from a path.
		properties.load(new java.io.FileInputStream(config.properties));
		XmlMappingConfigurator configurator = new XmlMappingConfigurator(properties);

		Configuration first = configurator.getConfiguration();
		configurator.setConfiguration(first);
		// Reading again after setConfiguration goes through the written XML, so any field lost on
		// saving shows up as a difference below.
		Configuration second = configurator.getConfiguration();

		// Three connectors: the shipped one, followed by Line and Modem in that order.
		assertEquals(3, second.getConnectors().size());
		assertEquals(first.getConnectors(), second.getConnectors());
		for (int i = 0; i < 3; i++) {
			AbstractConnector a = first.getConnectors().get(i);
			AbstractConnector b = second.getConnectors().get(i);
			assertEquals(a.getProperties(), b.getProperties());
			assertEquals(a.getTextMode(), b.getTextMode());
			assertEquals(a.getApplication(), b.getApplication());
		}
		// Index 1 is Line, whose two protocol elements, v42a and the tracer, must both survive.
		assertEquals(2, second.getConnectors().get(1).getProtocols().size());
		// Groups are compared by their text form.
		assertEquals(first.getConnectorGroups().toString(), second.getConnectorGroups().toString());
		assertEquals(first.getEventLogStatList(), second.getEventLogStatList());
		assertEquals("Standard", second.getModemDescriptors().get("Standard").getType());
	}
}
