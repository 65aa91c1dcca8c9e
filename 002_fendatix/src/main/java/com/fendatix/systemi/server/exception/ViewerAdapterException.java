/*
 * Checked exception carrying no message or fields of its own.
 */
package com.fendatix.systemi.server.exception;

public class ViewerAdapterException extends Exception {}
