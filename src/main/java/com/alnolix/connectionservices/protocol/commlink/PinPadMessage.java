/*
 * Builds, escapes, parses and checks PIN-pad link frames. Outgoing frames are laid out unescaped
 * by createMessage (STX, big-endian LEN, CONTROL, payload, XOR LRC, ETX) and then escaped by
 * denormalizeMessage. Each constructor passes the escaped bytes to setMessage. setMessage keeps
 * those bytes as the wire form, unescapes a copy with normalizeMessage, and validates the start
 * flag, LEN, LRC and end flag while pulling out the control byte and the payload. Received frames
 * take the same setMessage path through the buffer constructor.
 */
package com.alnolix.connectionservices.protocol.commlink;

import com.alnolix.connectionservices.util.ByteUtils;

/*
 * Message format (before escaping):
 * <STX>     - start-of-message flag, 1 byte (0x02)
 * <LEN>     - length of <CONTROL>, data and <LRC>, 2 bytes
 * <CONTROL> - control flags, 1 byte. Bit 2 is set for setup-link message
 *             and cleared for data message, bit 0 is data message sequence number
 * data      - data message payload
 * <LRC>     - XOR of all preceding bytes, 1 byte
 * <ETX>     - end-of-message flag, 1 byte (0x03)
 */

public class PinPadMessage implements PinPadMessageOptions {

	/**
	 * Escaped frame exactly as received or built; this is what getMessage hands out for writing to
	 * the stream.
	 */
	private byte[] message = null;
	/**
	 * Value of the LEN field, which is the payload length plus two.
	 */
	private int length;
	private byte control;
	/**
	 * Stays null for setup-link messages and for data messages with an empty payload.
	 */
	private byte[] data = null;
	private byte lrc;
	
    /**
     * Any failed check in setMessage on the escaped input throws PinPadCommLinkException.
     */
    public PinPadMessage(byte[] buf, int off, int len) throws PinPadCommLinkException {
    	setMessage(buf, off, len);
    }
    
	public PinPadMessage() {
		byte[] buf = createSetupLinkMessage();
		try {
			setMessage(buf, 0, buf.length);
		} catch (PinPadCommLinkException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * A sequence number other than 0 or 1 throws IllegalArgumentException from createDataMessage,
     * and that exception is not caught here.
     */
    public PinPadMessage(int msgSeqNumber, byte buf[], int off, int len) {
    	byte[] buf2 = createDataMessage(msgSeqNumber, buf, off, len);
		try {
			setMessage(buf2, 0, buf2.length);
		} catch (PinPadCommLinkException e) {
			e.printStackTrace();
		}
    }
    
    public byte[] getMessage() {
    	return message;
    }
    
    public int getLength() {
		return length;
	}

	public byte getControl() {
		return control;
	}
	
	public byte[] getData() {
		return data;
	}
    
    public byte getLrc() {
		return lrc;
	}
    
	public boolean isDataMessage() {
		return isDataMessage(control);
	}
	
	public boolean isSetupLinkMessage() {
		return isSetupLinkMessage(control);
	}
	
    /**
     * Only bit 2 decides the type, so every control byte is exactly one of data (bit clear) or
     * setup-link (bit set).
     */
    public static boolean isDataMessage(byte control) {
        if ((control & MSG_TYPE_MASK) == DATA_MSG) return true;
        return false;
    }

    public static boolean isSetupLinkMessage(byte control) {
        if ((control & MSG_TYPE_MASK) == SETUP_LINK_MSG) return true;
        return false;
    }
    
    private synchronized void setMessage(byte[] buf, int off, int len) throws PinPadCommLinkException {
		message = new byte[len];
		System.arraycopy(buf, off, message, 0, len);
		// Checks run on the unescaped copy because LEN and LRC are computed before escaping.
		byte[] normalizedMessage = normalizeMessage(message);
		if (normalizedMessage.length < MIN_MSG_LEN) throw new PinPadCommLinkException("Number of bytes in message is too low: " + normalizedMessage.length);
		if (normalizedMessage[0] != STX) throw new PinPadCommLinkException("Wrong start-flag value in message: " + ByteUtils.byteToInt(normalizedMessage[0]));
		length = ByteUtils.byteArrayToShort(normalizedMessage, STX_LEN, ByteUtils.BIG_ENDIAN);
		// For a 3-byte payload the unescaped frame is 9 bytes and LEN is 5, so 9 - 4 matches.
		if (length != (normalizedMessage.length - MSG_HEADER_LEN)) throw new PinPadCommLinkException("Inconsistence found between actual size of message (" + normalizedMessage.length + ") and value of field <LEN> (" + length + ").");
		control = normalizedMessage[STX_LEN + LEN_LEN];
		boolean dataMsg = isDataMessage(control);
		if (dataMsg) {
			// A LEN of 2 covers only CONTROL and LRC, meaning the payload is empty.
			if (length == LEN_LEN) {
				data = null;
			} else {
				data = new byte[length - CONTROL_LEN - LRC_LEN];
				System.arraycopy(normalizedMessage, MSG_HEADER_LEN, data, 0, data.length);
			}
		}
		int dataLen = length - CONTROL_LEN - LRC_LEN;
		lrc = normalizedMessage[MSG_HEADER_LEN + dataLen];
		// The XOR runs from STX through the last payload byte and excludes LRC and ETX, matching
		// createMessage.
		int calcLrc = calcLrc(normalizedMessage, 0, MSG_HEADER_LEN + dataLen);
		if (lrc != calcLrc) throw new PinPadCommLinkException("Message has wrong value of <LRC>: " + lrc + ". Calculated value is: " + calcLrc);
		if (normalizedMessage[normalizedMessage.length - 1] != ETX) throw new PinPadCommLinkException("Data message has not contain <ETX> field");
	}
    
	
    // Removes <DLE> escapes from the message
    public static byte[] normalizeMessage(byte[] msgBuf) {
    	int escCnt = 0;
    	for (int i = 0; i < msgBuf.length; i++) {
    		// A DLE in the last position has no following byte and is copied unchanged; otherwise
    		// the DLE and its follower collapse to one byte.
    		if (msgBuf[i] == DLE && i + 1 < msgBuf.length) {
    			escCnt++;
    			i++;
    		}
    	}
    	byte[] retBuf = new byte[msgBuf.length - escCnt];
    	for (int i = 0, j = 0; i < msgBuf.length; j++, i++) {
    		if (msgBuf[i] == DLE && i + 1 < msgBuf.length) {
        		// Subtracting DLE_OFFSET reverses denormalizeMessage, so 0x07 0x20 becomes 0x00.
        		retBuf[j] = (byte) (msgBuf[++i] - DLE_OFFSET);
    		} else {
    			retBuf[j] = msgBuf[i];
    		}
    	}
    	return retBuf;
    }
    
    // Escapes bytes below 0x08 (except <CONTROL> and the closing <ETX>) with <DLE>
    public static byte[] denormalizeMessage(byte[] msgBuf) {
    	int escCnt = 0;
    	// Starts at 1 so the leading STX stays unescaped. The CONTROL byte and the closing ETX are
    	// never escaped; other bytes at or below 0x07, STX and ETX inside the body included, are
    	// escaped.
    	for (int i = 1; i < msgBuf.length; i++) {
    		// DLE itself is at or below the threshold, so a literal 0x07 is escaped too;
    		// normalizeMessage then reads it back correctly.
    		if (i != STX_LEN + LEN_LEN && ByteUtils.byteToInt(msgBuf[i]) <= DLE && i != msgBuf.length - 1) escCnt++;
    	}
    	byte[] retBuf = new byte[msgBuf.length + escCnt];
    	retBuf[0] = STX;
    	for (int i = 1, j = 1; i < msgBuf.length; j++, i++) {
    		if (i != STX_LEN + LEN_LEN && ByteUtils.byteToInt(msgBuf[i]) <= DLE && i != msgBuf.length - 1) {
    			retBuf[j++] = DLE;
        		// For the setup-link frame, the LEN bytes 0x00 and 0x02 come out as 0x07 0x20 and
        		// 0x07 0x22.
        		retBuf[j] = (byte) (msgBuf[i] + DLE_OFFSET);
    		} else {
    			retBuf[j] = msgBuf[i];
    		}
    	}
        return retBuf;
    }
    
    
    private static byte[] createMessage(byte control, byte[] data, int off, int len) {
    	boolean dataMsg = isDataMessage(control);
    	// Unescaped size is 4 header bytes, the payload, LRC and ETX; a 1024-byte payload gives
    	// 1030, which equals MAX_MSG_LEN.
    	int normalLen = MSG_HEADER_LEN + len + LRC_LEN + ETX_LEN;
    	byte buf[] = new byte[normalLen];
    	buf[0] = STX;
    	// LEN is normalLen - 4, which is the payload length plus two, written as a big-endian
    	// short.
    	System.arraycopy(ByteUtils.shortToByteArray((short)(normalLen - MSG_HEADER_LEN), ByteUtils.BIG_ENDIAN), 0, buf, STX_LEN, LEN_LEN);
    	buf[STX_LEN + LEN_LEN] = control;
    	if (dataMsg && data != null) {
    		System.arraycopy(data, off, buf, MSG_HEADER_LEN, len);
    	}
    	// The LRC is taken over unescaped bytes, so it has to be computed before
    	// denormalizeMessage runs.
    	buf[MSG_HEADER_LEN + len] = calcLrc(buf, 0, MSG_HEADER_LEN + len);
    	buf[MSG_HEADER_LEN + len + LRC_LEN] = ETX;
    	return denormalizeMessage(buf);
    }
    
    private static byte[] createMessage(byte control) {
    	return createMessage(control, null, 0, 0);
    }
    
    
    /*
     * Composes setup-link message for pin-pad
     */
	public static byte[] createSetupLinkMessage() {
		byte control = (byte) (CONTROL_MASK | SETUP_LINK_MSG);	// 0xfe
		return createMessage(control);
	}
	
	public static byte[] createDataMessage(int msgSeqNumber, byte buf[], int off, int len) {
		if (msgSeqNumber != 0 && msgSeqNumber != 1) throw new IllegalArgumentException("Message sequence number must be either 0 or 1. Value passed: " + msgSeqNumber);
		// Sequence number 0 gives 0xFA and 1 gives 0xFB; bit 2 stays clear in both, so
		// isDataMessage holds.
		byte control = (byte) (CONTROL_MASK | (byte) msgSeqNumber | DATA_MSG);
		return createMessage(control, buf, off, len);
	}

    public static byte calcLrc(byte[] buf, int off, int len) {
        // An empty range yields 0.
        byte lrc = 0;
        for (int i = 0; i < len; i++) {
            lrc ^= buf[i + off]; 
        }
        return lrc;
    }
    
}
