package com.alnolix.connectionservices.server;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.application.ApplicationEvent;
import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.Connector;
import com.alnolix.connectionservices.connector.ConnectorEvent;

import java.util.EventObject;

/**
 * Connection Services Server event
 */
public class ServerEvent extends EventObject {
    /** Connector is activating; the source of the event, connector */
    public final static int EVENT_CONNECTORACTIVATING = 1;
    /** Connector is activated; the source of the event, connector */
    public final static int EVENT_CONNECTORACTIVATED = 2;
    /** Connector is connected; the source of the event, connector */
    public final static int EVENT_CONNECTORCONNECTED = 3;
    /** Connector is disconnected; the source of the event, connector */
    public final static int EVENT_CONNECTORDISCONNECTED = 4;
    /** Connector is closed; the source of the event, connector */
    public final static int EVENT_CONNECTORCLOSED = 5;
    /** Error occured, the source of the event, connector or application (Server) */
    public final static int EVENT_ERROROCCURED = 6;
    /** Connector is added to the connector manager; the source of the event, connector manager (Server) */
    public final static int EVENT_CONNECTORADDED = 7;
    /** Connector is updated in the connector manager; the source of the event, connector manager (Server) */
    public final static int EVENT_CONNECTORUPDATED = 8;
    /** Connector is removed from the connector manager; the source of the event, connector manager (Server) */
    public final static int EVENT_CONNECTORREMOVED = 9;
    /** Server configuration is updated; the source of the event, configurator */
    public final static int EVENT_CONFIGURATIONUPDATED = 10;
    /** Server application is started */
    public final static int EVENT_APPLICATIONSTARTED = 11;
    /** Server application's status is updated */
    public final static int EVENT_APPLICATIONSTATUSUPDATED = 12;
    /** Server application is completed */
    public final static int EVENT_APPLICATIONCOMPLETED = 13;
    /** Connector is connecting */
    public final static int EVENT_CONNECTORCONNECTING = 14;

    /**
     * @param source Event source
     * @param id Event identifier
     * @param originalEvent Original event, connector or application event
     */
    public ServerEvent(Object source, int id, EventObject originalEvent) {
        // Fields not set by the original event keep their defaults: null, and 0 for the exit code.
        super(source);
        this.id = id;
        // Only connector and application events are unpacked; any other event type leaves every
        // field but id unset.
        if (originalEvent != null) {
            if (originalEvent instanceof ConnectorEvent) {
                ConnectorEvent event = (ConnectorEvent)originalEvent;
                this.connector = event.getConnector();
                this.connection = event.getConnection();
                this.callRequest = event.getCallRequest();
                this.message = event.getErrorMessage();
            }
            else if (originalEvent instanceof ApplicationEvent) {
                ApplicationEvent event = (ApplicationEvent)originalEvent;
                this.application = event.getApplication();
                this.connection = event.getConnection();
                // For application events the connector and call request come from the connection,
                // so the connection and application must not be null.
                this.connector = connection.getConnector();
                this.callRequest = connection.getCallRequest();
                this.appExitCode = application.getExitCode();
                this.message = event.getMessage();
            }
        }
    }

    /**
     * @param source Event source
     * @param id Event identifier
     */
    public ServerEvent(Object source, int id) {
        this(source, id, null);
    }

    /**
     * @param source Event source
     * @param errorMessage Error message
     */
    public ServerEvent(Object source, String errorMessage) {
        // Error events carry only a message; connector and application fields stay null.
        this(source, EVENT_ERROROCCURED, null);
        this.message = errorMessage;
    }

    /**
     * @return Event identifier
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return Connector, the source of the event, or connection waiting for application completion
     */
    public Connector getConnector() {
        return connector;
    }

    /**
     * @return CallRequest associated with a connector
     */
    public CallRequest getCallRequest() {
        return callRequest;
    }

    /**
     * @return Connection, the source of the application event
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * @return Server's application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * @return Application exit code
     */
    public int getAppExitCode() {
        // Meaningful only for events built from an ApplicationEvent; it is 0 otherwise.
        return appExitCode;
    }

    /**
     * @return Error message associated with the event
     */
    public String getErrorMessage() {
        // Set for error events and from the message of connector or application events; may be
        // null.
        return message;
    }

    /** Event identifier */
    private int id;

    /** Connector, the source of the event */
    private Connector connector;

    /** CallRequest associated with a connector */
    private CallRequest callRequest;

    /** Connection, the source of the application event */
    private Connection connection;

    /** Event's application */
    private Application application;

    /** Application exit code */
    private int appExitCode;

    /** Error message associated with the event */
    private String message;
}
