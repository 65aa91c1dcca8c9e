/*
 * IOException subtype for checksum failures; the message is passed to the superclass.
 */
package com.fendatix.systemi.server.exception;

import java.io.IOException;

public class ChecksumException extends IOException {

    public ChecksumException(String s) {
        super(s);
    }
}
