package com.alnolix.connectionservices.server;

import com.alnolix.connectionservices.application.AbstractApplication;
import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.application.ApplicationEvent;
import com.alnolix.connectionservices.application.ApplicationListener;
import com.alnolix.connectionservices.application.ApplicationRunner;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.Connector;
import com.alnolix.connectionservices.connector.ConnectorEvent;
import com.alnolix.connectionservices.connector.ConnectorListener;
import com.alnolix.connectionservices.connector.ConnectorStreamFactory;
import com.alnolix.connectionservices.connector.DefaultCallRequest;
import com.alnolix.connectionservices.connector.SingleConnectedAbstractConnector;
import com.alnolix.connectionservices.connector.serialportconnector.AbstractSerialPortConnector;
import com.alnolix.connectionservices.connector.serialportconnector.ModemConnector;
import com.alnolix.connectionservices.connector.serialportconnector.ModemDescriptor;
import com.alnolix.connectionservices.protocol.CommProtocol;
import com.alnolix.connectionservices.server.config.Configurable;
import com.alnolix.connectionservices.server.config.Configuration;
import com.alnolix.connectionservices.server.config.ConfiguratorFactory;
import com.alnolix.connectionservices.server.config.TypeDescriptor;
import com.alnolix.connectionservices.server.schedule.ServiceScheduler;
import com.alnolix.connectionservices.util.Format;
import com.alnolix.connectionservices.util.IntPropertyHelper;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.connectionservices.util.SerializableStreamProvider;
import com.alnolix.connectionservices.util.TimePropertyHelper;
import com.alnolix.i18n.I18NResourceManager;
import com.alnolix.util.AdvancedProperties;
import com.alnolix.util.ConfigProperties;
import com.alnolix.util.ProductInfo;
import com.alnolix.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Connection Services manager functionality.
 * <p>
 * Manager is type of singleton. The instance is obtained through its static 
 * factory method {@link #getInstance()}.
 * <p>
 * The manager holds the pool of configured connectors, activates, deactivates, 
 * connects and resets them, starts the applications of established connections 
 * and dispatches server events to registered listeners.
 * <p>
 * Activation of all connectors is performed either by {@link #initialize(String)}, 
 * by {@link ConnectorManager#activateAllConnectors()} or, for new connectors, by 
 * {@link ConnectorManager#reinitialize(String, boolean)}.
 */
public class ConnectorManager implements ConnectorListener, ApplicationListener {
	/* Old deprecated properties definitions */
	private static final String PROPERTYNAME_DISPLAY_NAME_old = "CS_DISPLAY_NAME";
	/* Actual properties definitions */
	private static final String PROPERTYNAME_DISPLAY_NAME = "cs.displayName";

	private static final String PROPERTYNAME_LOG_CONFIG_old = "LOG_CONFIG"; 
	private static final String PROPERTYNAME_LOG_CONFIG = "cs.loggingConfig";

	private static final String PROPERTYNAME_LOGGING_PORT_old = "LOGGING_PORT";

	private static final String PROPERTYNAME_LOGGING_PORT = "cs.loggingPort";

	private static final String PROPERTYNAME_SSP_PORT_old = "SSP_PORT";

	private static final String PROPERTYNAME_SSP_PORT = "cs.sspPort";
	
	private static final String PROPERTYNAME_SCHEDULER_CONFIG_old = "SCHEDULER_CONFIG";

	private static final String PROPERTYNAME_SCHEDULER_CONFIG = "cs.schedulerConfig";
	
	private static final String PROPERTYNAME_MAX_CONNECTIONS = "cs.numberOfConnections";

	private static final String PROPERTYNAME_SERIAL_PORT_NAMES = "cs.serialPorts";
	
	/**
	 * These property names are read from the i18n resource bundle at class load, so the keys
	 * expected in server properties follow the loaded resources rather than fixed strings.
	 */
	private static final String PROPERTYNAME_CONNECTOR_ACTIVATING_RETRIES = 
		getI18NString("ConnectionServices.serverProperties.property.connectorActivatingRetries.text");
	
	private static final String PROPERTYNAME_CONNECTOR_ACTIVATING_RETRY_PERIOD = 
		getI18NString("ConnectionServices.serverProperties.property.connectorActivatingRetryPeriod.text");
	
	private static final String PROPERTYNAME_CONNECTOR_CONNECTING_RETRIES = 
		getI18NString("ConnectionServices.serverProperties.property.connectorConnectingRetries.text");
	
	private static final String PROPERTYNAME_CONNECTOR_CONNECTING_RETRY_PERIOD = 
		getI18NString("ConnectionServices.serverProperties.property.connectorConnectingRetryPeriod.text");
	
	private static final String PROPERTYNAME_APP_NEGOTIATING_RETRIES = 
		getI18NString("ConnectionServices.serverProperties.property.appNegotiatingRetries.text");
	
	private static final String PROPERTYNAME_APP_NEGOTIATING_RETRY_PERIOD = 
		getI18NString("ConnectionServices.serverProperties.property.appNegotiatingRetryPeriod.text");
	
	private static final String PROPERTYNAME_COMM_RESOURCE_POLLING_PERIOD = 
		getI18NString("ConnectionServices.serverProperties.property.commResourcePollingPeriod.text");
	
	/** 
	 * The default value of requested port for {@link Logger} usage. 
	 */	
	public static final int DEFAULT_LOGGING_PORT = 4445;
	
	/** 
	 * The default value of requested port for {@link SerializableStreamProvider} usage.
	 */
	public static final int DEFAULT_SSP_PORT = 2004;
	
	private ConfiguratorFactory configuratorFactory = ConfiguratorFactory.getInstance();
	
	private Configurable configurator;
	
	private Configuration configuration;

	/**
	 * Keys must always equal the connector's current name; rename removes the old key and puts the
	 * same descriptor under the new one to keep this true.
	 */
	private Hashtable<String, ConnectorRuntimeDescriptor> connectorPool = new Hashtable<String, ConnectorRuntimeDescriptor>();

	private static ConnectorManager connectorManager;

	private ConnectorGroupManager connectorGroupManager;

	private CallProcessor callProcessor;
	
	private ServiceScheduler serviceScheduler;

	private boolean initialised = false;
	
	private String propertiesFilename;
	
	private ConfigProperties configProperties;
	
	private String logConfigFileName;
	
	private int loggingPort = DEFAULT_LOGGING_PORT;

	/** 
	 * The version of Connection Services manager. 
	 */
	private final static String version = "2.20"; 
	
	/** 
	 * The product information string. 
	 */
	private String appDisplayName = "Connection Services " + version;

	/** 
	 * The Connector events dispatcher. 
	 */
	private ServerEventDispatcher eventDispatcher = new ServerEventDispatcher();
	
	/**
	 * Properties shared hashtable.
	 */
	private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();

	/**
	 * This is called while static fields are being initialized, so it must not use the logger,
	 * which is initialized textually later than the static block.
	 */
	private static String getI18NString(String key) { 
		return I18NResourceManager.getI18NResourceManager().
			getString("com.alnolix.i18n.resource.i18nConnectionServices", key);
	}
	
	static {
		// Each helper is keyed by its localized property name and accepts values from 0 to
		// Integer.MAX_VALUE; none is required, so an absent property falls back to a default
		// elsewhere.
		PropertyHelper propertyHelper = new IntPropertyHelper(
				PROPERTYNAME_CONNECTOR_ACTIVATING_RETRIES, 0, Integer.MAX_VALUE);
		propertyHelper.setDescription(getI18NString(
				"ConnectionServices.serverProperties.property.connectorActivatingRetries.tooltip"));
		propertyHelper.setRequired(false); 
		addPropertyHelper(propertyHelper);
		
		propertyHelper = new TimePropertyHelper(
				PROPERTYNAME_CONNECTOR_ACTIVATING_RETRY_PERIOD, 0L, Integer.MAX_VALUE);
		propertyHelper.setDescription(getI18NString(
				"ConnectionServices.serverProperties.property.connectorActivatingRetryPeriod.tooltip"));
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
		
		propertyHelper = new IntPropertyHelper(
				PROPERTYNAME_CONNECTOR_CONNECTING_RETRIES, 0, Integer.MAX_VALUE);
		propertyHelper.setDescription(getI18NString(
				"ConnectionServices.serverProperties.property.connectorConnectingRetries.tooltip"));
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
		
		propertyHelper = new TimePropertyHelper(
				PROPERTYNAME_CONNECTOR_CONNECTING_RETRY_PERIOD, 0L, Integer.MAX_VALUE);
		propertyHelper.setDescription(getI18NString(
				"ConnectionServices.serverProperties.property.connectorConnectingRetryPeriod.tooltip"));
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
		
		propertyHelper = new IntPropertyHelper(
				PROPERTYNAME_APP_NEGOTIATING_RETRIES, 0, Integer.MAX_VALUE);
		propertyHelper.setDescription(getI18NString(
				"ConnectionServices.serverProperties.property.appNegotiatingRetries.tooltip"));
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
		
		propertyHelper = new TimePropertyHelper(
				PROPERTYNAME_APP_NEGOTIATING_RETRY_PERIOD, 0L, Integer.MAX_VALUE);
		propertyHelper.setDescription(getI18NString(
				"ConnectionServices.serverProperties.property.appNegotiatingRetryPeriod.tooltip"));
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
		
		propertyHelper = new TimePropertyHelper(
				PROPERTYNAME_COMM_RESOURCE_POLLING_PERIOD, 0L, Integer.MAX_VALUE);
		propertyHelper.setDescription(getI18NString(
				"ConnectionServices.serverProperties.property.commResourcePollingPeriod.tooltip"));
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
}
		
	
	/**
	 * Predefined logger instance for 'CS.Manager' fully qualified name space.
	 */
	private static final Logger logger = Logger.getLogger("CS.Manager");
	
	/**
	 * Provides eliminating direct creation of either this or related class
	 * objects. This concur with singleton pattern.
	 */
	private ConnectorManager() {
	}

	/**
	 * Static holder for {@link ConnectorManager} object. 
	 * @return static instance of {@link ConnectorManager}.
	 */
	public static ConnectorManager getInstance() {
		// The check and the assignment are not synchronized, so the instance is created lazily on
		// the first call and reused by every later call; main() also assigns the same field from
		// this method.
		if (connectorManager == null)
			connectorManager = new ConnectorManager();
		return connectorManager;
	}

	private static void addPropertyHelper(PropertyHelper propertyHelper) {
		PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
	}
	
	/**
	 * Gets a copy of the internal hashtable of property helpers.
	 * @return The list of property helpers.
	 */
	public static Hashtable getPropertyHelpers() {
		// A new table is returned so callers can add or remove entries without touching the shared
		// static table; the helpers themselves are shared.
		return new Hashtable<String, PropertyHelper>(PROPERTY_HELPERS);
	}
	
	public ConfigProperties getConfigProperties() {
		return configProperties;
	}
	
	/**
	 * Gets factory instance for server's configurator.
	 * @return factory instance.
	 */
	public ConfiguratorFactory getConfiguratorFactory() {
		return configuratorFactory;
	}
	
	/**
	 * Sets factory instance for server's configurator.
	 * @param configuratorFactory for setting
	 */
	public void setConfiguratorFactory(ConfiguratorFactory configuratorFactory) {
		this.configuratorFactory = configuratorFactory;
	}
	
	/**
	 * Gets current configuration descriptor.
	 * @return current configuration descriptor.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}
	
	/** 
	 * Gets the entity that provides natural connector grouping functionality. 
	 * @return Connector group provider 
	 */
	public ConnectorGroupManager getConnectorGroupManager() {
		return connectorGroupManager;
	}
	
	/** 
	 * Gets the entity that processes call requests over comm resources. 
	 * @return Call processor 
	 */
	public CallProcessor getCallProcessor() {
		return callProcessor;
	}
	
	/** Gets the entity that provides scheduling functionality
	 * over group of connectors and associated with them applications.
	 * @return Scheduler instance 
	 */
	public ServiceScheduler getServiceScheduler() {
		return serviceScheduler;
	}
	
	/**
	 * Gets the status of initialization process.
	 * @return true in case connectors configuration and activation complete successfully, false otherwise
	 */
	public boolean isInitialised() {
		return initialised;
	}


	/**
	 * Initializes the ConnectorManager with the specified properties file.
	 * <p>
	 * Initialization process includes following steps:
	 * <ul>
	 * 
	 * <li> setting display name as application name;
	 * <li> loading logging configuration file;
	 * <li> initializing serializable stream provider and starting related daemon;
	 * <li> creating and initializing connectors;
	 * <li> initializing ConnectorGroupManager;
	 * <li> initializing CallProcessor;
	 * <li> initializing Scheduler (if specified);
	 * <li> activating all activable connectors.
	 *</ul>
	 *<p>
	 *Notice: Way of initialization depends on the configurator being used with ConnectorManager.
	 *@see #getConfiguratorFactory()
	 * @param configFileName 
	 * @throws InitialisationException 
	 *
	 */

	public synchronized void initialize(String configFileName) throws InitialisationException {
		// A second call only logs a warning and keeps the existing pool, so configFileName is
		// ignored once initialization has succeeded.
		if (initialised) {
			logger.warning(getAppDisplayName() + " is already initialized");
			return;
		}
		Vector<AbstractConnector> connectors = null;
		propertiesFilename = configFileName;
		try { 
			//loading connector properties from related file
			configProperties = new ConfigProperties();
			FileInputStream is = new FileInputStream(configFileName);
			configProperties.load(is);
			is.close();

			
			//setting display name as application name
			String value = configProperties.getProperty(PROPERTYNAME_DISPLAY_NAME);
			// The new property name wins; the old name is consulted only when the new one is
			// absent, and null leads setAppDisplayName to the built-in default.
			if (value == null) {
				//It's allowed by the deprecated back-compatible schema
				value = configProperties.getProperty(PROPERTYNAME_DISPLAY_NAME_old);
			}
			
			setAppDisplayName(value);

			//loading logging configuration file if given and if system property
			//'java.util.logging.config.file' doesn't present 
			if (System.getProperty("java.util.logging.config.file") == null) {
				logConfigFileName = configProperties.getProperty(PROPERTYNAME_LOG_CONFIG);
				if (logConfigFileName == null) {
					//It's allowed by the deprecated back-compatible schema
					logConfigFileName = configProperties.getProperty(PROPERTYNAME_LOG_CONFIG_old);
				}
				
				if (logConfigFileName != null) {
					connectorManager.configureLogging(logConfigFileName);	
				} else {
					// With no logging file configured, all LogManager handlers are removed, so log
					// output stops until logging is configured again.
					connectorManager.resetLogging();
				}
			}
			
			//setting of logging port
			//if no such attribute is specified default value is used
			value = configProperties.getProperty(PROPERTYNAME_LOGGING_PORT);
			if (value == null) {
				//It's allowed by the deprecated back-compatible schema
				value = configProperties.getProperty(PROPERTYNAME_LOGGING_PORT_old, String.valueOf(DEFAULT_LOGGING_PORT));
			}
			
			// A non-numeric port raises NumberFormatException, which the outer catch turns into
			// InitialisationException and aborts startup.
			loggingPort = Integer.parseInt(value);
			
			//initializing of Serializable Stream Provider (SSP) with port specified
			//in configuration or default 
			value = configProperties.getProperty(PROPERTYNAME_SSP_PORT);
			if (value == null) {
				//It's allowed by the deprecated back-compatible schema
				value = configProperties.getProperty(PROPERTYNAME_SSP_PORT_old, String.valueOf(DEFAULT_SSP_PORT));
			}
			
			int sspPort = Integer.parseInt(value);
			logger.info("Serializable Stream Provider daemon is starting on port " + sspPort + "...");
			// The provider is started and handed to the stream factory before any connector
			// exists, so connectors created afterwards find it in place.
			SerializableStreamProvider provider = SerializableStreamProvider.getInstance();
			provider.initialise(sspPort);
			ConnectorStreamFactory.setSerializableStreamProvider(provider);
			logger.info("Serializable Stream Provider daemon is successfully started");

			//initializing names of available serial ports
			value = configProperties.getProperty(PROPERTYNAME_SERIAL_PORT_NAMES);
			if (value != null) {
				// The list is separated by semicolons, e.g. "COM1;COM2" gives two port names;
				// split never returns null, so the following check always passes.
				String[] names = value.split(";"); 
				if (names != null) {
					AbstractSerialPortConnector.setPortNames(names);
				}
			}
			
			//loading configuration configProperties
			configuration = loadConfiguration(configProperties);

			//creating connectors from specified configuration
			connectors = configuration.getConnectors();
			
			// The event log status list is static and shared by all connectors; later code reads
			// it to decide which events are logged.
			AbstractConnector.setEventLogStatusList(configuration.getEventLogStatList());

			Hashtable<String, ModemDescriptor> modems = configuration.getModemDescriptors();
			
			// Modem descriptors are replaced only when the configuration supplies at least one; an
			// empty table leaves the current ones.
			if (modems != null && modems.size() > 0)  {
				ModemConnector.setModems(modems);
			}
			
			if (connectors != null) {
				int size = connectors.size();
				for (int i = 0; i < size; i++) {
					AbstractConnector connector = connectors.elementAt(i);
					ConnectorRuntimeDescriptor crd = new ConnectorRuntimeDescriptor(connector);
					String name = connector.getName();
					// A duplicate name aborts the whole initialization, but connectors already put
					// into the pool stay there and initialised stays false.
					if (connectorPool.containsKey(name)) {
						throw new InitialisationException("Connector named '" + name
								+ "' already presents in connectors pool");
					}
					connectorPool.put(name, crd);
					try {
						// A connector accepts only one listener; if it already has one, the
						// manager is not registered and only a finest-level message is logged.
						connector.addConnectorListener(connectorManager);
					} catch (TooManyListenersException e) {
						logger.finest("Attempt to add more than one listener of ConnectorEvent");
					}
				}
			} else {
				logger.warning("Actual configuration not contains connectors specified");
			}

			//initializing connectors groups
			connectorGroupManager = new ConnectorGroupManager(this, configuration.getConnectorGroups());

			//initializing CallProcessor
			callProcessor = new CallProcessor(this);

			//initializing scheduler
			try {
				logger.info("Service Scheduler is being initialised...");
				String schedulerConfigFile = configProperties.getProperty(PROPERTYNAME_SCHEDULER_CONFIG);
				if (schedulerConfigFile == null) {
					//It's allowed by the deprecated back-compatible schema
					schedulerConfigFile = configProperties.getProperty(PROPERTYNAME_SCHEDULER_CONFIG_old);
				}
				
				Properties schedulerProperties = null;
				if (schedulerConfigFile != null) {
					schedulerProperties = new Properties();
					schedulerProperties.load(new FileInputStream(schedulerConfigFile));
				}
				// A null properties object is passed when no scheduler file is configured.
				serviceScheduler = new ServiceScheduler(this, schedulerProperties);
				logger.info("Service Scheduler is sucessfully initialised");
			} catch (Exception e) {
				logger.warning("Service scheduler could not be initialised: "+ e.getMessage());
			}

			// activating all connectors from specified configuration				
			activateAllConnectors();
			
			// Set only after every step succeeded; any exception leaves it false so initialize can
			// be called again.
			initialised = true;

			logger.info(getAppDisplayName() + " is initialized");

		} catch (Exception e) {
			// Every failure, including parse and I/O errors, is reported as
			// InitialisationException with the original exception text.
			throw new InitialisationException(e + ": " + getAppDisplayName()
					+ " cannot be initialized");
		}
	}

	/**
	 * Gets the Hashtable of connector type descriptors, which are currently loaded. 
	 * @return Hashtable object with connector type descriptors currently loaded
	 */
	public Hashtable<String, TypeDescriptor> getConnectorTypes() {
		return configuration.getConnectorTypes();
	}

	/**
	 * Gets the Hashtable of application type descriptors, which are currently loaded. 
	 * @return Hashtable object with application type descriptors currently loaded
	 */
	public Hashtable<String, TypeDescriptor> getApplicationTypes() {
		return configuration.getApplicationTypes();
	}

	/**
	 * Gets the application type descriptor, matching to given class name.
	 * @param className is class name to given connection related application
	 * @return Application type descriptor, matching to given connection 
	 */
	public TypeDescriptor getApplicationTypeDesc(String className) {
		TypeDescriptor desc;
		Hashtable<String, TypeDescriptor> types = getApplicationTypes();
		if (types != null) {
			Enumeration<TypeDescriptor> descriptors = types.elements();
			while (descriptors.hasMoreElements()) {
				desc = descriptors.nextElement();
				// className must not be null; the first descriptor whose class name matches is
				// returned, and none gives null.
				if (desc != null && className.equals(desc.getClassName())) {
					return desc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the Hashtable of protocol type descriptors, which are currently loaded. 
	 * @return Hashtable object with protocol type descriptors currently loaded
	 */
	public Hashtable<String, TypeDescriptor> getProtocolTypes() {
		return configuration.getProtocolTypes();
	}

	/**
	 * Gets the Hashtable of connector runtime descriptors.
	 * @return Hashtable of connector runtime descriptors, associated with each connector
	 */
	public Hashtable<String, ConnectorRuntimeDescriptor> getConnectors() {
		// The live pool is returned, not a copy; callers iterating it should lock it as this class
		// does.
		return connectorPool;
	}
	
	/**
	 * Gets current properties for server.
	 * @return Current properties for server
	 */
	public Properties getProperties() {
		// Only values held in the configuration are exported; before initialization the result is
		// empty.
		AdvancedProperties properties = new AdvancedProperties();
		if (configuration != null) {
			properties.setProperty(PROPERTYNAME_CONNECTOR_ACTIVATING_RETRIES, 
					String.valueOf(configuration.getConnectorActivatingRetries()));
			properties.setTimeProperty(PROPERTYNAME_CONNECTOR_ACTIVATING_RETRY_PERIOD, 
					configuration.getConnectorActivatingRetryPeriod());
			properties.setProperty(PROPERTYNAME_CONNECTOR_CONNECTING_RETRIES, 
					String.valueOf(configuration.getConnectorConnectingRetries()));
			properties.setTimeProperty(PROPERTYNAME_CONNECTOR_CONNECTING_RETRY_PERIOD, 
					configuration.getConnectorConnectingRetryPeriod());
			properties.setProperty(PROPERTYNAME_APP_NEGOTIATING_RETRIES, 
					String.valueOf(configuration.getAppNegotiatingRetries()));
			properties.setTimeProperty(PROPERTYNAME_APP_NEGOTIATING_RETRY_PERIOD, 
					configuration.getAppNegotiatingRetryPeriod());
			properties.setTimeProperty(PROPERTYNAME_COMM_RESOURCE_POLLING_PERIOD, 
					configuration.getCommResourcePollingPeriod());
		}

		return properties;
	}
	
	/**
	 * Sets new properties for server
	 * @param properties to be sets
	 */
	public void setProperties(Properties properties) {
		if (configuration != null) {
			AdvancedProperties advancedProperties = new AdvancedProperties(properties);
			// The last argument is the default for each property, e.g. 5 activation retries and a
			// 10000 ms activation retry period.
			configuration.setConnectorActivatingRetries(PropertyUtils.getPropertyValue(
					properties, PROPERTYNAME_CONNECTOR_ACTIVATING_RETRIES, 
					configuration.getConnectorActivatingRetries(), 
					Configuration.DEFAULT_CONNECTOR_ACTIVATING_RETRIES));
			// Time values are parsed as long and narrowed to int, so periods are held in
			// milliseconds within int range.
			configuration.setConnectorActivatingRetryPeriod((int)PropertyUtils.getTimePropertyValue(
					advancedProperties, PROPERTYNAME_CONNECTOR_ACTIVATING_RETRY_PERIOD, 
					configuration.getConnectorActivatingRetryPeriod(), 
					Configuration.DEFAULT_CONNECTOR_ACTIVATING_RETRY_PERIOD));
			configuration.setConnectorConnectingRetries(PropertyUtils.getPropertyValue(
					properties, PROPERTYNAME_CONNECTOR_CONNECTING_RETRIES, 
					configuration.getConnectorConnectingRetries(), 
					Configuration.DEFAULT_CONNECTOR_CONNECTING_RETRIES));
			configuration.setConnectorConnectingRetryPeriod((int)PropertyUtils.getTimePropertyValue(
					properties, PROPERTYNAME_CONNECTOR_CONNECTING_RETRY_PERIOD, 
					configuration.getConnectorConnectingRetryPeriod(), 
					Configuration.DEFAULT_CONNECTOR_CONNECTING_RETRY_PERIOD));
			configuration.setAppNegotiatingRetries(PropertyUtils.getPropertyValue(
					properties, PROPERTYNAME_APP_NEGOTIATING_RETRIES, 
					configuration.getAppNegotiatingRetries(), 
					Configuration.DEFAULT_APPLICATION_NEGOTIATING_RETRIES));
			// Defaults here are 0 negotiation retries and a 2000 ms retry period; a value of 0
			// retries means unlimited in onApplicationCompleted.
			configuration.setAppNegotiatingRetryPeriod((int)PropertyUtils.getTimePropertyValue(
					properties, PROPERTYNAME_APP_NEGOTIATING_RETRY_PERIOD, 
					configuration.getAppNegotiatingRetryPeriod(), 
					Configuration.DEFAULT_APPLICATION_NEGOTIATING_RETRY_PERIOD));
			configuration.setCommResourcePollingPeriod((int)PropertyUtils.getTimePropertyValue(
					properties, PROPERTYNAME_COMM_RESOURCE_POLLING_PERIOD, 
					configuration.getCommResourcePollingPeriod(), 
					Configuration.DEFAULT_COMM_RESOURCE_POLLING_PERIOD));
		}
	}

	/**
	 * Reinitializes whole connectors configuration with the specified properties file.
	 * Configuration is reloaded from file and compared with existing. If there are any 
	 * changes, an updated one becomes active.
	 * @param propertiesFilename Properties file for configuration retrieval
	 * @param initLog whether logging is to be reconfigured
	 * @throws InitialisationException
	 */
	public synchronized void reinitialize(String propertiesFilename, boolean initLog) throws InitialisationException {
		Vector<AbstractConnector> connectors = null;
		boolean reinitialized = false;
		// The file name is remembered so reinitialize() and save() reuse it.
		this.propertiesFilename = propertiesFilename;
		try {
			Properties properties = new Properties();
			FileInputStream is = new FileInputStream(propertiesFilename);
			properties.load(is);
			is.close();

			// changes new display name
			String value = properties.getProperty(PROPERTYNAME_DISPLAY_NAME);
			if (value == null) {
				//It's allowed by the deprecated back-compatible schema
				value = properties.getProperty(PROPERTYNAME_DISPLAY_NAME_old);
			}
			setAppDisplayName(value);

			// reinitializing logger with configuration file
			if (initLog == true) {
				// Unlike initialize, the JVM logging file, when set, is itself re-read through
				// configureLogging.
				logConfigFileName = System.getProperty("java.util.logging.config.file");
				if (logConfigFileName == null) {
					logConfigFileName = properties.getProperty(PROPERTYNAME_LOG_CONFIG);
					if (logConfigFileName == null) {
						//It's allowed by the deprecated back-compatible schema
						logConfigFileName = properties.getProperty(PROPERTYNAME_LOG_CONFIG_old);
					}
				}
				if (logConfigFileName != null) {
					connectorManager.configureLogging(logConfigFileName);
				} else {
					connectorManager.resetLogging();
				}
			}
			
			// The configurator cached at first load is reused, so a different configurator type
			// named in this file has no effect.
			configuration = loadConfiguration(properties);

			// creating connectors from specified configuration
			connectors = configuration.getConnectors();
			// The pool is locked for the whole comparison so that no connector is added or removed
			// between the three passes.
			synchronized(connectorPool) {
				int size = connectors.size();

				// checking of deleted connectors
				Enumeration<String> names = connectorPool.keys();
				// Pass one removes pool entries no longer configured; connectors in use are only
				// marked removable and leave when they disconnect or close.
				while (names.hasMoreElements()) {
					boolean outdated = true;
					String name = names.nextElement();
					for (int i = 0; i < size; i++) {
						AbstractConnector connector = connectors.elementAt(i);
						if (name.equals(connector.getName())) {
							// connector is still configured
							outdated = false;
							break;
						}
					}
					if (outdated == true) {
						removeConnector(name);
						reinitialized = true;
					}
				}

				// looking for new connectors and updating existing
				for (int i = 0; i < size; i++) {
					AbstractConnector newConnector = connectors.elementAt(i);
					String name = newConnector.getName();
					AbstractConnector oldConnector = getConnector(name);
					if (oldConnector != null) {
						// connector with the same name exists
						if (!newConnector.equals(oldConnector)) {
							// configuration parameters have been changed
							oldConnector.initialize(newConnector);
							resetConnector(name);
							reinitialized = true;
						}
					} else {
						// adding new connector
						connectorPool.put(name, new ConnectorRuntimeDescriptor(
								newConnector));
						try {
							newConnector.addConnectorListener(connectorManager);
						} catch (TooManyListenersException e) {
							logger.warning("Attempt to add more then one listener of events 'ConnectorEvent'");
						}
						// New connectors are activated here regardless of their activable flag.
						activateConnector(name);
						reinitialized = true;
					}
				}

				// re-adding connectors to groups
				connectorGroupManager.update(configuration
						.getConnectorGroups());

				// refreshing traceable events items
				Hashtable<String, Boolean> eventsList = configuration.getEventLogStatList();
				if (!AbstractConnector.getEventLogStatusList().equals(eventsList)) {
					AbstractConnector.setEventLogStatusList(eventsList);
					reinitialized = true; 
				}
				
				Hashtable<String, ModemDescriptor> modems = configuration.getModemDescriptors();
				if (modems != null && modems.size() > 0) {
					Enumeration<String> types = modems.keys();
					Hashtable<String, ModemDescriptor> currentModems = ModemConnector.getModems();
					// Stays true only while every configured type matches the current descriptors;
					// one new or changed type replaces the whole table.
					boolean updated = true;
					while (types.hasMoreElements()) {
						String type = types.nextElement();
						ModemDescriptor modemDescriptor = currentModems.get(type);
						if (modemDescriptor == null || !modemDescriptor.equals(modems.get(type))) {
							updated = false;
							break;
						}
					}
					// modem descriptors are replaced only when they differ from the current ones
					if (updated == false) {
						ModemConnector.setModems(modems);
						reinitialized = true;
					}
				}
				
				if (reinitialized == true) {
					logger.info(getAppDisplayName() + " is reinitialized");
					// Event 10 is sent only when something actually changed; an identical file
					// produces no event.
					notifyServerEvent(ServerEvent.EVENT_CONFIGURATIONUPDATED);
				}
			}
		} catch (NullPointerException e) {
			logger.warning("Actual configuration not contains connectors specified");
			throw new InitialisationException(getAppDisplayName() + " cannot be reinitialized");
		} catch (Exception e) {
			throw new InitialisationException(e + ": " + getAppDisplayName()
					+ " cannot be reinitialized");
		}
	}

	/**
	 * Reinitializes whole connectors configuration with the last used properties file.
	 * Configuration is reloaded from file and compared with existing. If there are any 
	 * changes, an updated one becomes active.
	 * @throws InitialisationException
	 */
	public synchronized void reinitialize() throws InitialisationException 
	{
		reinitialize(this.propertiesFilename, false); 
	}

	/**
	 * Removes all handlers from the root logging configuration, which silences logging.
	 */
	public void resetLogging() {
		LogManager.getLogManager().reset();
	}
	
	/**
	 * Configure logger using specified configuration file for that purpose.
	 * @param configFileName Log configuration file name
	 * @throws IOException
	 */
	public void configureLogging(String configFileName) throws IOException {
		// readConfiguration resets the LogManager before reading, so handlers from the previous
		// configuration are discarded.
		connectorManager.logConfigFileName = configFileName;
		//LogManager resets before readConfiguration() to wipe up all 
		//current handlers
		LogManager.getLogManager().readConfiguration(new FileInputStream(configFileName));
	}

	/**
	 * Loads configuration data by means of configurator being used by Server.
	 * @param properties for connnectors config. 
	 * @return Configuration loaded by the configurator
	 */
	protected Configuration loadConfiguration(Properties properties) throws InitialisationException {
		// The configurator is created once and cached; properties decide its type only on this
		// first call.
		if (configurator == null) {
			configurator = configuratorFactory.getConfigurator(properties);
		}

		if (configurator != null) {
			return configurator.getConfiguration();
		} else {
			throw new InitialisationException("Unable to get instance of configurator");
		}
	}

	/**
	 * Stores current configuration of server.
	 * @param propertiesFilename to save in
	 * @throws Exception
	 */
	public void save(String propertiesFilename) throws Exception {
		this.propertiesFilename = propertiesFilename;
		
		Properties properties = new Properties();
		// The current file is read first because the configurator may be created from its
		// properties.
		properties.load(new FileInputStream(propertiesFilename));
		if (configuration != null) {
			// Lock order is configuration, then pool; code holding both should keep this order.
			synchronized (configuration) {
				Vector<AbstractConnector> connectors = null;
				synchronized (connectorPool) {
					// The configuration is rebuilt from the live pool, so renames and additions
					// made at runtime are what gets stored.
					connectors = new Vector<AbstractConnector>(connectorPool.size());
					Enumeration<ConnectorRuntimeDescriptor> elements = connectorPool.elements();
					while (elements.hasMoreElements()) {
						ConnectorRuntimeDescriptor crd = elements.nextElement();
						if (crd != null) {
							connectors.add(crd.getConnector());
						}
					}
				}
				configuration.setConnectors(connectors);
				configuration.setConnectorGroups(new Vector<ConnectorGroup>(connectorGroupManager.getConnectorGroups().values()));
				configuration.setEventLogStatList(AbstractConnector.getEventLogStatusList());
				storeConfiguration(configuration, properties);
			}
		}
	}
	
	/**
	 * Stores current configuration of server.
	 * @throws Exception
	 */
	public void save() throws Exception {
		save(propertiesFilename);
	}

	/**
	 * Sets/saves configuration parameters in configurator being used by Server.
	 * @param config for saving.
	 * @param properties to save by. 
	 */
	protected void storeConfiguration(Configuration config, Properties properties) throws InitialisationException {
		if (configurator == null) {
			configurator = configuratorFactory.getConfigurator(properties);
		}

		if (configurator != null) {
			configurator.setConfiguration(config);
		} else {
			throw new InitialisationException(
					"Unable to get instance of configurator");
		}
	}

	/**
	 * Activates the named connectors configured.
	 * @param name Name of the connector to activate
	 */
	public void activateConnector(String name) {
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null) {
			if (!crd.isActive()) {
				// The last argument selects activation for this transition thread; the retry
				// values come from the current configuration.
				ConnectorStateTransitionThread connectorStateHandler = 
					new ConnectorStateTransitionThread(crd, 
							configuration.getConnectorActivatingRetries(), 
							configuration.getConnectorActivatingRetryPeriod(),
							configuration.getConnectorConnectingRetries(), 
							configuration.getConnectorConnectingRetryPeriod(),
							ConnectorStateTransitionThread.ACTION_ACTIVATE);
				// Activation runs asynchronously; an already active connector starts no thread.
				connectorStateHandler.start();
			}
		} else {
			logger.warning("Connector \"" + name + "\" not found and cannot be activated");
		}
	}

	/**
	 * Activates all of the configured connectors.
	 */
	public void activateAllConnectors() {
		synchronized (connectorPool) {
			Enumeration<String> e = connectorPool.keys();
			while (e.hasMoreElements()) {
					String name = e.nextElement();
					ConnectorRuntimeDescriptor crd = connectorPool.get(name);
					// Only connectors flagged activable are started; others stay passive until
					// activated by name.
					if (crd.getConnector().isActivable()) {
						activateConnector(name);
					}
			}
		}
	}

	/**
	 * Deactivates the named connectors configured.
	 * @param name Name of the connector to deactivate
	 */
	public void deactivateConnector(String name) {
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null) {
			// Deactivation always starts a transition thread, even for a passive connector.
			ConnectorStateTransitionThread connectorStateHandler = 
				new ConnectorStateTransitionThread(crd);
			connectorStateHandler.start();
		} else {
			logger.warning("Connector \"" + name + "\" not found and cannot be deactivated");
		}
	}

	/**
	 * Deactivates all of the configured connectors.
	 */
	public void deactivateAllConnectors() {
		synchronized (connectorPool) {
			Enumeration<String> e = connectorPool.keys();
			while (e.hasMoreElements()) {
				String name = e.nextElement();
				deactivateConnector(name);
			}
		}
	}

	/**
	 * Connects the named connector configured.
	 * Method does not hold control while initiating communication between
	 * application and connector.
	 * @param name Name of the connector to be connected
	 * @param activationRetries number of activation retries.
	 * @param activationRetryTimeout timeout between activation retries
	 * @param connectionRetries number of connection retries
	 * @param connectionRetryTimeout timeout between connection retries
	 */
	public void connectConnector(String name, CallRequest callRequest, int activationRetries, int activationRetryTimeout,
            int connectionRetries, int connectionRetryTimeout) {
		
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null)  {
			ConnectorStateTransitionThread connectorStateHandler = 
				new ConnectorStateTransitionThread(crd,
					activationRetries, activationRetryTimeout,
					connectionRetries, connectionRetryTimeout,
					callRequest);
			connectorStateHandler.start();
		} else {
			// Unlike activate and deactivate, an unknown name is an error here rather than a log
			// warning.
			throw new IllegalArgumentException("Connector \"" + name + "\" not found and cannot be connected");
		}
	}
	
	/**
	 * Connects the named connector configured.
	 * Method does not hold control while initiating communication between
	 * application and connector. Connection is processed in separate thread.
	 * @param name Name of the connector to be connected
	 * @param callRequest CallRequest to be used during connect the connector.
	 */
	public void connectConnector(String name, CallRequest callRequest) {
		connectConnector(name, callRequest, 
				configuration.getConnectorActivatingRetries(), 
				configuration.getConnectorActivatingRetryPeriod(),
				configuration.getConnectorConnectingRetries(), 
				configuration.getConnectorConnectingRetryPeriod());
	}

	/**
	 * Resets the named connector configured
	 * @param name Name of the connector to be reseted
	 */
	public void resetConnector(String name) {
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null) {
			// Reset is a two-step cycle: active connectors are deactivated and reactivated from
			// onConnectorClosed; passive ones are activated at once. A connector in use keeps the
			// resetable flag until it is free.
			synchronized (crd) {
				crd.setResetable(true);
				if (!crd.isInUse()) {
					if (crd.isActive()) {
						deactivateConnector(name);
					} else {
						crd.setResetable(false);
						activateConnector(name);
					}
				} 
			}
		}
	}

	/**
	 * Adds connector by it's name to connector pool.
	 * Saves updated configuration to config file.
	 * @param connector to be added
	 * @throws Exception in case the connector name is already in use
	 */
	public void addConnector(Connector connector) throws Exception	{
		String msg;
		if (connector != null) {
			String name = connector.getName();
			if (getConnector(name) == null) {
				connectorPool.put(name, new ConnectorRuntimeDescriptor(
						(AbstractConnector) connector));
				try {
					((AbstractConnector) connector).addConnectorListener(this);
				} catch (TooManyListenersException e)  {
					logger.warning("Attempt to add more then one listener of events 'ConnectorEvent'");
				}
				if (AbstractConnector.getEventLogStatusList() != null) {
					Boolean b = AbstractConnector.getEventLogStatusList().get("CONNECTOR_ADDED");
					if (b != null && b.booleanValue() == true) {
						logger.info("Connector \"" + name + "\" is added to connector pool");
					}
				}
				notifyServerEvent(ServerEvent.EVENT_CONNECTORADDED, connector);
				// Each addition rewrites the whole configuration through save(), so a failing save
				// propagates after the connector is already in the pool.
				save();
			} else {
				msg = "Unable to add connector \"" + name + "\": this name is already in use"; 
				logger.config(msg);
				notifyServerEvent(msg);
				throw new Exception(msg);
			}
		}
	}
	
	/**
	 * Renames connector with key oldName in the connector pool to newName.
	 * Saves updated configuration to config file in case
	 * of not partOfUpdate.
	 * @param connector to be renamed
	 * @param newName to be changed to
	 * @param partOfUpdate used to handle connector update in case of simple rename
	 * @throws Exception
	 */
	private void renameConnector(Connector connector, String newName, boolean partOfUpdate) throws ItemNotFoundException, ItemAlreadyExistsException, Exception {
		String oldName = connector.getName();
		if (oldName.equals(newName)) {
			return;	
		}
		String msg;
		synchronized (connectorPool) {
			if (getConnector(newName) != null) {
				msg = "Connector name \"" + newName + "\" is already in use";
				logger.config(msg);
				notifyServerEvent(msg);
				throw new ItemAlreadyExistsException(msg);
			}

			if (!connectorPool.containsKey(oldName)) {
				msg = "Connector \"" + oldName + "\" not found and cannot be renamed"; 
				logger.config(msg);
				notifyServerEvent(msg);
				throw new ItemNotFoundException(msg);
			}

			// Group memberships are captured before removal so the connector can rejoin the same
			// groups under its new name.
			ConnectorGroup groups[] = connectorGroupManager.getGroupsOfConnector(oldName);
			connectorGroupManager.removeConnectorFromAllGroups(oldName);

			ConnectorRuntimeDescriptor crd = connectorPool.get(oldName);
			connectorPool.remove(oldName);
			((AbstractConnector) connector).setName(newName);
			// The same runtime descriptor moves to the new key, so state and running applications
			// are kept.
			connectorPool.put(newName, crd);
			
			if (groups != null) {
				for (int i = 0; i < groups.length; i++) {
					connectorGroupManager.addConnectorToGroup(newName, groups[i].getName());
				}
			}
		}
		// When part of an update, the caller sends one event and saves once.
		if (partOfUpdate == false) {
			// notify about renaming connector
			if (AbstractConnector.getEventLogStatusList() != null) {
				Boolean b = AbstractConnector.getEventLogStatusList().get("CONNECTOR_UPDATED");
				if (b != null && b.booleanValue() == true) {
					logger.info("Connector \""
							+ oldName
							+ "\" is renamed to "
							+ "\"" + newName + "\"");
				}
			}
			notifyServerEvent(ServerEvent.EVENT_CONNECTORUPDATED, connector);
			save();
		}
	}

	/**
	 * Renames connector by key oldName in the connector pool to newName.
	 * Saves updated configuration to config file
	 * @param connector to be renamed
	 * @param newName to be changed to
	 * @throws Exception
	 */
	public void renameConnector(Connector connector, String newName) throws ItemNotFoundException, ItemAlreadyExistsException, Exception
	{
		renameConnector(connector, newName, false);
	}
	
	
	/**
	 * Updates connector with key name connector.getName()
	 * in connectorPool. If connector with key newName
	 * is already in use throws ItemAlreadyExistsException. Saves updated
	 * configuration to config file.
	 * @param connector to be updated
	 * @param newName to rename connector in case it's name has been changed
	 * @throws Exception 
	 */
	public void updateConnector(Connector connector, String newName) throws Exception
	{
		if (connector == null) {
			throw new IllegalArgumentException("Connector cannot be null");
		}
		
		if (newName == null) {
			throw new IllegalArgumentException("New name of connector cannot be null");
		}
		
		String name = connector.getName();
		
		String msg;
		AbstractConnector updatedConnector = getConnector(name);
		if (updatedConnector == null) {
			msg = "Connector \"" + name + "\" not longer exists in connector pool and cannot be updated"; 
			logger.config(msg);
			notifyServerEvent(msg);
			throw new ItemNotFoundException(msg);
		}
		
		// The new name is checked before any change so a rejected rename leaves the connector
		// untouched.
		if (!name.equals(newName)) {
			if (getConnector(newName) != null) {
				msg = "Connector name \"" + newName + "\" is already in use";
				logger.config(msg);
				notifyServerEvent(msg);
				throw new ItemAlreadyExistsException(msg);
			}
		}
	
		
		// When the caller passes the pooled instance itself it already holds the new settings;
		// otherwise the settings are copied into the pooled one of the same class.
		if (updatedConnector != connector) {
			if (!connector.getClass().equals(updatedConnector.getClass())) {
				throw new IllegalArgumentException("Connector type mismatch: updating connector must " +
						"be the same type as updated one");
			}
			updatedConnector.initialize((AbstractConnector)connector);
		}
		
		if (!name.equals(newName)) {
			// Renamed with partOfUpdate set so only one event and one save occur.
			renameConnector(updatedConnector, newName, true);	
		}
		
		if (AbstractConnector.getEventLogStatusList() != null) {
			Boolean b = AbstractConnector.getEventLogStatusList().get("CONNECTOR_UPDATED");
			if (b != null && b.booleanValue() == true) {
				logger.info("Connector \""
						+ name + "\" is updated"
						+ (name.equals(newName)?"":" and renamed to \"" + newName + "\""));
			}
		}
		
		notifyServerEvent(ServerEvent.EVENT_CONNECTORUPDATED, updatedConnector);
		save();
		// A reset applies the new settings to an active connector; passive ones pick them up on
		// next activation.
		if (updatedConnector.isActive()) {
			resetConnector(newName);
		}
	}
	
	/**
	 * Updates connector with key name connector.getName()
	 * in connectorPool. Saves updated
	 * configuration to config file.
	 * @param connector to be updated
	 * @throws Exception
	 */
	public void updateConnector(Connector connector) throws Exception {
		if (connector == null) {
			throw new IllegalArgumentException("Connector cannot be null");
		}
		updateConnector(connector, connector.getName());
	}

	/**
	 * Removes a connector from connector pool according to specified name
	 * and propagates changes into configuration file used. A connector in use
	 * is only marked as removable.
	 * @param name is the connector name to be removed by
	 * @return the connector that is removing from connectors pool after deactivation
	 * @throws Exception
	 */
	public Connector removeConnector(String name) throws Exception
	{
		String msg;
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null)
		{
			synchronized (crd)
			{
				// A connector in use is only flagged; it is returned but stays in the pool until
				// the disconnect or close handler removes it.
				if (crd.isInUse()) {
					crd.setRemovable(true);
					return crd.getConnector();
				}
			}
			// Deactivation runs asynchronously, so the pool entry is removed before the connector
			// has necessarily stopped.
			deactivateConnector(name);
			Connector connector;
			synchronized (connectorPool) {
				connectorGroupManager.removeConnectorFromAllGroups(name);
				// A concurrent removal can leave nothing to remove; null is then returned without
				// an event.
				if (connectorPool.remove(name) == null)
				{
					return null;
				} else {
					if (AbstractConnector.getEventLogStatusList() != null) {
						Boolean b = AbstractConnector.getEventLogStatusList().get("CONNECTOR_REMOVED");
						if (b != null && b.booleanValue() == true) {
							logger.info("Connector \"" + name + "\" is removed from connector pool");
						}
					}
					connector =  crd.getConnector();
					notifyServerEvent(ServerEvent.EVENT_CONNECTORREMOVED, connector);
				}
			}
			// Saved outside the pool lock: save takes the configuration lock first, then the pool's.
			save();
			return connector;
		}
		else 
		{
			msg = "Connector \"" + name + "\" not found and cannot be removed";
			logger.config(msg);
			notifyServerEvent(msg);
			return null;
		}
	}
	
	/**
	 * Marks the named connector as activable to be activated.
	 * @param name Name of the connector to be marked as activable  
	 */
	public void setConnectorActivable(String name) {
		AbstractConnector connector = getConnector(name);
		if (connector != null && !connector.isActivable()) {
			connector.setActivable(true);
		}
	}
		
	/**
	 * Gets the usage status of named connector configured.
	 * @param name Name of the connector to check usage
	 * @throws IllegalArgumentException in case named connector was not found
	 * @return if it is currently in use of not
	 */
	public boolean isConnectorInUse(String name) throws IllegalArgumentException 
	{
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null)
		{
			return crd.isInUse();
		} 
		else 
		{
			throw new IllegalArgumentException("Connector \"" + name + "\" not found");
		}
	}
	
	/**
	 * Gets the availability status of named connector configured.
	 * @param name Name of the connector, availability of which to be checked
	 * @throws IllegalArgumentException in case named connector was not found
	 * @return true in case named connector is available
	 */
	public boolean isConnectorAvailable(String name) throws IllegalArgumentException 
	{
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null)
		{
			return crd.isAvailable();
		} 
		else 
		{
			throw new IllegalArgumentException("Connector \"" + name + "\" not found");
		}
	}

	/**
	 * Gets the named connector state configured.
	 * @param name Name of the connector, state of which to be checked
	 * @throws IllegalArgumentException in case named connector was not found
	 * @return the connector state
	 */
	private int getConnectorState(String name) throws IllegalArgumentException 
	{
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null)
		{
			return crd.getState();
		} 
		else 
		{
			throw new IllegalArgumentException("Connector \"" + name + "\" not found");
		}
	}
	
	/**
	 * Gets the status of a connector state.
	 * @param name Name of the connector, state of which to be checked
	 * @throws IllegalArgumentException in case named connector was not found
	 * @return true in case connector state is steady
	 */
	public boolean isConnectorStateSteady(String name) throws IllegalArgumentException 
	{
		// State 0 is steady; 1, 2 and 3 mark activating, deactivating and connecting transitions.
		return getConnectorState(name) == ConnectorRuntimeDescriptor.STATE_STEADY;
	}
	
	/**
	 * Gets the status of a connector activating process.
	 * @param name Name of the connector, state of which to be checked
	 * @throws IllegalArgumentException in case named connector was not found
	 * @return true in case connector activation is in progress
	 */
	public boolean isConnectorActivating(String name) throws IllegalArgumentException 
	{
		return getConnectorState(name) == ConnectorRuntimeDescriptor.STATE_ACTIVATING;
	}
	
	/**
	 * Gets the status of a connector connecting process.
	 * @param name Name of the connector, state of which to be checked
	 * @throws IllegalArgumentException in case named connector was not found
	 * @return true in case connector connection is in progress
	 */
	public boolean isConnectorConnecting(String name) throws IllegalArgumentException 
	{
		return getConnectorState(name) == ConnectorRuntimeDescriptor.STATE_CONNECTING;
	}
	
	/**
	 * Gets the status of a connector deactivating process.
	 * @param name Name of the connector, state of which to be checked
	 * @throws IllegalArgumentException in case named connector was not found
	 * @return true in case connector deactivation is in progress
	 */
	public boolean isConnectorDeactivating(String name) throws IllegalArgumentException 
	{
		return getConnectorState(name) == ConnectorRuntimeDescriptor.STATE_DEACTIVATING;
	}
	
	/**
	 * Interrupts a running state transition of a connector.
	 * @param name Name of the connector, state of which to be changed
	 * @throws IllegalArgumentException in case named connector was not found
	 * @throws IllegalStateException in case there is no state transition to interrupt
	 */
	public void interruptConnectorStateTransition(String name) 
			throws IllegalArgumentException, InterruptedException, IllegalStateException
	{
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null)
		{
			synchronized (crd) {
				// Only a running transition can be interrupted, and its thread must be recorded in
				// the descriptor.
				if (isConnectorStateSteady(name) == true) {
					throw new IllegalStateException("State of connector \"" + name + "\" is not currently being changed its state --> nothing to interrupt");
				} else {
					Thread thread = crd.getStateTransitionThread();
					if (thread != null) { 
						thread.interrupt();
					} else {
						throw new IllegalStateException("Unable to resolve state transition thread of connector \"" + name + "\"");
					}
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("Connector \"" + name + "\" not found");
		}
	}

	/**
	 * Gets named connector configured.
	 * @param name is the name of connector to be retrieved
	 * @return Named connector, or null if not found
	 */
	public AbstractConnector getConnector(String name) 
	{
		if (name != null)
		{
			try
			{
				AbstractConnector connector;
				synchronized (connectorPool) {
					ConnectorRuntimeDescriptor crd = connectorPool.get(name);
					// A missing name gives a null descriptor; the resulting NullPointerException
					// is turned into a null result.
					connector = crd.getConnector();
				}
				return connector;
			}
			catch (NullPointerException e)
			{
				return null;
			}
		} 
		else 
		{
			throw new IllegalArgumentException("Connector name cannot be null");
		}
	}
	
	
	/**
	 * Gets named connector configured.
	 * @param name is the name of connector, descriptor of which is to be retrieved
	 * @return Named connector's descriptor
	 */
	private ConnectorRuntimeDescriptor getConnectorDescriptor(String name) 
	{
		if (name != null)
		{
			try
			{
				ConnectorRuntimeDescriptor descriptor;
				synchronized (connectorPool) {
					descriptor = connectorPool.get(name);
				}
				return descriptor;
			}
			catch (NullPointerException e)
			{
				return null;
			}
		} 
		else 
		{
			throw new IllegalArgumentException("Connector name cannot be null");
		}
	}


	/**
	 * Gets named group of connectors configured.
	 * @param nameTemplate is the name of connectors to be retrieved.
	 * Name template can contain a leading or trailing asterisk as substitution of random number of random chars.
	 * @return Named group of connectors
	 */
	public Connector[] selectConnectors(String nameTemplate) {
		if (nameTemplate == null) {
			throw new IllegalArgumentException("Connector name template cannot be null");
		}
		
		if (nameTemplate.length() == 0) {
			throw new IllegalArgumentException("Connector name template cannot be empty");
		}
		
		Connector[] connectors;
		synchronized (connectorPool) {
			Vector<AbstractConnector> v = new Vector<AbstractConnector>();
			Enumeration<String> names = connectorPool.keys();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				// Templates support one leading or trailing asterisk, e.g. "POS*" matches names
				// starting with "POS", "*01" names ending in "01", and "*" alone matches every
				// name; an inner asterisk only matches literally.
				if (name.equals(nameTemplate)
						|| nameTemplate.endsWith("*") && name.startsWith(nameTemplate.substring(0, nameTemplate.indexOf('*')))
						|| nameTemplate.startsWith("*") && name.endsWith(nameTemplate.substring(nameTemplate.lastIndexOf('*') + 1))) {
					try
					{
						ConnectorRuntimeDescriptor crd = connectorPool.get(name);
						v.add(crd.getConnector());
					} catch (NullPointerException e)
					{
					}
				} 
	
			}
			// An empty array, never null, is returned when nothing matches.
			connectors = new Connector[v.size()];
			v.toArray(connectors);
		}

		return connectors;
	}

	/**
	 * Gets the informational string describing all properties of named connector.
	 * @param name is the name of connector to get information about
	 * @return informational string describing all properties of named connector
	 */
	public String getConnectorInfo(String name) {
		try {
			return getConnector(name).toString();
		} catch (NullPointerException e) {
			logger.warning("Connector '" + name + "' not found");
			// An unknown name gives an empty string and a warning.
			return "";
		}
	}

	/**
	 * Gets named connector's array of {@link Application}s for initialization.
	 * @param name Name of connector, application of which to be retrieved
	 * @return An array of {@link Application}s
	 */
	public Application[] getConnectorApplications(String name) 
	{
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		if (crd != null) {
			return crd.getApplications();
		}
		return null;
	}

	/**
	 * Gets the total connection count over all connectors configured.
	 * @return The sum of connection counts of all connectors configured
	 */
	private int getConnectionCount() 
	{
		synchronized (connectorPool) {
			int connectionCounter = 0;
			Enumeration<ConnectorRuntimeDescriptor> elements = connectorPool.elements();
			while (elements.hasMoreElements()) {
				ConnectorRuntimeDescriptor crd = elements.nextElement();
				// A descriptor with a null connector would throw here; callers rely on every pool
				// entry holding one.
				connectionCounter += crd.getConnector().getConnectionCount();
			}
			return connectionCounter;
		}
	}

	/**
	 * Dynamically tries to load a class by name and create its new instance. If it fails it 
	 * throws exception to notify the caller.
	 * @param className
	 * @return new instance of the class
	 * @throws Exception if the new instance creation was failed 
	 */	
	private static final Object newInstanceOf( String className ) throws Exception
	{
		try
		{
			Class c = Class.forName(className);
			// The class needs an accessible no-argument constructor; any Throwable, including
			// linkage errors, is logged and rethrown as Exception.
			return c.newInstance();
		} catch( Throwable th )
		{
			logger.log(Level.SEVERE, "Failed to find class: "+className, th);
			throw new Exception(th);
		}
	}
	
	/**
	 * Creates new connector of specified type and sets its default display name.
	 * @param type the type of connector to be created
	 * @return created new connector
	 */
	public Connector newConnector(String type) {
		Hashtable<String, TypeDescriptor> types = getConnectorTypes(); 
		if (types != null) {
			TypeDescriptor typeDesc = types.get(type);
			if (typeDesc != null) { 
				try {
					AbstractConnector connector = (AbstractConnector) newInstanceOf(typeDesc.getClassName()); 
					// A display name is set so a new connector is usable before the caller names
					// it.
					connector.setDefaultDisplayName();
					return connector;
				} catch (Exception e) {
					String msg = "New connector of type \"" + type + "\" is not created: " + e.getMessage();
					logger.config(msg);
					notifyServerEvent(msg);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Creates new application of specified type.
	 * @param type the type of application to be created
	 * @return created new application
	 */
	public Application newApplication(String type)
	{
		Hashtable<String, TypeDescriptor> types = getApplicationTypes();
		if (types != null) {
			TypeDescriptor typeDesc = types.get(type);
			if (typeDesc != null) {
				try {
					return (Application) newInstanceOf(typeDesc.getClassName());
				} catch (Exception e) {
					String msg = "New application of type \"" + type + "\" is not created: " + e.getMessage();
					logger.config(msg);
					notifyServerEvent(msg);
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Creates new communication protocol of specified type.
	 * @param type the type of communication protocol to be created
	 * @return created new communication protocol
	 */
	public CommProtocol newProtocol(String type)
	{
		Hashtable<String, TypeDescriptor> types = getProtocolTypes();
		if (types != null) {
			TypeDescriptor typeDesc = types.get(type);
			if (typeDesc != null) {
				try {
					return (CommProtocol) newInstanceOf(typeDesc.getClassName());
				} catch (Exception e) {
					String msg = "New communication protocol of type \"" + type + "\" is not created: " + e.getMessage();
					logger.config(msg);
					notifyServerEvent(msg);
					return null;
				}
			}
		}
		return null;
	}

	public void onConnectorStartedActivation(ConnectorEvent event) {
		try {
			// NullPointerException is ignored silently; other failures are logged at finest, so
			// listener problems never reach the connector.
			notifyServerEvent(ServerEvent.EVENT_CONNECTORACTIVATING, event);
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.finest(e.getMessage());
		}
	}

	public void onConnectorActivated(ConnectorEvent event) {
		try {
			Connector connector = event.getConnector();
			String name = connector.getName();

			ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);

			// A connector missing from the pool gives a null descriptor, and the
			// NullPointerException is swallowed, so the event is dropped.
			synchronized (crd) {
				// change connector's state to "active"
				crd.setActive(true);
			}

			notifyServerEvent(ServerEvent.EVENT_CONNECTORACTIVATED, event);
			
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.finest(e.getMessage());
		}
	}
	
	public void onConnectorStartedConnection(ConnectorEvent event) {
		try {
			notifyServerEvent(ServerEvent.EVENT_CONNECTORCONNECTING, event);
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.finest(e.getMessage());
		}
	}
	
	/**
	 * A limit of 0 or an absent property means unlimited; e.g. with a limit of 4 and connections
	 * summing to 4 the new connection is refused. A non-numeric limit throws NumberFormatException
	 * to the caller.
	 */
	private boolean isConnectionAllowed() {
		// check for connections count limitation
		int maxConnections = 0;
		if (configProperties != null) {
			maxConnections = Integer
					.parseInt(configProperties.getProperty(
							PROPERTYNAME_MAX_CONNECTIONS, "0"));
		}
		if (maxConnections == 0) {
			return true;
		}
		int totalConnections = 0;
		Enumeration<ConnectorRuntimeDescriptor> elements = connectorPool.elements();
		while (elements.hasMoreElements()) {
			Connector connector = elements.nextElement().getConnector();
			totalConnections += connector.getConnectionCount();
		}
		// The connector has already added the new connection, so it is counted here: N
		// connections are admitted.
		if (totalConnections > maxConnections) {
			return false;
		}
		return true;
	}
	
	public void onConnectorConnected(ConnectorEvent event) {
		if (isConnectionAllowed() == false) {
			logger.warning("Limit of connections is exceeded, connector " + event.getConnector().getName() + " has rejected a connection");
			((AbstractConnector)event.getConnector()).disconnect(event.getConnection());
			return;
		}
		
		try {
			AbstractConnector connector = (AbstractConnector) event.getConnector();
			Connection connection = event.getConnection();
			String name = connector.getName();

			try {
				notifyServerEvent(ServerEvent.EVENT_CONNECTORCONNECTED, event);
			} catch (NullPointerException e) {
			} catch (Exception e) {
				logger.finest(e.getMessage());
			}

			AbstractApplication application = (AbstractApplication) connector.getApplication();
			// Each connection gets its own clone of the application, and the connector's
			// application is replaced by that clone.
			application = (AbstractApplication) application.clone();
			connector.setApplication(application);

			try {
				// start of application procedure through applicationRunner 
				application.reinitialize();
				ApplicationRunner applicationRunner = new ApplicationRunner(application, connection, connector.getDelay());
				// The manager is registered before the runner starts so the started event is not
				// missed.
				application.addApplicationEventListener(this);
				applicationRunner.start();
			} catch (Exception e) {
				logger.warning(e + ": Connector \""	+ name + "\" has not been served");
				notifyServerEvent(e.getMessage());
				return;
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.warning(e.getMessage());
			notifyServerEvent(e.getMessage());
		}
		
	}

	public void onConnectorDisconnected(ConnectorEvent event) {
		try {
			Connector connector = event.getConnector();
			Connection connection = event.getConnection();
			String name = connector.getName();
			ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);

			if (connection != null) {
				// Applications on this connection are aborted and waited for before listeners hear
				// about the disconnect.
				abortApplications(connection);
			}

			try {
				notifyServerEvent(ServerEvent.EVENT_CONNECTORDISCONNECTED, event);
			} catch (Exception e) {
				logger.finest(e.getMessage());
			}

			// Deferred removal and reset happen only once the connector has no connection left.
			synchronized (crd) {
				if (!connector.isConnected()) {
					if (crd.isRemovable() == true) {
						// connector is scheduled to be removed -> deactivating it
						deactivateConnector(name);
					} else if (connector instanceof SingleConnectedAbstractConnector 
							&& ((SingleConnectedAbstractConnector)connector).isResetable() == true) {
						// connector is scheduled to be reset -> resetting it
						resetConnector(name);
					}
				}
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.warning(e.getMessage());
			notifyServerEvent(e.getMessage());
		}
	}

	public void onConnectorClosed(ConnectorEvent event) {
		try {
			Connector connector = event.getConnector();
			String name = connector.getName();

			ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);

			synchronized (crd) {
				// change connector's state to "passive"
				crd.setActive(false);
				// Pending removal takes precedence over pending reset when a connector closes.
				if (crd.isRemovable() == true) {
					// connector is scheduled to be removed -> removing it
					removeConnector(name);
				} else if (crd.isResetable() == true) {
					// connector is scheduled to be reset -> resetting it
					crd.setResetable(false);
					// State is set back to steady before reactivating so the new activation starts
					// from a clean state.
					crd.setState(ConnectorRuntimeDescriptor.STATE_STEADY);
					activateConnector(name);
				} 
			}
			
			try {
				notifyServerEvent(ServerEvent.EVENT_CONNECTORCLOSED, event);
			} catch (Exception e) {
				logger.finest(e.getMessage());
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.warning(e.getMessage());
			notifyServerEvent(e.getMessage());
		}

	}

	public void onApplicationStarted(ApplicationEvent event) {
		try {
			Connection connection = event.getConnection();
			Connector connector = connection.getConnector();
			String name = connector.getName();

			AbstractApplication application = (AbstractApplication) event.getApplication();
			String appTitle = application.getName();
			if (appTitle == null) {
				TypeDescriptor desc = getApplicationTypeDesc(application.getClass().getName());
				if (desc != null) {
					appTitle = desc.getDisplayType();
				} else {
					appTitle = application.getType();
				}
			}
			ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
			crd.addApplication(application);

			// notify about started application
			if (AbstractConnector.getEventLogStatusList() != null) {
				Boolean b = AbstractConnector.getEventLogStatusList().get("APPLICATION_STARTED");
				if (b != null && b.booleanValue() == true) {
					logger.info("Application [" + appTitle + "]"
							+ " for connection " + connection.getId() + " on '"
							+ name + "' is started");
				}
			}
			try {
				notifyServerEvent(ServerEvent.EVENT_APPLICATIONSTARTED, event);
			} catch (Exception e) {
				logger.finest(e.getMessage());
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.warning(e.getMessage());
			notifyServerEvent(e.getMessage());
		}
	}

	public void onApplicationStatusUpdated(ApplicationEvent event) {
		try {
			notifyServerEvent(ServerEvent.EVENT_APPLICATIONSTATUSUPDATED, event);
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.finest(e.getMessage());
		}
	}

	public void onApplicationCompleted(ApplicationEvent event) {
		try {
			Connection connection = event.getConnection();

			Connector connector = connection.getConnector();
			String name = connector.getName();

			AbstractApplication application = (AbstractApplication) event.getApplication();
			// The manager is unregistered first so no further events arrive from this finished
			// application.
			application.removeApplicationEventListener(this);
			
			int exitCode = application.getExitCode();
			String appTitle = application.getName();
			if (appTitle == null) {
				TypeDescriptor desc = getApplicationTypeDesc(application.getClass().getName());
				if (desc != null) {
					appTitle = desc.getDisplayType();
				} else {
					appTitle = application.getType();
				}
			}
			ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);

			// notify about ending connection
			if (AbstractConnector.getEventLogStatusList() != null) {
				Boolean b = AbstractConnector.getEventLogStatusList().get("APPLICATION_COMPLETED");
				if (b != null && b.booleanValue() == true) {
					String msg = "Application [" + appTitle + "]" + " for connection " + connection.getId() 
							+ " on '" + name + "' is ";
					// Exit code 0 is success, -1 failure, -2 abort and -3 not connected; other
					// codes get no suffix.
					if (exitCode == Application.EXITCODE_SUCCESS) {
						msg += "completed";
					} else if (exitCode == Application.EXITCODE_FAILURE) {
						msg = "FAILURE: " + msg + "failed";
					} else if (exitCode == Application.EXITCODE_ABORT) {
						msg = "ABORT: " + msg + "aborted";
					} else if (exitCode == Application.EXITCODE_NOTCONNECTED) {
						msg = "NOT CONNECTED: " + msg + "not connected";
					}
					logger.info(msg);
				}
			}

			// The descriptor stops tracking the application before the connection is closed.
			crd.removeApplication(application);
			try {
				notifyServerEvent(ServerEvent.EVENT_APPLICATIONCOMPLETED, event);
			} catch (Exception e) {
				logger.finest(e.getMessage());
			}

			((AbstractConnector) connector).disconnect(connection);
			
			// Only client connectors retry after exit code -3, and the attempt counter grows on
			// every such result.
			if (connector.isClient() && exitCode == Application.EXITCODE_NOTCONNECTED ) {
				crd.setAppNegotiationAttemptCounter(crd.getAppNegotiationAttemptCounter() + 1);
				// trying to reconnect once again to negotiate application with the server
				// in case retrying of application type negotiation is set up
				int appNegotiationRetries = configuration.getAppNegotiatingRetries();
				// Zero configured retries means retry without limit; otherwise retrying stops once
				// the counter reaches the limit.
				if (appNegotiationRetries == 0 ||
						crd.getAppNegotiationAttemptCounter() < appNegotiationRetries) {
					// wait for the retry period in short steps before reconnecting
					int timeout = configuration.getAppNegotiatingRetryPeriod()/10;
					for (int i=0; i<timeout; i++) {
						try {
							Thread.yield();
							Thread.sleep(10);
						} catch (InterruptedException e) {
							;
						}
					}
					((AbstractConnector) connector).connect();
				}
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
			logger.warning(e.getMessage());
			notifyServerEvent(e.getMessage());
		}
	}

	public void onErrorOccured(ConnectorEvent connectorEvent)
	{
		try {
			try {
				notifyServerEvent(ServerEvent.EVENT_ERROROCCURED, connectorEvent);
			} catch (Exception e) {
				logger.finest(e.getMessage());
			}
		} catch (NullPointerException e) {
		}

	}

	/**
	 * Aborts all the applications for given connection.
	 * Method takes connection of event as argument, determines connector 
	 * the connection belongs to then take all necessary steps to abort given 
	 * connection.
	 * @param connection event to retrieve connection  
	 */
	private void abortApplications(Connection connection) {
		Connector connector = connection.getConnector();
		String name = connector.getName();
		ConnectorRuntimeDescriptor crd = getConnectorDescriptor(name);
		Application[] applications = getConnectorApplications(name);
		if (applications != null) {
			for (int i = 0; i < applications.length; i++) {
				Connection appConnection = applications[i].getConnection(); 
				if (appConnection != null 
						&& appConnection.getId() == connection.getId()) {
					applications[i].abort();
					// Blocks the caller, polling every 100 ms until the aborted application stops
					// or completes.
					while (applications[i].isRunning() == true 
							&& applications[i].isCompleted() == false) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							;
						}
					}
					if (crd != null) {
						crd.removeApplication(applications[i]);
					}
				}
			}
		}
	}
	
	/** 
	 * Adds the specified listener on events from connectors, connections and applications. 
	 * @param listener The ServerListener to be added
	 */
	public void addServerListener(ServerListener listener) {
		eventDispatcher.addServerListener(listener);
	}

	/** 
	 * Removes the specified listener on events from connectors, connections and applications. 
	 * @param listener The ServerListener to be removed
	 */
	public void removeServerListener(ServerListener listener) {
		eventDispatcher.removeServerListener(listener);
	}
	
	public void removeAllServerListeners() {
		eventDispatcher.removeAllServerListeners();
	}

	private void notifyServerEvent(int eventId, EventObject originalEvent, String message) {
		ServerEvent event;
		// A message takes precedence: eventId and the original event are then ignored.
		if (message != null) {
			event = new ServerEvent(this, message);
		} else {
			event = new ServerEvent(this, eventId, originalEvent);
		}
		eventDispatcher.dispatchEvent(event);
	}

	/**
	 * Generates and dispatches ServerEvent on specified connector action.
	 * @param eventId status / action of connector reflected in generated event
	 * @param event connector event originated the server one
	 */
	private void notifyServerEvent(int eventId, ConnectorEvent event) {
		notifyServerEvent(eventId, event, null);
	}

	/**
	 * Generates and dispatches ServerEvent on specified application event.
	 * @param eventId id of generated server event, originated from application event
	 * @param event application event previously being set up
	 */
	private void notifyServerEvent(int eventId, ApplicationEvent event) {
		notifyServerEvent(eventId, event, null);
	}

	/**
	 * Generates and dispatches ServerEvent on specified connector action.
	 * @param eventId status / action of connector reflected in generated event
	 * @param connector connector which originated the server event
	 */
	private void notifyServerEvent(int eventId, Connector connector) {
		// The connector is wrapped in a new event so listeners always get an event object.
		notifyServerEvent(eventId, new ConnectorEvent(connector), null);
	}

	/**
	 * Generates and dispatches ServerEvent without an originating event.
	 * @param eventId id of generated server event
	 */
	private void notifyServerEvent(int eventId) {
		notifyServerEvent(eventId, null, null);
	}

	/**
	 * Generates and dispatches ServerEvent with specified message.
	 * @param message notification message to be propagated by notification channels
	 */
	private void notifyServerEvent(String message) {
		// Text messages are sent under id 6, the same id as connector errors.
		notifyServerEvent(ServerEvent.EVENT_ERROROCCURED, null, message);
	}

	public Hashtable getEventLogStatList() {
		return AbstractConnector.getEventLogStatusList();
	}
	
	/**
	 * Gets the logging port.
	 * @return requested logging port.
	 */
	public int getLoggingPort()
	{
		return loggingPort;
	}

	/**
	 * Sets the logging port. 
	 * @param loggingPort to be set.
	 */
	public void setLoggingPort(int loggingPort)
	{
		this.loggingPort = loggingPort;
	}

	/**
	 * Reads the application display name.
	 * @return application display name as String object
	 */
	public String getAppDisplayName() {
		return appDisplayName;
	}

	/**
	 * Updates the application display name.
	 * @param appDisplayName to be set
	 */
	public void setAppDisplayName(String appDisplayName)
	{
		if (appDisplayName != null)
		{
			this.appDisplayName = appDisplayName;
		}
		else
		{
			// Null restores the built-in name including the version.
			this.appDisplayName = "Connection Services " + version;
		}
	}
	
	/**
	 * Gets the version information
	 * @return the version information
	 */
	public String getVersion() {
		return version;
	}
	
	@Override
	public String toString() {
		int totalActive = 0;
		int totalInUse = 0;
		StringBuffer sBuf = new StringBuffer("--------- CONNECTORS STATUS LIST ---------\n#   Name                           Status\n------------------------------------------\n");
		int i = 0;
		Enumeration<ConnectorRuntimeDescriptor> e1 = connectorPool.elements(); 
		while (e1.hasMoreElements()) {
			i++;
			ConnectorRuntimeDescriptor crd = e1.nextElement();
			Format fmt = new Format("%-3d ");
			sBuf.append(fmt.format(i));
			fmt = new Format("%-30.30s ");
			if (crd.isActive()) {
				totalActive ++;
				if (crd.isInUse()) {
					totalInUse ++;
				}
			}
			sBuf.append(fmt.format(crd.getConnector().getName()) + 
					(crd.isActive()?(crd.isInUse()?"In use":"Active"):"Passive") + "\n");
		}
		sBuf.append("------------------------------------------\n" + 
				"Total=" + connectorPool.size() + 
				"  Active=" + totalActive + 
				"  Used=" + totalInUse + "\n");
		sBuf.append("\n" + this.connectorGroupManager.toString() + "\n");

		sBuf.append("\n---------- TRACEABLE EVENTS LIST ---------\n" + 
				"Name                               Status \n" + 
				"------------------------------------------\n");
		// The event log status list must be set before this is called, as initialize does.
		Enumeration<String> e2 = AbstractConnector.getEventLogStatusList().keys();
		while (e2.hasMoreElements()) {
			String name = e2.nextElement();
			boolean enabled = AbstractConnector.getEventLogStatusList().get(name).booleanValue();
			Format fmt = new Format("%-34.34s ");
			sBuf.append(fmt.format(name) + (enabled?"enabled":"disabled") + "\n");
		}

		return sBuf.toString();
	}
	
	/**
	 * The singleton is set from here so the static instance and this object are the same.
	 */
	public static void main(String[] argv) { 
		connectorManager = getInstance();
		connectorManager.setAppDisplayName(null);
		String displayName = connectorManager.getAppDisplayName();
		
		if (argv.length < 1) {
			System.out.println(displayName + ": Usage:  java -cp <classpath> ConnectorManager <configuration file name>");
			return;
		}
		
		try {
			connectorManager.initialize(argv[0]);
			displayName = connectorManager.getAppDisplayName();
		} catch (Exception e) {
			System.err.println(e + "\n" + displayName + " cannot be started");
			return;
		}

    	logger.info(displayName + " is started. OS: " + System.getProperty("os.name") 
    			+ " v" + System.getProperty("os.version"));
    	connectorManager.runCommandDialog(System.in, System.out);
		// After Quit all connectors are deactivated; the threads started for this may still be
		// running when the message below is logged.
		connectorManager.deactivateAllConnectors();
    	logger.info(displayName + " is completed");
	}
	
	/**
	 * Implements a command dialog
	 */
	public void runCommandDialog(InputStream is, PrintStream ps) { 
		String menuLine = "\n" +
			 appDisplayName + " Control Menu:\n" +
			 "---------------------------------------------------------------------------------\n" +
			 " ?                       - Command list\n" +
			 " A                       - Activate all connectors\n" +
			 " A <connector>           - Activate connector named <connector>\n" +
			 " ADD <group>             - Add new connector group named <group>\n" +
			 " ADD <connector> <group> - Add connector <connector> to group <group>\n" +
			 " C <resoruce> <dest>     - Connect comm resource <resource> to destination <dest>\n" +
			 " D                       - Deactivate all connectors\n" +
			 " D <connector>           - Deactivate connector named <connector>\n" +
			 " S <connector>           - Reset connector named <connector>\n" +
			 " L                       - List of loaded connectors and events\n" + 
			 " R                       - Reload configuration\n" +
			 " REM <group>             - Remove connector group named <group>\n" +
			 " REM <connector> <group> - Remove connector <connector> from group <group>\n" +
			 " T                       - Display available types\n" +
			 " V <name>                - View details of connector named <name>\n" +
			 " VERSION                 - System version information\n" +
			 " Quit                    - Exit this command dialog\n" +
			 "---------------------------------------------------------------------------------\n";

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		ps.println(menuLine);
		while (true) {
			ps.print(appDisplayName + ">");
			try {
				String line = reader.readLine();
				// End of input makes readLine return null and ends the dialog as Quit does.
				if (line == null) {
					break;
				}
				if (line.equals("")) {
					continue;
				}
				
				if (line.equals("?")) {
					ps.println(menuLine);
				}
				else if (line.compareToIgnoreCase("L") == 0) {
					ps.println(this);
				}
				else if (line.toUpperCase().startsWith("V ")) {
					// Everything after "V " is the name, spaces included; only a trailing asterisk
					// selects a template.
					String connectorName = line.substring(2);
					Connector[] connectors = null;
					if (connectorName.endsWith("*")) {
						connectors = selectConnectors(connectorName);
					} else {
						Connector connector = getConnector(connectorName);
						if (connector != null) {
							connectors = new Connector[] {connector};
						}
					}
					if (connectors != null && connectors.length > 0) {
						if (connectors.length > 1) {
							ps.println("There are " + connectors.length + " connectors matching with given name template found:");
						}
						for (int i = 0; i < connectors.length; i++) {
							ps.println((i+1) + ". " + getConnectorInfo(connectors[i].getName()));
							Connection[] connections = connectors[i].getConnections();
							if (connections != null && connections.length > 0) {
								ps.println("Connnections active (" + connections.length + "):");
								for (int j = 0; j < connections.length; j++) {
									ps.println(connections[j]);
								}
							}
						}
					} else {
						ps.println("No connector(s) matching with given name template found");
					}
				}
				else if (line.toUpperCase().startsWith("ADD ")) {
					// Arguments are split on single spaces, so extra spaces produce empty parts.
					String[] parts = line.split(" ");
					if (parts.length >= 2) { 
						if (parts.length == 2) {
							connectorGroupManager.addConnectorGroup(parts[1]);
							ps.println("Connector group \"" + parts[1] +"\" is added");
						} else {
							connectorGroupManager.addConnectorToGroup(parts[1], parts[2]);
							ps.println("Connector \"" + parts[1] + "\" is added to connector group \"" + parts[2] + "\"");
						}
					} else {
						ps.println("Not enough parameters in command line. Use: ADD <group> or ADD <connector> <group>");
					}
				} 
				else if (line.compareToIgnoreCase("A") == 0) {
					activateAllConnectors();
				}
				else if (line.toUpperCase().startsWith("A ")) {
					String connectorName = line.substring(2);
					if (connectorName.endsWith("*")) {
						Connector[] connectors = selectConnectors(connectorName);
						if (connectors != null && connectors.length > 0) {
							if (connectors.length > 1) {
								ps.println("There are " + connectors.length + " connectors matching with given name template found");
							}
							for (int i = 0; i < connectors.length; i++) {
								activateConnector(connectors[i].getName());
							}
						} else {
							ps.println("No connector(s) matching with given name template found");
						}
					} else {
						activateConnector(connectorName);
					}
				}
				else if (line.toUpperCase().startsWith("C ")) {
					String[] parts = line.split(" ");
					if (parts.length >= 3) {
						// Calls are handed to the call processor with an adapter; the result is
						// reported asynchronously, not here.
						callProcessor.process(parts[1], new DefaultCallRequest(parts[2]), new CallProcessorAdapter());
					} else {
						ps.println("Not enough parameters in command line. Use: C <resource> <destination>");
					}
				} 
				else if (line.compareToIgnoreCase("D") == 0) {
					deactivateAllConnectors();
				}
				else if (line.toUpperCase().startsWith("D ")) {
					String connectorName = line.substring(2);
					if (connectorName.endsWith("*")) {
						Connector[] connectors = selectConnectors(connectorName);
						if (connectors != null && connectors.length > 0) {
							if (connectors.length > 1) {
								ps.println("There are " + connectors.length + " connectors matching with given name template found");
							}
							for (int i = 0; i < connectors.length; i++) {
								deactivateConnector(connectors[i].getName());
							}
						} else {
							ps.println("No connector(s) matching with given name template found");
						}
					} else {
						deactivateConnector(connectorName);
					}
				}
				else if (line.compareToIgnoreCase("R") == 0) {
					// Reload also reconfigures logging, unlike reinitialize().
					reinitialize(propertiesFilename, true);
					ps.println(this);
				}
				else if (line.toUpperCase().startsWith("REM ")) {
					String[] parts = line.split(" ");
					if (parts.length >= 2) {
						if (parts.length == 2) {
							connectorGroupManager.removeConnectorGroup(parts[1]);
							ps.println("Connector group \"" + parts[1] + "\" is removed");
						} else {
							connectorGroupManager.removeConnectorFromGroup(parts[1], parts[2]);
							ps.println("Connector \"" + parts[1] + "\" is removed from connector group \"" + parts[2] + "\"");
						}
					} else {
						ps.println("Not enough parameters in command line. Use: REM <group> or REM <connector> <group>");
					}
				}
				else if (line.toUpperCase().startsWith("S ")) {
					resetConnector(line.substring(2));
				}
				else if (line.compareToIgnoreCase("T") == 0) {
					Hashtable<String, TypeDescriptor> connectorTypes = getConnectorTypes(); 
					Hashtable<String, TypeDescriptor> applicationTypes = getApplicationTypes();
					Hashtable<String, TypeDescriptor> protocolTypes = getProtocolTypes();
					Enumeration<TypeDescriptor> types = connectorTypes.elements();
					TypeDescriptor desc;
					ps.println("Available connector types:\n-------------------------");
					while (types.hasMoreElements()) {
						desc = types.nextElement();
						ps.println(desc.toString());
					}
					
					types = applicationTypes.elements();
					ps.println("\nAvailable application types:\n---------------------------");
					while (types.hasMoreElements()) {
						desc = types.nextElement();
						ps.println(desc.toString());
					}
					
					types = protocolTypes.elements();
					ps.println("\nAvailable protocol types:\n------------------------");
					while (types.hasMoreElements()) {
						desc = types.nextElement();
						ps.println(desc.toString());
					}
				}
				else if (line.compareToIgnoreCase("VERSION") == 0) {
					ps.println(ProductInfo.getServerString(true));
				}
				else if (line.compareToIgnoreCase("QUIT") == 0) {
					break;
				} else {
					ps.println("Invalid command: " + line);
				}
				
			} catch (Exception e) {
				logger.warning(e.getMessage());
				// Errors keep the dialog running; only I/O errors reprint the menu.
				if (e instanceof IOException) {
					ps.println(menuLine);
				}
			} 
		}
	}
}
