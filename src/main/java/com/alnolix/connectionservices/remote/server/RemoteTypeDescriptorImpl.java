package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.server.config.ConfigurationDescriptor;
import com.alnolix.connectionservices.server.config.TypeDescriptor;
import com.alnolix.connectionservices.util.PropertyHelper;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Holds a client-side working copy of a TypeDescriptor. Setters change only the copy until
 * applyChanges writes it back, and reset discards it.
 */
public class RemoteTypeDescriptorImpl extends UnicastRemoteObject implements RemoteTypeDescriptor {

	TypeDescriptor typeDescriptor;

	private String type;
	private String className;
	private String displayType;
	private String description;
	private String defaultConfig;
	private Hashtable propertyHelpers;
	private Hashtable configurations;

	public RemoteTypeDescriptorImpl(int port, TypeDescriptor td) throws RemoteException {
		super(port);

		setTypeDescriptor(td);
	}

	/**
	 * Sets type descriptor and apply changes to the object's properties
	 * @param td
	 * @throws RemoteException
	 */
	public void setTypeDescriptor(TypeDescriptor td) throws RemoteException {
		typeDescriptor = td;

		// Every field is read again from td, which is how reset drops the edits made since the
		// last apply.
		this.type = td.getType();
		this.className = td.getClassName();
		this.displayType = td.getDisplayType();
		this.description = td.getDescription();
		this.defaultConfig = td.getDefaultConfig();
		this.propertyHelpers = td.getPropertyHelpers();
		this.configurations = td.getConfigurations();
	}

	public String getType() throws RemoteException {
		return type;
	}

	public void setType(String type) throws RemoteException {
		this.type = type;
	}

	public String getClassName() throws RemoteException {
		return className;
	}

	public void setClassName(String className) throws RemoteException {
		this.className = className;
	}

	public String getDisplayType() throws RemoteException {
		return displayType;
	}

	public void setDisplayType(String displayType) throws RemoteException {
		this.displayType = displayType;
	}

	public String getDescription() throws RemoteException {
		return description;
	}

	public void setDescription(String description) throws RemoteException {
		this.description = description;
	}

	public String getDefaultConfig() throws RemoteException {
		return defaultConfig;
	}

	public void setDefaultConfig(String defaultConfig) throws RemoteException {
		this.defaultConfig = defaultConfig;
	}

	public Hashtable getPropertyHelpers() throws RemoteException {
		return propertyHelpers;
	}

	public void setPropertyHelpers(Hashtable propertyHelpers) throws RemoteException {
		this.propertyHelpers = propertyHelpers;
	}

	public Hashtable getConfigurations() throws RemoteException {
		return configurations;
	}

	public void setConfigurations(Hashtable configurations)
			throws RemoteException {
		this.configurations = configurations;
	}


	/**
	 * Adds file configuration to the list of type configurations
	 */
	public void addConfigurationDescriptor(ConfigurationDescriptor desc) throws java.rmi.RemoteException {
		if(configurations==null)
			configurations = new Hashtable();

		// Entries are keyed by descriptor name, so adding a descriptor with an existing name
		// replaces the old one.
		configurations.put(desc.getName(), desc);
	}

	/**
	 * Removes configuration descriptor from list by name
	 */
	public void removeConfigurationDescriptor(String name) throws java.rmi.RemoteException {
		configurations.remove(name);
	}

	/**
	 * Returns the file name if the file lies inside the server's folder, the folder it was
	 * started from, where the relative paths of its configuration start
	 * @throws IOException if the file is outside that folder
	 */
	static String serverFileName(String fileName) throws IOException {
		// Both sides are canonical, so ".." and symbolic links are resolved before the check.
		// Path.startsWith compares whole name elements. With the server started in /srv/app,
		// "/srv/app2/x" is rejected and "conf/x" is accepted.
		if (!new File(fileName).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath())) {
			throw new IOException("File " + fileName + " is outside the server's folder");
		}
		return fileName;
	}

	/**
	 * Loads properties from specified file inside the server's folder
	 */
	public Properties loadProperties(String fileName) throws java.rmi.RemoteException {
		try {
			return PropertyHelper.loadProperties(serverFileName(fileName));
		} catch(Exception e) {
			// Only the message reaches the client; the cause and the stack trace are dropped.
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Saves properties into specified file inside the server's folder
	 */
	public void saveProperties(Properties p, String fileName) throws java.rmi.RemoteException {
		try {
			PropertyHelper.saveProperties(p, serverFileName(fileName));
		} catch(Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}	

	/**
	 * Applies all properties to the server
	 */
	public void applyChanges() throws RemoteException {

		// Only display type, description, default config and configurations are written back.
		// Type, class name and property helpers stay local. The locks are taken typeDescriptor
		// first, then configurations, and code taking both should keep that order.
		synchronized(typeDescriptor) { // create lock to prevent from concurrent changes
			typeDescriptor.setDisplayType(displayType);
			typeDescriptor.setDescription(description);
			typeDescriptor.setDefaultConfig(defaultConfig);

			if(configurations!=null)
				synchronized(configurations) {
					typeDescriptor.setConfigurations(configurations);
				}
		}

		// Saving runs outside the lock. If the save fails, the applied values still stay in
		// typeDescriptor.
		try {
			// save changes to disk
			RemoteConnectorManagerImpl.getInstance().save();
		} catch(Exception e) {
			throw new RemoteException(e.getMessage());
		}

	}

	public void reset() throws RemoteException {
		setTypeDescriptor(typeDescriptor);
	}

}
