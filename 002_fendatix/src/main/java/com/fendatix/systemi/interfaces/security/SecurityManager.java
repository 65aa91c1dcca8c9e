package com.fendatix.systemi.interfaces.security;

/**
 * Checks whether an action on a resource is allowed.
 */
public interface SecurityManager {

    /**
     * Returns normally when allowed; denial throws the unchecked SecurityException.
     */
    public abstract void check(String action, Object resource) throws SecurityException;
}
