package com.alnolix.connectionservices.server;

import java.util.EventObject;

/**
 * Class represents a change of group manager state
 */
public class ConnectorGroupManagerEvent extends EventObject {
    /** The group is added */
    public final static int GROUP_ADDED = 1;
    /** The group is updated */
    public final static int GROUP_UPDATED = 2;
    /** The group is removed */
    public final static int GROUP_REMOVED = 3;
    /** The connector is added to the group */
    public final static int CONNECTOR_ADDED = 4;
    /** The connector is removed from the group */
    public final static int CONNECTOR_REMOVED = 5;

    /**
     * @param source Source of the event, group manager
     * @param eventId Event identifier
     * @param connectorGroup Connector group
     * @param connectorName Connector name
     */
    public ConnectorGroupManagerEvent(Object source, int eventId, ConnectorGroup connectorGroup, String connectorName) {
        // connectorGroup and connectorName may be null; which one is set depends on the
        // constructor used.
        super(source);
        this.eventId = eventId;
        this.connectorGroup = connectorGroup;
        this.connectorName = connectorName;
    }

    /**
     * @param source Source of the event, group manager
     * @param eventId Event identifier
     * @param connectorGroup Connector group
     */
    public ConnectorGroupManagerEvent(Object source, int eventId, ConnectorGroup connectorGroup) {
        // Used for group-level events, so the connector name is null.
        this(source, eventId, connectorGroup, null);
    }

    /**
     * @param source Source of the event, group manager
     * @param eventId Event identifier
     * @param connectorName Connector name
     */
    public ConnectorGroupManagerEvent(Object source, int eventId, String connectorName) {
        // Used for connector-level events, so the group is null.
        this(source, eventId, null, connectorName);
    }

    /**
     * @return Event identifier
     */
    public int getEventId() {
        // Value is one of the GROUP_ or CONNECTOR_ constants above, but it is not checked.
        return eventId;
    }

    /**
     * @return Connector group
     */
    public ConnectorGroup getConnectorGroup() { 
        return connectorGroup;
    }

    /**
     * @return Connector name
     */
    public String getConnectorName() { 
        return connectorName;
    }

    /** Event identifier */
    private int eventId;

    /** Connector group */
    private ConnectorGroup connectorGroup;

    /** Name of the connector in some group */
    private String connectorName;
}
