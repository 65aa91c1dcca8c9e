/*
 * Checked error for channel operations attempted while disconnected.
 */
package com.fendatix.systemi.interfaces.channel;

public class DisconnectedException extends Exception {
    public DisconnectedException(String message) {
        super(message);
    }
}
