package com.fendatix.systemi.client.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map (kept in the session) whose entries are leased: an entry not read or written for
 * LEASE_TIME ms is dropped, and the least recently used entries go when more than MAX_ENTRIES
 * are held.
 */
public class LeaseCache implements Serializable {

    public static final long LEASE_TIME = 60 * 60 * 1000L;

    public static final int MAX_ENTRIES = 200;

    private static final class Lease implements Serializable {
        Object value;
        long touched;
    }

    private final LinkedHashMap entries = new LinkedHashMap(16, 0.75f, true);

    public synchronized Object get(Object key) {
        expire();
        Lease lease = (Lease) entries.get(key);
        if (lease == null)
            return null;
        lease.touched = System.currentTimeMillis();
        return lease.value;
    }

    public synchronized Object put(Object key, Object value) {
        expire();
        Lease lease = new Lease();
        lease.value = value;
        lease.touched = System.currentTimeMillis();
        Lease old = (Lease) entries.put(key, lease);
        while (entries.size() > MAX_ENTRIES) {
            Iterator it = entries.keySet().iterator();
            it.next();
            it.remove();
        }
        return old == null ? null : old.value;
    }

    private void expire() {
        long oldest = System.currentTimeMillis() - LEASE_TIME;
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            if (((Lease) ((Map.Entry) it.next()).getValue()).touched < oldest)
                it.remove();
        }
    }
}
