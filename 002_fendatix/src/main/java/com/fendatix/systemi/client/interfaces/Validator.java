package com.fendatix.systemi.client.interfaces;

/**
 * Validator interface for use in the field spec file server validation
 */
public interface Validator
{
    /**
     * Validate and return boolean
     */
    public boolean validate(Object param);

    /**
     * Normalize the input and return result. Normalize does not modify the input directly, instead, it returns of the
     * normalized input.
     */
    public Object normalize(Object param);
}
