package com.alnolix.connectionservices.util;

import com.alnolix.util.AdvancedProperties;

/**
 * Helper to validate time (defined as string) properties of representation
 * framework like DocumentFieldDescriptor, RecordFieldDescriptor and
 * ObjectDescriptor.
 */
public final class TimePropertyHelper extends LongPropertyHelper {

	/**
	 * Constructs instance of TimePropertyHelper with specific owner name and
	 * interval of supported values for property.
	 * 
	 * @param ownerName
	 *            name of field/descriptor which property belongs to. It will be
	 *            encapsulated into IllegalPropertyValueException thrown from
	 *            {@link #validate(String)}. The method does not check validity
	 *            of owner name, however it should be not null reference and/or
	 *            not empty string.
	 * @param minValue
	 *            minimal value for property.
	 * @param maxValue
	 *            maximum value for property.
	 */
	public TimePropertyHelper(String ownerName, long minValue, long maxValue) {
		super(ownerName, minValue, maxValue);
	}

	/**
	 * Constructs instance of TimePropertyHelper with specific owner name,
	 * context format and list of supported values for property.
	 * 
	 * @param ownerName
	 *            name of field/descriptor which property belongs to. It will be
	 *            encapsulated into IllegalPropertyValueException thrown from
	 *            {@link #validate(String)}. The method does not check validity
	 *            of owner name, however it should be not null reference and/or
	 *            not empty string.
	 * @param format
	 *            context format of property value.
	 * @param valueList
	 *            list of supported values. Empty string as a value also is
	 *            allowed by default. The valueList can be null reference.
	 */
	public TimePropertyHelper(String ownerName, int format, long[] valueList) {
		super(ownerName, format, valueList);
	}

	/**
	 * Constructs instance of TimePropertyHelper with specific owner name and
	 * list of supported values for property.
	 * 
	 * @param ownerName
	 *            name of field/descriptor which property belongs to. It will be
	 *            encapsulated into IllegalPropertyValueException thrown from
	 *            {@link #validate(String)}. The method does not check validity
	 *            of owner name, however it should be not null reference and/or
	 *            not empty string.
	 * @param valueList
	 *            list of supported values. Empty string as a value also is
	 *            allowed by default. The valueList can be null reference.
	 */
	public TimePropertyHelper(String ownerName, long[] valueList) {
		super(ownerName, valueList);
	}

	/**
	 * Returns time value from string representation.
	 * @param value string representation of time value.
	 * @return value as long, represented by string value. 
	 * @throws IllegalPropertyValueException 
	 *             if value cannot be converted to a time.
	 */
	public static long getValue(String value) throws IllegalPropertyValueException {
		AdvancedProperties properties = new AdvancedProperties();
		properties.setProperty("Key", value);
		try {
			// The default "-1" is used only if the key is missing, which cannot happen because it
			// was just set.
			return properties.getTimeProperty("Key", "-1");
		} catch (Exception e) {
			throw new IllegalPropertyValueException(e.getMessage());
		}
	}
	
	/**
	 * Checks that value represents a time and is present in supported values
	 * intervals.
	 * 
	 * @param value
	 *            value for property (string representation of a time value).
	 * 
	 * @throws IllegalPropertyValueException
	 *             if value is not present in supported values intervals.
	 */
	@Override
	public void validate(String value) throws IllegalPropertyValueException {
		// The empty string passes, matching the other helpers; null goes on to the parse attempt.
		if ((value != null) && value.equals(""))
			return;

		long val = 0;
		try {
			AdvancedProperties properties = new AdvancedProperties();
			properties.setProperty("Key", value);
			val = properties.getTimeProperty("Key", "-1");
		} catch (Exception e) {
			throw new IllegalPropertyValueException("Value \"" + value
					+ "\" does not represent a time");
		}

		// The value is converted to a plain number string, so the parent's range and list checks
		// compare the parsed time.
		super.validate(String.valueOf(val));
	}
}
