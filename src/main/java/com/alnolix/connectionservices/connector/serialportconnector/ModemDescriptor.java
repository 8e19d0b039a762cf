package com.alnolix.connectionservices.connector.serialportconnector;

/**
 * Class describing configuration of RS-232 modem.
 * You can add parameters for modem initialization using initString parameter.
 * See something like AT+command to understand what should be written here. By default you can
 * use info from {@link com.alnolix.connectionservices.connector.serialportconnector.ModemDescriptor#DEFAULT_TYPE}
 * and {@link com.alnolix.connectionservices.connector.serialportconnector.ModemDescriptor#DEFAULT_INITSTRING}
 * 	atXX - modem configuration options for default modems:
 *	&f[0]- reset command
 *	sX=Y	[X-number of reg., Y - value] - set value to register
 *	g - enable data traversal
 *	m0 - disable speaker
 *	p - pulse dial (otherwise t - tone dial) c?
 *	&d3 - ascertain that modem loses connection when DTR lose it.
 */
public class ModemDescriptor {
    /**
     * Default modem type.
     */
    public static final String DEFAULT_TYPE = "Standard";
    /**
     * Default string for modem initialization.
     */
    public static final String DEFAULT_INITSTRING = "at&fs0=1m0";

    /**
     * Type, init string and description are plain holders; no validation is done on any of them.
     */
    private String type;
    private String initString;
    private String description;

    /**
     * Creates ModemDescriptor instance with default parameters.
     */
    public ModemDescriptor() {
        this.type = DEFAULT_TYPE;
        this.initString = DEFAULT_INITSTRING;
    }

    /**
     * Creates modem descriptor instance with thyping parameter.
     * @param type the type of device (string name).
     */
    public ModemDescriptor(String type) {
        // Unlike the no-argument constructor, this leaves initString null instead of
        // DEFAULT_INITSTRING, so callers must set it if the modem needs initialization.
        this.type = type;
    }

    /**
     * Returs modem descriptor type.
     * @return modem descriptor type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets type to the modem descriptor instance.
     * @param type type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the modem initialization string.
     * @return the modem initialization string.
     */
    public String getInitString() {
        return initString;
    }

    /**
     * Sets modem initialization string.
     * @param initString modem initialization string to set.
     */
    public void setInitString(String initString) {
        this.initString = initString;
    }

    /**
     * Returns description of ModemDescriptor instance.
     * @return description of ModemDescriptor instance.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets description to ModemDescriptor instance.
     * @param description description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
