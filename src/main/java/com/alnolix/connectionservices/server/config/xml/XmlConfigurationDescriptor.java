package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.server.config.ConfigurationDescriptor;

/**
 * Represents configuration descriptor of XML configuration.
 */
public class XmlConfigurationDescriptor extends ConfigurationDescriptor
{
	/**
	 * Constructor.
	 */
	public XmlConfigurationDescriptor()
	{
		super();
	}

	/**
	 * Copies name, description and location from the given descriptor.
	 */
	public XmlConfigurationDescriptor(ConfigurationDescriptor desc)
	{
		// Fields are copied one by one from the given descriptor; a null desc throws
		// NullPointerException.
		name = desc.getName();
		description = desc.getDescription();
		location = desc.getLocation();
	}
}
