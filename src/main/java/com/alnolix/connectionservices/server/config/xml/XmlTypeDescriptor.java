/*
 * Converts between the inherited configuration descriptors and their XML form for the mapping
 * layer. The getter wraps each stored ConfigurationDescriptor in an XmlConfigurationDescriptor,
 * while the setter and adders copy name, description and location back into plain descriptors.
 * Every add goes through the overridden addConfigurationDescriptor.
 */
package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.server.config.ConfigurationDescriptor;
import com.alnolix.connectionservices.server.config.TypeDescriptor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Type descriptor for XML Mapping Configurator.
 */
public class XmlTypeDescriptor
	extends TypeDescriptor
{

	// Operations

	public Vector getXmlConfigurations()
	{
		// Gives null rather than an empty vector when no configurations exist; the order follows
		// the table's enumeration, not insertion order.
		if (configurations != null) {
			Vector<ConfigurationDescriptor> xmlConfigurations = new Vector<ConfigurationDescriptor>(configurations.size());
			Enumeration<ConfigurationDescriptor> descriptors = configurations.elements();
			while (descriptors.hasMoreElements()) {
				ConfigurationDescriptor desc = descriptors.nextElement();
				XmlConfigurationDescriptor xmlDesc = new XmlConfigurationDescriptor(desc);
				xmlConfigurations.add(xmlDesc);
			}
			return xmlConfigurations;
		}
		return null;
	}

	public void setXmlConfigurations(Vector<XmlConfigurationDescriptor> xmlConfigurations)
	{
		if (xmlConfigurations != null) {
			for (int i = 0; i < xmlConfigurations.size(); i++) {
				XmlConfigurationDescriptor desc = xmlConfigurations.get(i);
				// Null entries in the supplied vector are skipped instead of failing.
				if (desc != null) {
					addConfigurationDescriptor(new ConfigurationDescriptor(desc.getName(), desc.getDescription(), desc.getLocation()));
				}
			}
		}
	}

	@Override
	public void addConfigurationDescriptor(ConfigurationDescriptor desc)
	{
		// Stores a fresh copy built from name, description and location, so the caller's object,
		// or any subclass of it, is never kept.
		super.addConfigurationDescriptor(new ConfigurationDescriptor(desc.getName(), desc.getDescription(), desc.getLocation()));
	}

	public void addXmlConfiguration(XmlConfigurationDescriptor desc)
	{
		if (desc != null) {
			addConfigurationDescriptor(new ConfigurationDescriptor(desc.getName(), desc.getDescription(), desc.getLocation()));
		}
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

}
