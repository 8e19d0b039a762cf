package com.alnolix.connectionservices.util;

import java.io.Serializable;

/**
 * Helper for implementing a property of a boolean type.
 */
public class BooleanPropertyHelper extends PropertyHelper implements Serializable {

    public BooleanPropertyHelper (String name) {
        // The value 2 is passed as the format, matching the format used by the list constructors
        // of the other helpers.
        super(name, SINGLE_SELECTED_LIST, null);
        // Only the strings "true" and "false" are listed as values.
        this.valueList = new String[2]; // <true,false>
        this.valueList[0] = String.valueOf(true);
        this.valueList[1] = String.valueOf(false);
    }
    /**
     * Convert a string representation of a property value to value of
     * boolean data type.
     * @param propValue property value as string. Must comform to boolean format.
     * @return transformed property value.
     * 
     * @throws IllegalPropertyValueException
     */
    public static boolean getValue (String propValue)
            throws IllegalPropertyValueException {

        return toBooleanValue(propValue);
    }

    /**
     * Validate this property helper.
     * @param propValue - string form of property value
     * @throws IllegalPropertyValueException if the passed property value is illegal
     *         for this property helper.
     */
    public void validate(String propValue)
            throws IllegalPropertyValueException {

        // Empty strings mean that property is not initialized, as for the other helpers; any
        // other value, null included, must be "true" or "false", ignoring case.
        if (!"".equals(propValue) && !"true".equalsIgnoreCase(propValue) && !"false".equalsIgnoreCase(propValue)) {
            throw new IllegalPropertyValueException(
                      "Value \""+propValue+"\" cannot be converted to boolean");
        }
    }
}
