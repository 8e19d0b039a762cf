/*
 * Replacement for the maker's com.alnolix.util library (not served): only the members
 * that Connection Services calls.
 */
package com.alnolix.util;

/**
 * Product name and version, read from the manifest of the jar that holds this class.
 */
public final class ProductInfo
{
	private ProductInfo()
	{
	}

	/**
	 * Returns the server's product string, with the Java runtime when asked.
	 */
	public static String getServerString(boolean withRuntime)
	{
		Package p = ProductInfo.class.getPackage();
		String title = (p != null && p.getImplementationTitle() != null) ? p.getImplementationTitle() : "Connection Services";
		String version = (p != null && p.getImplementationVersion() != null) ? p.getImplementationVersion() : "development build";
		String s = title + " " + version;
		if (withRuntime) {
			s += " (Java " + System.getProperty("java.version") + ", " + System.getProperty("java.vendor") + ")";
		}
		return s;
	}
}
