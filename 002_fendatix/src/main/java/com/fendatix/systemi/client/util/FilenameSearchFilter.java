/*
 * Accepts file names that match a regular expression, ignoring case, for use as a FilenameFilter.
 * The pattern is fixed at construction and recompiled on every accept call.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * This class filters the file names based on the search criteria.
 *
 */
public class FilenameSearchFilter implements FilenameFilter {

	/**
	 * Constructor: default
	 */
	public FilenameSearchFilter () {}

	/**
	 * Constructor
	 * @param searchStr : Name of the search pattern
	 */
	public FilenameSearchFilter (String searchStr) {
		this.searchStr	= searchStr;
	}

	public boolean accept (File dir, String name) {
		boolean accept	= false;
		// Wrapping the pattern in ^ and $ ties it to both ends, so a pattern like .*\.txt accepts
		// notes.TXT but not notes.txt.bak.
		String nameDup = new StringBuffer ().append ("(^").append (this.searchStr).append ("$)").toString ();
		try  {
			RE regExp	= new RE (nameDup, RE.MATCH_CASEINDEPENDENT);
			accept	= regExp.match (name);
		}
		catch (RESyntaxException re) {
			// An invalid pattern rejects the name instead of throwing.
			accept	= false;
		}

		Logger.debug (CLASS_ID, new StringBuffer () 
			.append ("File name ").append (name).append (" matched the search ").append (this.searchStr).append (" : ").append (accept).toString (), null
		);
		return accept;
	}

	private String searchStr				= null;

    private static final String CLASS_ID	= "FilenameSearchFilter";
}
