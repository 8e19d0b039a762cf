package com.alnolix.connectionservices.util;

import java.io.Serializable;

/**
 * Helper describes properties of connection parameters that hold integer value.
 */

public final class IntPropertyHelper extends PropertyHelper implements Serializable {
    /**
     * Construct a new <b>IntPropertyHelper</b> specifying property name, minimum and maximum boundaries. Property may
     * have any integer value except those that are beyond specified boundaries.
     *
     * @param name The property name
     * @param minValue Lowest border of possible property values.
     * @param maxValue Upper border of possible property values.
     */
    public IntPropertyHelper(String name, int minValue, int maxValue) {
        // Keeps the PLAIN format with no value list, so validate checks only the inclusive range
        // minValue..maxValue.
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Construct a new <b>IntPropertyHelper</b> specifying property name, format and array of possible values. The
     * property may take one of values from the array. 
     *
     * @param name The property name
     * @param format Specifies structure of input field users will have to use to assign value to the property.
     * @param values Array of possible property values
     */
    public IntPropertyHelper(String name, int format, int[] values) {
        // The value list is built here rather than passed to super because the superclass stores
        // String values. Each int becomes its decimal text, e.g. {1, 20} gives {"1", "20"}. A null
        // values array throws NullPointerException here.
        super(name, format, null);
        this.valueList = new String[values.length];
        for (int i = 0; i < values.length; i++)
            this.valueList[i] = String.valueOf(values[i]);
    }

    /**
     * Construct a new <b>IntPropertyHelper</b> specifying property name and array of possible values. The property may 
     * take one of values from the array. 
     *
     * @param name The property name
     * @param values Array of possible property values
     */
    public IntPropertyHelper(String name, int[] values) {
        // Defaults the format to SINGLE_SELECTED_LIST, so the value must match exactly one list
        // entry.
        this(name, PropertyHelper.SINGLE_SELECTED_LIST, values);
    }

    /**
     * Convert a {@link String}-presented value into {@link java.lang.Integer}
     * value. This is a utility method that is equivalent to
     * {@code PropertyHelper.toIntValue(value)} .
     * @param value A {@link String}-presented value.
     *
     * @return The property value is integer.
     *
     * @exception IllegalPropertyValueException
     *                If specified <i>String</i> value cannot be converted to
     *                integer.
     * @see #toIntValue(String value)
     */
    public static int getValue(String value) throws IllegalPropertyValueException
    {
        // A null or non-numeric value is reported as IllegalPropertyValueException rather than
        // NumberFormatException.
        return toIntValue(value);
    }

    /**
     * Convert a {@link String}-presented value into array of integer values. A
     * value may be presented as list of integer values delimited by comma and
     * quoted, e.g. : "123", "456", "789". This is a utility method that is
     * equivalent to {@code PropertyHelper.toIntArray(value)}.
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is array of integers.
     *
     * @exception IllegalPropertyValueException
     *                If specified <i>String</i> value cannot be converted to
     *                integer.
     * @see #toIntArray(String value)
     */
    public static int[] getValueArray(String value) throws IllegalPropertyValueException
    {
        // Input with no quoted items gives an empty array, not an error.
        return toIntArray(value);
    }

    /**
     * Validate a property value according to the helper parameters.
     *
     * @param value A {@link String}-presented value.
     * @exception IllegalPropertyValueException
     *                If property value is inappropriate
     */
    public void validate(String value) throws IllegalPropertyValueException
    {
        // Empty strings mean that property is not initialized. Nevertheless,
        // this should be considered as acceptable value.
        if (value != null && value.equals(""))
            return;
        // An empty string returns before this point. A null value reaches the parse step and is
        // rejected there.
        int val = 0;
        try
        {
            // Any parse failure, including null or a number beyond the int range such as
            // "2147483648", is turned into IllegalPropertyValueException.
            val = Integer.valueOf(value).intValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value \"" + value + "\" cannot be converted to int");
        }
        // Validate boundaries
        if (val < minValue || val > maxValue)
            throw new IllegalPropertyValueException("Value " + val + " is beyond minimum (" + minValue
                    + ") or maximum (" + maxValue + ") boundary");
        // Validate value against the value list array
        if (valueList != null) {
            // The list is checked after the range test. A list helper keeps the full int range, so
            // for list helpers only list membership matters.
            boolean complied = false;
            for (int i = 0; i < valueList.length; i++) {
                // Entries are compared as numbers, not as text, so "007" matches a list entry of
                // "7". An entry that cannot be parsed throws NumberFormatException from here
                // rather than IllegalPropertyValueException.
                if (val == Integer.valueOf(valueList[i]).intValue()) {
                    complied = true;
                    break;
                }
            }
            if (!complied)
                throw new IllegalPropertyValueException("Value " + value + " does not comply with any element of values array list");
        }
    }

    /**
     * These defaults apply to the list constructors, which makes the range test a no-op for them.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
}
