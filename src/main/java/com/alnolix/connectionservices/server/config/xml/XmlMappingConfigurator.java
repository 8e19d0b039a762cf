package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.Connector;
import com.alnolix.connectionservices.connector.serialportconnector.ModemDescriptor;
import com.alnolix.connectionservices.protocol.CommProtocol;
import com.alnolix.connectionservices.server.InitialisationException;
import com.alnolix.connectionservices.server.config.Configurable;
import com.alnolix.connectionservices.server.config.Configuration;
import com.alnolix.connectionservices.server.config.TypeDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingResolver;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The Connection Services configurator using Castor mapping technology.
 */
public final class XmlMappingConfigurator
	implements Configurable
{
	// Constants

	/** The system property name for the mapping configuration file name. */
	public static final String
			PROPERTYNAME_MAPPING_CONFIG = "cs.mappingConfig",
			// Deprecated, for backward compatibility:
			PROPERTYNAME_MAPPING_CONFIG_old = "MAPPING_CONFIG";

	/**
	 * The extension mapping file name; the new property wins over the deprecated one, and
	 * MappingEntityResolver only expands an entity whose system id equals this name exactly.
	 */
	public static final String
			PROPERTYNAME_MAPPING_EXT = "cs.mappingExt",
			// Deprecated, for backward compatibility:
			PROPERTYNAME_MAPPING_EXT_old = "MAPPING_EXT";

	/** The system property name for the Connection Services XML configuration file name. */
	public static final String
			PROPERTYNAME_CS_CONFIG = "cs.serverConfig",
			// Deprecated, for backward compatibility:
			PROPERTYNAME_CS_CONFIG_old = "CS_CONFIG";

	public static final String PROPERTYNAME_SERIALPORT_SCHEMA = "cs.serialPortSchema";

	/** The system property name for the Modem configuration file name. */
	public static final String
			PROPERTYNAME_MODEM_CONFIG = "cs.modemConfig",
			// Deprecated, for backward compatibility:
			PROPERTYNAME_MODEM_CONFIG_old = "MODEM_CONFIG";

	/** Creates the configurator. */
	public XmlMappingConfigurator(Properties pool)
			throws InitialisationException
	{
		initialize(pool);
	}

	protected void loadMapping(String aMappingFile, String aMappingExtFile)
	throws IOException {
	}

	protected void initialize(Properties pool)
		throws InitialisationException
	{
		logger.info("XmlMappingConfigurator is being initialised...");

		mappingFile = getMappingFileName(pool);
		mappingExtFile = getMappingExtFileName(pool);
		xmlDocument = getXmlDocumentName(pool);
		modemConfig = getModemXmlDocumentName(pool);

		try {
			// Merge all extended mapping resources into the loaded mapping
			mapping.setEntityResolver(new MappingEntityResolver());
			try {
				logger.info("Loading Connection Services configuration from file " + mappingFile + " ...");

				// The name is first tried as a path or URL; on any failure it is looked up as a
				// class path resource, whose own failure ends initialisation.
				mapping.loadMapping(mappingFile);
			} catch (Exception e) {
				mapping.loadMapping(getClass().getClassLoader().getResource(mappingFile));
			}
			logger.info("Connection Services configuration is successfully loaded");

			// Get list of descriptors of classes supported
			MappingResolver resolver = mapping.getResolver(Mapping.XML);
			Enumeration classes = resolver.listDescriptors();
			// An empty enumeration passes this check; only a null one is rejected.
			if (classes == null) {
				throw new InitialisationException("Mapping does not specify any classes");
			}

			// Iterate through list of connector descriptors
			while (classes.hasMoreElements()) {
				XMLClassDescriptor classDesc = (XMLClassDescriptor) classes.nextElement();
				Class c = classDesc.getJavaClass();
				String type = classDesc.getXMLName();
				String displayType = type;
				String description = "";
				Hashtable propertyHelpers = null;

				Method method;

				// Try to get attributes of class helping to create client applications
				try {
					// These static lookups are optional: any failure, including a missing method
					// or a non-static one invoked with a null target, keeps the defaults set
					// above.
					method = c.getMethod("getDisplayType");
					displayType = (String) method.invoke(null);
				} catch (Exception e) {
					// The class does not implement such method, go ahead
				}
				try {
					method = c.getMethod("getTypeDescription");
					description = (String) method.invoke(null);
				} catch (Exception e) {
					// The class does not implement such method, go ahead
				}
				try {
					method = c.getMethod("getPropertyHelpers");
					propertyHelpers = (Hashtable) method.invoke(null);
				} catch (Exception e) {
					// The class does not implement such method, go ahead
				}

				// Process class
				if (isImplementationOf(Connector.class, c) && isInstantiable(c)) {
					connectorTypes.put(type,
						new TypeDescriptor(type, c.getName(), displayType, description, null, propertyHelpers, null));
				} else if (isImplementationOf(Application.class, c) && isInstantiable(c)) {
					applicationTypes.put(type,
						new TypeDescriptor(type, c.getName(), displayType, description, null, propertyHelpers, null));
				} else if (isImplementationOf(CommProtocol.class, c) && isInstantiable(c)) {
					protocolTypes.put(type,
						new TypeDescriptor(type, c.getName(), displayType, description, null, propertyHelpers, null));
				}
			}
			logger.info("XmlMappingConfigurator is successfully initialised");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing mapping file, is reported as
			// InitialisationException carrying only the cause's text.
			throw new InitialisationException(e.toString());
		}
	}

	/**
	 * Loads the connector configurations from the XML document.
	 */
	public Configuration getConfiguration()
		throws InitialisationException
	{
		ConfigurationData config = null;
		Date initializationDate = new Date();

		try {
			Unmarshaller unmarshaller = new Unmarshaller(mapping);
			unmarshaller.setValidation(true);
			unmarshaller.setDebug(true);

			File file = new File(xmlDocument);
			// The file's modification time becomes the initialisation date of every connector; for
			// a missing file this is the epoch, though reading it then fails anyway.
			initializationDate = new Date(file.lastModified());

			try (FileReader fileReader = new FileReader(file)) {
				config = (ConfigurationData) unmarshaller.unmarshal(fileReader);
			}

			// The unmarshalled configuration gets the type tables built from the mapping, not
			// anything read from the document.
			config.setConnectorTypes(connectorTypes);

			// Update descriptors of applications with those obtained from XML document
			ApplicationTypesData appTypesData = config.getApplicationTypesData();
			if (appTypesData != null) {
				Vector<TypeDescriptor> appTypeDescriptors = appTypesData.typeDescriptors;
				if (appTypeDescriptors != null) {
					int size = appTypeDescriptors.size();
					for (int i = 0; i < size; i++) {
						TypeDescriptor desc = appTypeDescriptors.get(i);
						String type = desc.getType();
						TypeDescriptor appTypeDesc = applicationTypes.get(type);
						// Every application type named in the document must already be known from
						// the mapping; an unknown type aborts loading.
						if (appTypeDesc == null) {
							throw new InitialisationException("Mapping for application of type \"" + type +
								"\" is not defined. Check attributes \"type\" of elements <descriptor> in applications configuration.");
						}
						// Only values present in the document override the mapping defaults; nulls
						// leave the registered descriptor unchanged. These updates change the
						// shared applicationTypes entries, so they persist across later calls.
						String displayType = desc.getDisplayType();
						if (displayType != null) {
							appTypeDesc.setDisplayType(displayType);
						}
						String description = desc.getDescription();
						if (description != null) {
							appTypeDesc.setDescription(description);
						}
						String defaultConfig = desc.getDefaultConfig();
						if (defaultConfig != null) {
							appTypeDesc.setDefaultConfig(defaultConfig);
						}
						Hashtable configurations = desc.getConfigurations();
						if (configurations != null) {
							appTypeDesc.setConfigurations(desc.getConfigurations());
						}
					}
				}
			}

			// Restore descriptors of applications
			config.setApplicationTypes(applicationTypes);

			// Restore descriptors of protocols
			config.setProtocolTypes(protocolTypes);

			// Get modems descriptors information
			try {
				// Modem data is optional: a missing or invalid modem file only logs a warning and
				// leaves the modem descriptors unset.
				Vector<ModemDescriptor> modems = getModems(modemConfig);
				config.setModemDescriptors(modems);
			} catch (Exception e) {
				logger.warning("Unable to get modem descriptors: " + e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new InitialisationException(e.toString());
		}

		ConnectorsData connectorsPool = config.getConnectorsData();
		if (connectorsPool != null) {
			// Set initialization date of each connector
			Vector<AbstractConnector> connectorsList = connectorsPool.getConnectors();
			// Assumes getConnectors() returns a non-null list whenever the connectors data exists.
			int size = connectorsList.size();
			for (int i = 0; i < size; i++) {
				AbstractConnector connector = connectorsList.elementAt(i);
				connector.setInitializationDate(initializationDate);
			}
		} else {
			// Connectors pool is empty
			connectorsPool = new ConnectorsData();
		}

		return config;
	}

	/**
	 * Stores the connector configurations to the XML document.
	 */
	public void setConfiguration(Configuration config)
		throws InitialisationException
	{
		try {
			// The configuration file is overwritten in place; a failure while marshalling can
			// leave it partly written.
			FileWriter writer = new FileWriter(xmlDocument);
			Marshaller marshaller = new Marshaller(writer);
			marshaller.setMapping(mapping);
			marshaller.setMarshalExtendedType(true);
			marshaller.setSuppressXSIType(true);
			marshaller.setMarshalAsDocument(true);
			marshaller.marshal(config);

			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new InitialisationException(e.toString());
		}
	}

	protected Vector<ModemDescriptor> getModems(String configFileName)
		throws Exception
	{
		Unmarshaller unmarshaller = new Unmarshaller(mapping);
		unmarshaller.setValidation(true);
		unmarshaller.setDebug(true);

		File file = new File(configFileName);

		FileReader fileReader = new FileReader(file);
		ModemData modemData = (ModemData) unmarshaller.unmarshal(fileReader);
		fileReader.close();

		// Returns null when the document unmarshals to nothing.
		return (modemData != null) ? modemData.modems : null;
	}

	/**
	 * Loads the XML schema and gets connector options from it.
	 */
	protected void loadXmlSchemaOptions(String fileName)
		throws InitialisationException
	{
		// Load XML document
		Document document;
		try {
			document = new XmlDomLoader(fileName).getDocument();
		} catch (XmlDocumentNotLoadedException e) {
			System.out.println("XmlConnectorInitializer(): ERROR: Connector initialization failed");
			throw new InitialisationException(e.toString());
		}
		Element element = document.getDocumentElement();

		// Retrieve list of connector types supported
		Vector<Node> nodes = XmlUtils.getChildNodesByName(element,
			XmlUtils.toGlobalName("complexType"), "Connector");
		// Only a single complexType named Connector is inspected; the matching choice nodes are
		// looked up but not kept.
		if ((nodes != null) && (nodes.size() == 1)) {
			Node node = nodes.get(0);
			nodes = XmlUtils.getChildNodesByTagName(node, XmlUtils.toGlobalName("choice"));
		}
	}

	/**
	 * Returns the file name for the mapping.
	 * If the <code>MAPPING_CONFIG</code> option is not defined, the
	 * name <code>schema/CSMapping.xml</code> is used instead.
	 */
	protected static String getMappingFileName(Properties pool)
	{
		String value = pool.getProperty(PROPERTYNAME_MAPPING_CONFIG);
		if (value != null) {
			return value;
		}
		// The new property name takes precedence over the deprecated one; the default applies only
		// when neither is set.
		return pool.getProperty(PROPERTYNAME_MAPPING_CONFIG_old, "schema/CSMapping.xml");
	}

	/**
	 * Returns the name for the extended mapping file.
	 */
	protected static String getMappingExtFileName(Properties pool)
	{
		String value = pool.getProperty(PROPERTYNAME_MAPPING_EXT);
		if (value != null) {
			return value;
		}
		return pool.getProperty(PROPERTYNAME_MAPPING_EXT_old, "schema/CSMappingExt.xml");
	}

	/**
	 * Returns the name for the Connection Services XML configuration file.
	 * <p>
	 * If the <code>CS_CONFIG</code> option is not defined, the default
	 * configuration file name <code>ConnectionServices.xml</code>
	 * from <code>config/servers</code> sub-directory is used.
	 * </p>
	 */
	protected static String getXmlDocumentName(Properties pool)
	{
		String value = pool.getProperty(PROPERTYNAME_CS_CONFIG);
		if (value != null) {
			return value;
		}
		return pool.getProperty(PROPERTYNAME_CS_CONFIG_old, "config/servers/ConnectionServices.xml");
	}

	/**
	 * Returns the name for the serial port XML schema document.
	 * <p>
	 * If the <code>cs.serialPortSchema</code> option is not defined, the default
	 * name <code>SerialPort.xsd</code> is used.
	 * </p>
	 */
	protected static String getSerialPortSchemaName(Properties pool)
	{
		return pool.getProperty(PROPERTYNAME_SERIALPORT_SCHEMA, "SerialPort.xsd");
	}

	/**
	 * Returns the name for the modem XML configuration file.
	 * <p>
	 * If the <code>MODEM_CONFIG</code> option is not defined, the default
	 * configuration file name <code>Modems.xml</code> from
	 * <code>config/servers</code> sub-directory is used.
	 * </p>
	 */
	protected static String getModemXmlDocumentName(Properties pool)
	{
		String value = pool.getProperty(PROPERTYNAME_MODEM_CONFIG);
		if (value != null) {
			return value;
		}
		return pool.getProperty(PROPERTYNAME_MODEM_CONFIG_old, "config/servers/Modems.xml");
	}

	/**
	 * Returns <code>true</code> if the class or one of its ancestors implements specified interface.
	 */
	public static boolean isImplementationOf(Class interfaceClass, Class c)
	{
		// Only direct interfaces of the class and its superclasses are compared by identity, so an
		// interface reached through another interface is not detected.
		while (c != null) {
			Class interfaces[] = c.getInterfaces();
			if (interfaces != null) {
				for (int i = 0; i < interfaces.length; i++) {
					if (interfaces[i] == interfaceClass) {
						return true;
					}
				}
			}
			c = c.getSuperclass();
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if specified class is concrete and defined as public.
	 * This means that class can be instantiated by the <code>newInstance()</code> method.
	 */
	public static boolean isInstantiable(Class c)
	{
		int mod = c.getModifiers();
		// Interfaces and abstract or non-public classes are rejected; constructor visibility is
		// not checked.
		if (Modifier.isInterface(mod) || Modifier.isAbstract(mod) || !Modifier.isPublic(mod)) {
			return false;
		}
		return true;
	}

	// Data

	/** The Castor mapping manager. */
	protected Mapping mapping = new Mapping();

	/** The map containing descriptors of supported connector types, indexed by their types names. */
	protected Hashtable<String, TypeDescriptor> connectorTypes = new Hashtable<String, TypeDescriptor>();

	/** The map containing descriptors of supported application types, indexed by their types names. */
	protected Hashtable<String, TypeDescriptor> applicationTypes = new Hashtable<String, TypeDescriptor>();

	/** The map containing descriptors of supported protocol types, indexed by their types names. */
	protected Hashtable<String, TypeDescriptor> protocolTypes = new Hashtable<String, TypeDescriptor>();

	/** Mapping file name */
	protected String mappingFile;

	/** Mapping extension file name */
	protected String mappingExtFile;

	/** XML document name. */
	protected String xmlDocument;

	/** Modem configuration name. */
	protected String modemConfig;

	/**
	 * Resolves the extended mapping entity by concatenating the contents
	 * of all resources with that name into a single mapping.
	 */
	private class MappingEntityResolver implements EntityResolver {

		private String openingTag = "<mapping>";
		private String closingTag = "</mapping>";

		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException {
			if ((systemId != null) && (systemId.equals(mappingExtFile))) {
				// Every resource of this name on the system class path is merged, so each jar may
				// contribute its own extension mapping; with none found the result is an empty
				// mapping element.
				Enumeration<URL> urls = ClassLoader.getSystemResources(mappingExtFile);
				StringBuffer sBuf = new StringBuffer();
				sBuf.append(openingTag);
				while (urls.hasMoreElements()) {
					URL url = urls.nextElement();
					InputStream is = url.openStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					// Read up to the end of the resource, then closed.
					String line;
					while ((line = br.readLine()) != null) {
						// Each resource's own mapping tags are stripped so that only one outer
						// pair wraps the merged content; the tags are used as regular expressions,
						// which is fine since they hold no special characters.
						line = line.replaceAll(openingTag, "");
						line = line.replaceAll(closingTag, "");
						sBuf.append(line);
					}
					br.close();
				}
				sBuf.append(closingTag);
				return new InputSource(new StringReader(sBuf.toString()));
			} else {
				// Returning null lets the parser resolve every other entity in its default way.
				return null;
			}
		}

	}

}
