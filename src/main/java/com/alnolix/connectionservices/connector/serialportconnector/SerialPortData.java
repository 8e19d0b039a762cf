/*
 * SerialPortData holds the settings of one serial port as mutable fields, each starting from the
 * matching default in SerialPortOptions. Callers read and change them through plain getters and
 * setters, and the package-private copy constructor duplicates a whole set. equals and hashCode
 * treat two instances as the same when all settings except the name and the transmit timeout
 * match, so ports that differ only by name compare equal. toString prints the name but leaves out
 * the transmit timeout.
 */
package com.alnolix.connectionservices.connector.serialportconnector;

/**
 * Class providing serial ports data.
 *
 * @see com.alnolix.connectionservices.connector.serialportconnector.SerialPortOptions
 */
public class SerialPortData implements SerialPortOptions
{
    /**
     * Every field keeps its declared default, so this describes COM1 at 115200 baud, 8 data bits,
     * 1 stop bit, no parity and no flow control.
     */
    public SerialPortData() {
    }

    /**
     * Only the name is replaced; every other setting keeps its default.
     */
    public SerialPortData(String name) {
        this.name = name;
    }

    /**
     * Creates new instance of SerialPortData that is the clone
     * of source.
     *
     * @param serialPortData the source <code>SerialPortData</code> instance.
     */
    SerialPortData(SerialPortData serialPortData) {
        // All thirteen fields are copied, including name and transmitTimeout, which equals
        // ignores. A copy therefore equals its source and can be changed without affecting it; the
        // String fields share the same immutable values.
        name = serialPortData.name;
        timeout = serialPortData.timeout;
        baudrate = serialPortData.baudrate;
        dataBits = serialPortData.dataBits;
        stopBits = serialPortData.stopBits;
        parity = serialPortData.parity;
        flowControl = serialPortData.flowControl;
        framingByte = serialPortData.framingByte;
        receiveThreshold = serialPortData.receiveThreshold;
        receiveTimeout = serialPortData.receiveTimeout;
        transmitTimeout = serialPortData.transmitTimeout;
        inputBufferSize = serialPortData.inputBufferSize;
        outputBufferSize = serialPortData.outputBufferSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getBaudrate() {
        return baudrate;
    }

    /**
     * There is no range check, so a value outside BAUDRATE_LIST, zero or a negative number is
     * stored as given; the same holds for the other int setters.
     */
    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public String getParity() {
        return parity;
    }

    public void setParity(String parity) {
        this.parity = parity;
    }

    public String getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(String flowControl) {
        this.flowControl = flowControl;
    }

    /**
     * The default framing byte is -1, taken as it stands from SerialPortOptions.
     */
    public int getFramingByte() {
        return framingByte;
    }

    public void setFramingByte(int b) {
        this.framingByte = b;
    }

    public int getReceiveThreshold() {
        return receiveThreshold;
    }

    public void setReceiveThreshold(int receiveThreshold) {
        this.receiveThreshold = receiveThreshold;
    }

    public int getReceiveTimeout() {
        return receiveTimeout;
    }

    public void setReceiveTimeout(int receiveTimeout) {
        this.receiveTimeout = receiveTimeout;
    }

    public int getTransmitTimeout() {
        return transmitTimeout;
    }

    public void setTransmitTimeout(int transmitTimeout) {
        this.transmitTimeout = transmitTimeout;
    }

    public int getInputBufferSize() {
        return inputBufferSize;
    }

    public void setInputBufferSize(int inputBufferSize) {
        this.inputBufferSize = inputBufferSize;
    }

    public int getOutputBufferSize() {
        return outputBufferSize;
    }

    public void setOutputBufferSize(int outputBufferSize) {
        this.outputBufferSize = outputBufferSize;
    }

    /**
     * Compares its argument against this SerialPortData. Returns true if o has the same
     * port settings as this SerialPortData. The name and the transmit timeout are not compared.
     *
     * @param o the Object for comparison.
     * @return true if o equals to this SerialPortData.
     */
    @Override
    public boolean equals(Object o) {
        // Name and transmitTimeout are not part of equality; two ports differing only by name
        // compare equal. hashCode takes the same fields.
        if (o == null || !(o instanceof SerialPortData)) return false;

        // The cast cannot fail because the instanceof test above has already returned false for
        // any other type.
        SerialPortData rhs = (SerialPortData)o;
        // Parity is compared with equals on this side, while flowControl is compared null-aware,
        // so a null flowControl on both sides counts as a match.
        if (timeout == rhs.timeout &&
            baudrate == rhs.baudrate &&
            dataBits == rhs.dataBits &&
            stopBits == rhs.stopBits &&
            parity.equals(rhs.parity) &&
            (flowControl == null ? rhs.flowControl == null : flowControl.equals(rhs.flowControl)) &&
            framingByte == rhs.framingByte &&
            receiveThreshold == rhs.receiveThreshold &&
            receiveTimeout == rhs.receiveTimeout &&
            inputBufferSize == rhs.inputBufferSize &&
            outputBufferSize == rhs.outputBufferSize) return true;
        else return false;
    }

    @Override
    public int hashCode() {
        // hashCode hashes the same eleven fields that equals compares, so equal instances hash
        // alike. For example, settings named "COM1" and "COM2" with otherwise identical values are
        // equal and share one hash.
        return java.util.Objects.hash(timeout, baudrate, dataBits, stopBits, parity, flowControl, framingByte,
                                      receiveThreshold, receiveTimeout, inputBufferSize, outputBufferSize);
    }

    /**
     * Returns the string representation of this object.
     *
     * @return the string representation of this object.
     */
    @Override
    public String toString() {
        StringBuffer buf;
        // The line break after parity splits the output into two lines, with the framing and
        // buffer values on the second line.
        buf = new StringBuffer("name=" + name +
                               ", timeout=" + timeout +
                               ", baudrate=" + baudrate +
                               ", dataBits=" + dataBits +
                               ", stopBits=" + stopBits +
                               ", parity=" + parity + "\n" +
                               "flowControl=" + flowControl +
                               ", fraimingByte=" + framingByte +
                               ", receiveThreshold=" + receiveThreshold +
                               ", receiveTimeout=" + receiveTimeout +
                               ", inputBufferSize=" + inputBufferSize +
                               ", outputBufferSize=" + outputBufferSize);

        return buf.toString();
    }

    /**
     * These initializers run before any constructor body, so the copy and name constructors only
     * overwrite what they assign.
     */
    private String name = DEFAULT_NAME;
    private int    timeout = DEFAULT_TIMEOUT;
    private int    baudrate = DEFAULT_BAUDRATE;
    private int    dataBits = DEFAULT_DATA_BITS;
    private int    stopBits = DEFAULT_STOP_BITS;
    private String parity = DEFAULT_PARITY;
    private String flowControl = DEFAULT_FLOW_CONTROL;
    private int    framingByte = DEFAULT_FRAMING_BYTE;
    private int    receiveThreshold = DEFAULT_RECEIVE_THRESHOLD;
    private int    receiveTimeout = DEFAULT_RECEIVE_TIMEOUT;
    /**
     * transmitTimeout is kept and copied by the copy constructor, but equals, hashCode and
     * toString do not use it.
     */
    private int    transmitTimeout = DEFAULT_TRANSMIT_TIMEOUT;
    private int    inputBufferSize = DEFAULT_INPUT_BUFFER_SIZE;
    private int    outputBufferSize = DEFAULT_OUTPUT_BUFFER_SIZE;
}
