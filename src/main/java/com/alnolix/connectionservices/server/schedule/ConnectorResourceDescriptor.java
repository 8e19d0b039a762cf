/*
 * Describes one connector by name and answers, through the connector manager, whether it belongs
 * to an id or can dial an address; ServiceScheduler builds one for each connector it polls and
 * hands it to the call schedule.
 */
package com.alnolix.connectionservices.server.schedule;

import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.server.ConnectorGroup;
import com.alnolix.connectionservices.server.ConnectorManager;

/**
 * Communication resource which identifies a single connector, backed by the
 * connector manager.
 */
public class ConnectorResourceDescriptor extends CommResourceDescriptor implements CommResource {

	private ConnectorManager connectorManager;

	public ConnectorResourceDescriptor(ConnectorManager connectorManager, String id) throws IllegalArgumentException {
		super(id, CommResourceDescriptor.TYPE_CONNECTOR);
		this.connectorManager = connectorManager;
	}

	public String getName() {
		return id;
	}

	/**
	 * Matches the connector's own name first, then the name of each group the group manager lists
	 * for it, so a group name also matches.
	 */
	public boolean belongsTo(String pId) {
		if (id.equals(pId)) {
			return true;
		} else {
			// Check if resource is in group id:
			ConnectorGroup[] groups = connectorManager.getConnectorGroupManager().getGroupsOfConnector(id);
			for (int i = 0; i < groups.length; i++) {
				if (groups[i].getName().equals(pId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * False when the manager has no connector under this name; otherwise the connector decides.
	 */
	public boolean canCall(String address) {
		AbstractConnector connector = connectorManager.getConnector(id);
		if (connector != null) {
			if (connector.isDestinationValid(address)) {
				return true;
			}
		}
		return false;
	}

}
