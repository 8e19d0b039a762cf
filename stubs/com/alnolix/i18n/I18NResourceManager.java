/*
 * Replacement for the maker's com.alnolix.i18n library (not served): only the members
 * that Connection Services calls.
 */
package com.alnolix.i18n;

import java.util.ResourceBundle;

/**
 * Access to the localised resource bundles.
 */
public final class I18NResourceManager
{
	private static final I18NResourceManager instance = new I18NResourceManager();

	private I18NResourceManager()
	{
	}

	public static I18NResourceManager getI18NResourceManager()
	{
		return instance;
	}

	/**
	 * Returns the string of the key from the named bundle of the default locale.
	 */
	public String getString(String bundle, String key)
	{
		return ResourceBundle.getBundle(bundle).getString(key);
	}
}
