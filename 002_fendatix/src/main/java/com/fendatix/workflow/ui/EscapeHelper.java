/*
 * Inserts a marker character before each occurrence of a chosen character in a string.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

public class EscapeHelper{

	private static final String CLASS_ID = "EscapeHelper";

	public EscapeHelper(){ }

	/**
	 * Copies the text up to each s, appends c then s, and continues after that s. For example,
	 * addChar("a'b", '\'', '\\') gives a\'b. A null input returns null.
	 */
	public static String addChar( String str, char s, char c){

		if( str == null ){

			Logger.debug(CLASS_ID, "A null is returned", null);
			return null;

		}

		String temp = new String(str);
		StringBuffer sb = new StringBuffer();

		if( temp.indexOf(s) != -1 ){

			while( temp.indexOf(s) != -1 ){

				sb.append(temp.substring(0, temp.indexOf(s)));
				sb.append(""+c+"");

				String temp2 = temp.substring(temp.indexOf(s));
				sb.append(temp2.substring(0, 1));
				temp = temp2.substring(1);

			}
		}

		sb.append(temp);

		Logger.debug(CLASS_ID, "the returned string is:"+new String(sb), null);

		return new String(sb);

	}
}
