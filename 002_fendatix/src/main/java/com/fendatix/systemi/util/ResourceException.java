/*
 * Checked exception for resource loading that can carry a kind code, NOT_FOUND or IO. Constructors
 * without a type leave it 0, which matches neither constant.
 */
package com.fendatix.systemi.util;

public class ResourceException extends	Exception {
	public final static int NOT_FOUND = 1;
	public final static int IO = 2;

	protected int type;

	public ResourceException() {
	}

	/**
	 * Constructor for ResourceException.
	 *
	 *@param type
	 */
	public ResourceException(int type) {
		this.type = type;
	}

	/**
	 * Constructor for ResourceException.
	 *
	 *@param s
	 */
	public ResourceException(String s) {
		super(s);
	}

	public ResourceException(String s,	int type) {
		super(s);
		this.type = type;
	}

	/**
	 * getType.
	 *
	 * @return int
	 */
	public int getType() {
		return type;
	}
	
	public ResourceException(String message, Throwable cause) {
        super(message);
        // The cause is attached with initCause because super receives only the message.
        initCause(cause);
    }
}
