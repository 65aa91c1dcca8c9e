/*
 * Contract for one message on a channel: the receiver reads its data, may answer through a writer,
 * marks it consumed once handled, and records the last failure seen.
 */
package com.fendatix.systemi.interfaces.channel;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public interface ChannelEvent {
    public abstract boolean isConsumed();

    public abstract void consumed();

    public abstract Writer getWriter() throws IOException, DisconnectedException;

    public abstract Reader getReader() throws IOException, DisconnectedException;

    public abstract CommunicationChannel getChannel();

    public abstract Throwable getLastException();

    public abstract void setLastException(Throwable throwable);
}
