/*
 * Holds one message exchange on a channel: the incoming text or reader, an optional writer for the
 * reply, a consumed flag and the last error. When no writer was supplied, getWriter creates a
 * DataWriter on first use. That writer buffers text and, on each flush, sends the buffer through
 * the event's channel and clears it. A send failure is stored as the event's last exception
 * instead of being thrown.
 */
package com.fendatix.systemi.interfaces.channel;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

public class ChannelEventImpl implements ChannelEvent {
    public ChannelEventImpl(CommunicationChannel channel, String event, Writer writer) {
        this.channel = channel;
        this.data = event;
        this.writer = writer;
    }

    public ChannelEventImpl(CommunicationChannel channel, String event) {
        this.channel = channel;
        this.data = event;
    }

    public ChannelEventImpl(CommunicationChannel channel, String event, Reader reader) {
        this.channel = channel;
        this.data = event;
        this.reader = reader;
    }

    public ChannelEventImpl(CommunicationChannel channel, Reader reader, Writer writer) {
        this.channel = channel;
        this.writer = writer;
        this.reader = reader;
    }

    /**
     * Synchronized so two callers cannot each create their own DataWriter; later calls get the
     * same writer back.
     */
    public synchronized Writer getWriter() throws IOException, DisconnectedException {
        if (writer == null)
            writer = new DataWriter(this);
        return writer;
    }

    /**
     * Without a reader, each call returns a fresh StringReader over the text, so every caller
     * reads it from the start.
     */
    public Reader getReader() throws IOException, DisconnectedException {
        if (reader == null)
            return new StringReader(data);
        else
            return reader;
    }

    public CommunicationChannel getChannel() {
        return channel;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void consumed() {
        consumed = true;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public Throwable getLastException() {
        return lastException;
    }

    public void setLastException(Throwable ex) {
        lastException = ex;
    }

    protected static class DataWriter extends CharArrayWriter {

        /**
         * Sends the whole buffered text as one message, then resets so the next flush sends only
         * what was written after it. On DisconnectedException the buffer is kept and the error is
         * recorded on the event.
         */
        public void flush() {
            super.flush();
            synchronized (lock) {
                try {
                    event.channel.send(toString());
                    reset();
                } catch (DisconnectedException ex) {
                    event.lastException = ex;
                }
            }
        }

        private final ChannelEventImpl event;

        public DataWriter(ChannelEventImpl event) {
            super(0x10000);
            this.event = event;
        }
    }

    public String toString() {
        return new StringBuffer().append("ChannelEvent: data=").append(data).append(", reader:").append(reader).append(
                                                                                                                        ", writer:").append(
                                                                                                                                            writer).toString();
    }

    protected CommunicationChannel channel;
    protected String data;
    protected boolean consumed;
    protected Throwable lastException;
    protected Writer writer;
    protected Reader reader;
}
