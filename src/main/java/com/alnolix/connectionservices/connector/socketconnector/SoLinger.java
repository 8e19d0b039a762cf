package com.alnolix.connectionservices.connector.socketconnector;

import java.io.Serializable;

/**
 * The SO_LINGER setting of a socket: disabled, or enabled with a linger time in seconds.
 * Its string form is the one SocketConnector's "So-Linger" property reads back:
 * "disabled" or the number of seconds.
 */
public class SoLinger implements Serializable {

    /**
     * When off, linger is kept but ignored by equals, hashCode and toString.
     */
    private boolean on;
    private int linger;

    /**
     * Creates a disabled setting.
     */
    public SoLinger() {
        this(false, 0);
    }

    public SoLinger(boolean on, int linger) {
        this.on = on;
        this.linger = linger;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SoLinger)) {
            return false;
        }
        SoLinger other = (SoLinger) obj;
        // Linger only counts when enabled, so two disabled settings are equal whatever their
        // linger values.
        return on == other.on && (!on || linger == other.linger);
    }

    public int hashCode() {
        // Matches equals: every disabled setting hashes to 0, and enabled linger 0 hashes to 1,
        // apart from disabled.
        return on ? linger + 1 : 0;
    }

    public String toString() {
        return on ? String.valueOf(linger) : "disabled";
    }
}
