package com.alnolix.connectionservices.server;

/**
 * An adapter class for receiving Connection Servers Server events.
 * The methods in this class are empty; this class is provided as a convenience
 * for easily creating listeners by extending this class and overriding only
 * the methods of interest.
 * Create a listener and register it with the server. When the server-related
 * event occurs, that object's appropriate method is invoked.
 */

public class ServerAdapter implements ServerListener {

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorStartedActivation(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorStartedActivation(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorActivated(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorActivated(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorStartedConnection(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorStartedConnection(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorConnected(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorConnected(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorDisconnected(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorDisconnected(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorClosed(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorClosed(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onErrorOccured(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onErrorOccured(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorAdded(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorAdded(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorUpdated(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorUpdated(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConnectorRemoved(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConnectorRemoved(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onConfigurationUpdated(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onConfigurationUpdated(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onApplicationStarted(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onApplicationStarted(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onApplicationStatusUpdated(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onApplicationStatusUpdated(ServerEvent e) {
    }

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.server.ServerListener#onApplicationCompleted(com.alnolix.connectionservices.server.ServerEvent)
     */
    public void onApplicationCompleted(ServerEvent e) {
    }
}
