/*
 * Acknowledgement byte pairs alternated by the PIN-pad link, and its send-retry count.
 */
package com.alnolix.connectionservices.protocol.commlink;

public interface PinPadCommLinkOptions {
	
    byte ACK0 = 0x06;
    byte ACK1 = 0x05;
    byte NACK0 = 0x05;
    byte NACK1 = 0x06;

    int TX_RETRIES = 3;
    
}
