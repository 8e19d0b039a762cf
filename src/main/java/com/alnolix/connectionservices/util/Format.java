package com.alnolix.connectionservices.util;

/**
 * Formats single values by a printf-style pattern, e.g. <code>new Format("%-30.30s ")</code>
 * for a left-aligned column of 30 characters.
 */
public class Format {

	private final String pattern;

	public Format(String pattern) {
		this.pattern = pattern;
	}

	public String format(int value) {
		// The pattern must take one argument; %s and %d both accept an int.
		return String.format(pattern, value);
	}

	public String format(String value) {
		// A %d pattern throws IllegalFormatConversionException for a string.
		return String.format(pattern, value);
	}
}
