package com.fendatix.systemi.server.common;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Implements a generic Cache of SoftReferences. **/

public class ObjectCache {
    /**
     * Values are held by SoftReference, so the GC may clear them under memory pressure; get then
     * creates them again.
     */
    protected ObjectFactory factory; // Creates the objects we need
    protected Map cacheMap; // holds references
    protected int maxSize = 1000;
    protected int growSize = 10;
    private static final String CLASS_ID = "ObjectCache";

    public ObjectCache() {
        // The initial capacity is maxSize - growSize, i.e. 990.
        cacheMap = new HashMap(maxSize - growSize);
    }

    public void setMaxSize(int sz) {
        maxSize = sz;
        synchronized (cacheMap) {
            resizeTo(maxSize);
        }
    }

    public void setGrowSize(int sz) {
        growSize = sz;
    }

    /** Flush the cache and start over. */
    public void flush() {
        synchronized (cacheMap) {
            cacheMap.clear();
        }
    }

    public Object get(Object key, Connection conn) {
        Long okey = factory.getKey(key);
        SoftReference ref;
        synchronized (cacheMap) {
            ref = (SoftReference) cacheMap.get(okey);
        }
        Object obj = null;
        if (ref != null && (obj = ref.get()) != null) {
            return obj;
        }

        // Checks again under the lock, because another thread may have created the object
        // meanwhile. Creation holds the lock, so all creations are serialized.
        synchronized (cacheMap) {
            ref = (SoftReference) cacheMap.get(okey);
            if (ref != null && (obj = ref.get()) != null) {
                return obj;
            }

            obj = factory.create(key, conn);

            // if near our limit, shrink cache
            resizeTo(maxSize);

            // add ref to cache
        	cacheMap.put(okey, new SoftReference(obj));
        }

        return obj;
    }

    /** Flush the Object corresponding to the specified key from the cache */
    public void flush(Object key) {
        synchronized (cacheMap) {
            cacheMap.remove(factory.getKey(key));
        }
    }

    public void setFactory(ObjectFactory of) {
        // Flushes before switching, so objects made by the old factory do not remain under the new
        // factory's keys.
        flush();
        factory = of;
    }
    
    public String getName()
    {
        if(factory != null)
            return factory.getName();
        else
            return null;
    }

    /** ObjectFactory creates objects to go in the cache. */
    public interface ObjectFactory {
        Object create(Object key, Connection conn);
        Long getKey(Object obj);
        String getName();
    }

    /**
     * Once the size reaches newSize, trims down to maxSize - growSize; e.g. with 1000 and 10, 1000
     * entries lose 10. Entries go in HashMap iteration order, not by age or use.
     */
    protected void resizeTo(int newSize) {
        if (cacheMap.size() < newSize) {
            return;
        }

        // Remove entries in "random" order until maxSize - growSize remain.
        int remove = (cacheMap.size() - (maxSize - growSize));
        Iterator iter = cacheMap.keySet().iterator();
        for (int i = 0; i < remove && iter.hasNext(); i++) {
            iter.next();
            iter.remove();
        }
    }

    protected String getLogId() {
        return "ObjectCache" + getName();
    }
}
