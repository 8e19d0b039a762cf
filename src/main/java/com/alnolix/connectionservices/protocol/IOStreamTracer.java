package com.alnolix.connectionservices.protocol;

import com.alnolix.connectionservices.util.ByteUtils;
import com.alnolix.connectionservices.util.StringUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The tracer of input and output streams. Transfers original input and output streams through itself and collects data transferring in both directions, reading and writing, for the purpose of futher analysis.
 */
public class IOStreamTracer extends AbstractCommProtocol {


    /**
     * Cumulative counters cover the whole session; the "continuously" pair covers only the current
     * run of reads or writes and is reset when the direction changes.
     */
    private int totalBytesRead                  = 0;
    private int totalBytesWritten               = 0;
    private int totalBytesContinuouslyRead      = 0;
    private int totalBytesContinuouslyWritten   = 0;
    /**
     * Bytes are kept as ISO-8859-1 Strings, one char a byte, so they come back unchanged.
     */
    private StringBuffer bytesRead = new StringBuffer();
    private StringBuffer bytesWritten = new StringBuffer();
    private StringBuffer bytesContinuouslyRead = new StringBuffer();
    private StringBuffer bytesContinuouslyWritten = new StringBuffer();

    /**
     * Direction codes accepted by printBuffer; any other value prints nothing.
     */
    private int READ_DIR    = 1;
    private int WRITE_DIR   = 2;

	private final static Charset BYTES = StandardCharsets.ISO_8859_1;

	private final static String DISPLAY_TYPE        = "I/O Stream Tracer";
	private final static String TYPE_DESCRIPTION    = "The tracer of input and output streams. Transfers original input and output streams through itself and collects data transferring in both directions, reading and writing, for the purpose of futher analysis.";


	
	/**
	 * Default constructor.
	 */
	public IOStreamTracer() {
        name = DISPLAY_TYPE;
	}

	
	
	/* === Static methods === */

	
	/**
	 *  Return this communication protocol human-readable (display) type.
	 *
     * @return String with this communication protocol display type.
     */
    public static String getDisplayType() {
		return DISPLAY_TYPE;
    }

    
    /**
	 *  Return this communication protocol human-readable (display) type description.
	 *
     * @return String with this communication protocol display type description.
     */
    public static String getTypeDescription() {
		return TYPE_DESCRIPTION;
    } 
    
	
    /* === Methods === */
    

    /**
     * IOStreamTracer performs no additional initialization of the server mode.
     *
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    protected final void initServer() throws IOException {
    }

    
    /**
     * IOStreamTracer performs no additional initialization of the client mode.
     *
     * @param negotiate Negotiate encryption to use
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    protected final void initClient(boolean negotiate) throws IOException {
    }

    /**
     * Reads the next byte of data from the input stream. The value byte is returned as an <code>int</code> in the range <code>0</code> to <code>255</code>.
     *
     * @return Next portion of stream.
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    public int read() throws IOException {
        byte[] buf = new byte[1];
        return read(buf, 0, 1) == -1 ? -1 : ByteUtils.byteToInt(buf[0]);
    }


    /**
     * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes. 
     * An attempt is made to read as many as <code>len</code> bytes, but a smaller number may be read. The number of bytes actually read is returned as an integer.
     * This method blocks until input data is available, end of stream is detected, or an exception is thrown.
     * If <code>len</code> is zero, then no bytes are read and 0 is returned; otherwise, there is an attempt to read at least one byte. If no byte is available because the stream is at the end of the stream, the value -1 is returned; otherwise, at least one byte is read and stored into b.
     * The first byte read is stored into element b[0], the next one into b[1], and so on. The number of bytes read is, at most, equal to len. Let k be the number of bytes actually read; these bytes will be stored in elements b[0] through b[k-1], 
     * leaving elements b[k] through b[len-1] unaffected.
     * @param b Buffer to put input stream to.
     * @param off Position in buffer to start put at.
     * @param len The number of bytes to put.
     * @return The number of bytes really read from stream and put at buffer.
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
		int bytes = super.read(b, off, len);
		// End of stream is passed on untraced
		if (bytes < 0) {
			return bytes;
		}
		// The following will be used by the client for further analysis
        String bytesString = new String(b, off, bytes, BYTES);
        totalBytesRead += bytes;
        bytesRead.append(bytesString);
        // The same for the purpose to be outputed to the Log
        totalBytesContinuouslyRead += bytes;
        bytesContinuouslyRead.append(bytesString);
        printContinuouslyWrittenBuffer();
        // Instantiate empty buffer again
        bytesContinuouslyWritten = new StringBuffer();
        totalBytesContinuouslyWritten = 0;
		return bytes;
    }


    /**
     * Writes <code>len</code> bytes from the specified byte array 
     * starting at offset <code>off</code> to this output stream.  
     * The general  contract for <code>write(b, off, len)</code> is that 
     * some of the bytes in the array <code>b</code> are written to the 
     * output stream in order; element <code>b[off]</code> is the first 
     * byte written and <code>b[off+len-1]</code> is the last byte written
     * by this operation.
     * @param b Buffer to get output stream from.
     * @param off Position in buffer to start get from.
     * @param len The number of bytes to get.
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     * @see #read(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
         super.write(b, off, len);
		// The following will be used for further analysis
		String bytesString = new String(b, off, len, BYTES);
		totalBytesWritten += len;
        bytesWritten.append(bytesString);
        // The same for the purpose to be outputed to the Log
        totalBytesContinuouslyWritten += len;
        bytesContinuouslyWritten.append(bytesString);
        printContinuouslyReadBuffer();
        // Instantiate empty buffer again
        bytesContinuouslyRead = new StringBuffer();
        totalBytesContinuouslyRead = 0;
    }


    /**
     * Writes the specified byte to this output stream. The general
     * contract for <code>write</code> is that one byte is written
     * to the output stream. The byte to be written is the eight
     * low-order bits of the argument <code>b</code>. The 24
     * high-order bits of <code>b</code> are ignored.
     *
     * @param b Byte to write to stream
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    public void write(int b) throws IOException {
        // Routed through write(byte[],int,int) so single bytes are traced the same way as blocks.
        byte[] buf = new byte[1];
        buf[0] = (byte) b;
        write(buf, 0, 1);
    }


    /*
     * Prints buffer data to the log.
     *
     * Input parameters:
     *      buf       - the buffer to print
     *      direction - READ_DIR for read data, WRITE_DIR for written data
     */
    public void printBuffer(byte[] buf, int direction) {
        // Empty buffers or an unknown direction are skipped silently. The header falls back to
        // type when name is null.
        String sBuf;
        int len = buf.length;
        if (len > 0 && (direction == READ_DIR || direction == WRITE_DIR)) {
            sBuf = "Protocol='" + (name != null ? name : type) + "'\n>>> " + (direction == READ_DIR? "READ" : "WRITTEN") + " " + len + " bytes:\n";
            // Hex dump with 16 bytes per line.
            sBuf += StringUtils.toFormattedHexString(buf, 16);
            logger.info(sBuf);
        }
    }


    // Print those bytes that were read continuously i.e. without write method calls between them
    public void printContinuouslyReadBuffer() {
        if (totalBytesContinuouslyRead > 0) {
            byte [] bytesArray = bytesContinuouslyRead.toString().getBytes(BYTES);
            printBuffer(bytesArray, READ_DIR);
        }
    }

    // Print all bytes that were read before this moment
    public void printReadBuffer() {
        if (totalBytesRead > 0) {
            byte [] bytesArray = bytesRead.toString().getBytes(BYTES);
            printBuffer(bytesArray, READ_DIR);
        }
    }

    // Print those bytes that were written continuously i.e. without read method calls between them
    public void printContinuouslyWrittenBuffer() {
        if (totalBytesContinuouslyWritten > 0) {
            byte [] bytesArray = bytesContinuouslyWritten.toString().getBytes(BYTES);
            printBuffer(bytesArray, WRITE_DIR);
        }
    }

    // Print all bytes that were written before this moment
    public void printWrittenBuffer() {
        if (totalBytesWritten > 0) {
            byte [] bytesArray = bytesWritten.toString().getBytes(BYTES);
            printBuffer(bytesArray, WRITE_DIR);
        }
    }


    @Override
    protected void releaseResources() {
        // Flush whichever run is still open; the other is already empty, so at most one block is
        // normally logged.
        printContinuouslyReadBuffer();
        printContinuouslyWrittenBuffer();
    }

}
