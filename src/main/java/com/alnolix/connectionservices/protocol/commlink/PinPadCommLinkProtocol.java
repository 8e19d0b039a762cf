package com.alnolix.connectionservices.protocol.commlink;

import com.alnolix.connectionservices.protocol.AbstractCommProtocol;
import com.alnolix.connectionservices.util.ByteUtils;

import java.io.IOException;

/*
 * The class implements the PIN-Pad Communication Link Protocol specified in the documents:
 * "7505 Pin Pad Communication Link Technical Specification. Ref lats001d.doc" and
 * "Changes to PIN-Pad Data Link Level Protocol".
 */
public class PinPadCommLinkProtocol extends AbstractCommProtocol implements PinPadCommLinkOptions, PinPadMessageOptions {

	
	private final static String DISPLAY_TYPE        = "PIN-Pad Communication Link Protocol";
	private final static String TYPE_DESCRIPTION    = "This class implements the PIN-Pad Communication Link Protocol specified in the documents: \"7505 Pin Pad Communication Link Technical Specification. Ref lats001d.doc\" and \"Changes to PIN-Pad Data Link Level Protocol\".";

	private boolean linked = false;
	
	/**
	 * Before link setup, sends use 0 and receives expect 1; setupLink, or answering the peer's
	 * set-up message, sets both to 1.
	 */
	private int sendMsgSeqNumber = 0;
	private int recvMsgSeqNumber = 1;
	
	/**
	 * Ack bytes alternate between ACK0 and ACK1 on each acknowledged message in each direction.
	 */
	private int sendingAck = ACK0;
	private int receivingAck = ACK0;

	/**
	 * bufferIn holds the unread rest of the last data message from indexIn; bytesIn counts what
	 * remains.
	 */
	private byte[] bufferIn = new byte[MAX_MSG_LEN];
	private int bytesIn = 0;
	private int indexIn = 0;
	/**
	 * Outgoing bytes are collected here until flush or overflow sends them as messages.
	 */
	private byte[] bufferOut = new byte[MAX_MSG_LEN];
	private int bytesOut = 0;	
	
	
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
     * PinPadCommLinkProtocol performs no additional initialization of the server mode.
     *
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    protected final void initServer() throws IOException {
    }

    
    /**
     * PinPadCommLinkProtocol sets up the link with pin-pad in the client mode.
     * 
     * @param negotiate Negotiate encryption to use
     * @throws IOException Communication error. May be result of change of stream parameters. The system should be cleaned.
     */
    @Override
    protected final void initClient(boolean negotiate) throws IOException {
    	setupLink();
    }

    
    /*
     * The method performs initial setup of link with pin-pad.
     */ 
    protected void setupLink() throws IOException {
    	// Discards stale input so the setup reply is not mixed up with earlier bytes.
    	is_in.skip(is_in.available());
    	sendSetupLinkMessage();
    	PinPadMessage msg = receiveMessage();
    	if (!msg.isSetupLinkMessage()) throw new PinPadCommLinkException("Invalid Setup Link message received from pin-pad");
		sendMsgSeqNumber = 1;
		recvMsgSeqNumber = 1;
		linked = true;
    }

    
    /*
     * The method splits specified data to messages and sends messages to pin-pad sequentially.
     */
    private void sendData(byte buf[], int off, int len) throws IOException {
    	// Always sends at least one message, even when len is 0.
    	int msgLen, bytes = len;
		do {
			// Chunks at the 1024-byte payload limit: MAX_MSG_LEN (1030) less the frame's own fields.
			msgLen = bytes > PinPadMessageOptions.MAX_MSG_LEN - PinPadMessageOptions.MIN_MSG_LEN? 
					PinPadMessageOptions.MAX_MSG_LEN - PinPadMessageOptions.MIN_MSG_LEN :
					bytes;
			bytes -= msgLen;
			sendMessage(new PinPadMessage(sendMsgSeqNumber, buf, off, msgLen));
			// Sequence number toggles 0/1 per message sent.
			sendMsgSeqNumber ^= 1;
			off += msgLen;
		} while (bytes > 0);
    }
    
    
    private int receiveData(byte buf[], int off, int len) throws IOException {
    	boolean dataReceived = false;
    	int bytes = len;
    	int bufferIndex = 0;
    	PinPadMessage message = null;
    	// Pending output is sent first so the peer has the request before we block waiting for a
    	// reply.
    	flush();
    	// Blocks until exactly len bytes are delivered, so it returns len unless len is 0.
    	while (bytes > 0) {
	    	if (bytesIn > 0) {	// bufferIn is not empty
		    	if (bytesIn > bytes) {
		    		System.arraycopy(bufferIn, indexIn, buf, bufferIndex+off, bytes);
		    		indexIn += bytes;
		    		bytesIn -= bytes;
		    		bytes = 0;
		    	} else {
		    		System.arraycopy(bufferIn, indexIn, buf, bufferIndex+off, bytesIn);
		    		bufferIndex += bytesIn;
		    		bytes -= bytesIn;
		    		indexIn = bytesIn = 0;
		    	}
	    	} else {	// bufferIn is empty
	    		indexIn = 0;
	    		do {
		    		message = receiveMessage();
		    		if (message.isDataMessage()) {
		    			byte data[] = message.getData();
		    			// A payload larger than bufferIn cannot be held and fails the read.
		    			if (data.length > bufferIn.length) throw new PinPadCommLinkException("Data message is too long: " + data.length);
		    			bytesIn = data.length;
		    			System.arraycopy(data, 0, bufferIn, 0, bytesIn);
		    			dataReceived = true;
		    		} else if (message.isSetupLinkMessage()) {
		    			sendSetupLinkMessage();
		    			sendMsgSeqNumber = recvMsgSeqNumber = 1;
		    			linked = true;
		    		}
	    		} while (!dataReceived);
	    	}
    	}
    	return len-bytes;
    }
    
    
    /*
     * The method receives next message from pin-pad unwrapping <STX>, <ETX> fields.
     * Also, it sends acknowledgement to pin-pad and checks data message sequence number consistence.
     */
    private PinPadMessage receiveMessage() throws IOException {
    	
    	// Read message
      	// it makes up to TX_RETRIES reading attempts
    	byte msg[] = new byte[2 * MAX_MSG_LEN];
    	// Each attempt starts a fresh frame. Bytes before the first STX are overwritten in place
    	// and not counted.
    	int n, bytes;
    	for (int i = 0; i < TX_RETRIES; i++) {
        	// needed for correct counting incoming message bytes
        	bytes = 0;
        	boolean msgStarted = false;
        	
        	// read to message buffer until one gets whole correct message
        	// from pin-pad one byte at a time
        	boolean msgReceived = false;
        	while (!msgReceived) {	
                // Cap of twice MAX_MSG_LEN leaves room for DLE escapes doubling the frame.
                if (bytes >= msg.length) {
                	logger.warning("PIN-Pad message is too long");
                	break;
                }
                n = is_in.read(msg, bytes, 1);
                if (n != 1) {
                	logger.warning("PIN-Pad message reading error");
                	break;
                }
                if (msg[bytes] == STX) {
                	if (!msgStarted) {
                    	msgStarted = true;
                    	bytes++;
                	} else {
                    	logger.warning("Invalid message structure: <STX> found more than once");
                    	break;
                	}
                } else if (msgStarted && msg[bytes++] == ETX) {
                	msgReceived = true;
                	break;
                }
        	}
        	if (msgReceived) {
				// read message has completed normally. Wrap message with private
				// class object.
				PinPadMessage message = new PinPadMessage(msg, 0, bytes);

				// message received. Then check received message type. Then send
				// downstream relevant acknowledgement.
				byte control = message.getControl();
				if (message.isDataMessage()) {
					// data message has arrived from pin-pad. Check its sequence
					// number sequential consistence.
					if (recvMsgSeqNumber == (control & TX_MSG_SEQ_NUM_MASK)) {
						recvMsgSeqNumber = recvMsgSeqNumber ^ 1;
					} else {
						// the previous message again, since our acknowledgement was lost: it is
						// acknowledged as before and not delivered twice
						logger.warning("Inconsistent data message sequence number received");
						os_out.write(sendingAck == ACK0 ? ACK1 : ACK0);
						os_out.flush();
						continue;
					}
				}
				// Only data and setup-link messages are acked. Anything else falls through to the
				// next attempt.
				if (message.isDataMessage() || message.isSetupLinkMessage()) {
					writeAck();
					return message;
				} else {
					logger.warning("Unknown message type received. Flag <Control>: " + control);
				}
        	}
        }

        // We got to here means we have not received right
        // message and we are going to quit.
        throw new PinPadCommLinkException("Invalid message received");
    }
    
    
    private void writeMessage(PinPadMessage message) throws IOException {
    	// Send message to pin-pad
    	os_out.write(message.getMessage());
    	os_out.flush();
    }
    

    /*
     * The method sends the message to pin-pad. Also, it receives acknowledgment
     * from pin-pad and checks it. The method re-attempts to send message if
     * there was no proper acknowledgement.
     * 
     * @param message - PinPadMessage object with message to send
     */
    private void sendMessage(PinPadMessage message) throws IOException {
    	
    	// send this message to pin-pad. retransmit it if nack reply
    	// comes.
    	
    	// make TX_RETRIES attempts to send message to pin-pad.
    	for (int i = 0; i < TX_RETRIES; i++) {    		
    		// Each retry resends the same frame; the expected ack byte only advances when an ack
    		// matches.
    		writeMessage(message);
    		
    		// check acknowledgement received from pin-pad
            try {
            	readAck();
            	// if no exception was thrown then ack
            	// has been received and message
            	// delivered successfully
            	return;
            } catch (PinPadCommLinkException ex) {
            	logger.warning("Unsuccessful attempt #" + (i + 1) + " to receive acknowledgement");
            }
        }
		throw new PinPadCommLinkException("Message could not be transferred");
    }

    /*
     * The method composes setup link message and then sends the message to pin-pad
     * waiting for its acknowledgement.
     */
    private void sendSetupLinkMessage() throws IOException {
    	sendMessage(new PinPadMessage());
    }
    

    /*
     * The method builds acknowledgement byte with checking its current value to leave it differ from previous sent acknowledgement byte.
     * Then it sends the byte to pin-pad
     */
    private void writeAck() throws IOException {
	    // write acknowledgement to pp
	    os_out.write(sendingAck);
	    os_out.flush();
	    
        // Change local representation of the ack value
        // to be sent next time
        sendingAck = sendingAck == ACK0 ? ACK1 : ACK0;
    }

    
    /*
     * The method checks if received byte with acknowledgement is the same that this receiver expects to receive.
     * If expectation rule is failed the method throws an exception.
     */
    private void readAck() throws IOException {
    	// Blocks for a single byte, so a lost ack waits for any stream receive timeout.
    	int ack = is_in.read();
        if (ack == -1) throw new PinPadCommLinkException("Acknowledgement code has been not received");
        if (ack != receivingAck) throw new PinPadCommLinkException("Wrong acknowledgement code has been received: " + ack);
        
        // getting here if ack has been sent and then received
        // successfully. Change local representation of received
        // ack value
        receivingAck = receivingAck == ACK0 ? ACK1 : ACK0;
    }
    
    
    @Override
	public int available() throws IOException {
    	// available() can block, because it reads a whole message once any input byte is present.
    	if (!linked) {
    		throw new PinPadCommLinkException("Communication link is not established");
    	}
    	// Bytes still buffered are reported first; the stream is only polled when bufferIn is
    	// empty.
    	if (bytesIn > 0) return bytesIn;
    	if (is_in.available() > 0) {
    		flush();
    		PinPadMessage message = receiveMessage();
    		if (message.isDataMessage()){
    			byte data[] = message.getData();
    			if (data.length > bufferIn.length) throw new PinPadCommLinkException("Data message is too long: " + data.length);
    			// The new payload is stored from index 0; indexIn is 0 here because bytesIn was 0.
    			bytesIn = data.length;
    			System.arraycopy(data, 0, bufferIn, 0, bytesIn);
    			return bytesIn;
    		} else if (message.isSetupLinkMessage()) {
    			sendSetupLinkMessage();
    			sendMsgSeqNumber = recvMsgSeqNumber = 1;
    			linked = true;
    		} else {
    			throw new PinPadCommLinkException("Unknown message type received: <CONTROL> = " + message.getControl());
    		}
    	}
		return 0;
	}

	@Override
	public int read() throws IOException {
        byte[] buf = new byte[1];
        read(buf, 0, 1);
        return ByteUtils.byteToInt(buf[0]);
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		return receiveData(buf, off, len);
	}

	@Override
	public void flush() throws IOException {
		if (bytesOut > 0) {
			sendData(bufferOut, 0, bytesOut);
	    	bytesOut = 0;
		}
	}

	@Override
	public void write(int b) throws IOException {
        byte[] buf = new byte[1];
        buf[0] = (byte) b;
        write(buf, 0, 1);
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		if (!linked) {
			throw new PinPadCommLinkException("Communication link is not established");
		}
    	// Bytes that fit are only buffered. Otherwise the buffer is topped up, flushed, and the
    	// rest is sent directly or buffered again.
    	if (bytesOut+len <= bufferOut.length) {
    		System.arraycopy(buf, off, bufferOut, bytesOut, len);
    		bytesOut += len;
    	} else {
    		int bytes = bufferOut.length-bytesOut;
    		System.arraycopy(buf, off, bufferOut, bytesOut, bytes);
    		bytesOut += bytes;
    		flush();
    		// A remainder larger than the buffer goes straight to sendData without buffering.
    		if (len-bytes > bufferOut.length) {
    			sendData(buf, off+bytes, len-bytes);
    		} else {
        		System.arraycopy(buf, off+bytes, bufferOut, 0, len-bytes);
        		bytesOut += len-bytes;
    		}
    	}
	}

	@Override
	protected void releaseResources() {
		// No resources to release
	}



}
