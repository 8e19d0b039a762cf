package com.alnolix.connectionservices.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * General helper describes properties of connection parameters. This class is
 * base for all other <b>PropertyHelper</b> derivates. It defines most common
 * properties every connection parameter must have and describes some 
 * utility methods that may be useful for all derivates.
 */
public abstract class PropertyHelper implements Serializable
{
    /**
     * Property may accept value that consists of plain sequence of characters. 
     */
    public static final int PLAIN = 1;

    /**
     * Property value is selected from some list of possible values. Property 
     * may have only one of possible values at moment. Values of array are 
     * accessible through {@link #getValueList()}.
     */
    public static final int SINGLE_SELECTED_LIST = 2;

    /**
     * Property value is selected from some list of possible values. Property 
     * may have several of possible values at moment. Values of array are 
     * accessible through {@link #getValueList()}. 
     */
    public static final int MULTIPLE_SELECTED_LIST = 3;

    /**
     * Construct a new <b><i>PropertyHelper</i></b> specifying property name,
     * format, and allowed values. Format option specifies structure of input 
     * field users will have use to assign value to the property.
     *
     * @param name The property name
     * @param format Specifies structure of input field users will have to use to assign value to the property.
     * @param values Array of values for {@link #SINGLE_SELECTED_LIST} or {@link #MULTIPLE_SELECTED_LIST} properties
     */
    public PropertyHelper(String name, int format, String[] values){
        
        // Any format other than the three constants is rejected before any field is set.
        if (format != PLAIN &&
            format != SINGLE_SELECTED_LIST &&
            format != MULTIPLE_SELECTED_LIST)
            
            throw new IllegalArgumentException("Invalid value of format passed: " + format);
        
        this.name = name;
        this.format = format;
        // The caller's array is stored as given, not copied, so later changes to it change what
        // validate accepts.
        this.valueList = values;
    }
    
    /**
     * Construct a new <b><i>PropertyHelper</i></b> specifying property name. 
     * Format option will be <i>PLAIN</i>.
     *
     * @param name The property name
     *
     * @see #PLAIN
     */
    public PropertyHelper(String name){
        // The value list is null, which means validate in subclasses skips the membership check.
        this(name, PLAIN, null);
    }
    
    /**
     * Retrieve name of property this helper is designed for.
     *
     * @return The property name
     */
    public String getName(){
        return name;
    }
    
    /**
     * Retrieve property description
     *
     * @return The property description.
     */ 
    public String getDescription(){
        return description;
    }

    /**
     * Assign the property description.
     *
     * @param description The property description.
     */ 
    public void setDescription(String description){
        this.description = description;
    }


    /**
     * Retrieve format of input field users will have to use to assign value to the property.
     *
     * @return The property format.
     */
    public int getFormat(){
        return format;
    }
    
    /**
     * Query if particular host must set the property value or the property has
     * some default value. Generally, property is required if non-empty string 
     * value must be assigned. Otherwise, it may be considered as not required.
     *
     * @return The flag whether the property should be specified.
     */
    public boolean isRequired(){
        // This defaults to true, as set by the field initialiser.
        return required;
    }
    
    /**
     * Set the flag whether particular host must set the property value or the 
     * property has some default value.
     *
     * @param required The flag whether the property should be specified.
     */
    public void setRequired(boolean required){
        this.required = required;
    }


    /**
     * Retrieve list of acceptable values for a <b>PropertyHelper</b>. 
     * Acceptable values are defined whenever <i>SINGLE_SELECTED_LIST</i> and 
     * <i>MULTIPLE_SELECTED_LIST</i> formats are specified. In case of these formats the property value must be only 
     * one of array elements. Otherwise, the array is not defined and returned
     * as <code>null</code>.
     *
     * @return Acceptable values for the property.
     */
    public String[] getValueList(){
        return valueList;
    }
    
    /**
     * Specify properties list of acceptable values. <b><i>PropertyHelper</i></b>
     * defines acceptable values for <i>SINGLE_SELECTED_LIST</i> and 
     * <i>MULTIPLE_SELECTED_LIST</i> formats. In case of these formats the 
     * property value must be only one of array elements. Otherwise, the array
     * is not defined and returned as <code>null</code>.
     * 
     * @param values Acceptable values for the property.
     */
    public void setValueList(String[] values){
        // The array is kept without copying and without checking it against the format.
        this.valueList = values;
    }

    /**
     * Validate a property value according the helper parameters. 
     *
     * @param value A {@link String}-presented value.
     *
     * @exception IllegalPropertyValueException
     *         If property value is inappropriate, i.e. this method must be 
     *         overrided by all derivatives to make validation of all 
     *         properties that are assigned to helper.
     */
    public abstract void validate(String value) throws IllegalPropertyValueException;
    
    /**
     * Pack array of strings into single string so that it can be used in 
     * {@link java.util.Properties}. Array items will be quoted and 
     * delimited by comma, e.g. "one", "two", "three". For <code>null</code>
     * array parameter this will always return <code>null</code>.
     *
     * @param values - Array of strings to pack.
     *
     * @return Single line that contains list of delimited strings.
     */
    public static String packValues(String[] values) {
        // Items are wrapped in quotes with no escaping. An item that contains a quote cannot be
        // read back correctly by unpackValues. For example, {"a", "b"} becomes "a", "b".
        if (values != null) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < values.length; i++)
                buf.append((i > 0 ? ", " : "") + "\"" + values[i] + "\"");
            return buf.toString();
        }
        // A null input gives null, while an empty array gives the empty string.
        return null;
    }
    
    /**
     * Unpack array of strings from single string that contains array items in 
     * quoted and comma delimited format, e.g. "one", "two", "three".
     *
     * @param value - Single line that contains strings to be unpacked.
     *
     * @return Array of strings that constitute specified argument.
     */
    public static String[] unpackValues(String value) {
        if (value != null) {
            Vector<String> v = new Vector<String>();
            int beginIdx;
            int endIdx = -1;
            // Quotes are paired in order, and each search starts after the previous closing quote.
            // Text outside the pairs is ignored, and an unpaired trailing quote is dropped. For
            // example, x"1",  "2" gives {"1", "2"}.
            while ((beginIdx = value.indexOf('\"', endIdx + 1)) != -1
                    && (endIdx = value.indexOf('\"', beginIdx + 1)) != -1){
                // A pair of adjacent quotes yields an empty item rather than being skipped.
                if (beginIdx + 1 == endIdx) {
                    v.add("");
                } else {
                    v.add(value.substring(beginIdx + 1, endIdx));
                }
            }
            String[] retVal = new String[v.size()];
            v.toArray(retVal);
            return retVal;
        }
        // A null input gives null. This makes the to*Array methods below fail with
        // NullPointerException, which is reported as IllegalPropertyValueException.
        return null;
    }
    
    /**
     * Convert a {@link String}-presented value into boolean value.
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is boolean.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to boolean.
     */
    public static boolean toBooleanValue(String value) throws IllegalPropertyValueException {
        boolean retVal;
        try{
            // Boolean.valueOf never throws. Any text other than a case-insensitive "true",
            // including null, gives false.
            retVal = Boolean.valueOf(value).booleanValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to boolean");
        }
        return retVal;
    }    

    /**
     * Convert a {@link String}-presented value into {@link java.lang.Integer} value. 
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is integer.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to integer. 
     */
    public static int toIntValue(String value) throws IllegalPropertyValueException {
        int retVal;
        try{
            // Surrounding spaces and null are rejected. The catch turns both into
            // IllegalPropertyValueException.
            retVal = Integer.valueOf(value).intValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to int");
        }
        return retVal;
    }    

    /**
     * Convert a {@link String}-presented value into array of integer values. 
     * A value may be presented as list of integer values delimited by comma and 
     * quoted, e.g. : "123", "456", "789".
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is array of integers.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to integer. 
     */
    public static int[] toIntArray(String value) throws IllegalPropertyValueException {
        int[] retVal;
        try{
            // Every item must parse. A single bad item fails the whole array, e.g. "1", "x"
            // throws.
            String[] values = unpackValues(value);
            retVal = new int[values.length];
            for (int i = 0; i < values.length; i++)
                retVal[i] = Integer.valueOf(values[i]).intValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to array of int");
        }
        return retVal;
    }    

    /**
     * Convert a {@link String}-presented value into {@link java.lang.Long} value. 
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is long.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to long. 
     */
    public static long toLongValue(String value) throws IllegalPropertyValueException {
        long retVal;
        try{
            // Surrounding spaces and null are rejected and reported as
            // IllegalPropertyValueException.
            retVal = Long.valueOf(value).longValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to long");
        }
        return retVal;
    }    

    /**
     * Convert a {@link String}-presented value into array of long values. 
     * A value may be presented as list of long values delimited by comma and 
     * quoted, e.g. : "123", "456", "789".
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is array of longs.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to long. 
     */
    public static long[] toLongArray(String value) throws IllegalPropertyValueException {
        long[] retVal;
        try{
            // Every item must parse as a long, or the whole conversion fails.
            String[] values = unpackValues(value);
            retVal = new long[values.length];
            for (int i = 0; i < values.length; i++)
                retVal[i] = Long.valueOf(values[i]).longValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to array of long");
        }
        return retVal;
    }    

    
    /**
     * Convert a {@link String}-presented value into {@link java.lang.Float} value. 
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is float.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to float. 
     */
    public static float toFloatValue(String value) throws IllegalPropertyValueException {
        float retVal;
        try{
            // Float parsing trims whitespace and accepts forms like "1e3" or "NaN". Only null or
            // malformed text fails here.
            retVal = Float.valueOf(value).floatValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to float");
        }
        return retVal;
    }    

    /**
     * Convert a {@link String}-presented value into array of float values. 
     * A value may be presented as list of float values delimited by comma and 
     * quoted, e.g. : "123", "456", "789".
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is array of floats.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to float. 
     */
    public static float[] toFloatArray(String value) throws IllegalPropertyValueException {
        float[] retVal;
        try{
            // Every item must parse as a float, or the whole conversion fails.
            String[] values = unpackValues(value);
            retVal = new float[values.length];
            for (int i = 0; i < values.length; i++)
                retVal[i] = Float.valueOf(values[i]).floatValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to array of float");
        }
        return retVal;
    }    

    /**
     * Convert a {@link String}-presented value into {@link java.lang.Double} value. 
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is double.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to double. 
     */
    public static double toDoubleValue(String value) throws IllegalPropertyValueException {
        double retVal;
        try{
            // Double parsing trims whitespace and accepts "Infinity" and "NaN".
            retVal = Double.valueOf(value).doubleValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to double");
        }
        return retVal;
    }    

    /**
     * Convert a {@link String}-presented value into array of double values. 
     * A value may be presented as list of double values delimited by comma and 
     * quoted, e.g. : "123", "456", "789".
     *
     * @param value A {@link String}-presented value.
     *
     * @return The property value is array of doubles.
     *
     * @exception IllegalPropertyValueException
     *         If specified <i>String</i> value cannot be converted to double. 
     */
    public static double[] toDoubleArray(String value) throws IllegalPropertyValueException {
        double[] retVal;
        try{
            // Every item must parse as a double, or the whole conversion fails.
            String[] values = unpackValues(value);
            retVal = new double[values.length];
            for (int i = 0; i < values.length; i++)
                retVal[i] = Double.valueOf(values[i]).doubleValue();
        }
        catch (Exception e)
        {
            throw new IllegalPropertyValueException("Value " + value + " cannot be converted to array of double");
        }
        return retVal;
    }    

    /**
     * Loads in the ISO 8859-1 Properties format. The stream is closed whatever happens.
     */
    public static Properties loadProperties(String fileName) throws IOException
    {
        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream(fileName))
        {
            properties.load(fis);
        }
        return properties;
    }

    /**
     * Writes with no header comment. The stream is closed whatever happens.
     */
    public static void  saveProperties(Properties properties, String fileName) throws IOException
    {
        try (FileOutputStream fos = new FileOutputStream(fileName))
        {
            properties.store(fos, null);
        }
    }

    public String toString(){
        // An unknown format value prints as "null".
        String sFormat = null;
        if (format == PropertyHelper.PLAIN)
            sFormat = "Plain";
        else if (format == PropertyHelper.SINGLE_SELECTED_LIST)
            sFormat = "SingleSelectedList";
        else if (format == PropertyHelper.MULTIPLE_SELECTED_LIST)
            sFormat = "MultipleSelectedList";
        
        StringBuffer sBuf = new StringBuffer(
            "{name=" + name + 
            ", description=\"" + description + "\"" +
            ", format=" + sFormat + 
            ", valueList=");

        // Both a null list and an empty list print as an empty valueList= entry.
        if (valueList != null && valueList.length > 0){
            sBuf.append("{");
            for (int i = 0; i < valueList.length; i++)
                sBuf.append((i > 0 ? ", " : "") + valueList[i]);
            sBuf.append("}");
        }
        sBuf.append("}");
        
        return sBuf.toString();
    }

    
    /**
     * New helpers are required unless setRequired(false) is called.
     */
    protected boolean required = true;
    protected String[] valueList = null;
    protected String description;
    protected String name;
    protected int format;
}
