package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.Connection;

import gnu.io.SerialPortEvent;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Direct connector class. Direct connection is a physical connection via a <b>rs-232</b>.
 * Direct connection works with one concrete System Serial Port.
 * <br/>
 */
public class DirectConnector extends AbstractSerialPortConnector {
    private final int DEFAULT_DELAY = 10;
    private final String URI_CONNECTION_TYPE = "rs-232"; // RS232 connector type
    private final String DEFAULT_DESTINATION = URI_CONNECTION_TYPE + "://";

    private static final String DISPLAY_TYPE = "Direct connector";
    private static final String TYPE_DESCRIPTION =
            DISPLAY_TYPE + ". Serves physical connections and data streams transferring through a" +
                           " system serial port.";

    /**
     * Public no-argument constructor.
     */
    public DirectConnector() {
        super();
    }

    /**
     * Creates instance with name
     * @param name connector name
     */
    public DirectConnector(String name) {
        super(name);
    }

    /**
     * Returns connector's displayed type.
     *
     * @return connector's displayed type.
     */
    @Override
    public String getDisplayType() {
        return DISPLAY_TYPE;
    }

    /**
     * Returns description of connector type.
     *
     * @return description of connector type.
     */
    public static String getTypeDescription() {
        return TYPE_DESCRIPTION;
    }

    /**
     * Sets name for the connector instance.
     * @param name name to set.
     */
    @Override
    public void setName(String name) {
        super.setName(name);

        instanceLogger =
                Logger.getLogger("CS.DirectConnector.[" + name + "]");
    }

    @Override
    public void setDestination(String destination) {
        super.setDestination(DEFAULT_DESTINATION);
    }

    /**
     * Checks if destination uri is valid for the connector
     * @param destination destination to check
     */
    @Override
    public boolean isDestinationValid(String destination) {
        String connectionType = extractConnectionType(destination);
        if((connectionType == null && destination.equals(DEFAULT_DESTINATION))
            || (connectionType != null && connectionType.equals(URI_CONNECTION_TYPE))) return true;
        else return false;
    }

    /**
     * Initializes connector instance for the first time. After the execution of this method connector
     * instance should not substantially differ from just created instance.
     * Possible create or initialize internal connection data instances if any but do not
     * activate (open)connection channel. If this method is called the second time later connector should
     * function as if created new.
     */
    @Override
    public synchronized void initialize() {
        // The prefixes must be set before super.initialize(), which reads them; moving them after
        // it would leave the previous values in use.
        namePreffix = "";
        displayNamePreffix = "RS-232 via "; // Direct connector name preffix
        super.initialize(); // After namePreffix.

        // Delay and destination are reset after the superclass initialization so that this
        // connector's defaults win over anything the superclass sets.
        delay = DEFAULT_DELAY;
        destination = DEFAULT_DESTINATION;
    } // initialize


    /**
     * Reacts to the serial port events. Creates SerialPortConnection instance on first
     * data available event
     *
     * @param serialPortEvent a SerialPortEvent object
     */
    @Override
    public synchronized void serialEvent(SerialPortEvent serialPortEvent) {
        // Only an active, not yet connected connector reacts, so a second data event while a
        // connection exists does not open another one.
        if(!isActive() || isConnected()) return;
        // Other events are ignored

        switch (serialPortEvent.getEventType()) {
        case SerialPortEvent.DATA_AVAILABLE: {
            Connection connectionImpl= null;
            try {
                // Create a serial connection
                connectionImpl= createConnection();
                // The flag is raised before onConnection so that events arriving meanwhile are
                // rejected by the guard above.
                connected = true;
                onConnection(connectionImpl, false);
            }catch (Exception e) {
                // On failure the half-made connection is closed and the connector waits for the
                // next data again.
                if(connectionImpl != null)
                    closeConnection(connectionImpl);
                connected = false;

                instanceLogger.warning(e.getMessage());
            }

            break;
        } // case

        } // switch
    } // serialEvent


    /**
     *
     * @param dest connection destination uri.
     * @throws java.io.IOException if an I/O error occurs.
     * @return serial port connection instance.
     */
    @Override
    protected Connection connectImpl(String dest) throws IOException {
        // The destination argument is not used; the port comes from the connector's own serial
        // port data.
        return createConnection();
    }

    /**
     * Creates and configures serial port connection.
     *
     * @return serial port connection.
     * @throws java.io.IOException If an I/O error occurs while communicating with port.
     * @throws java.lang.SecurityException If access to the serial port is denied.
     */
    @Override
    public SerialPortConnection createConnection() throws IOException, SecurityException {
        return super.createConnection();
    }
}
