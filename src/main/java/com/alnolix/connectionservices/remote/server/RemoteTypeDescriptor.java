package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.server.config.ConfigurationDescriptor;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Defines RMI interface to access <tt>TypeDescriptor</tt>
 * 
 * @see TypeDescriptor
 */
public interface RemoteTypeDescriptor extends java.rmi.Remote {

	/**
	 * Gets unique uid for connection configuration
	 * @return String
	 */
	public String getType()	throws java.rmi.RemoteException;

	/**
	 * Gets class name
	 * @return String
	 */
	public String getClassName() throws java.rmi.RemoteException;
	
	/**
	 * Gets display type of connection configuration
	 * @return String
	 */	
	public String getDisplayType() throws java.rmi.RemoteException;

	/**
	 * Sets display type of connection configuration
	 */
	public void setDisplayType(String displayType) throws java.rmi.RemoteException;

	/**
	 * Gets description of this type configuration
	 * @return String describes connection configuration
	 */
	public String getDescription() throws java.rmi.RemoteException;

	/**
	 * Sets description of this type configuration
	 * @param description 
	 */
	public void setDescription(String description)	throws java.rmi.RemoteException;

	/**
	 * Gets default title of configuration 
	 * @return String
	 */
	public String getDefaultConfig() throws java.rmi.RemoteException;

	/**
	 * Sets default title of configuration
	 * @param defaultConfig name of default configuration
	 */
	public void setDefaultConfig(String defaultConfig) throws java.rmi.RemoteException;

	/**
	 * Gets property helpers
	 * @return Hashtable which contains {@link PropertyHelper}
	 * @see PropertyHelper
	 */
	public Hashtable getPropertyHelpers() throws java.rmi.RemoteException;

	/**
	 * Gets configurations
	 * @return Hashtable which contains {@link ConfigurationDescriptor}
	 * @see ConfigurationDescriptor
	 */
	public Hashtable getConfigurations() throws java.rmi.RemoteException;

	/**
	 * Adds file configuration to the list of type configurations
	 */
	public void addConfigurationDescriptor(ConfigurationDescriptor desc) throws java.rmi.RemoteException;

	/**
	 * Removes configuration descriptor from list by name
	 */
	public void removeConfigurationDescriptor(String name)	throws java.rmi.RemoteException;

	
	/**
	 * Loads properties from specified file
	 */
	public Properties loadProperties(String fileName) throws java.rmi.RemoteException;

	/**
	 * Saves properties into specified file
	 */
	public void saveProperties(Properties p, String fileName) throws java.rmi.RemoteException;
	
	/**
	 * Applies all change take place on the client to server and updates RemoteTypeDescriptor main listing
	 */
	public void applyChanges() throws java.rmi.RemoteException;

	/**
	 * Resets all changes on client
	 */
	public void reset()	throws java.rmi.RemoteException;

	

}
