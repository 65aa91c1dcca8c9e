/*
 * Static string helpers for escaping and splitting text. They insert an escape before chosen
 * characters, replace '%' with a given string, collapse doubled characters, and split on a
 * delimiter where a doubled delimiter stays inside a token. The methods share no state, and
 * parseToken is the only caller of getToken.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.Vector;

public class EscapeHelper
{


	private static final String CLASS_ID="EscapeHelper";
		
	/**
	 * Puts r before every occurrence of c; e.g. addChar("a'b", '\'', '\\') yields a\'b. A null
	 * option returns null.
	 */
	public static String addChar(String option,char c,char r)
	{
		String newOption = null;
		String last;

		if (option==null)
		{
			 Logger.debug(CLASS_ID,"A null is returned",null);
			 return null;	
		}
		else
		{
			newOption = new String(option);
		}

		StringBuffer newString = new StringBuffer();

		if(newOption.indexOf(c) != -1)
		{
			do
			{
				newString.append(newOption.substring(0,newOption.indexOf(c)));
				newString.append(r);
				last = newOption.substring(newOption.indexOf(c));
				newString.append(last.substring(0,1));
				newOption = last.substring(1);

			}while(newOption.indexOf(c) != -1);
		}

		newString.append(newOption);

		return new String(newString);
	}
	
	/**
	 * Drops one trailing delimiter and skips empty tokens; e.g. "x,y," gives [x, y], and "a,,b,c"
	 * gives [a,,b, c] because doubled delimiters are kept as written.
	 */
	public static Vector parseToken(String line,char delimiter)
	{
		Vector vector= new Vector();
		
		String temp=line;
		if (line.substring(line.length()-1).equals(delimiter+""))
		{
			temp= line.substring(0,line.length()-1);
		}
		
		// without a delimiter the whole line is the only token
		if (temp.indexOf(delimiter)==-1)
		{
			if (temp!=null && temp.length()>0)
				vector.add(temp);
			return vector;
		}
				
		String remainder=temp;
		while (remainder.indexOf(delimiter) !=-1)
		{
			int idx= getToken(vector, remainder,delimiter);

			// a negative idx means only doubled delimiters remain, so the rest is one token
			if (idx < 0)
			{
				break;
			}	
			if (idx > 0)
			{
				vector.add(remainder.substring(0,idx));
			}
			remainder=remainder.substring(idx+1);
		}
		
		if (remainder.length()>0)
		{
			vector.add(remainder);	
		}
		return vector;							
	}
	
	/**
	 * A run of delimiters of even length stays inside the token, and the first run of odd length
	 * ends it. The return value is that run's last delimiter index, e.g. 4 for "a,,b,c", or -1
	 * when no odd run exists, as in "a,,b".
	 */
	private static int getToken(Vector vector, String line,char delimiter)
	{	
		StringBuffer sb= new StringBuffer(line);
		boolean token=false;
		int index=0;
		
		
		for (index=0; index<sb.length() && !token;index++)
		{
			while (index<sb.length() && sb.charAt(index)==delimiter)
			{
				index++;
				token=token?false:true;
			}
		}
		System.out.println("finally i="+index);
		if (token)
		{
			return index-2;	
		}
		return -1;
	}

	/**
	 * Replaces CR and LF with spaces, then puts a backslash before each quote and each backslash;
	 * e.g. it's becomes it\'s. Text with neither character comes back with only the line breaks
	 * replaced.
	 */
	public static String rolloverString (String in)
	{
		if (in == null)
		{
			return in;
		}
		in=in.replace('\r', ' ');
		in=in.replace('\n', ' ');
		if ((in.indexOf ('\'') == -1)&& (in.indexOf ('\\')==-1))
		{
			return in;
		}
		else
		{
			char[] ca = in.toCharArray();
			StringBuffer sb = new StringBuffer(ca.length);
			int t1 = 0;
			int t2;

			for (t2 = 0; t2 < ca.length; t2++)
			{
				switch (ca[t2])
				{
					case '\'' :

						sb.append(ca, t1, t2 - t1);
						sb.append('\\');
						sb.append('\'');

					
						t1 = t2 + 1;
						break;
					case '\\' :

						sb.append(ca, t1, t2 - t1);
						sb.append('\\');
						sb.append('\\');

					
						t1 = t2 + 1;
						break;
				}
			}
			if (t1 < ca.length)
			{
				sb.append(ca, t1, ca.length - t1);
			}

			return sb.toString();
	 	
		}

	}
	/**
	 * Returns in unchanged when ch does not occur; otherwise each '%' is replaced by escapeStr,
	 * e.g. "50%" with ch '%' and escapeStr "%%" gives "50%%".
	 */
	public static String addString(String in,char ch, String escapeStr)
	{
		if(in == null)
		{
			return in;
		}
		if ((in.indexOf (ch) == -1))
		{
			return in;
		}
		else
		{
			char[] ca = in.toCharArray();
			StringBuffer sb = new StringBuffer(ca.length);
			int t1 = 0;
			int t2;

			for (t2 = 0; t2 < ca.length; t2++)
			{
				switch (ca[t2])
				{
					case '%' :

						sb.append(ca, t1, t2 - t1);
						sb.append(escapeStr);

					
						t1 = t2 + 1;
						break;
				}
			}
			if (t1 < ca.length)
			{
				sb.append(ca, t1, ca.length - t1);
			}
			in = sb.toString();
			return in;


		}
	}
	
	/**
	 * Collapses each pair of e into one, scanning left to right over the shortened string; e.g.
	 * "a%%b" becomes "a%b". Null and strings without e come back unchanged.
	 */
	public static String removeDupChar(String in,char e)
		{
			if(in == null) 
			{	
				return in;
			}
			if (in.indexOf (e) == -1)
			{
				return in;
			}
			else
			{
				for(int i=0; i<in.length();i++)
				{
					if(in.charAt(i) == e)
					{
						if(i+1 <in.length() && in.charAt(i+1) == e)
						{
							if (i+2 < in.length())
							{
								in = in.substring(0,i+1) + in.substring(i+2);
							}
							else
							{
								in = in.substring(0,i+1);
							}
						}
					}
				}
				return in;
			}
	
		}
		

}
