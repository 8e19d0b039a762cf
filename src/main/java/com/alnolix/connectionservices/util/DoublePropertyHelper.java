package com.alnolix.connectionservices.util;

import java.io.Serializable;

/**
 * Helper for implementing a property of a double type.
 */
public final class DoublePropertyHelper extends PropertyHelper implements Serializable {
    
    public DoublePropertyHelper (String name, double minValue, double maxValue) {
        // Range-only constructor: valueList is left as set by the base class.
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public DoublePropertyHelper (String name, int format, double[] valueList) {
        super(name, format, null);
        // List constructors keep the default full double range, so only list membership restricts
        // values.
        this.valueList = new String[valueList.length];
        for (int i = 0; i < valueList.length; i++) {
            this.valueList[i] = String.valueOf(valueList[i]);
        }
    }

    public DoublePropertyHelper (String name, double[] valueList) {
        this(name, SINGLE_SELECTED_LIST, valueList);
    }

    /**
     * Convert a string representation of a property value to value of 
     * double data type. 
     * @param propValue property value as string. Must comform to double format.
     * @return transformed property value.  
     * 
     * @throws IllegalPropertyValueException
     */
    public static double getValue (String propValue)
            throws IllegalPropertyValueException {

        return toDoubleValue(propValue);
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

        double val = 0;
        try {
            val = Double.valueOf(propValue).doubleValue();

        } catch (Exception e) {
            throw new IllegalPropertyValueException(
                      "Value \""+propValue+"\" cannot be converted to double");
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
                // Listed values are compared after a round trip through String.valueOf, which
                // gives back the same double.
                if (val == Double.valueOf(this.valueList[i]).doubleValue()) {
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
     * Defaults cover every finite double, leaving infinity and NaN out; NaN also fails no
     * comparison here, so it passes the range check.
     */
    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;        
}
