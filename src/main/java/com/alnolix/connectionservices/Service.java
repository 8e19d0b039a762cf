package com.alnolix.connectionservices;

import com.alnolix.connectionservices.remote.server.RemoteConnectorManagerImpl;
import com.alnolix.connectionservices.server.ConnectorManager;
import com.alnolix.connectionservices.server.InitialisationException;
import com.alnolix.service.AbstractService;
import com.alnolix.service.InitialiseException;
import com.alnolix.service.ServiceAccessDeniedException;
import com.alnolix.util.ConfigProperties;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 *
 *
 * Service wrapper embedding the Connection Server component.
 * The <code>initialiseImpl(String)</code> method takes as a parameter the name of the file describing all the connectors.
 */

public class Service extends AbstractService
{
    /**
     * Remains null until initialiseImpl succeeds, so stop, suspend, resume and the accessors throw
     * NullPointerException if called before it.
     */
    private RemoteConnectorManagerImpl connectorManager;

	/**
	 * Start the Connection Server with the connectors configuration file as a parameter
	 *
	 * @param path the connection filename with a full path
	 * @throws InitialiseException
	 */
    protected void initialiseImpl(String path) throws InitialiseException, ServiceAccessDeniedException {
        try {
            // The local ConnectorManager singleton is initialised first because its configuration
            // supplies the RMI port that the remote manager needs.
            ConnectorManager cm = ConnectorManager.getInstance();
            try {
                cm.initialize(path);
            } catch (Exception e) {
                // The message is printed as well as thrown, so the cause shows on the console even
                // when the service framework only keeps the wrapped message.
                String msg = e.getMessage() + ": " + cm.getAppDisplayName() + " cannot be started";
                System.out.println(msg);
                throw new InitialisationException(msg);
            }

            ConfigProperties properties = cm.getConfigProperties();

            // Falls back to port 50100 when cs.rmiServerSocket is absent.
            int port = properties.getIntProperty ("cs.rmiServerSocket", RemoteConnectorManagerImpl.DEFAULT_REMOTE_CALL_PORT);
            // The port must be set before getInstance, which is the call that creates the remote
            // manager.
            RemoteConnectorManagerImpl.setRemoteCallPort (port);

            connectorManager = RemoteConnectorManagerImpl.getInstance();
            connectorManager.initialize(path);
            connectorManager.activateAllConnectors();
        } catch (Exception e) {
            // Every failure, including the InitialisationException above, is rethrown as an
            // InitialiseException that keeps only the message, not the cause.
            throw new InitialiseException(descriptor.getName(), e.getMessage());
        }
    }

	/**
	 * Nothing to do: connectors are activated during initialisation
	 *
	 * @throws Exception
	 */
    protected void startImpl() throws Exception {
    }

	/**
	 * Stop the Connection Server
	 *
	 * @throws Exception
	 */
    protected void stopImpl() throws Exception {
        connectorManager.shutdown();
        // Clearing the reference means a second stop or shutdown throws NullPointerException.
        connectorManager = null;
    }

	/**
	 * Suspend the Connection Server
	 *
	 * @throws Exception
	 */
    protected void suspendImpl() throws Exception {
        connectorManager.deactivateAllConnectors();
    }

	/**
	 * Resume the Connection Server
	 *
	 * @throws Exception
	 */
    protected void resumeImpl() throws Exception {
        connectorManager.activateAllConnectors();
    }

	/**
	 * Shutdown the Connection Server
	 *
	 * @throws Exception
	 */
    protected void shutdownImpl() throws Exception {
        stopImpl();
    }

    public Properties getConnectionProperties() {
        Properties properties = new Properties();
        properties.setProperty("host", connectorManager.getRegistryHost());
        properties.setProperty("port", String.valueOf(connectorManager.getRegistryPort()));
        properties.setProperty("server", connectorManager.getServerName());
        return properties;
    }

    public void runCommandDialog(InputStream is, PrintStream ps) {
        connectorManager.getConnectorManager().runCommandDialog(is, ps);
    }
}
