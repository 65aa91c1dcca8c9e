/*
 * Stand-in for Documentum DFC (com.documentum.fc.common.DfException), the checked exception of
 * the folder-backed DFC replacement in com.documentum.fc.client. Messages read
 * [DM_CODE]error: "text". Not the vendor's code.
 */
package com.documentum.fc.common;

public class DfException extends Exception {
	public DfException(String message) {
		super(message);
	}

	public DfException(String code, String text) {
		super("[" + code + "]error:  \"" + text + "\"");
	}
}
