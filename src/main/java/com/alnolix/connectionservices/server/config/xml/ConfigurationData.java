package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.serialportconnector.ModemDescriptor;
import com.alnolix.connectionservices.server.ConnectorGroup;
import com.alnolix.connectionservices.server.config.Configuration;
import com.alnolix.connectionservices.server.config.TypeDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ConfigurationData class is a wrapper for the XML-serializible configration data object as a whole.
 */
public final class ConfigurationData implements Configuration
{
	/**
	 * Constructor.
	 */
	public ConfigurationData()
	{
	}

	/**
	 * Gets the interface configration of a computer.
	 */
	public Vector<AbstractConnector> getConnectors()
	{
		// When no connectors node was loaded, a new empty Vector is returned, so callers never get
		// null; changes to that Vector are not kept in this object.
		if (connectorsData != null)
		{
			// This returns the live Vector held by ConnectorsData, so callers that modify it
			// change the stored configuration directly.
			return connectorsData.getConnectors();
		}
		return new Vector<AbstractConnector>();
	}

	/**
	 * Sets the interface configration of a computer.
	 */
	public void setConnectors(Vector<AbstractConnector> connectors)
	{
		// The connectors node is created lazily, so setting connectors on an object loaded without
		// that node still works.
		if (connectorsData == null)
		{
			connectorsData = new ConnectorsData();
		}
		connectorsData.setConnectors(connectors);
	}

	/**
	 * Gets the connector groups.
	 */
	public Vector<ConnectorGroup> getConnectorGroups()
	{
		// Each call builds new ConnectorGroup objects from the XML node data, so edits to the
		// returned groups are not stored until setConnectorGroups is called.
		if (connectorGroupsData != null)
		{
			Vector<ConnectorGroupData> groups = connectorGroupsData.getConnectorGroups();
			if (groups != null)
			{
				int size = groups.size();
				Vector<ConnectorGroup> connectorGroups = new Vector<ConnectorGroup>(size);
				ConnectorGroup connectorGroup;
				ConnectorGroupData connectorGroupData;
				for (int i = 0; i < size; i++)
				{
					connectorGroupData = groups.get(i);
					connectorGroup = new ConnectorGroup(connectorGroupData.getName());
					connectorGroup.setDescription(connectorGroupData.getDescription());
					connectorGroup.setAssignment(connectorGroupData.getAssignment());
					Vector<ConnectorRefData> connectorRefsData = connectorGroupData.getConnectorRefs();
					// A group with no connector references yields a group with no connectors
					// rather than failing.
					if (connectorRefsData != null)
					{
						for (int j = 0; j < connectorRefsData.size(); j++)
						{
							connectorGroup.addConnector((connectorRefsData.get(j)).getName());
						}
					}
					connectorGroups.add(connectorGroup);
				}
				return connectorGroups;
			}
		}
		return new Vector<ConnectorGroup>();
	}

	/**
	 * Sets the connector groups.
	 */
	public void setConnectorGroups(Vector<ConnectorGroup> connectorGroups)
	{
		// A null or empty list drops the whole groups node, so no empty groups element is kept.
		if ((connectorGroups != null) && (connectorGroups.size() != 0))
		{
			if (connectorGroupsData == null)
			{
				connectorGroupsData = new ConnectorGroupsData();
			}
			// Groups are rebuilt from scratch, so any previously stored group data is replaced,
			// not merged.
			int size = connectorGroups.size();
			Vector<ConnectorGroupData> groups = new Vector<ConnectorGroupData>(size);
			ConnectorGroup connectorGroup;
			ConnectorGroupData connectorGroupData;
			for (int i = 0; i < size; i++)
			{
				connectorGroup = connectorGroups.get(i);
				connectorGroupData = new ConnectorGroupData();
				connectorGroupData.setName(connectorGroup.getName());
				connectorGroupData.setDescription(connectorGroup.getDescription());
				connectorGroupData.setAssignment(connectorGroup.getAssignment());

				String[] connectorNames = connectorGroup.getConnectorNames();
				// A group without connector names stores null references, which getConnectorGroups
				// reads back as an empty group.
				if ((connectorNames != null) && (connectorNames.length > 0))
				{
					Vector<ConnectorRefData> connectorRefsData = new Vector<ConnectorRefData>(connectorNames.length);
					ConnectorRefData connectorRefData;
					for (int j = 0; j < connectorNames.length; j++)
					{
						connectorRefData = new ConnectorRefData();
						connectorRefData.setName(connectorNames[j]);
						connectorRefsData.add(connectorRefData);
					}
					connectorGroupData.setConnectorRefs(connectorRefsData);
				}
				else
				{
					connectorGroupData.setConnectorRefs(null);
				}
				groups.add(connectorGroupData);
				// The same Vector is set again on every pass; the final state after the loop holds
				// all groups.
				connectorGroupsData.setConnectorGroups(groups);
			}
		}
		else
		{
			connectorGroupsData = null;
		}
	}

	/**
	 * Gets the logging event status list.
	 */
	public Hashtable<String, Boolean> getEventLogStatList()
	{
		Hashtable<String, Boolean> events;
		// Without a logging node or event list, an empty table is returned, never null.
		if ((loggingData != null) && (loggingData.eventList != null))
		{
			int size = loggingData.eventList.size();
			EventData eventData = null;
			events = new Hashtable<String, Boolean>(size);
			for (int i = 0; i < size; i++)
			{
				eventData = loggingData.eventList.get(i);
				// Hashtable rejects null keys and values, so an event with a null name throws
				// NullPointerException; with duplicate names the later entry wins.
				events.put(eventData.name, eventData.enabled);
			}
		}
		else
		{
			events = new Hashtable<String, Boolean>();
		}
		return events;
	}

	/**
	 * Sets the logging event status list.
	 */
	public void setEventLogStatList(Hashtable<String, Boolean> eventsList)
	{
		EventData eventData;
		// The logging node is always replaced, so earlier event entries not in eventsList are
		// lost; a null eventsList throws NullPointerException.
		loggingData = new LoggingData();
		loggingData.eventList = new Vector<EventData>(eventsList.size());
		Enumeration<String> keys = eventsList.keys();
		while (keys.hasMoreElements())
		{
			eventData = new EventData();
			eventData.name = keys.nextElement();
			eventData.enabled = eventsList.get(eventData.name);
			loggingData.eventList.add(eventData);
		}
	}

	/**
	 * Returns the Vector of the connectors data wrapped in the ConnectorsData object.
	 */
	public ConnectorsData getConnectorsData()
	{
		return connectorsData;
	}

	/**
	 * Sets the Vector of the connectors data wrapped in the ConnectorsData object.
	 */
	public void setConnectorsData(ConnectorsData connectorsData)
	{
		this.connectorsData = connectorsData;
	}

	/**
	 * Returns the Vector of the connector groups data wrapped in the ConnectorGroupsData object.
	 */
	public ConnectorGroupsData getConnectorGroupsData()
	{
		return connectorGroupsData;
	}

	/**
	 * Sets the Vector of the connector groups data wrapped in the ConnectorGroupsData object.
	 */
	public void setConnectorGroupsData(ConnectorGroupsData connectorGroupsData)
	{
		this.connectorGroupsData = connectorGroupsData;
	}

	/**
	 * Returns the Vector of the application types data wrapped in the ApplicationTypesData object.
	 */
	public ApplicationTypesData getApplicationTypesData()
	{
		return applicationTypesData;
	}

	/**
	 * Sets the Vector of the application types data wrapped in the ApplicationTypesData object.
	 */
	public void setApplicationTypesData(ApplicationTypesData applicationTypesData)
	{
		this.applicationTypesData = applicationTypesData;
	}

	/**
	 * Returns the Vector of the logging stream data wrapped in the LoggingData object.
	 */
	public LoggingData getLoggingData()
	{
		return loggingData;
	}

	/**
	 * Sets the Vector of the logging stream data wrapped in the LoggingData object.
	 */
	public void setLoggingData(LoggingData loggingData)
	{
		this.loggingData = loggingData;
	}

	/**
	 * Returns the Hashtable of all the connector types supported by the Terminal Router.
	 */
	public Hashtable<String, TypeDescriptor> getConnectorTypes()
	{
		return connectorTypes;
	}

	/**
	 * Sets the connector types supported by the Terminal Router.
	 */
	public void setConnectorTypes(Hashtable<String, TypeDescriptor> connectorTypes)
	{
		this.connectorTypes = connectorTypes;
	}

	/**
	 * Returns the Hashtable of all the application types supported by the Terminal Router.
	 */
	public Hashtable<String, TypeDescriptor> getApplicationTypes()
	{
		return applicationTypes;
	}

	/**
	 * Sets the application types supported by the Terminal Router.
	 */
	public void setApplicationTypes(Hashtable<String, TypeDescriptor> applicationTypes)
	{
		this.applicationTypes = applicationTypes;
	}

	/**
	 * Returns the Hashtable of all the protocol types supported by the Terminal Router.
	 */
	public Hashtable<String, TypeDescriptor> getProtocolTypes()
	{
		return protocolTypes;
	}

	/**
	 * Sets the protocol types supported by the Terminal Router.
	 */
	public void setProtocolTypes(Hashtable<String, TypeDescriptor> protocolTypes)
	{
		this.protocolTypes = protocolTypes;
	}

	/**
	 * Returns the modem descriptors Hashtable.
	 */
	public Hashtable<String, ModemDescriptor> getModemDescriptors()
	{
		return modemDescriptors;
	}

	/**
	 * Sets the modem descriptors Hashtable.
	 */
	public void setModemDescriptors(Vector<ModemDescriptor> modems)
	{
		// The table is always rebuilt, so a null list leaves no modem descriptors at all.
		this.modemDescriptors = new Hashtable<String, ModemDescriptor>();
		if (modems != null)
		{
			int size = modems.size();
			ModemDescriptor modemDescriptor;
			for (int i = 0; i < size; i++)
			{
				modemDescriptor = modems.get(i);
				// Modems are keyed by type, so a later modem of the same type replaces an earlier
				// one.
				modemDescriptors.put(modemDescriptor.getType(), modemDescriptor);
			}
		}
	}

	/**
	 * Returns connectorActivatingRetries attribute.
	 */
	public int getConnectorActivatingRetries()
	{
		return connectorActivatingRetries;
	}

	/**
	 * Sets connectorActivatingRetries attribute.
	 */
	public void setConnectorActivatingRetries(int retries)
	{
		connectorActivatingRetries = retries;
	}

	/**
	 * Returns connectorActivatingRetryPeriod attribute.
	 */
	public int getConnectorActivatingRetryPeriod()
	{
		return connectorActivatingRetryPeriod;
	}

	/**
	 * Sets connectorActivatingRetryPeriod attribute.
	 */
	public void setConnectorActivatingRetryPeriod(int timeout)
	{
		connectorActivatingRetryPeriod = timeout;
	}

	/**
	 * Returns connectorConnectingRetries attribute.
	 */
	public int getConnectorConnectingRetries()
	{
		return connectorConnectingRetries;
	}

	/**
	 * Sets connectorConnectingRetries attribute.
	 */
	public void setConnectorConnectingRetries(int retries)
	{
		connectorConnectingRetries = retries;
	}

	/**
	 * Returns connectorConnectingRetryPeriod attribute.
	 */
	public int getConnectorConnectingRetryPeriod()
	{
		return connectorConnectingRetryPeriod;
	}

	/**
	 * Sets connectorConnectingRetryPeriod attribute.
	 */
	public void setConnectorConnectingRetryPeriod(int timeout)
	{
		connectorConnectingRetryPeriod = timeout;
	}

	/**
	 * Returns appNegotiatingRetries attribute.
	 */
	public int getAppNegotiatingRetries()
	{
		return appNegotiatingRetries;
	}

	/**
	 * Sets appNegotiatingRetries attribute.
	 */
	public void setAppNegotiatingRetries(int retries)
	{
		appNegotiatingRetries = retries;
	}

	/**
	 * Returns appNegotiatingRetryPeriod attribute.
	 */
	public int getAppNegotiatingRetryPeriod()
	{
		return appNegotiatingRetryPeriod;
	}

	/**
	 * Sets appNegotiatingRetryPeriod attribute.
	 */
	public void setAppNegotiatingRetryPeriod(int timeout)
	{
		appNegotiatingRetryPeriod = timeout;
	}


	/**
	 * Returns commResourcePollingPeriod attribute.
	 */
	public int getCommResourcePollingPeriod()
	{
		return commResourcePollingPeriod;
	}

	/**
	 * Sets commResourcePollingPeriod attribute.
	 */
	public void setCommResourcePollingPeriod(int timeout)
	{
		commResourcePollingPeriod = timeout;
	}

	/**
	 * XML node reference.
	 */
	private ConnectorsData connectorsData;

	/**
	 * XML node reference.
	 */
	private ConnectorGroupsData connectorGroupsData;

	/**
	 * XML node reference.
	 */
	private ApplicationTypesData applicationTypesData;

	/**
	 * XML node reference.
	 */
	private LoggingData loggingData;

	/**
	 * Hashtable of all the connector types supported by the Terminal Router.
	 */
	private Hashtable<String, TypeDescriptor> connectorTypes = new Hashtable<String, TypeDescriptor>();

	/**
	 * Hashtable of all the application types supported by the Terminal Router.
	 */
	private Hashtable<String, TypeDescriptor> applicationTypes = new Hashtable<String, TypeDescriptor>();

	/**
	 * Hashtable of all the protocol types supported by the Terminal Router.
	 */
	private Hashtable<String, TypeDescriptor> protocolTypes = new Hashtable<String, TypeDescriptor>();

	/**
	 * modemDescriptors hashtable.
	 */
	private Hashtable<String, ModemDescriptor> modemDescriptors = new Hashtable<String, ModemDescriptor>();

	/**
	 * Indicates the number of retries to activate the connector.
	 */
	private int connectorActivatingRetries = DEFAULT_CONNECTOR_ACTIVATING_RETRIES;

	/**
	 * Indicates the period of activating retries.
	 */
	private int connectorActivatingRetryPeriod = DEFAULT_CONNECTOR_ACTIVATING_RETRY_PERIOD;

	/**
	 * Indicates the number of retries to connect through the connector.
	 */
	private int connectorConnectingRetries = DEFAULT_CONNECTOR_CONNECTING_RETRIES;

	/**
	 * Indicates the period of connecting retries.
	 */
	private int connectorConnectingRetryPeriod = DEFAULT_CONNECTOR_CONNECTING_RETRY_PERIOD;

	/**
	 * Indicates the number of attempts to negotiate with a remote application.
	 */
	private int appNegotiatingRetries = DEFAULT_APPLICATION_NEGOTIATING_RETRIES;

	/**
	 * Indicates the period of application negotiating retries.
	 */
	private int appNegotiatingRetryPeriod = DEFAULT_APPLICATION_NEGOTIATING_RETRY_PERIOD;

	/**
	 * Indicates the period for polling for a unavaliable communication resource.
	 */
	private int commResourcePollingPeriod = DEFAULT_COMM_RESOURCE_POLLING_PERIOD;
}
