/*
 * Replacement for the maker's com.alnolix.util library (not served): only the members
 * that Connection Services calls.
 */
package com.alnolix.util;

import java.util.Properties;

/**
 * Properties with time values (in milliseconds) and class values.
 */
public class AdvancedProperties extends Properties
{
	public AdvancedProperties()
	{
	}

	/**
	 * Creates a copy of the given properties.
	 */
	public AdvancedProperties(Properties properties)
	{
		if (properties != null) {
			putAll(properties);
		}
	}

	/**
	 * Stores a time value given in milliseconds.
	 */
	public void setTimeProperty(String key, long millis)
	{
		setProperty(key, String.valueOf(millis));
	}

	/**
	 * Reads a time value in milliseconds.
	 *
	 * @throws NumberFormatException if the value is not a time
	 */
	public long getTimeProperty(String key, String defaultValue)
	{
		return Long.parseLong(getProperty(key, defaultValue).trim());
	}

	/**
	 * Loads the class named by the property, or by the default name when it is absent.
	 */
	public Class getClassProperty(String key, String defaultClassName) throws ClassNotFoundException
	{
		return Class.forName(getProperty(key, defaultClassName).trim());
	}
}
