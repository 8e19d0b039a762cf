package com.alnolix.connectionservices.util;

import java.io.Serializable;

/**
 * Helper describes properties of connection parameters that hold long value.
 */
public class LongPropertyHelper extends PropertyHelper implements Serializable
{
    /**
     * Construct a new <b>LongPropertyHelper</b> specifying property name, minimum and maximum boundaries. Property may
     * have any long value except those that are beyond specified boundaries.
     *
     * @param name The property name
     * @param minValue Lowest border of possible property values.
     * @param maxValue Upper border of possible property values.
     */
    public LongPropertyHelper(String name, long minValue, long maxValue)
    {
        // Keeps the PLAIN format with no value list, so only the inclusive range
        // minValue..maxValue is checked.
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }


    /**
     * Construct a new <b>LongPropertyHelper</b> specifying property name, format and array of possible values. The
     * property may take one of values from the array. 
     *
     * @param name The property name
     * @param format Specifies structure of input field users will have to use to assign value to the property.
     * @param values Array of possible property values
     */
    public LongPropertyHelper(String name, int format, long[] values) {

        // The value list is stored as decimal strings, e.g. {5L, 60L} gives {"5", "60"}. A null
        // values array throws NullPointerException here.
        super(name, format, null);
        this.valueList = new String[values.length];
        for (int i = 0; i < values.length; i++)
            this.valueList[i] = String.valueOf(values[i]);
}

    /**
     * Construct a new <b>LongPropertyHelper</b> specifying property name and array of possible values. The property may 
     * take one of values from the array. 
     *
     * @param name The property name
     * @param values Array of possible property values
     */
    public LongPropertyHelper(String name, long[] values)
    {
        // Defaults the format to SINGLE_SELECTED_LIST, so the value must equal one list entry.
        this(name, PropertyHelper.SINGLE_SELECTED_LIST, values);
}

    /**
     * Convert a {@link String}-presented value into {@link java.lang.Long}
     * value. This is a utility method that is equivalent to
     * {@code PropertyHelper.toLongValue(value)} .
     * @param value A {@link String}-presented value.
     *
     * @return The property value is long.
     *
     * @exception IllegalPropertyValueException
     *                If specified <i>String</i> value cannot be converted to
     *                long.
     * @see #toLongValue(String value)
     */
    public static long getValue(String value) throws IllegalPropertyValueException
    {
        return toLongValue(value);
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

        // An empty string has already returned. A null value fails the parse below and is reported
        // as unconvertible.
        long val = 0L;
        try
        {
            // Values outside the long range, null, or non-numeric text all become
            // IllegalPropertyValueException.
            val = Long.valueOf(value).longValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value \"" + value + "\" cannot be converted to long");
        }
        
        if (val < minValue || val > maxValue)
            throw new IllegalPropertyValueException("Value " + val + " is beyond minimum (" + minValue
                    + ") or maximum (" + maxValue + ") boundary");

        // Validate value against the value list array
        if (valueList != null) {
            boolean complied = false;
            for (int i = 0; i < valueList.length; i++) {
                // Entries are compared numerically. An entry that cannot be parsed escapes as
                // NumberFormatException.
                if (val == Long.valueOf(valueList[i]).longValue()) {
                    complied = true;
                    break;
                }
            }
            if (!complied)
                throw new IllegalPropertyValueException("Value " + value + " does not comply with any element of values array list");
        }
    }

    /**
     * These defaults leave list helpers unrestricted by range, so only membership in the list is
     * checked.
     */
    private long maxValue = Long.MAX_VALUE;
    
    private long minValue = Long.MIN_VALUE;
}
