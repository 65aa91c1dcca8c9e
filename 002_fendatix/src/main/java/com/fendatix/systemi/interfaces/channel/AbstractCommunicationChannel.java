/*
 * Base class for message channels. Subclasses supply the connection state, the pull flag,
 * connecting and sending, while this class keeps the registered listeners in one shared list.
 * Every read or change of that list is synchronized on the list itself.
 */
package com.fendatix.systemi.interfaces.channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TooManyListenersException;

/**
 * <p/>
 * Classe abstraite permettant de réduire l'effort de mise en oeuvre des canaux de message.
 */
public abstract class AbstractCommunicationChannel implements CommunicationChannel {
    public AbstractCommunicationChannel() {}

    public abstract boolean isPull();

    public abstract boolean isConnected();

    public abstract void send(String s) throws DisconnectedException;

    public abstract void send(String s, ChannelListener listener)
            throws DisconnectedException;

    /**
     * Rejects null with a NullPointerException. Duplicates are not checked, so adding the same
     * listener twice keeps two entries. This method never actually throws
     * TooManyListenersException.
     */
    public void addListener(ChannelListener listener) throws TooManyListenersException {
        if (listener == null)
            throw new NullPointerException("Trying to add a null listener");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Iterates a shallow copy taken under the lock, so callers may walk it while other threads add
     * or remove listeners.
     */
    public Iterator listeners() {
        synchronized (listeners) {
            ArrayList copy = (ArrayList) listeners.clone();
            return copy.iterator();
        }
    }

    public String toString() {
        return new StringBuffer().append("Communication channel on ").append(listeners).append(" (").append(
                                                                                                            super.toString()).append(')').toString();
    }

    public abstract void connect(boolean external);

    ArrayList listeners = new ArrayList();
}
