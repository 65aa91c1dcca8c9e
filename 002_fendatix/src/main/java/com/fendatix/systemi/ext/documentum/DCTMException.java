package com.fendatix.systemi.ext.documentum;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * This class provides the basic encapsulation of exceptions thrown inside
 * Documentum. 
 *  
 */

public class DCTMException extends Exception {
	
	/** 
	 * The underlying exception.
	 */
	protected Throwable cause;
	
	/**
	 * Markers searched for in the raw reason text to choose which parsed message is shown.
	 */
	static final String DM_DOCBROKER_E_CONNECT_FAILED = "[DM_DOCBROKER_E_CONNECT_FAILED]";
	
	static final String[] DCTM_EXCEPTIONS = { 
	 "[DM_SESSION_E_START_FAIL]", 
	 "[DM_API_E_BADOBJ]"};
	
	String _reason = "";

	/**
	 * Constructor with reason.
	 */
	public DCTMException(String reason) {
		super(reason);
		_reason = reason;
	}

	/**
	 * Constructor as required. 
	 * 
	 * @param reason The cause of the exception.
	 * @param cause  The underlying exception.
	 */
	public DCTMException(String reason, Throwable cause) {
		this(reason);
		this.cause = cause;
	}

	/**
	 * gets the underlying exception. 
	 * 
	 * @return The underlying exception object (or null).
	 */
	public Throwable getCause() {
		return this.cause;
	}

	/**
	 * Returns the reason with the cause. 
	 * 
	 * @return The reason with both the exceptions.
	 */
	public String toString() {
		// Throwable.toString calls getMessage, so both parts show the parsed message, not the raw
		// reason.
		if (this.cause == null)
			return super.toString();

		return super.toString() + " <-- " + this.cause.toString();
	}

	/**
	 * Prints out the supplied stream supplied. 
	 */
	public void printStackTrace(PrintWriter pw) {
		// When a cause is set, only the cause's trace is printed.
		if (this.cause == null)
			super.printStackTrace(pw);
		else
			this.cause.printStackTrace(pw);
	}	
	/**
	 * Gets the basic error message
	 */	
	public String getMessage() {
		return getExceptionMessage(_reason);
	}	

	/**
	 * One parsed entry is shown as is. With two, the second is shown only if the reason contains
	 * one of DCTM_EXCEPTIONS; otherwise the whole reason is kept. For any other count, the second
	 * is shown when the docbroker marker is present.
	 */
	private String getExceptionMessage(String errorMsg)
	{	
		HashMap errorsMap = getErrorMap(errorMsg);
		String localizedMsg = errorMsg;
		switch (errorsMap.size()) {
		case 1:
			localizedMsg = (String)errorsMap.get("1");
			break;
		case 2: 
			// e.g. [DM_SESSION_E_START_FAIL]error: "..." followed by
			// [DM_SESSION_E_NO_SERVERS]error: "..."; the second one is reported
			for (int i = 0; i < DCTM_EXCEPTIONS.length; i++) {
			    if (localizedMsg.indexOf(DCTM_EXCEPTIONS[i]) != -1) {
			        localizedMsg = (String) errorsMap.get("2");
			        break;
			    }
			}
			break;
		default:
			if(localizedMsg.indexOf(DM_DOCBROKER_E_CONNECT_FAILED) !=-1){
				localizedMsg = (String) errorsMap.get("2");
			}
			break;

		}
		// Messages with a "]fatal:" part, e.g. [DM_TYPE_E_TOO_LONG]fatal: "Too long number
		// of characters ...", are reported as a field size violation
		if(localizedMsg.indexOf("]fatal:") !=-1){
			localizedMsg = "The input field exceeds the maximum size.";
		}
		return localizedMsg;
	}
	/**
	 * Gets database-specific error messages
	 * @return Map	 
	 */
	private static HashMap getErrorMap(String errorMsg) {
		HashMap errorMap = new HashMap();
		String message = errorMsg;
		int index = 0;
		int count = 0;
		int index2;
		int mapIndex = 1;
		String errorStr = "";
		while ((index = message.indexOf("]error:")) != -1) {
			count = index + "]error: ".length();
			int endIndex = message.length();
			if ((index2 = message.indexOf("[DM_", count)) != -1) {
			    endIndex = index2;
			}
			errorStr = message.substring(count, endIndex);
			errorStr = errorStr.replaceAll("\"", "");
			errorStr = errorStr.trim();
			errorMap.put(String.valueOf(mapIndex++), errorStr);
			message = message.substring(count, message.length());
		}			
		return errorMap;
	}	
}
