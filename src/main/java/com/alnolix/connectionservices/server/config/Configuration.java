package com.alnolix.connectionservices.server.config;

import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.serialportconnector.ModemDescriptor;
import com.alnolix.connectionservices.server.ConnectorGroup;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the configuration model returned by Configurable. Periods in the defaults below appear
 * to be milliseconds, for example 10000 is a 10 s wait between activation retries.
 */
public interface Configuration {
    /**
     * Default maximum number of retries the server should perform in order to
     * activate connector.
     * 
     */
    public static final int DEFAULT_CONNECTOR_ACTIVATING_RETRIES = 5;

    /**
     * Default time which the server should wait for until the connector will be
     * activated again.
     * 
     */
    public static final int DEFAULT_CONNECTOR_ACTIVATING_RETRY_PERIOD = 10000;

    /**
     * Default maximum number of retries the server should perform in order to
     * establish connection.
     * 
     */
    public static final int DEFAULT_CONNECTOR_CONNECTING_RETRIES = 0;

    /**
     * Default time which the server should wait for until the connection will be
     * established again.
     * 
     */
    public static final int DEFAULT_CONNECTOR_CONNECTING_RETRY_PERIOD = 1000;

    /**
     * Default maximum number of retries the server should perform in order to
     * negotiate application.
     * 
     */
    public static final int DEFAULT_APPLICATION_NEGOTIATING_RETRIES = 0;

    /**
     * Default time which the server should wait for until the application will
     * be established again.
     * 
     */
    public static final int DEFAULT_APPLICATION_NEGOTIATING_RETRY_PERIOD = 2000;

    /**
     * Default time for which the server should wait for until the communication
     * resource availablity will be checked again.
     * 
     */
    public static final int DEFAULT_COMM_RESOURCE_POLLING_PERIOD = 5000;

    /**
     * Collect all TypeDescriptors for connectors defined in the configuration.
     * 
     * @return map with class and objects describing connector classes
     */
    public Hashtable<String, TypeDescriptor> getConnectorTypes();

    /**
     * Collect all TypeDescriptors for applications defined within the
     * configuration.
     * 
     * @return map with class and objects describing application classes
     */
    public Hashtable<String, TypeDescriptor> getApplicationTypes();

    /**
     * Collect all TypeDescriptors for protocol classes defined in the
     * configuration.
     * 
     * @return map with class and objects describing protocol classes
     */
    public Hashtable<String, TypeDescriptor> getProtocolTypes();

    /**
     * Gets connectors defined in the configuration file.
     * 
     * @return connectors list
     */
    public Vector<AbstractConnector> getConnectors();

    /**
     * Sets connectors.
     * 
     * @param connectors
     *            list of connectors
     */
    public void setConnectors(final Vector<AbstractConnector> connectors);

    /**
     * Gets connector groups defined in the configuration file.
     * 
     * @return connector groups list
     */
    public Vector<ConnectorGroup> getConnectorGroups();

    /**
     * Sets connector groups.
     * 
     * @param connectorGroups
     *            list of connector groups
     */
    public void setConnectorGroups(final Vector<ConnectorGroup> connectorGroups);

    /**
     * Gets list of any event logging statemetns.
     * 
     * @return list of any event logging statemetns
     */
    public Hashtable<String, Boolean> getEventLogStatList();

    /**
     * Sets list of any event logging statemetns.
     * 
     * @param eventLogStatList
     *            list of any event logging statements
     */
    public void setEventLogStatList(final Hashtable<String, Boolean> eventLogStatList);

    /**
     * Gets modem descriptors list.
     * 
     * @return modem descriptors list
     */
    public Hashtable<String, ModemDescriptor> getModemDescriptors();

    /**
     * Gets maximum number of retries the server should perform in order to
     * activate connector.
     * 
     * @return int value of repeats of connector activation after the disconnect
     *         from server
     */
    public int getConnectorActivatingRetries();

    /**
     * Sets maximum number of retries the server should perform in order to
     * activate connector.
     * 
     * @param nebConnectorActivatingRetries
     *            int value of repeats of connector activation after the
     *            disconnect from server
     */
    public void setConnectorActivatingRetries(final int nebConnectorActivatingRetries);

    /**
     * Gets time which the server should wait for until the connector will be
     * activated again.
     * 
     * @return int value of delay between times of repeated connector activation
     *         attempts after the disconnect from server
     */
    public int getConnectorActivatingRetryPeriod();

    /**
     * Sets time which the server should wait for until the connector will be
     * activated again.
     * 
     * @param connectorActivatingRetryPeriod
     *            int value of delay between times of repeated connector
     *            activation attempts after the disconnect from server
     */
    public void setConnectorActivatingRetryPeriod(final int connectorActivatingRetryPeriod);

    /**
     * Gets maximum number of retries the server should perform in order to
     * establish connection.
     * 
     * @return int value of repeats of connection activation after the error
     */
    public int getConnectorConnectingRetries();

    /**
     * Sets maximum number of retries the server should perform in order to
     * establish connection.
     * 
     * @param connectorConnectingRetries
     *            int value of repeats of connection activation after the error
     */
    public void setConnectorConnectingRetries(final int connectorConnectingRetries);

    /**
     * Gets time which the server should wait for until the connection will be
     * established again.
     * 
     * @return int value of delay between times of repeated connection
     *         activation attempts after the error
     */
    public int getConnectorConnectingRetryPeriod();

    /**
     * Sets time which the server should wait for until the connection will be
     * established again.
     * 
     * @param connectorConnectingRetryPeriod
     *            int value of delay between times of repeated connection
     *            activation attempts after the error
     */
    public void setConnectorConnectingRetryPeriod(final int connectorConnectingRetryPeriod);

    /**
     * Gets maximum number of times the server should perform in order to negotiate
     * application.
     * 
     * @return int value of max number of times to negotiate the application after
     *         the PT is connected
     */
    public int getAppNegotiatingRetries();

    /**
     * Sets maximum number of times the server should perform in order to negotiate
     * application.
     * 
     * @param nebAppNegotiatingRetries
     *            int value of max number of application negotiate attempts after
     *            the PT is connected
     */
    public void setAppNegotiatingRetries(final int nebAppNegotiatingRetries);

    /**
     * Gets time in milliseconds which the server should wait before starting the
     * negotiation process of a new application after the PT is connected.
     * 
     * @return int value of delay before starting the application negotiation
     */
    public int getAppNegotiatingRetryPeriod();

    /**
     * Sets time which the server should wait for before starting the negotiation
     * process of a new application after the PT is connected.
     * 
     * @param nebAppNegotiatingRetryPeriod
     *            int value of delay before starting the application negotiation
     */
    public void setAppNegotiatingRetryPeriod(final int nebAppNegotiatingRetryPeriod);

    /**
     * Gets time for which the server should wait for until the communication
     * resource availability will be checked again.
     * 
     * @return int value, the delay between attempts to make sure that the
     *         communication resorces are "released".
     */
    public int getCommResourcePollingPeriod();

    /**
     * Sets time for which the server should wait for until the communication
     * resource availability will be checked again.
     * 
     * @param commResourcePollingPeriod
     *            int value, the delay between attempts to make sure that the
     *            communication resources are "released".
     */
    public void setCommResourcePollingPeriod(final int commResourcePollingPeriod);
}
