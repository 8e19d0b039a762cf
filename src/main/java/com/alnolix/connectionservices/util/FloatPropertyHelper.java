package com.alnolix.connectionservices.util;

import java.io.Serializable;

/**
 * Helper for implementing a property of a float type.
 */
public final class FloatPropertyHelper extends PropertyHelper implements Serializable {
    
    public FloatPropertyHelper (String name, float minValue, float maxValue) {
        // Range-only constructor: valueList is left as set by the base class.
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public FloatPropertyHelper (String name, int format, float[] valueList) {
        super(name, format, null);
        // List constructors keep the default full float range, so only list membership restricts
        // values.
        this.valueList = new String[valueList.length];
        for (int i = 0; i < valueList.length; i++) {
            this.valueList[i] = String.valueOf(valueList[i]);
        }
    }

    public FloatPropertyHelper (String name, float[] valueList) {
        this(name, SINGLE_SELECTED_LIST, valueList);
    }

    /**
     * Convert a string representation of a property value to value of 
     * float data type. 
     * @param propValue property value as string. Must comform to float format.
     * @return transformed property value.  
     * 
     * @throws IllegalPropertyValueException
     */
    public static float getValue (String propValue)
            throws IllegalPropertyValueException {

        return toFloatValue(propValue);
    }

    /**
     * Validate this property helper.
     * @param propValue - string form of property value
     * @throws IllegalPropertyValueException if the passed property value is illegal 
     *         for this property helper. 
     */
    public void validate(String propValue)
            throws IllegalPropertyValueException {

        // An empty string is accepted as valid, but null goes on to parsing and is rejected.
        if (propValue != null && propValue.equals(""))
            return;

        float val = 0;
        try {
            val = Float.valueOf(propValue).floatValue();

        } catch (Exception e) {
            throw new IllegalPropertyValueException(
                      "Value \""+propValue+"\" cannot be converted to float");
        }
        
        // Check whether the value is beyond the minimum/maximum range
        if (val < this.minValue || val > this.maxValue) {
            throw new IllegalPropertyValueException(
                            "Value "+val+" is beyond minimum ("+this.minValue+") or maximum ("+this.maxValue+") boundary");
        }
        // Finally, check whether this value complies with the listed values
        if (this.valueList != null) {
            boolean complied = false;
            for (int i=0; i < this.valueList.length; i++) {
                // Both sides are parsed as float, so a value written with extra digits still
                // matches after rounding to float.
                if (val == Float.valueOf(this.valueList[i]).floatValue()) {
                    complied = true;
                    break;
                }                
            }
            if (!complied) {
                throw new IllegalPropertyValueException(
                                "Value "+propValue+" does not comply with any element of values array list");
            }
        }
    }
    
    /**
     * Defaults cover every finite float; NaN fails no comparison, so it passes the range check.
     */
    private float minValue = -Float.MAX_VALUE;
    private float maxValue = Float.MAX_VALUE;        
}
