package com.alnolix.connectionservices.server;

import java.util.EventListener;

/**
 * Interface for notifying client about server events.
 *
 */
public interface ServerListener extends EventListener {
    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorStartedActivation(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorActivated(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorStartedConnection(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorConnected(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorDisconnected(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorClosed(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onErrorOccured(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorAdded(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorUpdated(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConnectorRemoved(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onConfigurationUpdated(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onApplicationStarted(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onApplicationStatusUpdated(ServerEvent event);

    /**
     * Notifies client about particular event.
     * 
     * @param event particular event
     */
    void onApplicationCompleted(ServerEvent event);
}
