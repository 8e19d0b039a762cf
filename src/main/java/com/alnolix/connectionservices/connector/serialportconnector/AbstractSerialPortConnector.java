package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.SingleConnectedAbstractConnector;
import com.alnolix.connectionservices.util.IntPropertyHelper;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.connectionservices.util.StringPropertyHelper;
import com.alnolix.connectionservices.util.TimePropertyHelper;
import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;
import com.alnolix.de.jcomm.Rs232Connection;
import com.alnolix.util.AdvancedProperties;
import com.alnolix.util.PropertyUtils;
import com.alnolix.util.Xml;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TooManyListenersException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class implements basic function block for serial port connector basic implementations
 */
public abstract class AbstractSerialPortConnector extends SingleConnectedAbstractConnector implements SerialPortEventListener {
    
    /** Name of the port name property which will be used for configurationof the connector */
    public static final String PROPERTYNAME_PORT_NAME = "Port Name";
    /** Name of the port open timeout property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_PORT_OPEN_TIMEOUT = "Port Open Timeout";
    /** Name of the baudrate property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_BAUDRATE = "Baudrate";
    /** Name of the data bits property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_DATA_BITS = "Data Bits";
    /** Name of the stop bits property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_STOP_BITS = "Stop Bits";
    /** Name of the parity property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_PARITY = "Parity";
    /** Name of the flow control property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_FLOW_CONTROL = "Flow Control";
    /** Name of the framing byte property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_FRAMING_BYTE = "Framing Byte";
    /** Name of the receive threshold property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_RECEIVE_THRESHOLD = "Receive Threshold";
    /** Name of the receive timeout property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_RECEIVE_TIMEOUT = "Receive Timeout";
    /** Name of the transmit timeout property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_TRANSMIT_TIMEOUT = "Transmit Timeout";
    /** Name of the input buffer size property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_INPUT_BUFFER_SIZE = "Input Buffer Size";
    /** Name of the output buffer size property which will be used for configuration of the connector */
    public static final String PROPERTYNAME_OUTPUT_BUFFER_SIZE = "Output Buffer Size";
    
    /**
     * Set to null here and assigned in the static block after port registration.
     */
    private static Vector<String> PORT_NAMES = null;
	private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS = null;

    static {
        // The file is optional. If it is missing, only the ports that the comm library enumerates
        // itself are offered.
        String serialPortsXmlConfig = System.getProperty("SERIAL_PORTS", "config/servers/SerialPorts.xml");
        try {
            File file = new File(serialPortsXmlConfig);
            if (file.exists()) {
                Element rootElement;
                try (FileInputStream in = new FileInputStream(file)) {
                    rootElement = Xml.parseXml(in).getDocumentElement();
                }
                Element portElement = Xml.findFirstChildElement(rootElement);
                while (portElement != null) {
                    String portName = Xml.readAttribute(portElement, "name");
                    // Registers each listed name as a serial port with the comm library, so that
                    // configured names which the library does not detect can still be opened.
                    CommPortIdentifier.addPortName(portName, CommPortIdentifier.PORT_SERIAL, null);
                    portElement = Xml.findNextSiblingElement(portElement);
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed file, is only logged, so class loading goes on
            // without the extra ports.
            logger.info("Could not load serial ports from '" + serialPortsXmlConfig + "': " + e.getMessage());
        }
    	getAvailablePorts(); // triggers port enumeration in the comm library; the result is not used
    	
    	// The known-port list starts empty. It is separate from the available ports, which are
    	// read from the comm library.
    	PORT_NAMES = new Vector<String>();
    	// Must be created before the first addPropertyHelper call below, which writes into this
    	// table.
    	PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();

    	PropertyHelper propertyHelper = null;
        // The choice list is a snapshot of the ports available when the class loads. Ports added
        // later are not offered.
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_PORT_NAME, PropertyHelper.SINGLE_SELECTED_LIST, getAvailablePorts());
        propertyHelper.setDescription("A name of the communication port utilized in the scope of a particular system. For example: COM1, COM2 for Windows family etc.");
        addPropertyHelper(propertyHelper);
        propertyHelper = new TimePropertyHelper(PROPERTYNAME_PORT_OPEN_TIMEOUT, 0L, Integer.MAX_VALUE);
        propertyHelper.setDescription("A time in milliseconds to block waiting for port open.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
        
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_BAUDRATE, PropertyHelper.SINGLE_SELECTED_LIST, SerialPortOptions.BAUDRATE_LIST);
        propertyHelper.setDescription("A rate for how fast you want information transferred through the port.");
        addPropertyHelper(propertyHelper);
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_DATA_BITS, PropertyHelper.SINGLE_SELECTED_LIST, SerialPortOptions.DATABIT_LIST);
        propertyHelper.setDescription("The number of databits you want to use for each character.");
        addPropertyHelper(propertyHelper);
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_STOP_BITS, PropertyHelper.SINGLE_SELECTED_LIST, SerialPortOptions.STOPBIT_LIST);
        propertyHelper.setDescription("A number for the time between transmitted characters. Stop bits are not actually bits; they are the timing units between bits.");
        addPropertyHelper(propertyHelper);
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_PARITY, PropertyHelper.SINGLE_SELECTED_LIST, SerialPortOptions.PARITY_LIST);
        propertyHelper.setDescription("A method for error checking.");
        addPropertyHelper(propertyHelper);
        
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_FLOW_CONTROL, PropertyHelper.SINGLE_SELECTED_LIST, SerialPortOptions.FLOWCONTROL_LIST);
        propertyHelper.setDescription("A flow control mode.");
        addPropertyHelper(propertyHelper);
        // The range 0 to 255 is one unsigned byte. An unset framing byte is stored as -1 and shown
        // as an empty value.
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_FRAMING_BYTE, 0, 255);
        propertyHelper.setDescription("A byte value used for receive framing");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_RECEIVE_THRESHOLD, 0, Integer.MAX_VALUE);
        propertyHelper.setDescription("When this many bytes are in the input buffer, a read from the input stream for this port will return immediately.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
        propertyHelper = new TimePropertyHelper(PROPERTYNAME_RECEIVE_TIMEOUT, 0L, Integer.MAX_VALUE);
        propertyHelper.setDescription("When this many milliseconds have elapsed, return immediately from read, regardless of bytes in input buffer.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
        propertyHelper = new TimePropertyHelper(PROPERTYNAME_TRANSMIT_TIMEOUT, 0L, Integer.MAX_VALUE);
        propertyHelper.setDescription("When this many milliseconds have elapsed, return immediately from write or flush, regardless of bytes in output buffer.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
        // 0xFFFF is the upper bound, that is 65535 bytes.
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_INPUT_BUFFER_SIZE, 0, 0xFFFF);
        propertyHelper.setDescription("A size of the input buffer. Note that this is advisory and memory availability may determine the ultimate buffer size used by the driver.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_OUTPUT_BUFFER_SIZE, 0, 0xFFFF);
        propertyHelper.setDescription("A size of the output buffer. Note that this is advisory and memory availability may determine the ultimate buffer size used by the driver.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
    }
    
    /** 
     * Instance of the serial port data for this connector 
     */
    protected SerialPortData serialPortData;

    /**
     * Connector created by ConnectorCreator for the target port 
     */
    protected Connector portConnector;
    
    /**
     * The current port the connections would have to make use of
     */
    protected Rs232Connection port;

    /** 
     * Default constructor which will create instance of this class  
     */
    public AbstractSerialPortConnector() {
    }
    
    /**
     * Special constructor which will initialize the newly created connector instance with the given name. 
     * @param name Name which will be assigned to the newly created connector instance
     */
    protected AbstractSerialPortConnector(String name) {
    	super(name);
    }
    
    /**
     * Returns the array of the serial port names which are known by connectors
     * @return String[] the array which will contain name of the serial ports which are known by the particular connector implementation
     */
    public static String[] getPortNames() {
    	String[] ret = new String[PORT_NAMES.size()];
    	PORT_NAMES.toArray(ret);
    	return ret;
    }

    /**
     * Set the array of port names which are known by the particular connector.
     * @param names the array which will contain new list of serial ports 
     */
    public static void setPortNames(String[] names) {
    	// Replaces the whole list. Each name is also registered with the comm library when it is
    	// unknown there, whether the lookup returns null or throws.
    	PORT_NAMES = new Vector<String>(names.length);
    	for (int i=0; i<names.length; i++) {
    		PORT_NAMES.add(names[i]);
    		try {
    			if (CommPortIdentifier.getPortIdentifier(names[i]) == null) {
    				CommPortIdentifier.addPortName(names[i], CommPortIdentifier.PORT_SERIAL, null);
    			}
    		} catch (NoSuchPortException nspe) {
    			CommPortIdentifier.addPortName(names[i], CommPortIdentifier.PORT_SERIAL, null);
    		}
    	}
    }
    
    /**
     * Add new port name to the list of ports which will be managed by the connector. 
     * @param name the name of the port which will be added
     */
    public static void addPortName(String name) {
    	// The list ignores duplicate names, but registration with the comm library is attempted
    	// every time.
    	if (!PORT_NAMES.contains(name)) {
    		PORT_NAMES.add(name);
    	}
		try {
			if (CommPortIdentifier.getPortIdentifier(name) == null) {
				CommPortIdentifier.addPortName(name, CommPortIdentifier.PORT_SERIAL, null);
			}
		} catch (NoSuchPortException nspe) {
			CommPortIdentifier.addPortName(name, CommPortIdentifier.PORT_SERIAL, null);
		}
    }
    
    /**
     * Gets physical handler of the serial port which is used by the particular connector.
     * Note that this is local copy of the link to the port. This means that if for some reason 
     * connector will reconnect then returned reference will not be valid any more.
     * @return SerialPort serial port which is connected to this comp
     */
    public SerialPort getPort() {
        // Throws NullPointerException when no port is open, for example after closePort.
        return port.getPort();
    }

	/**
	 * Returns list of names of current available communication interfaces present in the system.
	 * If there are no available ports in the system, returns an empty array.
	 * @return  String[] list of available communications interfaces in the system.
	 */
	public static String[] getAvailablePorts() {
		Vector<String> portNameCollection = new Vector<String>();
		// Obtain a list of serial ports on this system
		for (Enumeration ports = CommPortIdentifier.getPortIdentifiers(); ports.hasMoreElements();) {
			CommPortIdentifier portId = (CommPortIdentifier) ports.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				portNameCollection.add(portId.getName());
			}
		}
		String[] portNames = new String[portNameCollection.size()];
		portNameCollection.toArray(portNames);
		return portNames;
	}
	
	/**
	 * Prints all available ports to the system output stream
	 * @param args aren't used
	 */
	public static void main(String[] args) {
	    String[] ports = getAvailablePorts();
	    for (int i=0; i<ports.length; i++) {
	    	System.out.println(ports[i]);
	    }
	}

	/**
	 * Gets serial port data associated with this connector.
	 * @return SerialPortData data which describes baudrate, databits, etc...
	 */
	public SerialPortData getSerialPortData() {
		return serialPortData;
	}

	/**
	 * Sets serial port data to the new one.
	 * @param serialPortData - a new instance of the serial port data.
	 */
	public void setSerialPortData(SerialPortData serialPortData) {
		this.serialPortData = serialPortData;
	}
    
	/////////////////////////////////////////////////////////////
	// Properties management section starts here
	
	/**
	 * Current connector to a properties set.
	 * @return Properties which are associated with this connector
	 */
	public Properties getProperties() {
		AdvancedProperties properties = new AdvancedProperties(super.getProperties());
		properties.setProperty(PROPERTYNAME_PORT_NAME, serialPortData.getName());
	    properties.setTimeProperty(PROPERTYNAME_PORT_OPEN_TIMEOUT, serialPortData.getTimeout());

        properties.setProperty(PROPERTYNAME_BAUDRATE, String.valueOf(serialPortData.getBaudrate()));
        properties.setProperty(PROPERTYNAME_DATA_BITS, String.valueOf(serialPortData.getDataBits()));
        properties.setProperty(PROPERTYNAME_STOP_BITS, String.valueOf(serialPortData.getStopBits()));
        properties.setProperty(PROPERTYNAME_PARITY, serialPortData.getParity());
        properties.setProperty(PROPERTYNAME_FLOW_CONTROL, serialPortData.getFlowControl());
        int val = serialPortData.getFramingByte();
        // -1 means unset and is written as an empty value. setProperties reads an empty or missing
        // value back through its -1 fallbacks.
        properties.setProperty(PROPERTYNAME_FRAMING_BYTE, val == -1 ? "" : String.valueOf(val));
        val = serialPortData.getReceiveThreshold();
        properties.setProperty(PROPERTYNAME_RECEIVE_THRESHOLD, val == -1 ? "" : String.valueOf(val));
        val = serialPortData.getReceiveTimeout();
        if (val == -1) {
        	properties.setProperty(PROPERTYNAME_RECEIVE_TIMEOUT, "");
        } else {
        	properties.setTimeProperty(PROPERTYNAME_RECEIVE_TIMEOUT, val);
        }
        val = serialPortData.getTransmitTimeout();
        if (val == -1) {
        	properties.setProperty(PROPERTYNAME_TRANSMIT_TIMEOUT, "");
        } else {
        	properties.setTimeProperty(PROPERTYNAME_TRANSMIT_TIMEOUT, val);
        }
        val = serialPortData.getInputBufferSize();
        properties.setProperty(PROPERTYNAME_INPUT_BUFFER_SIZE, val == -1 ? "" : String.valueOf(val));
        val = serialPortData.getOutputBufferSize();
        // Here the default size, not -1, is the value that is written as empty. It matches the
        // fallback in setProperties, so the default round-trips as empty.
        properties.setProperty(PROPERTYNAME_OUTPUT_BUFFER_SIZE, val == SerialPortOptions.DEFAULT_OUTPUT_BUFFER_SIZE ? "" : String.valueOf(val));

		return properties;
	}

	
	/**
	 * Sets up this connector using given properties set.
	 * @param properties - properties set to take properties from.
	 */
	public void setProperties(Properties properties) {
		super.setProperties(properties);

		// Each setter keeps the current value when the key is missing. The last argument is the
		// fallback default, for example "COM1" or 115200 baud.
		serialPortData.setName(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_PORT_NAME, serialPortData.getName(), SerialPortOptions.DEFAULT_NAME));
	    // The time value is a long cast to int. Values above Integer.MAX_VALUE wrap, which the
	    // helper range of 0 to Integer.MAX_VALUE is meant to prevent.
	    serialPortData.setTimeout((int)PropertyUtils.getTimePropertyValue(properties, PROPERTYNAME_PORT_OPEN_TIMEOUT, serialPortData.getTimeout(), SerialPortOptions.DEFAULT_TIMEOUT));

        serialPortData.setBaudrate(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_BAUDRATE, serialPortData.getBaudrate(), SerialPortOptions.DEFAULT_BAUDRATE));
        serialPortData.setDataBits(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_DATA_BITS, serialPortData.getDataBits(), SerialPortOptions.DEFAULT_DATA_BITS));
        serialPortData.setStopBits(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_STOP_BITS, serialPortData.getStopBits(), SerialPortOptions.DEFAULT_STOP_BITS));
        serialPortData.setParity(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_PARITY, serialPortData.getParity(), SerialPortOptions.DEFAULT_PARITY));
        serialPortData.setFlowControl(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_FLOW_CONTROL, serialPortData.getFlowControl(), SerialPortOptions.DEFAULT_FLOW_CONTROL));
        serialPortData.setFramingByte(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_FRAMING_BYTE, serialPortData.getFramingByte(), SerialPortOptions.DEFAULT_FRAMING_BYTE));
        serialPortData.setReceiveThreshold(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_RECEIVE_THRESHOLD, serialPortData.getReceiveThreshold(), SerialPortOptions.DEFAULT_RECEIVE_THRESHOLD));
        serialPortData.setReceiveTimeout((int)PropertyUtils.getTimePropertyValue(properties, PROPERTYNAME_RECEIVE_TIMEOUT, serialPortData.getReceiveTimeout(), SerialPortOptions.DEFAULT_RECEIVE_TIMEOUT));
        serialPortData.setTransmitTimeout((int)PropertyUtils.getTimePropertyValue(properties, PROPERTYNAME_TRANSMIT_TIMEOUT, serialPortData.getTransmitTimeout(), SerialPortOptions.DEFAULT_TRANSMIT_TIMEOUT));
        serialPortData.setInputBufferSize(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_INPUT_BUFFER_SIZE, serialPortData.getInputBufferSize(), SerialPortOptions.DEFAULT_INPUT_BUFFER_SIZE));
        serialPortData.setOutputBufferSize(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_OUTPUT_BUFFER_SIZE, serialPortData.getOutputBufferSize(), SerialPortOptions.DEFAULT_OUTPUT_BUFFER_SIZE));
	}
	
	public static Hashtable<String, PropertyHelper> getPropertyHelpers() {
		Hashtable<String, PropertyHelper> propertyHelpers = SingleConnectedAbstractConnector.getPropertyHelpers();
		propertyHelpers.putAll(PROPERTY_HELPERS);
		return propertyHelpers;
	}

	/**
	 * Adds the given PropertyHelper to helpers list for this connector.
	 * @param propertyHelper - a propertyHelper instance.
	 */
	protected static void addPropertyHelper(PropertyHelper propertyHelper) {
		PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
	}

	/**
	 * Removes the given PropertyHelper from helpers list.
	 * @param propertyName - a name of the property.
	 */
	protected static void removePropertyHelper(String propertyName) {
		PROPERTY_HELPERS.remove(propertyName);
	}

	//////////////////////////////////////////////////////////////////////////////

	@Override
	public String[] getPropertyDependants(String propertyName) {
		// Changing the port name also changes the derived connector name and display name.
		if (propertyName.equals(PROPERTYNAME_PORT_NAME)) {
			return new String[] {PROPERTYNAME_NAME, PROPERTYNAME_DISPLAY_NAME};
		}
		return super.getPropertyDependants(propertyName);
	}

	@Override
	public Properties impactPropertyDependants(String propertyName, String value) {
		Properties properties = super.impactPropertyDependants(propertyName, value);
		if (properties == null) {
			properties = new Properties();
		}
		if (propertyName.equals(PROPERTYNAME_PORT_NAME)) {
			// For example, a port value of "COM3" gives the name namePreffix + "COM3".
			properties.setProperty(PROPERTYNAME_NAME, namePreffix + value);
			properties.setProperty(PROPERTYNAME_DISPLAY_NAME, displayNamePreffix + value);
		}
		return properties;
	}

	@Override
	protected void setDefaultName() {
		// serialPortData is null until initialize runs, and naming is skipped until then.
		if (serialPortData != null) {
			setName(namePreffix + serialPortData.getName());
		}
	}
	
	@Override
	public void setDefaultDisplayName() {
		if (serialPortData != null) {
			setDisplayName(displayNamePreffix + serialPortData.getName());
		}
	}
	
	// Properties management section ends here
	//////////////////////////////////////////////////////////////////////////////

	public synchronized void initialize() {
		// Must be created before super.initialize, which may call setDefaultName or setProperties
		// and so read serialPortData.
		serialPortData = new SerialPortData();
		super.initialize();
	}

	public synchronized void initialize(AbstractConnector connector) {
		if (!(connector instanceof AbstractSerialPortConnector)) {
			throw new IllegalArgumentException("Illegal type of connector is passed: " + connector.getClass().getName());
		}
		AbstractSerialPortConnector serialPortConnector = (AbstractSerialPortConnector)connector;
        // Copying from an equal connector, including this one, is skipped.
        if (equals(serialPortConnector)) {
        	return;
        }
        super.initialize(connector);

		SerialPortData portData = serialPortConnector.getSerialPortData();    
        if (!serialPortData.equals(portData)) {
            // Keeps a separate copy, so later changes to the source connector's data do not reach
            // this connector.
            serialPortData = new SerialPortData(portData);
        }
	}
	
	/**
	 * Initializes underlying serial port implementation. 
	 * @throws Exception whenever port initialisation was unsuccessfull. Details of the exception can be found in the exception message
	 */
	protected void initPort() throws Exception {
		// Builds a spec of the form "rs232a:name,baud,databits,parity,stopbits,flow". With the
		// defaults this gives "rs232a:COM1,115200,8,n,1,n".
		String connectorString = "rs232a";

		connectorString += ":";
		connectorString += serialPortData.getName();

		connectorString += ",";
		connectorString += serialPortData.getBaudrate();

		connectorString += ",";
		connectorString += serialPortData.getDataBits();

		connectorString += ",";
		String parity = serialPortData.getParity();
		if (parity != null) {
			// Unknown or null parity falls back to "n", that is none.
			if (parity.equalsIgnoreCase(SerialPortOptions.PARITY_NONE)) {
				connectorString += "n";
			} else if (parity.equalsIgnoreCase(SerialPortOptions.PARITY_ODD)) {
				connectorString += "o";
			} else if (parity.equalsIgnoreCase(SerialPortOptions.PARITY_EVEN)) {
				connectorString += "e";
			} else {
				connectorString += "n";
			}
		} else {
			connectorString += "n";
		}

		connectorString += ",";
		connectorString += serialPortData.getStopBits();

		connectorString += ",";
		String flowControl = serialPortData.getFlowControl();
		if (flowControl != null) {
			// "hardware" maps to "r". Unknown or null values fall back to "n".
			if (flowControl.equalsIgnoreCase(SerialPortOptions.FLOWCONTROL_NONE)) {
				connectorString += "n";
			} else if (flowControl.equalsIgnoreCase(SerialPortOptions.FLOWCONTROL_XONXOFF)) {
				connectorString += "x";
			} else if (flowControl.equalsIgnoreCase(SerialPortOptions.FLOWCONTROL_HARDWARE)) {
				connectorString += "r";
			} else {
				connectorString += "n";
			}
		} else {
			connectorString += "n";
		}

        //initializing port from serial connector 
        try {
        	portConnector = ConnectorCreator.createConnector(connectorString);
			Connection connection = portConnector.connect();
			if (connection instanceof Rs232Connection) {
				port = (Rs232Connection)connection;
				port.establish();
				// Sets baseline timeouts first. Configured values replace them only when they are
				// not -1, which means unset.
				port.setReadTimeouts(50000, 100);
				port.setWriteTimeouts(50000, 100);
				int receiveTimeout = serialPortData.getReceiveTimeout(); 
				if (receiveTimeout != -1) {
					port.setReadTimeouts(receiveTimeout, 100);
				}
				int transmitTimeout = serialPortData.getTransmitTimeout(); 
				if (transmitTimeout != -1) {
					port.setWriteTimeouts(transmitTimeout, 100);
				}
			} else {
				throw new Exception("Unexpected connection, should be instance of Rs232");
			}
		} catch (CommException e) {
			// CommException is rewrapped as a plain Exception carrying only its text.
			throw new Exception(e.toString());
		}
	}

	protected void listenPort() throws IOException {
		if (port == null) {
			throw new IOException("Listening cannot start: port is not initialised or closed by another thread");
		}
		try {
			// The comm library allows a single listener per port. A second registration is only
			// logged, and data notification is not enabled again.
			port.getPort().addEventListener(this);
		} catch (TooManyListenersException tmle) {
			instanceLogger.warning("Port=" + serialPortData.getName() + " of " + className + " '" + name + "' must not be listened more then one listener");
			return;
		}

		port.getPort().notifyOnDataAvailable(true);
	}

	protected void suspendListening() throws IOException {
		// Suspending twice has no effect. The flag ensures the listener is removed only once.
		if (!suspended) {
			if (port == null) {
				throw new IOException("Listening cannot be suspended: port is not initialised or closed by another thread");
			}
			port.getPort().notifyOnDataAvailable(false);
			port.getPort().removeEventListener();
			suspended = true;
		}
	}

	protected void resumeListening() throws IOException {
		if (suspended) {
			// suspended stays true if listenPort throws, so a later resume retries.
			listenPort();   
			suspended = false;
		}
	}

	/**
	 * Reimplementation of the serial port event which occurred on the underlying port  
	 * @param event the parameters of the event which occurred on the serial port
	 */
	public abstract void serialEvent(SerialPortEvent event);
	
	protected SerialPortConnection createConnection() throws IOException, SecurityException {
		if ((portConnector == null) || (port == null)) {
			throw new IOException("Cannot create serial connection: port is not initialised or closed by another thread");
		}
		try {
			return new SerialPortConnection(this, port);
		} catch (CommException ce) {
            throw new IOException(ce.toString());
		}
	}
    

	/**
	 * Not supported by this connector.
	 * @throws UnsupportedOperationException always
	 */
	public InputStream getPortInputStream() throws IOException {
		throw new UnsupportedOperationException("Connector unable to provide port's input stream");
	}

	/**
	 * Not supported by this connector.
	 * @throws UnsupportedOperationException always
	 */
	public OutputStream getPortOutputStream() throws IOException {
		throw new UnsupportedOperationException("Connector unable to provide port's output stream");
	}

	protected void closePort() throws IOException {
		if (port == null) {
			return;
		}
		// Locks on the port object, because port itself is set to null inside this block.
		synchronized (port) {
			port.getPort().notifyOnDataAvailable(false);
			port.getPort().removeEventListener();

			try {
				// If disconnect throws, port and portConnector keep their old values.
				portConnector.disconnect(port);
				port = null;
				portConnector.destroy();
				portConnector = null;
			} catch (CommException e) {
				throw new IOException(e.toString());
			}
		}
	}

	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			if ((obj instanceof AbstractSerialPortConnector)) {
				AbstractSerialPortConnector connector = ((AbstractSerialPortConnector)obj);
				if (serialPortData.equals(connector.getSerialPortData())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * After the parent closes the connection, the port is rebuilt and listened on again so that
	 * the next connection can reuse it. Failures are only logged, which may leave port null.
	 */
	protected void closeConnection(com.alnolix.connectionservices.connector.Connection connection) {
		super.closeConnection(connection);
        try {
			closePort();
			initPort();
			listenPort();
		} catch (Exception ex) {
			logger.warning("failed to rebuild port: " + ex.toString());
		}
	}

	public String toString() {
		return super.toString() + "\n" + getProperties().toString();
	}
}
