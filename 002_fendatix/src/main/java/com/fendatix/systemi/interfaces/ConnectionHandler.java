/*
 * Declares one callback taking a Socket; it may throw IOException.
 */
package com.fendatix.systemi.interfaces;

import java.io.IOException;
import java.net.Socket;

public abstract interface ConnectionHandler
{
  public abstract void handle(Socket socket)
    throws IOException;
}
