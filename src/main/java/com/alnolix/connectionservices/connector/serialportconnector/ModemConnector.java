/*
 * Drives a modem on a serial port as a connector: it initialises the modem with AT commands, dials
 * out for client calls and accepts incoming connections reported by port events. initPort opens
 * the port, raises DTR, drops any carrier and sends the init string one sub-command at a time
 * through executeCommand; listenPort then registers the ring and carrier-detect notifications that
 * arrive in serialEvent. connectImpl optionally goes off hook, dials and waits for carrier detect
 * or a CONNECT line, while serialEvent creates a connection on an incoming call and disconnects
 * when the carrier falls. Modem replies are split into CR LF lines by extractModemResults and
 * skipModemResult and sorted against the reply, OK, error, connection and non-connection lists
 * that initialize() builds. CDIndicator is shared state: serialEvent sets it, and dropCarrier and
 * connectImpl wait on it.
 */
package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.util.BooleanPropertyHelper;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.connectionservices.util.StringPropertyHelper;
import com.alnolix.connectionservices.util.TimePropertyHelper;
import com.alnolix.util.AdvancedProperties;
import com.alnolix.util.PropertyUtils;
import com.alnolix.connectionservices.util.StreamUtils;

import gnu.io.SerialPortEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * <p>Modem Connector offers a possibility to use a modem as a medium to carry other data streams.</p>
 */
public class ModemConnector extends AbstractSerialPortConnector {

    // Properties' names
    public static final String PROPERTYNAME_MODEM = "Modem";
    /**
     * Keys under which the modem settings appear in getProperties, are read in setProperties and
     * are registered as property helpers in the static block; the dial and go-offhook keys are
     * written only in client mode.
     */
    public static final String PROPERTYNAME_INITSTRING = "Init String";
    public static final String PROPERTYNAME_COMMAND_ECHO_ENABLED = "Command Echo Enabled";
    public static final String PROPERTYNAME_CHECK_MODEM_REPLY = "Check Modem Reply";
    public static final String PROPERTYNAME_CHECK_CD = "Check CD";
    public static final String PROPERTYNAME_REPLY_SUBSTRINGS = "Reply Substrings";
    public static final String PROPERTYNAME_DIAL_MODE = "Dial Mode";
    public static final String PROPERTYNAME_DIAL_TIMEOUT = "Dial Timeout";
    public static final String PROPERTYNAME_CMD_ESCAPE = "Cmd \"Escape\"";
    public static final String PROPERTYNAME_CMD_GOONHOOK = "Cmd \"Go-Onhook\"";
    public static final String PROPERTYNAME_CMD_GOOFFHOOK = "Cmd \"Go-Offhook\"";
    public static final String PROPERTYNAME_GOOFFHOOK = "Go Offhook Before Dial";

    /**
     * Known modem descriptors keyed by type; seeded with the default descriptor in the static
     * block and replaced wholesale by setModems.
     */
    private static Hashtable<String, ModemDescriptor> MODEMS;
    /**
     * Property helpers of this class only; getPropertyHelpers lays them over the ones returned by
     * the superclass.
     */
    private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS;
    private static final String DISPLAY_TYPE = "Modem connector";
    private static final String TYPE_DESCRIPTION = "Modem connector. Serves physical connections and data streams transferring through a modem connected to a system serial port.";

    /**
     * Copied into the inherited delay field by initialize().
     */
    private static final int DEFAULT_DELAY = 1000;
    /**
     * Capacity, in bytes, of the pushback streams built for reading replies; unreading more than
     * this makes PushbackInputStream throw IOException.
     */
    private static final int DEFAULT_INPUTBUFFER_SIZE = 2048;
    /**
     * Default init string; initPort sends it unless a descriptor or the properties supply another.
     */
    private static final String DEFAULT_INITSTRING = "at&fm0s0=1";
    private static final boolean DEFAULT_CHECK_MODEMREPLY = true;
    private static final boolean DEFAULT_COMMAND_ECHO_ENABLED = true;
    private static final boolean DEFAULT_CHECK_CD = true;
    /**
     * Milliseconds allowed for each init or go-offhook command and for a connection result line to
     * appear.
     */
    private static final int DEFAULT_COMMAND_TIMEOUT = 5000;
    /**
     * Default for dialTimeout in milliseconds; connectImpl also passes it as the wait for the dial
     * command's echo.
     */
    private static final int DEFAULT_DIAL_TIMEOUT = 60000;
    /**
     * Commands are ended with CR LF, and reply lines are split where a CR is directly followed by
     * an LF.
     */
    private static final byte CTRLCHAR_LINE_FEED = 0x0A;
    private static final byte CTRLCHAR_CARRIAGE_RETURN = 0x0D;
    /**
     * Two-character marker, not a control byte, that separates sub-commands inside the init
     * string; initPort splits on it.
     */
    private static final String CARRIAGE_RETURN_STRING = "^M";

    /**
     * Escape sequence that dropCarrier writes without a trailing CR; the hang-up command that
     * follows it does get a CR.
     */
    private static final String DEFAULT_CMD_ESCAPE = "+++";
    private static final String DEFAULT_CMD_GOONHOOK = "ath";
    private static final String DEFAULT_CMD_GOOFFHOOK = "ath1";
    private static final boolean DEFAULT_GOOFFHOOK_BEFORE_DIAL = true;
    /**
     * Prefixes put in front of the telephone number: tone mode selects the first, any other dial
     * mode the second.
     */
    private static final String DEFAULT_CMDPREFIX_TONEDIAL = "atdt";
    private static final String DEFAULT_CMDPREFIX_PULSEDIAL = "atdp";
    /**
     * Default reply substrings; a reply line is accepted only if it contains one of them, and both
     * initialize() and setProperties start from this set.
     */
    private static final String DEFAULT_RESULTS[] = {
        "",
        "OK",
        "ERROR",
        "RING", 
        "CARRIER", 
        "CONNECT", 
        "NO DIAL TONE", 
        "BUSY"
    };
    /**
     * Reply categories: an OK reply must equal an entry ignoring case, while error, non-connection
     * and connection replies need only contain one, so "CONNECT 9600" counts as a connection and
     * "NO CARRIER" as a non-connection.
     */
    private static final String DEFAULT_OK_RESULTS[] = { "OK" };
    private static final String DEFAULT_ERROR_RESULTS[] = { "ERROR" };
    private static final String DEFAULT_NONCONNECTION_RESULTS[] = { "NO CARRIER", "NO DIAL TONE", "BUSY"};
    private static final String DEFAULT_CONNECTION_RESULTS[] = { "CONNECT"};

    /**
     * Dial modes offered by the Dial Mode helper; tone is the default.
     */
    private static final String DIALMODE_TONE = "tone";
    private static final String DIALMODE_PULSE = "pulse";
    private static final String DIAL_MODES[] = { DIALMODE_TONE, DIALMODE_PULSE };
    private static final String DEFAULT_DIAL_MODE = DIALMODE_TONE;
    
    /**
     * The only connection type isDestinationValid accepts when a destination names one.
     */
    private static final String URI_CONNECTION_TYPE = "modem";

    /**
     * Selected modem; assigning it through setModemDescriptor also replaces the init string and
     * the display-name prefix.
     */
    private ModemDescriptor modemDescriptor;

    // public

    public ModemConnector() {}

    /**
     * Forces hardware flow control on the port data, when the superclass constructor has left port
     * data in place.
     */
    public ModemConnector(String name) {
        super(name);
        if(serialPortData!=null) {
            serialPortData.setFlowControl(SerialPortOptions.FLOWCONTROL_HARDWARE);
        }
    }

    public String getDisplayType() {
        return DISPLAY_TYPE;
    }

    public static String getTypeDescription() {
        return TYPE_DESCRIPTION;
    }

    /**
     * Replaces the logger so its name carries the connector name, for example
     * "CS.ModemConnector.[line1]" for the name "line1".
     */
    public void setName(String name)
    {
        super.setName(name);
        instanceLogger = Logger.getLogger("CS." + ModemConnector.class.getSimpleName() + ".[" + name + "]");
    }

    /**
     * Pack and extract telephone number from destination string
     * @param dest String A destination string containing telephone number
     * @return String Telephone number, or null if the destination contains no valid one
     * @throws URISyntaxException
     */
    private String extractTelephoneNumber(String dest) throws URISyntaxException {
        // Spaces are removed first, so "555 1234" becomes "5551234" before URI parsing.
        dest = packDestination(dest);
        String telephoneNumber = null;
        URI uri = new URI(dest);

        String authority = uri.getAuthority();
        if(authority != null) {
            telephoneNumber = authority;
        } else {
            telephoneNumber = uri.getPath();
        }

        // Accepted format: optional digit, optional wait char 'w', commas, then digits
        if(telephoneNumber!=null && Pattern.matches("^\\d?[wW]?\\x2C*\\d*", telephoneNumber)) {
            // Reached for values such as "9w,,5551234" or "5551234"; "555-1234" fails the pattern
            // and the method returns null.
            return telephoneNumber;
        }
        return null;
    }
    
    /**
     * Accepts a destination whose connection type is absent or "modem" and whose number passes
     * extractTelephoneNumber; a URISyntaxException is treated as invalid rather than propagated.
     */
    public boolean isDestinationValid(String destination) {
        destination = packDestination(destination);

        try {
            String connectionType = extractConnectionType(destination);
            if(connectionType!=null && !connectionType.equals(URI_CONNECTION_TYPE))
                return false;
            String telephoneNumber = extractTelephoneNumber(destination);
            if(telephoneNumber != null) return true;
        } catch(URISyntaxException e) {}
        return false;
    }


    /**
     * Returns the sorted array of possible types of modems
     * @return String[] Array of modem types
     */
    public static String[] getModemTypes() {
        // Returns the type names sorted, so keys {"b", "a"} give ["a", "b"]; null is returned only
        // when MODEMS is null.
        if(MODEMS!=null) {
            Vector<String> modemTypes = new Vector<String>(MODEMS.keySet());
            Collections.sort(modemTypes);
            String []types = new String[modemTypes.size()];
            modemTypes.toArray(types);
            return types;
        }

        return null;
    }

    /**
     * Returns hashtable of known by this connector modems
     * @return Hashtable
     */
    public static Hashtable<String, ModemDescriptor> getModems() {
        // Returns a copy, so changes to the returned table do not alter MODEMS.
        return new Hashtable<String,ModemDescriptor>(MODEMS);
    }

    /**
     * Sets a new possible modems
     * @param modems Hashtable<String, ModemDescriptor>
     */
    public static void setModems(Hashtable<String, ModemDescriptor> modems)  {

        // Copies the table, so later changes by the caller leave MODEMS unaffected.
        MODEMS = new Hashtable<String, ModemDescriptor>(modems);

        // The Modem entry of the merged table comes from PROPERTY_HELPERS, so updating its value
        // list changes the registered helper; the else branch runs only if that helper was
        // removed.
        PropertyHelper propertyHelper = getPropertyHelpers().get(PROPERTYNAME_MODEM);
        if(propertyHelper!=null) {
           propertyHelper.setValueList(getModemTypes());
        } else {
           // Create a modem property descriptor
           propertyHelper = new StringPropertyHelper(PROPERTYNAME_MODEM, PropertyHelper.SINGLE_SELECTED_LIST, getModemTypes());
           propertyHelper.setDescription("The types of modems supported by "+ DISPLAY_TYPE);
           propertyHelper.setRequired(false);
           addPropertyHelper(propertyHelper);
        }
    }

    /**
     * Sets a default modem properties
     */
    private void setDefaultModem() {
        // Selects the descriptor stored under ModemDescriptor.DEFAULT_TYPE, if there is one;
        // otherwise modemDescriptor keeps its value.
        if(MODEMS!=null) {
            ModemDescriptor desc = MODEMS.get(ModemDescriptor.DEFAULT_TYPE);
            if(desc != null) {
                setModemDescriptor(desc);
            }
        }
    }

    public ModemDescriptor getModemDescriptor() {
        return modemDescriptor;
    }

    /**
     * A non-null descriptor overwrites initString and displayNamePreffix from its own values; null
     * clears only the descriptor and leaves both fields untouched.
     */
    public void setModemDescriptor(ModemDescriptor modemDescriptor) {
        this.modemDescriptor = modemDescriptor;

        if(modemDescriptor!=null) {
            this.initString = modemDescriptor.getInitString();

            displayNamePreffix = modemDescriptor.getType() + " modem on ";
        }
    }

    /**
     * Gets the modem type
     * @return String Modem type
     */
    public String getModemType() {
        if(modemDescriptor != null)
            return modemDescriptor.getType();
        return null;
    }

    /**
     * Sets the modem type
     * @param type String Modem type
     */
    public void setModemType(String type) {
        // An unknown type still yields a descriptor carrying that name, so getModemType returns
        // what was set even when MODEMS lacks it.
        ModemDescriptor desc = MODEMS.get(type);
        if(desc == null) {
            desc = new ModemDescriptor(type);
            desc.setDescription("This type of modem is currently unknown");
        }
        setModemDescriptor(desc);
    }

    /**
     * Sets the modem initialisation string, which is sent to the modem to initialize its
     * @param initString String Modem initialisation string
     */
    public void setInitString(String initString) {
        this.initString = initString;
    }

    /**
     * Gets initialisation string
     * @return String Modem initialisation string
     */
    public String getInitString() {
        return this.initString;
    }

    /**
     * Returns true if command echo is enabled on the modem
     * @return boolean True if command echo is enabled false otherwise
     */
    public boolean isCommandEchoEnabled() {
        return this.commandEchoEnabled;
    }

    /**
     * Sets/unsets the modem command echo mode
     * @param on boolean True if command echo is on, false otherwise
     */
    public void setCommandEchoEnabled(boolean on) {
        commandEchoEnabled = on;
    }

    /**
     * Returns modem reply check mode
     * @return boolean
     */
    public boolean isCheckModemReply() {
        return checkModemReply;
    }

    /**
     * Sets modem reply check mode
     * @param checkModemReply boolean
     */
    public void setCheckModemReply(boolean checkModemReply) {
        this.checkModemReply = checkModemReply;
    }

    /**
     * Returns CD check mode
     * @return boolean
     */
    public boolean isCheckCD() {
        return checkCD;
    }

    /**
     * Sets CD check mode
     * @param checkCD boolean
     */
    public void setCheckCD(boolean checkCD) {
        this.checkCD = checkCD;
    }

    /**
     * Returns substrings received as a modem response replies
     * @return Vector
     */
    public Vector getReplySubstrings() {
        return replySubstrings;
    }


    /**
     * Adds a new substring received as a modem response reply
     * @param replySubstring String
     */
    public void addReplySubstring(String replySubstring) {
        // Appends only absent entries, so the first insertion order is kept and duplicates never
        // accumulate.
        if(!replySubstrings.contains(replySubstring)) replySubstrings.add(replySubstring);
    }

    
    /**
     * Sets substrings received as a modem response replies
     * @param substrings Vector
     */
    public void setReplySubstrings(Vector<String> substrings) {
        // Merges rather than replaces: with current [OK, ERROR] and input [ERROR, BUSY] the list
        // becomes [OK, ERROR, BUSY]; no entry can be removed this way.
        int size = substrings.size();
        for(int i=0; i<size; i++) {
            String obj = substrings.get(i);
            if(!replySubstrings.contains(obj)) replySubstrings.add(obj);
        }
    }


    /**
     * Returns dial mode to be used by the modem for dialling up
     * @return String tone or pulse
     */
    public String getDialMode() {
        return dialMode;
    }

    /**
     * Sets dial mode to be used by the modem for dialling up
     * @param mode String tone or pulse
     */
    public void setDialMode(String mode) {
        // Any string is stored; connectImpl dials with the tone prefix only when it equals "tone"
        // and uses the pulse prefix for every other value.
        dialMode = mode;
    }


    /**
     * Returns time to wait while the modem is dialling up
     * @return int The number of milliseconds to wait while the modem is dialling up
     */
    public int getDialTimeout() {
        return dialTimeout;
    }

    /**
     * Sets time to wait while the modem is dialling up
     * @param timeout int The number of milliseconds to wait while the modem is dialling up
     */
    public void setDialTimeout(int timeout) {
        // Zero makes connectImpl wait for a connection without a time limit.
        dialTimeout = timeout;
    }

    /**
     * Returns modem command used to escape it
     * @return String Modem command used to escape it
     */
    public String getCmdEscape() {
        return cmdEscape;
    }

    /**
     * Sets modem command used to escape it
     * @param cmd String Modem command used to escape it
     */
    public void setCmdEscape(String cmd) {
        cmdEscape = cmd;
    }

    /**
     * Returns modem command used to hang up on the modem
     * @return String Modem command used to hang up on the modem
     */
    public String getCmdGoOnhook() {
        return cmdGoOnhook;
    }

    /**
     * Sets modem command used to hang up on the modem
     * @param cmd String Modem command used to hang up on the modem
     */
    public void setCmdGoOnhook(String cmd) {
        cmdGoOnhook = cmd;
    }

    /**
     * Returns modem command used to go off hook
     * @return String Modem command used to go off hook
     */
    public String getCmdGoOffhook() {
        return cmdGoOffhook;
    }

    /**
     * Sets modem command used to go off hook
     * @param cmd String Modem command used to go off hook
     */
    public void setCmdGoOffhook(String cmd) {
        cmdGoOffhook = cmd;
    }

    /**
     * Indicates whether a modem should go off hook before dial up
     * @return boolean True if the modem is to go off hook before dial up; false otherwise
     */
    public boolean isGoOffhookBeforeDial() {
        return goOffhookBeforeDial;
    }

    /**
     *  Sets whether a modem should go off hook before dial up
     * @param on boolean True if the modem is to go off hook before dial up; false otherwise
     */
    public void setGoOffhookBeforeDial(boolean on) {
        goOffhookBeforeDial = on;
    }


    // AbstractSerialPortConnector overrides

    public Properties getProperties() {
        // Starts from the superclass properties and adds the modem settings; a missing descriptor
        // is written as an empty Modem value.
        AdvancedProperties properties = new AdvancedProperties(super.getProperties());
        if(modemDescriptor!=null) {
            properties.setProperty(PROPERTYNAME_MODEM, modemDescriptor.getType());
        } else {
            properties.setProperty(PROPERTYNAME_MODEM, "");
        }
        properties.setProperty(PROPERTYNAME_INITSTRING, initString);
        properties.setProperty(PROPERTYNAME_COMMAND_ECHO_ENABLED, String.valueOf(commandEchoEnabled));
        properties.setProperty(PROPERTYNAME_CHECK_MODEM_REPLY, String.valueOf(checkModemReply));
        properties.setProperty(PROPERTYNAME_CHECK_CD, String.valueOf(checkCD));
        String []stringArray = new String[replySubstrings.size()];
        replySubstrings.toArray(stringArray);
        // The reply substrings are packed into one property value by PropertyHelper.packValues.
        properties.setProperty(PROPERTYNAME_REPLY_SUBSTRINGS, PropertyHelper.packValues(stringArray));
        properties.setProperty(PROPERTYNAME_CMD_ESCAPE, cmdEscape);
        properties.setProperty(PROPERTYNAME_CMD_GOONHOOK, cmdGoOnhook);
        // Dial mode, dial timeout and the go-offhook settings are written only for connectors that
        // report isClient().
        if(isClient()) {
            properties.setProperty(PROPERTYNAME_DIAL_MODE, dialMode);
            properties.setTimeProperty(PROPERTYNAME_DIAL_TIMEOUT, getDialTimeout());
            properties.setProperty(PROPERTYNAME_GOOFFHOOK, String.valueOf(goOffhookBeforeDial));
            properties.setProperty(PROPERTYNAME_CMD_GOOFFHOOK, cmdGoOffhook);
        }
        return properties;
    }

    public void setProperties(Properties properties) {
        // Superclass settings are applied first; each modem setting is then read with its current
        // value and a default passed alongside.
        super.setProperties(properties);

        String type = "";
        if(modemDescriptor != null) {
            type = modemDescriptor.getType();
        }
        // Runs before the init string is read because setModemType overwrites initString with the
        // descriptor's value, so the getInitString() passed on the next line is already that
        // value.
        setModemType(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_MODEM, type, ""));
        setInitString(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_INITSTRING, getInitString(), DEFAULT_INITSTRING));
        setCommandEchoEnabled(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_COMMAND_ECHO_ENABLED, isCommandEchoEnabled(), true));
        setCheckModemReply(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_CHECK_MODEM_REPLY, isCheckModemReply(), true));
        setCheckCD(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_CHECK_CD, isCheckCD(), true));
        // Default reply substrings serve as the fallback; since setReplySubstrings merges, the
        // stored list ends up as the union of what it held and what was read.
        Vector<String> v = new Vector<String>(DEFAULT_RESULTS.length);
        for(int i=0; i<DEFAULT_RESULTS.length; i++) {
          v.add(DEFAULT_RESULTS[i]);
        }
        setReplySubstrings(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_REPLY_SUBSTRINGS, replySubstrings, v));
        setDialMode(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_DIAL_MODE, getDialMode(), DEFAULT_DIAL_MODE));
        // The time value is narrowed to int to fit dialTimeout.
        setDialTimeout((int)PropertyUtils.getTimePropertyValue(properties, PROPERTYNAME_DIAL_TIMEOUT, getDialTimeout(), DEFAULT_DIAL_TIMEOUT));
        setGoOffhookBeforeDial(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_GOOFFHOOK, isGoOffhookBeforeDial(), DEFAULT_GOOFFHOOK_BEFORE_DIAL));
        setCmdEscape(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_CMD_ESCAPE, getCmdEscape(), DEFAULT_CMD_ESCAPE));
        setCmdGoOnhook(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_CMD_GOONHOOK, getCmdGoOnhook(), DEFAULT_CMD_GOONHOOK));
        setCmdGoOffhook(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_CMD_GOOFFHOOK, getCmdGoOffhook(), DEFAULT_CMD_GOOFFHOOK));
    }

    /**
     * Returns Property Descriptors Hashtable
     * @return Hashtable
     */
    public static Hashtable<String, PropertyHelper> getPropertyHelpers() {
      // PROPERTY_HELPERS entries are put after the superclass ones, so a name present in both
      // resolves to this class's helper.
      Hashtable<String, PropertyHelper> propertyHelpers = AbstractSerialPortConnector.getPropertyHelpers();
      propertyHelpers.putAll(PROPERTY_HELPERS);
      return propertyHelpers;
    }

    protected static void addPropertyHelper(PropertyHelper propertyHelper) {
        PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
    }

    protected static void removePropertyHelper(String name) {
        PROPERTY_HELPERS.remove(name);
    }

    /**
     * Names the properties whose display depends on the given one: mode controls the client-only
     * dial settings, the modem type controls init string and display name, and the init string
     * controls the modem type.
     */
    public String[] getPropertyDependants(String name) {
        if(name.equals(PROPERTYNAME_MODE)) {
            return new String[] {PROPERTYNAME_DIAL_MODE, PROPERTYNAME_GOOFFHOOK, PROPERTYNAME_CMD_GOOFFHOOK};
        } else if(name.equals(PROPERTYNAME_MODEM)) {
            return new String[] {PROPERTYNAME_INITSTRING, PROPERTYNAME_DISPLAY_NAME};
        } else if(name.equals(PROPERTYNAME_INITSTRING)) {
            return new String[] {PROPERTYNAME_MODEM};
        }
        return super.getPropertyDependants(name);
    }

    public Properties impactPropertyDependants(String name, String value) {
        // A null result from the superclass is replaced by an empty Properties so the cases below
        // can always add to it.
        Properties properties = super.impactPropertyDependants(name, value);
        if(properties==null) properties = new Properties();
        if(name.equals(PROPERTYNAME_MODE)) {
            // Client or both mode shows the current dial settings; any other mode hides them by
            // setting HIDDENPROPERTY_VALUE.
            if(value.equalsIgnoreCase(MODENAME_CLIENT) || value.equalsIgnoreCase(MODENAME_BOTH)) {
              properties.setProperty(PROPERTYNAME_DIAL_MODE, dialMode);
              properties.setProperty(PROPERTYNAME_DIAL_TIMEOUT, String.valueOf(dialTimeout));
              properties.setProperty(PROPERTYNAME_GOOFFHOOK, String.valueOf(goOffhookBeforeDial));
              properties.setProperty(PROPERTYNAME_CMD_GOOFFHOOK, cmdGoOffhook);
            } else {
              properties.setProperty(PROPERTYNAME_DIAL_MODE, HIDDENPROPERTY_VALUE);
              properties.setProperty(PROPERTYNAME_DIAL_TIMEOUT, HIDDENPROPERTY_VALUE);
              properties.setProperty(PROPERTYNAME_GOOFFHOOK, HIDDENPROPERTY_VALUE);
              properties.setProperty(PROPERTYNAME_CMD_GOOFFHOOK, HIDDENPROPERTY_VALUE);
            }
        } else if(name.equals(PROPERTYNAME_MODEM)) {
            // Choosing a known modem proposes its init string and a display name of the form
            // "<type> modem on <port name>"; an unknown type proposes an empty init string and
            // leaves the display name alone.
            ModemDescriptor modem = MODEMS.get(value);
            String initStr = "";
            if(modem!=null) {
                 initStr = modem.getInitString();
                 properties.setProperty(PROPERTYNAME_DISPLAY_NAME, modem.getType() +
                                                                  " modem on " +
                                                                  (serialPortData==null?"":serialPortData.getName()));
            }
            properties.setProperty(PROPERTYNAME_INITSTRING, initStr);
        } else if(name.equals(PROPERTYNAME_INITSTRING)) {
            // Editing the init string directly clears the proposed modem type.
            properties.setProperty(PROPERTYNAME_MODEM,"");
        }
        return properties;
    }


    public synchronized void initialize() {
        // Descriptor and name prefixes are set before super.initialize() runs; the settings after
        // it are reset to the class defaults on every call.
        setDefaultModem();
        namePreffix = "Modem->";
        if(modemDescriptor!=null) {
            displayNamePreffix = modemDescriptor.getType() + " modem on ";
        } else {
            displayNamePreffix = namePreffix;
        }

        super.initialize();

        // initString is set here after setDefaultModem copied the descriptor's value, so the class
        // default is what remains after initialize().
        delay = DEFAULT_DELAY;
        initString = ModemConnector.DEFAULT_INITSTRING;
        checkModemReply = ModemConnector.DEFAULT_CHECK_MODEMREPLY;
        checkCD = ModemConnector.DEFAULT_CHECK_CD;
        dialMode = ModemConnector.DEFAULT_DIAL_MODE;
        dialTimeout = ModemConnector.DEFAULT_DIAL_TIMEOUT;
        if(serialPortData!=null) {
            serialPortData.setFlowControl(SerialPortOptions.FLOWCONTROL_HARDWARE);
        }

        // Each result list is rebuilt as a new Vector from its default array, so later edits to a
        // list leave the arrays unchanged.
        replySubstrings = new Vector<String>(DEFAULT_RESULTS.length);
        for(int i=0; i<DEFAULT_RESULTS.length; i++) {
          replySubstrings.add(DEFAULT_RESULTS[i]);
        }
        
        okResults = new Vector<String>(DEFAULT_OK_RESULTS.length);
        for(int i=0; i<DEFAULT_OK_RESULTS.length; i++) {
          okResults.add(DEFAULT_OK_RESULTS[i]);
        }

        errorResults = new Vector<String>(DEFAULT_ERROR_RESULTS.length);
        for(int i=0; i<DEFAULT_ERROR_RESULTS.length; i++) {
          errorResults.add(DEFAULT_ERROR_RESULTS[i]);
        }
        
        connectionResults = new Vector<String>(DEFAULT_CONNECTION_RESULTS.length);
        for(int i=0; i<DEFAULT_CONNECTION_RESULTS.length; i++) {
          connectionResults.add(DEFAULT_CONNECTION_RESULTS[i]);
        }

        nonConnectionResults = new Vector<String>(DEFAULT_NONCONNECTION_RESULTS.length);
        for(int i=0; i<DEFAULT_NONCONNECTION_RESULTS.length; i++) {
          nonConnectionResults.add(DEFAULT_NONCONNECTION_RESULTS[i]);
        }
    }

    /**
     * Copies the configuration of another ModemConnector unless both already compare equal; any
     * other connector type is rejected with IllegalArgumentException.
     */
    public synchronized void initialize(AbstractConnector connector) {

        if(!(connector instanceof ModemConnector)) {
            throw new IllegalArgumentException("Illegal type of connector is passed: " + connector.getClass().getName());
        }

        ModemConnector modemConnector = (ModemConnector)connector;

        if(!this.equals(modemConnector)) {
            super.initialize(connector);

            this.modemDescriptor = modemConnector.modemDescriptor;
            this.initString = modemConnector.initString;
            commandEchoEnabled = modemConnector.commandEchoEnabled;
            checkModemReply = modemConnector.checkModemReply;
            checkCD = modemConnector.checkCD;
            this.dialMode = modemConnector.dialMode;
            this.dialTimeout = modemConnector.dialTimeout;
            this.goOffhookBeforeDial = modemConnector.goOffhookBeforeDial;
            this.cmdEscape = modemConnector.cmdEscape;
            this.cmdGoOffhook = modemConnector.cmdGoOffhook;
            this.cmdGoOnhook = modemConnector.cmdGoOnhook;
            // The result vectors are assigned by reference, so both connectors afterwards share
            // the same Vector objects, and an addReplySubstring on one is seen by the other.
            this.replySubstrings = modemConnector.replySubstrings;
            this.okResults = modemConnector.okResults;
            this.errorResults = modemConnector.errorResults;
            this.connectionResults = modemConnector.connectionResults;
            this.nonConnectionResults = modemConnector.nonConnectionResults;
        }
    }

    /**
     * Treats the modem as present when either CTS or DSR is raised.
     */
    private boolean isModemReady() {
        return port.getPort().isCTS() || port.getPort().isDSR();
    }

    /**
     * Hangs up by repeating escape and hang-up while carrier detect stays high, at most three
     * times, then throws IOException if CD is still high.
     */
    private void dropCarrier() throws IllegalStateException, IOException {
        if(port==null) throw new IllegalStateException("Port is not initialised");
        OutputStream out = port.getPort().getOutputStream();
        InputStream in = port.getPort().getInputStream();
        // Pending input is discarded so earlier replies are not read as answers to the escape.
        in.skip(in.available());

        int retries = 3;
        // CD is read again on each pass; with retries starting at 3 the body runs at most three
        // times.
        while(port!=null && port.getPort().isCD() && retries-- > 0) {
            try {
                if(cmdEscape!=null && cmdEscape.length()>0) {
                    out.write(cmdEscape.getBytes());
                    out.flush();

                    // waiting for 'NO CARRIER'
                    synchronized(CDIndicator) {
                        // Waits up to 2 s for serialEvent to report a CD change through
                        // CDIndicator.setOn, which calls notifyAll.
                        CDIndicator.wait(2000);
                    }

                    // If the carrier fell after the escape, the InterruptedException jumps to the
                    // empty catch and skips the hang-up command; the loop condition then ends the
                    // loop.
                    if(port==null || !port.getPort().isCD()) throw new InterruptedException();
                }

                // The hang-up command gets a CR, followed by another wait of up to 2 s for CD to
                // drop.
                if(cmdGoOnhook!=null && cmdGoOnhook.length()>0) {
                    out.write(cmdGoOnhook.getBytes());
                    out.write(CTRLCHAR_CARRIAGE_RETURN);
                    out.flush();
                    synchronized(CDIndicator) {
                        CDIndicator.wait(2000);
                    }
                }

            } catch(InterruptedException ex) {
            } finally {
                // Replies produced by the escape or hang-up are discarded after every attempt,
                // including when it jumped out early.
                in.skip(in.available());
            }
        }

        if(port!=null && port.getPort().isCD()) throw new IOException("Unable to drop carrier");
    }


    /**
     * Opens a port, sets all serial port parameters and initialise modem.
     * @throws Exception in case of any error
     */
    protected void initPort() throws Exception
    {
        // The superclass opens the port; the code below reads and sets its control lines.
        super.initPort();
        
        instanceLogger.fine("Modem state: CD="+port.getPort().isCD()+", CTS="+port.getPort().isCTS()+
                            ", DSR="+port.getPort().isDSR()+", DTR="+port.getPort().isDTR()+
                            ", RI="+port.getPort().isRI()+", RTS="+port.getPort().isRTS());

        // Fails early when neither CTS nor DSR is raised.
        if(!isModemReady()) {
            throw new IOException("Modem is not ready. Check whether modem is connected to computer and switched on");
        }

        // Turn DTR on
        port.getPort().setDTR(true);

        // RTS is raised here only when a flow-control setting exists and is not hardware flow
        // control.
        String hardcodedFlowControl = serialPortData.getFlowControl();
        if( hardcodedFlowControl != null && !hardcodedFlowControl.equalsIgnoreCase(SerialPortOptions.FLOWCONTROL_HARDWARE)) {
          port.getPort().setRTS(true);
        }

        // Clear the current carrier signal
        dropCarrier();

        // Executing modem initialisation
        if(initString==null || initString.length() == 0) return;

        // A 128-byte pushback buffer holds the partial line that extractModemResults unreads
        // between polls.
        PushbackInputStream in = new PushbackInputStream(port.getPort().getInputStream(), 128);
        OutputStream out = port.getPort().getOutputStream();

        // beginIndex moves past each "^M" marker, so "atz^Mat&f" yields "atz" and then "at&f".
        int pos = 0, beginIndex = 0, delimiterLength = CARRIAGE_RETURN_STRING.length();
        String subCmd;

        while(pos != -1)
        {
            // pos is -1 for the last segment, which ends the loop after that segment is sent.
            pos = initString.indexOf(CARRIAGE_RETURN_STRING, beginIndex);
            subCmd = null;
            if(pos != -1)
            {
                subCmd = initString.substring(beginIndex, pos);
                beginIndex = pos+delimiterLength;
            } else {
                subCmd = initString.substring(beginIndex);
            }

            subCmd = subCmd.trim();
            // An empty segment stops initialisation, so for "atz^M^Mate0" only "atz" is sent.
            if(subCmd.length()==0) break;

            // Each segment must be echoed when echo is enabled and answered with OK when replies
            // are checked, both within 5 s, or initialisation aborts.
            try {
              // Execute command (with default timeout 5 seconds)
              if(!executeCommand(subCmd, in, out, commandEchoEnabled, checkModemReply, DEFAULT_COMMAND_TIMEOUT)) {
                throw new IOException("Command " + subCmd + " could not be executed by modem");
              }
            } finally {
                // Remaining reply lines are validated and consumed even on failure; an IOException
                // thrown here replaces any exception already in flight.
                skipModemResult(in);
            }
        } // while
    } // initPort()

    /**
     * Registers the ring indicator event and, if CD checking is on,
     * the carrier detect event instead of the data available event.
     * @throws IOException in case of any port error
     */
    protected synchronized void listenPort() throws IOException {
        // With checkCD, incoming calls are detected by CD events, so data-available notification
        // is turned off; without it serialEvent relies on data-available events.
        super.listenPort();

        port.getPort().notifyOnRingIndicator(true);
        if(isCheckCD()) {
            port.getPort().notifyOnCarrierDetect(true);
            port.getPort().notifyOnDataAvailable(false);
        }
    }

    /**
     * The suspended flag makes repeated calls do nothing; removing the listener stops serialEvent
     * from being called.
     */
    protected void suspendListening() throws IOException {
        if(!suspended) {
            port.getPort().notifyOnRingIndicator(false);
            port.getPort().notifyOnCarrierDetect(false);
            port.getPort().removeEventListener();
            suspended = true;
        }
    }


    /**
     * Processes COM-port events: CD on, CD off, ring
     * @param serialPortEvent
     */
    public void serialEvent(SerialPortEvent serialPortEvent) {
        // Events are ignored unless the connector is active.
        if(!isActive()) return;

        int eventType = serialPortEvent.getEventType();
        instanceLogger.fine("Serial port event received: " + eventType);
        // Every CD change is mirrored into CDIndicator first, which wakes threads waiting in
        // dropCarrier or connectImpl.
        if(eventType == SerialPortEvent.CD) {
            if(serialPortEvent.getNewValue())
                CDIndicator.setOn(true);
            else
                CDIndicator.setOn(false);
        } // if(eventType == SerialPortEvent.CD)

        // With no connection, a rising CD (checkCD on) or arriving data (checkCD off) is handled
        // as an incoming call; every other event in that state goes to the ring branch.
        if(!isConnected()) {
            if((checkCD && eventType == SerialPortEvent.CD &&
               serialPortEvent.getNewValue()) ||
               (!checkCD && eventType == SerialPortEvent.DATA_AVAILABLE)) {

                SerialPortConnection connection = null;
                try {
                    PushbackInputStream pin;
                    synchronized(port) {
                        if(port == null) return;

                        // Reply lines are read through a fresh pushback stream, waiting up to 5 s
                        // for a connection line such as "CONNECT 9600".
                        pin = new PushbackInputStream(port.getPort().getInputStream(),
                                                      DEFAULT_INPUTBUFFER_SIZE);
                        if(detectConnectionResultCode(pin)) {
                            connection = createConnection();
                            connected = true;
                        } else {
                            // Without a connection line, a modem that has lost both CTS and DSR
                            // closes the connector; otherwise the event is dropped with a warning.
                            if(!isModemReady()) {
                                instanceLogger.warning("Modem is not ready");
                                close();
                            } else
                                instanceLogger.warning("Modem is not connected");
                            return;
                        }
                    } // synchronized(port)
                    // onConnection runs outside the port lock; any exception in this block passes
                    // the connection, possibly still null, to closeConnection, which first drops
                    // the carrier.
                    onConnection(connection, false);
                } catch(Exception ex) {
                    closeConnection(connection);
                    instanceLogger.warning(ex.getMessage());
                }
            } else {
                // Ring
                try {
                    synchronized(port) {
                        if(port == null) return;

                        InputStream in = port.getPort().getInputStream();
                        // For ring events up to 1 s is allowed for the modem's reply to arrive
                        // before it is validated and discarded.
                        if(checkModemReply) {
                            try {
                                StreamUtils.expectInputData(in, 1, 1000);
                            } catch(InterruptedException ex) {}
                        }
                        in = skipModemResult(port.getPort().getInputStream());
                        // skipModemResult may return a stream that holds an unread partial line;
                        // skipping its available bytes discards that too.
                        in.skip(in.available());
                    }
                } // try
                catch(IOException ex) {
                    instanceLogger.warning(ex.getMessage());
                }
            }
            return;
        }

        // Once connected only a falling CD matters: output is flushed, the modem's reply is
        // drained, and disconnect() runs whatever happened while draining.
        if(eventType == SerialPortEvent.CD && !serialPortEvent.getNewValue()) {
            instanceLogger.info("Carrier lost");
            try {
                synchronized(port) {
                    if(port == null) return;
                    OutputStream out = port.getPort().getOutputStream();
                    out.flush();
                    InputStream in = port.getPort().getInputStream();
                    if(checkModemReply) {
                        try {
                            StreamUtils.expectInputData(in, 1, 1000);
                        } catch(InterruptedException ex) {}
                    }
                    skipModemResult(in);
                    in.skip(in.available());
                }
            } catch(NullPointerException ex) {
            } catch(IOException ex) { }
            disconnect();
        }
    }


    /**
     * Splits all currently available bytes into CR LF terminated lines and returns them
     * upper-cased without empty lines; null means nothing was available, an empty array that no
     * line was complete.
     */
    private String[] extractModemResults(PushbackInputStream in) throws IOException {
        int bytes = in.available();
        
        if(bytes == 0) return null;

        byte []buf = new byte[bytes];
        bytes = in.read(buf);

        int beginIndex = 0;
        Vector<String> results = new Vector<String>();
        for(int i=0; i<bytes; i++) {
            // For "\r\nOK\r\nAT" the leading CR LF produces no line, "OK" is returned and "AT" is
            // left over.
            if(buf[i]==CTRLCHAR_CARRIAGE_RETURN && i<bytes-1 && buf[i+1]==CTRLCHAR_LINE_FEED) {
              if(beginIndex != i) {
                results.add(new String(buf, beginIndex, i-beginIndex).toUpperCase());
              }
              beginIndex = i + 2;
            }
        }
        // The leftover partial line is unread so the next poll can complete it, except that a
        // leftover of a single CR byte is dropped.
        if(beginIndex < bytes && (bytes - beginIndex != 1 || buf[beginIndex] != CTRLCHAR_CARRIAGE_RETURN)) {
          in.unread(buf, beginIndex, bytes-beginIndex);
        }

        String []resultArray = new String[results.size()];
        results.toArray(resultArray);
        return resultArray;
    }

    
    /**
     * Unreads in reverse order so the stream next yields the result followed by CR LF, just like a
     * freshly received line.
     */
    private void pushBackModemResult(String result, PushbackInputStream in) throws IOException {
      in.unread(CTRLCHAR_LINE_FEED);
      in.unread(CTRLCHAR_CARRIAGE_RETURN);
      in.unread(result.getBytes());
    }


    /**
     * Skip modem result, throwing an exception
     * @param in InputStream
     * @return InputStream
     * @throws IOException Thrown in case of incorrect result received from modem or IO problem
     */
    private InputStream skipModemResult(InputStream in) throws IOException {
        // With reply checking off, whatever is available is read and discarded without inspection,
        // and the same stream is returned.
        if(!checkModemReply) {
          int bytes = in.available();
          if(bytes==0) return in;

          byte []buf = new byte[bytes];
          in.read(buf);
          instanceLogger.finest("Connector ignored modem result: " + new String(buf));
          return in;
        }

        int bytes = in.available();
        if(bytes==0) return in;

        // An existing pushback stream is reused so bytes already unread stay ahead of new ones;
        // otherwise a wrapper is created, which only matters if data is pushed back into it.
        PushbackInputStream pin = (in instanceof PushbackInputStream) ?
                                  (PushbackInputStream)in                 :
                                  new PushbackInputStream(in, DEFAULT_INPUTBUFFER_SIZE);
        byte []buf = new byte[bytes];
        bytes = in.read(buf);
        if(bytes==0) return in;

        int beginIndex = 0;
        Vector<String> results = new Vector<String>();
        for(int i=0; i<bytes; i++) {
            if(buf[i]==CTRLCHAR_CARRIAGE_RETURN && i<bytes-1 && buf[i+1]==CTRLCHAR_LINE_FEED) {
              if(beginIndex != i) {
                results.add(new String(buf, beginIndex, i-beginIndex).toUpperCase());
              }
              beginIndex = i + 2;
            }
        }
        boolean dataPushedBack = false;
        // As in extractModemResults, a trailing partial line is unread unless it is a single CR.
        if(beginIndex < bytes && (bytes - beginIndex != 1 || buf[beginIndex] != CTRLCHAR_CARRIAGE_RETURN)) {
          pin.unread(buf, beginIndex, bytes-beginIndex);
          dataPushedBack = true;
        }

        boolean validResult;
        // Every complete line must contain a reply substring; error substrings are checked before
        // non-connection ones, and a match on either flushes pending input and throws IOException.
        for(String result: results) {
            validResult = false;
            if(replySubstrings != null) {
                for(String replySubstring: replySubstrings) {
                    // "NO CARRIER" contains the reply substring "CARRIER" and then matches the
                    // non-connection list, so it ends in an IOException.
                    if(result.indexOf(replySubstring)!=-1) {
                      if(errorResults != null) {
                          for(String replyErrorString: errorResults) {
                              if(result.indexOf(replyErrorString)!=-1) {
                                  pin.skip(pin.available());
                                  throw new IOException("Modem detected error: "+result);
                              }
                          }
                      }
                      
                      if(nonConnectionResults != null) {
                          for(String replyNonConnectionString: nonConnectionResults) {
                              if(result.indexOf(replyNonConnectionString)!=-1) {
                                  pin.skip(pin.available());
                                  throw new IOException("Modem in not connected: "+result);
                              }
                          }
                      }
                      
                      instanceLogger.info("Connector received modem result: "+result.replace('\r', ' '));
                      validResult = true;
                      break;
                    }
                }
            } // if(replySubstrings != null) {
            // A line that contains no reply substring also fails the whole call.
            if(!validResult) throw new IOException("Unknown modem result received: "+result);
        }
        // Callers must read from the returned stream to see a pushed-back partial line; when
        // nothing was pushed back the original stream comes back.
        return dataPushedBack ? pin : in;
    }

    /**
     * OK needs an exact match ignoring case, so "OK" passes but "OK 1" does not.
     */
    private boolean isResultOk(String result) {
        if(okResults!=null) {
            for(String resultOk:okResults) {
                if(result.equalsIgnoreCase(resultOk)) return true;
            }
        }
        return false;
    }

    /**
     * Error, connection and non-connection checks use case-sensitive substring containment and
     * rely on the extractors having upper-cased each line.
     */
    private boolean isResultError(String result) {
        if(errorResults!=null) {
            for(String error:errorResults) {
                if(result.indexOf(error)!=-1) return true;
            }
        }
        return false;
    }

    private boolean isResultConnected(String result) {
        if(connectionResults!=null) {
            for(String connection:connectionResults) {
                if(result.indexOf(connection)!=-1) return true;
            }
        }
        return false;
    }

    private boolean isResultNotConnected(String result) {
        if(nonConnectionResults!=null) {
            for(String nonConnection:nonConnectionResults) {
                if(result.indexOf(nonConnection)!=-1) return true;
            }
        }
        return false;
    }

    /**
     * A line is valid when it contains a reply substring and is OK or a connection; error or
     * non-connection lines throw IOException, and any other line, such as "RING", gives false.
     */
    private boolean isModemResultValid(String result) throws IOException {
        if(replySubstrings == null) return false;

        for(String replySubstring: replySubstrings) {
            if(result.indexOf(replySubstring)!=-1) {
              if(isResultOk(result))
                  return true;
              else if(isResultConnected(result))
                  return true;
              else if(isResultError(result))
                  throw new IOException("Modem detected error: "+result);
              else if(isResultNotConnected(result))
                  throw new IOException("Modem is not connected: "+result);
            }
        }

        return false;
    }


    /**
     * Sends one command ended by CR LF and then polls the replies, requiring the echo when echoOn
     * and an OK when waitForResult, both within timeout milliseconds.
     */
    private boolean executeCommand(String cmd,
                                   PushbackInputStream in,
                                   OutputStream out,
                                   boolean echoOn,
                                   boolean waitForResult,
                                   int timeout) throws IOException, InterruptedException {
        // Without reply and OK lists an awaited result could never be recognised, so the command
        // is not sent at all.
        if(waitForResult && (replySubstrings==null || okResults==null)) return false;

        instanceLogger.info("Connector is about to send command \"" + cmd+"\" to modem...");
        out.write(cmd.getBytes());
        out.write(CTRLCHAR_CARRIAGE_RETURN);
        out.write(CTRLCHAR_LINE_FEED);
        out.flush();

        // With neither echo nor result awaited, success is reported as soon as the bytes are
        // flushed.
        if(!echoOn && !waitForResult) return true;
        
        boolean echoReceived = false, okReceived = false, cmdExecuted = false;
        long beginTime = System.currentTimeMillis();
        // Upper-cased to match the upper-cased reply lines, so "ath1" is recognised in the echo
        // line "ATH1".
        cmd = cmd.toUpperCase();
        String results[];
        
        Vector resultsToPushback = new Vector();

        // Polls every 50 ms; elapsed time is checked before sleeping, so the last poll can finish
        // somewhat past the timeout.
        while((System.currentTimeMillis()-beginTime)<=timeout) {
            Thread.sleep(50);
            results = extractModemResults(in);

            if(results!=null && results.length!=0) {
                for(int i=0; i<results.length; i++) {
                    // Only the first line starting with the command counts as its echo; later such
                    // lines are validated like any other reply.
                    if(echoOn && !echoReceived && results[i].startsWith(cmd)) {
                        echoReceived = true;
                        instanceLogger.fine("Echo of command "+cmd+" is received");
                    } else {
                        if(isModemResultValid(results[i])) {
                            instanceLogger.info("Connector received modem result: "+ results[i]);
                            if(isResultOk(results[i])) {
                                okReceived = true;
                            } else {
                                // Valid non-OK lines, such as "CONNECT 9600" after a dial, are
                                // kept at the front of the list so they can be returned to the
                                // stream once the loop ends.
                                resultsToPushback.add(0, results[i]);
                            }
                        } else {
                            throw new IOException("Unknown modem result received: "+ results[i]);
                        }
                    }
                }
                
                // Stops as soon as every awaited condition holds; with echo on and no result
                // awaited, the first echo line completes the command.
                if((!echoOn || (echoOn && echoReceived)) && (!waitForResult || (waitForResult && okReceived))) {
                    cmdExecuted = true;
                    break;
                }
            }
        }
        
        // Pushing back in list order restores arrival order: lines A then B are stored as [B, A],
        // B is unread first and A last, so A is read first.
        for(Iterator i = resultsToPushback.iterator(); i.hasNext(); ) {
            pushBackModemResult((String)i.next(), in);
        }
        return cmdExecuted;
    }


    /**
     * Polls every 20 ms for up to 5 s until a line contains a connection result; OK lines and
     * lines such as "RING" are logged and skipped, while error or non-connection lines throw.
     */
    private boolean detectConnectionResultCode(PushbackInputStream in) throws IOException, InterruptedException {
        if(replySubstrings == null || connectionResults == null) return false;

        int timeout = DEFAULT_COMMAND_TIMEOUT;
        long beginTime = System.currentTimeMillis();
        String []results;
        while((System.currentTimeMillis()-beginTime)<=timeout) {

            results = extractModemResults(in);
            if(results!=null) {

                for(int i=0; i<results.length; i++) {

                    instanceLogger.info("Connector received modem result: "+ results[i]);
                    if(isModemResultValid(results[i])) {
                        if(isResultConnected(results[i]))
                            return true;
                    }
                } // for
            } // if
            
            Thread.sleep(20);
        }

        return false;
    }

    private String packDestination(String dest) {
        String []parts = dest.split(" ");
        StringBuffer sBuf = new StringBuffer();
        for(int i=0; i<parts.length; i++) {
            sBuf.append(parts[i]);
        }
        return sBuf.toString();
    }

/**
 * Performs connection to other side (dialling up) to
 * the destination defined by <code>dest</code> argument.
 * Value of <code>dest</code> should be in a telephone number format.
 * To use some extension besides of telephone number it is necessary
 * to use URL format with the protocol of <code>modem</code>
 * @param callRequest Specification of connection and connection process
 * @throws IOException if some I/O problem
 */
    public void connect(CallRequest callRequest) throws IOException {

        // On a server the port listener is suspended for the call, so no port events reach
        // serialEvent while dialing; IOException, IllegalStateException and SecurityException pass
        // through unchanged.
        try {
            if(isServer()) {
                suspendListening();
            }

            super.connect(callRequest);
        } catch (IOException ex){
            throw ex;
        } catch (IllegalStateException ex){
            throw ex;
        } catch (SecurityException ex){
            throw ex;
        } catch(Exception ex) {
            // Any other exception becomes an IOException carrying only its message.
            throw new IOException(ex.getMessage());
        }finally{
            // Listening resumes whether or not the call succeeded, but only while the connector is
            // still active.
            if(isActive() && isServer()) {
                resumeListening();
            }
        }
    }

    
    /**
     * Template method of <code>connect</code>.
     * Thread safety is provided by <code>connect</code> method.
     * @param dest Destination
     * @return Connection
     */
    protected Connection connectImpl(String dest)
            throws InterruptedException, IOException, URISyntaxException {

        // A modem without CTS or DSR closes the whole connector before failing; errors from
        // close() are ignored.
        if(!isModemReady()) {
            try {
                close();
            } catch(Exception ex) {}
            throw new IOException("Modem is not ready. Check whether modem is connected to computer and switched on");
        }

        InputStream in = port.getPort().getInputStream();
        OutputStream out = port.getPort().getOutputStream();

        // Skipping all what is in the input buffer out of connect time
        in.skip(in.available());

        // Initialize stream
        PushbackInputStream pin = new PushbackInputStream(in, DEFAULT_INPUTBUFFER_SIZE);
        // All reads below go through pin, so lines unread by executeCommand, such as an early
        // CONNECT, are seen by the later checks.
        if(goOffhookBeforeDial && cmdGoOffhook!=null && cmdGoOffhook.length()>0) {
            try {
              if(!executeCommand(cmdGoOffhook, pin, out, commandEchoEnabled, checkModemReply, DEFAULT_COMMAND_TIMEOUT))
                throw new IOException("Modem could not go OFF HOOK");
            } finally {
              // Leftover replies to the go-offhook command are validated and consumed whether or
              // not it succeeded.
              skipModemResult(pin);
            }

            // Waiting 0.5 seconds, giving a modem a time to go off hook
            Thread.sleep(500);
        }

        StringBuffer sBuf = new StringBuffer();
        sBuf.append((dialMode.equals(DIALMODE_TONE) ? DEFAULT_CMDPREFIX_TONEDIAL : DEFAULT_CMDPREFIX_PULSEDIAL));
        sBuf.append(extractTelephoneNumber(dest));

        try {
          // The dial command waits only for its echo, not for OK, for up to DEFAULT_DIAL_TIMEOUT;
          // the connection itself is awaited in the loop below.
          if(!executeCommand(sBuf.toString(), pin, out, commandEchoEnabled, false, DEFAULT_DIAL_TIMEOUT))
            throw new IOException("Modem could not dial up");
        } catch(Exception ex) {
          // On failure pending replies are validated, then all remaining input is dropped before
          // the exception is rethrown, keeping its type when it is an InterruptedException or
          // IOException.
          skipModemResult(pin);
          pin.skip(pin.available());
          if(ex instanceof InterruptedException)
              throw (InterruptedException)ex;
          else if(ex instanceof IOException)
              throw (IOException)ex;
          else
              throw new IOException(ex.getMessage());
        }

        String dataString;
        int avail, bytes, index;
        boolean connected = false;
        // beginTime is taken after dialing; with dialTimeout 60000 the loop below gives up 60 s
        // later, while 0 never times out.
        long beginTime = System.currentTimeMillis();

        // Break out of this loop means either successful connection or timeout expiration
        while(dialTimeout==0 || (dialTimeout!=0 && (System.currentTimeMillis() - beginTime)<=dialTimeout)) {


            // With checkCD the carrier line decides: once CD is high the modem must still show CTS
            // or DSR and, when replies are checked, send a connection line within 5 s.
            if(checkCD) {
                if(port.getPort().isCD()) { // Connection is established
                    if(!isModemReady())
                        throw new IOException("Modem is not ready");

                    if(checkModemReply) {
                        if(!detectConnectionResultCode(pin))
                            throw new IOException("Modem did not return result confirming connection");
                    } else {
                        skipModemResult(pin);
                    }
                    connected = true;
                    break;
                }
            } else {
                // Looking for 'CONNECT'
                avail = pin.available();
                // Without checkCD the raw input is scanned for CONNECT in either letter case.
                if(avail > 0) {
                    byte []buf = new byte[avail];
                    bytes = pin.read(buf);
                    if(bytes>0) {
                        dataString = new String(buf, 0, bytes);
                        for(int i=0; i<DEFAULT_CONNECTION_RESULTS.length; i++) {
                            index = dataString.toUpperCase().indexOf(DEFAULT_CONNECTION_RESULTS[i]);
                            if(index!=-1) {
                                // Everything after the CR LF that ends the result line is treated
                                // as payload and unread. For example, "\r\nCONNECT 9600\r\nabc"
                                // unreads "abc". If the chunk contains CONNECT but no CR after it,
                                // it is pushed back and read again on the next pass.
                                index = dataString.indexOf(CTRLCHAR_CARRIAGE_RETURN, index);
                                if(index!=-1) {
                                    index++; // Skipping CR char
                                    if(index < dataString.length() && dataString.charAt(index) == '\n')
                                        index++; // and its LF
                                    if(index < dataString.length())
                                        pin.unread(dataString.substring(index).getBytes());
                                    connected = true;
                                    break;
                                }
                            }
                        } // for
                        if(connected) break;
                        
                        // When no complete CONNECT line is found the chunk goes back and
                        // skipModemResult consumes its finished lines, so with reply checking on a
                        // BUSY or NO DIAL TONE line aborts the dial with IOException.
                        pin.unread(buf, 0, bytes);
                        skipModemResult(pin);
                    } // if bytes > 0
                } // if avail > 0
            }

            // Each pass waits up to 100 ms; with checkCD the wait is on CDIndicator, so a CD event
            // cuts it short.
            if(checkCD) {
                synchronized(CDIndicator) {
                    CDIndicator.wait(100);
                }
            } else {
                Thread.sleep(100);
            }
        }
        // Reaching this point without connected means the dial time limit ran out.
        if(!connected) throw new IOException("Connection timeout has expired");

        return createConnection();
    }

    /**
     * The carrier is dropped before the superclass closes the connection; failures while hanging
     * up are ignored so closing always goes ahead.
     */
    protected void closeConnection(Connection connection) {
        try {
            dropCarrier();
        } catch(Exception ex) {}
        super.closeConnection(connection);
    }

/**
 * Closes serial port
 */
    protected void closePort() throws IOException {
        // Stops ring and CD events, hangs up, lowers DTR and lets the superclass close the port;
        // on an IOException the raw port is closed directly and the exception rethrown.
        try {
            port.getPort().notifyOnRingIndicator(false);
            port.getPort().notifyOnCarrierDetect(false);
            dropCarrier();
            port.getPort().setDTR(false);
            super.closePort();
        } catch(IOException ex) {
            port.getPort().close();
            throw ex;
        }
    }


    /**
     * Compares two ModemConnector objects.
     * Connectors are considered as equals if the superclass comparison succeeds
     * and the init string, the modem reply check mode, the CD check mode
     * and the reply substrings are equal.
     * @param obj Connector to compare with
     * @return <code>true</code> if connectors are equals, and <code>false</code> otherwise
     */
    public boolean equals(Object obj) {
        if(!super.equals(obj) || !(obj instanceof ModemConnector)) return false;

        boolean result = true;
        ModemConnector connector = (ModemConnector)obj;

        if(initString==null) {
            if(connector.getInitString()!=null) { result = false; }
        } else {
            if(!initString.equals(connector.initString)) { result = false; }
        }

        if(checkModemReply != connector.checkModemReply) { result = false; }
        if(checkCD != connector.checkCD) { result = false; }

        // Reply substrings are compared as collections of equal size regardless of order, so [OK,
        // ERROR] equals [ERROR, OK], and a null entry never matches.
        int size1 = replySubstrings.size(), size2 = connector.replySubstrings.size();
        if(size1 != size2) {
            result = false;
        } else {
            for(int i=0; i<size1; i++) {
                boolean result2 = false;
                for(int j=0; j<size2; j++) {
                    if((replySubstrings.get(i)!=null) && (replySubstrings.get(i).equals(connector.replySubstrings.get(j)))) {
                        result2 = true;
                        break;
                    }
                }
                if(!result2) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }
    
    // private

    /**
     * Boolean flag class
     */
    private class BooleanFlag {
        /**
         * Guarded by the object's monitor; setOn wakes every thread waiting on the flag, which
         * dropCarrier and connectImpl use to react to CD changes.
         */
        private boolean on;

        public BooleanFlag(boolean on) {
          this.on = on;
        }

        public synchronized boolean isOn() {
          return on;
        }

        public synchronized void setOn(boolean on) {
          this.on = on;
          notifyAll();
        }
    }

    static {
        // Runs after the static arrays above, which it reads, so the default descriptor and every
        // helper exist before any instance is created.
        MODEMS = new Hashtable<String,ModemDescriptor>();
        MODEMS.put(ModemDescriptor.DEFAULT_TYPE, new ModemDescriptor());

        PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();

        // Create a modem property descriptor
        PropertyHelper propertyHelper;
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_MODEM, PropertyHelper.SINGLE_SELECTED_LIST, getModemTypes());
        propertyHelper.setDescription("The types of modems supported by "+DISPLAY_TYPE);
        // Here the Modem helper is required; one recreated by setModems is not.
        propertyHelper.setRequired(true);
        addPropertyHelper(propertyHelper);

        // Create 'InitString' property descriptor
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_INITSTRING);
        propertyHelper.setDescription("The modem initialisation string, which is sent to modem during its activating");
        addPropertyHelper(propertyHelper);

        // Create 'CommandEchoEnabled' property descriptor
        propertyHelper = new BooleanPropertyHelper(PROPERTYNAME_COMMAND_ECHO_ENABLED);
        propertyHelper.setDescription("Indicates whether a modem sends an echo back to the connector on each command it receives from the connector. Usually the modem at command \"e1\" is used to set the echo mode on.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Create 'CheckModemReply' property descriptor
        propertyHelper = new BooleanPropertyHelper(PROPERTYNAME_CHECK_MODEM_REPLY);
        propertyHelper.setDescription("Indicates whether the connector checks a modem reply during initialization and when connection occurs or none");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Create 'CheckCD' property descriptor
        propertyHelper = new BooleanPropertyHelper(PROPERTYNAME_CHECK_CD);
        propertyHelper.setDescription("Indicates whether the connector checks a Carrier Detect (CD) signal during the listening a port");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Create 'ReplySubstrings' property descriptor
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_REPLY_SUBSTRINGS, PropertyHelper.MULTIPLE_SELECTED_LIST, null);
        propertyHelper.setDescription("The possible modem reply substrings. There are several default substrings that user cannot modify: "+PropertyHelper.packValues(DEFAULT_RESULTS));
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Create 'DialMode' property descriptor
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_DIAL_MODE, PropertyHelper.SINGLE_SELECTED_LIST, DIAL_MODES);
        propertyHelper.setDescription("The mode in which modem performs dialing. The pre-defined values are as following: "+PropertyHelper.packValues(DIAL_MODES));
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Create a 'dial timeout' property descriptor
        propertyHelper = new TimePropertyHelper(PROPERTYNAME_DIAL_TIMEOUT, 0, Integer.MAX_VALUE);
        propertyHelper.setDescription("The number of milliseconds the ModemConnector is waiting a modem to dial out and then interrupts a dial process if it is not succeeded. The value 0 means an infinite timeout (uninterrupted dial).");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Create 'cmd escape' property descriptor
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_CMD_ESCAPE);
        propertyHelper.setDescription("The command to be used as a modem Escape sequence");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Create 'cmd GO-Onhook' property descriptor
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_CMD_GOONHOOK);
        propertyHelper.setDescription("The command to be used as a modem command \"Hang up (go on hook)\"");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

       // Create 'cmd Go-Offhook' property descriptor
        propertyHelper = new StringPropertyHelper(PROPERTYNAME_CMD_GOOFFHOOK);
        propertyHelper.setDescription("The command to be used as a modem command \"Go off hook\"");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

       // Create 'Go-Offhook before dial' property descriptor
        propertyHelper = new BooleanPropertyHelper(PROPERTYNAME_GOOFFHOOK);
        propertyHelper.setDescription("Specifies whether the modem command \"Go off hook\" is sent to modem before a dialing");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
    }

    /**
     * Sent by initPort; replaced by setModemDescriptor and reset by initialize().
     */
    private String initString = DEFAULT_INITSTRING;

    /**
     * When true, executeCommand expects the modem to echo each command line before it counts as
     * executed.
     */
    private boolean commandEchoEnabled = DEFAULT_COMMAND_ECHO_ENABLED;
    
    /**
     * When true, replies are validated against the result lists and OK is awaited after init and
     * go-offhook commands; when false, replies are read and discarded.
     */
    private boolean checkModemReply = DEFAULT_CHECK_MODEMREPLY;

    /**
     * Chooses how calls are detected: by the carrier-detect line when true, by scanning incoming
     * data for CONNECT when false.
     */
    private boolean checkCD = DEFAULT_CHECK_CD;
    
    /**
     * Built by initialize(); replySubstrings admits a line, and the other four lists sort it into
     * OK, error, connection or non-connection.
     */
    private Vector<String> replySubstrings;
    private Vector<String> okResults;
    private Vector<String> errorResults;
    private Vector<String> connectionResults;
    private Vector<String> nonConnectionResults;

    /**
     * Compared with "tone" in connectImpl to pick the dial prefix.
     */
    private String dialMode = DEFAULT_DIAL_MODE;
    
    /**
     * Milliseconds connectImpl waits for a connection after dialing; 0 waits indefinitely.
     */
    private int dialTimeout = DEFAULT_DIAL_TIMEOUT;

    /**
     * When true and cmdGoOffhook is non-empty, connectImpl sends it and pauses 500 ms before
     * dialing.
     */
    private boolean goOffhookBeforeDial = DEFAULT_GOOFFHOOK_BEFORE_DIAL;

    /**
     * Null or empty skips the escape step in dropCarrier.
     */
    private String cmdEscape = DEFAULT_CMD_ESCAPE;

    /**
     * Null or empty skips the hang-up command in dropCarrier.
     */
    private String cmdGoOnhook = DEFAULT_CMD_GOONHOOK;

    private String cmdGoOffhook = DEFAULT_CMD_GOOFFHOOK;

    /**
     * Mirror of the carrier-detect line, set by serialEvent and used as the monitor for the timed
     * waits in dropCarrier and connectImpl.
     */
    private BooleanFlag CDIndicator = new BooleanFlag(false);
}
