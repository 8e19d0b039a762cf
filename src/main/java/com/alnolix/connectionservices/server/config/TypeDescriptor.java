package com.alnolix.connectionservices.server.config;

import com.alnolix.connectionservices.util.PropertyHelper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Describes connector, application, protocol and base servicehost configuration
 * types for the configuration file or any configuratoin meta data.
 * <p>
 * The following illustrates additional attributes of the object:
 * </p>
 * <ul>
 * <li><b><i>type</i></b> -- The Java String used in the mappings in the
 * configuration file,</li>
 * <li><b><i>className</i></b> -- The Java class to be instantiated for this
 * type descriptor, such as
 * <pre>com.alnolix.connectionservices.server.connector.tcpipconnector.TCPIPConnector</pre>
 * </li>
 * <li><b><i>displayType</i></b> -- The Java String used for any display
 * functions that need to differentiate between configured types,</li>
 * <li><b><i>description</i></b> -- The Java String for any description of the
 * type to be displayed or printed,</li>
 * <li><b><i>defaultConfig</i></b> -- the Java String of the default
 * configuration name to be used for this type and</li>
 * <li><b><i>propertyHelpers</i></b><b> </b>-- the list of meta data elements,
 * if any, that describe properties to non-Java programs.</li>
 * </ul>
 *
 */
public class TypeDescriptor {
    /**
     * The type name used in the configuration mappings
     */
    protected String type;

    /**
     * The Java class to be instantiated for this type descriptor
     */
    protected String className;

    /**
     * The Java String used for any display purposes
     */
    protected String displayType;

    /**
     * The Java String for any description of the type to be displayed or
     * printed
     */
    protected String description;

    /**
     * the Java String of the default configuration to be used
     */

    protected String defaultConfig;

    /**
     * the list of meta data elements, if any, that describe properties to
     * non-Java programs.
     */
    protected Hashtable<String, PropertyHelper> propertyHelpers;

    /**
     * the list of meta data elements, if any, that describe configuration to
     * non-Java programs for this type
     */
    protected Hashtable<String, ConfigurationDescriptor> configurations;

    /**
     * Constructs a blank descriptor.
     */
    protected TypeDescriptor() {
    }

    /**
     * Constructs a type descriptor for a type.
     * 
     * @param type
     *            a Java String of the type name
     * @param className
     *            the Java class name to be instantiated for this type
     * @param displayType
     *            a Java String that is the preferred display type for this type
     * @param description
     *            a Java String that describes this type
     * @param defaultConfig
     *            the Java String of the default configuration to be used
     *            by this type
     * @param propertyHelpers
     *            the (possibly null) list of property helper meta data elements
     * @param configurations
     *            the (possibly null) list of configurations for the type
     */
    public TypeDescriptor(final String type, final String className, final String displayType,
            final String description, final String defaultConfig,
            final Hashtable<String, PropertyHelper> propertyHelpers,
            final Hashtable<String, ConfigurationDescriptor> configurations) {
        this.type = type;
        this.className = className;
        this.displayType = displayType;
        this.description = description;
        this.defaultConfig = defaultConfig;
        this.propertyHelpers = propertyHelpers;
        this.configurations = configurations;
    }

    /**
     * Constructs a type descriptor for a type.
     * 
     * @param type
     *            a Java String of the type name
     * @param className
     *            the Java class name to be instantiated for this type
     */
    public TypeDescriptor(final String type, final String className) {
        // The display type defaults to the type name and the description to an empty string. There
        // are no helpers, configurations or default configuration.
        this(type, className, type, "", null, null, null);
    }

    /**
     * Constructs a type descriptor for the given name and class
     * 
     * @param type
     *            a Java String of the type name
     * @param c
     *            the Java class to be instantiated for this type
     */
    public TypeDescriptor(final String type, final Class c) {
        // c must not be null, because its name is read immediately.
        this(type, c.getName());
    }

    /**
     * Retrieves the Java type
     * 
     * @return the type, which can be null
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves the Java class name
     * 
     * @return the class name, which can be null
     */
    public String getClassName() {
        return className;
    }

    /**
     * Retrieve a display version of the type
     * 
     * @return the display type, which can be null
     */

    public String getDisplayType() {
        return displayType;
    }

    /**
     * Sets a display version of the type
     * 
     * @param displayType
     *            the type name, which can be null
     */

    public void setDisplayType(final String displayType) {
        this.displayType = displayType;
    }

    /**
     * Get the description of this type to be displayed or printed by utilities
     * 
     * @return the type description, which can be null
     */

    public String getDescription() {
        return description;
    }

    /**
     * Set the description of this type to be displayed or printed by utilities
     * 
     * @param description
     *            the type description, which can be null
     */

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Retrieve the default configuration name
     * 
     * @return the default configuration, which can be null
     */
    public String getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * Sets the default configuration name
     * 
     * @param defaultConfig
     *            the default configuration, which can be null
     */
    public void setDefaultConfig(final String defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    /**
     * Retrieves the list (as a Hashtable of <code>PropertyHelper</code> objects
     * keyed by the property name) of property helper meta-data elements for
     * this type.
     * 
     * @return the property helper elements
     * @see PropertyHelper
     */

    public Hashtable getPropertyHelpers() {
        return propertyHelpers;
    }

    /**
     * Set the list (as a Hashtable of <code>PropertyHelper</code> objects keyed
     * by the property name) of property helper meta-data elements for this
     * type.
     * 
     * @param propertyHelpers
     *            the property helper elements
     * @see PropertyHelper
     */

    public void setPropertyHelpers(final Hashtable<String, PropertyHelper> propertyHelpers) {
        this.propertyHelpers = propertyHelpers;
    }

    /**
     * Append to the list of property helpers for this type
     * 
     * @param propertyHelper
     *            the property helper element to be added to the list
     */

    public void addPropertyHelper(final PropertyHelper propertyHelper) {
        // The table is created lazily, so the descriptor may hold null until the first helper is
        // added.
        if (propertyHelpers == null) {
            propertyHelpers = new Hashtable<String, PropertyHelper>();
        }
        // Helpers are keyed by name, so adding a second helper with the same name replaces the
        // first. Hashtable rejects a null name or helper.
        propertyHelpers.put(propertyHelper.getName(), propertyHelper);
    }

    /**
     * Remove a property helper from the list of helpers
     * 
     * @param name
     *            the name of the property helper
     */

    public void removePropertyHelper(final String name) {
        // Removing from a descriptor that has no helpers does nothing.
        if (propertyHelpers != null) {
            propertyHelpers.remove(name);
        }
    }

    /**
     * Retrieves the list (as a Hashtable of
     * <code>ConfigurationDescriptor</code> objects keyed by the property name)
     * of configuration descriptor meta-data elements for this type.
     * 
     * @return the list of configuration descriptors
     * @see ConfigurationDescriptor
     */

    public Hashtable<String, ConfigurationDescriptor> getConfigurations() {
        return configurations;
    }

    /**
     * Set the list (as a Hashtable of <code>ConfigurationDescriptor</code>
     * objects keyed by the property name) of configuration descriptor meta-data
     * elements for this type.
     * 
     * @param configurations
     *            the list of configuration descriptors
     * @see ConfigurationDescriptor
     */

    public void setConfigurations(final Hashtable<String, ConfigurationDescriptor> configurations) {
        this.configurations = configurations;
    }

    /**
     * Append to the list of configuration descriptors
     * 
     * @param desc
     *            the configuration descriptor element to be added to the list
     */
    public void addConfigurationDescriptor(final ConfigurationDescriptor desc) {
        if (configurations == null) {
            configurations = new Hashtable<String, ConfigurationDescriptor>();
        }

        // Descriptors are keyed by name, so a repeated name replaces the earlier entry. A null
        // name is rejected by Hashtable.
        configurations.put(desc.getName(), desc);
    }

    /**
     * Removes a configuration descriptor from the list of configuration
     * descriptors
     * 
     * @param name
     *            the name of the configuration
     */

    public void removeConfigurationDescriptor(final String name) {
        if (configurations != null) {
            configurations.remove(name);
        }
    }

    /**
     * Returns a string representation of the receiver.
     *
     * @return a string representation of the receiver
     */
    @Override
    public String toString() {
        StringBuffer sBuf = new StringBuffer("{type=" + type + ", className=" + className + ", displayType="
                + displayType + ", description=\"" + description + "\"" + ", defaultConfig=" + defaultConfig);
        sBuf.append(", propertyHelpers=");
        // A null or empty table prints nothing after "propertyHelpers=", so both cases look the
        // same.
        if (propertyHelpers != null && propertyHelpers.size() > 0) {
            sBuf.append("{");
            Enumeration<PropertyHelper> elements = propertyHelpers.elements();
            PropertyHelper propertyHelper;
            // The counter is used only to put a separator before every element except the first.
            // Element order follows the Hashtable's enumeration, not insertion order.
            for (int i = 0; elements.hasMoreElements(); i++) {
                propertyHelper = elements.nextElement();
                if (i > 0) {
                    sBuf.append(", ");
                }

                sBuf.append(propertyHelper.toString());
            }
            sBuf.append("}");
        }

        sBuf.append(", configurationDescriptors=");
        if (configurations != null && configurations.size() > 0) {
            sBuf.append("{");
            Enumeration<ConfigurationDescriptor> elements = configurations.elements();
            ConfigurationDescriptor desc;
            for (int i = 0; elements.hasMoreElements(); i++) {
                desc = elements.nextElement();
                if (i > 0) {
                    sBuf.append(", ");
                }

                sBuf.append(desc.toString());
            }
            sBuf.append("}");
        }
        sBuf.append("}");

        return sBuf.toString();
    }
}
