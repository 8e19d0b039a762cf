package com.alnolix.connectionservices.protocol.v42a;

import com.alnolix.connectionservices.connector.ConnectorInputStream;
import com.alnolix.connectionservices.protocol.AbstractCommProtocol;
import com.alnolix.connectionservices.util.ByteUtils;
import com.alnolix.util.PropertyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.naming.directory.InvalidAttributeValueException;

/**
 * Class implements functionality of alternative implementation 
 * of V42 communication protocol.
 */
public class V42aProtocol extends AbstractCommProtocol implements V42Options
{
	// Constants
	/** Name of the V42 protocol */
	private final static String DISPLAY_TYPE = "V42 alternative";
	
	/**Description of the V42 protocol*/
	private final static String TYPE_DESCRIPTION=
		"Implements the functionality of the alternative communication protocol V42.";
	
	// Variables
	// Protocol state variables
	/**Receiver state variable*/
	private short VR = 1;
	
	/**Sender state variable*/
	private short VS = 1;
	
	/**Protocol state: true - if data transmission between peers can bu performed*/
	private boolean statusV42A = false;
	
	// Internal variables
	/**Internal input buffer*/
	private byte[] bufferIn = new byte[2048];
	
	/**Number of valid bytes in internal input buffer*/
	private int bytesIn = 0;
	
	/**Start index in internal input buffer*/
	private int indexIn = 0;
	
	/**Internal output buffer*/
	private byte[] bufferOut = new byte[256];
	
	/**Number of valid bytes in internal output buffer*/
	private int bytesOut = 0;
	
	// Timeouts
	/**Timeout in milliseconds to wait for link establishing response*/
	private int linkRequestTimeout = 9*1000;
	
	/**Timeout in milliseconds to wait for terminal response*/
	private int dataReceiveTimeout = 6*1000;
	
	/**Timeout in milliseconds to wait for a receipt confirmation*/
	private int ackReceiveTimeout = 15*1000;
	
	public V42aProtocol()
	{
		name = getDisplayType();
	}// End of constructor

	/**Returns display type of protocol*/
	public static String getDisplayType()
	{
		return DISPLAY_TYPE;
	}// End of method
	
	/**Returns type description of protocol*/
	public static String getTypeDescription()
	{
		return TYPE_DESCRIPTION;
	}// End of method

	/**
	 * Finishes the initialization of the protocol using
	 * specified communication streams after their opening. 
	 * 
	 * @param is the communication input stream to read data.
	 * @param os the communication output stream to write data.
	 * 
	 * @throws IOException if I/O error occurs.
	 */
	public void initialize(InputStream is, OutputStream os) throws IOException
	{
		// The timeouts keep their field defaults when no properties are set.
		super.initialize(is, os) ;
		
        // Fetching some parameters from properties
        if (properties != null)
        {
        	linkRequestTimeout = 
        			PropertyUtils.getPropertyValue(properties, 
        											"LinkRequestTimeout", 
        											linkRequestTimeout, 9*1000);

        	dataReceiveTimeout = 
        			PropertyUtils.getPropertyValue(properties, 
        											"DataReceiveTimeout", 
        											dataReceiveTimeout, 6*1000);

        	ackReceiveTimeout = 
        			PropertyUtils.getPropertyValue(properties, 
        											"ACKReceiveTimeout", 
        											ackReceiveTimeout, 15*1000);
        }//End of if
	}//End of method

	/**
	 * Initializes connect V42 communication protocol as server.
	 * Waits for the link establishing request from client 
	 * and responds with the confirmation.
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	protected final void initServer() throws IOException
	{
		// Server handshake: wait for LR and answer with LR. Repeated LR frames are answered again
		// until the client's LA arrives.
		int step = 1;

		V42aFrame frame = null;
		// Initial state of state variables
		VR = 1;
		VS = 1;

		do
		{
			switch (step)
			{
				case 1:
					frame = receiveV42a(linkRequestTimeout);
					step = 2;
					break; // Waiting for establishing link request
				case 2:
					switch (frame.getType())
					{
						case 1: // LR frame
							os_out.write(FRAME_LR, 0, FRAME_LR.length);
							step = 3;
							break; // Confirmation of link establishing
						case 2: // LD frame
							throw new V42Exception("Disconnection has taken place");
						default:
							throw new V42Exception("Unknown frame type occured");
					}// End of switch
					break;
				case 3:
					frame = receiveV42a(linkRequestTimeout);
					step = 4;
					break; // Waiting for (one more) reception of frame
				case 4:
					switch (frame.getType())
					{
						case 1: // LR frame
							os_out.write(FRAME_LR, 0, FRAME_LR.length);
							step = 3;
							break;
						case 2: // LD frame
							throw new V42Exception("Disconnection has taken place");
						case 5: // LA frame
							// With VS = 1, the accepted LA must carry 0 (see receiveV42a).
							step = -1;
							statusV42A = true;
							break;
						default:
							throw new V42Exception();
					}//End of switch
					break;
			}//End of switch
		}while(step != -1);
	}// End of method

	/**
	 * Initializes connect V42 communication protocol as client.
	 * If the parameter requests protocol negotiation, 
	 * this method sends the link establishing request to server, 
	 * waits for confirmation and acknowledges it. 
	 * If the protocol negotiation is not requested, 
	 * this method only marks the link as established.
	 * 
	 * @param negotiate if true then requests V42 protocol
	 * initialization at remote side, 
     * if false - only marks the link as established. 
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	protected final void initClient(boolean negotiate) throws IOException
	{
		V42aFrame frame = null;
		// Initial state of state variables
		VR = 1;
		VS = 1;

		// Client handshake: send LR, expect LR back, then confirm with an LA carrying VR - 1 = 0.
		if (negotiate)
		{
			int step = 1;
			do
			{
				switch (step)
				{
					case 1:
						os_out.write(FRAME_LR, 0, FRAME_LR.length);
						step = 2;
						break; // Sending link establishing request
					case 2:
						frame = receiveV42a(linkRequestTimeout);
						step = 3;
						break; // Waiting for link establishing response
					case 3:
						switch (frame.getType())
						{
							case 1: // LR frame
								step = 4;
								break; // Sending link establishing acknowledgment
							case 2: // LD frame
								throw new V42Exception("Disconnection has taken place");
							default:
								throw new V42Exception();
						}// End of switch
						break;
					case 4:
						step = -1;
						sendFrameLA();
						statusV42A = true;
						break;
				}// End of switch
			}while(step != -1);
		}// End of if
		else
		{
			statusV42A = true;
		}// End of else
	}// End of method

	/**
	 * Performs writing specified data via opened V42 communication protocol to terminal,
	 * divides specified data into rather small messages.
	 * 
	 * @param buf the array to get data from.
	 * @param off start index of data to write.
	 * @param len number of bytes to write.
	 * @param timeout if positive, specifies the maximum time 
	 * to wait (in milliseconds) for acknowledgment of 
	 * successful delivery of current message to terminal.
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	private void writeData(byte[] buf, int off, int len, long timeout) throws IOException
	{
		int bytes = 0;
		int lenV42 = 0;
		int cpt = 0;
		int step = 1;

		V42aFrame frame = null;

		// Data frames may be sent only after initServer or initClient has set statusV42A.
		if (!statusV42A)
			throw new V42Exception("V42 connection is not established");

		do
		{
			// Each LT frame carries at most 256 bytes. For example, len 600 goes out as 256, 256
			// and 88.
			lenV42 = (len > 256) ? 256 : len;
			len -= lenV42;
			cpt = 0;
			step = 1;
			do
			{
				switch (step)
				{
					case 1:
						// A resend (cpt > 0) reuses the number of the frame already sent.
						sendFrameLT(buf, bytes + off, lenV42, cpt > 0);
						step = 2;
						break; // Sending data frame
					case 2:
						try
						{
							frame = receiveV42a(timeout);
							step = 3;
							break; // Waiting for terminal response
						}
						catch (V42Exception e)
						{
							// Any V42Exception while waiting causes a resend; this includes a read
							// failure and a bad or LD frame. The third failure is thrown, so a
							// chunk is sent at most three times.
							if (++cpt > 2)
								throw e;
							step = 1;
						}// End of catch
						break;
					case 3:
						switch (frame.getType())
						{
							case 1: // LR frame
								throw new V42Exception("write(): FRAME_LR");
							case 2: // LD frame
								throw new V42Exception("Disconnection has taken place");
							case 5: // LA frame
								step = -1;
								// Only an LA moves on to the next chunk.
								bytes += lenV42;
								break; // Success: breaking waiting loop
							case 4: // LT frame
								// Data the peer sends while the LA is awaited is appended behind
								// unread input and acknowledged. The wait for the LA then
								// continues.
								int dataLen = frame.getDataLength();
								if (indexIn + bytesIn + dataLen > bufferIn.length)
									throw new V42Exception("Input buffer overflow");
								System.arraycopy(frame.getData(), 0, bufferIn, indexIn + bytesIn, dataLen);
								bytesIn += dataLen;
								sendFrameLA();
								step = 2;
						}// End of switch
						break; // Waiting for next terminal response
				}// End of switch
			}while (step != -1);
		}while (len > 0);
		return;
	}// End of method

	/**
	 * Performs reading data from terminal into specified buffer.
	 * 
	 * @param buf destination buffer to read data into.
	 * @param off offset at which to start storing data in provided buffer.
	 * @param len amount of data to read.
	 * @param timeout if positive, specifies the maximum time 
	 * to wait (in milliseconds) for the input data becoming available.
	 * 
	 * @return number of bytes actually read.
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	private int readData(byte[] buf, int off, int len, long timeout) throws IOException
	{
		boolean fin = false;
		int bytes = len;
		int bufferIndex = 0;

		V42aFrame frame = null;

		if (!statusV42A)
			throw new V42Exception("V42 connection is not established");

		while (bytes > 0)
		{
			// Buffered input is served first; a new frame is read only when the buffer is used up.
			if (bytesIn > 0)
			{
				if (bytesIn > bytes)
				{
					System.arraycopy(bufferIn, indexIn, buf, bufferIndex + off, bytes);
					indexIn += bytes;
					bytesIn -= bytes;
					bytes = 0;
				}// End of if
				else
				{
					System.arraycopy(bufferIn, indexIn, buf, bufferIndex + off, bytesIn);
					bufferIndex += bytesIn;
					bytes -= bytesIn;
					indexIn = 0;
					bytesIn = 0;
				}// End of else
				continue;
			}// End of if

			// bytesIn is 0 here, so the new frame data starts at index 0.
			indexIn = 0;
			do
			{
				frame = receiveV42a(timeout);
				switch (frame.getType())
				{
					case 1: // LR frame
					case 5: // LA frame
						throw new V42Exception("readData(): FRAME_LR");
					case 2: // LD frame
						throw new V42Exception("Disconnection has taken place");
					case 4: // LT frame
						bytesIn = frame.getDataLength();
						System.arraycopy(frame.getData(), 0, bufferIn, 0, bytesIn);
						sendFrameLA();
						fin = true;
						break;
				}// End of switch
			}while (!fin);
		}// End of while
		// The loop ends only when all len bytes have arrived, so this is always len.
		return len - bytes;
	}// End of method
	
	/**
	 * Performs disconnection to V42 communication protocol.
	 * 
	 * @throws IOException if I/O error occur.
	 */
	private void disconnect() throws IOException
	{
		sendFrameLD();
	}//End of method

	/**
	 * Reads and analyzes V42 frame 
	 * from the input communication stream.
	 * 
	 * @param timeout if positive, specifies the maximum time 
	 * to wait (in milliseconds) for the input data becoming available.
	 * 
	 * @return read V42 frame.
	 * 
	 * @throws IOException if I/O error occur.
	 */
	private V42aFrame receiveV42a(long timeout) throws IOException
	{
		V42aFrame frame = readV42aFrame(timeout);
		byte[] header = frame.getHeader();

		switch (frame.getType())
		{
			case 1: break; // LR frame
			case 2: throw new V42Exception("Disconnection has taken place"); // LD frame
			case 5: // LA frame
				// An LA header is 0x03, 0x05, the number, 0x01 (see createFrameLA).
				if (header[3] != 0x01)
					throw new V42Exception("Wrong format of frame LA header");

				// The LA must carry the number of the last LT sent, VS - 1, compared as a byte.
				// For example, after sending frame 3 VS is 4, so the LA must carry 3.
				if (((byte) (VS - 2) != header[2]) && (byte) (VS - 1) == header[2])
					break;
				throw new V42Exception("Wrong value of variable V(S) in frame LA");
			case 4: // LT frame
				// Numbers are compared as bytes, so on the line VR wraps from 255 to 0.
				if ((byte) VR == header[2]) VR++;
				else if ((byte) (VR - 1) == header[2])
				{
					// The frame is sent again because its acknowledgement was lost: it is
					// acknowledged again and its data, delivered already, is skipped
					sendFrameLA();
					return receiveV42a(timeout);
				}// End of else if
				else throw new V42Exception("Wrong value of variable V(R) in frame LT");
				break;
			default:
				throw new V42Exception();
		}//End of switch
		return frame;
	}// End of method

	/**
	 * Makes V42a frame with specified parameters and sends it.
	 * 
	 * @throws IOException if I/O error occur.
	 */
	private void sendFrameLA() throws IOException
	{
		try
		{
			// Acknowledges the last LT frame accepted. Before any LT frame has been accepted, VR -
			// 1 is 0.
			V42aFrame frame = new V42aFrame(5, VR - 1);
			writeV42aFrame(frame);
		}// End of try
		catch (InvalidAttributeValueException e)
		{
			logger.warning(e.getMessage());
		}//End of catch
	}// End of method

	/**
	 * Makes V42a frame with specified parameters and sends it.
	 * A frame sent again keeps the number it was first sent with.
	 * 
	 * @throws IOException if I/O error occur.
	 */
	private void sendFrameLT(byte[] data, int off, int len, boolean again) throws IOException
	{
		V42aFrame frame = new V42aFrame(data, off, len, again ? VS - 1 : VS);
		writeV42aFrame(frame);
		// VS advances only for a new frame, so a resend and its LA both use VS - 1.
		if (!again) VS++;
	}// End of method

	/**
	 * Makes V42a frame with specified parameters and sends it.
	 * 
	 * @throws IOException if I/O error occur.
	 */
	private void sendFrameLD() throws IOException
	{
		try
		{
			V42aFrame frame = new V42aFrame(2);
			writeV42aFrame(frame);
		}// End of try
		catch (InvalidAttributeValueException e)
		{
			logger.warning(e.getMessage());
		}//End of catch
	}// End of method
	
	/**
	 * Sends specified V42 frame via output communication stream.
	 * 
	 * @param frame V42 frame to send.
	 * 
	 * @throws IOException if I/O error occur.
	 */
	private void writeV42aFrame(V42aFrame frame) throws IOException
	{
		// Each frame is flushed at once so the peer can answer it.
		os_out.write(frame.getFrame(), 0, frame.getLength());
		os_out.flush();
	}// End of method

	/**
	 * Reads a frame via V42 communication protocol.
	 * 
	 * @param timeout maximum time to wait for the received data, 
     * 0 if there is no need to wait.
     *
     * @return frame read, or null if there is no need to wait and no data is available.
     * 
     * @throws IOException if I/O error occur.
	 */
	private V42aFrame readV42aFrame(long timeout) throws IOException
	{
		int bytes = 0;
		boolean flag_DLE = false;
		boolean frameStarted = false;
		boolean continueReading = true;
		// 532 matches the largest frame createFrame can build.
		byte[] frameBuf = new byte[532];

		// Setting receive timeout
		if (is_in instanceof ConnectorInputStream)
		{
			((ConnectorInputStream) is_in).setReceiveTimeout((int)timeout);
		}// End of if
		
		// Checking whether there is some data to be read
		if (timeout == 0 && is_in.available() == 0) return null;

		while (continueReading)
		{
			// Two places are kept free for the FCS bytes read after the end pair.
			if (bytes >= frameBuf.length - 2)
				throw new V42Exception("V42a frame is too long");

			if (is_in.read(frameBuf, bytes, 1) != 1)
				throw new V42Exception("V42a frame reading error");
			
			// Sync bytes 0x16 are kept. Before the first one, any other byte is dropped.
			if (frameBuf[bytes] == (byte) 0x16)
			{
				bytes++;
				continue;
			}// End of if
			
			if (bytes == 0) continue;
			switch (frameBuf[bytes])
			{
				case (byte) 0x02:
					if (flag_DLE)
					{
						// DLE STX counts as a frame start only right after a 0x16. The buffer then
						// restarts as 0x16 0x10 0x02, dropping the earlier sync bytes.
						if (bytes > 1 && frameBuf[bytes - 2] == (byte) 0x16)
						{
							frameStarted = true;
							bytes = 0;
							frameBuf[bytes++] = (byte) 0x16;
							frameBuf[bytes++] = (byte) 0x10;
							frameBuf[bytes++] = (byte) 0x02;
						}// End of if
						else
						{
							frameStarted = false;
							bytes = 0;
						}// End of else
						flag_DLE = false;
					}// End of if
					else if (frameStarted)
						bytes++;
					else
						bytes = 0;
					break;
				case (byte) 0x03:
					if (flag_DLE)
					{
						if (frameStarted)
						{
							// The end pair 0x10 0x03 stays in the buffer, where V42aFrame expects
							// it just before the FCS.
							continueReading = false;
							bytes++;
						}// End of if
						else
						{
							frameStarted = false;
							bytes = 0;
						}// End of else
						flag_DLE = false;
					}// End of if
					else if (frameStarted)
						bytes++;
					else
						bytes = 0;
					break;
				case (byte) 0x10:
					if (flag_DLE)
					{
						// Both bytes of a doubled 0x10 are kept; V42aFrame removes the doubling
						// when it decodes.
						if (frameStarted) bytes++;
						else bytes = 0;
						flag_DLE = false;

					}// End of if
					else
					{
						bytes++;
						flag_DLE = true;
					}// End of else

					break;
				default:
					if (frameStarted) bytes++;
					else
					{
						bytes = 0;
						flag_DLE = false;
					}// End of else
					break;
			}// End of switch
		}// End of while

		// Reading FCS values
		for (int i = 0; i < 2; i++)
			if (is_in.read(frameBuf, bytes++, 1) != 1)
				throw new V42Exception("V42a frame reading error");
		
		// The constructor checks the start flags, the header length and the FCS.
		return new V42aFrame(frameBuf, 0, bytes);
	}// End of method

	// Implementation of abstract methods
	/**
	 * Obtains the number of bytes (>= 0) 
	 * which are buffered and so can be read 
	 * from this protocol obeying V42 protocol rules.
	 * 
	 * @return the number of bytes that can be read from this 
	 * protocol without being blocked by response from terminal.
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	public int available() throws IOException
	{
		if (!statusV42A)
			throw new V42Exception("V42 connection is not established");

		if (bytesIn > 0)
			return bytesIn;

		// A frame is read only when raw bytes are already waiting, so an idle line is not waited
		// on.
		if (is_in.available() > 0)
		{
			V42aFrame frame = receiveV42a(0);
			switch (frame.getType())
			{
				case 1: // LR frame
				case 5: // LA frame
					throw new V42Exception("available(): FRAME_LR");
				case 2: // LD frame
					throw new V42Exception("Disconnection has taken place");
				case 4: // LT frame
					bytesIn = frame.getDataLength();
					// bytesIn is 0 here, so indexIn is 0 too and the frame data can start at index
					// 0.
					System.arraycopy(frame.getData(), 0, bufferIn, 0, bytesIn);
					sendFrameLA();
					return bytesIn;
			}// End of switch
		}// End of if
		return 0;
	}// End of method

	/**
	 * Reads the next byte of data from the communication input stream.
	 * The value byte is returned as an int in the range 0 to 255. 
	 * This method blocks until input data is available 
	 * or an exception is thrown.
	 * 
	 * @return the next byte of data.
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	public int read() throws IOException
	{
		byte[] buf = new byte[1];
		// readData returns only after filling the buffer, so buf[0] is always set.
		read(buf, 0, 1);
		return ByteUtils.byteToInt(buf[0]);
	}// End of method

	/**
	 * Reads <code>len</code> bytes of data from the communication input stream 
	 * into an array of bytes, after writing out any buffered output bytes. 
	 * The number of bytes actually read is returned as an integer. 
	 * If <code>len</code> is zero, then no bytes are read and 0 is returned.
	 * This method blocks until input data is available 
	 * or an exception is thrown.
	 * 
	 * @param buf the buffer into which the data is read.
	 * @param off offset in buffer at which the data is written.
	 * @param len number of bytes to read.
	 * 
	 * @return the total number of bytes read into the buffer.
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	public int read(byte[] buf, int off, int len) throws IOException
	{
		// Pending output is sent first, so the peer has the request before its answer is awaited.
		flush();
		return readData(buf, off, len, dataReceiveTimeout);
	}// End of method
	
	/**Forces any buffered output bytes to be written out.*/
	public void flush() throws IOException
	{
		if (bytesOut > 0)
		{
			writeData(bufferOut, 0, bytesOut, ackReceiveTimeout);
			// bytesOut is cleared only after writeData succeeds; if it fails, the data stays
			// buffered.
			bytesOut = 0;
		}// End of if
	}// End of method

	/**
	 * Writes the specified byte to this output stream. 
	 * The general contract for write is that one byte is written to the output stream. 
	 * The byte to be written is the eight low-order bits of the argument <code>b</code>. 
	 * The 24 high-order bits of <code>b</code> are ignored.
	 * 
	 * @param b the byte to be written.
	 * 
	 * @throws IOException if I/O error or some protocol error occur.
	 */
	public void write(int b) throws IOException
	{
		byte[] buf = new byte[1];
		buf[0] = (byte) b;
		write(buf, 0, 1);
	}// End of method
	
	/**
	 * Writes <code>len</code> bytes from the specified byte array 
	 * starting at offset <code>off</code> to this output stream. 
	 * The general contract for write(<code>b</code>, <code>off</code>, <code>len</code>) is 
	 * that some of the bytes in the array <code>b</code> are written 
	 * to the output stream in order; 
	 * element <code>b[off]</code> is the first byte written 
	 * and <code>b[off+len-1]</code> is the last byte written by this operation.
	 * 
	 * @param buf the data.
	 * @param off the start offset in the data.
	 * @param len the number of bytes to write.
	 * 
	 * @exception IOException if I/O error occur.
	 */
	public void write(byte[] buf, int off, int len) throws IOException
	{
		// Data is gathered in bufferOut up to 256 bytes, one LT frame's worth.
		if (bytesOut+len <= bufferOut.length)
		{
			System.arraycopy(buf, off, bufferOut, bytesOut, len);
			bytesOut += len;
		}
		else
		{
			// For example, with bytesOut 200 and len 400, 56 bytes fill the buffer and go out as
			// one frame. The other 344 (more than 256) are sent at once as 256 and 88. With len
			// 100, the other 44 bytes are buffered instead.
			int bytes = bufferOut.length-bytesOut;
			System.arraycopy(buf, off, bufferOut, bytesOut, bytes);
			bytesOut += bytes;
			flush();
			if (len-bytes > bufferOut.length)
			{
				writeData(buf, off+bytes, len-bytes, ackReceiveTimeout);
			}// End of if
			else
			{
				System.arraycopy(buf, off+bytes, bufferOut, 0, len-bytes);
				// flush() has cleared bytesOut, so the remainder starts at index 0.
				bytesOut += (len-bytes);
			}// End of else
		}//End of else
	}// End of method
	
	/**Closes this protocols and releases any system resources associated with the protocol.*/
	protected void releaseResources()
	{
		try
		{
			// Sends an LD frame. An I/O failure here is only logged.
			disconnect();
		}// End of try
		catch(IOException e)
		{
			logger.warning("I/O error during releasing resorces: " +e);
		}//End of catch
	}// End of method
}// End of class
