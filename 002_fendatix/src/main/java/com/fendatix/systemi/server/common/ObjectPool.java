package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;

import java.util.Vector;

/**
 * This is a generic Object
 * Pool that creates a set of Objects and pools them.
 */
public abstract class ObjectPool {

    /**
     * Objects move between the free and used lists. Through this class, the total of both never
     * exceeds maxObjects.
     */
    private static final String CLASS_ID = "ObjectPool";
    private static final int MIN_OBJECTS_IN_POOL = 10;
    private int maxObjects;
    private int waitingTime = 100;
    private Vector freeObjects;
    private Vector usedObjects;
    
    /**
     * Initialize the Pool with MIN_OBJECTS_IN_POOL(i.e. 10)
     * number of Objects
     */
    ObjectPool() {
        this.maxObjects = MIN_OBJECTS_IN_POOL;
        freeObjects = new Vector(maxObjects);
        usedObjects = new Vector(maxObjects);
    }

    ObjectPool(int maxObjects) {
        this.maxObjects = maxObjects;
        freeObjects = new Vector(maxObjects);
        usedObjects = new Vector(maxObjects);
    }

    /**
     * This method creates an Object for use in the Pool.
     * Implement this method in the specialized Object Pool
     */
    abstract Object createObject();

    /**
     * This method validates an Object of this type
     * Implement this method in the specialized Object Pool
     */
    abstract boolean validateObject(Object o);

    /**
     * Pools out a free Object or creates a new one if needed.
     * If no Object is available and maximum number of Objects are created
     * then it returns null.
     */
    public synchronized Object getDefaultObject() {
        Logger.debug(CLASS_ID, "-getDefaultObject-- Free objects " + freeObjects.size(),null);

        // Free objects are reused before new ones are made, the earliest freed first.
        if (freeObjects.size() > 0) {
            Object o = freeObjects.remove(0);
            usedObjects.add(o);
            return o;
        } else {
            // At the limit null is returned. Callers must handle null and hand every object back
            // through returnObject.
            if (freeObjects.size() + usedObjects.size() < maxObjects) { // if some one has used objects equal to 
                // max objects at one go and then freed one there would be a problem
                // so putting extra check
                Logger.debug(CLASS_ID, "-getDefaultObject- Creating a new object",null);
                // Create an object and return it

                Object o = createObject();
                usedObjects.add(o);
                return o;
            }
        }
        return null;
    }

    /**
     * This method takes in an object and returns it to the pool.
     */
    public synchronized void returnObject(Object o) {
        Logger.debug(CLASS_ID, "-returnObject- Returning an object to the free list",null);
        // Only objects handed out and not yet returned are accepted. A second return of the same
        // object, or a foreign one, is logged and ignored. contains compares with equals.
        if (usedObjects.contains(o)) {
            usedObjects.remove(o);
            freeObjects.add(o);
        } else {
            Logger.error(CLASS_ID,
                    "Incosistency in the lists used to pool objects",null);
        }
    }
}
