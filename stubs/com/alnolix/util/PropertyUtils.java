/*
 * Replacement for the maker's com.alnolix.util library (not served): only the members
 * that Connection Services calls.
 */
package com.alnolix.util;

import com.alnolix.connectionservices.util.PropertyHelper;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads typed values out of properties. Each getter returns the current value when the key is
 * absent, the default when the value is empty or cannot be read, and the parsed value otherwise.
 */
public final class PropertyUtils
{
	private PropertyUtils()
	{
	}

	public static int getPropertyValue(Properties properties, String key, int current, int defaultValue)
	{
		String value = properties.getProperty(key);
		if (value == null) {
			return current;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean getPropertyValue(Properties properties, String key, boolean current, boolean defaultValue)
	{
		return getPropertyValue(properties, key, Boolean.valueOf(current), Boolean.valueOf(defaultValue)).booleanValue();
	}

	public static Boolean getPropertyValue(Properties properties, String key, Boolean current, Boolean defaultValue)
	{
		String value = properties.getProperty(key);
		if (value == null) {
			return current;
		}
		value = value.trim();
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			return Boolean.valueOf(value);
		}
		return defaultValue;
	}

	public static String getPropertyValue(Properties properties, String key, String current, String defaultValue)
	{
		String value = properties.getProperty(key);
		if (value == null) {
			return current;
		}
		return value.length() == 0 ? defaultValue : value;
	}

	/**
	 * Reads a list packed by {@link PropertyHelper#packValues(String[])}.
	 */
	public static Vector<String> getPropertyValue(Properties properties, String key, Vector<String> current, Vector<String> defaultValue)
	{
		String value = properties.getProperty(key);
		if (value == null) {
			return current;
		}
		if (value.length() == 0) {
			return defaultValue;
		}
		return new Vector<String>(Arrays.asList(PropertyHelper.unpackValues(value)));
	}

	public static long getTimePropertyValue(Properties properties, String key, long current, long defaultValue)
	{
		String value = properties.getProperty(key);
		if (value == null) {
			return current;
		}
		try {
			return new AdvancedProperties(properties).getTimeProperty(key, null);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
