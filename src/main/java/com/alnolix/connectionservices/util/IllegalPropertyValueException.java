package com.alnolix.connectionservices.util;

import java.io.Serializable;

/**
 * Exception thrown by PropertyHelper.validate(String) method 
 * to indicate that a passed argument is not appropriate 
 * for the template type supported by PropertyHelper implementation.
 */
public class IllegalPropertyValueException extends IllegalArgumentException 
                                           implements Serializable {
    
    /**
     * As an IllegalArgumentException it is unchecked, so callers are not forced to catch it.
     */
    public IllegalPropertyValueException () {
        super();
    }
    
    public IllegalPropertyValueException (String message) {
        super(message);
    }
    
}
