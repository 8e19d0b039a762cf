package com.alnolix.connectionservices.util;

import java.util.Properties;

/**
 * The <code>PropertyDependent</code> interface should be implemented by classes
 * whose properties may be in relation with each other in a way that changing one 
 * leads to changing another one.
 */

public interface PropertyDependent {
    /**
     * Retrieve names of properties that may get changed as result of changing 
     * specified property value
     *
     * @param propertyName The name of changeable property
     *
     * @return Array of names of properties that will be affected.
     */
    public String[] getPropertyDependants(String propertyName);


    /**
     * Change condependent set of properties according to new value of specified
     * property inside one object. This should be used only for changes 
     * inside the same object. Changing properties for other objects that 
     * depend on this property is under responsibility of callee.
     *
     * @param propertyName The name of property that has been changed
     * @param newValue New value of property <i>propertyName</i>.
     *
     * @return List of changed properties.
     */
    public Properties impactPropertyDependants(String propertyName, String newValue);
}
