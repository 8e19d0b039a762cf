/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

/**
 * Creates connectors from their specs:
 * <ul>
 * <li><code>tcpp:&lt;port&gt;</code> listens on a TCP port;</li>
 * <li><code>tcpa:&lt;host&gt;:&lt;port&gt;</code> connects out, the host optionally written
 * <code>tcp-ip://host</code>;</li>
 * <li><code>rs232a:&lt;name&gt;,&lt;baud&gt;,&lt;bits&gt;,&lt;n|o|e&gt;,&lt;stop&gt;,&lt;n|x|r&gt;</code>
 * opens a serial port.</li>
 * </ul>
 */
public final class ConnectorCreator
{
	private ConnectorCreator()
	{
	}

	public static Connector createConnector(String spec) throws CommException
	{
		int colon = spec.indexOf(':');
		String kind = colon < 0 ? spec : spec.substring(0, colon);
		String params = spec.substring(colon + 1);
		try {
			if (kind.equals("tcpp")) {
				return new TcpServerConnector(Integer.parseInt(params.trim()));
			}
			if (kind.equals("tcpa")) {
				params = params.replaceFirst("^tcp-ip:(//)?", "");
				int portColon = params.lastIndexOf(':');
				return new TcpClientConnector(params.substring(0, portColon), Integer.parseInt(params.substring(portColon + 1).trim()));
			}
			if (kind.equals("rs232a")) {
				return new Rs232Connector(params);
			}
		} catch (RuntimeException e) {
			throw new CommException("Wrong connector spec: " + spec, e);
		}
		throw new CommException("Unknown connector kind: " + spec);
	}
}
