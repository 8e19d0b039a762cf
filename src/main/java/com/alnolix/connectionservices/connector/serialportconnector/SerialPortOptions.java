package com.alnolix.connectionservices.connector.serialportconnector;

/**
 * Class that provides information about serial port options and settings.
 *
 * @see com.alnolix.connectionservices.connector.serialportconnector.SerialPortData
 */
public interface SerialPortOptions
{
    /**
     * List for the COMx names depending on system.
     */
    String[] NAME_LIST = { "COM1", "COM2", "COM3", "COM4" };

    /**
     * List of Baudrates.
     */
    int[] BAUDRATE_LIST = { 75, 110, 134, 150, 300, 600, 1200, 1800, 2400, 4800, 7200, 9600, 14400, 19200, 38400, 57600, 115200 };

    /**
     * Array of Databits.
     */
    int[] DATABIT_LIST = { 5, 6, 7, 8 };

    /**
     * Array of Stopbits.
     */
    int[] STOPBIT_LIST = { 1, 2 };

    /**
     * Constant for parity NONE.
     */
    public static final String PARITY_NONE = "none";

    /**
     * Constant for parity ODD.
     */
    public static final String PARITY_ODD = "odd";

    /**
     * Constant for parity EVEN.
     */
    public static final String PARITY_EVEN = "even";

    /**
     * Constant for Parity MARK.
     */
    public static final String PARITY_MARK = "mark";

    /**
     * Constant for parity SPACE.
     */
    public static final String PARITY_SPACE = "space";

    /**
     * Array of all Parity options.
     */
    public static final String[] PARITY_LIST = { PARITY_NONE, PARITY_ODD, PARITY_EVEN, PARITY_MARK, PARITY_SPACE };

    /**
     * Constant for Flowcontrol NONE.
     */
    public static final String FLOWCONTROL_NONE = "none";

    /**
     * Constant for Flowcontrol XONXOFF.
     */
    public static final String FLOWCONTROL_XONXOFF = "xon/xoff";

    /**
     * Constant for Flowcontrol HARDWARE.
     */
    public static final String FLOWCONTROL_HARDWARE = "hardware";

    /**
     * Array of all Flowcontrols.
     */
    public static final String[] FLOWCONTROL_LIST = { FLOWCONTROL_NONE, FLOWCONTROL_XONXOFF, FLOWCONTROL_HARDWARE };

    /**
     * Defaults give 8-N-1 at 115200 on COM1; -1 values mean "not set, leave to the port".
     */
    public static final String DEFAULT_NAME = "COM1";

    public static final int    DEFAULT_TIMEOUT = 2000;

    public static final int    DEFAULT_BAUDRATE = 115200;

    public static final int    DEFAULT_DATA_BITS = 8;

    public static final int    DEFAULT_STOP_BITS = 1;

    public static final String DEFAULT_PARITY = PARITY_NONE;

    public static final String DEFAULT_FLOW_CONTROL = FLOWCONTROL_NONE;

    /**
     * -1 marks framing byte, receive threshold, receive and transmit timeouts and input buffer
     * size as unset.
     */
    public static final int    DEFAULT_FRAMING_BYTE = -1;

    public static final int    DEFAULT_RECEIVE_THRESHOLD = -1;

    public static final int    DEFAULT_RECEIVE_TIMEOUT = -1;

    public static final int    DEFAULT_TRANSMIT_TIMEOUT = -1;

    public static final int    DEFAULT_INPUT_BUFFER_SIZE = -1;

    /**
     * The output buffer default is the only size given a concrete value; the input buffer stays
     * unset at -1.
     */
    public static final int    DEFAULT_OUTPUT_BUFFER_SIZE = 2048;
}
