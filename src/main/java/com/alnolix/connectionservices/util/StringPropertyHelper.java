package com.alnolix.connectionservices.util;

import java.io.Serializable;

/**
 * Helper to validate String properties of representation framework like
 * DocumentFieldDescriptor, RecordFieldDescriptor and ObjectDescriptor.
 */
public final class StringPropertyHelper extends PropertyHelper implements Serializable {

	/**
	 * Constructs instance of StringPropertyHelper with specific owner name,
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
	public StringPropertyHelper(String ownerName, int format, String[] valueList) {
		super(ownerName, format, valueList);
	}

	/**
	 * Constructs instance of StringPropertyHelper with specific owner name and
	 * context format 2.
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
	public StringPropertyHelper(String ownerName, String[] valueList) {
		this(ownerName, SINGLE_SELECTED_LIST, valueList);
	}

	/**
	 * Constructs instance of StringPropertyHelper with specific owner name and
	 * no limits for values.
	 * 
	 * @param ownerName
	 *            name of field/descriptor which property belongs to. It will be
	 *            encapsulated into IllegalPropertyValueException thrown from
	 *            {@link #validate(String)}. The method does not check validity
	 *            of owner name, however it should be not null reference and/or
	 *            not empty string.
	 */
	public StringPropertyHelper(String ownerName) {
		super(ownerName);
	}

	/**
	 * Checks that value is correct and it is defined in list of
	 * supported values for property.
	 * 
	 * @param value
	 *            value for property (string object).
	 * 
	 * @throws IllegalPropertyValueException
	 *             if value is incorrect and it is not present in supported
	 *             values list.
	 */
	@Override
	public void validate(String value) throws IllegalPropertyValueException {
		// An empty string is always accepted, whatever the value list holds; a null value goes on
		// to the checks below.
		if ((value != null) && value.equals(""))
			return;

		if (valueList != null) {

			boolean complied = false;

			// Format 3 marks a packed value; every unpacked element must be in the list. Other
			// formats need the whole value to match one entry.
			if (format != MULTIPLE_SELECTED_LIST) {
				for (int i = 0; i < valueList.length; i++) {

					// A null value throws NullPointerException here when a value list is set.
					if (value.equals(valueList[i])) {
						complied = true;
						break;
					}
				}
			} else { // packed list of values, each one has to be supported

				String[] unpackedList = unpackValues(value);

				// If unpacking yields null, complied stays false and the value is rejected.
				if (unpackedList != null) {
					for (int i = 0; i < unpackedList.length; i++) {
						complied = false;
						for (int j = 0; j < valueList.length; j++)
							if ((unpackedList[i] != null)
									&& unpackedList[i].equals(valueList[j])) {
								complied = true;
								break;
							}

						// One unsupported element rejects the whole packed value.
						if (!complied)
							break;
					}
				}
			}

			if (!complied)
				throw new IllegalPropertyValueException("Value " + value
						+ " does not comply with elements of values array list");
		}
	}
}
