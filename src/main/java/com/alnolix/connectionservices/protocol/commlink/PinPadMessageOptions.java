package com.alnolix.connectionservices.protocol.commlink;

/**
 * The options interface for the Pin-Pad message.
 */
public interface PinPadMessageOptions {
    /* Message flags */
    byte STX = 0x02;
    /**
     * DLE also serves as the threshold: bytes at or below 0x07 are escaped on output.
     */
    byte DLE = 0x07;
    byte DLE_OFFSET = 0x20;
    byte ETX = 0x03;
    
    /* Masks */
    byte CONTROL_MASK = (byte) 0xFA;
    /**
     * Bit 0 of CONTROL, compared against recvMsgSeqNumber.
     */
    byte TX_MSG_SEQ_NUM_MASK = 0x01;	// message sequence number bit
    /**
     * Bit 2 of CONTROL selects the message type: set means setup-link, clear means data.
     */
    byte MSG_TYPE_MASK = 0x04;
    
    /* Expressions */
    byte DATA_MSG = 0x00;
    byte SETUP_LINK_MSG = 0x04;
    
    /* Fields length*/
    int STX_LEN = 1;
    int LEN_LEN = 2;
    int CONTROL_LEN = 1;
    int LRC_LEN = 1;
    int ETX_LEN = 1;
    int MSG_HEADER_LEN = STX_LEN + LEN_LEN + CONTROL_LEN;						// 4 bytes
    int MIN_MSG_LEN = STX_LEN + LEN_LEN + CONTROL_LEN + LRC_LEN + ETX_LEN;		// 6 bytes
    
    // Message max length
    int MAX_MSG_LEN = 1024 + STX_LEN + LEN_LEN + CONTROL_LEN + LRC_LEN + ETX_LEN;	// 1030 bytes
	
}
