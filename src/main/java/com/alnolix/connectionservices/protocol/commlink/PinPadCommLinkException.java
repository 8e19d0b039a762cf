/*
 * Checked failure of the PIN-pad link layer, carried as an IOException.
 */
package com.alnolix.connectionservices.protocol.commlink;

import java.io.IOException;

public class PinPadCommLinkException extends IOException {

    public PinPadCommLinkException(String message) {
        super(message);
    }
    
}
