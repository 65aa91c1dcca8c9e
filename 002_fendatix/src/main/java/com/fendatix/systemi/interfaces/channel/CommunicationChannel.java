/*
 * Contract for a message channel. Callers connect it, then either send text (with or without a
 * listener for the reply) or open an event through initiateSend to write into. Listeners register
 * for incoming events, and sends fail with DisconnectedException.
 */
package com.fendatix.systemi.interfaces.channel;

import java.io.IOException;
import java.util.Iterator;
import java.util.TooManyListenersException;

public interface CommunicationChannel {
    public abstract boolean isPull();

    public abstract boolean isConnected();

    public abstract void connect(boolean external);

    public abstract ChannelEvent initiateSend(ChannelListener listener) throws IOException,
    DisconnectedException;

    public abstract void send(String s) throws DisconnectedException;

    public abstract void send(String s, ChannelListener listener)
            throws DisconnectedException;

    public abstract void addListener(ChannelListener listener)
    throws java.util.TooManyListenersException;

    public abstract void removeListener(ChannelListener listener);

    public abstract Iterator listeners();
}
