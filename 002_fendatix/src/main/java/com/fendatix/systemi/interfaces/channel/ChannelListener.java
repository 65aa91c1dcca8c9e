/*
 * Callback that receives channel events and reports its last error.
 */
package com.fendatix.systemi.interfaces.channel;

public interface ChannelListener {
    public abstract void receive(ChannelEvent event);

    public abstract Exception getLastException();
}
