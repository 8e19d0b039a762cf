/*
 * Replacement for the maker's com.alnolix.util library (not served): only the members
 * that Connection Services calls.
 */
package com.alnolix.util;

import java.util.Properties;

/**
 * Properties of a configuration file with typed getters.
 */
public class ConfigProperties extends Properties
{
	/**
	 * Returns the property as an int, or the default when it is absent or not a number.
	 */
	public int getIntProperty(String key, int defaultValue)
	{
		try {
			return Integer.parseInt(getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
